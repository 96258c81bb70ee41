// The machine as the operating system sees it.  Storage words 0..999
// are memory; the registers are the storage words after them and have
// no other copy.  In kernel mode an address is physical; in user mode
// address v is reachable when 0 <= v < LIMIT, at physical BASE + v.

interface
        Hardware
{
    int    PC           = 1000;
    int    ACC          = 1001;
    int    BASE         = 1002;
    int    LIMIT        = 1003;
    int    DISK_ADDRESS = 1004;
    int    DISK_COUNT   = 1005;
    int    DISK_BLOCK   = 1006;

    // Return the storage word at virtualAddress.

    int
    fetch( int virtualAddress );

    // Write value into the storage word at virtualAddress.

    void
    store( int virtualAddress, int value );
}
