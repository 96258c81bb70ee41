// The cpu.  An instruction word is opcode * 1000 + virtual address:
//   0 SYSCALL     return SYSCALL (the operating system gives it its meaning)
//   1 LOAD a      ACC = [a]
//   2 STORE a     [a] = ACC
//   3 ADD a       ACC = ACC + [a]
//   4 JUMP a      PC = a
//   5 JUMPZERO a  PC = a when ACC is 0
// Any other opcode returns ILLEGAL_INSTRUCTION; a fetch, load or store
// that storage refuses returns ILLEGAL_ADDRESS.

class
        Cpu
{
    Cpu( OperatingSystem os )
    {
        this.os = os;
    }

    // Leave kernel mode.

    void
    clearKernelMode()
    {
        kernelMode = false;
    }

    // Make START the pending interrupt.

    void
    go()
    {
        pending = Interrupt.START;
    }

    // Power-on state: user mode and no pending interrupt.

    void
    initialize()
    {
        kernelMode = false;
        pending = null;
    }

    // Tell whether the cpu is in kernel mode.

    boolean
    isKernelMode()
    {
        return kernelMode;
    }

    // Make interrupt the pending one.

    void
    raise( Interrupt interrupt )
    {
        pending = interrupt;
    }

    // Join the disk that each step steps first.

    void
    setDisk( BatchDisk disk )
    {
        this.disk = disk;
    }

    // Enter kernel mode.

    void
    setKernelMode()
    {
        kernelMode = true;
    }

    // Write value into the register at address, in kernel mode.

    private
    void
    setRegister( int address, int value )
    {
        kernelMode = true;
        storage.write( address, value );
        kernelMode = false;
    }

    // Join the storage that holds the program and the registers.

    void
    setStorage( Storage storage )
    {
        this.storage = storage;
    }

    // Step the disk; return the pending interrupt, or else run the word
    // at PC and return the interrupt it raises, or null.

    Interrupt
    step()
    {
        // The disk and the registers use physical addresses.

        kernelMode = true;
        disk.step();

        Interrupt    raised = pending;
        int    pc = storage.read( Hardware.PC ).value;
        int    acc = storage.read( Hardware.ACC ).value;

        pending = null;
        kernelMode = false;

        if ( raised != null )
            return raised;

        Storage.ReadResult    word = storage.read( pc );

        if ( word.status != 10 )
            return Interrupt.ILLEGAL_ADDRESS;

        setRegister( Hardware.PC, pc + 1 );

        int    opcode = Math.floorDiv( word.value, 1000 );
        int    address = Math.floorMod( word.value, 1000 );

        switch ( opcode )
        {
            case 0:
                return Interrupt.SYSCALL;

            case 1:
            case 3:
                Storage.ReadResult    operand = storage.read( address );

                if ( operand.status != 10 )
                    return Interrupt.ILLEGAL_ADDRESS;

                setRegister( Hardware.ACC, opcode == 1 ? operand.value : acc + operand.value );
                return null;

            case 2:
                return storage.write( address, acc ) == 10 ? null : Interrupt.ILLEGAL_ADDRESS;

            case 4:
                setRegister( Hardware.PC, address );
                return null;

            case 5:
                if ( acc == 0 )
                    setRegister( Hardware.PC, address );
                return null;

            default:
                return Interrupt.ILLEGAL_INSTRUCTION;
        }
    }

    // Hand interrupt to the operating system.

    void
    triggerInterrupt( Interrupt interrupt )
    {
        os.interrupt( interrupt );
    }

    private
    BatchDisk
    disk
            = null;

    private
    boolean
    kernelMode
            = false;

    private
    OperatingSystem
    os
            = null;

    private
    Interrupt
    pending
            = null;

    private
    Storage
    storage
            = null;
}
