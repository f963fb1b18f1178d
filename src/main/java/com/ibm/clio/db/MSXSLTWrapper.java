package com.ibm.clio.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs an XSLT stylesheet through an external msxsl process. Query, input and result pass only
 * through files.
 */
public class MSXSLTWrapper
{
	static final transient boolean debug = false;
	/** Accept an input query, write it to a file, and pass the file name to msxsl.exe (Microsoft's XSL processor).
	 *  Defaults: The query is stored in a file called "query.xslt" ("distinct.xslt" for duplicate removal). This file
         *  along with the source file (the second argument of the function)
         *  is passed in to the MS XSL processor to execute the query and store the results in the output file.
         *  The fourth argument selects a query that only gets distinct values.
	 *  @param  query  The desired query to execute.  It will be stored in a file to be read by the MS XSL processor
         *  @param  inputFile The XML file with the source data
         *  @param  outputFile The file to store the data
         *  @param  isDuplicateRemoval Whether to only get the distinct values
         *  @param  msxslCall The location where the msxsl command is, otherwise passes in the default location
	 *  @return the string response of the XSL processor
	 */
	public static String executeQuery(String query, File inputFile, File outputFile, boolean isDuplicateRemoval, String msxslCall) 
	{
        StringBuffer buffer = new StringBuffer();


        final String RESULTFILENAME;
        final String QUERYFILENAME;

        // Only the output file's name is used and its directory is dropped. The result is written
        // and read relative to the working directory.
        RESULTFILENAME = outputFile.getName();
        // These fixed names live in the working directory, so two runs at once would overwrite
        // each other's query file.
        if (isDuplicateRemoval)
            QUERYFILENAME = new String("distinct.xslt");
        else
            QUERYFILENAME = new String("query.xslt");


        // Returns null for a missing input or a directory, before any file is written.
        if (inputFile == null) {
            System.out.println("MSXSLTWrapper: No valid XML file was assigned as source data");
            return null;
        }
        if (inputFile.isDirectory()) {
            return null;
        }

        //write query to a .xslt file
        File queryFile = new File(QUERYFILENAME);
        try {
            FileWriter writer = new FileWriter(queryFile);
            writer.write(query);
            writer.close();
        }
        catch (IOException e) {
            // On a write failure the run continues with whatever query file already exists.
            System.out.println("Writing query file: " + e);
        }


		// format: msxsl <sourcefile.xml> <stylesheet.xml> -o <resultfile>
            StringBuffer dosCall = new StringBuffer();
            // msxslCall must not be null, and an empty string selects the default path.
            // Runtime.exec splits the command on whitespace, so paths containing spaces become
            // separate arguments.
            if (msxslCall.length()>0)//has been passed in as an argument
                dosCall.append (msxslCall + " ");
            else
                dosCall.append ("C:\\msxsl\\msxsl ");
            dosCall.append (inputFile.getAbsoluteFile());
            dosCall.append (" " + QUERYFILENAME);
            dosCall.append (" -o " + RESULTFILENAME);
            System.out.println("The xslt query command: " + dosCall.toString());

			//execute the command
            Runtime r = Runtime.getRuntime();
			try {
                  			Process xslt = r.exec(dosCall.toString());
                  			xslt.getOutputStream().close();
                  			drain(xslt.getInputStream());
                  			drain(xslt.getErrorStream());
                             //use the waitFor() method to ensure query processing completed before we try to read its file output
							xslt.waitFor();
              		}
			catch (IOException exc) {
					System.out.println("Executing query: " + exc);
					return null;
			}
			catch (InterruptedException exc) {
					System.out.println("Executing query: " + exc);
					Thread.currentThread().interrupt();
					return null;
		    }

                            //get the result file into a stringbuffer and return it as a string
                    	File resultFile = new File(RESULTFILENAME);
                    	try {
                                 		BufferedReader reader = new BufferedReader(new FileReader(resultFile));
                                 		String line;
                                 		// Every line, including the last, ends with "\n" in the
                                 		// returned text.
                                 		while ((line = reader.readLine()) != null) {
                                           buffer.append(line);
                                           buffer.append("\n");
                                        }
                                       reader.close();
                                }
                              catch(IOException e) {
                                        System.out.println("Reading result file: " + e);
                                        return null;
                              }
                  	return buffer.toString();
	}

    /** Accept an input query and pass it to msxsl.exe (Microsoft's XSL processor).
	 *  Defaults: The query is stored in a file called "query.xslt". This file along with the source file
         *  (the second argument of the function)
         *  is passed in to the MS XSL processor to execute the query and store the results in a file called
         *  "tempOutputXSLT.xml"
	 *  @param  query  The desired query to execute.  It will be stored in a file to be read by the MS XSL processor
         *  @param  inputFile The XML file with the source data
         *  @param  msxslCall The location where the msxsl command is, otherwise passes in the default location
	 *  @return the string response of the XSL processor
	 */
    public static String executeQuery(String query, File inputFile, String msxslCall)
    {
        // Writes to tempOutputXSLT.xml in the working directory, with duplicate removal off.
        File tempOutputFile = new File("tempOutputXSLT.xml");
        return executeQuery(query, inputFile, tempOutputFile, false, msxslCall);
    }

    private static void drain(final InputStream in)
    {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) != -1) { }
                } catch (IOException e) {
                } finally {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

}
