package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 *  This represents a mapping constraint in an NR Schema.  A VC is specified
 *  as a set of source Paths, a target Path, and an equality condition.
 */
public class VC extends Node {

    /** The source paths queried by the mapping. */
    private Vector /* of Path */ _srcPaths;

    /** The target path constructed by the mapping. */
    private Path _tgtPath;

    /** The equality condition for the mapping. */
    private BinOpEqual _cond;

    /** The name of the mapping. */
    private String _name;

    /**
     * Create a new VC node.
     * @param name The name of the mapping.
     * @param srcPaths The source paths queried by the mapping.
     * @param tgtPath The target path.
     * @param cond The equality predicate (WHERE clause).
     */
    public VC(String name, Vector srcPaths, Path tgtPath, BinOpEqual cond) {
        _name = name;
        _srcPaths = srcPaths;
        _tgtPath = tgtPath;
        _cond = cond;
    }

    /** Get the name of the mapping. */
    public String getName() {
        return _name;
    }

    /** Get the list of source paths.
     * @return <code>Vector</code> of source paths
     */
    public Vector getSourcePaths() {
        return _srcPaths;
    }

    /** Get the target path of the mapping. */
    public Path getTargetPath() {
        return _tgtPath;
    }

    /** Get the equality condition for the mapping. */
    public BinOpEqual getCondition() {
        return _cond;
    }

    /** Set the equality condition for the mapping. */
    public void setCondition(BinOpEqual cond) {
        _cond = cond;
    }

   /** Renders the value correspondence (the right side of the condition)
    * for display in the UI.
    @param ctx The context used to resolve the paths.
    @return The rendered value correspondence.
    */
   public String toStringForUI(Context ctx) {
      // Copy the list so that appending the target path leaves _srcPaths unchanged.
      Vector paths = (Vector) _srcPaths.clone();
      paths.add(_tgtPath);

      // extract the expression
      Object[] args = new Object[3];
      // The visitor reads its arguments by position: the rendering flag, the paths with the target
      // last, then the context. TRUE selects the UI form.
      args[0] = Boolean.TRUE;
      args[1] = paths;
      args[2] = ctx;

      // Only the right side of the condition is rendered.
      return (String) (_cond.getRight().
            accept(Visitors.ClioUIExpressionVisitorVar, args));
   }

   /** Renders the value correspondence (the right side of the condition)
    * for display in the function editor.
    @param ctx The context used to resolve the paths.
    @return The rendered value correspondence.
    */
   public String toStringForFunctionEditor(Context ctx) {
      // Copy the list so that appending the target path leaves _srcPaths unchanged.
      Vector paths = (Vector) _srcPaths.clone();
      paths.add(_tgtPath);

      // extract the expression
      Object[] args = new Object[3];
      // FALSE selects the function editor form. The rest of the layout is the same as in
      // toStringForUI.
      args[0] = Boolean.FALSE;
      args[1] = paths;
      args[2] = ctx;

      return (String) (_cond.getRight().
            accept(Visitors.ClioUIExpressionVisitorVar, args));
   }

    /** {@inheritDoc} */
    public Object accept(Visitor visitor, Object data) {
        return visitor.visit(this, data);
   }

   /** Returns the source XPaths, the target XPath, the UI rendering and
    * the function editor rendering, in that order.
    */
   public Vector toXPath(Context ctx) {
       // Always holds four entries: the source XPaths as a Vector in source order, the target
       // XPath, the UI text and the function editor text. Callers read them by position.
       Vector returnVal = new Vector(5);
       Vector sourcePaths = new Vector(_srcPaths.size());
       for (int i = 0; i < _srcPaths.size(); i++) {
          sourcePaths.add( ( (Path) _srcPaths.elementAt(i)).toXPath(ctx));
       }
       returnVal.add(sourcePaths);
       returnVal.add(_tgtPath.toXPath(ctx));
       returnVal.add(toStringForUI(ctx));
       returnVal.add(toStringForFunctionEditor(ctx));
       return returnVal;
   }

    /** {@inheritDoc} */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(0, buf, null);
        return buf.toString();
    }

    /** {@inheritDoc} */
    public void toString(int indent, StringBuffer buf, Object data) {
        // Sources are printed at indent 1, one per line, followed by the target and the condition.
        buf.append("VC: " + _name + "\n" + "SOURCE:\n");

        int s = _srcPaths.size();
        for (int i = 0; i < s; i++) {
            Path p = (Path) _srcPaths.elementAt(i);
            p.toString(1, buf, data);
            buf.append("\n");
        }

        buf.append("TARGET: \n");
        _tgtPath.toString(1, buf, data);
        buf.append("\n");
        buf.append("COND: ");
        _cond.toString(0, buf, data);
        buf.append("\n");
    }
}
