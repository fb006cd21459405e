package pelnodex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class MIC {
	
	static int TEST=0;

	/**************************************************************************************************************
	 * @param valuesXIn vector
	 * @param valuesYIn vector
	 * @param Nbins - number of bins (e.g., Nbins=10)
	 * @param N_perm - number of permutations (e.g., N_perm=1000)
	 * @return vector:<br>
	 * 0 - Mutual information<br>
	 * 1 - Pearson correlation coeficient<br>
	 * 2 - Shannon entropy hx of the contingency table<br>
	 * 3 - Euclidian distance<br>
	 * 4 - Comma-separated list of Mutual information values under permutations <br>
	 * 5 - Comma-separated list of Pearson values under permutations <br>
	 * 6 - Comma-separated list of Distance values under permutations<br>
	 * 7 - Minimum of the distribution of Mutual information values under permutations<br>
	 * 8 - Maximum of the distribution of Mutual information values under permutations<br>
	 * 9 - Minimum of the distribution of Pearson correlation coeffcients under permutations<br>
	 * 10 - Maximum of the distribution of Pearson correlation coefficients under permutations<br>
	 * 11 - Minimum of the distribution of Distances under permutations<br>
	 * 12 - Maximum of the distribution of Distances under permutations<br>
	 ********************************************************************************************************************/
	
	public static ArrayList<String> CalcMICandPearsonSimple(float[] valuesXIn, float[] valuesYIn, int Nbins, int N_perm)
	{
		
		// The arrays are cloned because the permutation loop shuffles valuesX in place; without
		// the copy, the caller's arrays would be reordered.
		float valuesX[]=valuesXIn.clone();
		float valuesY[]=valuesYIn.clone();
		
	
		DecimalFormat rnFormat = new DecimalFormat("###.####", new DecimalFormatSymbols(Locale.US));
		
		int s_x=valuesX.length;
		int s_y=valuesY.length;
				
		double r= CalculatePearsonCorrelation(valuesX, s_x, valuesY, s_y,"Y");
		double dist=CalculateEucledianDistance(valuesX, s_x, valuesY, s_y,"Y");
		
		
		// The ranges come from the unpermuted data. A permutation keeps the same set of values, so
		// these limits stay valid for every shuffled table. The lookups read index 0, so an empty
		// array throws here.
		double maxX=valuesX[0];
		double minX=valuesX[0];
		for (int i = 0; i < valuesX.length; i++) 
		{
			if(valuesX[i]>maxX) maxX=valuesX[i];
			if(valuesX[i]<minX) minX=valuesX[i];
			
		}
		double maxY=valuesY[0];
		double minY=valuesY[0];
		for (int i = 0; i < valuesY.length; i++) 
		{
			if(valuesY[i]>maxY) maxY=valuesY[i];
			if(valuesY[i]<minY) minY=valuesY[i];
			
		}
		
		int[][] ct = GetContingencyTable(valuesX, Nbins, minX, maxX, valuesY, Nbins, minY, maxY);
		
		double[] e=CalculateEntropies(ct, Nbins, Nbins);
				
		ArrayList<String> result=new ArrayList<String>();
		
		//MIC
		result.add(rnFormat.format(e[7]).toString());
		//Pearson
		result.add(rnFormat.format(r).toString());
		//Hx
		result.add(rnFormat.format(e[1]).toString());
		//Euclidian
		result.add(rnFormat.format(dist).toString());
				
		ArrayList<String> permutedMIC=new ArrayList<String>();
		ArrayList<String> permutedPearson=new ArrayList<String>();
		ArrayList<String> permutedDist=new ArrayList<String>();
		
		// The arrays are sized by N_perm. If N_perm is 0, the sort and the reads at index 0
		// further down throw ArrayIndexOutOfBoundsException.
		double permMICValues[]=new double[N_perm];
		double permPearsonValues[]=new double[N_perm];
		double permDistValues[]=new double[N_perm];
		
		Random rnd = new Random();
		// valuesX is not restored between rounds, so each permutation starts from the previous
		// shuffled order and not from the input order.
		for (int i = 1; i <= N_perm; i++) 
		{

			//Permute valuesX
			for (int k = s_x - 1; k > 0; k--)
			{
			   // Fisher-Yates swap: j is picked in [0, k], so an element may stay in place and every
			   // permutation is reached. Example: k=3 with nextDouble()=0.99 gives j=3.
			   int j = (int) ((k + 1) * rnd.nextDouble());
			   float x = valuesX[k];
			   valuesX[k] = valuesX[j];
			   valuesX[j] = x;
			}
			
			//Pearson
			r= CalculatePearsonCorrelation(valuesX, s_x, valuesY, s_y,"Y");
			permutedPearson.add(rnFormat.format(r).toString());
			permPearsonValues[i-1]=r;
			
			//Distance
			double permdist=CalculateEucledianDistance(valuesX, s_x, valuesY, s_y,"Y");
			permutedDist.add(rnFormat.format(permdist).toString());
			permDistValues[i-1]=permdist;
			
			//MIC
			ct = GetContingencyTable(valuesX, Nbins, minX, maxX, valuesY, Nbins, minY, maxY);
			e=CalculateEntropies(ct, Nbins, Nbins);
			permutedMIC.add(rnFormat.format(e[7]).toString());	
			permMICValues[i-1]=e[7];
			
			
		}
		
				
				
		String permMIC="";
		String permPearson="";
		String permDist="";
		
		for (int i = 0; i < permutedMIC.size(); i++) 
		{
			// Every list ends with a trailing comma. Example: 2 permutations give "0.12,0.3,".
			permMIC=permMIC+permutedMIC.get(i)+",";
		}
		for (int i = 0; i < permutedPearson.size(); i++) 
		{
			permPearson=permPearson+permutedPearson.get(i)+",";
		}
		for (int i = 0; i < permutedDist.size(); i++) 
		{
			permDist=permDist+permutedDist.get(i)+",";
		}
		
		//Permuted MIC
		result.add(permMIC);
		//Permuted Pearson
		result.add(permPearson);
		//Permuted Distance
		result.add(permDist);
		
		
		//Get min and max for all permuted values
		java.util.Arrays.sort(permMICValues);
		java.util.Arrays.sort(permPearsonValues);
		java.util.Arrays.sort(permDistValues);
		
		//MIC min and max of all permuted
		result.add(rnFormat.format(permMICValues[0]).toString());
		result.add(rnFormat.format(permMICValues[permMICValues.length-1]).toString());
		
		//Pearson
		result.add(rnFormat.format(permPearsonValues[0]).toString());
		result.add(rnFormat.format(permPearsonValues[permPearsonValues.length-1]).toString());
		
		//Distance
		result.add(rnFormat.format(permDistValues[0]).toString());
		result.add(rnFormat.format(permDistValues[permDistValues.length-1]).toString());
	
		return (result);
	}
	
	private static int[][] GetContingencyTable(float[] valueX, int NbinsX, double minX, double maxX, float[] valueY, int NbinsY, double minY, double maxY)
	{
		
		
		// If every X value is equal, delX is 0. Each value then equals maxX and takes the max
		// branch, so the division is never reached.
		float delX= (float) (maxX-minX)/NbinsX;
	 	float delY= (float) (maxY-minY)/NbinsY;
	 	
	 	int[][] ctable= new int[NbinsY][NbinsX];
		int binX,binY;
		
		int len_x=valueX.length;
		int len_y=valueY.length;
			
		// Each point falls in cell [binY][binX]: the row is chosen by Y and the column by X. A
		// value equal to the maximum is forced into the last bin, since (max-min)/del would give
		// Nbins, one past the end. Example: min=0, max=10, Nbins=10, so del=1; the value 9.99
		// falls in bin 9 and the value 10 is placed in bin 9.
		for (int i = 0; i < Math.min(len_x,len_y) ; i++) 
		{		
			if(valueY[i]==maxY) {binY=NbinsY-1;}else{ binY=(int)((valueY[i]-minY)/delY);}
			if(valueX[i]==maxX) {binX=NbinsX-1;}else{ binX=(int)((valueX[i]-minX)/delX);}
			
			ctable[binY][binX]++;
		}
		
		// Points past the shorter array are all counted in bin 0 of the missing variable, so the
		// table total still equals the longer length.
		if(len_x>len_y)
		{
			binY=0;
			for (int i = len_y; i < len_x; i++) 
			{	
				if(valueX[i]==maxX) {binX=NbinsX-1;}else{ binX=(int)((valueX[i]-minX)/delX);}
				ctable[binY][binX]++;
			}
		}
		if(len_y>len_x)
		{
			binX=0;
			for (int i = len_x; i < len_y; i++) 
			{	
				if(valueY[i]==maxY) {binY=NbinsY-1;}else{ binY=(int) ((valueY[i]-minY)/delY);}
				ctable[binY][binX]++;
			}
		}
		return ctable;
		
	}
		
	/**
	 * ctable is indexed [row][column] with NbinsY rows. Here ni=NbinsY is the row count, and sumi
	 * holds the row totals that feed hx. The result is in bits: [0] joint H, [1] hx, [2] hy, [3]
	 * hy given x, [4] hx given y, [5] and [6] the uncertainty coefficients, [7] mutual information
	 * hx+hy-h.
	 */
	private static double[] CalculateEntropies(int[][] ctable,int NbinsX,int NbinsY)
	{
		 double[] entropy=new double[8];
		 // TINY keeps the uncertainty coefficients finite when an entropy is 0, as happens when
		 // all the data sits in one bin.
		 double TINY=1.0e-30;
		 double sum=0.0;
		 int i,j,nj=NbinsX,ni=NbinsY;
		 
		 double[] sumi=new double[ni];
		 double[] sumj=new double[nj];
		 double p;
		 
		 for (i = 0; i < ni; i++) 
		 {
			 sumi[i]=0.0;
			 for(j=0;j<nj;j++)
			 {
				 sumi[i]+=ctable[i][j];
				 sum+=ctable[i][j];
			 }
		 }
		
		 
		 for(j=0;j<nj;j++)
		 {
			 sumj[j]=0.0;
			 for (i = 0; i < ni; i++) 
			 {
				sumj[j]+=ctable[i][j]; 
			 }
		 }
		 	 	 
		 double hx=0.0;
		 for (i = 0; i < ni; i++)
		 {
			// Empty bins are skipped because p*log(p) tends to 0 as p goes to 0, while Math.log(0)
			// would give -Infinity and then NaN.
			if (sumi[i] > 0.0)
			{
			 p=sumi[i]/sum;
			 hx-= p*(Math.log(p)/Math.log(2.0));	
			}
		 }
		 
		 double hy=0.0; 
		 for(j=0;j<nj;j++)
		 {
			 if(sumj[j]>0.0) 
			 {
				 p=sumj[j]/sum;
				 hy-=p*(Math.log(p)/Math.log(2.0));
			 }
		 }
		 
		 double h=0.0;
		 for (i = 0; i < ni; i++) 
			 for(j=0;j<nj;j++)
			 {
				 if(ctable[i][j]> 0)
				 {
					 p=ctable[i][j]/sum;
					 h-=p*(Math.log(p)/Math.log(2.0));
				 }
			 }
		 
		//Compute conditional entropies, uncertainty coefficients and mutual information
		 double hygx=h-hx;
		 double hxgy=h-hy;
		 double uygx=(hy-hygx)/(hy+TINY);
		 double uxgy=(hx-hxgy)/(hx+TINY);
		 // Example: a table with one point in [0][0] and one in [1][1] gives hx=1, hy=1 and h=1,
		 // so the mutual information is 1 bit.
		 double uxy=hx+hy-h;
		 
		 
		 

		entropy[0]=h; 
		entropy[1]=hx; 
		entropy[2]=hy;  
		entropy[3]=hygx; 
		entropy[4]=hxgy; 
		entropy[5]=uygx;
		entropy[6]=uxgy; 
		entropy[7]=uxy;		 

		 return entropy;
		 		 
	}
	
	/****************************************************
	 * Pearson correlation calculation
	 * @param X vector
	 * @param l_x length of vector X 
	 * @param Y vector 
	 * @param l_y length of vector Y 
	 * @param pad variable that requires padding l_x is not equal to l_y either pad with zeros
	 * ('Y' - yes) or truncate to minimum length ('N'- no).
	 * @return correlation coefficient, or 0 if no case applies
	 *******************************************************/

	public static double CalculatePearsonCorrelation( float[] X, int l_x, float Y[], int l_y, String pad )
	{
		double r=0;
		float x[],y[];
		
		//do the calculations if l_x == l_y
		if ( l_x == l_y )
		{
			// Inside this branch l_x already equals l_y.
			l_x = l_y;
			x = new float[l_x];
			y = new float[l_x];
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_x);
						
			r = CalculatePearsonCorrelation_EqualArrays(x,y,l_x);
		}
		
		//if the vectors have different length but we don't 
		//want to pad them with zeros we truncate everything 
		//to the shortest length
		if( l_x != l_y && pad.equals("N") )
		{
			int n_min = Math.min(l_x,l_y);
			
			x = new float[n_min];
			y = new float[n_min];
			
			System.arraycopy(X, 0, x, 0, n_min);
			System.arraycopy(Y, 0, y, 0, n_min);
			
			r = CalculatePearsonCorrelation_EqualArrays(x,y,n_min);
		}
		
		//if we have x and y of different lengths 
		//then we pad x if needed.
		if (  l_x < l_y && pad.equals("Y") )
		{
			x = new float[l_y];
			y = new float[l_y];
			
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_y);
			// The end index of Arrays.fill is exclusive, and a new float array already holds
			// zeros, so the padded tail is zero in any case.
			Arrays.fill(x, l_x, l_y-1, 0);
			
			r = CalculatePearsonCorrelation_EqualArrays(x,y,l_y);
		}
		
		//if we have x and y of different lengths 
		//then we pad y if needed.
		if ( l_x > l_y && pad.equals("Y") )
		{
			x = new float[l_x];
			y = new float[l_x];
			
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_y);
			Arrays.fill(y, l_y, l_x-1, 0);
			
			r = CalculatePearsonCorrelation_EqualArrays(x,y,l_x);
		}
		
		return r;
	}
	
	
	/********************************************************************************************* 
	 * Calculates Eucledian distance of two vectors
	 * @param X vector
	 * @param l_x length of vector X 
	 * @param Y vector
	 * @param l_y length of vector Y
	 * @param pad variable that requires padding l_x is not equal to l_y either pad with zeros
	 * ('Y' - yes) or truncate to minimum length ('N'- no). 
	 * @return distance, or 0 if no case applies
	 ********************************************************************************************/
	public static double CalculateEucledianDistance(float[] X, int l_x,  float[] Y, int l_y, String pad) 
	{
		double r=0;
		float x[],y[];
		
		//do the calculations if l_x == l_y
		if ( l_x == l_y )
		{
			l_x = l_y;
			x = new float[l_x];
			y = new float[l_x];
			
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_x);
						
			r = CalculateEucledianDistance_EqualArrays(x,y,l_x);
					
		}
		
		//if the vectors have different length but we don't 
		//want to pad them with zeros we truncate everything 
		//to the shortest length
		if( l_x != l_y && pad.equals("N") )
		{
			int n_min = Math.min(l_x,l_y);
			
			x = new float[n_min];
			y = new float[n_min];
			
			System.arraycopy(X, 0, x, 0, n_min);
			System.arraycopy(Y, 0, y, 0, n_min);
			
			r = CalculateEucledianDistance_EqualArrays(x,y,n_min);
		}
		
		//if we have x and y of different lengths 
		//then we pad x if needed.
		if (  l_x < l_y && pad.equals("Y") )
		{
			x = new float[l_y];
			y = new float[l_y];
			
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_y);
			Arrays.fill(x, l_x, l_y-1, 0);
			
			r = CalculateEucledianDistance_EqualArrays(x,y,l_y);
		}
		
		//if we have x and y of different lengths 
		//then we pad y if needed.
		if ( l_x > l_y && pad.equals("Y") )
		{
			x = new float[l_x];
			y = new float[l_x];
			
			System.arraycopy(X, 0, x, 0, l_x);
			System.arraycopy(Y, 0, y, 0, l_y);
			Arrays.fill(y, l_y, l_x-1, 0);
			
			r = CalculateEucledianDistance_EqualArrays(x,y,l_x);
		}
		
		return r;
	}
	
	
	/*************************************************************************************
	 * Pearson correlation calculation
	 * @param x vector
	 * @param y vector 
	 * @param n length of vectors (Both vectors needs to be of the same length)
	 * @return correlation coeficient*********************************************************************************/

	private static double CalculatePearsonCorrelation_EqualArrays( float[] x, float[] y, int n )
	{
		 double r = 0.0;
		 double sxy=0;
		 double syy =0;
		 double sxx =0;
		 double yt =0;
		 double xt =0;
		 double ax=0,ay=0;
		 int j;
		 
		  for(j = 0; j < n; j++)
		  {
			  ax = ax + x[j];
			  ay = ay + y[j];
		  }
		  
		  // When n is 0, the means become NaN.
		  ax /= n;
		  ay /= n;
		  
		  for(j = 0; j < n; j++)
		  {
			  xt = x[j] - ax;
			  yt = y[j] - ay;
			  sxx += xt * xt;
			  syy += yt * yt;
			  sxy += xt * yt;
		  }
		  
		  // If either vector is constant, sxx or syy is 0 and the result is NaN. It is ±Infinity
		  // only when the product underflows.
		  r = sxy / Math.sqrt(sxx * syy);

		return r;
	}
	
	/************************************************************************************
	 * Calculates Eucledian distance of two vectors
	 * @param x vector
	 * @param y vector
	 * @param n length of vectors (Both vectors need to be of the same length)
	 * @return distance***************************************************************************/
	
	private static double CalculateEucledianDistance_EqualArrays(float[] x ,float[] y, int n)
	{
		 double dist = 0;
		 
		 for (int j = 0; j < n; j++) 
		 {
			// The difference is computed in float before it is widened to double.
			dist=dist+(x[j]-y[j])*(x[j]-y[j]); 
		}
		 
		 return (Math.sqrt(dist));
	}
		
	/**
	 * Makes number intensity histogram where intensities interval is divided in to Nbins number of bins
	 * @param values vector of numbers
	 * @param Nbins number of bins
	 * @return number intensity histogram with Nbins number of bins
	 */
	public  static  int[] GeneIntensityHistogram(double[] values, int Nbins)
	{
		double max=values[0];
		double min=values[0];
		
		for (int i = 0; i < values.length; i++) 
		{
			if(values[i]>max) max=values[i];
			if(values[i]<min) min=values[i];			
		}
		
		double del= (max-min)/Nbins;
		
		int[] hist=new int[Nbins];
		int bin;
		for (int i = 0; i < values.length; i++) 
		{
			// The last bin is closed at max, as in GetContingencyTable. If all the values are
			// equal, del is 0, but every value then takes the max branch.
			if(values[i]==max) {bin=Nbins-1;}else{bin=(int) ((values[i]-min)/del);}
			hist[bin]++;
		}
				
		return hist;
	}
	
	/**
	 * Calculates entropy for a gene with a given intensity histogram
	 * @param hist intensity histogram
	 * @param Nbins number of bins
	 * @return Shannon entropy in bits
	 */
	public static double GeneEnropy(int[] hist, int Nbins)
	{
		double sum=0;
		
		// Only the first Nbins entries of hist are read, so hist must have at least Nbins entries.
		// If they sum to 0, the result is 0.
		for (int i = 0; i < Nbins; i++) sum+=hist[i];
				 	 	 
		 double hx=0.0;
		 for (int i = 0; i < Nbins; i++)
		 {
			if (hist[i] > 0.0)
			{
			 double p=hist[i]/sum;
			 hx-= p*(Math.log(p)/Math.log(2.0));	
			}
		 }
				
		 return hx;
	}
}
