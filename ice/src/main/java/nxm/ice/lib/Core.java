package nxm.ice.lib;

import nxm.sys.lib.Args;
import nxm.sys.lib.Data;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Parser;

/**
 * Java base for cores: typed key parameters, buffers held in halo, and a process loop that picks
 * an overload by halo.flow.
 */
public class Core extends CoreComponent
{

	/**
	 *  Specific Core Halo
	 */
	public class HALO
	{
		public int sys;
		public int dec;
		public int gain;
		public int rate;
		public int ratio;
		public int frame;
		public int freq;
		public int flag;
		public int user0;
		public int user1;
		public int user2;
		public int user3;
		public int user4;
		public int user5;
		public int user6;
		public int user7;
		public int func;
		public int fmts;
		public int flow;
		public int impl;
		public int flgs;
		public int psize;
		public int status;
		public int ni1;
		public int ni2;
		public int no1;
		public int no2;
		public int fill1;
		public int fill2;
		public int fill3;
		public int fill4;
		public int fill5;
		public int fill6;
		public Buffer bi1;
		public Buffer bi2;
		public Buffer bo1;
		public Buffer bo2;
		public long config;
		public long setkey;
		public long getkey;
		public long init;
		public long work;
		public long free;
		public long set;
		public long get;
		public long open;
		public long process;
		public long close;
		public long dummy;
	}
	public HALO halo = new HALO();

	public static Core forName( String name, Args args )
	{
		return CoreFactory.getCore( name, args );
	}

	/**
	 * init() runs from this constructor before subclass field initializers, so overrides must not
	 * rely on subclass fields being set.
	 */
	public Core()
	{
		setFlow( ARRAY );
		init();
	}

	/**
	 * This implementation only prints an error and allocates nothing.
	 */
	public void allocNative( String config )
	{
		// Natively allocated only.
		System.out.println( "Err: Should not be calling allocNative from this implementation" );
	}

	/**
	 * Each call replaces bi1, bi2 and bo1 with fresh Buffers, dropping anything already loaded;
	 * bo2 is not created here.
	 */
	public void setFlow( int flow )
	{
		halo.bi1 = new Buffer();
		halo.bi2 = new Buffer();
		halo.bo1 = new Buffer();
		halo.flow = flow;
	}

	/**
	 *  Initializes the core; called from the constructor.
	 */
	public int init()
	{
		return 0;
	}

	/**
	 *  Must create/copy the various components for each stream instance.
	 */
	public int open()
	{
		return 0;
	}

	/**
	 *  Processes the loaded buffers according to the flow type.
	 */
	public int process()
	{
		int stat = 0;
		// Repeats until bi1.rok is false, so each overload must consume input; a flow outside 0 to
		// 2 calls nothing. The result is the output write offset.
		while ( halo.bi1.rok )
		{
			switch ( halo.flow )
			{
			case ARRAY:
				stat = process( (Stream) halo.bi1, (Stream) halo.bo1 );
				break;
			case STREAM:
				stat = process( (Stream) halo.bi1, (Stream) halo.bo1 );
				break;
			case BUFFER:
				stat = process( halo.bi1, halo.bo1 );
				break;
			}
		}
		return halo.bo1.woff;
	}

	/**
	 *  Abstract method for stream processing by Core instances.
	 */
	public int process( Stream si, Stream so )
	{
		return -1;
	}

	/**
	 *  Abstract method for block processing by Core instances.
	 */
	public int process( Buffer bi, Buffer bo )
	{
		return -1;
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( byte buf1[], int n1 )
	{
		// Only the input is loaded; bo1 keeps whatever it held.
		halo.bi1.load( buf1, n1 );
		return process();
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( byte buf1[], int n1, byte buf2[], int n2 )
	{
		halo.bi1.load( buf1, n1 );
		// The output is loaded with length 0; n2 is not used.
		halo.bo1.load( buf2, 0 );
		return process();
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( byte buf1[], int n1, byte buf2[], int n2, byte buf3[], int n3 )
	{
		halo.bi1.load( buf1, n1 );
		halo.bi2.load( buf2, n2 );
		halo.bo1.load( buf3, 0 );
		return process();
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( Data buf1, int n1 )
	{
		// Counts go from elements to bytes and back: 100 elements with bpe 4 load 400 bytes, and
		// an output offset of 400 returns 100. The result is divided by the first buffer's bpe.
		return process( buf1.buf, n1 * buf1.bpe ) / buf1.bpe;
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( Data buf1, int n1, Data buf2, int n2 )
	{
		// The result is scaled by the output buffer's bpe.
		return process( buf1.buf, n1 * buf1.bpe, buf2.buf, n2 * buf2.bpe ) / buf2.bpe;
	}

	/**
	 *  Direct processing wrapper.
	 */
	public int process( Data buf1, int n1, Data buf2, int n2, Data buf3, int n3 )
	{
		return process( buf1.buf, n1 * buf1.bpe, buf2.buf, n2 * buf2.bpe, buf3.buf, n3 * buf3.bpe ) / buf3.bpe;
	}

	/**
	 *  Native processing
	 */
	public int process( long buf1, int n1, long buf2, int n2 )
	{
		return 0;
	}

	/**
	 *  Deletes component references for each stream instance.
	 */
	public int close()
	{
		return 0;
	}

	/**
	 *  Checks if the key matches.
	 */
	public boolean isMatch( String key, String name )
	{
		// A one-letter type prefix such as "L:" is stripped from both sides, so "L:FILTER" matches
		// "FILTER" and "D:FILTER". A key of exactly two characters such as "L:" is kept whole.
		if ( key.length() > 2 && key.charAt( 1 ) == ':' )
			key = key.substring( 2 );
		if ( name.length() > 2 && name.charAt( 1 ) == ':' )
			name = name.substring( 2 );

		return name.equals( key );
	}

	/**
	 *  Checks if the subkey matches.
	 */
	public boolean isSubMatch( String key, String name )
	{
		// Only the part before the first '_' is compared, so "L:GAIN_2" matches "GAIN". A key with
		// no '_' or a leading '_' never matches.
		int ip = key.indexOf( '_' );
		if ( ip <= 0 )
			return false;
		key = key.substring( 0, ip );
		if ( key.length() > 2 && key.charAt( 1 ) == ':' )
			key = key.substring( 2 );
		if ( name.length() > 2 && name.charAt( 1 ) == ':' )
			name = name.substring( 2 );

		return name.equals( key );
	}

	/**
	 *  Returns empty or subkey given string matching.
	 */
	public String subKey( String key )
	{
		// E.g. "L:GAIN_2" gives "2"; no '_' or a leading '_' gives "".
		int ip = key.indexOf( '_' );
		if ( ip <= 0 )
			return "";
		return key.substring( ip + 1 );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should be over-ridden for any core parameters.
	 */
	public int set( String key, Value value )
	{
		// End of the set chain: keys starting "BOGUS" are ignored, "ICE.CONFIG" is only printed,
		// and any other key throws. Overrides must handle their own keys before calling super.
		if ( !key.startsWith( "BOGUS" ) )
		{
			if ( key.equals( "ICE.CONFIG" ) )
				System.out.println( "Setting the key=" + key + " to " + value );
			else
				throw new MidasException( "Problem setting key=" + key + " to value=" + value );
		}
		return 0;
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, Data data )
	{
		Value value = new Value( data.buf, data.mode, data.type, data.size );
		return set( key, value );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, String value )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, double value )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, float value )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, int value )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, boolean value )
	{
		return set( key, new Data( ( value ) ? 1 : 0) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, float value[] )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, int value[] )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, short value[] )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Sets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int set( String key, byte value[] )
	{
		return set( key, new Data( value ) );
	}

	/**
	 *  Gets the value of a parameter.
	 *  This should be over-ridden for any core parameters.
	 */
	public int get( String key, Value value )
	{
		// This reassigns only the local reference; the caller's Value is untouched.
		value = null;
		if ( key.startsWith( "BOGUS" ) )
			return 0;
		throw new MidasException( "Problem getting key=" + key );
	}

	/**
	 *  Gets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public int get( String key, Data data )
	{
		Value value = new Value( data.buf, data.mode, data.type, data.size );
		return get( key, value );
	}

	/**
	 *  Gets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public Data get( String key, byte type )
	{
		// A one-element Data of the requested type receives the result.
		Data data = new Data();
		data.setType( type );
		data.setSize( 1 );
		get( key, data );
		return data;
	}

	/**
	 *  Gets the value of a parameter.
	 *  This should not be over-ridden for any core parameters.
	 */
	public Data get( String key )
	{
		// A type letter before ':' picks the Data type, e.g. "D:GAIN" reads a double; without one
		// the type is 'L'.
		byte type = (byte) 'L';
		if ( key.indexOf( ':' ) == 1 )
			type = (byte) key.charAt( 0 );
		return get( key, type );
	}

	/**
	 *  Gets the value of a parameter and returns String
	 */
	public String getS( String key )
	{
		Data value = get( key, (byte) 'S' );
		return value.toString();
	}

	/**
	 *  Gets the value of a parameter and returns double
	 */
	public double getD( String key )
	{
		Data value = get( key, (byte) 'D' );
		return value.toD();
	}

	/**
	 *  Gets the value of a parameter and returns float
	 */
	public float getF( String key )
	{
		Data value = get( key, (byte) 'F' );
		return value.toF();
	}

	/**
	 *  Gets the value of a parameter and returns int
	 */
	public int getL( String key )
	{
		Data value = get( key, (byte) 'L' );
		return value.toL();
	}

	/**
	 *  Gets the value of a parameter and returns boolean
	 */
	public boolean getState( String key )
	{
		Data value = get( key, (byte) 'L' );
		// Any positive value counts as true; zero and negatives are false.
		return value.toL() > 0;
	}

	/**
	 *  returns true if the matched key bit is set in bit mask.
	 */
	public boolean isSet( String list, String key, int mask )
	{
		int kmask = Parser.mask( list, key, 0 );
		return ( mask & kmask ) != 0;
	}

	/**
	 *  returns the core implementation's data type it's operating on.
	 */
	public byte getDataType()
	{
		return CoreFactory.getDataType( halo.impl );
	}

	/**
	 *  builds a formats bit mask given a format string.
	 *  "CI" for complex int, etc.
	 */
	public static int getFormats( String formats )
	{
		int fmt, fm, ft;
		// Needs at least two characters. Unknown type letters map to 0, the same as 'I'. E.g. "CF"
		// gives 6 | 0x08 = 14.
		fm = formats.charAt( 0 ); // C for complex
		ft = formats.charAt( 1 ); // I B N P L X F D
		fmt = 0;
		if ( ft == 'I' )
			fmt = 0;
		else if ( ft == 'B' )
			fmt = 1;
		else if ( ft == 'N' )
			fmt = 2;
		else if ( ft == 'P' )
			fmt = 3;
		else if ( ft == 'L' )
			fmt = 4;
		else if ( ft == 'X' )
			fmt = 5;
		else if ( ft == 'F' )
			fmt = 6;
		else if ( ft == 'D' )
			fmt = 7;
		if ( fm == 'C' )
			fmt |= 0x08;
		return fmt;
	}

	/**
	 *  builds a formats bit mask given format strings for input and output buffers.
	 *  "CI SF" for complex int and scalar float, etc.
	 */
	public static int getFormats( String fmt1, String fmt2 )
	{
		// Each buffer's code takes its own byte: "CI" and "SF" give 0x08 | 0x06<<8 = 0x608.
		return ( getFormats( fmt1 ) << 0 ) | ( getFormats( fmt2 ) << 8 );
	}

	/**
	 *  builds a formats bit mask given format strings for input and output buffers.
	 *  "CI SF SL" for complex int, scalar float and scalar long, etc.
	 */
	public static int getFormats( String fmt1, String fmt2, String fmt3 )
	{
		return ( getFormats( fmt1 ) << 0 ) | ( getFormats( fmt2 ) << 8 ) | ( getFormats( fmt3 ) << 16 );
	}

	/**
	 *  the bit length of the format of the i'th buffer (1=bi1, 2=bi2, 3=bo1) (also for intermediates)
	 */
	public int getFormatBits( int fmts, int n )
	{
		// n is 1-based and selects byte n-1, and the complex bit doubles the width. E.g. fmts
		// 0x608 with n=2 gives float, 32 bits; with n=1 it gives complex int, also 32 bits.
		int fmt = ( fmts >> ( n - 1 ) * 8 ) & 0xff;
		int bps = 1;
		if ( ( fmt & 0x8 ) != 0 )
		{
			bps = 2;
			fmt &= 0x7;
		}
		if ( fmt == 0 )
			bps *= 16; // int
		else if ( fmt == 1 )
			bps *= 8; // byte
		else if ( fmt == 2 )
			bps *= 4; // nibble
		else if ( fmt == 3 )
			bps *= 1; // packed bit
		else if ( fmt == 4 )
			bps *= 32; // long
		else if ( fmt == 5 )
			bps *= 64; // xlong
		else if ( fmt == 6 )
			bps *= 32; // float
		else if ( fmt == 7 )
			bps *= 64; // double
		return bps;
	}

	/**
	 *  the byte length of the format of the i'th buffer (1=bi1, 2=bi2, 3=bo1)  (also for intermediates)
	 */
	public int getFormatBytes( int fmts, int n )
	{
		// Packed bit and nibble are narrower than a byte and shift to 0, so they report 1 byte;
		// complex nibble is 8 bits and also gives 1.
		int byps = getFormatBits( fmts, n ) >> 3;
		return ( byps <= 0 ) ? 1 : byps;
	}

	/**
	 *  the byte length of the format of the i'th buffer (1=bi1, 2=bi2, 3=bo1)
	 */
	public int getFormatBytes( int n )
	{
		return getFormatBytes( halo.fmts, n );
	}

	/**
	 *  the bit length of the format of the i'th buffer (1=bi1, 2=bi2, 3=bo1)
	 */
	public int getFormatBits( int n )
	{
		return getFormatBits( halo.fmts, n );
	}

	/**
	 *  the mode ( 1=scalar, 2=complex ) of the i'th buffer (1=bi1, 2=bi2, 3=bo1)
	 */
	public int getFormatMode( int fmts, int n )
	{
		int fmt = ( fmts >> ( n - 1 ) * 8 ) & 0xff;
		// Complex means two values per sample, scalar one.
		int spa = ( fmt & 0x8 ) != 0 ? 2 : 1;
		return spa;
	}

	/**
	 *  the mode ( 1=scalar, 2=complex ) of the i'th buffer (1=bi1, 2=bi2, 3=bo1)
	 */
	public int getFormatMode( int n )
	{
		return getFormatMode( halo.fmts, n );
	}

	/**
	 *  set the formats bit mask given format strings for input and output buffers
	 */
	public int setFormats( String fmt1, String fmt2 )
	{
		// Only two buffers are set; the third byte of fmts becomes 0, which reads as scalar int.
		halo.fmts = getFormats( fmt1, fmt2 );
		return halo.fmts;
	}
}
