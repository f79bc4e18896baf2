/*
 * Bridges Core to a native library through a long handle. The constructor loads the libraries, and
 * allocNative creates the native instance and sends it halo settings. set and get exchange typed
 * key values, falling back to the Core superclass, and the process variants pass byte buffers or
 * raw addresses to native work. close frees the handle, and since the handle is assigned only in
 * allocNative, the other native calls depend on it having run.
 */
package nxm.ice.lib;

import nxm.sys.lib.Data;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Shell;

/**
    Class <code>CoreNative</code> interfaces native core operations.
     
*/

public class CoreNative extends Core
{

    /**
     * Nonzero after a successful allocNative; close does not reset it.
     */
    protected long handle;

   protected String config;
   /**
    * loadNative throws rather than return false, so this becomes true after the first successful
    * construction.
    */
   public static boolean useNative = false;

    //core operations
    public native long   alloc();

    public native int config(long handle,int flag,int value);

    public native int    init(long handle);

    public native int    setkey (long handle,String key,byte[]buf,int len);
    public native int    getkey (long handle,String key,byte[]buf,int len);

    public native int open(long handle);
            //standalone operation
    public native int work (long handle, byte[]   buf1, int n1, byte[] buf2, int n2, byte[] buf3, int n3, byte[]  buf4, int n4);
            //data pump operation
    public native int workl (long handle, long b1, int n1, long b2, int n2);

    public native int free(long handle);

    public CoreNative()
    {
        // Loads the shared library, then one named after the concrete subclass; if either fails,
        // the constructor throws MidasException.
        useNative|=loadNative("nxm.ice.lib.CoreNative");
        loadNative(this.getClass().getName());
    }

    private static boolean loadNative(String libName)
    {
        boolean ok = Shell.loadLibrary(libName);
        if (!ok) throw new MidasException("Problem with load of native library: "+libName);
        return ok;
    }

     public int setFormats(String fmt1, String fmt2)
    {
        return config(handle,FORM,getFormats(fmt1,fmt2));
    }


    public void allocNative(String config)
    {
        this.config=config;
        handle=alloc();
        if (handle == 0) throw new MidasException ("Problem with alloc of native config="+config);
        // Settings go to the native side before init, as setFormats sends FORM. The halo must be
        // filled before allocNative is called.
        config(handle,IMPL,halo.impl);
        config(handle,FLOW,halo.flow);
        config(handle,FLGS,halo.flgs);
        init(handle);
    }

    public synchronized int set(String key, Data  value)
    {
        char ctype = (char) value.type;
        if (ctype=='A') ctype='S';
        // The key is prefixed with the type letter, as in "D:GAIN", with 'A' sent as 'S'; the
        // length is in bytes, size*bpe. A negative result means the native side did not take it,
        // so the superclass stores it.
        int len = setkey(handle,ctype+":"+key,value.buf,value.size*value.bpe);
        if (len < 0) len = super.set(key,value);
        return len;
    }

    public synchronized Data get(String key, byte type)
    {
        // A native value can fill at most these 256 bytes.
        byte[] buffer=new byte[256];
        char ctype = (char) type;
        // A key such as "D:GAIN" overrides the requested type with its letter.
        if (key.length()>2 && key.charAt(1) == ':')
        {
            ctype = key.charAt(0);
            type = (byte) ctype;
            key = key.substring(2);
        }
        int len = getkey(handle,ctype+":"+key,buffer,buffer.length);
        if (type=='S')
        {
            // String results come back as 'A' data padded with zeros to a multiple of 8 bytes; len
            // 5 becomes 8.
            type = 'A';
            while (len > 0 && len % 8 != 0) buffer[len++]=0;
        }
        if (len > 0) return new Data(buffer,0,len,type,1);
        // When len <= 0 the superclass is asked, using the type as updated above.
        return super.get(key,type);
    }

    public int open()
    {
        return open(handle);
    }

    public synchronized int process()
    {
        return work(handle,null,0,null,0,null,0,null,0);
    }

    public synchronized int process(byte[] buf1, int n1)
    {
        return work(handle,buf1,n1,null,0,null,0,null,0);
    }

    public synchronized int process(byte[] buf1, int n1, byte[] buf2, int n2)
    {
        // With two buffers, buf2 goes to the third work slot, leaving the second empty.
        return work(handle,buf1,n1,null,0,buf2,n2,null,0);
    }

    public synchronized int process(byte[] buf1, int n1, byte[] buf2, int n2, byte[] buf3, int n3)
    {
        return work(handle,buf1,n1,buf2,n2,buf3,n3,null,0);
    }

    public synchronized int process(Data  buf1, int n1)
    {
        // Counts go in as elements times bpe and the byte result is divided by bpe; a float buffer
        // with bpe 4 turns 400 bytes into 100.
        return work(handle,buf1.buf,n1*buf1.bpe,null,0,null,0,null,0)/buf1.bpe;
    }

    public synchronized int process(Data  buf1, int n1, Data  buf2, int n2)
    {
        // The result is scaled by the last buffer's bpe.
        return work(handle,buf1.buf,n1*buf1.bpe,null,0,buf2.buf,n2*buf2.bpe,null,0)/buf2.bpe;
    }

    public synchronized int process(Data  buf1, int n1, Data  buf2, int n2, Data  buf3, int n3)
    {
        return work(handle,buf1.buf,n1*buf1.bpe,buf2.buf,n2*buf2.bpe,buf3.buf,n3*buf3.bpe,null,0)/buf3.bpe;
    }

    public synchronized int process(long b1, int n1, long b2, int n2)
    {
        // Raw addresses are passed with counts as given, not scaled by element size.
        return workl(handle,b1,n1,b2,n2);
    }

    public int close()
    {
        return free(handle);
    }
}
