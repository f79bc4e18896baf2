/*
 * Streams input data out as ICE, SDDS or VRT packets, either to a packet-handled output file or as
 * UDP datagrams. The input can be a plain file or a sequence of archive files chosen through
 * ArchSFN. open() picks the packet type, sets the transfer length (xfer elements, bxfer bytes) and
 * opens the output or socket. Each process() call reads one transfer and can pace itself to real
 * time. It stamps a time code, can drop packets to simulate loss, sends the packet, then advances
 * the packet count and the running time. At the end of input it moves to the next archive file,
 * rewinds or finishes.
 */
package nxm.ice.prim;

import nxm.ice.lib.ArchSFN;
import nxm.ice.lib.ICEPacket;
import nxm.ice.lib.NetIO;
import nxm.ice.lib.SDDSPacket;
import nxm.ice.lib.VRTPacket;
import nxm.sys.inc.PacketHandler;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Time;

/**
 * <pre>
*
*  Transfer data into ICE or SDDS or VRT file format.
*  </pre>
 */

public class sinkice extends Primitive {

    /** The local data buffer for ICE data format. */
    private Data data;

    // I/O files

    private DataFile hi, ho;

    private PacketHandler pkh;

    private ICEPacket opkh;

    private ICEPacket ipkh;

    private VRTPacket vpkh;

    private SDDSPacket spkh;

    private NetIO nio = new NetIO(true);

    private ArchSFN asfn;

    private boolean rt, wrap, skip, net, inputIsICE;

    private double tdelta;

    private double tstart;

    /**
     * Running count of elements sent, used with tdelta for real-time pacing.
     */
    private double dout;

    private int sock = 0;

    private int bxfer;

    private int pt;

    private int sid;

    private int archsf;

    /**
     * Handle of the native send buffer; it stays 0 unless the output is a network stream, and
     * close() frees it only when it is non-zero.
     */
    private long pdata = 0;

    private Time time;

    private String drep;

    public static String ptList = "ICE,SDDS,VRT"; // Packet types

    public static int ICE = 1, SDDS = 2, VRT = 3;

    /**
     * lossy is the configured loss setting; loss and lcnt hold simdrop()'s state between calls.
     */
    private int lossy, loss, lcnt;

    /**
     * Opens the input and output and sets up the packet handler.
     */
    public int open() {

        sid = MA.getL("/SID", 0);

        lossy = MA.getL("/LOSSY");

        wrap = MA.getState("/WRAP");

        rt = MA.getState("/RT");

        archsf = MA.getL("/ARCHSF", 0);

        if (archsf != 0) {

            if (archsf == 1) archsf = -1;

            String fn = MA.getCS("IN");

            asfn = new ArchSFN(this, fn, archsf);

            hi = new DataFile(this, asfn.getSFN(), "", "", 0);

        } else
            hi = MA.getDataFile("IN", "1000", "S#,C#", 0);


        hi.open();

        opkh = (ICEPacket) hi.getPacketHandler();

        // The input counts as ICE only when its DataFile already supplies a packet handler.
        inputIsICE = opkh != null;

        // define packet type for network output

        pt = MA.getState("/SDDS") ? SDDS : ICE;

        pt = MA.getChoice("/PT", ptList, pt);

        drep = MA.getS("/REP", hi.getDataRep());

        if (pt == ICE) {

            pkh = ipkh = inputIsICE ? opkh : new ICEPacket();

            ipkh.setFormat(hi.getFormat());

            // The default payload is about 4096 bytes; for example, a dbpe of 8 gives 512 elements
            // and bxfer 4096.
            xfer = MA.getL("/TL", (int) (4096. / hi.dbpe));

            bxfer = (int) (xfer * hi.dbpe);

        } else if (pt == SDDS) {

            pkh = spkh = new SDDSPacket();

            spkh.setFormat(hi.getFormat());

            // SDDS always uses a 1024-byte payload and ignores /TL; for example, a dbpe of 2 gives
            // 512 elements.
            xfer = (int) (1024. / hi.dbpe);

            bxfer = (int) (xfer * hi.dbpe);

        } else if (pt == VRT) {

            int flgs = drep.equals("IEEE") ? VRTPacket.FLG_BIGE : 0;

            flgs = MA.getOptionMask("/VRTFLAGS", VRTPacket.flagsList, flgs);

            pkh = vpkh = new VRTPacket(hi.getFormat(), flgs);

            vpkh.setSID(sid);

            int bits = MA.getL("/BITS", (int) (hi.dbpe * 8.));

            vpkh.setBits(bits);

            // The payload is 1440 bytes, or 1024 with /ALT. With 16 bits, xfer is 1440*8/16 = 720.
            // bxfer is then recomputed from xfer, so a /TL of 500 gives 1000 bytes.
            bxfer = (MA.getState("/ALT") == true) ? 1024 : 1440;

            xfer = MA.getL("/TL", ((bxfer * 8) / bits));

            bxfer = (int) ((double) xfer * bits / 8);

            vpkh.setBytes(bxfer);

        }

        double osize = hi.getSize();

        double atop = MA.getD("/ARCHTOP");

        double adur = MA.getD("/ARCHDUR");

        // In archive mode the output size comes from the duration; for example, 10 s at a delta of
        // 0.001 gives 10000 elements. setArchTop() reopens hi before OUT is derived from it.
        if (asfn != null && atop > 0.) {

            asfn.setTL(xfer);

            setArchDur(adur);

            setArchTop(atop);

            osize = adur / hi.getXDelta();

        }

        ho = MA.getDataFile("OUT", hi, 0);

        net = ho.getURL().startsWith("udp:");

        ho.setDataRep(drep);

        ho.setSize(osize);

        if (net) {

            sock = nio.nioOpen(ho.getURL(), 0, 1);

            if (sock <= 0)
                M.error("Could not open ICE formatted network stream URL=" + ho.getURL());

            // The buffer holds the payload plus the largest header used here, which is 64 bytes
            // for ICE.
            pdata = nio.nioAlloc(bxfer + 64);

        } else {

            // ICE-to-ICE output reuses the input's handler instead of installing a new one on the
            // output file.
            if (pt == ICE && inputIsICE) {

                pkh = ipkh = opkh;

            } else {

                ho.setPacketHandler(pkh);

            }
            ho.open();

        }

        data = hi.getDataBuffer(xfer);

        tdelta = (hi.getDelta());

        dout = .0;

        tstart = .0;

        time = hi.getTime();
        // If the input has no whole-second time, the time code starts from the current clock.
        if (time.getWSec() == .0) time.fromCurrent();

        if (rt && tdelta >= .1) M.warning("Realtime with dt>0.1 ?");

        return NORMAL;
    }

    /**
     * Reads one transfer of input and writes it out as a packet.
     */
    public int process() {

        int n;

        if (rt) {

            // The clock starts only once a full transfer is waiting. After that, each transfer
            // waits until tstart + dout*tdelta; for example, with dout 2048 and tdelta 1e-6 it
            // waits 2.048 ms past the start.
            if (tstart == 0. && hi.avail() < xfer) return NOOP;

            if (tstart == 0.) tstart = Time.current();

            if (Time.current() < tstart + (dout * tdelta)) return NOOP;

        }

        // read data

        n = hi.read(data);

        // Only full transfers are sent. A partial read is dropped with a warning, 0 means no data
        // yet, and a negative count means end of input.
        if (n == xfer) {

            // make up some time info

            if (pt == ICE && !inputIsICE) ipkh.setTC(0, 0, .0, time.getWSec(), time.getFSec());

            if (pt == SDDS) spkh.setTC(0, tdelta, time.getWSec(), time.getFSec());

            if (pt == VRT) vpkh.setTC(time.getWSec(), time.getFSec());

            // write data

            if (lossy <= 0 || !simdrop()) {

                if (net) {

                    int bytes = bxfer;

                    if (pt == ICE) {

                        bytes += 64;

                        // The header must be built before its 64 bytes are copied into the native
                        // buffer. For SDDS, 56 header bytes are taken from offset 8 of spkh.buf.
                        ipkh.writePacketHeader(ipkh.buf, 0, bxfer); // sets SIZE

                        nxm.sys.lib.Native.ja2p(ipkh.buf, 0, pdata, 0, 64);

                        nxm.sys.lib.Native.ja2p(data.buf, 0, pdata, 64, bxfer);

                    } else if (pt == SDDS) {

                        bytes += 56;

                        nxm.sys.lib.Native.ja2p(spkh.buf, 8, pdata, 0, 56);

                        nxm.sys.lib.Native.ja2p(data.buf, 0, pdata, 56, bxfer);

                    } else if (pt == VRT) {

                        bytes += 32;

                        // Header (28 bytes), payload, then the 4-byte trailer held at the end of buf.
                        nxm.sys.lib.Native.ja2p(vpkh.buf, 0, pdata, 0, 28);

                        nxm.sys.lib.Native.ja2p(data.buf, 0, pdata, 28, bxfer);

                        nxm.sys.lib.Native.ja2p(vpkh.buf, 28, pdata, 28 + bxfer, 4);

                    }

                    nio.nioSend(sock, 0, pdata, bytes, 0);

                } else {

                    ho.write(data);

                }

            }

            // Counts and time advance even for a packet that simdrop() dropped, so the drop leaves
            // a gap in both.
            if (pt == ICE && !inputIsICE) ipkh.upCount();

            if (pt == SDDS) spkh.upCount();

            if (pt == VRT) vpkh.upCount();

            time.addSec(xfer * tdelta);

            dout += n;

        } else if (n > 0) {

            M.warning("Partial packet of " + n + " elements not output");

        } else if (n == 0) {

            return NOOP;

        } else {

            // roll over to the next archive file if enabled, else wrap or finish

            if (archsf == 0 || !openNextFile(false)) {

                // Rewinding applies only to real files; otherwise the end of input finishes the
                // run.
                if (!wrap || !hi.isFile())
                    return FINISH;

                hi.seek(0.);

            }

        }

        return NORMAL;

    }

    /** Finish any last minute details. */
    public int close() {

        if (net) nio.nioClose(sock);

        if (pdata != 0) nio.nioFree(pdata);

        hi.close();

        ho.close();

        return NORMAL;

    }

    /** Do loss simulation */

    private boolean simdrop() {

        // In each window of 100 calls, the first "loss" calls are dropped, and loss rises by one
        // per window, cycling through 1..lossy. With lossy 2, that drops 0, 1, 2, 1, 2... packets
        // per hundred.
        if (lossy <= 0) return false;

        if (++lcnt > 100) {

            if (++loss > lossy)
                loss = 1;

            lcnt = 1;

        }

        return (lcnt <= loss);

    }

    public void setArchTop(double top) {

        // Only archive mode with a non-negative top acts; the input is reopened at the current
        // index.
        if (archsf != 0 && top >= 0.) {

            asfn.setTop(top);

            openNextFile(true);

        }

    }

    public void setArchDur(double dur) {

        if (archsf != 0 && dur >= 0.) {

            asfn.setDur(dur);

        }

    }

    /**
     * Closes the current input and opens either the current archive index (reload) or the next
     * one. It returns false if the open fails or ArchSFN reports isTop(), and process() then wraps
     * or finishes.
     */
    private boolean openNextFile(boolean reload) {

        if (hi != null && hi.isOpen()) hi.close();

        int index = reload ? asfn.getIndex() : asfn.nextIndex();

        String sfn = asfn.getSFN(index);

        hi = new DataFile(this, sfn, "", "", 0);

        hi.open(128);

        if (!hi.isOpen) return false;

        if (asfn.isTop()) return false;

        return true;

    }

}
