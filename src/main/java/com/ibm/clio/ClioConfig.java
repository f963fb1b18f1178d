package com.ibm.clio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class defines basic parameters of Clio such as Quip's 
 * command line and the XSLT processor's command line.
 */
public class ClioConfig {

    String clioPath;

    String xsltCommand;

    String quipCommand;
    String schemaPath;
    
    String thisDir;
    String fileSep;
    
    /**
     * Creates a new ClioConfig object, reading clioconfig.txt from the
     * working directory if it exists, otherwise using defaults.
     */
    public ClioConfig () {
        File aFile = new File(System.getProperty("user.dir"));
        fileSep = System.getProperty("file.separator");
        thisDir = new String(aFile + fileSep);
        
        File configFile = new File(aFile + fileSep + "clioconfig.txt");
        if (configFile.exists()) {
            // With a config file, keys it does not contain stay null; the defaults below apply
            // only when the file is absent.
            readConfig(configFile);
        } else {
            clioPath = thisDir;
            xsltCommand = "";
            quipCommand = "";
            // Unlike a configured schema path, this default has no trailing separator.
            schemaPath = thisDir + "schemas";
        }
    }
    
    public String getClioPath() {
        return clioPath;
    }
    
    public String getXSLTCommand() {
        return xsltCommand;
    }
    
    public String getQuipCommand() {
        return quipCommand;
    }
    
    public String getSchemaPath() {
        return schemaPath;
    }
    
    private void readConfig(File configFile) {
        BufferedReader in = null;
        try {
            in = new BufferedReader (new FileReader (configFile));
        } catch (FileNotFoundException e) {
            System.out.println ("Could not find config file " + e);
        }
        
        try {
            String line;
            // lines starting with '#' are comments; others are "key: value"
            while ((line = in.readLine ()) != null) {
                // Keys match only at the very start of a line and ignore case; a line with leading
                // spaces is skipped.
                if (line.startsWith("#"))
                    continue;
                
                if (line.toLowerCase().startsWith("clio:")) {
                    // The text after "clio:" is trimmed and upper-cased, and a separator is added,
                    // e.g. "clio: /opt/x" gives "/OPT/X/".
                    clioPath = line.substring(5).trim().toUpperCase();
                    if (!clioPath.endsWith(fileSep))
                        clioPath = clioPath + fileSep;
                }
                if (line.toLowerCase().startsWith("xslt:")) {
                    // A key that appears again overrides the earlier value.
                    xsltCommand = line.substring(5).trim().toUpperCase();
                }    
                if (line.toLowerCase().startsWith("quip:")) {
                    quipCommand = line.substring(5).trim().toUpperCase();
                }
                if (line.toLowerCase().startsWith("schemas:")) {
                    // Skips the 8 characters of "schemas:".
                    schemaPath = line.substring(8).trim().toUpperCase();
                    if (!schemaPath.endsWith(fileSep))
                        schemaPath = schemaPath + fileSep;
                }   
            }
        } catch (IOException e) {
            System.out.println ("Could not read from config file" +e);
        }
    }
    
    public String toString() {
        String output = "";
        output += "ClioDir = " + getClioPath() + "\n";
        output += "QuipCommand = " + getQuipCommand() + "\n";
        output += "XSLTCommand = " + getXSLTCommand() + "\n";
        output += "Schemas = " + getSchemaPath() + "\n";    
        return output;
    }
    
}
