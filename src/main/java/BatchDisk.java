import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The batch disk: a text file, one block a line, each block the
// whitespace-separated integers on its line.  A block number stored
// into DISK_BLOCK is read on the cpu's next step: copied from
// DISK_ADDRESS on, DISK_COUNT set to the words copied (-1: no such
// block), and DISK raised.

class
        BatchDisk
{
    BatchDisk( String fileName, ErrorPrinter ep )
    {
        try
        {
            for ( String line : Files.readAllLines( Paths.get( fileName ) ) )
                blocks.add( line.isBlank() ? new int[ 0 ]
                        : Arrays.stream( line.trim().split( "\\s+" ) ).mapToInt( Integer::parseInt ).toArray() );
        }
        catch ( Exception e )
        {
            ep.printAndDie( "Can't read the batch disk ~s: ~e", fileName, e );
        }
    }

    // Join the cpu that the DISK interrupt is raised on.

    void
    setCpu( Cpu cpu )
    {
        this.cpu = cpu;
    }

    // Join the storage that blocks are copied into.

    void
    setStorage( Storage storage )
    {
        this.storage = storage;
    }

    // Mark a read requested.

    void
    start()
    {
        requested = true;
    }

    // Do a requested read, in kernel mode (see Cpu.step).

    void
    step()
    {
        if ( !requested )
            return;

        requested = false;

        int    block = storage.read( Hardware.DISK_BLOCK ).value;
        int    count = -1;

        if ( 0 <= block && block < blocks.size() )
        {
            int    address = storage.read( Hardware.DISK_ADDRESS ).value;

            count = 0;

            for ( int word : blocks.get( block ) )
                if ( storage.write( address++, word ) == 10 )
                    ++count;
        }

        storage.write( Hardware.DISK_COUNT, count );
        cpu.raise( Interrupt.DISK );
    }

    private
    List<int[]>
    blocks
            = new ArrayList<>();

    private
    Cpu
    cpu
            = null;

    private
    boolean
    requested
            = false;

    private
    Storage
    storage
            = null;
}
