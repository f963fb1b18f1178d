package com.ibm.clio.db;

import com.ibm.clio.Clio;

import java.io.File;

/**
 *  An XML file representing an instance of some schema.
 */

public class InstanceWrapper {
    
    static final boolean debug = false;
    
    SchemaWrapper schemaWrapper;			// The SchemaWrapper this instance corresponds to.
    File instanceFile;							// The File containing the XML text of the instance.
    
    public InstanceWrapper(SchemaWrapper schemaWrapper) {
        this.schemaWrapper = schemaWrapper;
    }
    
    
    /** Get the file containing saved version of this instance.  If such
     *  a file cannot be found, return null.
     */
    public File getFile() {
        // A file assigned through setFile takes precedence over the default location.
        if (instanceFile != null)		// Does this InstanceWrapper have a reference to its file?
            return instanceFile;		// Just pass it back.
        
        // No file given = look for it in data/ directory
        String filename = new String(Clio.clioDir + "workspace\\Clio\\data");
        filename += Clio.fileSep;
        filename += schemaWrapper.getSchemaName();
        filename += ".xml";
        
        // Return the file, if it exists.
        File tempFile = new File(filename);
        if (tempFile.exists()) {
            return tempFile;
        } else {
            return null;
        }
    }
    
    /** Assign the given file as the one holding this instance.
     */
    public boolean setFile(File file) {
        // If this file exists, then just set it as the instance.
        if (file.exists()) {
            instanceFile = file;
            return true;
        } else {
            return false;
        }
    }
    
}
