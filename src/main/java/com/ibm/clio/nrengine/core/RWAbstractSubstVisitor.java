package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.util.AssociativeArray;

/**
 * Contains common methods shared by all RWSubstVisitors
 * 
 *
 */

public class RWAbstractSubstVisitor extends VisitorImpl
{
    /**
     * Returns path before a separator, or the entire string if there is no path.
     *
     */
    protected static String substrBefore(String str, char ch) {
        // For "a.b.c" with '.', the result is "a". With no separator the whole string is returned.
        int pos = str.indexOf(ch);
        if (pos != -1)
            return str.substring(0, pos);
        return str;
    }
    
    /**
     * Returns the path after a separator, or null if there is no path.
     *
     */
    protected static String trimBefore(String str, char ch) {
        // For "a.b.c", the result is "b.c". For "a", the result is null.
        int pos = str.indexOf(ch);
        if (pos != -1)
            return str.substring(pos + 1);
        return null;
    }
    
    /**
     * Return true if the UnOpProj comes from the specified variable.
     * Assume that if a UnOpProj is not on a SchemaVariable or LocalVariable, it is on another UnOpProj.
     */
    protected static boolean isFromSpecVar(UnOpProj proj, int varIdx, boolean isLocal) {
        Expression exp = proj.getExp();
        if (!isLocal && exp instanceof SchemaVariable) {
            SchemaVariable sv = (SchemaVariable)exp;
            if (sv.getIndex() == varIdx)
                return true;
        }
        else if (isLocal && exp instanceof LocalVariable) {
            LocalVariable lv = (LocalVariable)exp;
            if (lv.getIndex() == varIdx)
                return true;
        } else if (exp instanceof UnOpProj) {
            // Walks down nested projections to the variable at the bottom. isLocal decides which
            // kind of variable's index is compared.
            return isFromSpecVar((UnOpProj)exp, varIdx, isLocal);
        }
        return false;
    }
    
    /**
     * Returns part of the RecordValue referred to by the path.
     * If the path is not found in the RecordValue, an Exception is thrown
     */
    protected static Expression getSourceExpression(String pathStr, RecordValue rcdv) {
        String label = substrBefore(pathStr, '.');
        
        AssociativeArray fields = rcdv.getFields();
        // The first field with a matching name wins.
        for (int i = 0; i < fields.size(); i++)
            if (label.equals(((Label)fields.keyAt(i)).getName())) {
               Expression exp = (Expression)fields.elementAt(i);
               // The search descends only into RecordValue fields. A non-record field is returned
               // even if the path has more segments.
               if (exp instanceof RecordValue)
               {
                  // A record field at the last segment is returned whole. For "a.b", with a a
                  // record holding b, the result is b's expression.
                  if (pathStr.indexOf('.') == -1)
                  {
                      return exp;
                  }
                  else
                  {
                     return getSourceExpression(trimBefore(pathStr, '.'), (RecordValue)exp);
                  }
               }
               else
                   return exp;
        }
        
        // Thrown when any segment's label is absent at its level.
        throw new RuntimeException("Target expression not found in rules: "+pathStr);
    }
    
    
}
