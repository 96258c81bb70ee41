// The machine's storage: memory, then the registers (see Hardware).
// Status 10 is done, 20 is an address that can't be reached.

class
        Storage
{
    // A read's status, and the word read when it is 10.

    static
    class
            ReadResult
    {
        int    status;
        int    value;
    }

    // Read the word at virtualAddress.

    ReadResult
    read( int virtualAddress )
    {
        ReadResult    r = new ReadResult();
        int    physicalAddress = translate( virtualAddress );

        r.status = physicalAddress < 0 ? 20 : 10;
        r.value = physicalAddress < 0 ? 0 : words[ physicalAddress ];
        return r;
    }

    // Join the cpu, whose mode decides how an address is reached.

    void
    setCpu( Cpu cpu )
    {
        this.cpu = cpu;
    }

    // Join the disk that a write to DISK_BLOCK starts.

    void
    setDisk( BatchDisk disk )
    {
        this.disk = disk;
    }

    // Return the physical address of virtualAddress, or -1 when it can't
    // be reached (see Hardware).

    private
    int
    translate( int virtualAddress )
    {
        int    physicalAddress = virtualAddress;

        if ( !cpu.isKernelMode() )
        {
            if ( virtualAddress < 0 || virtualAddress >= words[ Hardware.LIMIT ] )
                return -1;

            physicalAddress = words[ Hardware.BASE ] + virtualAddress;
        }

        return 0 <= physicalAddress && physicalAddress < words.length ? physicalAddress : -1;
    }

    // Write value into the word at virtualAddress and return the status.
    // A write to DISK_BLOCK starts a disk read.

    int
    write( int virtualAddress, int value )
    {
        int    physicalAddress = translate( virtualAddress );

        if ( physicalAddress < 0 )
            return 20;

        words[ physicalAddress ] = value;

        if ( physicalAddress == Hardware.DISK_BLOCK )
            disk.start();

        return 10;
    }

    private
    Cpu
    cpu
            = null;

    private
    BatchDisk
    disk
            = null;

    private
    int[]
    words
            = new int[ Hardware.DISK_BLOCK + 1 ];
}
