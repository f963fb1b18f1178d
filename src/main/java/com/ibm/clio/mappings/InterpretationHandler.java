/*
 * Declares callbacks for what is found during interpretation: a target reference, whether to
 * follow one, a function, a constant, or nothing; three return a Swing component.
 */
package com.ibm.clio.mappings;

import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.util.Pair;

import javax.swing.JComponent;

public interface InterpretationHandler {
		public boolean foundTargetReference(String xpath);
		public Pair shouldChaseReferenceAt(String xpath);
		public JComponent foundFunction(String id,
				ValueCorrespondence vc,
				boolean isFirstVC,
				boolean nameKnown);
		public JComponent foundConstant(String cValue);
		public JComponent foundNothing();
		
	}
