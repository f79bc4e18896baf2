/*
 * Base operator type. validate reports the result size for a data type, size and mode, and this
 * base returns -1 for every request. The input and output counts default to one each.
 */
package nxm.sys.libm;

/**
 * Base of the library operators that transform buffers (such as Fft).
 */
public class Operator {

	public Operator() { }

	/**
	 * Check a data type, size and mode for this operator.
	 * @param caster the data type.
	 * @param size the number of data points.
	 * @param mode the operator mode.
	 * @return the resulting size, or -1 if not supported (the base operator supports none).
	 */
	public int validate(char caster, int size, int mode) {
		return -1;
	}

	/** @return the number of input buffers. */
	public int getInputs() {
		return 1;
	}

	/** @return the number of output buffers. */
	public int getOutputs() {
		return 1;
	}
}
