package nxm.ice.lib;

import nxm.sys.lib.Convert;

/**
 * Produces a numbered sequence of file names from one example name, optionally driven by a
 * "<name>_toc" table of contents that gives record lengths and times.
 */
public class ArchSFN 
{
	private String format;
	private String quals;

	private int indx;
	private int indx0;
	private int indxt;
	private int nsf;

	private int xfer;

	private boolean legit;
	private Archiver.ToC toc; // optional toc
	private Object ref;

	private double  clen;
	private double  flen;
	private double  tlen;
	private double  rate = 1;
	private double  top;
	private double  toff;
	private double  dur = -1;

	public ArchSFN()
	{
	}

	public ArchSFN( Object ref, String fn, int nsf )
	{
		this.ref = ref;
		setSize( nsf );
		setSFN( fn );
	}

	/**
	 *  Sets the format string
	 */
	public boolean setSFN( String _fn )
	{
		int j = -1;
		int k = -1;
		int p;
		int q;
		int t;
		int n;
		int s;
		char cl = '.', c;

		String fn = _fn;
		p = fn.indexOf( "%" );
		q = fn.indexOf( "{" );
		t = fn.indexOf( "(" );

		// Qualifiers start at the first '{' or '(' after position 0; they are cut off here and
		// appended again by getSFN.
		if ( t > 0 && ( t < q || q < 0 ) )
			q = t;

		if ( q > 0 )
		{
			quals = fn.substring( q );
			fn = fn.substring( 0, q );
		}

		// find format post-delimiters
		s = fn.lastIndexOf( "/" ) + 1;
		// Scans back to the last '/': k is the last digit of the rightmost digit run followed by a
		// delimiter or by the end of the name, and j is its first digit. E.g. "dat_0012.tmp" gives
		// "0012", n=4.
		for ( int i = fn.length() - 1; i >= s; i-- )
		{
			c = fn.charAt( i );
			if ( k < 0 && isDigit( c ) && isDelimit( cl ) )
				k = i;
			if ( k >= 0 && isDigit( c ) )
				j = i;
			if ( k > 0 && !isDigit( c ) )
				break;
			cl = c;
		}
		n = ( k >= 0 && j >= 0 ) ? ( k - j + 1 ) : 0;

		// A name already holding '%' is used as the format as is, starting at index 0.
		if ( p >= 0 )
		{
			format = fn;
			indx0 = 0;
			indx = 0;
		}
		else if ( n > 0 )
		{
			// Width is kept only for a zero-padded run: "dat_0012.tmp" becomes "dat_%04d.tmp"
			// starting at 12, while "run_5.dat" becomes "run_%d.dat" starting at 5.
			boolean lz = n > 1 && fn.charAt( j ) == '0';
			String form = ( lz ) ? "%0" + n + "d" : "%d";
			format = fn.substring( 0, j ) + form + fn.substring( k + 1 );
			indx = indx0 = Convert.s2l( fn.substring( j, k + 1 ) );
		}
		else
		{
			// With no number in the name, "_%d" is appended, counting starts at 1, and a companion
			// "_toc" file is tried.
			format = fn + "_%d";
			indx0 = 1;
			indx = 1;
			toc = new Archiver.ToC( ref, fn + "_toc", nsf, -1, 65 );
			if ( toc.isOpen() )
			{
				nsf = toc.size();
				tlen = toc.getLength();
				clen = 0;
				// From 0, nextIndex steps to index 1 and reads that TOC entry.
				indx = 0;
				nextIndex();
				if ( toc.tocr.getRate() > 0 )
					rate = toc.tocr.getRate();
				System.out.println( "Using TOC file=" + toc.df.getURL() + " entries=" + nsf + " time=" + tlen );
			}
			else
				toc = null;
		}

		// The top index equals the start index until setTop moves it.
		indxt = indx0;
		legit = true;
		return legit;
	}

	/**
	 *  Next index of the sequence (wraps to the start at the end).
	 */
	public int nextIndex()
	{
		long cleft;

		indx += 1;
		// Wraps once the offset from indx0 reaches nsf; an nsf of 0 or less never wraps.
		if ( nsf > 0 && ( indx - indx0 >= nsf ) )
			indx = indx0;

		if ( toc != null )
		{
			// Elements still wanted in the requested duration; when less than one transfer
			// remains, the sequence restarts at the top index and the running length clears.
			cleft = (long) ( ( dur - clen ) * rate );
			if ( dur > 0 && cleft < xfer )
				indx = indxt;
			if ( indx == indxt )
				clen = 0;
			toc.read( indx - 1 );
		}

		return indx;
	}

	/**
	 *  Next string of the sequence (wraps to the start at the end).
	 */
	public String nextSFN()
	{
		indx = nextIndex();
		return getSFN();
	}

	/**
	 *  Current string of the sequence.
	 */
	public String getSFN()
	{
		return getSFN( indx );
	}

	/**
	 *  String of the sequence at the given index.
	 */
	public String getSFN( int index )
	{
		int a, b;
		String fn = ( legit ) ? String.format( format, index ) : format;
		if ( fn.startsWith( "http:" ) )
			fn = fn + ".tmp";

		if ( toc != null )
		{
			a = b = 0;
			// Each call adds this file's length to clen, so call it once per index. The top file
			// is shortened by the offset into it.
			flen = toc.tocr.getLength();
			if ( index == indxt )
				flen -= toff;
			clen += flen;
			if ( toc.tocr.getRate() > 0 )
				rate = toc.tocr.getRate();
			if ( index == indxt && toff > 0 )
				a = xfer * (int) ( toff * rate / xfer ); 	// top
			if ( dur > 0 && clen > dur )
				b = xfer * (int) ( ( clen - dur ) * rate / xfer ); // end

			if ( a != 0 || b != 0 )
				fn = fn + "(" + a + ":-" + b + ")";
		}
		if ( quals != null )
			fn = fn + quals;
		return fn;
	}

	/**
	 *  Set transfer length for a buffer.
	 */
	public void setTL( int tl )
	{
		xfer = tl;
	}

	/**
	 *  Set top time of sequence reference (toc).
	 */
	public void setTop( double top )
	{
		int i = 0;
		double t = 0;
		double d = 1;
		
		if ( toc != null )
		{
			// Finds the record whose span [t, t+d) holds top.
			for ( i = 0; i < nsf; i++ )
			{
				toc.read( i );
				t = toc.tocr.getTime();
				d = toc.tocr.getLength();
				if ( t <= top && top < ( t + d ) )
					break;
			}
			if ( i == nsf )
			{
				System.out.println( "ArchSFN top time=" + top + " not found. Starting at 1st record." );
				i = 0;
				toc.read( i );
				t = top = toc.tocr.getTime();
			}
			// Sequence indices here are one above the TOC record number.
			indxt = i + 1;
			indx = indxt;
			clen = 0;
			// Offset into the top record, used by getSFN to trim its start.
			toff = top - t;
			this.top = top;
		}
	}

	/**
	 *  Set duration of sequence requested.
	 */
	public void setDur( double dur )
	{
		this.dur = dur;
	}

	/**
	 *  Index value of the sequence
	 */
	public int getIndex()
	{
		return indx;
	}

	/**
	 *  Set the index of the sequence 
	 */
	public void setIndex( int index )
	{
		indx = index;
	}

	/**
	 *  Get size of the sequence.
	 */
	public int getSize()
	{
		return nsf;
	}

	/**
	 *  Set last index of the sequence.
	 */
	public void setLast( int index )
	{
		// Counts from indx0 up to index inclusive: indx0 1 and last 10 give nsf 10.
		nsf = index - indx0 + 1;
	}

	/**
	 *  Get last index of the sequence.
	 */
	public int getLast()
	{
		return nsf + indx0 - 1;
	}

	/**
	 *  Set the size of the sequence.
	 */
	public void setSize( int size )
	{
		nsf = size;
	}

	/**
	 *  Start index of the sequence.
	 */
	public int getIndex0()
	{
		return indx0;
	}

	/**
	 *  Set the start index of the sequence
	 */
	public void setIndex0( int index )
	{
		indx0 = index;
	}

	/**
	 *  Format string of the sequence.
	 */
	public String getFormat()
	{
		return format;
	}

	/**
	 *  Setting the sequence format
	 */
	public void setFormat( String form )
	{
		if ( form != null )
			format = form;
	}

	/**
	 *  Legit sequence.
	 */
	public boolean isLegit()
	{
		return legit;
	}

	/**
	 *  Resets the index to the first
	 */
	public int resetIndex()
	{
		indx = indx0;
		return indx;
	}

	/**
	 *  Is current string first of the sequence
	 */
	public boolean isFirst()
	{
		return ( indx == indx0 );
	}

	/**
	 *  Is current string top of the sequence
	 */
	public boolean isTop()
	{
		return ( indx == indxt );
	}

	/**
	 *  Offset of current string since start of the sequence.
	 */
	public int getOffset()
	{
		return indx - indx0;
	}

	/**
	 *  Time length of the sequence (requested duration or toc length).
	 */
	public double getLength()
	{
		return ( dur > 0 ) ? dur : tlen;
	}

	/**
	 *  Time length cumulative since top up to the sequence reference (toc).
	 */
	public double getLengthTo( double offset )
	{
		// clen - flen is the length before the current file; offset is in elements, so dividing by
		// rate converts it. E.g. clen 12, flen 4, offset 2000 and rate 1000 give 10.
		return clen - flen + ( offset / rate );
	}

	/**
	 *  Time length at the top of the sequence (toc).
	 */
	public double getTimeTop()
	{
		return top;
	}

	/**
	 *  Time duration for the entire sequence (toc).
	 */
	public double getTimeDur()
	{
		return ( dur > 0 ) ? dur : tlen;
	}

	// utilities

	private boolean isAlpha( char c )
	{
		return ( c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' );
	}

	private boolean isDigit( char c )
	{
		return ( c >= '0' && c <= '9' );
	}

	private boolean isDelimit( char c )
	{
		return c == '.' || c == '-' || c == '_' || c == '/';
	}
}
