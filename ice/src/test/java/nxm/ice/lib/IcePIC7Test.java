/*
 * Posts host commands to IcePIC7 and runs its message or DMA handler once against IceJVM's
 * simulated memory and bus. The test then checks the word stored, the reply register or a
 * descriptor field.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IcePIC7Test
{
    /** A write-word command stores the word at its card memory address and the reply register answers it. */
    @Test
    public void writeWordStoresWordAndReplies()
    {
        int addr = 0xFD002000;
        // The address is passed in 32-bit words, so it is shifted right by 2.
        IceCardHost.post(1, addr>>2, 0x5A5A, 0);
        IcePIC7.processMsg();
        assertEquals(0x5A5A, IceJVM.arMem(addr));
        assertEquals(0x5A5A, IceJVM.arBus(IceCardHost.REPLY));
    }

    /** A masked modify keeps the old word's bits outside the mask and takes the value's inside. */
    @Test
    public void maskedModifyKeepsBitsOutsideMask()
    {
        int addr = 0xFD002100;
        // The old word's upper half is all ones, so bits surviving outside the mask are visible in
        // the result.
        IceJVM.awMem(addr, 0xFFFF0000);
        IceCardHost.post(3, addr>>2, 0x1234, 0xFFFF);	// value, mask
        IcePIC7.processMsg();
        assertEquals(0xFFFF1234, IceJVM.arMem(addr));
    }

    /** An output port in -17 mode takes the host index from its own descriptor's register word. */
    @Test
    public void portReadsHostIndexOfItsDescriptor()
    {
        IceHW.DMAStruct dma = new IceHW.DMAStruct();
        dma.dir = 1; dma.todo = -17; dma.stat = 1;
        dma.hsize = 0x10000; dma.hxfer = 0x100; dma.csize = 0x1000; dma.hindex = 0x1230;
        int stkloc = 0xFD01C000 + 48*4;	// descriptor 1, 48 words on
        IceJVM.setObjectAt(stkloc, dma);
        // The bus word differs from dma.hindex, so a match shows hind came from the register, not
        // from the descriptor's own field.
        IceJVM.awBus(0x02000080 + 4, 0x1234);
        IcePIC7.processDMA(stkloc);
        assertEquals(0x1234, dma.hind);
    }
}
