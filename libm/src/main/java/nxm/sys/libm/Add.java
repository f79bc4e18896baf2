/*
 * Element-wise float vector addition. The complex form reuses the real loop, because complex
 * addition adds the real and imaginary parts separately.
 */
package nxm.sys.libm;

/**
 * Vector addition. Names give the operand kinds: S scalar (one float an element), C complex
 * (interleaved re,im); the last argument is the element count.
 */
public class Add {

	/**
	 * Add two real vectors: c[i] = a[i] + b[i].
	 * @param n the number of floats.
	 */
	public static void SSS(float[] a, float[] b, float[] c, int n) {
		for (int i = 0; i < n; i++)
			c[i] = a[i] + b[i];
	}

	/**
	 * Add two complex vectors.
	 * @param n the number of complex elements (2*n floats).
	 */
	public static void CCC(float[] a, float[] b, float[] c, int n) {
		// n complex elements are 2*n floats, so every array must hold at least 2*n.
		SSS(a, b, c, 2 * n);
	}
}
