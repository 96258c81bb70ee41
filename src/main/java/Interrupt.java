// The interrupts that the cpu hands to the operating system.

enum
        Interrupt
{
    START, DISK, SYSCALL, ILLEGAL_ADDRESS, ILLEGAL_INSTRUCTION
}
