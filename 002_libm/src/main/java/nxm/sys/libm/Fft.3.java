package nxm.sys.libm;

public class Fft extends Operator {

	/**
	* radix-5 FFT pass
	* @param in[]			input array
	* @param out[]			output array
	* @param twids[]		twiddle factors
	* @param size 			transform length
	* @param la				input span (can be 1)
	* @param dirflag		8 for the conjugate-twiddle pass, anything else for the direct pass
	*/
	void radixpass_5(float in[], float out[], float twids[],
			   int size, int la, int dirflag){
		// Complex samples are interleaved re,im floats, so every index below counts floats, while
		// ispan (= la) counts complex samples per block. The pass runs size/(5*la) butterfly
		// groups, which covers all the data only when size is a multiple of 5*la.
		final int RADIXSIZE=5;
		// Winograd radix-5 constants: s1 = (cos72°+cos144°)/2 - 1, s2 = (cos72°-cos144°)/2, s3 =
		// sin72°, s4 = sin144°/sin72°.
		final float s1=-1.25F,s2=0.559017F,s3=0.95105654F,s4=0.618034F;
		float t01_re,t02_re,t03_re,t04_re;
		float t01_im,t02_im,t03_im,t04_im;
		float x01a_re,x02a_re,x03a_re,x04a_re,x00a_re;
		float x01a_im,x02a_im,x03a_im,x04a_im,x00a_im;
		float x01b_re,x02b_re,x03b_re,x04b_re;
		float x01b_im,x02b_im,x03b_im,x04b_im;
		float x00a3_re,x00a2_re,x00a1_re;
		float x00a3_im,x00a2_im,x00a1_im;
		float o01_re,o02_re,o03_re,o00_re;
		float o01_im,o02_im,o03_im,o00_im;
		float xreg_re,xreg_im;
		// Float distance between the five outputs of one butterfly; e.g. size 20 gives 8 floats,
		// i.e. 4 complex samples.
		int ospan=(2*size)/RADIXSIZE;
		int ispan=la;
		int ll,kk,mm;

		// A transform shorter than 5 or a span below 1 returns without writing out.
		if (size < RADIXSIZE || la < 1)
			return;

		// mm is twice the group count, which is why kk steps by 2; e.g. size 20, la 1 gives mm 8
		// and groups kk = 0,2,4,6.
		mm=ospan/ispan;
		switch(dirflag){
		    case 8:	/* conjugate twiddles */
		    // When la equals size/5 there is a single group and every twiddle index would be 0, so
		    // the inputs are used unmultiplied.
		    if(ispan!=ospan/2){
		    	for(kk=0;kk<mm;kk+=2){
		    		// Twiddle power m for group g = kk/2 sits at complex index m*g*la; e.g. la 1,
		    		// kk 4 reads powers 2,4,6,8.
		    		o00_re=twids[kk*ispan];
		    		o00_im=twids[kk*ispan+1];
		    		o01_re=twids[2*kk*ispan];
		    		o01_im=twids[2*kk*ispan+1];
		    		o02_re=twids[3*kk*ispan];
		    		o02_im=twids[3*kk*ispan+1];
		    		o03_re=twids[4*kk*ispan];
		    		o03_im=twids[4*kk*ispan+1];
		    		// A group reads five input blocks of 2*la floats laid back to back, and writes
		    		// its outputs 2*la floats apart within each of five ospan-wide bands.
		    		int offset=kk*RADIXSIZE;
		    		
		    		for(ll=0;ll<2*ispan;ll+=2){
		    			xreg_re=in[ll+  2*ispan+offset*ispan];
		    			xreg_im=in[ll+1+2*ispan+offset*ispan];
		    			// Multiply by the conjugate twiddle: (c - id)(a + ib).
		    			t01_re=o00_re*xreg_re+o00_im*xreg_im;
		    			t01_im=o00_re*xreg_im-o00_im*xreg_re;
		    			xreg_re=in[ll+  8*ispan+offset*ispan];
		    			xreg_im=in[ll+1+8*ispan+offset*ispan];
		    			t04_re=o03_re*xreg_re+o03_im*xreg_im;
		    			t04_im=o03_re*xreg_im-o03_im*xreg_re;
		    			x01a_re=t01_re+t04_re;
		    			x04a_re=t01_re-t04_re;
		    			x01a_im=t01_im+t04_im;
		    			x04a_im=t01_im-t04_im;
		    			xreg_re=in[ll+  4*ispan+offset*ispan];
		    			xreg_im=in[ll+1+4*ispan+offset*ispan];
		    			t02_re=o01_re*xreg_re+o01_im*xreg_im;
		    			t02_im=o01_re*xreg_im-o01_im*xreg_re;
		    			xreg_re=in[ll+  6*ispan+offset*ispan];
		    			xreg_im=in[ll+1+6*ispan+offset*ispan];
		    			t03_re=o02_re*xreg_re+o02_im*xreg_im;
		    			t03_im=o02_re*xreg_im-o02_im*xreg_re;
		    			x02a_re=t02_re+t03_re;
		    			x03a_re=t02_re-t03_re;
		    			x02a_im=t02_im+t03_im;
		    			x03a_im=t02_im-t03_im;
		    			// out is written while later groups still read in, so the two arrays must
		    			// not overlap.
		    			xreg_re=in[ll+  offset*ispan];
		    			x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    			x00a_re=xreg_re+x01b_re;out[ll+kk*ispan]=x00a_re;
		    			xreg_im=in[ll+1+offset*ispan];
		    			x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    			x00a_im=xreg_im+x01b_im;out[ll+1+kk*ispan]=x00a_im;
		    			// x01b is overwritten here, so output 0 must already be stored from x00a;
		    			// the new value equals x0 - sum/4.
		    			x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    			x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    			x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    			x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    			x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    			// Reads x04b before the next line overwrites it; swapping the two lines
		    			// changes the result.
		    			x00a3_re=s4*x04b_re-x03b_re;
		    			x04b_re=s4*x03b_re+x04b_re;
		    			x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    			x00a3_im=s4*x04b_im-x03b_im;
		    			x04b_im=s4*x03b_im+x04b_im;
		    			// Outputs 1 to 4 take the sine terms with the opposite sign from the
		    			// direct pass.
		    			out[ll+kk*ispan+ospan]=x00a1_re+x04b_re;out[ll+1+kk*ispan+ospan]=x00a1_im-x04b_im;
		    			out[ll+kk*ispan+2*ospan]=x00a2_re+x00a3_re;out[ll+1+kk*ispan+2*ospan]=x00a2_im-x00a3_im;
		    			out[ll+kk*ispan+3*ospan]=x00a2_re-x00a3_re;out[ll+1+kk*ispan+3*ospan]=x00a2_im+x00a3_im;
		    			out[ll+kk*ispan+4*ospan]=x00a1_re-x04b_re;out[ll+1+kk*ispan+4*ospan]=x00a1_im+x04b_im;
		    		}
		    	}
		    }else{ /* last pass - no twiddle multiplications needed*/
		    	for (ll=0;ll<2*ispan;ll+=2){
		    		t01_re=in[  2*ispan+ll]; t01_im=in[1+2*ispan+ll];
		    		t04_re=in[  8*ispan+ll]; t04_im=in[1+8*ispan+ll];
		    		x01a_re=t01_re+t04_re; x04a_re=t01_re-t04_re;
		    		x01a_im=t01_im+t04_im; x04a_im=t01_im-t04_im;
		    		t02_re=in[  4*ispan+ll]; t02_im=in[1+4*ispan+ll];
		    		t03_re=in[  6*ispan+ll]; t03_im=in[1+6*ispan+ll];
		    		x02a_re=t02_re+t03_re; x03a_re=t02_re-t03_re;
		    		x02a_im=t02_im+t03_im; x03a_im=t02_im-t03_im;
		    		xreg_re=in[  ll];
		    		x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    		x00a_re=xreg_re+x01b_re;out[ll]=x00a_re;
		    		xreg_im=in[1+ll];
		    		x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    		x00a_im=xreg_im+x01b_im;out[1+ll]=x00a_im;
		    		x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    		x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    		x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    		x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    		x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    		x00a3_re=s4*x04b_re-x03b_re;
		    		x04b_re=s4*x03b_re+x04b_re;
		    		x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    		x00a3_im=s4*x04b_im-x03b_im;
		    		x04b_im=s4*x03b_im+x04b_im;
		    		out[ll+ospan]=x00a1_re+x04b_re;out[ll+1+ospan]=x00a1_im-x04b_im;
		    		out[ll+2*ospan]=x00a2_re+x00a3_re;out[ll+1+2*ospan]=x00a2_im-x00a3_im;
		    		out[ll+3*ospan]=x00a2_re-x00a3_re;out[ll+1+3*ospan]=x00a2_im+x00a3_im;
		    		out[ll+4*ospan]=x00a1_re-x04b_re;out[ll+1+4*ospan]=x00a1_im+x04b_im;
		    	}
		    }
		    break;
	    default:			/* direct transform*/
		    if(ispan!=ospan/2){
		    	for(kk=0;kk<mm;kk+=2){
		    		o00_re=twids[kk*ispan];
		    		o00_im=twids[kk*ispan+1];
		    		o01_re=twids[2*kk*ispan];
		    		o01_im=twids[2*kk*ispan+1];
		    		o02_re=twids[3*kk*ispan];
		    		o02_im=twids[3*kk*ispan+1];
		    		o03_re=twids[4*kk*ispan];
		    		o03_im=twids[4*kk*ispan+1];
		    		int offset=kk*RADIXSIZE;
		    		for(ll=0;ll<2*ispan;ll+=2){
		    			xreg_re=in[ll+  2*ispan+offset*ispan];
		    			xreg_im=in[ll+1+2*ispan+offset*ispan];
		    			// Plain twiddle product (c + id)(a + ib).
		    			t01_re=o00_re*xreg_re-o00_im*xreg_im;
		    			t01_im=o00_re*xreg_im+o00_im*xreg_re;
		    			xreg_re=in[ll+  8*ispan+offset*ispan];
		    			xreg_im=in[ll+1+8*ispan+offset*ispan];
		    			t04_re=o03_re*xreg_re-o03_im*xreg_im;
		    			t04_im=o03_re*xreg_im+o03_im*xreg_re;
		    			x01a_re=t01_re+t04_re;x04a_re=t01_re-t04_re;
		    			x01a_im=t01_im+t04_im;x04a_im=t01_im-t04_im;
		    			xreg_re=in[ll+  4*ispan+offset*ispan];
		    			xreg_im=in[ll+1+4*ispan+offset*ispan];
		    			t02_re=o01_re*xreg_re-o01_im*xreg_im;
		    			t02_im=o01_re*xreg_im+o01_im*xreg_re;
		    			xreg_re=in[ll+  6*ispan+offset*ispan];
		    			xreg_im=in[ll+1+6*ispan+offset*ispan];
		    			t03_re=o02_re*xreg_re-o02_im*xreg_im;
		    			t03_im=o02_re*xreg_im+o02_im*xreg_re;
		    			x02a_re=t02_re+t03_re;x03a_re=t02_re-t03_re;
		    			x02a_im=t02_im+t03_im;x03a_im=t02_im-t03_im;
		    			xreg_re=in[ll+  offset*ispan];
		    			x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    			x00a_re=xreg_re+x01b_re;out[ll+kk*ispan]=x00a_re;
		    			xreg_im=in[ll+1+offset*ispan];
		    			x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    			x00a_im=xreg_im+x01b_im;out[ll+1+kk*ispan]=x00a_im;
		    			x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    			x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    			x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    			x00a1_im=x01b_im+x02b_im;
		    			x00a2_im=x01b_im-x02b_im;
		    			x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    			x00a3_re=s4*x04b_re-x03b_re;
		    			x04b_re=s4*x03b_re+x04b_re;
		    			x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    			x00a3_im=s4*x04b_im-x03b_im;
		    			x04b_im=s4*x03b_im+x04b_im;
		    			out[ll+kk*ispan+ospan]=x00a1_re-x04b_re;out[ll+1+kk*ispan+ospan]=x00a1_im+x04b_im;
		    			out[ll+kk*ispan+2*ospan]=x00a2_re-x00a3_re;out[ll+1+kk*ispan+2*ospan]=x00a2_im+x00a3_im;
		    			out[ll+kk*ispan+3*ospan]=x00a2_re+x00a3_re;out[ll+1+kk*ispan+3*ospan]=x00a2_im-x00a3_im;
		    			out[ll+kk*ispan+4*ospan]=x00a1_re+x04b_re;out[ll+1+kk*ispan+4*ospan]=x00a1_im-x04b_im;
		    		}
		    	}
		    }else{			/* last pass - no twiddle multiplications needed*/
		    	for (ll=0;ll<2*ispan;ll+=2) {
		    		t01_re=in[  2*ispan+ll];t01_im=in[1+2*ispan+ll];
		    		t04_re=in[  8*ispan+ll];t04_im=in[1+8*ispan+ll];
		    		x01a_re=t01_re+t04_re;x04a_re=t01_re-t04_re;
		    		x01a_im=t01_im+t04_im;x04a_im=t01_im-t04_im;
		    		t02_re=in[  4*ispan+ll];t02_im=in[1+4*ispan+ll];
		    		t03_re=in[  6*ispan+ll];t03_im=in[1+6*ispan+ll];
		    		x02a_re=t02_re+t03_re;x03a_re=t02_re-t03_re;
		    		x02a_im=t02_im+t03_im;x03a_im=t02_im-t03_im;
		    		xreg_re=in[  ll];
		    		x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    		x00a_re=xreg_re+x01b_re;out[ll]=x00a_re;
		    		xreg_im=in[1+ll];
		    		x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    		x00a_im=xreg_im+x01b_im;out[1+ll]=x00a_im;
		    		x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    		x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    		x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    		x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    		x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    		x00a3_re=s4*x04b_re-x03b_re;
		    		x04b_re=s4*x03b_re+x04b_re;
		    		x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    		x00a3_im=s4*x04b_im-x03b_im;
		    		x04b_im=s4*x03b_im+x04b_im;
		    		out[ll+ospan]=x00a1_re-x04b_re;out[ll+1+ospan]=x00a1_im+x04b_im;
		    		out[ll+2*ospan]=x00a2_re-x00a3_re;out[ll+1+2*ospan]=x00a2_im+x00a3_im;
		    		out[ll+3*ospan]=x00a2_re+x00a3_re;out[ll+1+3*ospan]=x00a2_im-x00a3_im;
		    		out[ll+4*ospan]=x00a1_re+x04b_re;out[ll+1+4*ospan]=x00a1_im-x04b_im;
		    	}
		    }
		}
		
	}
  
}
