/*
 * Pairs a sequence number with an exception; EventManager compares this number to its handled
 * mark.
 */
package com.ibm.clio.nrengine;

class LogEntry {
    int logID;
    EngineException event;
    
    
    public LogEntry( int id, EngineException e ) {
        logID = id;
        event = e;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( logID + " - ");
        sb.append( event.toString() );
        return sb.toString();
    }
}
