package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class QuipWrapper
{
	static final transient boolean debug = false;

	/**
	 * The input file is never read by the overload below, so passing null changes nothing.
	 */
	public static String executeQuery(ClioModel model, String query,
	                                  String quipCall, String resultFilename, String queryFilename)
		throws EngineException
	{
		return executeQuery(model, query, (File)null, quipCall, resultFilename, queryFilename);
	}

	public static String executeQuery(ClioModel model, String query, File inputFile,
	                                  String quipCall, String resultFilename, String queryFilename)
		throws EngineException
	{

		StringBuffer dosCall = new StringBuffer();
		StringBuffer buffer = new StringBuffer();

            // REPEATEDLY ASSIGN SOURCE FILE AWAITING OK FROM USER.
            String actualQuery = query;
            // While the query still holds the placeholder text, the user is asked for a source
            // instance and the union query is rebuilt. This repeats until the placeholder is gone.
            // Cancelling returns null before anything runs.
            for(int index = actualQuery.indexOf("input XML file goes here"); index >= 0;
                index = actualQuery.indexOf("input XML file goes here"))
            {

                // Requires the model's frame to be a ClioGUI.
                if (!((ClioGUI)model.getFrame()).assignSourceInstance())
                    return null;
		((ClioGUI)model.getFrame()).queryButtonPressed(model);
                actualQuery = model.getMappingState().getUnionXQueries();
            }

		//write query to the query file

		File queryFile = new File(queryFilename);
		try {
			FileWriter writer = new FileWriter(queryFile);
			writer.write(actualQuery);
			writer.close();
		} catch (IOException e) {
			// A write failure is logged and nothing is run.
			Engine.LOG(EngineException.fatalError(e.toString(),"File I/O Error"));
		}

		// quipCall must not be null, and empty selects the default path. The command becomes
		// "<quip> -o <result> <query>". It is split on whitespace, so names with spaces
		// become separate arguments.
		if (quipCall.length()>0)//has been passed in as an argument
				dosCall.append (quipCall + " ");
		else
				dosCall.append ("c:\\quip\\quip.exe ");

		dosCall.append ("-o ");
		dosCall.append (resultFilename);
        dosCall.append (" ");
		dosCall.append (queryFilename);

		System.out.println("The query command: " + dosCall.toString());

        try {
                Process quip = new ProcessBuilder(dosCall.toString().split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

                //use the waitFor() method to ensure query processing completed before we try to read its file output
                quip.waitFor();
		}
		catch (IOException e) {
				Engine.LOG(EngineException.fatalError(e.toString(), "QuiP processing error"));
		}
		catch (InterruptedException e) {
				System.out.println("Executing query: " + e);
				return null;
		}


		System.out.println("The result of the XQuery execution is in " + resultFilename);
		Engine.LOG("XQuery execution result in '" + resultFilename + "'.");

                //read the result file into a string
		    File resultFile = new File(resultFilename);
		    try {
		            BufferedReader reader = new BufferedReader(new FileReader(resultFile));
		            String line;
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

	private static String makeEscaped(String inputPath) {
			String outputPath = "";
			int pos1 = inputPath.indexOf("\\");
			int pos2 = 0;
			while (pos1 > -1)
			{
				outputPath += inputPath.substring(pos2,pos1);
				outputPath += "\\\\\\\\";
				pos2 = pos1 + 1;
				pos1 = inputPath.indexOf("\\", pos2);
			}
		return outputPath;
	}
}
