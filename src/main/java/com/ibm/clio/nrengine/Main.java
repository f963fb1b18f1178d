package com.ibm.clio.nrengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * <p>
 * Program's arguments:
 * <code>-s &lt;schema file&gt; -t &lt;translate program&gt; -f &lt;transformations file&gt; -o &lt;output file&gt;</code></p>
 */

public class Main {

  /**
   * Each of -s, -t, -f and -o needs a following value, -o may appear only once, and any other
   * argument throws.
   */
  public static void main(String[] args) {
    try {
      //Create engine
      IEngine engine = new IEngine(null);

      // Analyze method parameters
      int argNo = args.length;
      String outputFile = null;
      for (int i = 0; i < argNo; i++ ) {
          String currArg = args[i];
          if ( currArg.equals("-s") ) {
              // Schema parameter
              if ( i  == argNo - 1 )        // There is no parameter left
                  throw new RuntimeException("\nInvalid program arguments\n");
              else i++;                   // Skip parameter's file
          }
          else if ( currArg.equals( "-t" ) ) {
              // Translation program parameter
              if ( i  == argNo - 1 )        // There is no parameter left
                  throw new RuntimeException("\nInvalid program arguments\n");
              else i++;                   // Skip parameter's file
          }
          else if ( currArg.equals( "-f" ) ) {
              // Transformations file parameter
              if ( i  == argNo - 1 )        // There is no parameter left
                  throw new RuntimeException("\nInvalid program arguments\n");
              else i++;                   // Skip parameter's file
          }
         
          else if ( currArg.equals( "-o" ) ) {
              // User specified output file
              if ( outputFile != null )
                  throw new RuntimeException("\nInvalid program arguments: " +
                                             "only one output file is allowed\n");
              else if ( i  == argNo - 1 )        // There is no parameter left
                  throw new RuntimeException("\nInvalid program arguments\n");
              else {
                  // Consumes the value so that the loop skips it.
                  i++;                       // Skip parameter's file
                  outputFile = args[i];      // Memorize user specified output file
              }
          }
          else
              throw new RuntimeException("\nInvalid program option\n");
      }

      engine.getContext();
      
      engine.getVCContainer();
		// The user specified output file, or else a default relative path resolved against the working directory.
		PrintWriter pw = new PrintWriter( new FileOutputStream(new File(outputFile != null ? outputFile
		        : ".." + File.separator + "schemas" + File.separator + "Execution.log")) );
      pw.print( engine );
      pw.close();

    }
    catch (Exception e) {
        // Argument errors end up here too: they are printed and the process exits with a failure status.
        e.printStackTrace();
        System.exit(1);
    }
  }
  
}
