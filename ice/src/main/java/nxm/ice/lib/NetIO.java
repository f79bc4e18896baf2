/*
 * Maps small integer handles to open datagram channels, each holding a destination host and base
 * port parsed from a udp:host:port URL. Callers allocate Native memory with nioAlloc, open a
 * socket, send single datagrams or whole packet banks, then close the socket and free the memory.
 * Each send first copies the bytes from Native memory into a Java array. nioSendBank builds each
 * ICE packet by writing the channel and count into a shared header, then pushes it through
 * nioSend.
 */
package nxm.ice.lib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import nxm.sys.lib.MidasException;
import nxm.sys.lib.Native;

/**
 * <code>NetIO.java</code> sends packets as UDP datagrams through java.nio. A socket is opened on
 * a URL udp:host:port; stream n of it goes to port+n (one port per stream). Buffers are Native
 * handles, addressed as handle+offset. A delay (microseconds) is waited before a send.
 */
public class NetIO {

    private boolean verbose;
    private Map<Integer,Sock> socks = new HashMap<Integer,Sock>();
    /**
     * Handles start at 1 and only grow, so a closed handle is never reused and -1 stays free to
     * mean failure.
     */
    private int nextSock = 1;

    private static class Sock {
        DatagramChannel dc;
        InetAddress host;
        int port;
    }

    /**
     * @param verbose (boolean) report sockets that cannot be opened
     */
    public NetIO(boolean verbose) {
        this.verbose = verbose;
    }

    public long nioAlloc(int bytes) { return Native.alloc(bytes); }
    public void nioFree(long buf) { Native.free(buf); }

    /**
     * Open a socket.
     * @param url (String) udp:host:port
     * @param nstreams (int) streams to send (ports port to port+nstreams-1)
     * @param flags (int) not used for udp
     * @return (int) socket handle, or -1 when it cannot be opened
     */
    public int nioOpen(String url, int nstreams, int flags) {
        try {
            if (!url.startsWith("udp:")) { throw new IOException("not a udp:host:port URL"); }
            // lastIndexOf splits at the final colon, so udp:host:7000 gives host "host" and port
            // 7000.
            int colon = url.lastIndexOf(':');
            Sock s = new Sock();
            s.host = InetAddress.getByName(url.substring(4, colon));
            s.port = Integer.parseInt(url.substring(colon+1));
            s.dc = DatagramChannel.open();
            socks.put(nextSock, s);
            return nextSock++;
        } catch (IOException | RuntimeException e) {
            if (verbose) { System.out.println("NetIO: cannot open " + url + ": " + e.getMessage()); }
            return -1;
        }
    }

    public void nioClose(int sock) {
        // Removing first means an unknown or already closed handle is ignored.
        Sock s = socks.remove(sock);
        try {
            if (s != null) { s.dc.close(); }
        } catch (IOException e) {
            throw new MidasException("NetIO: " + e.getMessage());
        }
    }

    /**
     * Send one datagram.
     * @param sock (int) socket
     * @param stream (int) stream (port offset)
     * @param buf (long) Native address of the bytes
     * @param bytes (int) bytes
     * @param delay (int) microseconds to wait first
     */
    public void nioSend(int sock, int stream, long buf, int bytes, int delay) {
        Sock s = socks.get(sock);
        if (s == null) { throw new MidasException("NetIO: socket " + sock + " not open"); }
        // The delay becomes an absolute deadline; parkNanos may return early, so the loop parks
        // again for whatever time is left.
        long end = System.nanoTime() + delay * 1000L;
        while (System.nanoTime() < end) { LockSupport.parkNanos(end - System.nanoTime()); }
        byte[] b = new byte[bytes];
        Native.p2ja(buf, 0, b, 0, bytes);
        try {
            // Stream n goes to the base port plus n; for example, stream 3 on port 7000 uses 7003.
            s.dc.send(ByteBuffer.wrap(b), new InetSocketAddress(s.host, s.port + stream));
        } catch (IOException e) {
            throw new MidasException("NetIO: " + e.getMessage());
        }
    }

    /**
     * Send a bank of ICE packets: the data hold packets of plen bytes for channels 0 to nchan-1 in
     * turn; each goes out after a copy of the ICE header (hlen bytes) with its channel (1-based)
     * and count set, on stream channel/ncpa. The count goes up by one per packet of a stream.
     */
    public void nioSendBank(int sock, int nchan, int ncpa, long hdr, int hlen, int plen,
                            long data, int bytes, int delay) {
        ICEPacket p = new ICEPacket();
        Native.p2ja(hdr, 0, p.buf, 0, hlen);
        // The header's own count is the base for every packet of the bank.
        int count = p.getCount();
        long pkt = nioAlloc(hlen + plen);
        // Only whole packets are sent; a trailing remainder shorter than plen is skipped.
        for (int k=0; (k+1)*plen <= bytes; k++) {
            int c = k % nchan;
            // Example: with nchan 4, ncpa 2 and base count 10, packet k 5 is channel index 1 and
            // gets count 10 + 1*2 + 1 = 13 on stream 0, after counts 10, 11 and 12 on that stream.
            p.setCount(count + k / nchan * ncpa + c % ncpa);
            p.setChannel(c + 1);
            Native.ja2p(p.buf, 0, pkt, 0, hlen);
            Native.p2p(data, k*plen, pkt, hlen, plen);
            // Only the first packet waits for the delay; the rest go out back to back.
            nioSend(sock, c / ncpa, pkt, hlen + plen, k == 0 ? delay : 0);
        }
        nioFree(pkt);
    }
}
