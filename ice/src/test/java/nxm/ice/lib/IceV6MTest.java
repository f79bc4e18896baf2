/*
 * Places a tuner bank with negative stages, runs two IceV6M algorithm steps and reads channel 2's
 * input descriptor address.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IceV6MTest
{
    /** With negative stages, channel 2's transfer starts (2 & 0xE)<<5 = 64 bytes into its buffer. */
    @Test
    public void negativeStagesOffsetChannel()
    {
        IceCardHost.placeTunerBank(-1);
        IceV6M.openAlgorithm(1, 8, 1<<26);
        IceV6M.processAlgorithm();
        IceV6M.processAlgorithm();
        assertEquals(0x00202040, IceJVM.arMem(IceCardHost.DMAI+(2<<3)));
    }
}
