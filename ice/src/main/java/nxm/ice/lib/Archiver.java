/*
 * Stores a stream of samples as an archive, writing either to a ring of per-line data files
 * indexed by a table of contents (ToC), or to network packets in ICE, SDDS or VRT form. open()
 * reads the qualifiers and builds the ToC and, on output, a PSD file. It then picks one path from
 * func and multi: network sockets, raw demultiplexing, a single line or several channel files.
 * write() routes each buffer along the same path, and each Channel records its line's time, rate
 * and length in a ToCR row of the ToC when it opens and closes. The ToC must exist before any
 * Channel is built, since each Channel takes its record buffer from the ToC's file. doFunc() and
 * the export methods reopen an existing ToC to select, protect or read back lines by time or
 * index.
 */
package nxm.ice.lib;

import nxm.ice.prim.sourcepic;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.FileName;
import nxm.sys.lib.KeyVector;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Native;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Time;
import nxm.sys.libm.Add;
import nxm.sys.libm.Fft;
import nxm.sys.libm.Multiply;
import nxm.sys.libm.Noop;
import nxm.sys.libm.Window;

/**
 * <code>Archiver.java</code> provides specialized archiving for icePort.
 */

public class Archiver extends DataFile {

    /**
     * Names of the properties this archiver exposes, in the comma-separated form the Parser
     * helpers take.
     */
    public static final String propertyList =
        "Func,Multi,MaxLines,MaxLineSize,Channel,Channels";
    /**
     * Function names in the order of the NORMAL..VRTMULTI codes; setFunc and getFunc map between a
     * name and its position in this list.
     */
    public static final String functionList =
        "Normal,ICEUnpack,SDDSUnpack,RawMulti,ICEMulti,SDDSMulti,VRTMulti";
    public static final int NORMAL =    0;
    public static final int ICEUNPACK = 1;
    public static final int SDDSUNPACK=2;
    public static final int RAWMULTI =  3;
    public static final int ICEMULTI =  4;
    public static final int SDDSMULTI = 5;
    public static final int VRTMULTI =  6;
    /**
     * open() sends every function code at or above this value (ICEMULTI, SDDSMULTI, VRTMULTI) to a
     * NetIO socket.
     */
    public static final int NIO      =  4;	// NetIO threshold = 4
    /**
     * Holds 1024 packets of 1088 bytes each, the SDDS packet size that write() and Channel.flush()
     * assume.
     */
    public static final int SDDSBUFSZ= 1088 * 1024; // SDDS buffer size (1088KB)
    public static final int ICEBUFSZ = 64 * 1024; // ICE buffer size (64KB)
    /**
     * Size of the native send scratch buffer; it equals 8192 payload bytes plus a 64-byte header.
     */
    public static final int MAXNIOBUF= 8256;
    /**
     * Each raw channel gathers this many bytes in native memory before write() spools them to its
     * file.
     */
    public static final int RAWMULTISZ = 128 * 1024; // raw buffer size (128KB)

    private sourcepic sp;	// stream input
    private NetIO nio;		// NetIO
    private ToC toc;		// Table of Contents
    private PSD psd;		// PSD file
    private KeyVector channels;	// Channel records
    private Channel channel;	// ICE channel record
    /**
     * Below zero, lines are separate files that are reused in a ring through the ToC. At zero, the
     * archive file itself holds the data. Above zero, there is one file per channel.
     */
    private int multi = 0;	// Multi-file channels
    private int nchan = 0;	// number of channels
    private int func = 0;  	// function
    private int sock = 0;	// NetIO socket
    /**
     * Defaults to 1 GiB. When a line's byte count reaches this value, write() closes the line so
     * that the next write opens a new one.
     */
    private double maxLineSize = 1024L * 1024 * 1024; // max num bytes per line
    private int maxLines = 0;	// max total lines
    private DataFile dfSuper;	// super DataFile
    private String aaux;
    private String aaux1;
    private String aaux2;
    private Parser auxes;
    private int naux = 0;
    private int headerLength = 0;// packet header length 
    /**
     * Set by open() when the file name starts with udp: or stp:. It also switches the ToC and PSD
     * files to fixed network names.
     */
    private boolean netio;      // network output
    private long niobufp;       // NetIO buffer pointer
    private long niobuft;       // NetIO next buffer top
    private SDDSPacket spkh;	// SDDS packet header
    private VRTPacket vpkh;	// VRT packet header
    private ICEPacket ipkh;	// ICE output packet header
    private Time stime;		// packet time
    /**
     * In RAWMULTI this holds the channel that receives the next frame, stepping round-robin modulo
     * nchan.
     */
    private int seqNext = 0;	// next sequence number (or channel)
    /**
     * Holds one packet count for each output stream, indexed by chan divided by ncpa. This keeps
     * the sequence numbers continuous across write() calls.
     */
    private int[] seqNextChn;	// next sequence number per chn
    /**
     * Delay in microseconds per byte, computed by setThrottle; zero means no pacing.
     */
    private double niodelayfactor = 0.; // netio delay in us/byte
    /**
     * When positive, RAWMULTI writes stop at this many bytes and isFinished() reports true.
     */
    private long maxlen = 0;    // maximum database length (samples/bytes)
    private int pktlen = 0;     // packet length [bytes]
    private int pktflg = 0;     // packet usage flags
    private int pktelem;	// packet length [elements]
    /**
     * FFT length for the PSD that is taken once per line.
     */
    private int nfft = 8192;	// # of points for PSD generation
    /**
     * Divides the channel number to get the output stream index, so ncpa channels share one stream
     * and one sequence counter.
     */
    private int ncpa = 1;	// # of channels/antenna
    private double frequency = 0.;// input frequency
    private String event = "";  // input event
    private int tcmode;		// set from packet
    /**
     * Set when a line opens with a nonzero time-code mode; the next write that finds a valid
     * packet time code then corrects the line's start time once.
     */
    private boolean needTimeUpdate; // need to update time code
    /**
     * Counts data packets since the last VRT context packet; it wraps to zero at ctxm, and a
     * context packet is sent on each wrap.
     */
    private int ctxi;		// VRT context index
    private int ctxm;		// VRT context  modulus

    /**
     * Takes its time-code mode, frequency, time and format from the source primitive instead of
     * from this file's own header.
     */
    public Archiver(sourcepic sp) { 	// construct ICE archiver
        this.sp = sp;
        dfSuper = this;
        tcmode = sp.getTCMode();
    }

    public Archiver() { 		// construct Blue archiver
        dfSuper = this;
    }

    public int getMulti() { return multi; }
    public String getFunc() {
        // Returns the name at position func in functionList, for example "SDDSMulti" for 5.
        return Parser.get(functionList, func, -1);
    }
    public int getMaxLines() { return maxLines; }
    public double getMaxLineSize() { return maxLineSize; }
    public String getEvent() { return event; }

    public void setMulti(int channels) { multi = channels; }
    public void setNChan(int channels) { nchan = channels; }
    public void setFunc(String function) {
        // Looks up the name in functionList and keeps the current code if the name is not found.
        func = Parser.find(functionList, function, func, -1);
    }
    public void setMaxLines(int lines) { maxLines = lines; }
    public void setMaxLineSize(double bytes) { maxLineSize = bytes; }
    public void setFrequency(int freq) { frequency = freq; }
    public void setEvent(String str) { event = str; }

    /**
     * A positive rate is taken as the target MB/s. A negative rate multiplies the nominal data
     * rate by -rate, and zero turns pacing off. For example, with a delta of 1e-6 and 4 bytes per
     * element the nominal rate is 4 MB/s; a rate of -2 gives 8 MB/s and a factor of 0.125 us/byte,
     * so 1024 bytes wait 128 us.
     */
    public void setThrottle(double rate) {
        double drate = 1.0 / getDelta() * getBPE(); // bytes per sec
        // Scales the nominal rate by every stream that shares the socket, whether these are multi
        // files or channels.
        if (multi > 0) { drate *= multi; }
        if (nchan > 0) { drate *= nchan; }
        drate *= 1e-6;		// convert to MB/s
        if (rate > 0.) { drate = rate; }
        else { drate *= -rate; }
        // Since MB/s equals bytes per microsecond, its inverse is the delay in microseconds per
        // byte.
        niodelayfactor = (rate == 0. || drate == 0.)
            ? 0. :  1. / drate;
    }

    /**
     * Qualifier order matters. FUNC, MULTI and the packet settings must be read before the ToC and
     * the branch below. TOP, DUR and EVENT are applied after the ToC exists, because setTop and
     * setDur do nothing while toc is null. Returns whether the chosen output or input is open.
     */
    public boolean open() {
        String fname = fn.getFullName();
        netio = fname.startsWith("udp:") || fname.startsWith("stp:");
        String tfname = netio ? "network_toc" : fn.getRoot() + "_toc";
        String pfname = netio ? "network_psd" : fn.getRoot() + "_psd";
        // Clears the buffering flag bit so that network output is not held back.
        if (netio) { flags &= ~0x80; } // no buffering
        isInput = (flags & 1) != 0;
        isOutput = (flags & 2) != 0;
        Object qual;
        qual = getQualifier("FUNC"); // primary function
        if (qual != null) { setFunc((String)qual); }
        qual = getQualifier("MULTI"); // multi files per channel
        if (qual != null) { setMulti(Convert.o2l(qual)); }
        qual = getQualifier("THROTTLE"); // netio throttle in MB/s
        if (qual != null) { setThrottle(Convert.o2d(qual)); }
        qual = getQualifier("MAXLEN"); // maximum input length (samples/bytes)
        if (qual != null) { maxlen = Convert.o2x(qual); }
        qual = getQualifier("PKTLEN"); // NetIO packet length [bytes]
        if (qual != null) { pktlen = Convert.o2l(qual); }
        qual = getQualifier("PKTFLG"); // packet flags
        if (qual != null) { pktflg = Convert.o2l(qual); }
        qual = getQualifier("NFFT");   // PSD samples
        if (qual != null) { nfft = Convert.o2l(qual); }
        qual = getQualifier("NCPA");   // # of channels per antenna
        if (qual != null) { ncpa = Convert.o2l(qual); }

        // maxLines and maxLineSize only seed a new output-only ToC. Values already stored in an
        // existing ToC file take their place.
        toc = new ToC(this, tfname, maxLines, maxLineSize, flags);
        if (isOutput) { psd = new PSD(this, pfname, nfft, flags); }

        qual = getQualifier("TOP");
        if (qual != null) { setTop(Convert.o2d(qual)); }
        qual = getQualifier("DUR");
        if (qual != null) { setDur(Convert.o2d(qual)); }
        qual = getQualifier("EVENT");
        if (qual != null) { setEvent(Convert.o2s(qual)); }

        // Gives typed access to the packet handler that the file was opened with; in ICEMULTI it
        // is replaced below by a separate output header.
        ipkh = (ICEPacket)pkh;	// typed scratch packet
        if (func >= NIO) {
            if (pkh == null) {
                M.error("Must use /APACKET=ICE for NetIO options"); }
            nio = new NetIO(true); // verbose
            sock = nio.nioOpen(fn.getFullName(), multi, 0);
            niobufp = nio.nioAlloc(MAXNIOBUF);
            // Without a PKTLEN qualifier, each packet carries the packet handler's full buffer,
            // measured in bytes.
            if (pktlen == 0) { pktlen = ipkh.getSize() * ipkh.getBPA(); }
            pktelem = pktlen / ipkh.getBPA();
            if (func == ICEMULTI) {
                ipkh = new ICEPacket(getFormat(), pktelem, pktflg); }
            if (func == SDDSMULTI) {
                spkh = new SDDSPacket(getFormat(), 2); } // initially 32f
            if (func == VRTMULTI) {
                vpkh = new VRTPacket(getFormat(), pktelem, pktflg); }
            if (func == SDDSMULTI) { spkh.setDelta(getDelta()); }
            if (func == VRTMULTI) {
                // Rounds the sample rate to an integer. For example, 1e6 samples/s with
                // 1000-element packets gives ctxm=1000, so one context packet is sent per second
                // of data.
                int rate = (int)(1.0/getXDelta() + 0.5);
                vpkh.createContextFor(rate);
                ctxm = rate / pktelem;	// packets per context
            }
            stime = new Time();
            isOpen = sock > 0;
            headerLength = (func == VRTMULTI) 
                ? vpkh.getHeaderLength() : 64;
            seqNext = 0;
        } else if (func == RAWMULTI) {	// raw channels
            super.open();
            // Resets the byte offset that write() compares with maxlen.
            offset = 0.;
            // The per-channel file names are built from this file's URL with the .tmp suffix
            // removed.
            String curl = getURL().replace(".tmp", "");
            channels = new KeyVector(nchan);
            for (int m=0; m<nchan; m++) {
                Channel c = new Channel(this, curl, m);
                c.open(m);
                channels.put(m, "CHAN_" + m, c);
            }
            isOpen = true;
        } else if (func == ICEUNPACK) {	// unpack ICE
            nio = new NetIO(true); // verbose
            sock = nio.nioOpen(fn.getFullName(), 1, 0);// # nstreams=1 for unpack
            isOpen = sock > 0;
        } else if (multi <= 0) {	// single file
            // Builds one line channel that is stamped with the source's frequency and time. It
            // opens at the ToC's next free slot.
            channel = new Channel(this, multi);
            channel.tocr.setFreq(getChannelFreq());
            channel.tocr.setTime(getChannelTime().getSec());
            channel.time.fromTime(getChannelTime());
            channel.open(toc.nextOffset());
            // When multi is zero the archive file is the line itself; otherwise the line is a
            // separate file and its open state becomes this one's.
            if (multi == 0) { super.open(); }
            else { isOpen = channel.df.isOpen; }
            needTimeUpdate = tcmode > 0;
        } else {			// multi files
            // Channel files are only created here; each one opens on its first write().
            channels = new KeyVector(multi);
            for (int i=0; i<multi; i++) {
                Channel c = new Channel(this, i);
                channels.put(i, "CHAN_"+i, c);
            }
            super.open();
        }
        // Sizes the sequence table to at least one stream, so a single-stream write to index 0 is
        // always in range.
        int maxChan = Math.max(1, Math.max(multi, nchan));
        seqNextChn = new int[maxChan];
        // Clears the output header's time code, so that needTimeUpdate waits for a packet time
        // code to arrive.
        if (ipkh != null) { ipkh.setTC(tcmode, 0, 0., 0., 0.); }
        return isOpen;
    }

    /**
     * Pushes any buffered channel bytes and ToC lengths to disk, without closing anything. Network
     * output has no local buffer, so only the ToC and PSD are flushed in that case.
     */
    public void flush() {
        if (!(isOutput && isOpen)) { return; }
        if (nio == null) {
            if (func != RAWMULTI) {
                if (multi <= 0) { channel.flush(); }
                else {
                    for (int i=0; i<multi; i++) { getChannel(i).flush(); }
                }
            }
            if (multi == 0) { super.flush(); }
        }
        toc.flush();
        psd.flush();
    }

    /**
     * A network archive releases its socket and native buffer. Otherwise each open channel is
     * closed, which also writes its final ToC record and PSD row, and the ToC and PSD files are
     * closed last.
     */
    public void close() {
        if (nio != null) {
            nio.nioClose(sock);
            nio.nioFree(niobufp);
        } else {
            if (func == RAWMULTI) {
                for (int i=0; i<nchan; i++) { getChannel(i).close(); }
            } else if (multi <= 0) { channel.close(); }
            else {
                for (int i=0; i<multi; i++) { getChannel(i).close(); }
            }
            if (multi == 0) { super.close(); }
        }
        if (toc != null) { toc.close(); }
        if (psd != null) { psd.close(); }
    }

    /**
     * Set packet headers.
     * @param icepkh (ICEPacket) packet header
     */
    public void setPktHeader(ICEPacket icepkh) {
        // In ICEMULTI, ipkh is the separately built output header that write() fills per packet,
        // so incoming headers go to the input handler instead.
        if (func != ICEMULTI) {
            ipkh.copyFrom(icepkh);
        } else {
            ((ICEPacket)pkh).copyFrom(icepkh);
        }
    }


    	/**
	 * Read channel.  Uses DataFile input. Called from each channel.
	 *
	 * @param lbuf (long) buffer address
	 * @param buf (byte[]) buffer
	 * @param boff (int) buffer offset
	 * @param bytes (int) buffer bytes
	 * @param chan (int) channel number (0 based)
	 * @return (int) actual bytes read
	 */

    public int read(long lbuf, byte[] buf, int boff, int bytes, int chan) {
        // A nonzero native address takes precedence over the byte array; with neither, nothing is
        // read and zero is returned.
        int stat = 0;
        if (lbuf != 0) { stat = read(lbuf, boff, bytes); }
        else if (buf != null) { stat = read(buf, boff, bytes); }
        // Adds to the single line's byte total, which sets the length recorded when the line is
        // flushed.
        channel.bytes += stat;
        return stat;
    }

    /**
     * Write native data.
     */
    public int write (long lbuf, int boff, int bytes, int chan) {
        // Passes no byte array, so the data is read from the native address.
        return write (lbuf, null, boff, bytes, chan);
    }

    /**
     * Write data to the archive or network.
     * @param lbuf (long) source address in case no byte[]
     * @param buf (byte[]) source byte array
     * @param boff (int) offset
     * @param bytes (int) bytes to write
     * @param chan (int) channel number (-1==all) (0-multi for multi)
     * @return (int) actual bytes written
     *
     * Usage for different functions:
     *
     * NORMAL -- chan -1 with a single multi file --> channel 0
     *           chan  n --> open channel n
     *
     * RAWMULTI -- data is spooled to a local holding buffer.  This method
     *             accumulates the bytes until there are enough to spool.
     *
     * SDDSUNPACK -- chan < 0 ==> select chan from packet address/port
     *
     * ICEMULTI -- chan -2 ==> send the whole bank as multiple packets
     *
     */
    public int write(long lbuf, byte[] buf, int boff, int bytes, int chan) {
        // Branches first on network output, then on the function code, and finally on multi: zero
        // writes to this file, and other values write to a channel file.
        int stat = 0;
        if (nio != null) {
            // Only the first packet of each call waits; the delay is proportional to the bytes in
            // the whole call.
            int niodelay = (int)(niodelayfactor * bytes);
            int ic = chan;
            if (ic < 0) { ic = 0; }
            // For example, with ncpa=2, channels 2 and 3 both map to stream 1.
            if (ncpa > 1) { ic /= ncpa; }
            if (func == ICEMULTI) {
                // Copies the sequence number, a 1-based channel, the incoming time code and, when
                // positive, the sample delta from the input header into the output header.
                ICEPacket jpkh = (ICEPacket)pkh;
                ipkh.setCount(seqNextChn[ic]);
                ipkh.setChannel(chan+1);
                ipkh.setTC(jpkh);
                double delta = jpkh.getUserDataD(1);
                if (delta > 0.) { ipkh.setUserData(delta, 1); }
                if (chan == -2) {  // chan == -2 means use multi-packet send
                    Native.ja2p(ipkh.buf, 0, niobufp, 0, headerLength);
                    nio.nioSendBank(sock, nchan, ncpa, 
                                    niobufp, headerLength, pktlen, lbuf+boff, bytes, 0); 
                    // Advances the count by the packets each stream received. For example, 16384
                    // bytes of 1024-byte packets over 4 streams with ncpa=1 gives 16 packets,
                    // which is 4 per stream.
                    ipkh.upCount(bytes / pktlen / (nchan / ncpa));
                } else {
                    // Sends one header plus pktlen bytes per step. When the data is already in
                    // native memory with at least headerLength bytes in front of it, the header is
                    // written into those preceding bytes and the packet is sent in place without a
                    // copy.
                    for (int i=0; i<bytes; i+=pktlen) {
                        if (buf != null) {
                            Native.ja2p(ipkh.buf, 0, niobufp, 0, headerLength);
                            Native.ja2p(buf, boff+i, niobufp, headerLength, pktlen); 
                            nio.nioSend(sock, ic, niobufp, 
                                        headerLength+pktlen, i==0 ? niodelay : 0); 
                        } else if (boff >= headerLength) {
                            Native.ja2p(ipkh.buf, 0, lbuf+boff+i, -headerLength, headerLength);
                            nio.nioSend(sock, ic, lbuf+boff+i-headerLength, 
                                        headerLength+pktlen, i==0 ? niodelay : 0); 
                        } else {
                            Native.ja2p(ipkh.buf, 0, niobufp, 0, headerLength);
                            Native.p2p(lbuf, boff+i, niobufp, headerLength, pktlen); 
                            nio.nioSend(sock, ic, niobufp, 
                                        headerLength+pktlen, i==0 ? niodelay : 0); 
                        }
                        ipkh.upCount();
                        // When the call spans more than one packet, the header's time-code offset
                        // is adjusted by pktelem elements for each packet sent.
                        if (bytes != pktlen) { ipkh.decTCO(pktelem); }
                    }
                }
                seqNextChn[ic] = ipkh.getCount();
            } else if (func == SDDSMULTI) {
                // The delta carried in the incoming ICE header overrides the file delta when it is
                // positive.
                double delta = ipkh.getUserDataD(1);
                if (delta > 0.) { spkh.setDelta(delta); }
                else { delta = getDelta(); }
                ipkh.getTC(stime, 0., delta);
                spkh.setTC(0, delta, stime.getWSec(), stime.getFSec());
                spkh.setCount(seqNextChn[ic]);
                // SDDS payloads are fixed at 1024 bytes, so the delay is charged per packet rather
                // than per call.
                niodelay = (int)(niodelayfactor * 1024);
                for (int i=0; i<bytes; i+=1024) {
                    Native.ja2p(spkh.buf, 0, niobufp, 0, headerLength);
                    if (buf != null) {
                        Native.ja2p(buf, boff+i, niobufp, headerLength, 1024);
                    } else {
                        Native.p2p(lbuf, boff+i, niobufp, headerLength, 1024);
                    }
                    // Skips the first 8 bytes of the 64-byte header, so each packet is 56 header
                    // bytes plus 1024 data bytes, which is 1080 in total.
                    nio.nioSend(sock, ic, niobufp+8, 1080, niodelay);
                    // Only the first packet of each call carries the time code; the packets after
                    // it are sent with the time code cleared.
                    if (i == 0) { spkh.setTC(0, 0., 0., 0.); } // clear tc
                    spkh.upCount();
                }
                seqNextChn[ic] = spkh.getCount();
            } else if (func == VRTMULTI) {
                for (int i=0; i<bytes; i+=pktlen) {
                    // A context packet precedes the data packet whenever the counter has wrapped,
                    // provided a context buffer was built.
                    if (ctxi == 0 && vpkh.cbuf != null) {
                        Native.ja2p(vpkh.getNextContext(), 0, niobufp, 0, vpkh.cbuf.length);
                        nio.nioSend(sock, ic, niobufp, vpkh.cbuf.length, 0);
                    }
                    // The header goes in front without its last 4 bytes; those bytes are appended
                    // after the payload, at the packet's end.
                    Native.ja2p(vpkh.buf, 0, niobufp, 0, headerLength-4); // no signature
                    if (buf != null) {
                        Native.ja2p(buf, boff+i, niobufp, headerLength-4, pktlen); 
                    } else {
                        Native.p2p(lbuf, boff+i, niobufp, headerLength-4, pktlen); 
                    }
                    Native.ja2p(vpkh.buf, headerLength-4, niobufp, headerLength+pktlen-4, 4);
                    nio.nioSend(sock, ic, niobufp, headerLength+pktlen, i==0 ? niodelay : 0);
                    vpkh.upCount();
                    if (++ctxi >= ctxm) { ctxi = 0; }
                }
            } else if (func == ICEUNPACK) {
                // Forwards the buffer unchanged, in slices of pktlen bytes each.
                for (int i=0; i<bytes; i+=pktlen) {
                    nio.nioSend(sock, ic, lbuf+boff+i, pktlen, i==0 ? niodelay : 0);
                }
            }
        } else if (func == SDDSUNPACK && chan < 0) {
            // Handles one 1088-byte SDDS packet per pass, routed by its own address and port. For
            // example, 3264 bytes go out as three separate writes, each possibly to a different
            // channel.
            int ndo = Math.min(bytes, 1088); // limit to 1 packet
            int bend = boff + bytes;
            while (boff < bend) {
                chan = findSDDSChannel(lbuf, boff, bytes);
                // A negative result means no channel matches and every channel is already open.
                if (chan < 0) { M.error("Out of archive channels"); }
                stat += write(lbuf, boff, ndo, chan);
                boff += ndo;
            }

        } else if (func == RAWMULTI) {
            // Caps the bytes at what is left below maxlen. For example, with maxlen 1000, offset
            // 900 and 256 bytes, cbytes is 100; at the cap it is zero and nothing is written.
            int cbytes = (int)
                ((maxlen <= 0 || (offset + bytes <= maxlen))
                 ? bytes : (maxlen - offset));
            if (cbytes > 0) {
                // Deals the input out one frame at a time, round-robin over nchan channels. With 4
                // channels, frames 0, 4, 8... go to channel 0, frames 1, 5... go to channel 1, and
                // so on.
                int step = getFrameSize() * bpa;
                for (int m=0; m<cbytes; m+=step) {
                    Channel c = getChannel(seqNext);
                    Native.p2p(lbuf, boff+m, c.lbuf, c.inbuf, step);
                    c.inbuf += step;
                    c.bytes += step;
                    // Spools a channel's buffer to its file once the next frame would no longer
                    // fit in RAWMULTISZ.
                    if (c.inbuf+step > RAWMULTISZ) {
                        c.df.write(c.lbuf, 0, c.inbuf);
                        c.inbuf = 0;
                    }
                    seqNext = (seqNext + 1) % nchan;
                }
                offset += cbytes;
                stat = cbytes;
            }
        } else if (multi == 0) {
            if (lbuf != 0) { stat = write(lbuf, boff, bytes); }
            else if (buf != null) { stat = write(buf, boff, bytes); }
            // Every written buffer is offered to the PSD; PSD.proc only transforms the first
            // buffer after each reset.
            if (psd != null) { psd.proc(lbuf, buf, boff, bytes); }
            channel.bytes += stat;
        } else {
            // With a single channel file, "any channel" (chan < 0) means channel 0.
            if (chan < 0 && multi == 1) { chan = 0; }
            Channel c = getChannel(chan);
            // Opens the line on its first write, or after it closed on reaching maxLineSize. With
            // several channel files the ToC slot is the channel number; otherwise the ToC supplies
            // the next free slot.
            if (!c.isOpen) {
                Time t = getChannelTime();
                needTimeUpdate = tcmode > 0;
                int tocoff = multi > 1 ? chan : toc.nextOffset();
                if (func == SDDSUNPACK) {
                    // For SDDS input, the line's start time is taken from the time code in the
                    // first packet of this buffer.
                    t = SDDSPacket.getTC(null, boff, lbuf); // first packet
                }
                c.tocr.setFreq(getChannelFreq());
                c.tocr.setTime(t);
                c.time.fromTime(t);
                c.open(tocoff);
                if (func == SDDSUNPACK) {
                    c.df.keywords.putMain("PACKET", "SDDS/ICE");
                }
            }
            // Moves the packet time code back by the bytes already in the line, so the stored
            // start time matches the line's first sample; this runs once per line open.
            if (needTimeUpdate && ipkh.getTCStatus() > 0) {
                Time t = c.time;
                double tcoff = c.df.getOffset();
                ipkh.getTC(t, -tcoff, getXDelta());
                c.tocr.setTime(t);
                setTimeNicely(c.df, t);
                needTimeUpdate = false;
            }
            // SDDS lines gather packets in a Java buffer and write to disk only when it fills; the
            // bytes are counted as written immediately.
            if (c.buf != null) {
                Native.p2ja(lbuf, boff, c.buf, c.inbuf, bytes);
                c.inbuf += bytes;
                if (c.inbuf >= c.buf.length) {
                    c.df.write(c.buf, 0, c.inbuf);
                    c.inbuf = 0;
                }
                stat = bytes;
            } else if (lbuf != 0) {
                stat = c.df.write(lbuf, boff, bytes);
            } else if (buf != null) { stat = c.df.write(buf, boff, bytes); }
            if (psd != null) { psd.proc(lbuf, buf, boff, bytes); }
            c.bytes += stat;
            // Closing here lets the next write open a new line at the ToC's next offset.
            if (maxLineSize > 0 && c.bytes >= maxLineSize) { c.close(); }
            // Marks the channel as active for checkChannels().
            c.hasNewData = true;
        }
        return stat;
    }

    /**
     * Open Archiver for export.
     * @param M (Midas) useful
     * @param path (String) FileName (possibly with Qualifiers)
     * @param hdr (byte[]) header (used when dir > 0)
     * @param dir (int) direction: 0 --> input, 1 --> output
     * @return (Archiver) exporter
     */
    public static Archiver openForExport(Midas M, String path, byte[] hdr, int dir) {
        // Output opens with flags 3|8 and uses the supplied header only if its first four bytes
        // read "BLUE". Input opens with flag 1. After open, the line count and line size are
        // copied from the ToC.
        Archiver ha = new Archiver();

        int flags = dir>0 ? (3|8) : 1;
        boolean validHeader = hdr != null && new String(hdr,0,4).equals("BLUE");
        if (dir > 0 && validHeader) { ha.init(M, path, hdr, flags); } // use the supplied header
        else { ha.init(M, path); }
        ha.open(flags | 0x20);
        ha.setMaxLines(ha.toc.nsf);
        ha.setMaxLineSize(ha.toc.lineSize);

        if (dir > 0 && validHeader) {
            double dstart = Convert.unpackD(hdr,32);
            double dsize  = Convert.unpackD(hdr,40);
            long tbytes = (long)(dstart + dsize);
            // The data size stored at byte 40 of the header becomes the export length in bytes.
            ha.toc.topLength = (long) dsize;
        }
        return ha;
    }

    /**
     * Get export size for export to MIDAS database.
     * Call this after setting the top and dur for preallocation.
     * @return (long) size
     */
    public long getExportSize() {
        // Adds one 512-byte header to the exported data. It uses the top/dur length if setDur set
        // one, and the whole archive length otherwise.
        DataFile df = channel.df;
        long bytes = 1024/2;
        if (toc.topLength > 0) { bytes += toc.topLength; }
        else { bytes += getLengthBytes(); }
        return bytes;
    }

    /**
     * Read export.  Exports a subset of the Archiver as a new MIDAS
     * database.  Offset 0 returns a 512-byte header built from the
     * current channel with the top/dur values applied; other offsets
     * read data relative to the top.
     *
     * @param buf (byte[]) data buffer
     * @param offset (long) offset
     * @param bytes (int) number of bytes to export
     * @return (int) bytes exported
     */
    public int readExport(byte[] buf, long offset, int bytes) {
        // Offset 0 returns the header. The file that holds the top line is opened first if needed,
        // so the format, units and delta come from that line's file.
        if (offset == 0) {	// construct header from the line that holds the top
            toc.readOffset(0);
            if (toc.isf != channel.offset) { channel.open(toc.isf); }
            DataFile df = channel.df;
            DataFile dfo = new DataFile (M, "NULL", "1000", df.getFormat(), 2);
            dfo.setXUnits(df.getXUnits());
            dfo.setXDelta(df.getXDelta());
            dfo.setDataSize(getExportSize() - 512);
            Time tc = df.getTime();
            // Moves the time code forward to the top. For example, a topIndex of 1048576 bytes
            // with 4 bytes per element and an xdelta of 1e-6 adds 0.262144 s.
            if (toc.topIndex != 0) {
                tc.addSec(df.getXDelta() * toc.topIndex / getBPE());
            }
            dfo.setTime(tc);
            System.arraycopy(dfo.hb, 0, buf, 0, 512);
            return 512;
        } else {			// read data, offset = top
            // Removes the 512-byte header from the offset, then maps the rest through the ToC to a
            // line and a byte position within it. The line's file is reopened when the position
            // falls in a different line.
            long doff = toc.readOffset(offset - 512);
            if (toc.isf != channel.offset) { channel.open(toc.isf); }
            channel.df.io.seek(doff);
            channel.df.io.read(buf, 0, bytes);
        }
        return bytes;
    }

    /**
     * Write export.
     * @param buf (byte[]) data buffer
     * @param bytes (int) number of bytes to export
     * @return (int) bytes exported
     */
    public int writeExport(byte[] buf, int bytes) {
        // Writes the buffer from a Java array (no native address) to channel 0.
        return write(0, buf, 0, bytes, 0);
    }

    public ToC getToC() { return toc; }
    public PSD getPSD() { return psd; }

    public double getLengthBytes() {
        double len;
        // With ring lines, the length is the number of filled lines times the nominal line size;
        // otherwise it is this file's data size.
        if (multi < 0) { len = toc.size * toc.lineSize; }
        else { len = getDataSize(); }
        return len;
    }

    public double getLength() {
        // Converts bytes to elements and then to seconds.
        double len = getLengthBytes() / getBPE();
        return len * getDelta();
    }

    public double getOffset() {
        double off;
        if (multi < 0) {		// offset to slot plus offset to time
            // Counts the elements in the lines before this one, then adds the offset within the
            // current line's file.
            off = channel.offset * toc.lineSize / getBPE() + channel.df.getOffset();
        } else {	// multi>=0: super byte offset + channel offset
            off = super.getOffset();
        }
        return off;
    }

    /**
     * Set aux(es).
     * Deprecate old style: AAUX1=x|AAUX2=y
     *
     * 1) aaux = x|y|z...	single aux or aux list
     * 2) aaux = a<>z		aux range
     *
     * @param aux (String) aux number(s)
     */
    public void setAAux(String aux) {
        // Expands a range such as "2<>4" into "2|3|4", giving naux=3. A lone value gives naux=1.
        // Null or empty input leaves naux at 0, so Channel.open sets no aux.
        naux = 0;
        if (aux == null || aux.length() == 0) {return; }
        int sepIndex = aux.indexOf("<>");
        if (sepIndex > 0) {
            int firstIdx = Convert.s2l(aux.substring(0, sepIndex));
            int lastIdx = Convert.s2l(aux.substring(sepIndex + 2));
            aux = firstIdx + "";
            for (int i = firstIdx + 1; i <= lastIdx; i++) {
                aux += "|"+i;
            }
        }
        if (aux.indexOf('|') > 0) {
            auxes = new Parser(aux, '|');
            naux = auxes.elements();
        } else { naux = 1; aaux = aux; }
    }
    /**
     * Set aux1.  See setAAux
     * @param aux (String) aux number(s)
     */
    public void setAAux1(String aux) {
        if (aux == null || aux.length() == 0) {return; }
        M.deprecate("AAUX1=x,AAUX2=y changed to AAUX=x|y");
        aaux1 = aux;
        // The old pair is merged only after both halves are set, into the AAUX=x|y form.
        if (aaux2 != null) { setAAux(aaux1 + "|" + aaux2); }
    }
    /**
     * Set aux2.  See setAAux
     * @param aux (String) aux number(s)
     */
    public void setAAux2(String aux) {
        if (aux == null || aux.length() == 0) {return; }
        M.deprecate("AAUX1=x,AAUX2=y changed to AAUX=x|y");
        aaux2 = aux;
        if (aaux1 != null) { setAAux(aaux1 + "|" + aaux2); }
    }

    public double getChannelFreq() {
        // An attached source primitive supplies the frequency; without one, the frequency is zero.
        if (sp != null) { return sp.getFreq(); }
        return 0.;
    }
    public Time getChannelTime() {
        if (sp != null) { return sp.getTime(); }
        return getTime();
    }
    public String getChannelFormat() {
        if (sp != null) { return sp.getFormat(); }
        return getFormat();
    }

    public Channel getChannel() { return channel; }
    public Channel getChannel(int i) {
        // Without a channel list, every index resolves to the single line channel.
        return channels != null ? (Channel)channels.get(i) : channel;
    }
    public KeyVector getChannels() { return channels; }

    /**
     * Reads the first 8 bytes of the packet and byte-swaps the 4-byte address at offset 4 and the
     * 2-byte port at offset 2. It returns the channel already bound to that pair. Failing that, it
     * binds the pair to the first closed channel and records it in that channel's ToC record. It
     * returns -1 when every channel is open and none matches.
     */
    public int findSDDSChannel(long lbuf, int boff, int bytes) {
        byte[] buffer = new byte[8];
        Native.p2ja(lbuf, boff, buffer, 0, 8);
        Convert.swap4(buffer, 4, 1);
        int addr = Convert.unpackL(buffer ,4);
        Convert.swap2(buffer, 2, 1);
        short port = Convert.unpackI(buffer, 2);
        int iopen = -1;
        for (int i=0; i<multi; i++) {
            Channel c = (Channel)channels.get(i);
            if (c.port == port && c.addr == addr) { return i; }
            if (!c.isOpen && iopen < 0) { iopen = i; }
        }
        if (iopen >= 0) { 
            Channel c = (Channel)channels.get(iopen);
            c.port = port; c.tocr.setPort(port);
            c.addr = addr; c.tocr.setAddress(addr);
        }
        return iopen;
    }

    /**
     * Closes each channel that received no write since the previous call, then clears every
     * activity flag for the next interval.
     */
    public void checkChannels() {
        for (int i=0; i<multi; i++) {
            Channel c = (Channel)channels.get(i);
            if (c.isOpen && !c.hasNewData) { c.close(); }
            c.hasNewData = false;
        }
    }

    /**
     * In ring-line mode this ends the current line, so the next write opens a new ToC slot. It
     * also clears the header time code, so the new line waits for a fresh time.
     */
    public void discontinue() {
        if (multi < 0) {
            Channel c = getChannel(0);
            c.close();
            if (ipkh != null) { ipkh.setTC(tcmode, 0, 0., 0., 0.); }
        }
    }

    public boolean isFinished() {
        return isOpen && maxlen > 0 && offset >= maxlen;
    }

    public void setTop(double top) {
        if (toc != null) { toc.setTop(top); }
    }
    public void setDur(double dur) {
        if (toc != null) { toc.setDur(dur); }
    }

    public void setTime(Time time) {
        setTimeNicely(this, time.getWSec(), time.getFSec());
    }
    public void setTimeNicely(DataFile df, Time time) {
        setTimeNicely(df, time.getWSec(), time.getFSec());
    }
    public void setTime(double wsec, double fsec) {
        setTimeNicely(this, wsec, fsec);
    }
    /**
     * For example, an fsec of 0.1234567891 gives timeu=0.123457, and the remainder is -210900e-12.
     * The picosecond part can therefore be negative.
     */
    public static void setTimeNicely(DataFile df,
                                     double wsec, double fsec)
    {
        // round the time code to microseconds and keep the
        // picosecond remainder in the TC_PREC keyword
        double timeu = 1e-6 * Math.floor(fsec * 1e6 + .5); // microsecond
        int timep = (int) Math.floor((fsec - timeu) * 1e12 + .5); // 1e-12
        df.setTimeCode(wsec + timeu);
        df.keywords.putMain("TC_PREC", ""+timep+"e-12");
    }


    /**
     * Holds one output or input line: its file, its ToC record, its byte count, and optionally a
     * staging buffer. For SDDS demultiplexing, port and addr bind the channel to one packet
     * source.
     */
    public class Channel {
        short port;
        int addr;
        int offset;
        double bytes;
        boolean isOpen;
        boolean hasNewData;
        byte[] buf;
        int inbuf = 0;
        long lbuf;
        DataFile df;
        Time time = new Time();
        FileName mfn;
        ToCR tocr;
        String quals;

        /**
         * The record key is 1-based, and SDDS channels get a Java staging buffer. APPEND is
         * removed from the qualifiers that each line file reuses; the + form is checked first, so
         * "+APPEND" is replaced whole and not just its tail.
         */
        public Channel(DataFile df, int index) {
            this.df = df;
            tocr = new ToCR(toc.df);
            tocr.setEvent(getEvent());
            tocr.setStatus("");
            tocr.setKey((short)(index+1)); // 1-based for output
            tocr.setPort((short)0);
            tocr.setAddress(0);
            tocr.setFormat(getChannelFormat());
            tocr.setFreq(0.);
            tocr.setTime(0.);
            if (func == SDDSUNPACK) { buf = new byte[SDDSBUFSZ]; }
            quals = fn.getQualifiers();
            // remove strings allowed for MIDAS where only one is allowed
            if (quals.indexOf("+APPEND") > 0) {
                quals = quals.replace("+APPEND", "|");
            } else if (quals.indexOf("APPEND") > 0) {
                quals = quals.replace("APPEND", "|");
            }
        }

        /**
         * Raw channels write to their own .tmp file, named from the URL with the index in four
         * digits (for example _ch_0003), and stage data in native memory.
         */
        public Channel(DataFile dfi, String url, int index) { // for multi
            this (dfi, index);
            String cname = String.format("%s_ch_%04d", url, index);
            mfn = new FileName(cname);
            mfn.setExt("tmp");
            lbuf = IceResource.malloc(RAWMULTISZ);
            inbuf = 0;
            buf = null;
        }

        /**
         * Closes a line that is still open before reusing the channel. Separate line files are
         * named from the root with suffix offset+1 and inherit this archive's settings. On output,
         * the record is written at the given ToC slot with a length of zero.
         */
        public boolean open(int offset) {
            if (isOpen) { close(); }
            tocr.setStatus("OPENED");
            bytes = 0.0;
            boolean stat = true;
            if (multi != 0) {
                int suffix = offset + 1;
                tocr.setKey((short)suffix);
                String format = fn.getRoot() + "_%d";
                String fname = String.format(format, suffix);
                Object ref = cmd != null ? cmd : M; // get ITCL or KEYS
                if (isInput) {
                    df = new DataFile(dfSuper, fname + quals,
                                      "1000", "", flags & ~8); }
                if (isOutput) {
                    df = new DataFile(dfSuper, fname + quals,
                                      dfSuper, flags & ~8);
                    // A line holds plain samples, not the archive's packets.
                    df.setPacketHandler(null);
                    // Line files receive bare sample data, so the PACKET keyword is removed along
                    // with the handler.
                    df.keywords.removeMain("PACKET"); }
                // check for single or multiple auxes
                if (naux == 1) {
                    df.setAux(aaux);
                } else if (naux > 1) {
                    // Cycles through the aux list by slot. For example, with "3|4" and offset 5,
                    // the index is 5%2+1=2, so aux "4" is used.
                    df.setAux(auxes.get(offset % naux + 1));
                }
                if (time != null) { setTimeNicely(df, time); }
                stat = df.open();
            } else if (func == RAWMULTI) {
                Object ref = cmd != null ? cmd : M; // get ITCL or KEYS
                df = new DataFile(ref, mfn, "1000", getFormat(), 0);
                df.setDetached(1);
                df.open(130);
                df.setDataStart(0);
                df.setXUnits(1);
                // Each raw channel gets one frame per nchan input frames, so its sample spacing is
                // nchan times the input delta.
                df.setXDelta(dfSuper.getXDelta() * nchan); // delta is 1/nchan
            }
            if (dfSuper.isOutput) {
                tocr.setRate(1.0 / df.getXDelta());
                tocr.setLength(0.0);
                toc.write(tocr, offset);
            }
            this.offset = offset;
            isOpen = stat;
            return stat;
        }

        /**
         * Writes out any staged bytes and updates the record's length in seconds. For SDDS, only
         * 1024 of every 1088 bytes are data; for example, 1088000 bytes count as 1024000.
         */
        public void flush() {
            if (!(dfSuper.isOutput && isOpen)) { return; }
            if (inbuf > 0) {
                if (func == RAWMULTI) {
                    df.write(lbuf, 0, inbuf, false);
                } else {
                    df.write(buf, 0, inbuf);
                }
                inbuf = 0;
            }
            if (multi != 0) { df.flush(); }
            double databytes = bytes;
            if (func == SDDSUNPACK) {
                databytes = bytes * 1024 / 1088;
            }
            tocr.setLength(databytes / df.dbpe * df.getDelta());
        }

        public void close() {
            if (!isOpen) { return; }
            tocr.setStatus("CLOSED");
            flush();
            // A line that is the archive itself stays open; the archive's own close() handles it.
            if (multi != 0 && df != dfSuper) { df.close(); }
            else if (func == RAWMULTI) {
                df.close(); IceResource.free_mem(lbuf);
            }
            if (dfSuper.isOutput) {
                toc.write(tocr, offset);
                // The PSD row index equals the line's ToC slot. Writing the row also resets the
                // PSD, so the next line's first buffer is transformed.
                psd.write(offset);
            }
            isOpen = false;
        }
    }

    /**
     * Opens an existing ToC, counts the records that match the event and the window, and rewrites
     * the matched records for ASSIGN (set the event), PROTECT (status SAVED) or UNPROTECT (status
     * CLOSED). A SAVED line is skipped by nextOffset when it picks the next slot to reuse. ASSIGN
     * matches regardless of the current event.
     */
    public static int doFunc(Object ref, String func,String fname,
                             double ttop, double tdur, String event, String file)
    {
        int status = 0;
        boolean doErase = func.equals("ERASE");
        boolean doAssign = func.equals("ASSIGN");
        boolean doSelect = func.equals("SELECT");
        boolean doImport = func.equals("IMPORT");
        boolean doExport = func.equals("EXPORT");
        boolean doProtect = func.equals("PROTECT");
        boolean doUnProtect = func.equals("UNPROTECT");
        // A null, empty or "*" event selects all events.
        boolean allEvents = event == null || event.length() == 0 ||
            event.equals("*");
        int flags = 3;
        ToC toc = new ToC (ref, fname + "_toc", -1, -1, flags);
        ToCR tocr = toc.tocr;
        for (int i=0; i<toc.size; i++) {
            toc.read(tocr, i);
            int ckey = i + 1;
            double ctop = tocr.getTime();
            double cdur = tocr.getLength();
            String cevn = tocr.getEvent();

            boolean match = doAssign || allEvents || event.equals(cevn);
            // A negative top selects by record index rather than time. For example, a top of -3
            // starts the window at index 2.
            if (ttop < 0.) {
                match &=  i >= -ttop-1. && i < -ttop-1.-tdur;
            } else {
                // Otherwise the record must overlap the window from ttop to ttop+tdur, with 1 ms
                // of slack at the end.
                match &=  ctop + cdur >= ttop && ctop < ttop + tdur - .001;
            }
            if (match) {
                if (doAssign) { tocr.setEvent(event);  }
                if (doProtect) { tocr.setStatus("SAVED");  }
                if (doUnProtect) { tocr.setStatus("CLOSED");  }
                if (doAssign || doProtect || doUnProtect) {
                    toc.write(tocr, i);
                }
                status ++;
            }
        }
        toc.close();
        return status;
    }

    /**
     * Archive table of contents, not to be confused with TOC in MIDAS.
     */

    public static class ToC {

        /**
         * The slot that nextOffset() hands out next; it is persisted in the CUROFFSET keyword.
         */
        int offset;		// archive write offset
        int topOffset;		// top reference offset [for import]
        DataFile df;
        ToCR tocr;
        /**
         * The line that the last readOffset() call landed in.
         */
        int isf;		// search file index

        /** Number of scanfiles */
        int nsf;

        /** Number of filled files */
        int size;

        boolean isInput;
        boolean isOutput;

        /** Top left Time Code */
        double topTime;

        /** Top Index, rounded down to nearest MB */
        long topIndex;

        /** Top Length [bytes] */
        long topLength;

        long clen;

        /** nominal bytes per line [for calculation only] */
        double lineSize;

        /**
         * Builds a file of 64-byte records laid out as ToCR expects. Only an output-only ToC
         * writes fresh LINES, LINESIZE and CUROFFSET keywords. The values are then read back, so
         * an existing file's settings take the place of the arguments.
         */
        public ToC(Object ref, String fname, int nsf, double bpsf, int flags) {
            // Keeps only the input, output and 8 flag bits.
            flags &= 0xb;
            isInput = (flags & 1) != 0;
            isOutput = (flags & 2) != 0;
            df = new DataFile();
            df.init(ref, fname, "3000", "NH", flags);
            df.setSubRecords(
                 "EVNT|1A,STAT|1A,KEY|SI,PORT|SI,ADDR|4B,FORM|1A,"
                +"RATE|SD,FREQ|SD,TIME|SD,LEN|SD");
            if (isOutput & !isInput) {  // initialize if output only
                df.keywords.put("LINES",    Convert.l2o(nsf));
                df.keywords.put("LINESIZE", Convert.d2o(bpsf));
                df.keywords.put("CUROFFSET",Convert.d2o(0.));
            }

            df.open();			// open and find size, nlins
            this.nsf  = df.keywords.getL("LINES",     nsf);
            bpsf      = df.keywords.getD("LINESIZE",  bpsf);
            offset    = df.keywords.getL("CUROFFSET", 0);

            size      = (int)df.getSize();
            lineSize  = bpsf;
            tocr      = new ToCR(df);
        }

        /**
         * Writes the record at its slot and grows the filled count when the slot lies past the
         * end. The offset++ only changes the local copy.
         */
        public void write(ToCR tocr, int offset) {
            df.write(tocr.dtoc, offset, 1);
            df.update();
            offset++;
            if (offset > size) { size = offset; df.setSize(size); }
        }
        public void nextOffset(int offset) {
            this.offset = offset;
        }
        /**
         * Returns the current slot and advances past it, wrapping at nsf. Among slots already
         * written, it skips those whose status starts with "SAVE", trying at most nsf slots. For
         * example, with nsf=3, size 3, slot 1 SAVED and offset 0, it returns 0 and sets the next
         * slot to 2.
         */
        public int nextOffset() {
            int curOffset = offset;
            offset++;
            if (nsf > 0) {
                if (offset >= nsf) { offset = 0; }
                for (int n=0; n<nsf && offset<size; n++) {
                    read(tocr, offset);
                    String status = tocr.getStatus();
                    if (!status.startsWith("SAVE")) { break; }
                    offset = (offset + 1) % nsf;
                }
            }
            df.keywords.put("CUROFFSET", Convert.l2o(offset));
            if (isOutput) { df.flush(); }
            return curOffset;
        }

        /**
         * Maps an export byte offset to a line and a byte within that line. For example, with
         * topIndex 1 MB and lineSize 4 MB, offset 5000000 gives doff 6048576, line topOffset+1
         * (wrapped modulo size) and byte 1854272.
         */
        public long readOffset(long offset) {
            long doff = offset + topIndex;
            long dper = (long)lineSize;
            int ioff = (int)(doff / dper);
            long joff = doff - ioff * dper;
            int noff = (topOffset + ioff) % Math.max(1, size);
            isf = noff;
            return joff;
        }

        public void read(int offset) {
            read(tocr, offset);
        }
        public void read(ToCR tocr, int offset) {
            df.read(tocr.dtoc, offset, 1);
        }

        public void flush() {
            if (isOutput && df.isOpen()) { df.flush(); }
        }

        public void close() {
            if (df.isOpen()) { df.close(); }
        }

        public boolean isOpen() { return df.isOpen(); }

        public int size() { return size; }

        /**
         * Sums the seconds recorded across all filled lines.
         */
        public double getLength() {
            double len = 0.;
            for (int i=0; i<size; i++) {
                read(tocr, i);
                len += tocr.getLength();
            }
            return len;
        }

        /**
         * Finds the first record whose time span contains top. If none does, it falls back to
         * record 0 and its start time. The byte index into that line is rounded down to a whole MB
         * and clamped at zero, and the write slot then moves to that line.
         */
        public void setTop(double top) {
            double t = 0;
            double d = 1;
            int i = 0;
            for (i=0; i<size; i++) {
                read(i);
                t = tocr.getTime();
                d = tocr.getLength();
                if (t <= top && top < t+d) { break; }
            }
            if (i == size) {
                System.out.println("Top time=" + top + " not found. Starting at 1st record.");
                i = 0;
                read(i);
                t = tocr.getTime();
                top = t;
            }
            topOffset = i;
            topIndex = (long)((top - t)
                              * tocr.getRate() * Data.getBPA(tocr.getFormat()));
            topIndex = Math.max(0, topIndex/1048576) * 1048576; // MB.
            topTime = top;
            nextOffset(i);
            clen = 0;
        }

        public void setDur(double dur) {
            // Converts the duration to bytes and rounds down to whole MB, with a floor of 1 MB.
            // For example, 0.5 s at 1e6 samples/s with 4-byte elements gives 2000000 bytes, which
            // becomes 1048576.
            topLength = (long)(dur * tocr.getRate()
                               * Data.getBPA(tocr.getFormat()));
            topLength = Math.max(1, topLength/1048576) * 1048576; //MB.
        }

        public double getSavedSpace() {
            double len = 0.0;
            for (int i=0; i<size; i++) {
                read(tocr, i);
                // Each SAVED line counts as one full nominal line size, whatever its recorded
                // length.
                if (tocr.getStatus().equals("SAVED")) {
                    len += lineSize;
                }
            }
            return len;
        }

        public double getTotalSpace() {
            return lineSize * size;
        }
    }

    /**
     * Accesses one 64-byte ToC row through fixed byte offsets. The row holds 8-character event,
     * status and format fields, a 16-bit key and port, a 32-bit address, and doubles for rate,
     * frequency, time and length.
     */
    public static class ToCR {

        Data dtoc;

        public ToCR(DataFile df) { 
            dtoc = df.getDataBuffer(1); // use subsize=1
        }

        public void setEvent (String event) { dtoc.packS(0, 8, event); }
        public void setStatus(String status){ dtoc.packS(8, 8, status); }
        public void setKey   (short key)    { dtoc.packI(16,    key); }
        public void setPort  (short port)   { dtoc.packI(18,   port); }
        public void setAddress(int addr)    { dtoc.packL(20,   addr); }
        public void setFormat(String format){ dtoc.packS(24, 8, format); }
        public void setRate  (double rate)  { dtoc.packD(32,   rate); }
        public void setFreq  (double freq)  { dtoc.packD(40,   freq); }
        public void setTime  (double time)  { dtoc.packD(48,   time); }
        public void setLength(double sec)   { dtoc.packD(56,    sec); }

        /**
         * A null time leaves the stored time unchanged.
         */
        public void setTime  (Time time) {
            if (time != null) { setTime(time.getSec()); }
        }

        public String getEvent() { return dtoc.unpackS(0, 8);  }
        public String getStatus(){ return dtoc.unpackS(8, 8);  }
        public short getKey()    { return dtoc.unpackI(16);    }
        public short getPort()   { return dtoc.unpackI(18);    }
        public int   getAddress(){ return dtoc.unpackL(20);    }
        public String getFormat(){ return dtoc.unpackS(24, 8); }
        public double getRate()  { return dtoc.unpackD(32);    }
        public double getFreq()  { return dtoc.unpackD(40);    }
        public double getTime()  { return dtoc.unpackD(48);    }
        public double getLength(){ return dtoc.unpackD(56);    }
    }

    /**
     * Keeps one power spectrum per archive line, computed with a Hann window from the first buffer
     * written to that line, in a complex float file with one row per ToC slot.
     */
    public static class PSD {
    
        DataFile df;

        int nfft;
        /**
         * Output bins: nfft for complex input, nfft/2 for real input.
         */
        int nout;
        /**
         * The bin shift that puts zero frequency mid-spectrum for complex data. For example, with
         * nfft=8192 and xdelta=1e-6, delf is about 122.07 Hz, and nrot=4095 starts the axis near
         * -499878 Hz.
         */
        int nrot;
        /**
         * Counts the buffers transformed since the last reset.
         */
        int pass;
        int spa;
        int bpe;
        String format;
        boolean cx;
        boolean isOutput;
        byte dtype;

        Fft fft;
        float[] wind;
        float[] fbuf;
        float[] fout;
        byte[]  bbuf;

        public PSD(DataFile ha, String fname, int nfft, int flags) {
            format = ha.getFormat();
            this.nfft = nfft;
            spa = ha.getSPA();
            dtype = ha.getFormatType();
            bpe = (int)ha.getBPE();
            cx = (spa == 2);
            double delx = ha.getXDelta();
            double dely = delx * nfft;
            double delf = 1./(nfft * delx);
            int fftf = Fft.FORWARD;
            double factor;
            if (cx) {
                nout  = nfft;
                fftf |= Fft.COMPLEX;
                // Window scaling: 1/nfft for complex input and 0.5/nfft for real input.
                factor = 1. / nfft;
                nrot  = nfft/2 - 1;
            } else {
                nout  = nfft/2;
                fftf |= Fft.REAL|Fft.PACKED;
                factor = 0.5 / nfft;
                nrot  = 0;
            }
            fft = new Fft(nfft,fftf);
            wind = Window.get("HANN", nfft, factor);
            fbuf = new float[nout*2];
            fout = new float[nout*2];
            bbuf = new byte[nout*8];
            flags &= 0xb;
            isOutput = (flags & 2) != 0;
            df = new DataFile(ha.M, fname, "2000", "CF", flags);
            df.setSubsize(nout);
            df.setXStart(-nrot * delf);
            df.setXDelta(delf);
            df.setXUnits(3); // Hz
            df.setYUnits(1); // "counts"
            df.setYStart(1.);
            df.setYDelta(1.);
            df.open();
        }

        public void proc(long lbuf, byte[] buf, int boff, int bytes) {

            // Only the first buffer after each reset is transformed; later buffers return at once
            // until write() or zero() clears pass.
            if (pass > 0) { return; }
            int elem = bytes / bpe;
            if (elem > nfft) { elem = nfft; }
            if (lbuf != 0) {
                // Native input is staged through bbuf, capped at its nout*8 bytes.
                int xfer = Math.min(bytes, nout*8);
                Native.p2ja(lbuf, boff, bbuf, 0, xfer); 
                buf = bbuf; boff = 0;
            }
            Convert.bb2ja(buf, boff, dtype, fbuf, 0, (byte)'F',
                          elem*spa);
            // Zero-pads past the converted samples, so a short buffer still gives a full nfft
            // transform.
            for (int i=elem * spa; i<nout*2; i++) { fbuf[i] = 0; }
            if (cx) { Multiply.CSC(fbuf, wind, fbuf, nfft); }
            else    { Multiply.SSS(fbuf, wind, fbuf, nfft); }
            fft.work(fbuf);
            // Rotates the complex output so that the bins run from negative to positive frequency,
            // matching the x axis start set in the constructor.
            if (cx) { fft.rotateCF(fbuf); }
            if (pass == 0) { Noop.CC(fbuf, fout, nout); }
            else           { Add.CCC(fbuf, fout, fout, nout); }
            pass ++;
        }

        /**
         * Stores the spectrum as row index, which is the line's ToC slot, then resets for the next
         * line.
         */
        public void write(int index) {
            Convert.ja2bb(fout, 0, (byte)'F', bbuf, 0, (byte)'F', nout*2); 
            df.seek(index);
            df.write(bbuf, 0, nout*8);
            zero();
        }

        public void zero() {
            pass = 0;
        }

        public void flush() {
            if (isOutput) { df.flush(); }
        }

        public void close() {
            if (df.isOpen()) { df.close(); }
        }

        public boolean isOpen() { return df.isOpen(); }
    }

}
