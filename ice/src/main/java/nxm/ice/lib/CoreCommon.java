/*
 * Shared constants, mutable holder classes and numeric helpers for core code. The index constants
 * name parameter slots in the halo and input/output modes. The Sx, Cx and Vx classes hold one, two
 * or three public short, float or double components, so a method can hand back a result through an
 * argument, as the msum methods do. The static functions wrap java.lang.Math to give float or
 * double results, take angles in cycles for the c-suffixed forms, read and write bit fields, and
 * compute real or complex dot products. No static state is kept; the only writes are to the holder
 * passed in.
 */
package nxm.ice.lib;

import nxm.sys.inc.Constants;
import nxm.sys.inc.DataTypes;

/**
    Internal data classes and utilities shared by Core classes.
**/

public class CoreCommon implements Constants, DataTypes
{

        //parameter indexes in the halo
	public static final int FUNC = 0;			//function index
	/**
	 * CoreNative.setFormats sends its packed format value to the native side under this index.
	 */
	public static final int FORM = 1;			//data formats
		// flow control
	public static final int FLOW = 2;			//flow mask
	/**
	 * CoreNative.allocNative passes halo.impl, halo.flow and halo.flgs to the native config call
	 * under IMPL, FLOW and FLGS.
	 */
	public static final int IMPL = 3;			//implementation
        public static final int FLGS = 4;                      //status flags

        //input/output
        public static final int ARRAY = 0;
        /**
         * CoreFactory declares ARRAY, STREAM and BUFFER with these same values 0, 1 and 2.
         */
        public static final int STREAM = 1;
        public static final int BUFFER = 2;
        
	public static class TypeDef
	{
	}

	/**
	 * One-value holder; the public field x lets a callee return a scalar through a parameter.
	 */
	public static class SxShort
	{
		public short x;

		/**
		 * Each call returns a new instance with a zero field; nothing is pooled or reused.
		 */
		public static SxShort stk()
		{
			return new SxShort();
		}
	}

	/**
	 * Instance form of stk; it does not read or change this.
	 */
	public SxShort SxShort_stk()
	{
		return new SxShort();
	}

	public static class SxFloat
	{
		public float x;

		public static SxFloat stk()
		{
			return new SxFloat();
		}
	}

	public SxFloat SxFloat_stk()
	{
		return new SxFloat();
	}

	public static class SxDouble
	{
		public double x;

		public static SxDouble stk()
		{
			return new SxDouble();
		}
	}

	public SxDouble SxDouble_stk()
	{
		return new SxDouble();
	}

	/**
	 * Two-component holder; the float and double forms carry real part x and imaginary part y in
	 * msumcsf, msumccf and pc2rcf.
	 */
	public static class CxShort
	{
		public short x;
		public short y;

		public static CxShort stk()
		{
			return new CxShort();
		}
	}

	public CxShort CxShort_stk()
	{
		return new CxShort();
	}

	public static class CxFloat
	{
		public float x;
		public float y;

		public static CxFloat stk()
		{
			return new CxFloat();
		}

		/**
		 * Copies both components from to, which must not be null.
		 */
		public void set(CxFloat to) {x=to.x; y=to.y;}
	}

	public CxFloat CxFloat_stk()
	{
		return new CxFloat();
	}

        public static class CxDouble
	{
		public double x;
		public double y;

		public static CxDouble stk()
		{
			return new CxDouble();
		}
	}

	public CxDouble CxDouble_stk()
	{
		return new CxDouble();
	}

	/**
	 * Three-component holder with fields x, y and z.
	 */
	public static class VxShort
	{
		public short x;
		public short y;
		public short z;

		public static VxShort stk()
		{
			return new VxShort();
		}
	}

	public VxShort VxShort_stk()
	{
		return new VxShort();
	}

	public static class VxFloat
	{
		public float x;
		public float y;
		public float z;

		public static VxFloat stk()
		{
			return new VxFloat();
		}
	}

	public VxFloat VxFloat_stk()
	{
		return new VxFloat();
	}

	public static class VxDouble
	{
		public double x;
		public double y;
		public double z;

		public static VxDouble stk()
		{
			return new VxDouble();
		}
	}

	public VxDouble VxDouble_stk()
	{
		return new VxDouble();
	}

	/**
	 * Extracts the inclusive field high..low, and the mask has high-low+1 ones; e.g. high=7, low=4
	 * gives mask (2<<3)-1 = 15, so value 0xAB yields 0xA.
	 */
	public static int getBits(int value, int high, int low)
	{
		int mask = (2 << (high - low)) - 1;
		return (value >> low) & mask;
	}

	/**
	 * The mask is an int, so the field is at most 32 bits; the shifted long is cast to int before
	 * masking.
	 */
	public static int getBits(long value, int high, int low)
	{
		int mask = (2 << (high - low)) - 1;
		return (int) (value >> low) & mask;
	}

	/**
	 * Clears the field and ORs in bits cut to its width; e.g. value 0xFF, high=3, low=0, bits=5
	 * gives mask 15 and result 0xF5, and higher bits in bits cannot spill outside the field.
	 */
	public static int setBits(int value, int high, int low, int bits)
	{
		int mask = (2 << (high - low)) - 1;
		return (value & ~(mask << low)) | ((bits & mask) << low);
	}

	public static long setBits(long value, int high, int low, long bits)
	{
		// The 2L literal makes the mask a long, so fields up to 64 bits wide fit.
		long mask = (2L << (high - low)) - 1;
		return (value & ~(mask << low)) | ((bits & mask) << low);
	}

        public static float i2f(int i)
	{
		return i;
	}

	public static float d2f(double d)
	{
		return (float) d;
	}

	public static int d2i(double d)
	{
		return (int) d;
	}

	public static int f2i(float f)
	{
		return (int) f;
	}

	public static double f2d(float f)
	{
		return f;
	}

	public static double i2d(int i)
	{
		return i;
	}

	/**
	 * Converts to 16.16 fixed point, scaling by 65536 and truncating toward zero; 1.5f gives 98304
	 * and -0.5f gives -32768.
	 */
	public static int f2x(float f)
	{
		return (int) (f * 65536.0);
	}

	public static int min(int x, int y)
	{
		return (x < y ? x : y);
	}

	public static int max(int x, int y)
	{
		return (x > y ? x : y);
	}

	/**
	 * A NaN in x makes these return y, and a NaN in y is returned as is, because the comparison is
	 * false.
	 */
	public static float min(float x, float y)
	{
		return (x < y ? x : y);
	}

	public static float max(float x, float y)
	{
		return (x > y ? x : y);
	}

        
	public static double min(double x, double y)
	{
		return (x < y ? x : y);
	}

	public static double max(double x, double y)
	{
		return (x > y ? x : y);
	}

	public static float sinf(double x)
	{
		return (float) Math.sin(x);
	}

	public static float cosf(double x)
	{
		return (float) Math.cos(x);
	}

	public static float tanf(double x)
	{
		return (float) Math.tan(x);
	}

	/**
	 * The first argument goes to Math.atan2 as its ordinate and the second as its abscissa.
	 */
	public static float atan2f(float x, float y)
	{
		return (float) Math.atan2(x, y);
	}

	/**
	 * The angle is in cycles: x is scaled by 2*pi, so x=0.25 gives sin(pi/2) = 1.
	 */
	public static float sincf(double x)
	{
		return (float) Math.sin(x * 6.28318530717958647692);
	}

	public static float coscf(double x)
	{
		return (float) Math.cos(x * 6.28318530717958647692);
	}

	public static float tancf(double x)
	{
		return (float) Math.tan(x * 6.28318530717958647692);
	}

	/**
	 * Returns the angle in cycles, from -0.5 to 0.5; atan2cf(1,0) gives (pi/2)/(2*pi) = 0.25.
	 */
	public static float atan2cf(float x, float y)
	{
		return (float) (Math.atan2(x, y) / 6.28318530717958647692);
	}

	public static float fabsf(float x)
	{
            return Math.abs(x);
	}

	/**
	 * Division by zero yields infinity and does not throw.
	 */
	public static float invf(float x)
	{
		return 1 / x;
	}

	public static float invfi(int x)
	{
		return 1.0F / x;
	}

	public static float sqrtf(float x)
	{
		return (float) Math.sqrt(x);
	}

	public static float log10f(float x)
	{
		return (float) Math.log10(x);
	}

	/**
	 * Math.round rounds halves upward, so -2.5f gives -2.
	 */
	public static float roundf(float x)
	{
		return Math.round(x);
	}

	public static float floorf(float x)
	{
		return (float) Math.floor(x);
	}

	/**
	 * Subtracts the floor, so the result is not negative; -1.25 gives 0.75, whereas fmodf keeps
	 * the sign of x.
	 */
	public static float fracf(float x)
	{
		return x - (float) Math.floor(x);
	}

	public static float ceilf(float x)
	{
		return (float) Math.ceil(x);
	}

	/**
	 * Java % keeps the sign of the dividend: fmodf(-5,3) is -2.
	 */
	public static float fmodf(float x, float y)
	{
		return x % y;
	}

	public static float powf(float x, float y)
	{
		return (float) Math.pow(x, y);
	}

	public static double sin(double x)
	{
		return Math.sin(x);
	}

	public static double cos(double x)
	{
		return Math.cos(x);
	}

	public static double sinc(double x)
	{
		return Math.sin(x * 6.28318530717958647692);
	}

	public static double cosc(double x)
	{
		return Math.cos(x * 6.28318530717958647692);
	}

	public static double tan(double x)
	{
		return Math.tan(x);
	}

	public static double atan2(double x, double y)
	{
		return Math.atan2(x, y);
	}

	public static double fabs(double x)
	{
            return Math.abs(x);
	}

	public static double inv(double x)
	{
		return 1 / x;
	}

	public static double sqrt(double x)
	{
		return Math.sqrt(x);
	}

	public static double log10(double x)
	{
		return Math.log10(x);
	}

	public static double round(double x)
	{
		return Math.round(x);
	}

	public static double floor(double x)
	{
		return Math.floor(x);
	}

	public static double ceil(double x)
	{
		return Math.ceil(x);
	}

	public static double frac(double x)
	{
		return x - Math.floor(x);
	}

	public static double fmod(double x, double y)
	{
		return x % y;
	}

	public static double pow(double x, double y)
	{
		return Math.pow(x, y);
	}

	public static double divdi(double x, int y)
	{
		return x / y;
	}

	public static float divfi(float x, int y)
	{
		return x / y;
	}

	/**
	 * Divides by 2 to the power y using an int shift; divfp2(6,2) gives 1.5. The shift is only a
	 * positive power of two for y from 0 to 30.
	 */
	public static float divfp2(float x, int y)
	{
		return x / (1 << y);
	}

	public static float mulfp2(float x, int y)
	{
		return x * (1 << y);
	}

	/**
	 * Writes the unit phasor for a phase in cycles into rc: pc=0.25 gives x near 0 and y = 1.
	 */
	public static void pc2rcf(double pc, CxDouble rc)
	{
		double p = pc * 6.28318530717958647692;
		rc.x = Math.cos(p);
		rc.y = Math.sin(p);
	}

	public static void pc2rcf(float pc, CxFloat rc)
	{
		// The phase is scaled in double, and only the cos and sin results are narrowed to float.
		double p = pc * 6.28318530717958647692;
		rc.x = (float) Math.cos(p);
		rc.y = (float) Math.sin(p);
	}

       /**
         Calculate the power of 2 that is greater or equal to the number
         @param num number
     */
     public static  int pow2ge (int num)
     {
	   // Returns the exponent, not the power: num=5 gives 3, since 8 >= 5, and any num <= 1 gives
	   // 0.
	   int pow = 0;
	   while ((1 << pow) < num) pow++;
	   return pow;
       }

        /*

        Basic math

    */

    public static void msumf(float[] x, float[] y, SxFloat sum, int n)
	{
		// Zeroes sum first, so the dot product of the first n elements does not build up across
		// calls; both arrays need at least n entries.
		sum.x = 0;

		for (int i = 0; i < n; i++)
		{
			sum.x+= x[i] * y[i];
		}
	}

	public static void msumcsf(float[] ax, float[] ay, float[] vec, CxFloat sum, int n)
	{
		sum.x = 0;
		sum.y = 0;

		for (int i = 0; i < n; i++)
		{
			// Complex array (ax, ay) times real vector vec, accumulated separately for each part.
			sum.x+= ax[i] * vec[i];
			sum.y+= ay[i] * vec[i];
		}
	}

	public static void msumccf(float[] ax, float[] ay, float[] bx, float[] by, CxFloat sum, int n)
	{
		sum.x = 0;
		sum.y = 0;

		for (int i = 0; i < n; i++)
		{
			// Full complex product: a=1+2i and b=3+4i add 3-8 = -5 to x and 4+6 = 10 to y.
			sum.x+= ax[i] * bx[i] - ay[i] * by[i];
			sum.y+= ax[i] * by[i] + ay[i] * bx[i];
		}
	}

}
