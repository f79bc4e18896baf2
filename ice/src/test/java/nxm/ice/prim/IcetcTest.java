/*
 * Tests the icetc primitive's time-code functions TOP, EXTRACT, INSERT and SELECT across the SI,
 * ICE and SDDS modes, plus its error for an unknown mode. The helper raw writes a sample file
 * starting at T0, headers writes a header-only ICE packet file with known time-code rows, and
 * checkExtract checks the offset, time and DIFF fields of extract output. ICE and SDDS inputs are
 * produced by running sinkice, so those tests depend on that primitive as well. All files go under
 * the icetc directory, which path creates on demand.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nxm.ice.lib.ICEPacket;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Time;
import org.junit.Test;

import static nxm.ice.prim.Commands.run;

public class IcetcTest {

  private static final File DIR = new File("icetc");
  /**
   * The start time has a 0.25 s fraction, which checkExtract adds to every expected record time.
   */
  private static final String T0 = "2024:03:01::12:00:00.250000000";

  private static String path (String name) {
    DIR.mkdirs();
    return new File(DIR, name).getPath();
  }

  /** A raw SI or CI file of n elements at delta starting at T0, its bytes i*7 (every bit in use). */
  private static String raw (String name, String format, int n, double delta) {
    DataFile df = new DataFile(new Midas(), path(name), "1000", format, 2);
    df.setXDelta(delta);
    df.setTime(Time.parse(T0));
    df.open();
    // getBPE is the element size in bytes, 2 for SI and 4 for CI, so n elements fill exactly n*bpe
    // bytes.
    byte[] b = new byte[n*(int)df.getBPE()];
    // The byte values come from i*7, so every bit position takes both values somewhere, and the
    // insert test can see that only the lowest bit changes.
    for (int i = 0; i < b.length; i++) b[i] = (byte) (i*7);
    df.write(b, 0, b.length);
    df.close();
    return df.getURL();
  }

  /** Ten ICE packet headers (type 3000, packet delta 1 s, FS=1000): TCS valid in rows 2-7, row time 1000+row-0.1. */
  private static String headers () {
    DataFile df = new DataFile(new Midas(), path("hdr.tmp"), "3000", "NH", 2);
    df.setSubRecords("KEYW|4B,MODE|SB,TYPE|SB,FLAG|SB,TCM|SB,COUNT|SL,SIZE|SL,FSIZE|SL,CHAN|SI,"
                   + "USR0|SD,USR1|SD,TCS|SI,TCO|SD,TCWS|SD,TCFS|SD");
    // The FS keyword goes on the file, because the packets written below carry headers only.
    df.keywords.putMain("FS", "1000");
    df.open();
    for (int i = 0; i < 10; i++) {
      ICEPacket p = new ICEPacket("SI", 1000, 0);
      p.setCount(i);
      // Rows 0, 1, 8 and 9 get a time-code status of -1 and rows 2..7 get 1, so the first and last
      // valid rows are 2 and 7.
      p.setTC(0, (i < 2 || i > 7) ? -1 : 1, 100, 1000+i, 0.1);
      // Only the first 64 bytes of each packet buffer, the header, are written.
      df.write(p.buf, 0, 64);
    }
    df.close();
    return df.getURL();
  }


  private static DataFile in (String path) {
    DataFile df = new DataFile(new Midas(), path, "", "", 0);
    df.open(1);
    return df;
  }

  /**
   * Returns the first value of field number field in row.
   */
  private static double field (DataFile df, int row, int field) {
    return df.getData(row, field).getD(0);
  }

  /**
   * Extract's records: rows rows (xdel apart), the first n at OFF off0+r*step and time
   * T0+(off0+r*step)*delta, DIFF 0.
   */
  private static void checkExtract (String path, int rows, double xdel, int n, double off0, double step, double delta) {
    DataFile df = in(path);
    assertEquals(rows, df.getNumberOfRows(), 0);
    assertEquals(xdel, df.getXDelta(), 1e-12);
    double t0 = Time.parse(T0).getWSec();
    for (int r = 0; r < n; r++) {
      double off = off0 + r*step;
      assertEquals(off, field(df, r, 0), 0);
      // Whole seconds after T0's whole second, plus the fractional field, must equal 0.25 +
      // off*delta; for example off 8100 at 1/10800 s gives 0.25 + 0.75 = 1.0 s.
      assertEquals(0.25 + off*delta, field(df, r, 1) - t0 + field(df, r, 2), 1e-9);
      assertEquals(0, field(df, r, 3), 1e-9);
    }
    df.close();
  }

  /**
   * Insert at 10.8 kHz from 12:00:00.25 puts codes at samples 8100 and 18900, the first cut by the
   * end of the first 8192-sample search block; Top and Extract find both, and only the lowest
   * bit of each sample changes. Blocks shorter than a code read on to the end.
   */
  @Test
  public void insertThenTopAndExtractRaw () {
    // 20000 SI samples at 10.8 kHz last about 1.85 s. Sample 8100 is 0.75 s in, which lands
    // exactly on a whole second after the 0.25 s start.
    String src = raw("raw.tmp", "SI", 20000, 1/10800.), ins = path("ins.tmp"), ext = path("ext.tmp");
    run(0, "icetc", src, ins, "FUNC=INSERT", "MODE=SI");
    assertTrue(run(0, "icetc", ins, "FUNC=TOP", "MODE=SI").contains("TopTime="+T0));
    // Only needs to succeed: 100-element blocks are shorter than one code.
    run(0, "icetc", ins, "FUNC=TOP", "MODE=SI", "/TL=100");
    run(0, "icetc", ins, ext, "FUNC=EXTRACT", "MODE=SI");
    // Two records spaced one 8192-sample block apart in time (8192/10800 s), at offsets 8100 and
    // 8100+10800.
    checkExtract(ext, 2, 8192/10800., 2, 8100, 10800, 1/10800.);
    DataFile a = in(src), b = in(ins);
    // 40000 bytes are all 20000 two-byte samples.
    byte[] x = new byte[40000], y = new byte[40000];
    a.read(x, 0, x.length); b.read(y, 0, y.length);
    // Only bit 0 of an even-indexed byte may differ; every other bit of every byte must match the
    // source.
    for (int i = 0; i < x.length; i++) assertEquals(0, (x[i] ^ y[i]) & (i % 2 == 0 ? 0xfe : 0xff));
    a.close(); b.close();
  }

  /** ICE packets from sinkice (2048 samples each): Top gives the input's time, Extract one record a packet, also with /GAP (SDDS only). */
  @Test
  public void topAndExtractIce () {
    String src = raw("ice_in.tmp", "SI", 5000, 1e-3), ice = path("ice.tmp"), ext = path("ice_ext.tmp");
    run(0, "sinkice", src, ice);
    assertTrue(run(0, "icetc", ice, "FUNC=TOP", "MODE=ICE").contains("TopTime="+T0));
    run(0, "icetc", ice, ext, "FUNC=EXTRACT", "MODE=ICE");
    // 5000 samples make two whole 2048-sample packets, so two records are expected, 2.048 s apart.
    checkExtract(ext, 2, 2.048, 2, 0, 2048, 1e-3);
    run(0, "icetc", ice, ext, "FUNC=EXTRACT", "MODE=ICE", "/GAP");
    checkExtract(ext, 2, 2.048, 2, 0, 2048, 1e-3);
  }

  /**
   * SDDS packets from sinkice (256 CI samples each), the 101st dropped: Top stores the input's time
   * in a result; Extract /TEST has a record for each packet kept and reports the one count missing
   * (not the counts ending in 0x1f that SDDS skips).
   */
  @Test
  public void topAndExtractSdds () {
    // 103 packets of 256 samples; with one dropped, 102 remain, matching the row count checked
    // below.
    String src = raw("sdds_in.tmp", "CI", 103*256, 1e-3), sdds = path("sdds.tmp"), ext = path("sdds_ext.tmp");
    run(0, "sinkice", src, sdds, "/PT=SDDS", "/LOSSY=1");
    // The 27-character prefix is T0 to microseconds, as stored in the named result.
    assertTrue(run(0, "icetc", sdds, "FUNC=TOP", "MODE=SDDS", "TIME=top").contains("top = "+T0.substring(0, 27)));
    String out = run(0, "icetc", sdds, ext, "FUNC=EXTRACT", "MODE=SDDS", "/TEST");
    // Splitting on the message yields one more piece than there are occurrences, so exactly one
    // sequence error must be reported.
    assertEquals(1, out.split("Sequence Error", -1).length - 1);
    assertTrue(out.contains("SDDS seq err total= 1"));
    // Only the first 100 records are checked, because offsets run on evenly only up to the dropped
    // packet.
    checkExtract(ext, 102, 0.256, 100, 0, 256, 1e-3);
  }

  /** Header-only input: Top from the first valid header, its count and TCO (row 2: 1002.1 - 2100 samples). */
  @Test
  public void topFromIceHeaders () {
    // Rows 0 and 1 have time-code status -1, so row 2 is the first header Top can use.
    assertTrue(run(0, "icetc", headers(), "FUNC=TOP", "MODE=ICE").contains("TopTime=1950:01:01::00:16:40.000000000"));
  }

  /** MinMax gives valid rows 2 and 7; NearLE and NearGE the rows around a time, a row at the time itself for both. */
  @Test
  public void select () {
    String hdr = headers();
    // Each case gives the select mode, the time and the expected COUNT values, one per output row.
    String[][] cases = { {"MinMax", "1004.5", "2", "7"}, {"NearLE", "1004.5", "4"}, {"NearGE", "1004.5", "5"},
                         {"NearLE", "1003.9", "4"}, {"NearGE", "1003.9", "4"} };
    for (String[] c : cases) {
      String out = path("sel.tmp");
      run(0, "icetc", hdr, out, "FUNC=SELECT", "MODE=ICE", "TIME="+c[1], "/SELMODE="+c[0]);
      DataFile df = in(out);
      assertEquals(c[0]+" "+c[1], c.length-2, df.getNumberOfRows(), 0);
      // Field 5 is COUNT in the subrecord list, which headers set to the row number, so it
      // identifies the selected input rows.
      for (int r = 0; r < c.length-2; r++) assertEquals(c[0]+" "+c[1], Integer.parseInt(c[r+2]), field(df, r, 5), 0);
      df.close();
    }
  }

  @Test
  public void unknownModeIsAnError () {
    String src = raw("mode.tmp", "SI", 10, 1e-3);
    assertTrue(run(1, "icetc", src, "FUNC=TOP", "MODE=XYZ").contains("ERROR: Bad time code mode XYZ"));
  }
}
