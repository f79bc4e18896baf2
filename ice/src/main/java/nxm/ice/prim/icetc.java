package nxm.ice.prim;

import nxm.ice.lib.ICEPacket;
import nxm.ice.lib.SDDSPacket;
import nxm.ice.lib.TimeCode;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;

/**
  icetc ICE Time Code tester program.<br>
  <p>
  This program makes use of the ICE Time Code library to locate time
  codes in an ICE data stream, either from raw time code words, from
  ICE packets or from SDDS packets.
  <p>
  When MODE is "ICE" the {@link ICEPacket} handler is used, when it is
  "SDDS" the <code>SDDSPacket</code> handler is used, otherwise the
  MODE is passed to the time code library for a raw time code search.

  @param FUNC       Function (Top,Extract,Insert,Select)
  @param MODE       Input mode ("ICE","SDDS" or a time code mode)
  @param TIME       Function time stamp

  @option /ICHN     Input channel number
  @option /NCHN     Input number of channels (default=1)
  @option /TL       Transfer length
  @option /DELTA    Input sample delta
  @option /TOLR     Error tolerance (default=1e-7)
  @option /SELMODE  Selection mode (MinMax,NearLE,NearGE)
  @qualif /GAP      Send TC gap to output (SDDS)
  @qualif /TIC      Search for input TIC time
  @qualif /TEST     Debug mode (validate time codes)
  @qualif /VERBOSE  Show packet headers
*/
public class icetc extends Primitive {

  private final String funcList = "Top,Extract,Insert,Select";

  private final int TOP     = 1;
  private final int EXTRACT = 2;
  private final int INSERT  = 3;
  private final int SELECT  = 4;

  private DataFile hi, ho;
  private ICEPacket pkt,hpkt;
  private SDDSPacket spkt;
  private Data dbi,dbo;
  private int func, nchn, ichn;
  private TimeCode tc = new TimeCode();
  private Time time = new Time();
  private Time timeTop = new Time();
  private Time timeZero;
  private int ndo, hack, xper, tag, ltag, seq, nseq=-1, seqerr=0;
  private double delta, tolr;
  private boolean test, nopkt, gap, tic;

  // Drift tracking
  private double exprate = 1.0;
  private double drift = 0.0;
  private double driftOffset = 0.0;
  private static final double tag2time = 1.4992503748125937e-08; // Seconds per packet tag count

  // Variables for /FUNC=select option
  private final String selList = "MinMax,NearLE,NearGE";
  private final int MINMAX  = 1, NEARLE = 2, NEARGE  = 3;
  private int selMode;

  /**
   * Record field indices used by the select functions: TCS is valid when above 0, and a row time
   * is TCWS less TCO samples times delta.
   */
  private static final int TCS = 11;
  private static final int TCO = 12;
  private static final int TCWS = 13;

  public int open() {
    func = MA.getSelectionIndex("FUNC",funcList,0);
    nchn = MA.getL     ("/NCHN",1);
    ichn = MA.getL     ("/ICHN");
    test = MA.getState("/TEST");
    gap  = MA.getState("/GAP");
    tic  = MA.getState("/TIC");
    verbose = MA.getState("/VERBOSE");
    selMode = MA.getSelectionIndex("/SELMODE", selList, 0);

//IN Channel
    hi = MA.getDataFile("IN","1000,3000","SB,SI,CI,NH",0);
    hi.open(1);
    String mode = MA.getS("MODE");
    if (mode.equals("SDDS"))  {
      spkt = (SDDSPacket) hi.getPacketHandler(); // Retrieve default pkt handler
    } else {
      if (mode.equals("ICE")) {
        if (hi.typeClass == 3) {
          hpkt = new ICEPacket(); // Allocate an empty ICEPacket
        } else {
          pkt = (ICEPacket) hi.getPacketHandler(); // Retrieve default pkt handler
        }
      } else {
        tc.setMode(mode); // A time code mode specifier
      }
    }
    // nopkt is true only for a raw time code search, which is also the only mode that seeks ahead
    // after a hit.
    nopkt = (pkt == null) && (hpkt == null) && (spkt == null);
    gap &= (spkt != null); // the packet tag for the gap is in SDDS headers only
    // Transfer sizes per mode: 8192 elements raw, one header for type 3000, the fixed packet size
    // for ICE, and 1024 bytes for SDDS, so 512 elements at 2 bytes per element.
    xfer = 8192; // Raw time code search
    if (hpkt != null) xfer = 1; // One packet header at a time
    if (pkt  != null) xfer = pkt.getFixedSize();
    if (spkt != null) xfer = (int)(1024/hi.getBPE());
    xfer = MA.getL("/TL",xfer);
    xper = xfer;  // Elements per packet
    delta = hi.getDelta();
    // For header-only input the FS keyword gives elements per packet, and delta becomes per
    // element; a 1e-3 packet delta with FS=1000 gives 1e-6.
    if (hpkt != null) {
      String fs = hi.keywords.getMain("FS");
      if (fs != null) xper = Convert.s2l(fs);
      delta /= xper;
    }
    delta = MA.getD("/DELTA",delta);
    dbi = hi.getDataBuffer(xfer);
    hack = tc.getHack(delta);
    tolr = MA.getD("/TOLR",1e-7);
    if (func == INSERT) {
      ho = MA.getDataFile("OUT",hi,0);
      ho.open(2);
      time = MA.getTime("TIME",hi.getTime());
      tc.setTime(time);
      ho.setTime(time);
      // ndo counts samples left before the next time code block is due.
      ndo = tc.nextHack(delta);
    } else if (func == SELECT) {
      ho = MA.getDataFile("OUT",hi,0);
      ho.open(2);
      time = MA.getTime("TIME");
      tc.setTime(time);
      ho.setTime(time);
     } else {
      ho = MA.getDataFile("OUT","3000","NH",0);
      ho.setSubRecords("OFF|SD,WSEC|SD,FSEC|SD,DIFF|SD");
      if (gap) ho.setSubRecords("+GAP|SD");
      ho.setXDelta(delta*xper);
      ho.open(2|0x40);
      MR.put(MA.getU("TIME"),time);
      dbo = ho.getDataBuffer(1);
      ndo = xfer;
     }
    return NORMAL;
  }
  public int process() {
    int n = 0;

    if (func == INSERT) {
      // When ndo reaches 0, a 128-element block is read and overwritten with time code words. ndo
      // is then set to the next hack less the elements just written, and fill words follow in
      // chunks capped at xfer.
      if (ndo == 0) {
        n = hi.read(dbi,TimeCode.BLOCK);
        if (n < 0) return FINISH;
        tc.setTimeCodeWords(dbi.buf,0,n);
        ndo = tc.nextHack(delta) - n;
        ho.write(dbi,n);
      }
      n = hi.read(dbi,Math.min(ndo,xfer));
      if (n < 0) return FINISH;
      tc.setFillWords(dbi.buf,0,n);
      ho.write(dbi,n);
      ndo -= n;
    } else if (func == SELECT) {
      // Select runs once: it finds the first and last valid rows, writes its result and returns FINISH.
      double timeSearch = time.toJ1950();
      int numRows = (int) hi.getNumberOfRows();
      int indBeg = determineFileMin(0,numRows-1);
      if (indBeg < 0)  throw new MidasException("Error! The input file has no valid times");
      int indEnd = determineFileMax(indBeg,numRows-1);
      double timeMin = getTimeFile(indBeg);
      double timeMax = getTimeFile(indEnd);
      // Comparisons are strict, so a time equal to the first or last valid time counts as outside
      // the file.
      boolean timeValid = (((timeSearch>timeMin) && (timeSearch<timeMax)))?true:false;
      int currInd = -1;
      
      // MinMax, and any unmatched mode, writes the first and last valid rows as output records 0
      // and 1.
      switch (selMode) {
         default:
           Table tabInsert = hi.getDataTable(indBeg);
           ho.setData(0.,tabInsert);
           tabInsert = hi.getDataTable(indEnd);
           ho.setData(1.,tabInsert);
        break; 

        case NEARGE:
           if (!timeValid){
              M.warning("****************************************************************");
              M.warning("** End time is not inside the file boundaries!");
              M.warning("** File range: "+timeString(timeMin)+" -> "+timeString(timeMax));
              M.warning("** Defaulting to the last valid index! ");
              M.warning("** Use /SELMODE=MINMAX  with icetc to determine valid times!");
              M.warning("****************************************************************");
              currInd = indEnd;
           }
           else
              currInd = searchRec(timeSearch,indBeg,indEnd)+1;
           tabInsert = hi.getDataTable(currInd);
           ho.setData(0.,tabInsert);
        break;

        case NEARLE:
           if (!timeValid){
              M.warning("****************************************************************");
              M.warning("** Start time is not inside the file boundaries!");
              M.warning("** File range: "+timeString(timeMin)+" -> "+timeString(timeMax));
              M.warning("** Defaulting to the first valid index! ");
              M.warning("** Use /SELMODE=MINMAX  with icetc to determine valid times!");
              M.warning("****************************************************************");
              currInd = indBeg;
           }
           else {
              currInd = searchRec(timeSearch,indBeg,indEnd);
              if (getTimeFile(currInd+1) == timeSearch) currInd++; // a row at the time itself
           }
           tabInsert = hi.getDataTable(currInd);
           ho.setData(0.,tabInsert);
        break;
         
       }
      return FINISH;
    
    } else {
      double offset = hi.getOffset();
      n = hi.read(dbi,xfer);
      if (n < 0) return FINISH;
      if (nchn > 0) offset /= nchn;
      if (hpkt != null) {
        System.arraycopy(dbi.buf,0,hpkt.buf,0,64);
        int tcstat = hpkt.getTC(tc.time,offset,0);
        int count = hpkt.getCount();
        int elem = hpkt.getSize();
        int chan = hpkt.getChannel();
        if (ichn >= 0 && chan != ichn) return NORMAL;
        if (verbose) MT.writeln(hpkt.listHeader());
        if (tcstat <= 0) return NORMAL;
        if (xper == 1) xper = elem;
        if (elem != xper) {
          M.info("Packet size="+xper+" change to "+elem);
          xper = elem;
        }
        // A count of 0 anywhere but the file start marks a restart. Drift is reset, and clearing
        // timeZero makes the next top time the new reference.
        if (count == 0 && offset != 0) {  // Packet count restart
          M.info("Packet count restart at "+offset);
          drift = 0.0;
          driftOffset = ho.getOffset();
          timeZero = null;
        }
        // Sample offset of the time code is the packet's TCO plus count times packet size.
        offset = hpkt.getTCO() + (double)count*elem;
      } else if (pkt != null) {
        int tcstat = pkt.getTC(tc.time,offset,0);
        int chan = pkt.getChannel();
        if (ichn >= 0 && chan != ichn) return NORMAL;
        if (verbose) MT.writeln(pkt.listHeader());
        if (tcstat <= 0) return NORMAL;
        offset += pkt.getTCO();
      } else if (spkt != null) {
        Time t = spkt.getTC();
        if (t != null) { // Packet carries a time code
          tc.time = t;
        } else {   // Advance by the transfer duration
          tc.time.addSec(xfer*delta);
        }
        if (verbose) MT.writeln(spkt.listHeader());
        seq = spkt.getCount();
        if (test && seq != nseq && nseq >= 0) {
          seqerr++;
          MT.writeln("Sequence Error expect="+nseq+
                     "  got="+seq+"  at="+offset);
        }
        // Expected next count: after 0x001e comes 0x0020, and after 0xfffe comes 0x0000.
        nseq  = (seq+1) & 0xffff;   // 16-bit sequence count
        if ((nseq & 0x1f) == 0x1f) nseq++;  // Skip counts ending in 0x1f
        nseq  = nseq    & 0xffff;   // 16-bit sequence count
      } else {
        ndo = xfer;
        int off = tc.findTimeCodeWords(dbi.buf,0,n);
        // No time code in this block; returning NORMAL reads the next one, which overlaps this one's
        // last BLOCK-1 elements so that a code cut by the block's end is found whole. A block
        // shorter than the code reads on without overlap.
        if (off < 0) {
          ndo = xfer;
          if (n == xfer && n >= TimeCode.BLOCK) hi.seek(hi.getOffset()-(TimeCode.BLOCK-1));
          return NORMAL;
        }
        offset += off;
      }
      timeTop.fromTime(tc.time);
      // Top time is the time of sample 0: a code at offset 1000 with delta 1e-6 gives a top 1 ms
      // earlier.
      timeTop.addSec(-delta*offset);
      // The first top time is the reference; diff stays near 0 while the codes agree with the
      // sample clock.
      if (timeZero == null) {
        timeZero = new Time();
        timeZero.fromTime(timeTop);
      }
      double diff = timeTop.diff(timeZero);
      if (ho.isOpen) {
       dbo.setD(0,offset);
       dbo.setD(1,tc.time.getWSec());
       dbo.setD(2,tc.time.getFSec());
       dbo.setD(3,diff);
       if (gap) {
          byte [] buf = new byte[64]; // Packet header copy
          spkt.getBuffer(buf,0);
          tag = Convert.unpackL(buf,4);
          // The first gap has no previous tag, so the packet duration is used instead.
          double tgap = (ltag == 0)
                         ? spkt.getSize()*delta
                         : (tag - ltag)*tag2time;
           dbo.setD(4,tgap);
           ltag = tag;
       }
       ho.write(dbo,1);
      }
      double adiff = Math.abs(diff);
      // Error is judged against the drift from earlier packets, before it is updated.
      double aerr = adiff - drift;
      if (test && aerr > tolr) {
        M.warning("TC="+tc.time+" at index="+offset+" err="+diff+" tolr="+tolr);
      }
      drift = exprate*adiff + (1.0-exprate)*drift;
      if (func == TOP) {
        time.fromTime(timeTop);
        // Top ends at the first time code, unless /TIC is set and the offset is negative; then the
        // search goes on.
        if (tic && offset < 0) ; else return FINISH;
      }
      // Raw mode skips ahead to 4 elements before where the next code is expected.
      if (nopkt) hi.seek(offset+hack-4);
      ndo = 256;
      time.fromTime(tc.time);
    }
    return NORMAL;
  }
  public int close() {
    hi.close();
    ho.close();
    // Rate divides drift by the seconds spanned by output rows since the last restart.
    double driftrate = drift/((ho.getOffset()-driftOffset)*delta*xper);
    if (test) M.info("TC drift total= "+drift+" sec  Rate="+driftrate+" sec/sec");
    if (test && seqerr > 0) M.info("SDDS seq err total= "+seqerr);
    if (func == TOP && !MA.isPresent("TIME")) MT.writeln("TopTime="+time.toString(9));
    return NORMAL;
  }
  /*=========== Members for Selection Function ===========*/
  private String timeString(double currTime) {
    Time t = new Time();
    t.fromJ1950(currTime);
    return t.toString();
  }
  private double getTimeFile(int currInd) {
    return hi.getData(currInd,TCWS).getD(0)-(hi.getData(currInd,TCO).getD(0)*delta);
  }
  private boolean getValidFile(int currInd) {
    return (hi.getData(currInd,TCS).getP(0)>0)?true:false;
  }
  /**
   * Binary search for the first valid row. It assumes invalid rows come only before valid ones,
   * and falls back to a linear scan when both ends are invalid. Returns -1 if no row is valid.
   */
  private int determineFileMin(int currBeg,int currEnd) {
    boolean valBeg = getValidFile(currBeg);
    boolean valEnd = getValidFile(currEnd);
   
    if (!valBeg && !valEnd)
       return determineFileMinLinear(currEnd);
    if (valBeg)
       return currBeg;
    if ((currEnd-currBeg) <= 1){ 
         if (valEnd)
            return currEnd;
         return(-1);
    }
    int currMid = currBeg + (currEnd-currBeg)/2;
    if (getValidFile(currMid))
       return determineFileMin(currBeg,currMid);
    return determineFileMin(currMid,currEnd);
  }
  private int determineFileMinLinear(int currMax) {
     for (int x=0; x <= currMax; x=x+1){
        if (getValidFile(x))
            return(x);
     }
     return(-1);
	  
  }
  /**
   * Binary search for the last valid row, mirroring determineFileMin. The linear fallback returns
   * currBeg when nothing after it is valid.
   */
  private int determineFileMax(int currBeg,int currEnd) {
    boolean valBeg = getValidFile(currBeg);
    boolean valEnd = getValidFile(currEnd);
	   
    if (!valBeg && !valEnd)
        return determineFileMaxLinear(currBeg,currEnd);
    if (valEnd)
       return currEnd;
    if ((currEnd-currBeg) <= 1){
         if (valBeg)
            return currBeg;
         return(-1);
    }
    int currMid = currBeg + (currEnd-currBeg)/2;
    if (getValidFile(currMid))
       return determineFileMax(currMid,currEnd);
    return determineFileMax(currBeg,currMid);
  }
  private int determineFileMaxLinear(int currBeg, int currEnd) {
     for (int x=currEnd; x > currBeg; x=x-1){
        if (getValidFile(x))
            return(x);
     }
     return(currBeg);

  }
  // Binary search for the last row whose time is before the search time
  private int searchRec(double timeSearch,int indBeg,int indEnd){
     // The range has narrowed to adjacent rows, and indBeg is the last one before the time.
     if ( (indEnd-indBeg) <= 1 ) return indBeg;
     int indMid = indBeg + (indEnd-indBeg)/2;
     double currTime = getTimeFile(indMid);
     if (currTime < timeSearch)
        return searchRec(timeSearch,indMid,indEnd);
     return searchRec(timeSearch,indBeg,indMid);
   }

}
