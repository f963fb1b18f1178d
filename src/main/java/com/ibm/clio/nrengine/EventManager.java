/*
 * Keeps an in-memory log of engine exceptions, numbering each one from a counter shared by all
 * instances, and echoes each entry to an optional output stream. Entries numbered at or after a
 * handled mark count as new for getNewEvents and the severity filters. markAllHandled moves the
 * mark to the counter and clears the error flag.
 */
package com.ibm.clio.nrengine;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Vector;

public class EventManager {

    /**
     * Static, so numbering continues across all managers, and clearLog does not reset it.
     */
    static public int eventCount = 0;

    OutputStream _logStream;
    Vector _log = new Vector();
	int _lastHandled;
	boolean _hasUnhandledError;
	
	public EventManager(OutputStream out) {
	    _logStream = out;
		_hasUnhandledError = false;
	}
	
	public void add(EngineException event) {
	    LogEntry entry = new LogEntry( eventCount++, event );
	    _log.add( entry );
	    // Severity 1 marks an error
	    _hasUnhandledError = _hasUnhandledError || (event.severity == EngineException.FATAL);
	    
	    // The entry text is written with no line separator and in the default charset; a failed
	    // write only prints to standard error, and the entry stays logged.
	    if ( _logStream != null ) {
	        try {
		        _logStream.write( entry.toString().getBytes() );
		        _logStream.flush();
	        } catch( IOException io ) {
	            System.err.println("LOG: "+io);
	        }
	    }
	}
	
	public void clearLog() {
	    _log = new Vector();
	    markAllHandled();
	}
	
	public Collection getEvents() {
	    Vector allEvents= new Vector( _log.size() );
	    int s = _log.size();
	    for( int i = 0; i < s; i++ ) {
	        LogEntry le = (LogEntry)_log.elementAt(i);
	        allEvents.add( le.event );
	    }
	    return allEvents;
	}
	
	
	public boolean hasUnhandledEvents() {
	    // The counter is shared, so an add on any instance makes this true.
	    return _lastHandled != eventCount;
	}
	
	public boolean hasUnhandledErrors() {
		return _hasUnhandledError;
	}
	
	protected Collection getUnhandled(int type) {
	  Vector unhandled = (Vector) getNewEvents();
	  // Removing an element shifts later ones left, so i-- keeps the next element from being
	  // skipped.
	  for( int i = 0; i < unhandled.size(); i++ ) {
		  EngineException cee = (EngineException) unhandled.elementAt(i);
	      if ( cee.severity != type ) {
	          unhandled.remove(i);
	          i--;
	      }
	  }
	  return unhandled;
	}

	public Collection getUnhandledErrors() {
		return getUnhandled( EngineException.FATAL );
	}

	public Collection getUnhandledWarnings() {
		return getUnhandled( EngineException.WARNING );
	}

	public Collection getUnhandledMessages() {
		return getUnhandled( EngineException.MESSAGE );
	}
	
	public void markAllHandled() {
	    _lastHandled = eventCount;
		_hasUnhandledError = false;
	}
	
	public Collection getNewEvents() {	    
	    Vector unhandled = new Vector();
	    int s = _log.size();
	    for( int i = 0; i < s; i++ ) {
	        LogEntry le = (LogEntry)_log.elementAt(i);
	        // Example: after three adds the counter is 3 and markAllHandled sets the mark to 3;
	        // the next add gets id 3, which passes this test.
	        if ( le.logID >= _lastHandled ) {
	            unhandled.add( le.event);
	        }
	    }
	    return unhandled;
	}
	
	public void close() {
	    if ( _logStream != null ) {
	        try {
				_logStream.close();
			} catch (IOException e) {
			}
	    }
	}
}
