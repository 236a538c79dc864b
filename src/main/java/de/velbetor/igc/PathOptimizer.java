package de.velbetor.igc;

import de.velbetor.jutils.general.FaiHelper;

import java.util.Vector;

/**
 * Searches the largest triangle in the flight path
 * which is compatible with the FAI regulation.
 */
public class PathOptimizer
{
	/**
	 * Size of the sampled point set; inputs of at least twice this size use the coarse-then-fine
	 * search.
	 */
	public static int DIMGUESS=1000;
	private Vector coordinates;	
	private Vector coordinates2;
	private int[][] distM;					
	private int maxdistance;
	private int totaldistance;
	/**
	 * Best triangle so far: [0] total length in meters, [1..3] point indices i<j<k.
	 */
	private int[] faimem = new int[4];		
	private int ratio;	 
 	private int dimCoordinates;
		
	/**
	 * Constructor takes coordinates Vector
	 * @param inCoordinates
	 */
	public PathOptimizer(Vector inCoordinates)
	{			
		coordinates = inCoordinates;
		dimCoordinates=coordinates.size();			
		coordinates2 = new Vector();
	}
	
	public Vector processFAI()
	{				
		System.out.println("START FAI Optimizer");	
		long perf = System.currentTimeMillis();			    	
		long perf0 = System.currentTimeMillis();							    		   
		// Small inputs are searched directly over all points; larger ones are sampled first.
		if(dimCoordinates<2*DIMGUESS)		// wenn die Grundmenge kleiner als das doppelte des Schätzwertes
		{
			// Direkter Suchdurchlauf
			buildDistanceMatrix(dimCoordinates);	    			
			computeMax(dimCoordinates, true);
	    			    	
			searchFai3Eck(dimCoordinates);	// Suche das Dreieck in dimCoordinates(*dimCoordinates)	    			    			   									
		}
		else
		{	
			// "Matrix-Suchdurchlauf"
			buildDistanceMatrix(DIMGUESS); 				
			
			// Distances are computed over the sampled points here, so maxdistance is the largest
			// step between samples.
			computeMax(coordinates2.size(), true);  
			searchFai3Eck(coordinates2.size());		// Schnellsuche mit Schätzwerten, davor schon mit Matrix
			// Maps sample indices back to full-set indices, e.g. with ratio 3 sample index 10
			// becomes point 30.
			faimem[1]=faimem[1]*ratio;
			faimem[2]=faimem[2]*ratio;
			faimem[3]=faimem[3]*ratio;
			System.out.println("INITIAL FAI 3Eck: "+faimem[0]+"  "+faimem[1]+"  "+faimem[2]+"  "+faimem[3]);
    	
			perf0 = System.currentTimeMillis();			    	
			System.out.println("Zeit für FAI Initial: "+((perf0-perf)/1000.0));

			// Suchdurchlauf (ohne Matrix)
			computeMax(dimCoordinates, false);	    			// Berechne direkt weil ohne Matrix
			// Refines within ±3*ratio points of each vertex of the coarse result.
			searchFai3Eck2Detail(ratio*3);	
		}
		long perf1 = System.currentTimeMillis();						    		    
    	System.out.println("FINALE  FAI 3Eck: "+faimem[0]+"  "+faimem[1]+"  "+ faimem[2]+"  "+ faimem[3]);
		System.out.println("Zeit für FAI TOTAL: "+((perf1-perf)/1000.0));
    	    	
		System.out.println("Max Delta FAI: "+(maxdistance/1000.0));
		System.out.println("Total DistFAI: "+(totaldistance/1000.0));    	    	
		System.out.println("ENDE FAI Optimizer");

		return getTriangle(faimem[1], faimem[2], faimem[3]);
	}
			
	/**
	 * Returns triangle path from coordinates
	 */
	public Vector getTriangle(int wp1, int wp2, int wp3)
	{
		((FixInfo)coordinates.elementAt(wp1)).varPath = distanceIGCDirect(wp1,wp2);
		((FixInfo)coordinates.elementAt(wp2)).varPath = distanceIGCDirect(wp2,wp3);
		((FixInfo)coordinates.elementAt(wp3)).varPath = distanceIGCDirect(wp3,wp1);		
		Vector retVector = new Vector();
		retVector.add(coordinates.elementAt(wp1));
		retVector.add(coordinates.elementAt(wp2));
		retVector.add(coordinates.elementAt(wp3));
		return retVector;
	}
			
	///** FROM HERE on all the FAI routines ///////////////////////////
		
	// search alg to find largest triang, compatible with FAI
	private void searchFai3Eck(final int max)
	{		
		int s1,s2,s3,laenge;

		long perf = System.currentTimeMillis();					
		// The loops keep i<j<k, so each triangle is checked in one order only.
		for(int i=0;i<max-2;i++)
		{
	      for(int j=i+1;j<max-1;j++)
	      {	          
	      	  s1 = distanceIGC(i,j);
	      	  // skip points that cannot reach the minimum leg length
	      	  if(s1 < faimem[0]/4)
	      	  {
 	      		j += (faimem[0]/4 - s1)/maxdistance;  
 	      		// the first leg of the triangles below ends at the new j
 	      		if(j < max) s1 = distanceIGC(i,j);
	      	  }
	          for(int k=j+1;k<max;k++)
	          {	        	  	            		            
	        	  s2 = distanceIGC(j,k);
	        	  s3 = distanceIGC(i,k);
	      		if(s2 < faimem[0]/4) 
	      			k += (faimem[0]/4 - s2)/maxdistance;	      		
	      		else
	        	   if(s3 < faimem[0]/4) 
	      			k += (faimem[0]/4 - s3)/maxdistance;		        	   	 	  		          
	        	   else
	        	   {
	        		  	        		          		        		          
	        		  laenge = s1+s2+s3;	        		  	        		
	        		  if(laenge>faimem[0])	
	        		  {	        			  
	        			if(  FaiHelper.isFAI3EckInt(s1,s2,s3))	// Innerhalb FAI?        			
	        			{	        				
	        				faimem[0] = laenge;					
	    	      			faimem[1] = i;
	    	      			faimem[2] = j;
	    	      			faimem[3] = k;
	        			}	        			
	        		  }	
	        		  else
	        		  {	
	        			  // Skips k values that cannot close the length gap: each step of k
	        			  // changes s2+s3 by at most 2*maxdistance.
	        			  k+= (faimem[0] - laenge) /(2* maxdistance); 
	        		  }
	        	   }
	          }
	      }

	      // Prints timing once every 100 values of i.
	      if(i/100==i*1./100.)
	      {
	    	  long perf2 = System.currentTimeMillis() - perf;
	    	  System.out.println("Fai-Durchgang: "+i+" Dauer: "+perf2);
	    	  perf = System.currentTimeMillis();	      	    	  
	      }
		}				
	}

	// detail search only for small interval to find exact distance
	private void searchFai3Eck2Detail(final int searchIntervall)
	{
		long perf = System.currentTimeMillis();			
		System.out.println("SearchIntervall: "+searchIntervall);
		int s1,s2,s3,laenge;
		// Window bounds are clamped to 0 and the point count; unlike the coarse search, the
		// windows may overlap, so i<j<k is not enforced.
		for(int i=Math.max(0, faimem[1]-searchIntervall);i<faimem[1]+searchIntervall && i<coordinates.size();i++)
		{
			for(int j=Math.max(0, faimem[2]-searchIntervall);j<faimem[2]+searchIntervall && j<coordinates.size();j++)
			{          
				s1 = distanceIGCDirect(i,j);
				for(int k=Math.max(0, faimem[3]-searchIntervall);k<faimem[3]+searchIntervall && k<coordinates.size();k++)
				{
					s2 = distanceIGCDirect(j,k);
					s3 = distanceIGCDirect(i,k);        	   				    	            	            
					laenge = s1+s2+s3;	   						
					if(laenge>faimem[0])	
					{
						if(  FaiHelper.isFAI3EckInt(s1,s2,s3))	
						{
							faimem[0] = laenge;					
							faimem[1] = i;
							faimem[2] = j;
							faimem[3] = k;
							System.out.println("FAI 3Eck gefunden: "+faimem[0]+"  "+faimem[1]+"  "+faimem[2]+"  "+faimem[3]);							
						}					
					}	
					else
					{	
						k+= (faimem[0] - laenge) /(2* maxdistance); 
					}
				}
			}

			long perf2 = System.currentTimeMillis() - perf;			    				
			System.out.println("Fai-DetailSearch: "+i+" Dauer: "+perf2);
			perf = System.currentTimeMillis();
		}  					 				
	}
		
	/**
	 * Erzeugt Distanzmatrix zwischen Punkten
	 * @return ganzzahliges ratio = dimCoordinates / dimg
	 */
	private int buildDistanceMatrix(final int dimg)
	{
		// Integer division: for 2500 points and dimg 1000, ratio is 2, so every 2nd point is kept
		// and about 1250 samples result, more than dimg.
		ratio = dimCoordinates / dimg;				
		int max;

		// erzeuge coordinates-Schätzvektor mit Schätzpunkten
		for(int i=0;i<dimCoordinates;i++)
		{
			if(i/ratio==i*1./ratio) 
			{
				coordinates2.add(coordinates.elementAt(i));
			}
		}
		max = coordinates2.size();
    	distM=new int[max][max];
    	return ratio;
	}
	
	/**
	 * Ermittlung der maximalen Distanz zw. 2 aufeinanderfolgenden Punkten
	 * Außerdem: Berechnung der Gesamtfluggstrecke
	 * @param dim
	 * @param useMatrix: true, wenn die Distanzmatrix verwendet wird
	 */
	private void computeMax(final int dim, final boolean useMatrix)
	{
		 maxdistance=0;
		 totaldistance=0;
    	 for(int i=0;i<dim-1;i++)
    	 {    		  
  			int currdistance=0;
    		if(useMatrix)
    		  currdistance = distanceIGC(i,i+1);
		   else
		      currdistance = distanceIGCDirect(i,i+1);    		 
			   
			if(currdistance>maxdistance) 
				maxdistance = currdistance;
			
			totaldistance+=currdistance;    		    		 
		 }
	}

	/**
	 * Gibt die Distanz zwischen 2 Koordinaten in m zurück
	 * @param i
	 * @param j
	 * @return distMeter
	 */
	private int distanceIGC(final int i, final int j)
	{
		// Zero marks a pair not yet computed; a pair with true distance 0 is recomputed each call.
		if(distM[i][j]==0)	
		{
	  	    distM[i][j] = FaiHelper.distanceF1(
	  	    		((FixInfo)coordinates2.elementAt(i)).lat.doubleValue(),
					((FixInfo)coordinates2.elementAt(j)).lat.doubleValue(), 
					((FixInfo)coordinates2.elementAt(i)).lon.doubleValue(), 
					((FixInfo)coordinates2.elementAt(j)).lon.doubleValue());
		}
		return distM[i][j];
	}

	/**
	 * Gibt die Distanz zwischen 2 Koordinaten in m zurück
	 * @param i
	 * @param j
	 * @return distMeter
	 */
	private int distanceIGCDirect(final int i, final int j)
	{
		return FaiHelper.distanceF1(
				((FixInfo)coordinates.elementAt(i)).lat.doubleValue(),
				((FixInfo)coordinates.elementAt(j)).lat.doubleValue(), 
				((FixInfo)coordinates.elementAt(i)).lon.doubleValue(), 
				((FixInfo)coordinates.elementAt(j)).lon.doubleValue());		
	}		
}
