package nxm.ice.prim;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Native;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Time;
import nxm.sys.libg.GProgress;

/**
  Primitive to copy a data file through a native transfer buffer.

  @option /FLAGS    Control flag mask: Attach,Native,nIn,nOut
  @qualif /ATTACH   Attach output channels
  @qualif /TL       Transfer length in bytes
  @qualif /GPW      Show a transfer progress window
*/
public class icecopy extends Primitive {

  /**
   * Default /TL transfer length: 8388608 bytes is 8 MiB moved per read/write pair.
   */
  private static final int XFER = 8388608;

  private DataFile hi, ho;
  private long length, offset, ptr;

  private int flags;
  private GProgress gpw;
  private double time;

  public static int F_ATTACH = 1<<0;
  public static int F_NATIVE = 1<<1;
  public static int F_NIN    = 1<<2;
  public static int F_NOUT   = 1<<3;
  public static String flagList = "Attach,Native,nIn,nOut";

  public int open() {
    flags = MA.getOptionMask("/FLAGS",flagList,flags);
    boolean isNative = is(F_NATIVE);
    boolean attach = is(F_ATTACH) || MA.getState("/ATTACH");
    int nativeFlag = isNative ? 128 : 0;
//  IN
    hi = MA.getDataFile("IN");
    hi.open(1|nativeFlag);
//  OUT
    ho = MA.getDataFile("OUT",hi,0);
    ho.setDetached(attach ? 0 : 1);
    ho.open(2|nativeFlag);
//  Go
    xfer = MA.getL("/TL",XFER);
    ptr = Native.alloc(xfer);
    if (ptr < 0) M.error("Unable to allocate buffer");
    offset = 0;
    // Total bytes to copy is the data size in bytes (all frames of a type-2000 file), and offset counts up to it.
    length = (long) hi.getDataSize();
    if (MA.find("/GPW")) {
      String text = "ICECOPY "+hi.getURL()+" to "+ho.getURL();
      gpw = new GProgress(this,"Transfer Progress","Run,Pause,Abort",
                          text,0,0,0,this);
      gpw.setLabel("PROGRESS");
    }
    time = Time.current();
    return NORMAL;
  }
  public int process() {
    // The last chunk is trimmed to what remains, so 20 MiB with an 8 MiB buffer moves 8, 8, then
    // 4. Once offset reaches length, n is 0 and returning FINISH ends the copy. An empty input ends on
    // the first call.
    int n = (int) Math.min(xfer,length-offset);
    if (n <= 0) return FINISH;
    // With nIn the read is skipped and the buffer is written as it stands. With nOut the write is
    // skipped and counted as complete, so only one side does I/O.
    int nr = is(F_NIN)  ? n : hi.read(ptr,0,n);
    int nw = is(F_NOUT) ? nr: ho.write(ptr,0,nr);
    if (nr != nw) M.error("Problem performing I/O");
    offset += nr;
    if (gpw != null) gpw.setProgress(getProgress());
    return NORMAL;
  }
  public int close() {
    // Rate is in MB/s, with elapsed time floored at 0.1 s; 100,000,000 bytes in 2 s reports 50.
    int rate = (int) (offset*1e-6/Math.max(0.1,Time.current()-time));
    if (verbose) M.info("Transfer rate = "+rate+" Mby/sec");
    if (ptr > 0) Native.free(ptr);
    if (gpw != null) gpw.close();
    hi.close();
    ho.close();
    return FINISH;
  }
  public double getProgress() {
    return offset/(double)length;
  }
  private boolean is(int mask) {
    return (flags & mask) != 0;
  }
}
