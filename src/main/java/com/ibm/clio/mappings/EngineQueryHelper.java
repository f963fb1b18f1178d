/*
 * Turns chosen query indexes of an engine into generated query text: getSkeletonsByIndexes fetches
 * the skeletons in the given order, and each public method passes them to one generator, which is
 * XQuery, logical mapping, SQL/XML, SQL-92 or one of two XSLT generators. The two execute methods
 * go further and run a pair of XSLT scripts back to back on an input document through runScripts.
 * No state is kept between calls; each call builds a fresh generator.
 */
package com.ibm.clio.mappings;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.queryGeneration.QueryGenerator;
import com.ibm.clio.queryGeneration.relational.sql.SqlQueryGenerator;
import com.ibm.clio.queryGeneration.xml.logicalMapping.LogicalMappingGenerator;
import com.ibm.clio.queryGeneration.xml.sqlx.SQLXGenerator;
import com.ibm.clio.queryGeneration.xml.xquery.XQueryGenerator;
import com.ibm.clio.queryGeneration.xml.xsltMinimalUnion.XSLTGeneratorMU;
import com.ibm.clio.queryGeneration.xml.xsltMinimalUnion.XSLTTransformer;
import com.ibm.clio.queryGeneration.xml.xsltNested.XSLTGenerator;

import java.io.File;
import java.util.Hashtable;

/**
 * Helper for generating queries from the query skeletons of an engine.
 */

public final class EngineQueryHelper {
    public static String[] getXQueries(Engine engine, String inputFile) {
         // Covers every query: a count of 3 gives indexes {0, 1, 2}, and a count of 0 gives an
         // empty array.
         int[] indexes = new int[engine.getQueryCount()]; 
                                          
          for (int i = 0; i < indexes.length; i++)
              indexes[i] = i;
                                          
          return getXQueries(engine, indexes, inputFile);
     }
         
    public static String[] getXQueries(Engine engine, int[] indexes, String inputFile) {
       XQueryGenerator qGen = new XQueryGenerator(engine);
       QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
       return qGen.getQueries(skeletons, inputFile);
    } 
    
    public static String getLogicalMappingTerms(Engine engine, int[] indexes, String leadingWhiteSpace) {
        LogicalMappingGenerator lGen = new LogicalMappingGenerator(engine);
        QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
        return lGen.getLogicalMappingTerms(skeletons, leadingWhiteSpace);
     } 

    /**
     * Builds the same skeletons, but the generator combines them into one union query; this
     * overload takes one input file, the next takes a table from names to files.
     */
    public static String getUnionXQueries(Engine engine, int[] indexes, String inputFile) {
       XQueryGenerator qGen = new XQueryGenerator(engine);
       QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
       return qGen.getUnionQueries(skeletons, inputFile);
    }
    
    public static String getUnionXQueries(Engine engine, int[] indexes, Hashtable nameToFileHash) {
       XQueryGenerator qGen = new XQueryGenerator(engine);
       QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
       return qGen.getUnionQueries(skeletons, nameToFileHash);
    } 

    public static String getUnionSQLXQueries(Engine engine, int[] indexes) {
       QueryGenerator qGen = new SQLXGenerator(engine);
       QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
       return qGen.getUnionQueries(skeletons);
    }    

    public static String[] getSQL92Queries(Engine engine, int[] indexes) {
        QueryGenerator qGen = new SqlQueryGenerator(engine);
        QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
        return qGen.getQueries(skeletons);
    }
    
   public static String getUnionSQL92Queries(Engine engine, int[] indexes) {
       QueryGenerator qGen = new SqlQueryGenerator(engine);
       QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
       return qGen.getUnionQueries(skeletons);
    }          
    
     /**
      * Returns the minimal-union scripts without running them; executeXSLTwMU runs the same
      * scripts.
      */
     public static String[] getMUXSLTQueries(Engine engine, int[] indexes) {
          XSLTGeneratorMU qGen = new XSLTGeneratorMU(engine);
          QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
          String [] scripts = qGen.getUnionXSLTs(skeletons);
          return scripts; 
         }    
  
     /**
      * Uses the nested generator's union scripts with duplicate removal; executeXSLT runs the same
      * ones.
      */
     public static String[] getXSLTQueries(Engine engine, int[] indexes) {
         XSLTGenerator qGen = new XSLTGenerator(engine);
         QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
         String [] scripts = qGen.getUnionQueriesWithDuplicateRemoval(skeletons);
         return scripts; 
        }                         
     
          /**
           * Returns the result of the second transform, or null when any step throws.
           */
          public static String executeXSLTwMU(Engine engine, int[] indexes, String inputDoc, String outputDoc) {
          XSLTGeneratorMU qGen = new XSLTGeneratorMU(engine);
          QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
          return runScripts(qGen.getUnionXSLTs(skeletons), inputDoc, outputDoc);
         }    
  
     public static void executeXSLT(Engine engine, int[] indexes, String inputDoc, String outputDoc) {
         XSLTGenerator qGen = new XSLTGenerator(engine);
         QuerySkeleton[] skeletons = getSkeletonsByIndexes(engine, indexes);
         // A null from runScripts, which covers any exception, becomes a RuntimeException here,
         // while executeXSLTwMU passes the null back to its caller.
         if (runScripts(qGen.getUnionQueriesWithDuplicateRemoval(skeletons), inputDoc, outputDoc) == null)
             throw new RuntimeException("XSLT execution failed");
        }

    /** Runs script [0] on inputDoc and script [1] on its output; writes outputDoc when given. */
    private static String runScripts(String[] scripts, String inputDoc, String outputDoc) {
        // The first script writes to a temporary file that becomes the input of the second; at
        // least two scripts are needed, otherwise the array access throws and null is returned.
        try {
            File tmp = File.createTempFile("clio", ".xml");
            // The temporary file is deleted when the JVM exits, not when this call ends.
            tmp.deleteOnExit();
            XSLTTransformer transformer = new XSLTTransformer();
            transformer.transform(inputDoc, scripts[0], tmp.getPath());
            return transformer.transform(tmp.getPath(), scripts[1], outputDoc);
        } catch (Exception e) {
            Engine.LOG("XSLT execution failed: " + e);
            return null;
        }
    }                       
        
    /**
     * The output follows the order of indexes, so a repeated index gives the same skeleton twice.
     */
    public static QuerySkeleton[] getSkeletonsByIndexes(Engine e, int[] indexes) {
        QuerySkeleton[] skeletons = new QuerySkeleton[indexes.length];
        for (int i = 0; i < indexes.length; i++)
            skeletons[i] = e.getQuerySkeleton(indexes[i]);
        return skeletons;
    }
}
