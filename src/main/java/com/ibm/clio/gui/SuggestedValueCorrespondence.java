/*
 * Wraps an engine-created value correspondence with the GUI's suggestion state: a confidence, an
 * accept or reject status, and visibility and focus flags. Name, source paths and target path come
 * from the wrapped correspondence.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.util.Vector;

public class SuggestedValueCorrespondence implements Correspondence
{
  /**
   * Status codes returned by getStatus; every new suggestion starts at NOT_CONFIRMED.
   */
  public static final int ACCEPTED = 1;
  public static final int NOT_CONFIRMED = 0;
  public static final int REJECTED = -1;
  
  protected float confidence;
  protected int status; 
  
  protected boolean isVisible;
  protected boolean hasFocus;
  
  protected ValueCorrespondence vc;
  
  /**
   * Sets confidence 1 and leaves vc unset, so a subclass using it must assign vc before getName,
   * getSourcePaths, getTargetPath or toString run, since each dereferences it.
   */
  protected SuggestedValueCorrespondence()
  {
    confidence = 1;
    status = NOT_CONFIRMED;  
    isVisible = false;
  }  
  
  public SuggestedValueCorrespondence(Engine engine, Vector srcPaths, String trgPath, String fncBody, float confidence)
  {
    vc = engine.createCorrespondence(srcPaths, trgPath, fncBody);
    status = NOT_CONFIRMED;
    this.confidence = confidence;
    isVisible = false;
  }  
  
  public int getStatus()
  {
    return status;
  }
  
  public boolean wasAccepted()
  {
    if(status == ACCEPTED) return true;
    return false;
  }
  
  public boolean wasRejected()
  {
    if(status == REJECTED) return true;
    return false;
  }
  
  public void accept()
  {
    status = ACCEPTED;
  }
  
  public void reject()
  {
    status = REJECTED;
  }
  
  public float getConfidence()
  {
    return confidence;
  }
  
  public boolean isVisible()
  {
    return isVisible;
  }
  
  public void setVisible(boolean isVisible)
  {
    this.isVisible = isVisible;
  }
  
  public boolean hasFocus()
  {
    return hasFocus;
  }
  
  public void setHasFocus(boolean hasFocus)
  {
    this.hasFocus = hasFocus;
  }
  
  public ValueCorrespondence getValueCorrespondence()
  {
    return vc;
  }
  
  public String getName()
  {
    return vc.getName();
  }
  
  public Vector getSourcePaths()
  {
    return vc.getSourcePaths();
  }
  
  public String getTargetPath()
  {
    return vc.getTargetPath();
  }
  
  public String toString()
  {
    return vc.toFile() + " status=" + getStatus();
  } 
}
