/*
 * Element-wise float vector products over real, real-by-complex and complex operands, with complex
 * numbers stored as interleaved real and imaginary floats.
 */
package nxm.sys.libm;

/**
 * Vector multiplication. Names give the operand kinds: S scalar (one float an element), C complex
 * (interleaved re,im); the last argument is the element count. The output may be either input.
 */
public class Multiply {

	/**
	 * Multiply two real vectors: c[i] = a[i] * b[i].
	 * @param n the number of floats.
	 */
	public static void SSS(float[] a, float[] b, float[] c, int n) {
		for (int i = 0; i < n; i++)
			c[i] = a[i] * b[i];
	}

	/**
	 * Multiply a complex vector by a real one: c[i] = a[i] * b[i].
	 * @param n the number of complex elements.
	 */
	public static void CSC(float[] a, float[] b, float[] c, int n) {
		// i walks the real vector b and j the matching real part in a and c, so element i of b
		// scales floats 2i and 2i+1.
		for (int i = 0, j = 0; i < n; i++, j += 2) {
			c[j] = a[j] * b[i];
			c[j + 1] = a[j + 1] * b[i];
		}
	}

	/**
	 * Multiply two complex vectors: c[i] = a[i] * b[i].
	 * @param n the number of complex elements.
	 */
	public static void CCC(float[] a, float[] b, float[] c, int n) {
		for (int j = 0; j < 2 * n; j += 2) {
			// Both parts are computed before either is stored, which lets c be the same array as a
			// or b. For example, (1+2i)(3+4i) gives re 3-8 = -5 and im 4+6 = 10.
			float re = a[j] * b[j] - a[j + 1] * b[j + 1];
			float im = a[j] * b[j + 1] + a[j + 1] * b[j];
			c[j] = re;
			c[j + 1] = im;
		}
	}
}
