package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/**
 * Factory for the packet-to-data core; JVM runs in Java, while CPU, VHS and ICE are native
 * variants that all use CORE.FLOW.
 */
public class PKT2DAT extends CoreFactory
{

	public static class JVM extends CORE
	{
		public JVM() { setFlow( FLOW ); }
	}
	public static class CPU extends CoreNative
	{
		public CPU() { setFlow( CORE.FLOW ); }
		public native long alloc();
	}
	public static class VHS extends CoreNative
	{
		public VHS() { setFlow( CORE.FLOW ); }
		public native long alloc();
	}
	public static class ICE extends CoreNative
	{
		public ICE() { setFlow( CORE.FLOW ); }
		public native long alloc();
	}
	public static class CORE extends Core
	{

		/**
		 * Core.process() sends flow 2 to process(Buffer,Buffer).
		 */
		public static final int FLOW = 2; // 1:S2S 2:B2B
		public static final int BW = ( 64 );
		public static final int RW = ( 12 );
		public static final int CW = ( 6 );

		public static final int NHDR = ( BW * 1 );
		public static final int NPKT = 2432;

		public int filter;
		public int flags;

		int filt;
		int ipkt;
		int opkt;

		RamRWC rhdr;
		Dma dmah;
		Dma dmad;

		/**
		 *  Sets the value of a parameter.
		 *  This should be over-ridden for any core parameters.
		 */
		public int set( String key, Value value )
		{
			if ( isMatch( key, "L:FILTER" ) )
				filter = value.toL();
			else if ( isMatch( key, "L:FLAGS" ) )
				flags = value.toL();
			else
				super.set( key, value );
			return 0;
		}

		/**
		 *  Gets the value of a parameter.
		 *  This should be over-ridden for any core parameters.
		 */
		public int get( String key, Value value )
		{
			if ( isMatch( key, "L:FILTER" ) )
				value.fromL( filter );
			else if ( isMatch( key, "L:FLAGS" ) )
				value.fromL( flags );
			else
				super.get( key, value );
			return 0;
		}

		/**
		 *  Must create/copy the various components for each stream instance.
		 */
		public int open()
		{

			// The filter is latched at open, so later FILTER sets do not reach an open instance.
			filt = filter;

			ipkt = 0;
			opkt = 0;

			rhdr = new RamRWC( RW, BW, BW, 0 );

			dmah = new Dma( RW, BW );
			dmad = new Dma( RW, BW );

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
		 *  Executes a core instance on pkt->pkt.
		 */
		public int process( Buffer bi, Buffer bo )
		{

			int i = 0;
			long x;

			// pkt->pkt flow
			// in [header:data]
			// out [header:data]

			rhdr.setC( 0 );
			dmah.r2b( rhdr, 0, bo, 0, NHDR );
			dmah.sync();

			x = bi.getX( i );
			// The upper 32 bits of the first header word are saved in ipkt and replaced by opkt in
			// the output copy.
			ipkt = getBits( x, 63, 32 );
			x = setBits( x, 63, 32, opkt++ );
			bo.setX( i, x );
			i += 8;

			x = bi.getX( i );
			bo.setX( i, x );
			i += 8;

			int pktlen = getBits( x, 39, 32 );

			// Data is copied from after the input header to output offset NHDR, after the header area.
			dmad.b2b( bi, NHDR, bo, NHDR, pktlen );
			dmad.sync();

			bi.nxt( NHDR + pktlen );
			bo.nxt( NHDR + pktlen );
			return 0;
		}
	}
}
