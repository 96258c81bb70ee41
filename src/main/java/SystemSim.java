import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class SystemSim
        implements
        Hardware
{

    // Adapter arrangement to expose the system storage to the operating
    // system according to the arguments that were passed to
    // Hardware.fetch.  If the fetch succeeds, the value that was fetched
    // is returned; if the fetch fails, an error is printed and the
    // simulation ends.

    public
    int
    fetch( int virtualAddress )
    {
        Storage.ReadResult    r = storage.read( virtualAddress );

        // Only status 10 is accepted; any other status ends the simulation, so r.value is used
        // only after such a read.
        if ( r.status != 10 )
            ep.printAndDie( "storage read failed." );

        return r.value;
    }


    private
    OperatingSystem
    getOS( String osClassName, Hardware hardware )
    {
        // Normalize the name of the operating system class in case the
        // name is specified with a ".java", ".class" or "." suffix.

        osClassName = Utils.trimSuffix( osClassName, ".java"  );
        osClassName = Utils.trimSuffix( osClassName, ".class" );
        osClassName = Utils.trimSuffix( osClassName, "."      );


        // Acquire the operating system class.

        Class osClass = null;

        try
        {
            // Class.forName needs the fully qualified name.
            osClass = Class.forName( osClassName );
        }
        catch ( ClassNotFoundException cnfe )
        {
            ep.printAndDie( "Can't find the class " + osClassName );
        }


        // Locate the operating system constructor.

        Constructor constructor = null;

        try
        {
            // getConstructor finds only public constructors, and only one taking exactly one
            // Hardware parameter.
            constructor = osClass.getConstructor( new Class[] {Hardware.class} );
        }
        catch ( NoSuchMethodException nsme )
        {
            ep.printAndDie(
                    "The ~s class doesn't contain a public constructor " +
                            "having a single argument of type Hardware",
                    osClassName
            );
        }
        catch ( Exception e )
        {
            ep.printAndDie(
                    "Unexpected ~e thrown while searching the " +
                            "~s class for a constructor",
                    e,
                    osClassName
            );
        }


        // Invoke the operating system constructor.

        OperatingSystem    resultOS = null;

        try
        {
            // newInstance wraps any exception from the constructor itself in
            // InvocationTargetException, so getCause below reports the constructor's own
            // exception.
            resultOS = (OperatingSystem) constructor.newInstance( hardware );
        }
        catch ( InvocationTargetException ite )
        {
            ep.printAndDie(
                    "Unexpected InvocationTargetException thrown during ~s " +
                            "instance construction.  The exception thrown in the " +
                            "~s constructor was ~e",
                    osClassName,
                    osClassName,
                    ite.getCause()
            );
        }
        catch ( Exception e )
        {
            ep.printAndDie(
                    "Unexpected ~e thrown during ~s instance construction",
                    e,
                    osClassName
            );
        }

        return resultOS;
    }


    // Start the simulation on its own thread and wait at most ten
    // seconds for it; if it is still running after that, report the
    // time limit and exit.

    void
    go()
    {
        Thread t = new Thread( new Runnable()
                {
                    public void run()
                    {

                        cpu.go();

                        // This loop has no exit, so the thread ends only if cpu.step or the
                        // interrupt handling throws or the process exits elsewhere; join below
                        // returns early only when it throws, and go reports what it threw.
                        for (;;) {
                            interruptRaised = cpu.step();

                            // Handle a raised interrupt in kernel mode.
                            if (interruptRaised != null) {
                                // The interrupt is handled between these two calls, so the handler
                                // runs in kernel mode and the next step runs with kernel mode
                                // cleared.
                                cpu.setKernelMode();

                                cpu.triggerInterrupt(interruptRaised);

                                cpu.clearKernelMode();
                            }
                        }
                    }  // end public void run()
                }
        );

        t.setUncaughtExceptionHandler( ( thread, e ) -> uncaught = e );
        t.start();


        try
        {
            // The 10000 ms wait matches the 10-second limit printed below.
            t.join( 10000L );

            if ( uncaught != null )
                throw uncaught;
        }
        catch ( Throwable e )
        {
            System.err.format( "! Uncaught %s thrown by the operating system.\n", e.getClass().getSimpleName() );

            System.exit( 1 );
        }

        System.err.format( "! The operating system has been executing for more than %d seconds\n", 10 );
        System.err.format( "! (wall-clock time).  No batch disk takes more than %d seconds to\n", 10 );
        System.err.format( "! execute.  The operating system has been terminated for exceeding\n" );
        System.err.format( "! the %d-second time limit.\n", 10 );

        System.exit( 1 );
    }

    // Start the simulation: java SystemSim os-class batch-disk.

    public
    static
    void
    main( String[] args )
    {
        ErrorPrinter    ep = new ErrorPrinter();

        if ( args.length != 2 )
            ep.printAndDie( "Usage: java SystemSim os-class batch-disk" );

        new SystemSim( args[ 0 ], args[ 1 ], ep ).go();
    }

    // Print an internal error message and the current stack trace,
    // then exit.

    static
    void
    panic( String internalErrDesc )
    {
        System.err.println( "?! Internal error:" );
        System.err.println( "?! " + internalErrDesc );

        // Retrieve the stack trace and adjust column widths
        // in preparation for formatting.  The first two stack
        // frames correspond to getStackTrace() and panic() itself
        // and are skipped, as is the last frame.

        int    maxMethodNameWidth = -1;
        int    maxClassNameWidth = -1;
        int    maxFileNameWidth = -1;

        StackTraceElement[] elts = Thread.currentThread().getStackTrace();

        for ( int i=2; i < elts.length - 1; ++i )
        {
            maxMethodNameWidth = Math.max( maxMethodNameWidth, elts[ i ].getMethodName().length() );
            maxClassNameWidth = Math.max( maxClassNameWidth, elts[ i ].getClassName().length() );
            maxFileNameWidth = Math.max( maxFileNameWidth, elts[ i ].getFileName().length() );
        }

        // Example: widths of 9, 4 and 13 give "  %9s.%-4s %-13s %d%n", with class names
        // right-aligned and method and file names left-aligned.
        String format = "  %"+maxClassNameWidth
                + "s.%-"+maxMethodNameWidth
                + "s %-"+maxFileNameWidth
                + "s %d%n";

        // Print the stack trace.
        for ( int i=2; i < elts.length - 1; ++i )
            System.err.format(
                    format,
                    elts[ i ].getClassName(),
                    elts[ i ].getMethodName(),
                    elts[ i ].getFileName(),
                    elts[ i ].getLineNumber()
            );

        System.exit( 1 );
    }

    // Adapter arrangement to expose the system storage to the operating
    // system according to the arguments that were passed to
    // Hardware.store.  The write result is only checked by an assertion.

    public
    void
    store( int virtualAddress, int value )
    {
        int    result = storage.write( virtualAddress, value );

        // Assertions run only when the JVM is started with -ea; otherwise the write result is
        // ignored.
        assert(  result == 10 );
    }


    SystemSim( String osClassName, String batchDiskFileName, ErrorPrinter ep )
    {
        this.ep = ep;

        // The operating system is constructed before storage and the batch disk exist, so its
        // constructor receives this object while storage is still null and must not call fetch or
        // store.
        cpu = new Cpu( getOS(osClassName, this) );
        storage = new Storage();
        batchDisk = new BatchDisk( batchDiskFileName, ep );

        batchDisk.setCpu( cpu );
        batchDisk.setStorage( storage );
        storage.setDisk( batchDisk );
        storage.setCpu( cpu );

        cpu.setDisk( batchDisk );
        cpu.setStorage( storage );

        // Initialization comes after all the cross-links between cpu, storage and disk are set.
        cpu.initialize();
    }

    private
    BatchDisk
    batchDisk
            = null;

    private
    Cpu
    cpu
            = null;

    private
    ErrorPrinter
    ep
            = null;

    // Interrupt returned by the most recent cpu.step(), or null.

    private
    Interrupt
    interruptRaised
            = null;

    private
    Storage
    storage
            = null;

    // What the simulation thread threw, or null.

    private
    Throwable
    uncaught
            = null;
}
