class
        Utils
{
    // Return s without suffix, or s when it doesn't end with suffix.

    static
    String
    trimSuffix( String s, String suffix )
    {
        return s.endsWith( suffix ) ? s.substring( 0, s.length() - suffix.length() ) : s;
    }
}
