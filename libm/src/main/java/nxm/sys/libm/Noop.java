/*
 * Copies complex float vectors; System.arraycopy copies correctly even when both arrays are the
 * same one.
 */
package nxm.sys.libm;

/**
 * Vector copy. C is complex (interleaved re,im); the last argument is the element count.
 */
public class Noop {

	/**
	 * Copy a complex vector.
	 * @param n the number of complex elements (2*n floats).
	 */
	public static void CC(float[] a, float[] b, int n) {
		System.arraycopy(a, 0, b, 0, 2 * n);
	}
}
