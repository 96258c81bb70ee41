class
        ErrorPrinter
{
    // Print "! " and the message on standard error, then exit.  In the
    // format, ~s stands for the next argument as text and ~e for the
    // simple class name of the next argument (an exception); any other
    // ~x is an internal error.

    void
    printAndDie( String format, Object... args )
    {
        String[]    parts = format.split( "~", -1 );
        StringBuilder    message = new StringBuilder( "! " + parts[ 0 ] );

        for ( int i = 1; i < parts.length; ++i )
        {
            if ( parts[ i ].startsWith( "s" ) )
                message.append( args[ i - 1 ] );
            else if ( parts[ i ].startsWith( "e" ) )
                message.append( args[ i - 1 ].getClass().getSimpleName() );
            else
                SystemSim.panic( "Unknown directive in the format \"" + format + "\"" );

            message.append( parts[ i ].substring( 1 ) );
        }

        System.err.println( message );

        System.exit( 1 );
    }
}
