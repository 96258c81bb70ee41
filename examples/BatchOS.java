// An example operating system: runs each block of the batch disk as a
// job at address 100 and prints how it ended.

public
class
        BatchOS
        implements
        OperatingSystem
{
    public
    BatchOS( Hardware hardware )
    {
        this.hardware = hardware;
    }

    // Start the first job, run a job read, or report one and read the next.

    public
    void
    interrupt( Interrupt interrupt )
    {
        switch ( interrupt )
        {
            case START:
                read( 0 );
                break;

            case DISK:
                if ( hardware.fetch( Hardware.DISK_COUNT ) < 0 )
                    System.exit( 0 );

                hardware.store( Hardware.BASE, 100 );
                hardware.store( Hardware.LIMIT, hardware.fetch( Hardware.DISK_COUNT ) );
                hardware.store( Hardware.PC, 0 );
                break;

            default:
                int    job = hardware.fetch( Hardware.DISK_BLOCK );

                System.out.println( "job " + job + ": "
                        + ( interrupt == Interrupt.SYSCALL ? hardware.fetch( Hardware.ACC ) : interrupt ) );

                read( job + 1 );
        }
    }

    // Read block into storage from address 100.

    private
    void
    read( int block )
    {
        hardware.store( Hardware.DISK_ADDRESS, 100 );
        hardware.store( Hardware.DISK_BLOCK, block );
    }

    private
    Hardware
    hardware
            = null;
}
