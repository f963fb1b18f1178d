/*
 * Suggested value correspondence that carries a confidence score and the user's decision about it.
 * The status starts as NOT_CONFIRMED and changes through accept and reject, either of which may be
 * called again to overwrite an earlier choice. The visibility and focus flags are stored booleans,
 * and visibility starts false.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.IValueCorrespondence;

import java.util.Vector;

public class SuggestedEngineCorr extends IValueCorrespondence {

    /**
     * Status values; a new suggestion holds NOT_CONFIRMED until accept or reject is called.
     */
    public static final int ACCEPTED = 1;
    public static final int NOT_CONFIRMED = 0;
    public static final int REJECTED = -1;

    
    private float confidence;
    private int status = NOT_CONFIRMED;    
    private boolean isVisible;
    protected boolean hasFocus;
    
    
    public SuggestedEngineCorr(String name, Vector srcPaths, String trgPath,  String fnc, String fncEditor, float confidence) {    	
    	super(srcPaths, trgPath, fncEditor);    		
        this.confidence = confidence;        
    	isVisible = false;
    }

    public int getStatus() {
        return status;
    }
    
    /**
     * While the status is NOT_CONFIRMED, both wasAccepted and wasRejected return false.
     */
    public boolean wasAccepted() {
        if(status == ACCEPTED)
            return true;
        return false;
    }
    public boolean wasRejected() {
        if(status == REJECTED)
            return true;
        return false;
    }

    
    public void accept() {
        status = ACCEPTED;
    }
    
    public void reject() {
        status = REJECTED;
    }

    public float getConfidence() {
        return confidence;
    }
    
    public boolean isVisible() {
        return isVisible;
    }
    
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean hasFocus() {
        return this.hasFocus;
    }
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

 }
