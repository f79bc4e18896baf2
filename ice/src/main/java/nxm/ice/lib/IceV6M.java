/*
 * Runs a staged tuner-bank algorithm over the IcePM message loop. openAlgorithm with type 8 calls
 * initTBank to mark ports active in the FTTStruct at 1152 and seed DMA table entries from the
 * first TBStruct, then sets runMode to 2. processAlgorithm then runs each pass: a bpass doTBank
 * call for ftt.cstage when stages exceed one, a normal call for the last stage, and the two delay
 * slots. busy, lstage, base, addr and cstage in the FTTStruct carry state between doTBank calls,
 * while memory words 1496 and 1500 keep the DMA register each path last armed.
 */
package nxm.ice.lib;

public class IceV6M extends IcePM
{
    public static void initAlgorithm()
    {
        resetDMA();
        IceHW.FTTStruct ftt = (IceHW.FTTStruct)getObjectAt(1152);
        // Zero stages leaves processAlgorithm servicing only the delay slots.
        ftt.stages = 0;
        runMode = 0;
    }

    public static void openAlgorithm(int port, int type, int route)
    {
        awBus(16809992, route);
        awBus(16809988, 240);
        if (type == 8)
            initTBank(port);
        runMode = 2;
    }

    public static void processAlgorithm()
    {
        IceHW.FTTStruct ftt = (IceHW.FTTStruct)getObjectAt(1152);
        int stages = ftt.stages;
        // A negative stages value turns on per-channel offsets, and its magnitude is the count;
        // for example, stages -3 runs doTBank(cstage, true) then doTBank(2, false).
        if (stages < 0) stages = -stages;
        if (stages > 1) doTBank(ftt.cstage, true);
        if (stages > 0) doTBank(stages-1, false);

        if (dcfgA != 0)
            processDelay(dcfgA, delayA);
        if (dcfgB != 0)
            processDelay(dcfgB, delayB);
    }

    public static void closeAlgorithm(int port, int type, int route)
    {
        awBus(16809996, route);
        if (type == 8)
        {
            exitTBank(port);
            udelay(1000);
            runMode = 0;
        }
        if (arBus(16809984) == 0)
            resetDMA();
    }

    public static void modifyAlgorithm(int data, int size)
    {
    }



    protected static void initTBank(int port)
    {
        IceHW.FTTStruct ftt = (IceHW.FTTStruct)getObjectAt(1152);
        IceHW.TBStruct tb = null;
        int oact = ftt.active;
        // Ports above 2 become 7. top is 1 only when port 2 is the sole active port, so cursors
        // then visit odd channels.
        if (port > 2) port = 7;
        int act = oact | port;
        int top = act == 2 ? 1 : 0;
        int stages = ftt.stages;
        ftt.chantop = top;
        ftt.active = act;
        for (int i = 0; i < 3; i++)
        {
            int tbi = i > 1 ? 1408 : i > 0 ? 1328 : 1248;
            tb = (IceHW.TBStruct)getObjectAt(tbi);
            tb.chan = top;
            tb.pindx = 0;
            tb.tphase = 0;
            tb.tdphase = 0;
        }
        // Only the first opener resets stage state and programs the DMA table; later openers just
        // rewind each bank's cursor and phases.
        if (oact != 0) return;
        ftt.cstage = 0;
        ftt.lstage = -1;
        ftt.busy = -1;
        ftt.dca0 = null;
        ftt.dca1 = null;
        // program the tuner bank DMA addresses from the first stage
        tb = (IceHW.TBStruct)getObjectAt(1248);
        int nchan = tb.nchan;
        int pcfg  = tb.pcfg;
        int pstrt = tb.pstrt;
        int psize = tb.psize;
        // With more than one stage, entries land in even slots and doTBank's bpass loop uses the
        // odd ones; for example, nchan 3 fills slots 0, 2 and 4 at adr, adr+psize and adr+2*psize.
        int inc = stages > 1 ? 2 : 1;
        int i = 0;
        int j = 0;
        int adr = pcfg | pstrt;
        while (i < nchan)
        {
            // Negative stages add (j & 0xE)<<5 per entry; for example, j=5 adds 4<<5 = 128.
            setupDMAt(j, adr + (ftt.stages < 0 ? (j & 0xE)<<5 : 0));
            i++;
            j += inc;
            adr += psize;
        }
        ftt.tbctl = arBus(-2142699520);

        if (stages > 1) ssBank(0);
    }

    protected static void doTBank(int stage, boolean bpass)
    {
        IceHW.FTTStruct ftt = (IceHW.FTTStruct)getObjectAt(1152);
        IceHW.TBStruct tb = null;
        IceHW.TBStruct tbn = null;
        // Each path keeps its last armed DMA register in its own word. While that register's two
        // successive reads differ, the call returns without touching state.
        int dcaa = bpass ? 1500 : 1496;
        int dci = arMem(dcaa);
        if ((dci != 0) && (dmaSync(dci) != 0)) return;

        int act = ftt.active;
        int tbi = stage == 0 ? 1248 : stage == 1 ? 1328 : 1408;
        tb = (IceHW.TBStruct)getObjectAt(tbi);
        tbn = (IceHW.TBStruct)getObjectAt(tbi+80);
        int chan = tb.chan;
        int ctop = ftt.chantop;
        boolean odd = ((chan & 1) != 0) && (act != 7);
        // bpass uses index 7. Otherwise omodb serves odd channels and omoda even ones, and when
        // act is 7 every channel counts as even.
        int io = bpass ? 7
            : odd ? ftt.omodb : ftt.omoda;
        // For example, io=3 gives route 0x08000000. dci addresses the same register pair setupDMAi
        // writes for io.
        int route = 0x01000000 << io;
        dci = -41926912 + (io<<3);

        // A stage that a previous bpass marked busy is finished here: its route goes to the close
        // register, busy clears, and on the top channel the next bank's pindx moves by prod within
        // pmask.
        if (stage == ftt.busy)
        {
            awBus(16809996, route);
            ftt.busy = -1;
            if (chan == ctop)
                tbn.pindx = (tbn.pindx+tb.prod) & tbn.pmask;
            ssBank(0);
        }
        // bpass does nothing while a stage is still busy.
        if (bpass && (ftt.busy >= 0)) return;

        int addr;
        // Stage 0 reads its position from the channel's table slot, doubled under bpass to match
        // the even-slot layout. Later stages compute it on the top channel and otherwise reuse
        // ftt.addr from the previous channel.
        if (stage == 0)
        {
            int chani = bpass ? chan<<1 : chan;
            addr = arMem(-41943040+(chani<<2));
        }
        else if (chan == ctop)
            addr = getBase(tb, chan);
        else
            addr = ftt.addr;
        int mask = tb.pmask;
        int indx = tb.index;
        int xfer = tb.xfer;
        int size = tb.psize;
        // diff measures how far the buffer offset has moved past index, wrapped by psize. For
        // example, mask 0xFFF, size 4096, indx 4000 and offset 100 give 196, which is below an
        // xfer of 256, so the call returns.
        int diff = (addr & mask) - indx;
        if (diff < 0)
            diff += size;
        if (diff < xfer)
        {
            // Above two stages, an unready top channel toggles cstage between 0 and 1.
            if (bpass && (chan == ctop) && (ftt.stages>2))
                ftt.cstage = 1 - ftt.cstage;
            return;
        }

        if (bpass)
        {
            ssBank(0);
            if (chan == ctop)
                ftt.base = getBase(tbn, chan);
            int base = ftt.base;
            int incr = tbn.psize;
            if (act != 7) incr<<=1;

            int lstage = ftt.lstage;
            int phinc= tbn.phinc;
            int dphinc=tbn.dphinc;
            int tphase=tbn.tphase;
            int tdphase=tbn.tdphase;
            int start=tphase;
            int taddr = 0x80000000;
            int tinc=0x00010000;
            int cpb2 =tbn.mchan<<1;
            // Writes mchan odd table slots and register blocks 0x10000 apart. Phase increments
            // change only on a new stage, and start phases only on the top channel.
            for (int i=1; i<cpb2; i+=2)
            {
                if (stage != lstage)
                    awBus(taddr+24, -phinc);
                if (chan == ctop)
                    awBus(taddr+28, -start);
                start += tdphase;

                setupDMAt(i, base);

                phinc += dphinc;
                base += incr;
                taddr += tinc;
            }
            if (chan == ctop)
            {
                tbn.tphase = tphase + tbn.tphinc;
                tbn.tdphase = tdphase + tbn.tdphinc;
            }
            // act 3 interleaves channels, so base moves back one psize for odd channels or to one
            // psize past the first base for even ones.
            if (act == 3)
            {
                if (odd)
                    base -= tbn.psize;
                else
                    base = ftt.base + tbn.psize;
            }

            // -1 makes ssBank keep only control bits 0 to 14; 1 writes the stored word unchanged.
            ssBank(((stage == 0) && (ftt.stages>2)) ? 0xFFFFFFFF : 1);
            ftt.lstage = stage;
            ftt.busy = stage;
            ftt.base = base;
        }

        // For example, mask 0xFFF, addr 0x12345678, indx 0x100, j 0 and xfer 0x200 arm the pair
        // with 0x12345100 and 0x12345300.
        int j = ftt.stages < 0 ? chan : 0;
        int start = indx + ((j & 0xE)<<5);
        int stop = (start+xfer) & mask;
        int base = addr & ~mask;
        awMem(dci+0, base+start);
        awMem(dci+4, base+stop);
        awBus(16809992, route);

        // The step is 2 channels unless both ports 1 and 2 are active. Reaching nchan wraps to
        // ctop and advances index by cons within mask.
        if ((act & 3) != 3)
            chan += 1;
        chan += 1;
        if (chan >= tb.nchan)
        {
            chan = ctop;
            indx = (indx + tb.cons) & mask;
            tb.index = indx;
        }
        if (stage > 0)
        {
            addr += size;
            if ((act & 3) != 3)
                addr += size;
            ftt.addr = addr;
        }
        tb.chan = chan;
        // Saved so the next call on this path can wait on this register through dmaSync.
        awMem(dcaa, dci);
    }

    protected static void exitTBank(int port)
    {
        IceHW.FTTStruct ftt = (IceHW.FTTStruct)getObjectAt(1152);
        if (port > 2) port = 7;
        // Once no port remains active and stages exceed 1, the bank-enable bit is cleared.
        int act = ftt.active & ~port;
        ftt.active = act;
        if (act != 0) return;

        if (ftt.stages > 1)
            ssBank(0);
    }

    static int getBase(IceHW.TBStruct tb, int chan)
    {
        // For example, pcfg 0x10000000, pstrt 0, psize 0x1000, chan 2 and pindx 0x40 give
        // 0x10002040.
        return tb.pcfg | (tb.pstrt+tb.psize*chan+tb.pindx);
    }

    static void ssBank(int mode)
    {
        int ctl = arMem(1504);
        // Starts from the control word in memory 1504. Negative modes keep bits 0 to 14, mode 0
        // clears bit 0, and other modes leave it as read.
        if (mode < 0) ctl &= 0x7FFF;
        if (mode == 0) ctl&=~1;
        awBus(-2142699520, ctl);
    }

    protected static int dmaSync(int addr)
    {
        // Returns the difference of two successive mdata reads at addr; doTBank treats nonzero as
        // not yet done.
        maddr = addr;
        int data = mdata;
        data -= mdata;
        return data;
    }
}
