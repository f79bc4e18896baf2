/*
 * An in-place descending quicksort of the first n values, swapping index entries in step so each
 * stays paired with its value.
 */
package nxm.ice.lib;

/**
	Sorts values largest first, carrying an index array alongside: after sort(values,index,n)
	index[i] is still the index that came with values[i].
**/

public class QuickSort
{
	/** Sort the first n values into descending order, moving index[] with them. */
	public void sort (double[] values, int[] index, int n)
	{
		// An n of 0 or 1 gives hi at or below lo, so nothing is touched.
		sort(values,index,0,n-1);
	}

	private void sort (double[] v, int[] x, int lo, int hi)
	{
		while (lo < hi)
		{
			// The unsigned shift keeps the midpoint right even if lo+hi overflows an int.
			double pivot = v[(lo+hi)>>>1];
			int i = lo, j = hi;
			// The inner scans stop at values equal to the pivot, and the pivot lies in the range,
			// so i and j stay in bounds.
			while (i <= j)
			{
				while (v[i] > pivot) i++;
				while (v[j] < pivot) j--;
				if (i <= j)
				{
					double tv = v[i]; v[i] = v[j]; v[j] = tv;
					int tx = x[i]; x[i] = x[j]; x[j] = tx;
					i++; j--;
				}
			}
			// recurse into the smaller part, loop on the larger
			if (j-lo < hi-i) { sort(v,x,lo,j); lo = i; }
			else { sort(v,x,i,hi); hi = j; }
		}
	}
}
