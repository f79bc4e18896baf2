package nxm.sys.libm;

/**
 * Only the radix-8 pass is shown. It works on float arrays that hold each complex value as a real
 * and an imaginary part side by side.
 */
public class Fft extends Operator
{
	/* One radix-8 butterfly pass over interleaved complex data; dirflag 8 uses the conjugated twiddles. */
	void radixpass_8( float[] in, float[] out, float[] twids, int size, int la, int dirflag )
	   {
	       final int RADIXSIZE = 8;
	   	final float s1 = (float)0.70710677; /* sqrt(2)/2 */
	
	   	/* too small for a radix-8 pass: leave the output untouched */
	   	if(size < RADIXSIZE || la < 1) return;
	
	   	// ospan is in floats: one eighth of the 2*size interleaved floats, and the distance
	   	// between the eight outputs of one butterfly. For size 64 it is 16 floats, which is 8
	   	// complex points. The integer divisions here and in mm round silently, so if size is not a
	   	// multiple of 8 or la does not divide the group length, some points are never written.
	   	int ospan = (2*size)/RADIXSIZE;
	   	int ispan = la;
	   	// kk steps by 2, so there are mm/2 butterfly groups. For size 64 and la 1, mm is 16,
	   	// giving eight groups with kk 0, 2, ..., 14. For la 8, ispan equals ospan/2 and the first
	   	// branch is used.
	   	int mm = ospan/ispan;
	   	float o00_re, o00_im;
	   	float o01_re, o01_im;
	   	float o02_re, o02_im;
	   	float o03_re, o03_im;
	   	float o04_re, o04_im;
	   	float o05_re, o05_im;
	   	float o06_re, o06_im;
	   	float xreg_re, xreg_im;
	   	float t00_re, t00_im;
	   	float t01_re, t01_im;
	   	float t02_re, t02_im;
	   	float t03_re, t03_im;
	   	float t04_re, t04_im;
	   	float t05_re, t05_im;
	   	float t06_re, t06_im;
	   	float t07_re, t07_im;
	   	float x00a_re, x00a_im;
	   	float x01a_re, x01a_im;
	   	float x02a_re, x02a_im;
	   	float x03a_re, x03a_im;
	   	float x04a_re, x04a_im;
	   	float x05a_re, x05a_im;
	   	float x06a_re, x06a_im;
	   	float x07a_re, x07a_im;
	   	float x00b_re, x00b_im;
	   	float x01b_re, x01b_im;
	   	float x02b_re, x02b_im;
	   	float x03b_re, x03b_im;
	   	float x04b_re, x04b_im;
	   	float x05b_re, x05b_im; 
	   	float x06b_re, x06b_im; 
	   	float x07b_re, x07b_im;
	   	float x05c_re, x05c_im; 
	   	float x07c_re, x07c_im;
	   	float x05d_re, x05d_im; 
	   	float x07d_re, x07d_im;
	   	switch(dirflag)
	   	{
	   		case 8:
	   			// This branch is taken when la equals size/8. Then mm is 2, and the only group is
	   			// kk 0, whose seven twiddles would all be read from twids[0] and twids[1]. The
	   			// branch skips those reads and the multiplies and treats the twiddles as one.
	   			// twids is never read here, so it may even be null. Each output goes back to a
	   			// slot this same iteration read, so in and out may be the same array.
	   			if(ispan==ospan/2) 
 	        	{
		   		// ll counts floats and steps 2 per complex point, so one pass of this loop covers
		   		// la points per leg. The eight input legs are 2*ispan floats apart.
		   		for(int ll = 0; ll < 2*ispan; ll+=2)	
	   			{
	   				t00_re = in[(0*ispan)+ll];
	   				t00_im = in[(0*ispan)+ll+1];	    						
	   				t01_re = in[(2*ispan)+ll];
	   				t01_im = in[(2*ispan)+ll+1];
	   				t02_re = in[(4*ispan)+ll];
	   				t02_im = in[(4*ispan)+ll+1];
	   				t03_re = in[(6*ispan)+ll];
	   				t03_im = in[(6*ispan)+ll+1];
	   				
	   				t04_re = in[(8*ispan)+ll];
	   				t04_im = in[(8*ispan)+ll+1];	    						
	   				t05_re = in[(10*ispan)+ll];
	   				t05_im = in[(10*ispan)+ll+1];
	   				t06_re = in[(12*ispan)+ll];
	   				t06_im = in[(12*ispan)+ll+1];
	   				t07_re = in[(14*ispan)+ll];
	   				t07_im = in[(14*ispan)+ll+1];
	   				
	   				// Radix-2 splits first. Legs 0 and 4 give sum x00a and difference x04a, and
	   				// legs 2 and 6 give x02a and x06a. The sums feed outputs 0, 2, 4 and 6. The
	   				// differences, with the odd legs, feed outputs 1, 3, 5 and 7.
	   				x04a_re = t00_re - t04_re;
	   				x00a_re = t00_re + t04_re;
	   				x02a_re = t02_re + t06_re;
	   				x06a_re = t02_re - t06_re;
	
	   				x00b_re = x00a_re + x02a_re;
	   				x02b_re = x00a_re - x02a_re;
	   				x04a_im = t00_im - t04_im;
	   				x00a_im = t00_im + t04_im;
	   				x02a_im = t02_im + t06_im;
	   				x06a_im = t02_im - t06_im;
	
	   				x00b_im = x00a_im + x02a_im;
	   				x02b_im = x00a_im - x02a_im;
	
	   				x05a_re = t01_re - t05_re;
	   				x01a_re = t01_re + t05_re;
	   				x03a_re = t03_re + t07_re;
	   				x07a_re = t03_re - t07_re;
	
	   				x01b_re = x01a_re + x03a_re;
	   				x03b_re = x01a_re - x03a_re;
	   				x05a_im = t01_im - t05_im;
	   				x01a_im = t01_im + t05_im;
	   				x03a_im = t03_im + t07_im;
	   				x07a_im = t03_im - t07_im;
	
	   				x01b_im = x01a_im + x03a_im;
	   				x03b_im = x01a_im - x03a_im;
	
	   				out[(0*ospan)+ll] = x00b_re + x01b_re;
	   				out[(0*ospan)+ll+1] = x00b_im + x01b_im;
	   				out[(4*ospan)+ll] = x00b_re - x01b_re;
	   				out[(4*ospan)+ll+1] = x00b_im - x01b_im;
	
	   				// x02b - i*x03b, written out: re = a_re + b_im, im = a_im - b_re. The default
	   				// branch adds i*x03b instead, so in each branch outputs 2 and 6 swap signs
	   				// together.
	   				out[(2*ospan)+ll] = x02b_re + x03b_im;
	   				out[(2*ospan)+ll+1] = x02b_im - x03b_re;
	   				
	   				out[(6*ospan)+ll] = x02b_re - x03b_im;
	   				out[(6*ospan)+ll+1] = x02b_im + x03b_re;
	
	   				x07b_re = x05a_re + x07a_re;
	   				x05b_re = x05a_re - x07a_re;
	   				x07b_im = x05a_im + x07a_im;
	   				x05b_im = x05a_im - x07a_im;
	
	   				// s1 scales the odd-leg differences. Multiplying by s1 and pairing the real
	   				// and imaginary parts gives the 45 degree rotations that outputs 1, 3, 5 and 7
	   				// need. No 1/8 normalisation is applied anywhere in this pass.
	   				x05c_re = s1*x05b_re;
	   				x04b_re = x04a_re + x05c_re;
	   				x05d_re = x04a_re - x05c_re;
	   				x05c_im = s1*x05b_im;
	   				x04b_im = x04a_im + x05c_im;
	   				x05d_im = x04a_im - x05c_im;
	
	   				x07c_re = s1*x07b_im;
	   				x06b_re = x06a_im + x07c_re;
	   				x07d_re = x06a_im - x07c_re;
	   				x07c_im = s1*x07b_re;
	   				x06b_im = x06a_re + x07c_im;
	   				x07d_im = x07c_im - x06a_re;
	
	   				// Outputs go to legs 0 to 7 in natural order, ospan floats apart. Outputs 1
	   				// and 7 come from one sum and difference, as do 3 and 5. The default branch
	   				// swaps each of those pairs.
	   				out[(1*ospan)+ll] = x04b_re + x06b_re;
	   				out[(1*ospan)+ll+1] = x04b_im - x06b_im;
	   						
	   				out[(7*ospan)+ll] = x04b_re - x06b_re;
	   				out[(7*ospan)+ll+1] = x04b_im + x06b_im;
	
	   				out[(3*ospan)+ll] = x05d_re - x07d_re;
	   				out[(3*ospan)+ll+1] = x05d_im - x07d_im;
	
	   				out[(5*ospan)+ll] = x05d_re + x07d_re;
	   				out[(5*ospan)+ll+1] = x05d_im + x07d_im;
	   			}
 	        	}
 	        else
 	        	{
				// The general branch needs in and out to be different arrays. Its writes land at
				// kk*ispan + j*ospan, but it reads at 8*kk*ispan + 2*j*ispan. With size 64 and la
				// 2, the kk 0 group writes float 16, which the kk 2 group reads later.
				for(int kk = 0; kk < mm; kk+=2) 
           		{
           			// Leg j reads its twiddle at float j*kk*ispan, so twids must reach float
           			// 7*(mm-2)*ispan+1. For size 64 and la 1 that is float 99, or 50 complex
           			// values. For kk 0 every leg takes twids[0] and twids[1].
           			o00_re = twids[(kk*ispan)];
                   o00_im = twids[(kk*ispan)+1];
                   o01_re = twids[(2*kk*ispan)];
                   o01_im = twids[(2*kk*ispan)+1];
                   o02_re = twids[(3*kk*ispan)];
                   o02_im = twids[(3*kk*ispan)+1];
                   o03_re = twids[(4*kk*ispan)];
                   o03_im = twids[(4*kk*ispan)+1];
			       o04_re = twids[(5*kk*ispan)];
           		o04_im = twids[(5*kk*ispan)+1];
	        		o05_re = twids[(6*kk*ispan)];
                   o05_im = twids[(6*kk*ispan)+1];
                   o06_re = twids[(7*kk*ispan)];
                   o06_im = twids[(7*kk*ispan)+1];
                   // istep is 8*kk, so input leg j of group kk starts at (8*kk + 2*j)*ispan
                   // floats. Each group reads one contiguous block of 16*ispan floats.
                   int istep = (kk*RADIXSIZE);
                   for(int ll = 0; ll < 2*ispan; ll+=2)
	   			{
	   				t00_re = in[((istep+0)*ispan)+ll];
                       t00_im = in[((istep+0)*ispan)+ll+1];
		              xreg_re = in[((istep+2)*ispan)+ll];
	              	xreg_im = in[((istep+2)*ispan)+ll+1];
	              	// Each leg is multiplied by conj(w): re = wr*xr + wi*xi, im = wr*xi - wi*xr.
	              	// The default branch multiplies by w itself.
	              	t01_re = (o00_re*xreg_re)+(o00_im*xreg_im);
                   t01_im = (o00_re*xreg_im)-(o00_im*xreg_re);
	              	xreg_re = in[((istep+4)*ispan)+ll];
	              	xreg_im = in[((istep+4)*ispan)+ll+1];
			       t02_re = (o01_re*xreg_re)+(o01_im*xreg_im);
                   t02_im = (o01_re*xreg_im)-(o01_im*xreg_re);
	              	xreg_re = in[((istep+6)*ispan)+ll];
	              	xreg_im = in[((istep+6)*ispan)+ll+1];
	              	t03_re = (o02_re*xreg_re)+(o02_im*xreg_im);
                   t03_im = (o02_re*xreg_im)-(o02_im*xreg_re);
	              	xreg_re = in[((istep+8)*ispan)+ll];
	              	xreg_im = in[((istep+8)*ispan)+ll+1];
	              	t04_re = (o03_re*xreg_re)+(o03_im*xreg_im);
                   t04_im = (o03_re*xreg_im)-(o03_im*xreg_re);

		              xreg_re = in[((istep+10)*ispan)+ll];
	              	xreg_im = in[((istep+10)*ispan)+ll+1];
	              	t05_re = (o04_re*xreg_re)+(o04_im*xreg_im);
                   t05_im = (o04_re*xreg_im)-(o04_im*xreg_re);
	              	xreg_re = in[((istep+12)*ispan)+ll];
	              	xreg_im = in[((istep+12)*ispan)+ll+1];
	              	t06_re = (o05_re*xreg_re)+(o05_im*xreg_im);
                   t06_im = (o05_re*xreg_im)-(o05_im*xreg_re);
	              	xreg_re = in[((istep+14)*ispan)+ll];
	              	xreg_im = in[((istep+14)*ispan)+ll+1];
	              	t07_re = (o06_re*xreg_re)+(o06_im*xreg_im);
                   t07_im = (o06_re*xreg_im)-(o06_im*xreg_re);

                       x04a_re = t00_re - t04_re;
		              x00a_re = t00_re + t04_re;
		              x02a_re = t02_re + t06_re;
		              x06a_re = t02_re - t06_re;

		              x00b_re = x00a_re + x02a_re;
	              	x02b_re = x00a_re - x02a_re;
	              	x04a_im = t00_im - t04_im;
	              	x00a_im = t00_im + t04_im;
	              	x02a_im = t02_im + t06_im;
	              	x06a_im = t02_im - t06_im;

	              	x00b_im = x00a_im + x02a_im;
	              	x02b_im = x00a_im - x02a_im;

	              	x05a_re = t01_re - t05_re;
	              	x01a_re = t01_re + t05_re;
	              	x03a_re = t03_re + t07_re;
	              	x07a_re = t03_re - t07_re;

	              	x01b_re = x01a_re + x03a_re;
	              	x03b_re = x01a_re - x03a_re;
	              	x05a_im = t01_im - t05_im;
	              	x01a_im = t01_im + t05_im;
	              	x03a_im = t03_im + t07_im;
	              	x07a_im = t03_im - t07_im;

	              	x01b_im = x01a_im + x03a_im;
	              	x03b_im = x01a_im - x03a_im;

	              	// The outputs of group kk start kk*ispan floats in, which is kk/2 blocks of la
	              	// points, and stay ospan apart. Successive groups therefore fill adjacent
	              	// la-point slices of every output leg.
	              	out[(kk*ispan)+(0*ospan)+ll] = x00b_re + x01b_re;
	              	out[(kk*ispan)+(0*ospan)+ll+1] = x00b_im + x01b_im;
	              	out[(kk*ispan)+(4*ospan)+ll] = x00b_re - x01b_re;
	              	out[(kk*ispan)+(4*ospan)+ll+1] = x00b_im - x01b_im;

	              	out[(kk*ispan)+(2*ospan)+ll] = x02b_re + x03b_im;
	              	out[(kk*ispan)+(2*ospan)+ll+1] = x02b_im - x03b_re;
	              	
	              	out[(kk*ispan)+(6*ospan)+ll] = x02b_re - x03b_im;
	              	out[(kk*ispan)+(6*ospan)+ll+1] = x02b_im + x03b_re;

	              	x07b_re = x05a_re + x07a_re;
	              	x05b_re = x05a_re - x07a_re;
	              	x07b_im = x05a_im + x07a_im;
	              	x05b_im = x05a_im - x07a_im;

	              	x05c_re = s1*x05b_re;
	              	x04b_re = x04a_re + x05c_re;
	              	x05d_re = x04a_re - x05c_re;
		              x05c_im = s1*x05b_im;
		              x04b_im = x04a_im + x05c_im;
		              x05d_im = x04a_im - x05c_im;

	              	x07c_re = s1*x07b_im;
	              	x06b_re = x06a_im + x07c_re;
	              	x07d_re = x06a_im - x07c_re;
	              	x07c_im = s1*x07b_re;
	              	x06b_im = x06a_re + x07c_im;
	              	x07d_im = x07c_im - x06a_re;

	              	out[(kk*ispan)+(1*ospan)+ll] = x04b_re + x06b_re;
	              	out[(kk*ispan)+(1*ospan)+ll+1] = x04b_im - x06b_im;
	            		     	
	              	out[(kk*ispan)+(7*ospan)+ll] = x04b_re - x06b_re;
	              	out[(kk*ispan)+(7*ospan)+ll+1] = x04b_im + x06b_im;

	              	out[(kk*ispan)+(3*ospan)+ll] = x05d_re - x07d_re;
	              	out[(kk*ispan)+(3*ospan)+ll+1] = x05d_im - x07d_im;

	              	out[(kk*ispan)+(5*ospan)+ll] = x05d_re + x07d_re;
	              	out[(kk*ispan)+(5*ospan)+ll+1] = x05d_im + x07d_im;
			}
			}
           }
	      break;
	      default:	
	      	// Any dirflag other than 8 lands here, including invalid values. Twiddles are applied
	      	// unconjugated and the plus and minus i rotations take the opposite sign.
	      	if(ispan==ospan/2) 
 	        	{
		   		for(int ll = 0; ll < 2*ispan; ll+=2)	
	   			{
	   				t00_re = in[(0*ispan)+ll];
	   				t00_im = in[(0*ispan)+ll+1];	    						
	   				t01_re = in[(2*ispan)+ll];
	   				t01_im = in[(2*ispan)+ll+1];
	   				t02_re = in[(4*ispan)+ll];
	   				t02_im = in[(4*ispan)+ll+1];
	   				t03_re = in[(6*ispan)+ll];
	   				t03_im = in[(6*ispan)+ll+1];
	   				
	   				t04_re = in[(8*ispan)+ll];
	   				t04_im = in[(8*ispan)+ll+1];	    						
	   				t05_re = in[(10*ispan)+ll];
	   				t05_im = in[(10*ispan)+ll+1];
	   				t06_re = in[(12*ispan)+ll];
	   				t06_im = in[(12*ispan)+ll+1];
	   				t07_re = in[(14*ispan)+ll];
	   				t07_im = in[(14*ispan)+ll+1];
	   				
	   				x04a_re = t00_re - t04_re;
	   				x00a_re = t00_re + t04_re;
	   				x02a_re = t02_re + t06_re;
	   				x06a_re = t02_re - t06_re;
	
	   				x00b_re = x00a_re + x02a_re;
	   				x02b_re = x00a_re - x02a_re;
	   				x04a_im = t00_im - t04_im;
	   				x00a_im = t00_im + t04_im;
	   				x02a_im = t02_im + t06_im;
	   				x06a_im = t02_im - t06_im;
	
	   				x00b_im = x00a_im + x02a_im;
	   				x02b_im = x00a_im - x02a_im;
	
	   				x05a_re = t01_re - t05_re;
	   				x01a_re = t01_re + t05_re;
	   				x03a_re = t03_re + t07_re;
	   				x07a_re = t03_re - t07_re;
	
	   				x01b_re = x01a_re + x03a_re;
	   				x03b_re = x01a_re - x03a_re;
	   				x05a_im = t01_im - t05_im;
	   				x01a_im = t01_im + t05_im;
	   				x03a_im = t03_im + t07_im;
	   				x07a_im = t03_im - t07_im;
	
	   				x01b_im = x01a_im + x03a_im;
	   				x03b_im = x01a_im - x03a_im;
	
	   				out[(0*ospan)+ll] = x00b_re + x01b_re;
	   				out[(0*ospan)+ll+1] = x00b_im + x01b_im;
	   				out[(4*ospan)+ll] = x00b_re - x01b_re;
	   				out[(4*ospan)+ll+1] = x00b_im - x01b_im;
	
	   				out[(2*ospan)+ll] = x02b_re - x03b_im;
	   				out[(2*ospan)+ll+1] = x02b_im + x03b_re;
	   				
	   				out[(6*ospan)+ll] = x02b_re + x03b_im;
	   				out[(6*ospan)+ll+1] = x02b_im - x03b_re;
	
	   				x07b_re = x05a_re + x07a_re;
	   				x05b_re = x05a_re - x07a_re;
	   				x07b_im = x05a_im + x07a_im;
	   				x05b_im = x05a_im - x07a_im;
	
	   				x05c_re = s1*x05b_re;
	   				x04b_re = x04a_re + x05c_re;
	   				x05d_re = x04a_re - x05c_re;
	   				x05c_im = s1*x05b_im;
	   				x04b_im = x04a_im + x05c_im;
	   				x05d_im = x04a_im - x05c_im;
	
	   				x07c_re = s1*x07b_im;
	   				x06b_re = x06a_im + x07c_re;
	   				x07d_re = x06a_im - x07c_re;
	   				x07c_im = s1*x07b_re;
	   				x06b_im = x06a_re + x07c_im;
	   				x07d_im = x07c_im - x06a_re;
	
	   				out[(1*ospan)+ll] = x04b_re - x06b_re;
	   				out[(1*ospan)+ll+1] = x04b_im + x06b_im;
	   						
	   				out[(7*ospan)+ll] = x04b_re + x06b_re;
	   				out[(7*ospan)+ll+1] = x04b_im - x06b_im;
	
	   				out[(3*ospan)+ll] = x05d_re + x07d_re;
	   				out[(3*ospan)+ll+1] = x05d_im + x07d_im;
	
	   				out[(5*ospan)+ll] = x05d_re - x07d_re;
	   				out[(5*ospan)+ll+1] = x05d_im - x07d_im;
	   			}
 	        	}
 	        else
 	        	{
				for(int kk = 0; kk < mm; kk+=2) 
           		{
           			o00_re = twids[(kk*ispan)];
                   o00_im = twids[(kk*ispan)+1];
                   o01_re = twids[(2*kk*ispan)];
                   o01_im = twids[(2*kk*ispan)+1];
                   o02_re = twids[(3*kk*ispan)];
                   o02_im = twids[(3*kk*ispan)+1];
                   o03_re = twids[(4*kk*ispan)];
                   o03_im = twids[(4*kk*ispan)+1];
			       o04_re = twids[(5*kk*ispan)];
           		o04_im = twids[(5*kk*ispan)+1];
	        		o05_re = twids[(6*kk*ispan)];
                   o05_im = twids[(6*kk*ispan)+1];
                   o06_re = twids[(7*kk*ispan)];
                   o06_im = twids[(7*kk*ispan)+1];
                   int istep = (kk*RADIXSIZE);
                   for(int ll = 0; ll < 2*ispan; ll+=2)
	   			{
	   				t00_re = in[((istep+0)*ispan)+ll];
                       t00_im = in[((istep+0)*ispan)+ll+1];
		              xreg_re = in[((istep+2)*ispan)+ll];
	              	xreg_im = in[((istep+2)*ispan)+ll+1];
	              	// Plain complex product w*x: re = wr*xr - wi*xi, im = wr*xi + wi*xr.
	              	t01_re = (o00_re*xreg_re)-(o00_im*xreg_im);
                   t01_im = (o00_re*xreg_im)+(o00_im*xreg_re);
	              	xreg_re = in[((istep+4)*ispan)+ll];
	              	xreg_im = in[((istep+4)*ispan)+ll+1];
			       t02_re = (o01_re*xreg_re)-(o01_im*xreg_im);
                   t02_im = (o01_re*xreg_im)+(o01_im*xreg_re);
	              	xreg_re = in[((istep+6)*ispan)+ll];
	              	xreg_im = in[((istep+6)*ispan)+ll+1];
	              	t03_re = (o02_re*xreg_re)-(o02_im*xreg_im);
                   t03_im = (o02_re*xreg_im)+(o02_im*xreg_re);
	              	xreg_re = in[((istep+8)*ispan)+ll];
	              	xreg_im = in[((istep+8)*ispan)+ll+1];
	              	t04_re = (o03_re*xreg_re)-(o03_im*xreg_im);
                   t04_im = (o03_re*xreg_im)+(o03_im*xreg_re);

		              xreg_re = in[((istep+10)*ispan)+ll];
	              	xreg_im = in[((istep+10)*ispan)+ll+1];
	              	t05_re = (o04_re*xreg_re)-(o04_im*xreg_im);
                   t05_im = (o04_re*xreg_im)+(o04_im*xreg_re);
	              	xreg_re = in[((istep+12)*ispan)+ll];
	              	xreg_im = in[((istep+12)*ispan)+ll+1];
	              	t06_re = (o05_re*xreg_re)-(o05_im*xreg_im);
                   t06_im = (o05_re*xreg_im)+(o05_im*xreg_re);
	              	xreg_re = in[((istep+14)*ispan)+ll];
	              	xreg_im = in[((istep+14)*ispan)+ll+1];
	              	t07_re = (o06_re*xreg_re)-(o06_im*xreg_im);
                   t07_im = (o06_re*xreg_im)+(o06_im*xreg_re);

                       x04a_re = t00_re - t04_re;
		              x00a_re = t00_re + t04_re;
		              x02a_re = t02_re + t06_re;
		              x06a_re = t02_re - t06_re;

		              x00b_re = x00a_re + x02a_re;
	              	x02b_re = x00a_re - x02a_re;
	              	x04a_im = t00_im - t04_im;
	              	x00a_im = t00_im + t04_im;
	              	x02a_im = t02_im + t06_im;
	              	x06a_im = t02_im - t06_im;

	              	x00b_im = x00a_im + x02a_im;
	              	x02b_im = x00a_im - x02a_im;

	              	x05a_re = t01_re - t05_re;
	              	x01a_re = t01_re + t05_re;
	              	x03a_re = t03_re + t07_re;
	              	x07a_re = t03_re - t07_re;

	              	x01b_re = x01a_re + x03a_re;
	              	x03b_re = x01a_re - x03a_re;
	              	x05a_im = t01_im - t05_im;
	              	x01a_im = t01_im + t05_im;
	              	x03a_im = t03_im + t07_im;
	              	x07a_im = t03_im - t07_im;

	              	x01b_im = x01a_im + x03a_im;
	              	x03b_im = x01a_im - x03a_im;

	              	out[(kk*ispan)+(0*ospan)+ll] = x00b_re + x01b_re;
	              	out[(kk*ispan)+(0*ospan)+ll+1] = x00b_im + x01b_im;
	              	out[(kk*ispan)+(4*ospan)+ll] = x00b_re - x01b_re;
	              	out[(kk*ispan)+(4*ospan)+ll+1] = x00b_im - x01b_im;

	              	out[(kk*ispan)+(2*ospan)+ll] = x02b_re - x03b_im;
	              	out[(kk*ispan)+(2*ospan)+ll+1] = x02b_im + x03b_re;
	              	
	              	out[(kk*ispan)+(6*ospan)+ll] = x02b_re + x03b_im;
	              	out[(kk*ispan)+(6*ospan)+ll+1] = x02b_im - x03b_re;

	              	x07b_re = x05a_re + x07a_re;
	              	x05b_re = x05a_re - x07a_re;
	              	x07b_im = x05a_im + x07a_im;
	              	x05b_im = x05a_im - x07a_im;

	              	x05c_re = s1*x05b_re;
	              	x04b_re = x04a_re + x05c_re;
	              	x05d_re = x04a_re - x05c_re;
		              x05c_im = s1*x05b_im;
		              x04b_im = x04a_im + x05c_im;
		              x05d_im = x04a_im - x05c_im;

	              	x07c_re = s1*x07b_im;
	              	x06b_re = x06a_im + x07c_re;
	              	x07d_re = x06a_im - x07c_re;
	              	x07c_im = s1*x07b_re;
	              	x06b_im = x06a_re + x07c_im;
	              	x07d_im = x07c_im - x06a_re;

	              	out[(kk*ispan)+(1*ospan)+ll] = x04b_re - x06b_re;
	              	out[(kk*ispan)+(1*ospan)+ll+1] = x04b_im + x06b_im;
	            		     	
	              	out[(kk*ispan)+(7*ospan)+ll] = x04b_re + x06b_re;
	              	out[(kk*ispan)+(7*ospan)+ll+1] = x04b_im - x06b_im;

	              	out[(kk*ispan)+(3*ospan)+ll] = x05d_re + x07d_re;
	              	out[(kk*ispan)+(3*ospan)+ll+1] = x05d_im + x07d_im;

	              	out[(kk*ispan)+(5*ospan)+ll] = x05d_re - x07d_re;
	              	out[(kk*ispan)+(5*ospan)+ll+1] = x05d_im - x07d_im;
			}
			}
           }
	      	
        }
    }
}
