package com.ibm.clio.db;

import java.io.File;

/**
 *  An XML file representing an instance of some RDB schema.
 *  Wraps the SQL access that is needed to generate the instance.
 */

public class RDBInstanceWrapper extends InstanceWrapper
{
    
    static final boolean debug = false;
	
    public RDBInstanceWrapper(RDBSchemaWrapper schemaWrapper) {
        super(schemaWrapper);
    }
    
    
    /** Create a new XML data file (sampled or full) from the given schema model, using its preset SQL connection.
	 *		Side Effect: for a sample, this instance wrapper will now point to the newly created instance.
	 *  @param suggestedFilename	The filename to use; if null, the actual schema name is used.
	 *  @param sample	Whether to create a sample; a full file gets the prefix "Full_".
	 */
    public File createXMLFile(String suggestedFilename, boolean sample) throws Exception {
        // The constructor accepts only an RDBSchemaWrapper, so this cast holds.
        RDBSchemaWrapper rdbWrapper = (RDBSchemaWrapper)schemaWrapper;
		
        // Set up the filename to use.
        String filename = suggestedFilename;
        if (filename == null) {
            // Without a suggestion the name is the actual schema name plus ".xml", relative to the
            // working directory. For example, "SALES" gives SALES.xml, and a full file gives
            // Full_SALES.xml.
            filename = rdbWrapper.getActualSchemaName() + ".xml";
        }
        // modify filename to reflect whether sample or full file
        if(!sample)
            filename = "Full_" + filename;
        // Create the file.
        File dataFile = new File(filename);
		
        // Create the actual XML file.
        rdbWrapper.xmlFactory.createXMLFileFor(rdbWrapper,dataFile,sample);
        
        // Lastly, after the file is created properly, assign it to this instance wrapper.
	if(sample) {
            // Fails only if the file does not exist after creation. A full file is returned, but
            // getFile keeps pointing at the earlier or default file.
            if (!setFile(dataFile)) {
                System.out.println("Error: After creating an XML file, I failed to assign it to the InstanceWrapper!");
            }
        }
        // the full instance is not associated with this instance wrapper
        
		return dataFile;
    }
}
