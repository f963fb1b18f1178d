package com.ibm.clio.nrengine.util;

/**
 * Static checkpoint timer
 *
 * Used for timing functions
 */

public class ApplClock {

   // time stamp values
   private static long _prevTime;
  
   public static void reset() {
     _prevTime = System.currentTimeMillis();
   }

   public static long elapsedTime() {
     return System.currentTimeMillis() - _prevTime;
   }

   // no new line
   public static void dumpCheckPoint(String msg) {
     long mills = System.currentTimeMillis();
     // The time printed belongs to the previous checkpoint, whose message was left without a
     // newline. Before any reset, _prevTime is 0.
     System.out.print((mills - _prevTime)+ " time units\nCheckPoint: " + msg + " ...... ");
     System.out.flush();
     // Read again after printing so output time is not charged to the next checkpoint.
     _prevTime = System.currentTimeMillis();
   }

  
}
