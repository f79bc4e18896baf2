/*
 * Holds only data: each structure is a plain record of public int fields, all starting at zero,
 * with no methods.
 */
package nxm.ice.lib;

/**
 * Stand-in for the ICE card's hardware structures: the DMA, FTT and tuner bank records that the
 * card firmware finds with IceJVM.getObjectAt (the host places them with IceJVM.setObjectAt).
 * Only the fields the firmware uses.
 */
public class IceHW
{
    /** A DMA channel: host (h*) and card (c*) buffer indices, port and state. */
    public static class DMAStruct
    {
        public int alg, appp, caddr, ccycle, chain, cind, cindex, cindp, csize, dec, dir, enb;
        public int err, feed, flags, frame, haddr, hcycle, hind, hindex, hindp, hsize, hxfer;
        public int master, mcfg, mcsr, miss, port, stat, todo;
    }

    /** One stage of the tuner bank. */
    public static class TBStruct
    {
        public int chan, cons, dphinc, index, mchan, nchan, pcfg, phinc, pindx, pmask, prod;
        public int psize, pstrt, tdphase, tdphinc, tphase, tphinc, xfer;
    }

    /** The tuner bank's shared state. */
    public static class FTTStruct
    {
        public int active, addr, base, busy, chantop, cstage, lstage, omoda, omodb, stages, tbctl;
        public Object dca0, dca1;
    }
}
