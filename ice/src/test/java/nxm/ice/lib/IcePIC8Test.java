/*
 * Posts read and masked-modify commands to IcePIC8, runs its message handler once and checks the
 * reply register or the simulated memory word.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IcePIC8Test
{
    /** A read-word command on a bus address answers the bus word in the reply register. */
    @Test
    public void readWordRepliesBusWord()
    {
        int addr = 0x08400020;
        IceJVM.awBus(addr, 0x1234);
        // A read carries no value or mask, so both are zero.
        IceCardHost.post(2, addr>>2, 0, 0);
        IcePIC8.processMsg();
        assertEquals(0x1234, IceJVM.arBus(IceCardHost.REPLY));
    }

    /** A masked modify keeps the old word's bits outside the mask and takes the value's inside. */
    @Test
    public void maskedModifyKeepsBitsOutsideMask()
    {
        int addr = 0xFD002100;
        IceJVM.awMem(addr, 0xFFFF0000);
        IceCardHost.post(3, addr>>2, 0x1234, 0xFFFF);	// value, mask
        IcePIC8.processMsg();
        assertEquals(0xFFFF1234, IceJVM.arMem(addr));
    }
}
