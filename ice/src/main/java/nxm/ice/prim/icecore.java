/*
 * Feeds input data through an ICE Core chosen by FUNC and writes whatever the core returns. open
 * gathers keys from the /CFG table and from command-line arguments, passes each to the core before
 * core.open, then sets up the output with its sample spacing scaled by the decimation. Each
 * process call reads one buffer, lets the core fill the output buffer, and writes any elements it
 * returns. Keyable calls go straight to the same core.
 */
package nxm.ice.prim;

import nxm.ice.lib.Core;
import nxm.sys.inc.Chainable;
import nxm.sys.inc.Keyable;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;

/**
  Primitive for exercising an ICE Core.
*/
public class icecore extends Primitive implements Chainable,Keyable {

  private int dec = 1;
  private int dump;
  private int tl = 4096;
  private int itl, otl;
  private DataFile hi, ho;
  private Data dbi, dbo;
  private Core core;
  private Table keys;

  public int open() {
    hi = MA.getDataFile("IN","1000,2000","S#,C#",0);
    hi.open(64);
    String ifmt = MA.getS("/IFMT",hi.getFormat()); // Default to file format
    String ofmt = MA.getS("/OFMT",ifmt); // Default to input format
//  Data core
    String func = MA.getCS("FUNC","Bogus");
    core = Core.forName(func,MA);
    core.setFormats(ifmt,ofmt);
//  MA control keys
    keys = MA.getTable("/CFG");
    if (keys == null) keys = new Table();
    keys.setMode("KV");
//  Command line keys
    for (int n=4; n<=MA.numberOf(); n++) {
      String key = MA.getKey(n);
      Data value = MA.getData(key);
      keys.put(key,value);
    }
//  Send keys to core options
    String list[] = keys.getKeys();
    for (int i=0; i<list.length; i++) {
      String key = list[i];
      Object value = keys.get(key);
      // A nested table is flattened, so entry RATE inside key FILT reaches the core as FILT_RATE.
      if (value instanceof Table) {
        Table t = (Table) value;
        t.setMode("KV");
        String tlist[] = t.getKeys();
        for (int ti=0; ti<tlist.length; ti++) {
          String tkey = tlist[ti];
          core.set(key+"_"+tkey,t.getData(tkey));
        }
      } else {
        core.set(key,keys.getData(key));
      }
      // A key starting with DEC also sets the decimation, which /ODEC can still override; with
      // input delta 0.001 and DEC=4 the output delta becomes 0.004.
      if (key.indexOf("DEC") == 0) dec = Convert.o2l(value);
    }
    core.open();
//  OUT connection
    dec = MA.getL("/ODEC",dec);
    double oxd = hi.getXDelta()*dec;
    oxd = MA.getD("/OXD",oxd);
    double oxs = hi.getXStart();
    oxs = MA.getD("/OXS",oxs);
    ho = MA.getDataFile("OUT",hi,0);
    ho.setXDelta(oxd);
    ho.setXStart(oxs);
    ho.setFormat(ofmt);
    ho.open(64);
//  Input I/O size
    if (hi.typeClass == 2) {
      tl = hi.getSubsize();
      hi.setDFS(0); // Transfer 1 header/tail at a time
      ho.setDFS(0); // Transfer 1 header/tail at a time
    }
    tl = MA.getL("/TL",tl);
    itl = MA.getL("/ITL",tl);
    otl = MA.getL("/OTL",itl);
    dbi = hi.getDataBuffer(itl);
    dbo = ho.getDataBuffer(otl);
    dump = MA.getL("/DUMP",0);
    if ((dump & 1) != 0) dumpKeys();
    return NORMAL;
  }
  public int process() {
    if (!hi.isOpen) return NOOP;
    int n = hi.read(dbi);
    if (n < 0) return FINISH; // End of input
    // The core may return 0 elements for a buffer, in which case nothing is written this call.
    n = core.process(dbi,n,dbo,otl);
    if (n > 0) ho.write(dbo,n);
    return NORMAL;
  }
  public int close() {
    if ((dump & 2) != 0) dumpKeys();
    core.close();
    hi.close();
    ho.close();
    return NORMAL;
  }
  public void dumpKeys() {
    String list[] = keys.getKeys();
    for (int i=0; i<list.length; i++) {
      String key = list[i];
      byte type = 'L';
      // A key written as letter, colon, name takes its value type from that letter; any other key
      // is read as type L.
      if (key.length() > 1 && key.charAt(1) == ':') type = (byte) key.charAt(0);
      Data value = core.get(key,type);
      MT.writeln("Key="+key+" Value="+value+" Hex="+Convert.l2x(Convert.o2l(value)));
    }
  }
//  Chainable interface
  public Object getNextLink() {return core;}
  public Object getPrevLink() {return null;}
//  Keyable interface
  public String[] getKeys() {return keys.getKeys();}
  public Object setKey(String key, Object value) {
    Data data = (value instanceof Data) ? (Data) value : new Data(value);
    core.set(key,data);
    return value;
  }
  public Object getKey(String key) {return core.get(key);}
}
