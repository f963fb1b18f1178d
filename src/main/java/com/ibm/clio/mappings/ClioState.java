package com.ibm.clio.mappings;

import com.ibm.clio.ClioModel;
import com.ibm.clio.util.CountingHashMap;
import com.ibm.clio.nrengine.util.OSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class ClioState implements Serializable
{

	/** creates a set of attribute mapping information  */
	private CountingHashMap allA2As = new CountingHashMap(10,0.9f);

	/** Pairs of target attribute (represented as a string of the full XPath)
	    and a pair (query index represented as Integer, Mapping object) */
        private Hashtable targetMappings = new Hashtable(10,0.85f);

	/** set of sourceSchemas */
	OSet sourceSchemas = new OSet();

	/** set of targetSchemas */
	OSet targetSchemas = new OSet();

	/** flag indicating whether there are unsaved mappings */
	protected transient boolean needsSave = false;

	/** set of all schemas */
	OSet allSchemas = new OSet();
        
    boolean dataViewerActive = false;

	ClioModel clioModel = null;

	public ClioState() {
	}
	
	/** only partial initialization, so that the original state object is maintained */
	private synchronized void initialize(ClioState newState) {
		this.allA2As = newState.allA2As;
		this.targetMappings = newState.targetMappings;
		this.sourceSchemas = newState.sourceSchemas;
		this.targetSchemas = newState.targetSchemas;
		this.allSchemas = newState.allSchemas;
		this.clioModel = newState.clioModel;
                 this.dataViewerActive = false;
	}
	
	public void setModel(ClioModel model) {
		this.clioModel = model;
		}
			
	public ClioModel getModel() {
		return this.clioModel;
		}		
        
    public boolean isDataViewerActive() {
         return dataViewerActive;
    }   

    public void setDataViewerActive() {
         this.dataViewerActive = true;
    }    
    
    public void clearDataViewerActive() {
        this.dataViewerActive = false;
    }    
    
	public Vector getSourceSchemas() {
		return sourceSchemas;
		}
		
	public Vector getTargetSchemas() {
		return targetSchemas;
		}

	/** return the flag indicating if this mapping state needs saving */
	public boolean needsSaving() { return this.needsSave; }
	
	/**
	 * reset the dirty flag for this model indicating, if it needs saving or not
	 */
	public synchronized void setDirtyFlag(boolean isDirty) { needsSave = isDirty; }

	/* Serialization hook: clears the dirty flag before writing the default fields */
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{	
		needsSave = false;
		out.defaultWriteObject();
	}

	/**
	 * save the current mapping state to a file
	 */
	public void saveState (String filename) throws IOException	{
		
		File f = new File (filename);
		FileOutputStream fos = new FileOutputStream(f);
		try {
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		
		boolean saveStatus = this.needsSave; // remember the current dirty state
		oos.writeObject(this);
		this.needsSave = saveStatus; // restore the dirty state
		oos.close();
		} finally {
			fos.close();
		}
	}

	/** 
	* load this Clio state from the given file
	* @return the state read from the file
	*/
	public ClioState loadState (String filename)
		throws IOException, ClassNotFoundException {
		File f = new File(filename);
		FileInputStream fis = new FileInputStream(f);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(fis);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		ClioState saved;
		try {
			saved = (ClioState)ois.readObject();
		} finally {
			ois.close();
		}
		this.initialize(saved); // initialize my state from the saved one
		return saved;
	}
}
