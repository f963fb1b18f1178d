/*
 * Times phases with one shared static timestamp and prints statistics for each schema. reset
 * starts the timer. elapsedTime, dumpCheckPoint and countTime measure in milliseconds from the
 * last reset or checkpoint, and the last two restart the timer after printing. Before the first
 * reset the timestamp is 0, so elapsed values count from the epoch.
 */
package com.ibm.clio.statistics;

import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.deBruijn.Context;

import java.util.Vector;

public class StatsCounter {
  private static long _prevTime;

  public static void reset() {
    _prevTime = System.currentTimeMillis();
  }


  public static long elapsedTime() {
    return System.currentTimeMillis() - _prevTime;
  }

  public static void dumpCheckPoint(String msg) {
    long mills = System.currentTimeMillis();
    System.out.print(""+(mills - _prevTime) + " time units" +
                     "\nCheckPoint: " + msg + " ...... ");
    System.out.flush();
    _prevTime = System.currentTimeMillis();
  }

  public static void countTime() {
    long mills = System.currentTimeMillis();
    System.out.print(""+(mills - _prevTime) + " time units" +"\n");
    System.out.flush();
    _prevTime = System.currentTimeMillis();
  }

  /**
   * Runs SchemaCounterVisitor over ctx and prints one line for each variable binding.
   */
  public void printSchemaStats(Context ctx)
  {
	SchemaCounterVisitor visitor = new SchemaCounterVisitor();
	Vector v = visitor.analyzeContext(ctx);
	int maxi = v.size();
	for (int i=0; i < maxi; i++) {
		System.out.println(v.elementAt(i));
	}
  }



   public static void main(String[] args) throws Exception {
       Vector schemas = new Vector();

       schemas.add(new String("file:U:/Schemas/MGD.xsd"));

       IEngine engine;
       int imax = schemas.size();
       for (int i = 0; i < imax; i++) {
           // Each schema gets a fresh engine and a restarted timer before its context is analyzed.
           engine = new IEngine(null);
           System.out.println("Stats for : " + schemas.elementAt(i).toString() );
           System.out.print("\tLoading time: ");
           reset();
           System.err.println("NEED TO CHANGE loadSourceSchema() to new interface -- Jordan 10/31/2002");
           Context ctx = engine.getContext();

           StatsCounter count = new StatsCounter();
           count.printSchemaStats(ctx);

           System.out.println();
       }

   }

}
