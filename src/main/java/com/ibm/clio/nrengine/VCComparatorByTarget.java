/*
 * Orders value correspondences by target path. For equal targets, two with one source path each
 * compare by that source path; otherwise more source paths sort first.
 */
package com.ibm.clio.nrengine;

import java.util.Comparator;
import java.util.Vector;

//compares two vcs

class VCComparatorByTarget implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		ValueCorrespondence vc1 = (ValueCorrespondence)o1;
		ValueCorrespondence vc2 = (ValueCorrespondence)o2;
				
		String trgPath1 = vc1.getTargetPath();
		String trgPath2 = vc2.getTargetPath();
		
		int trgCompare = trgPath1.compareTo(trgPath2);
		if(trgCompare != 0) return trgCompare;
		
		// same target paths
		
		int m = vc1.getSourcePaths().size();
		int n = vc2.getSourcePaths().size();
		if(m == 1 && n == 1 && m == n) // non-skolem
		{
			String srcPath1 = vc1.getVC().getSourcePath(0);
			String srcPath2 = vc2.getVC().getSourcePath(0);
			return srcPath1.compareTo(srcPath2);
		}
		else // skolem
		{
			// With m=1 and n=3 this returns 2, so vc2 with three sources sorts first. Equal counts
			// above one compare as equal.
			return n - m;
			// larger-arity skolems up front !
		}
	}
	
       /**
        * Prints each correspondence's target path to standard output, one per line.
        */
       public static void displayTrgPaths(Vector vcs)
    {
        for(int i=0; i<vcs.size(); i++)
        {
            IValueCorrespondence vc = (IValueCorrespondence)vcs.elementAt(i);
            System.out.println(vc.getTargetPath());
        }
    }

    /**
     * Prints each correspondence using its toString, one per line.
     */
    public static void displaySrcNTrgPaths(Vector vcs)
    {
        for(int i=0; i<vcs.size(); i++)
        {
            IValueCorrespondence vc = (IValueCorrespondence)vcs.elementAt(i);
            System.out.println(vc);
        }
    }
}
