/*
 * A suggested value correspondence that also records a side code; the label-drawing code asks it
 * whether to put the confidence label at the source end of the line instead of the target end.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Engine;

import java.util.Vector;

public class MultSuggestedValueCorrespondence extends SuggestedValueCorrespondence {
    int targetSide;

    public MultSuggestedValueCorrespondence(Engine engine,
                                            Vector srcPaths,
                                            String trgPath,
                                            String fncEditor,
                                            float corrConfidence,
                                            int side) {

	super(engine, srcPaths, trgPath, fncEditor, corrConfidence);
	targetSide = side;
    }

    public boolean labelAtSourceSide() {
	// Only side code 2 puts the label at the source; any other value puts it at the target.
	if (targetSide == 2) return true;
	else return false;
    }
}
