/*
 * Runs one IceK8M algorithm step on a placed tuner bank and checks the words of output 2's DMA
 * descriptor in simulated card memory.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IceK8MTest
{
    /** One step programs output 2's DMA descriptor with the first xfer of channel 0 and leaves it as the one to wait on. */
    @Test
    public void stepProgramsDescriptor()
    {
        IceCardHost.placeTunerBank(1);
        IceK8M.openAlgorithm(1, 8, 1<<26);
        IceK8M.processAlgorithm();
        // Descriptors are 8 bytes apart, so index 2 sits at DMAI + 16.
        int dci = IceCardHost.DMAI+(2<<3);
        assertEquals(0x00200000, IceJVM.arMem(dci));
        assertEquals(0x00200100, IceJVM.arMem(dci+4));
        assertEquals(dci, IceJVM.arMem(1496));
    }
}
