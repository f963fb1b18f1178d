package com.ibm.clio.nrengine.util;

import java.util.HashMap;

/* A group of AClocks */
public class WallClock {
    /**
     * Created on the first registerClock. Any lookup before the first createClock dereferences
     * null and throws NullPointerException.
     */
    static HashMap clocks;
    

    /** Create a new (inactive clock) and register under this name inside class definition */
    public static void createClock(String clockName) {
        AClock clock = new AClock();
        // Registering a name that already exists replaces its clock.
        registerClock(clockName, clock);
    }

    /** Start stopped clock at 0. If this clock is not defined, report it. */
    public static void startClock(String name) {
        // Unknown names are reported on standard output, not thrown. The timing calls return 0 for
        // them.
        AClock clock = (AClock) clocks.get(name);
        if (clock == null) {
            java.lang.System.out.println("Unknown clock '" + name + "'.");
            return;
        }
        else clock.reset();
    }

    /** Create a clock and start it. */
    public static void createAndStartClock(String name) {
        createClock(name);
        startClock(name);
    }

    /** Get time elapsed since the last reset */
    public static float getElapsedTime(String name) {
        AClock clock = (AClock) clocks.get(name);
        if (clock == null) {
            java.lang.System.out.println("Unknown clock '" + name + "'.");
            return 0;
        }
        else return clock.lap();
    }
    
    /** Stop the clock and return its elapsed time */
    public static float stopClock(String name) {
        AClock clock = (AClock) clocks.get(name);
        if (clock == null) {
            java.lang.System.out.println("Unknown clock '" + name + "'.");
            return 0;
        }
        else return clock.stop();
    }

    /** Print elapsed time and remove the clock */
    public static void dumpClock(String name) {
        // The clock is removed before printing, so later calls with this name report it as
        // unknown.
        AClock clock = (AClock) clocks.remove(name);
        if (clock == null) {
            System.out.println("Unknown clock '" + name + "'.");
        }
        else System.out.println("Time Elapsed for " + name + ": " 
            + clock.lap() + " s");
    }
    
    /** Returns the clock's description as a string, rather than printing
        it as dumpClock does */
    public static String print(String name) {
    	// This is a lookup only, so the clock stays registered.
    	AClock clock = (AClock) clocks.get(name);
        if (clock == null) 
            return new String("Unknown clock '" + name + "'.");
        else 
            return clock.toString();
    }

    static void registerClock(String name, AClock clock) {
        if (clocks == null)
            clocks = new HashMap();

        clocks.put(name, clock);
    }
    
    static void removeClock(String name) {
        clocks.remove(name);
    }
    public static void main(String[] args) {
        createAndStartClock("Clock_A");
        createAndStartClock("Clock_B");
        
        try{
            Thread.sleep(2000);
            float time1=getElapsedTime("Clock_A");
            System.out.println("Time 1 = " + time1);
            System.out.println(print("Clock_A"));
            System.out.println("End of clock_B = " + stopClock("Clock_B"));
            Thread.sleep(3000);
            float time2=stopClock("Clock_A");
            System.out.println("Time 2 = " + time2);
            System.out.println(print("Clock_A"));
        }
        catch(InterruptedException e) {}
        java.lang.System.out.println("Done!");
    }

}
