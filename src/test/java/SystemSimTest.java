/*
 * Runs the simulator as a separate java process on a chosen operating-system class and a temporary
 * disk file, then matches its exit code and combined output against a regular expression. The
 * nested operating systems each provoke one failure path: a refused fetch, a throwing constructor,
 * a throwing interrupt handler. compileExample must run first so that BatchOS can be named as a
 * class.
 */
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemSimTest
{
    public static class FetchesTooFar implements OperatingSystem
    {
        public FetchesTooFar( Hardware hardware ) { this.hardware = hardware; }
        /**
         * Address 5000 lies beyond the 1007 storage words, so the read is refused and the run ends
         * (see the test at 650).
         */
        public void interrupt( Interrupt interrupt ) { hardware.fetch( 5000 ); }
        private Hardware hardware;
    }

    public static class ThrowsInConstructor implements OperatingSystem
    {
        public ThrowsInConstructor( Hardware hardware ) { throw new IllegalStateException(); }
        public void interrupt( Interrupt interrupt ) { }
    }

    public static class ThrowsInInterrupt implements OperatingSystem
    {
        public ThrowsInInterrupt( Hardware hardware ) { }
        public void interrupt( Interrupt interrupt ) { throw new IllegalStateException(); }
    }

    // Compile the example operating system beside the test classes.

    @BeforeClass
    public static void compileExample()
    {
        // The classpath lets BatchOS resolve OperatingSystem and Hardware; the compiler's result
        // code is ignored.
        ToolProvider.getSystemJavaCompiler().run( null, null, null,
                "-cp", "target/classes", "-d", "target/test-classes", "examples/BatchOS.java" );
    }

    // Run SystemSim as a user does, on os (none when null) and a disk
    // holding text; check that its exit code, a line break and all it
    // printed match expected.

    static void check( String expected, String os, String text ) throws Exception
    {
        Path    disk = Files.writeString( Files.createTempFile( "test", ".disk" ), text );
        List<String>    command = new ArrayList<>( List.of( "java", "-cp", "target/classes:target/test-classes", "SystemSim" ) );

        // With no arguments the simulator prints its usage line, which the test at 623 relies on.
        if ( os != null )
            command.addAll( List.of( os, disk.toString() ) );

        // Merging standard error brings the "! " messages into the checked output.
        Process    p = new ProcessBuilder( command ).redirectErrorStream( true ).start();
        String    output = new String( p.getInputStream().readAllBytes() );

        // Putting the exit code first lets one pattern check both, e.g. "0\njob 0: 42\n...".
        output = p.waitFor() + "\n" + output;
        // The (?s) flag lets .* cross line breaks, and matches must cover the whole output.
        assertTrue( output, output.matches( "(?s)" + expected ) );
    }

    @Test
    public void exampleRunsEachJob() throws Exception
    {
        check( "0\njob 0: 42\njob 1: 6\njob 2: ILLEGAL_INSTRUCTION\njob 3: ILLEGAL_ADDRESS\n",
                "BatchOS.java", Files.readString( Path.of( "examples/jobs.disk" ) ) );
    }

    @Test
    public void operatingSystemThatCantBeLoadedIsReported() throws Exception
    {
        check( "1\n! Can't find the class NoSuchOS\n", "NoSuchOS", "" );
        check( "1\n! The java.lang.String class doesn't contain a public constructor .*\n", "java.lang.String", "" );
        check( "1\n! Unexpected InvocationTargetException .* was IllegalStateException\n",
                "SystemSimTest$ThrowsInConstructor", "" );
        check( "1\n! Usage: java SystemSim os-class batch-disk\n", null, "" );
    }

    @Test
    public void diskWithANonIntegerIsReported() throws Exception
    {
        // parseInt fails on "x", and BatchDisk reports the exception's simple name.
        check( "1\n! Can't read the batch disk .*: NumberFormatException\n", "BatchOS", "1004 x" );
    }

    @Test
    public void jobThatNeverEndsIsStoppedAfterTenSeconds() throws Exception
    {
        // Word 4000 gives opcode 4 and address 0, so PC jumps back to 0 on every step.
        check( "1\n! The operating system has been executing for more than 10 seconds\n.*", "BatchOS", "4000" );
    }

    @Test
    public void exceptionFromTheOperatingSystemEndsTheRunAtOnce() throws Exception
    {
        long    start = System.nanoTime();

        check( "1\n! Uncaught IllegalStateException thrown by the operating system.\n", "SystemSimTest$ThrowsInInterrupt", "" );
        // The run must end well under the 10-second limit, within 5 seconds.
        assertTrue( System.nanoTime() - start < 5000000000L );
    }

    @Test
    public void fetchThatStorageRefusesEndsTheRun() throws Exception
    {
        check( "1\n! storage read failed.\n", "SystemSimTest$FetchesTooFar", "" );
    }
}
