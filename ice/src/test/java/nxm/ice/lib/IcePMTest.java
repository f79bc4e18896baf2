/*
 * Configures IcePM delay registers, places an output index and an input index in simulated memory,
 * and checks that processDelays sets the enable bit.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IcePMTest
{
    /** Offsets wrap at 1<<27: output 5 against input (1<<27)-3 leads by 8, more than delay 4, so input 3's route goes on. */
    @Test
    public void delayWrapsOffsets()
    {
        IcePM.dcfgA = 0x3201;
        IcePM.delayA = 4;
        IcePM.dcfgB = 0;
        IceJVM.awMem(IceCardHost.DMAO+(2<<3), 5);
        IceJVM.awMem(IceCardHost.DMAI+(3<<3), (1<<27)-3);
        // Enable is cleared first, so only processDelays can set bit 27.
        IceJVM.awBus(IceCardHost.ENABLE, 0);
        IcePM.processDelays();
        assertEquals(1<<27, IceJVM.arBus(IceCardHost.ENABLE));
    }
}
