// The user's operating system: a public class implementing this
// interface, with a public constructor taking one Hardware.  It ends a
// good run by calling System.exit( 0 ) after the last job.

interface
        OperatingSystem
{
    // Handle an interrupt; the cpu calls this in kernel mode.

    void
    interrupt( Interrupt interrupt );
}
