package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.deBruijn.Context;

import java.io.File;
import java.io.IOException;

public class XMLSchemaWrapper extends SchemaWrapper {
	ClioModel model;
    
    /**
     * create a schema wrapper.
     */
    public XMLSchemaWrapper(String filename, SchemaManager manager) {
        // The file name also serves as this wrapper's name.
        super(filename, 2, manager);
        this.filename = filename;
        File f = new File(filename);
        actualSchemaName = f.getName();
        // Only the last extension is removed: "dbschemas/SALES.xsd" gives SALES and "a.b.xsd"
        // gives a.b. A name without a dot is kept whole.
        int dotPos = actualSchemaName.lastIndexOf(".");
        if (dotPos >= 0)
            actualSchemaName = f.getName().substring(0, dotPos);
            
    	instance = new InstanceWrapper(this);
    }

    /**
     * Open an XML schema. Nothing beyond the default handling is done.
     */
	public int openSchema() throws IOException, EngineException {
		return super.openSchema();
	}
	
    
    /** 
     * Load the in-memory representation of the XML schema.
     */
    public int loadSchema(int side, String rootElement, Context ctx,     
                          EngineCallBackInterface callBack) {
    	// The context argument is not passed on. The status is returned whether or not it is a
    	// show stopper.
    	int status = super.loadSchema(side, rootElement, callBack);
    	if ( SchemaManager.showStopper(status) )
    		return status;
    	
    	return status;
    }
    
    /**
     * String representation of the compiled schema.
     */
    public String toString() {
        return "XML: "+getActualSchemaName();
    }

    /**
     * Name of the XML schema. The schema does not have a name of its own.
     */
    public String getSchemaName() {
        return getActualSchemaName();
    }

    /**
     * State dump of the compiled schema.
     */
    public String getStateDump() {
    	StringBuffer buf = new StringBuffer();
        buf.append("XML\t");
        buf.append(getSchemaName()+"\t");
        buf.append(this.filename);
        // Fields are tab separated, and the selected root is trimmed before it is appended.
        buf.append("\t"+this.getSelectedRoot().trim());
        return buf.toString();
    }

 }
