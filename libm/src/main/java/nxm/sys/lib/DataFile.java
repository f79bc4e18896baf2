/*
 * Reads and writes BLUE files. The 512-byte header lives in hb, and the accessors read and write
 * its fields at fixed byte offsets. updateFormat recomputes typeClass, spa, bpa and dbpe whenever
 * type, format, subsize, subrecords or dfs change. Construction and init set the context, the name
 * and the allowed types and formats. open then either reads an existing input (header, keywords,
 * subrecords, packet handler and element range) or creates an output and writes its first header.
 * All data pass through readBytes and writeBytes, which keep a byte position pos relative to the
 * data start plus base, and grow extent. offset follows pos in elements, and update or close
 * rewrites the header from extent.
 */
package nxm.sys.lib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import nxm.sys.inc.PacketHandler;

/**
 * A BLUE data file: a 512-byte header (kept in hb), the data, then the extended keywords.
 * Types 1000 (a series of elements), 2000 (frames of subsize elements) and 3000 (records of named
 * subrecords). Data are written little-endian ("EEEI"); a file marked "IEEE" is converted when
 * read. An element is one transfer unit: an atom for type 1000, a frame for type 2000 (an atom
 * after setDFS(0)), a record for type 3000. With a packet handler the data hold whole packets,
 * header then payload.
 * <p>
 * Open flags: 1 input, 2 output, 64 optional (a missing name or file leaves the file closed).
 * Without 1 or 2, a file made from a template is an output and any other an input.
 */
public class DataFile {

	/** The Midas context. */
	public Midas M;
	/** The file's name. */
	public FileName fn;
	/** Open flags. */
	public int flags;
	/** The command that made the file (or null). */
	public Object cmd;
	public boolean isOpen, isInput, isOutput;
	/** The current element offset. */
	public double offset;
	/** The packet handler of a packetised file. */
	public PacketHandler pkh;
	/** Bytes per atom (element of the format). */
	public int bpa = 4;
	/** Scalars per atom. */
	public int spa = 1;
	/** Bytes per element (transfer unit). */
	public double dbpe = 4;
	/** The type / 1000. */
	public int typeClass = 1;
	/** The 512-byte header. */
	public byte[] hb = new byte[512];
	/** The keywords. */
	public Keywords keywords = new Keywords();
	/** Raw access to the data section. */
	public IO io = new IO();

	/**
	 * types and formats are comma-separated lists. The first entry is the default for an output,
	 * and readHeader checks an input against the whole list.
	 */
	private String types = "", formats = "";
	private boolean fromTemplate;
	private String aux;
	private RandomAccessFile raf, draf;
	/**
	 * pos is the byte position within the data, extent the data bytes in use, and base the byte
	 * offset where an element range starts.
	 */
	private long pos, extent, base;
	private int pleft;	// payload bytes left in the packet being read
	private byte[] ph;	// that packet's header
	/**
	 * -1 means unset. getSize reports the larger of this and the size derived from the data bytes.
	 */
	private double sizeSet = -1;
	/**
	 * -1 means a type 2000 element is a whole frame of subsize atoms.
	 */
	private int dfs = -1;
	private final List<String[]> subrecs = new ArrayList<String[]>();
	/**
	 * A PACKET keyword NAME is looked up as the class NAMEPacket in each package, in this order.
	 */
	private static final String[] PACKAGES = { "nxm.sys.lib.", "nxm.ice.lib." };

	public DataFile() {
		// Writes the "BLUE" magic and the two 4-byte representation fields. The one at 8 is the
		// data representation that getDataRep reads.
		System.arraycopy("BLUEEEEIEEEI".getBytes(), 0, hb, 0, 12);
		setType(1000);
		setFormat("SF");
		// Bytes 32..39 hold the data start as a double, so by default the data follow the header.
		Convert.packD(hb, 32, 512);
		setXDelta(1.0);
		setYDelta(1.0);
	}

	public DataFile(Object ref, String name, String types, String formats, int flags) {
		this();
		init(ref, name, types, formats, flags);
	}

	public DataFile(Object ref, FileName name, String types, String formats, int flags) {
		this(ref, name.toString(), types, formats, flags);
	}

	/** A file of the given type and format with an initial size. */
	public DataFile(Object ref, String name, String types, String formats, int flags, double size, Object unused) {
		this(ref, name, types, formats, flags);
		// Before open this also stores size*dbpe bytes in the header's data size field.
		setSize(size);
	}

	/** An output taking its type, format, sizes, axes, time, keywords and packet handler from a template. */
	public DataFile(Object ref, String name, DataFile template, int flags) {
		this(ref, name, "", "", flags);
		// Copies the data representation (8..11); type, format and time code (48..63); and the
		// whole adjunct from 256, which holds the axes and the subsize.
		System.arraycopy(template.hb, 8, hb, 8, 4);
		System.arraycopy(template.hb, 48, hb, 48, 16);
		System.arraycopy(template.hb, 256, hb, 256, 256);
		keywords.putAll(template.keywords);
		subrecs.addAll(template.subrecs);
		pkh = template.pkh;
		// dfs is copied before updateFormat so that dbpe is based on the template's transfer unit.
		dfs = template.dfs;
		updateFormat();
		// Without flag 1 or 2, open treats this file as an output.
		fromTemplate = true;
	}

	public void init(Midas M, String name) {
		init(M, name, "", "", 0);
	}

	/** Initialise with a ready-made 512-byte header. */
	public void init(Midas M, String name, byte[] header, int flags) {
		init(M, name, "", "", flags);
		// The header is replaced after init, so updateFormat must recompute the sizes that were
		// cached from the default header.
		System.arraycopy(header, 0, hb, 0, 512);
		updateFormat();
	}

	public void init(Object ref, String name, String types, String formats, int flags) {
		this.M = Convert.ref2Midas(ref);
		// Only a reference that is not a Midas is kept as the command that made the file.
		if (!(ref instanceof Midas)) this.cmd = ref;
		this.fn = new FileName(name);
		this.types = (types == null) ? "" : types;
		this.formats = (formats == null) ? "" : formats;
		this.flags = flags;
		String t = this.types.split(",")[0].trim();
		// "1000,2000" makes type 1000 the default for an output.
		if (t.length() > 0) setType(Convert.s2l(t));
		String f = this.formats.split(",")[0].trim();
		// A '#' pattern defaults to float: "S#" becomes "SF". Only a first entry of exactly two
		// characters is applied.
		if (f.length() == 2) setFormat(f.replace('#', 'F'));
	}

	/** True when a format matches one of a list of patterns such as "S#,C#" (# is any type). */
	public static boolean formatMatches(String format, String allowed) {
		if (format.length() != 2) return false;
		// An empty allowed list accepts any format of two characters.
		if (allowed == null || allowed.trim().length() == 0) return true;
		boolean typeOK = "BILXFDA".indexOf(format.charAt(1)) >= 0;
		for (String a : allowed.split(",")) {
			a = a.trim().toUpperCase();
			if (a.length() != 2 || a.charAt(0) != format.charAt(0)) continue;
			// "CF" against "S#,C#" skips S# because the mode differs, then matches C# because F is
			// a known type.
			if (a.charAt(1) == '#' ? typeOK : a.charAt(1) == format.charAt(1)) return true;
		}
		return false;
	}

	// Header fields ============================================================

	private int getType() {
		return Convert.unpackL(hb, 48);
	}

	private void setType(int type) {
		Convert.packL(hb, 48, type);
		typeClass = type / 1000;
		updateFormat();
	}

	public String getFormat() {
		return new String(hb, 52, 2);
	}

	public void setFormat(String format) {
		hb[52] = (byte) format.charAt(0);
		hb[53] = (byte) format.charAt(1);
		updateFormat();
	}

	/** The type code of the format (second character). */
	public byte getFormatType() {
		return hb[53];
	}

	/** Scalars per atom. */
	public int getSPA() {
		return spa;
	}

	/** Bytes per scalar. */
	public int getBPS() {
		// An unknown type counts as 1 byte per scalar, so no size becomes 0 or negative.
		return Math.max(1, Data.getBPS(getFormatType()));
	}

	/** Bytes per element. */
	public double getBPE() {
		return dbpe;
	}

	private void updateFormat() {
		typeClass = getType() / 1000;
		if (typeClass == 3) {
			spa = 1;
			// In type 3000 an atom is a whole record. It is at least 1 byte, so divisions by bpa
			// stay defined while no subrecords are set.
			bpa = Math.max(1, getRecordLength());
		} else {
			spa = Data.getSPA(hb[52]);
			bpa = spa * getBPS();
		}
		// Type 2000, SF, subsize 1024 gives dbpe 4*1024 = 4096. After setDFS(0) it is max(1,0) = 1
		// atom, so dbpe is 4. Every other type moves one atom.
		int n = (typeClass == 2) ? (dfs >= 0 ? Math.max(1, dfs) : Math.max(1, getSubsize())) : 1;
		dbpe = (double) bpa * n;
	}

	/** Set the atoms per transfer element (0 moves one atom at a time). */
	public void setDFS(int n) {
		dfs = n;
		updateFormat();
	}

	public String getDataRep() {
		return new String(hb, 8, 4);
	}

	public void setDataRep(String rep) {
		System.arraycopy(rep.getBytes(), 0, hb, 8, 4);
	}

	public void setDetached(int detached) {
		Convert.packL(hb, 12, detached);
		// Detached data sit in their own file, from byte 0. Clearing the flag puts the start back
		// at 512 only if it was 0.
		if (detached != 0) setDataStart(0);
		else if (getDataStart() == 0) setDataStart(512);
	}

	private boolean isDetached() {
		return Convert.unpackL(hb, 12) != 0;
	}

	private double getDataStart() {
		return Convert.unpackD(hb, 32);
	}

	public void setDataStart(int start) {
		Convert.packD(hb, 32, start);
	}

	/** Data size in bytes. */
	public double getDataSize() {
		// While the file is open this is extent, so an input limited by a range reports the
		// range's bytes.
		return isOpen ? extent : Convert.unpackD(hb, 40);
	}

	public void setDataSize(long bytes) {
		Convert.packD(hb, 40, bytes);
	}

	public double getXStart() {
		return Convert.unpackD(hb, 256);
	}

	public void setXStart(double v) {
		Convert.packD(hb, 256, v);
	}

	public double getXDelta() {
		return Convert.unpackD(hb, 264);
	}

	/** The delta between elements: xdelta, or ydelta (between frames) for type 2000. */
	public double getDelta() {
		// In type 2000 an element is a frame, so the step between elements is the frame delta.
		return (typeClass == 2) ? getYDelta() : getXDelta();
	}

	public void setXDelta(double v) {
		Convert.packD(hb, 264, v);
	}

	public int getXUnits() {
		return Convert.unpackL(hb, 272);
	}

	public void setXUnits(int v) {
		Convert.packL(hb, 272, v);
	}

	/** Frame size (type 2000) or record length in bytes (type 3000). */
	public int getSubsize() {
		return Convert.unpackL(hb, 276);
	}

	public void setSubsize(int n) {
		Convert.packL(hb, 276, n);
		// For type 2000 the subsize changes dbpe, and updateFormat recomputes it.
		updateFormat();
	}

	public void setSubSize(int n) {
		setSubsize(n);
	}

	/** Set the frame size (the subsize). */
	public void setFS(int n) {
		setSubsize(n);
	}

	/** Elements per frame: the subsize for type 2000, else 1. */
	public int getFrameSize() {
		return (typeClass == 2) ? getSubsize() : 1;
	}

	public double getYStart() {
		return Convert.unpackD(hb, 280);
	}

	public void setYStart(double v) {
		Convert.packD(hb, 280, v);
	}

	public double getYDelta() {
		return Convert.unpackD(hb, 288);
	}

	public void setYDelta(double v) {
		Convert.packD(hb, 288, v);
	}

	public void setYUnits(int v) {
		Convert.packL(hb, 296, v);
	}

	/** Set an aux (directory) for relative names. */
	public void setAux(String aux) {
		this.aux = aux;
	}

	/** The file's name, or its URL for a network stream. */
	public String getURL() {
		String name = fn.getFullName();
		// aux is prefixed only to relative names without a ':', so names such as udp:... are left
		// as they are.
		if (aux != null && aux.length() > 0 && !name.startsWith("/") && name.indexOf(':') < 0)
			return new File(aux, name).getPath();
		return name;
	}

	/** A qualifier given in braces after the name, or null. */
	public Object getQualifier(String name) {
		Table q = fn.getQualifierTable();
		// Qualifier keys are compared ignoring case.
		for (String k : q.getKeys())
			if (k.equalsIgnoreCase(name)) return q.get(k);
		return null;
	}

	// Time =====================================================================

	public Time getTime() {
		double tc = Convert.unpackD(hb, 56);
		double w = Math.floor(tc);
		String prec = keywords.getMain("TC_PREC");
		// An element range starts the data, and so the time, base / dbpe elements later.
		return new Time(w, (tc - w) + (prec == null ? 0.0 : Convert.s2d(prec)) + base / dbpe * getDelta());
	}

	/** Set the time: the header time code, with the finer rest in the main keyword TC_PREC. */
	public void setTime(Time t) {
		// tc is a double, so adding the fraction to a large whole-second count can round. prec
		// holds what was rounded off, and getTime adds it back.
		double tc = t.getWSec() + t.getFSec();
		Convert.packD(hb, 56, tc);
		double prec = (t.getWSec() - tc) + t.getFSec();
		// The keyword is removed when it is zero, so an older TC_PREC cannot change the new time.
		if (prec != 0.0) keywords.putMain("TC_PREC", Double.toString(prec));
		else keywords.removeMain("TC_PREC");
	}

	/** Set the time from J1950 seconds. */
	public void setTimeAt(double sec) {
		setTime(new Time(Math.floor(sec), sec - Math.floor(sec)));
	}

	/** Set the header time code (J1950 seconds). */
	public void setTimeCode(double tc) {
		Convert.packD(hb, 56, tc);
		// A plain time code has no finer part, so an older TC_PREC is dropped.
		keywords.removeMain("TC_PREC");
	}

	// Records (type 3000) ======================================================

	private int getRecordLength() {
		int n = 0;
		// "X|SD,Y|SF" gives 8+4 = 12 bytes per record.
		for (String[] s : subrecs) n += Data.getBPA(s[1]);
		return n;
	}

	/** Set the subrecords "NAME|FMT,..." (a leading + adds them to those already set). */
	public void setSubRecords(String list) {
		// Without a leading '+' the list replaces the current one. Every '+' in the list is
		// removed, and an entry without a '|', or with '|' first, is skipped.
		if (!list.startsWith("+")) subrecs.clear();
		for (String s : list.replace("+", "").split(",")) {
			int bar = s.indexOf('|');
			if (bar > 0) subrecs.add(new String[] { s.substring(0, bar).trim(), s.substring(bar + 1).trim() });
		}
		recordsChanged();
	}

	public void addSubRec(String name, String format) {
		subrecs.add(new String[] { name, format });
		recordsChanged();
	}

	private void recordsChanged() {
		// Only type 3000 writes the record length at 276 and the number of subrecords at 280.
		if (typeClass == 3) {
			Convert.packL(hb, 276, getRecordLength());
			Convert.packL(hb, 280, subrecs.size());
			updateFormat();
		}
	}

	private String subrecString() {
		StringBuilder sb = new StringBuilder();
		for (String[] s : subrecs) sb.append(sb.length() > 0 ? "," : "").append(s[0]).append('|').append(s[1]);
		return sb.toString();
	}

	private int fieldOffset(int field) {
		int off = 0;
		// A field starts after the widths of all the fields before it.
		for (int i = 0; i < field; i++) off += Data.getBPA(subrecs.get(i)[1]);
		return off;
	}

	private static byte fieldType(String format) {
		// The last character is the type: "8A" gives 'A' and "CF" gives 'F'.
		return (byte) format.charAt(format.length() - 1);
	}

	private static byte fieldMode(String format) {
		// Only a two-character format starting with 'C' is complex, so "8A" and "SD" are scalar.
		return (byte) ((format.length() == 2 && format.charAt(0) == 'C') ? 'C' : 'S');
	}

	private byte[] readRecord(int row) {
		byte[] rec = new byte[bpa];
		// pos is saved and restored so that reading a record at random does not move the
		// sequential read position.
		long save = pos;
		pos = (long) row * bpa;
		// A short read, such as a row past the end, throws instead of returning part of a record.
		if (readBytes(rec, 0, bpa) != bpa) throw new MidasException("No record " + row + " in " + getURL());
		pos = save;
		return rec;
	}

	/** Field (0-based) of record row (0-based). */
	public Data getData(int row, int field) {
		byte[] rec = readRecord(row);
		String f = subrecs.get(field)[1];
		return new Data(rec, fieldOffset(field), Data.getBPA(f), fieldType(f), Data.getSPA(fieldMode(f)));
	}

	/** Record row (0-based) as a table of its subrecords. */
	public Table getDataTable(int row) {
		byte[] rec = readRecord(row);
		Table t = new Table();
		for (int i = 0, off = 0; i < subrecs.size(); i++) {
			String f = subrecs.get(i)[1];
			int n = Data.getBPA(f);
			t.put(subrecs.get(i)[0], new Data(rec, off, n, fieldType(f), Data.getSPA(fieldMode(f))));
			off += n;
		}
		return t;
	}

	/** Write record row (0-based) from a table of subrecord values (missing ones are zero). */
	public void setData(double row, Table t) {
		byte[] rec = new byte[bpa];
		for (int i = 0, off = 0; i < subrecs.size(); i++) {
			String f = subrecs.get(i)[1];
			int n = Data.getBPA(f);
			Data v = null;
			for (String k : t.getKeys())
				if (k.equalsIgnoreCase(subrecs.get(i)[0])) v = t.getData(k);
			byte type = fieldType(f);
			// A text field is packed into its width, padded with blanks.
			if (v != null && type == 'A') Convert.packS(rec, off, n, v.toString());
			else if (v != null) {
				// "CF" has 8 bytes of 4-byte scalars, so 2 scalars. Text values fill every scalar
				// with the one number parsed from them, and scalars beyond the value's length are
				// 0.
				int scalars = n / Data.getBPS(type);
				for (int j = 0; j < scalars; j++) {
					double d = (v.type == 'A') ? Convert.s2d(v.toString()) : (j < v.size * v.spa ? v.getD(j) : 0.0);
					Convert.setScalar(rec, off, type, j, d);
				}
			}
			off += n;
		}
		long save = pos;
		// The record goes in at its byte place. writeBytes grows extent when the record lies past
		// the end.
		pos = (long) row * bpa;
		writeBytes(rec, 0, bpa);
		pos = save;
	}

	/** Insert a record at row, or at the end for a negative row. */
	public void insertData(double row, Table t) {
		// A negative row appends after the last record, counting a partial one: an extent of 25
		// with bpa 12 gives row 3.
		setData(row < 0 ? Math.ceil(extent / (double) bpa) : row, t);
	}

	public double getNumberOfRows() {
		return Math.floor(getDataSize() / bpa);
	}

	// Open and close ===========================================================

	private String dataPath() {
		String url = getURL();
		if (!isDetached()) return url;
		FileName f = new FileName(url);
		// Detached data use the same name with the extension "det".
		f.setExt("det");
		return f.getFullName();
	}

	public boolean open(int flags) {
		this.flags = flags;
		return open();
	}

	public boolean open() {
		if (isOpen) return true;
		// Flag 1 makes an input and flag 2 an output. Both together open an existing file for
		// reading and writing.
		if ((flags & 3) != 0) {
			isInput = (flags & 1) != 0;
			isOutput = (flags & 2) != 0;
		} else {
			isOutput = fromTemplate;
			isInput = !isOutput;
		}
		String url = getURL();
		boolean optional = (flags & 64) != 0;
		// An empty name returns false. Only an output that is not optional reports it, through
		// M.error.
		if (url.length() == 0) {
			if (!optional && isOutput) M.error("No file name given for an output");
			return false;
		}
		// A udp: name is never opened here.
		if (url.startsWith("udp:")) return false;
		File file = new File(url);
		try {
			if (isInput && file.exists()) {
				raf = new RandomAccessFile(file, isOutput ? "rw" : "r");
				readHeader();
				draf = isDetached() ? new RandomAccessFile(dataPath(), isOutput ? "rw" : "r") : raf;
				// The data size field gives the full extent, before applyRange narrows it.
				extent = (long) Convert.unpackD(hb, 40);
				applyRange();
				// The first header is read at once so the handler reports sizes from the open on.
				// pos is reset to 0 below, so reading still starts at the first header.
				if (pkh != null && extent >= pkh.getPacketHeaderLength()) {
					// The handler holds the first packet's header from the open on (its sizes).
					byte[] h = new byte[pkh.getPacketHeaderLength()];
					pos = 0;
					readBytes(h, 0, h.length);
					pkh.readPacketHeader(h, 0);
				}
			} else if (isInput && !isOutput) {
				// An input-only file that is missing returns false, with a warning unless it is
				// optional.
				if (!optional) M.warning("File " + url + " not found");
				return false;
			} else {
				// An output is rebuilt from nothing: an existing file, and its detached data, are
				// deleted first.
				if (file.exists()) file.delete();
				raf = new RandomAccessFile(file, "rw");
				if (isDetached()) new File(dataPath()).delete();
				draf = isDetached() ? new RandomAccessFile(dataPath(), "rw") : raf;
				extent = 0;
				// The header goes in at once, so the file is a valid BLUE file before any data are
				// written.
				writeHeader();
			}
		} catch (IOException e) {
			M.error("Cannot open " + url + ": " + e.getMessage());
		}
		pos = 0;
		offset = 0;
		isOpen = true;
		return true;
	}

	/** Limit an input to the element range in its name, name(start:end), where an end <= 0 counts from the end. */
	private void applyRange() {
		String range = fn.getRange();
		if (range.length() == 0) return;
		String[] r = range.split(":", -1);
		// Example: extent 4000 and dbpe 4 give n = 1000. "(100:-100)" makes b -100+1000 = 900,
		// base 400 and extent 800*4 = 3200. An empty end means n.
		long n = (long) (extent / dbpe);
		long a = (r[0].trim().length() > 0) ? Convert.s2l(r[0]) : 0;
		long b = (r.length > 1 && r[1].trim().length() > 0) ? Convert.s2l(r[1]) : n;
		if (b <= 0) b += n;
		base = (long) (a * dbpe);
		// An end beyond n is cut to n, and a start past the end leaves an extent of 0.
		extent = Math.max(0, (long) ((Math.min(b, n) - a) * dbpe));
	}

	private void readHeader() throws IOException {
		raf.seek(0);
		raf.readFully(hb);
		if (!new String(hb, 0, 4).equals("BLUE")) M.error("File " + getURL() + " is not a BLUE file");
		keywords.unpackMain(hb);
		// The extended keywords lie at block (bytes 24..27) times 512 and are (bytes 28..31) bytes
		// long.
		int extSize = Convert.unpackL(hb, 28);
		if (extSize > 0) {
			byte[] b = new byte[extSize];
			raf.seek(Convert.unpackL(hb, 24) * 512L);
			raf.readFully(b);
			keywords.unpackExt(b);
		}
		subrecs.clear();
		// SUBRECORDS is applied before updateFormat so that a type 3000 record length is known.
		Object s = keywords.get("SUBRECORDS");
		if (s != null) setSubRecords(s.toString());
		updateFormat();
		// Blanks are dropped and the list is wrapped in commas, so "1000, 2000" becomes
		// ",1000,2000,", which contains ",2000," but not ",200,".
		if (types.length() > 0 && !(("," + types.replace(" ", "") + ",").contains("," + getType() + ",")))
			M.error("File " + getURL() + " has type " + getType() + ", allowed " + types);
		if (!formatMatches(getFormat(), formats)) M.error("File " + getURL() + " has format " + getFormat() + ", allowed " + formats);
		String packet = keywords.getMain("PACKET");
		if (packet != null && pkh == null) {
			// Only the part before the first '/' names the handler.
			String name = packet.split("/")[0].trim().toUpperCase();
			for (String p : PACKAGES) {
				try {
					// A class that cannot be found or built moves on to the next package. If none
					// works, pkh stays null.
					pkh = (PacketHandler) Class.forName(p + name + "Packet").getDeclaredConstructor().newInstance();
					pkh.setDataRep(getDataRep());
					break;
				} catch (ReflectiveOperationException e) {
					// try the next package
				}
			}
		}
	}

	private void writeHeader() throws IOException {
		double start = getDataStart();
		// The keyword is the class name without "Packet", so reading the file back finds the same
		// handler.
		if (pkh != null) keywords.putMain("PACKET", pkh.getClass().getSimpleName().replace("Packet", "").toUpperCase());
		if (typeClass == 3) keywords.put("SUBRECORDS", subrecString());
		keywords.packMain(hb);
		byte[] ext = keywords.packExt();
		// The extended keywords start at the next 512-byte block after the data. Start 512 plus
		// extent 400 is 912, so they go at block 2, byte 1024. When detached they go at block 1.
		long end = (long) start + extent;
		if (isDetached()) end = 512;
		int extStart = (int) ((end + 511) / 512);
		// The data size field is set from extent, so writing data is enough to record the size.
		setDataSize(extent);
		Convert.packL(hb, 24, ext.length > 0 ? extStart : 0);
		Convert.packL(hb, 28, ext.length);
		raf.seek(0);
		raf.write(hb);
		if (ext.length > 0) {
			raf.seek(extStart * 512L);
			raf.write(ext);
		}
		// The file is cut to its exact end. Without keywords that is max(end, 512), the 912 bytes
		// in ShellTest.
		raf.setLength(ext.length > 0 ? extStart * 512L + ext.length : Math.max(end, 512));
	}

	/** Write the header and keywords of an output now. */
	public void update() {
		// Inputs and closed files are left alone, so only an output's header is rewritten.
		if (!(isOpen && isOutput)) return;
		try {
			writeHeader();
		} catch (IOException e) {
			M.error("Cannot write header of " + getURL() + ": " + e.getMessage());
		}
	}

	public void flush() {
		update();
	}

	public void close() {
		if (!isOpen) return;
		update();
		try {
			// The data file is closed separately only when it is detached.
			if (draf != raf) draf.close();
			raf.close();
		} catch (IOException e) {
			M.error("Cannot close " + getURL() + ": " + e.getMessage());
		}
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/** A file (not a network stream). */
	public boolean isFile() {
		return !getURL().startsWith("udp:");
	}

	// Sizes and positions ======================================================

	/** Size in elements. */
	public double getSize() {
		// A packetised input is counted by stepping over every packet header. packetElements puts
		// pos and offset back afterwards.
		if (isOpen && pkh != null && isInput) return packetElements(Long.MAX_VALUE);
		double n = getDataSize() / dbpe;
		// sizeSet lets an output report a planned size before its data are written.
		return Math.max(n, sizeSet);
	}

	public void setSize(double n) {
		sizeSet = n;
		// Once open, only sizeSet changes; the header's size comes from extent in writeHeader.
		if (!isOpen) setDataSize((long) (n * dbpe));
	}

	public void setSize(int n) {
		setSize((double) n);
	}

	/** Elements left to read. */
	public int avail() {
		// Elements left, never negative, cut to an int.
		return (int) Math.max(0, getSize() - offset);
	}

	/** Ready to take data (1). */
	public int processReady(int n) {
		return 1;
	}

	public double getOffset() {
		return offset;
	}

	public double seek() {
		return offset;
	}

	/** Move to an element. */
	public void seek(double elem) {
		// In a packetised input, headers sit between payloads, so an element does not map to a
		// fixed byte; the seek rescans from the first packet.
		if (pkh != null && isInput) {
			pos = 0;
			offset = 0;
			pleft = 0;
			packetElements((long) elem);
			return;
		}
		offset = elem;
		// Element 10 with dbpe 4096 is byte 40960 of the data.
		pos = (long) (elem * dbpe);
	}

	public void seek(int elem) {
		seek((double) elem);
	}

	public void seek(long elem) {
		seek((double) elem);
	}

	/** Step over packets from the current place until elem payload elements are passed; returns the count. */
	private double packetElements(long elem) {
		long savePos = pos;
		double saveOff = offset, n = offset;
		int hl = pkh.getPacketHeaderLength();
		byte[] h = new byte[hl];
		// The loop stops after the packet that reaches elem, or when no whole header is left. With
		// 64-element packets, seek(100) passes 2 packets and leaves offset at 128.
		while (n < elem && pos + hl <= extent) {
			readBytes(h, 0, hl);
			pkh.readPacketHeader(h, 0);
			int bytes = pkh.getPacketDataLength();
			pos += bytes;
			n += bytes / dbpe;
		}
		// Long.MAX_VALUE marks a count-only call from getSize, which must not move the read
		// position.
		if (elem == Long.MAX_VALUE) {
			pos = savePos;
			offset = saveOff;
		} else {
			offset = n;
		}
		return n;
	}

	// Data =====================================================================

	/** A buffer for n elements of this file. */
	public Data getDataBuffer(int n) {
		if (typeClass == 3) {
			// A type 3000 buffer holds n whole records, presented as 'D' scalars, n*bpa/8 of them.
			Data d = new Data(new byte[n * bpa], 0, n * bpa, (byte) 'D', 1);
			d.size = n * bpa / 8;
			return d;
		}
		// Elements are converted to atoms: type 2000 SF with subsize 1024 and n = 2 gives 2*4096/4
		// = 2048 atoms.
		return new Data(getFormat(), (int) (n * dbpe / bpa));
	}

	private int readBytes(byte[] b, int off, int bytes) {
		// Reads are clipped to extent, so at or past the end this reads 0 bytes, never a negative
		// count.
		int n = (int) Math.max(0, Math.min(bytes, extent - pos));
		try {
			// The file position is the data start plus the range base plus pos.
			draf.seek((long) getDataStart() + base + pos);
			draf.readFully(b, off, n);
		} catch (IOException e) {
			M.error("Cannot read " + getURL() + ": " + e.getMessage());
		}
		pos += n;
		return n;
	}

	private void writeBytes(byte[] b, int off, int bytes) {
		try {
			draf.seek((long) getDataStart() + base + pos);
			draf.write(b, off, bytes);
		} catch (IOException e) {
			M.error("Cannot write " + getURL() + ": " + e.getMessage());
		}
		pos += bytes;
		// extent only grows, so writing over earlier data keeps the size.
		extent = Math.max(extent, pos);
	}

	/** Swap scalars to and from a big-endian ("IEEE") file. */
	private void swapRep(byte[] b, int off, int bytes) {
		// Only big-endian data are swapped. Records hold mixed fields and are left as they are,
		// and 1-byte scalars need no swap.
		if (getDataRep().equals("IEEE") && typeClass != 3 && getBPS() > 1) Convert.swap(b, off, bytes / getBPS(), getBPS());
	}

	/** Read bytes (packet headers included); returns the bytes read, or -1 at the end. */
	public int read(byte[] buf, int off, int bytes) {
		if (!isOpen || pos >= extent) return -1;
		int n = readBytes(buf, off, bytes);
		swapRep(buf, off, n);
		// offset follows pos in elements and may be fractional after a partial read.
		offset = pos / dbpe;
		return n;
	}

	/** Read bytes into a buffer handle (Native); returns the bytes read, or -1 at the end. */
	public int read(long handle, int off, int bytes) {
		byte[] b = new byte[bytes];
		int n = read(b, 0, bytes);
		if (n > 0) Native.ja2p(b, 0, handle, off, n);
		return n;
	}

	/** Read as many elements as the buffer holds. */
	public int read(Data data) {
		return read(data, (int) (data.buf.length / dbpe));
	}

	/**
	 * Read n elements (from a packetised file the payloads, across packets, with the header of the
	 * packet of the first element left in the handler); returns the elements read, or -1 at the end.
	 */
	public int read(Data data, int n) {
		if (!isOpen || pos >= extent) return -1;
		// The read is limited by the buffer as well as by n.
		int bytes = (int) Math.min(n * dbpe, data.buf.length), got = 0;
		if (pkh != null) {
			byte[] first = null;
			while (got < bytes) {
				// ph and pleft persist between calls, so the next read goes on from the middle of
				// a packet.
				if (pleft <= 0) {
					ph = new byte[pkh.getPacketHeaderLength()];
					// A partial header at the end stops the read.
					if (readBytes(ph, 0, ph.length) < ph.length) break;
					pkh.readPacketHeader(ph, 0);
					pleft = pkh.getPacketDataLength();
				}
				// first is the header of the packet that holds the first byte read.
				if (first == null) first = ph;
				int k = readBytes(data.buf, got, Math.min(pleft, bytes - got));
				if (k == 0) break;
				got += k;
				pleft -= k;
			}
			// Re-reading that header leaves the handler describing the first element's packet, not
			// the last one read.
			if (first != null) pkh.readPacketHeader(first, 0);
			swapRep(data.buf, 0, got);
			// offset counts payload elements only; headers are not included.
			offset += got / dbpe;
			return (int) (got / dbpe);
		}
		got = readBytes(data.buf, 0, bytes);
		swapRep(data.buf, 0, got);
		offset = pos / dbpe;
		return (int) (got / dbpe);
	}

	/** Read n elements from element elem. */
	public int read(Data data, int elem, int n) {
		seek(elem);
		return read(data, n);
	}

	/** Write bytes; returns the bytes written. */
	public int write(byte[] buf, int off, int bytes) {
		if (!isOpen) return 0;
		// The bytes are swapped in a copy so the caller's buffer is left unchanged.
		if (getDataRep().equals("IEEE") && typeClass != 3) {
			byte[] b = new byte[bytes];
			System.arraycopy(buf, off, b, 0, bytes);
			swapRep(b, 0, bytes);
			writeBytes(b, 0, bytes);
		} else {
			writeBytes(buf, off, bytes);
		}
		// With a handler, pos includes the headers, so offset advances by the payload only.
		offset = (pkh == null) ? pos / dbpe : offset + bytes / dbpe;
		return bytes;
	}

	/** Write bytes from a buffer handle (Native). */
	public int write(long handle, int off, int bytes) {
		byte[] b = new byte[bytes];
		Native.p2ja(handle, off, b, 0, bytes);
		return write(b, 0, bytes);
	}

	/** Write bytes from a buffer handle (Native); the flag is not used. */
	public int write(long handle, int off, int bytes, boolean wait) {
		return write(handle, off, bytes);
	}

	/** Write all elements of a buffer. */
	public int write(Data data) {
		return write(data, (int) (data.buf.length / dbpe));
	}

	/** Write n elements (after a packet header when the file has a handler); returns the elements written. */
	public int write(Data data, int n) {
		int bytes = (int) (n * dbpe);
		// Each call writes one packet: a header carrying the payload size, then the data.
		if (isOpen && pkh != null) {
			byte[] h = new byte[pkh.getPacketHeaderLength()];
			pkh.writePacketHeader(h, 0, bytes);
			writeBytes(h, 0, h.length);
		}
		return (int) (write(data.buf, 0, bytes) / dbpe);
	}

	/** Write n elements at element elem. */
	public int write(Data data, int elem, int n) {
		seek(elem);
		return write(data, n);
	}

	public PacketHandler getPacketHandler() {
		return pkh;
	}

	public void setPacketHandler(PacketHandler pkh) {
		this.pkh = pkh;
	}

	/** Raw byte access to the data section. */
	public class IO {

		/** Move to a byte offset of the data. */
		public void seek(long bytes) {
			// This sets the byte position directly and leaves offset unchanged.
			pos = bytes;
		}

		/** Read bytes at the current place. */
		public int read(byte[] buf, int off, int bytes) {
			return readBytes(buf, off, bytes);
		}
	}
}
