package nxm.sys.inc;

/**
 * A handler of a packetised data file's packet headers (named by the file's PACKET keyword). The
 * file holds whole packets back to back, header then payload.
 */
public interface PacketHandler {

	/** Bytes of the header stored before each payload. */
	public int getPacketHeaderLength();

	/** Take the header of a packet read from a file. */
	public void readPacketHeader(byte[] buf, int off);

	/** Payload bytes of the packet whose header was taken last. */
	public int getPacketDataLength();

	/** Put the header of a packet with the given payload bytes into a buffer, for writing. */
	public void writePacketHeader(byte[] buf, int off, int bytes);

	/** Take the data rep of the file read ("EEEI" or "IEEE"), for handlers whose headers follow it. */
	public default void setDataRep(String rep) {
	}
}
