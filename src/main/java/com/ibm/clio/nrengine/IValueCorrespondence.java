package com.ibm.clio.nrengine;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>IValueCorrespondence</code> is an internal representation 
 * of value correspondences.
 */
 
public class IValueCorrespondence {
    // The name of a value correspondence is a string composed
    // by the source paths (separated by comma) and the target
    // paths, separated by "=>"
    private String _name;
    /**
     * Holds String paths, and getSourcePath casts to String.
     */
    private Vector _srcPaths;
    protected String _trgPath;
    
    // Value correspondence might have functions.
    private String _fncBody;
      
    /**
     * Creates a new <code>IValueCorrespondence</code> instance.
     *
     * @param srcPaths a source path in its internal format
     * @param trgPath  a target path in its internal format
     * @param fncBody  the function's body
     */
    public IValueCorrespondence(Vector srcPaths, String trgPath, String fncBody){
      this( srcPaths, trgPath );
      
      // With a null body, the template set by the other constructor stays.
      if (fncBody != null)
          _fncBody = fncBody;
    }

    /**
     * Creates a new <code>IValueCorrespondence</code> instance.
     *
     * @param srcPaths a source path in its internal format
     * @param trgPath  a target path in its internal format
     */
    public IValueCorrespondence(Vector srcPaths, String trgPath){
      StringBuffer buf = new StringBuffer();
      for (int i=0; i < srcPaths.size(); i++) {
          buf.append(srcPaths.elementAt(i));
          if (i < srcPaths.size() - 1) // Not last element
              buf.append(",");
      }
        
      buf.append("=>");
      buf.append(trgPath);
      // Example: sources ["a","b"] and target "t" give the name "a,b=>t".
      _name = buf.toString();  
      _srcPaths = srcPaths;
      _trgPath = trgPath;
      // Must follow the assignment of _srcPaths, because initialBody reads the source list.
      _fncBody = initialBody();
    }

    public Vector getSourcePaths() {
        return _srcPaths;
    }

    public String getSourcePath(int i) {
        return (String)(_srcPaths.elementAt(i));
    }

    public String getFunctionBody() {
        return _fncBody;
    }

    void setFunctionBody(String body) {
        _fncBody = new String(body);
    }
    
    public String getTargetPath() {
        return _trgPath;
    }
    
    public String getName() {
      return _name;
    }
    
    public String toString() {
      return getName();
    }
    
    /**
     * Format is name TAB comma-separated sources TAB target TAB body, and the String constructor
     * reads this back.
     */
    public String toFile() {
      StringBuffer buf = new StringBuffer();
      buf.append( _name ); buf.append( "\t" );
      for ( int i = 0; i < _srcPaths.size(); i++ ) {
          if ( i > 0 ) buf.append(",");
          buf.append( _srcPaths.elementAt(i) ); 
      }
      buf.append( "\t" );
      buf.append( _trgPath ); buf.append( "\t" );
      buf.append( getFunctionBody() );
      return buf.toString();
    }
    
    public IValueCorrespondence(String fromFile) {
      // StringTokenizer merges adjacent tabs, so each of the four fields must be non-empty and
      // tab-free, or nextToken throws.
      java.util.StringTokenizer st = new java.util.StringTokenizer(fromFile,"\t");
      _name = new String(st.nextToken());
      String sourcePaths = new String(st.nextToken());
      _trgPath = new String(st.nextToken());
      _fncBody = new String(st.nextToken());
      
      // Build list of source paths from srcPaths
      StringTokenizer spTokens = new StringTokenizer(sourcePaths,",");
      // Split on commas, so a source path cannot contain a comma.
      _srcPaths = new Vector(spTokens.countTokens());
      while (spTokens.hasMoreTokens()) {
        String srcPath = spTokens.nextToken();
        _srcPaths.add( srcPath );
      }
    }  
    
    public boolean equals(Object o) {
      // Equality is by name. Any argument other than an IValueCorrespondence throws
      // ClassCastException.
      IValueCorrespondence otherVC = (IValueCorrespondence)o;
      return toString().equals(otherVC.toString());
    }
    
    public int hashCode() {
      return toString().hashCode();
    }
    
    /**
     * Indicates if this value correspondence has a function with a body
     * different from the initial function body.
     */
    protected boolean hasFunction() {
      // A body equal to the generated template does not count as a function.
      String initialBody = initialBody();
      if (_fncBody != null && _fncBody.length() > 0 && !_fncBody.equals(initialBody))
        return true;
      return false;
    }
    
    /** 
     * Constructs a function body template for the value correspondence.
     * @return a string with the function body template for the VC.
     */
    private String initialBody() {
      // One source gives "${0}", three give "functionOf(${0},${1},${2})", and none give "".
      if (this.getSourcePaths().size() == 1) {
        return "${0}";
      }
      else if (this.getSourcePaths().size() > 1) {
                

        StringBuffer sb = new StringBuffer("functionOf");
        sb.append("(");
        for (int i = 0; i < this.getSourcePaths().size(); i++) {
          if (i > 0)
            sb.append(",");
          sb.append("${");
          sb.append(new Integer(i).toString());
          sb.append("}");
        }
        sb.append(")");
        return sb.toString();
      }
      return "";
    }
    
}
