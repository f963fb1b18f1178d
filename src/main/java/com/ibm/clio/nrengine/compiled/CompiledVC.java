/*
 * Builds one canonical database for each source path of a VC and one for its target path, and
 * keeps them with the VC's condition.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.VC;

import java.util.Vector;

public class CompiledVC {
	public Vector _srcCanDBs = new Vector();
	public CanDB _trgCanDB = null;
	public BinOpEqual _cond = null;//target tbl condition
	public CompiledVC() {	
	}
	public void build(VC vc, Context ctx, int maxDepth) {
		Vector srcCanDBs = new Vector();
		CanDB trgCanDB = new CanDB();
		Vector srcPaths = vc.getSourcePaths();
		Path trgPath = vc.getTargetPath();
		
		try{			
			for (int i = 0; i < srcPaths.size(); i++){
				 CanDB tmpdb = new CanDB();
				 tmpdb.build((Path)srcPaths.elementAt(i), ctx, maxDepth);
				 srcCanDBs.add(tmpdb);
			}			
			trgCanDB.build(trgPath, ctx, maxDepth);
		}catch(Exception e) {
			System.out.println("Transformation to CanDB failed for VC\n\n" + vc);
			// A build failure is printed with the VC and rethrown unchecked, carrying only the
			// original exception's text.
			throw new RuntimeException(e.toString());
		}
		
		// The fields are set only after every build succeeds, so a failure leaves the earlier
		// state untouched.
		_srcCanDBs = srcCanDBs;
		_trgCanDB = trgCanDB;
		_cond = vc.getCondition();
		
	}//end build
	public String toString (){
		return _cond.toString();
	}
}
