/*
 * Keeps an ordered list of bindings, each pairing an XSDQName with a VarBind, TypeAbbBind,
 * TypeVarBind or ConstraintAbbBind and a schema side; a binding's position is the number used to
 * refer to it. addBinding appends, and the lookups scan from the end, so the newest binding with a
 * given name, side and kind shadows older ones. Per-side lists of root element names and schemas
 * let lookupVarBind qualify bare names. append merges another context and shifts the indices
 * inside its bindings.
 */
package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.compiled.CompiledEPCD;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Iterator;
import java.util.Vector;

/**
* Binds names to types or constraints.
* The purpose of the Context is to store all the global variables,
* accessible at any point of the compilation process. A context basically is a array:
* "Context variables" are numbers (indexes to the array). The types of variables in the context are
* either vars, tyvars, type abbreviations, or constraint abbreviations.
*
* xi: Ti,  where xi is a program variable, and Ti is a type
*
* X: *,    where X is a type variable
*
* T1: T2, where T1 is the type name, and T2 is its definition
*
* v: (T1, T2),  where v is an atomic constrint tableau variable, T1 represents
*  the root of its source, and the T2 represents the root of its target.
*
* Note that **  Fresh names **  are often added to the context during the execution of our
*  algorithms. In this respect, If the names we choose are not unique, then
*  unexpected behavior occurs.
*
* @see Binding
*/
public class Context implements Cloneable {
    /**
     * Names and their bindings are kept as parallel vectors: position i of each describes the same
     * binding, so every change must touch both.
     */
    private Vector _keys;
    private Vector _values;
    // pairs (root element name, schema) registered per side
    private Vector _sourceSchemas;
    private Vector _targetSchemas;

    public Context() {
        _keys = new Vector();
        _values = new Vector();
        _sourceSchemas = new Vector();
        _targetSchemas = new Vector();
    }

    /**
     * The key and value vectors are copied, so bindings added or removed in the copy leave the
     * original's list alone. The Binding objects themselves are shared, and the two schema vectors
     * are not copied, so both contexts share them.
     */
    public Object clone() {
        Context ctx = null;
        try {
            ctx = (Context) super.clone();
        } catch (Exception e) {
            throw new RuntimeException("Context cloning failed");
        }
        ctx._keys = (Vector) _keys.clone();
        ctx._values = (Vector) _values.clone();
        return ctx;
    }

    public void append(Context ctx) {
        // This count is taken before the loop because addBinding grows size(). Every incoming
        // binding lands at its old position plus this count: with 3 bindings here, ctx's positions
        // 0 and 1 become 3 and 4.
        int shiftNum = size();
        Object [] arg = new Object[3];
        arg[0] = new Integer(shiftNum);
        arg[1] = new Integer(0);
        arg[2] = Boolean.FALSE;
        int n = ctx.size();
        for (int i = 0; i < n; i++) {
            XSDQName var = (XSDQName)ctx._keys.elementAt(i);
            Binding bind = (Binding)ctx._values.elementAt(i);
            if (bind instanceof ConstraintAbbBind) {
                AtomicConstraint ac = ((ConstraintAbbBind)bind).getAtomicConstraint();
                ac.accept(Visitors.ShiftGlobalVisitorNoCloneVar, arg);
            } else if (bind instanceof TypeAbbBind) {
                Type t = ((TypeAbbBind)bind).getType();
                t.accept(Visitors.ShiftGlobalVisitorNoCloneVar, arg);
            } else if (bind instanceof VarBind) {
                Type t = ((VarBind)bind).getType();
                t.accept(Visitors.ShiftGlobalVisitorNoCloneVar, arg);
            } else if (!(bind instanceof TypeVarBind)) {
                throw new RuntimeException("UNKNOWN BINDING IN CTX");
            }
            addBinding(var, bind);
        }

        // Schema registrations from ctx go after this context's own, so getSchema still returns
        // the earlier one for a repeated root name.
        this._sourceSchemas.addAll(ctx._sourceSchemas);
        this._targetSchemas.addAll(ctx._targetSchemas);
    }

    /**
     * The binding is always appended at the end, even when the name is already bound, so a
     * repeated name shadows the older binding in later lookups. An unsupported Binding subclass
     * throws before anything is added.
     */
    public void addBinding(XSDQName name, Binding bind) {
        int pos = -1;

        if (bind instanceof VarBind) {
            pos = lookupVarBind(name, bind.getSchemaType());
        } else if (bind instanceof TypeAbbBind) {
            pos = lookupTypeAbbBind(name, bind.getSchemaType());
        } else if (bind instanceof TypeVarBind) {
            pos = lookupTypeVarBind(name, bind.getSchemaType());
        } else if (bind instanceof ConstraintAbbBind) {
            pos = lookupConstraintAbbBind(name, bind.getSchemaType());
        } else {
            throw new RuntimeException("Unsupported Kind of Binding");
        }

        _keys.addElement(name);
        _values.addElement(bind);
    }

    /**
     * These index accessors read the vectors directly; a position outside 0..size()-1 raises
     * ArrayIndexOutOfBoundsException from Vector.
     */
    public XSDQName getName(int i) {
        return (XSDQName)_keys.elementAt(i);
    }

    public Binding getBinding(int i) {
        return (Binding)_values.elementAt(i);
    }

    public int getSchemaType(int i) {
        return ((Binding)_values.elementAt(i)).getSchemaType();
    }

    /**
     * A name without a namespace URI is first qualified with the target namespace of a schema
     * registered on this side under that root element name, so a bare root name can match a
     * qualified key.
     */
    public int lookupVarBind(XSDQName name, int schemaKind) {
        if ((name.getNSURI() == null) || (name.getNSURI().length()==0)) {
            XSDSchema theSchema = getSchema(name.getName(),schemaKind);
            if (theSchema!=null) {
                name = XSDQName.createFrom(theSchema.getTargetNamespace(),name.getName());
            }
        }
        int retVal;

        // The inner while moves down to the next key equal to name. If that binding has the wrong
        // side or is not a VarBind, the outer decrement steps past it and the search goes on. For
        // keys a(VarBind,1), b, a(TypeAbbBind,1), looking up a on side 1 skips position 2 and
        // returns 0; -1 means no match.
        for (retVal = size()-1; retVal!=-1; retVal--) {
            while (retVal>=0) {
                if (_keys.elementAt(retVal).equals(name))
                    break;
                --retVal;
            }
            if (retVal==-1)
                return retVal;
            Binding b = (Binding)_values.elementAt(retVal);
            if (b.getSchemaType()!=schemaKind || !(b instanceof VarBind))
                continue;
            else
                return retVal;
        }
        return retVal;
    }

    /**
     * Uses the same backward search as lookupVarBind but accepts only a TypeAbbBind on the given
     * side, and the name is matched exactly with no namespace qualification.
     */
    public int lookupTypeAbbBind(XSDQName name, int schemaKind) {
        int retVal;

        for (retVal = size()-1; retVal!=-1; retVal--) {
            while (retVal>=0) {
                if (_keys.elementAt(retVal).equals(name)) {
                    break;
                }
                --retVal;
            }
            if (retVal==-1) {
                return retVal;
            }
            Binding b = (Binding)_values.elementAt(retVal);
            if (b.getSchemaType()!=schemaKind || !(b instanceof TypeAbbBind))
                continue;
            else
                return retVal;
            }
        return retVal;
    }

    /**
     * Uses the same backward search but accepts only a TypeVarBind on the given side.
     */
    public int lookupTypeVarBind(XSDQName name, int schemaKind) {
        int retVal;

        for (retVal = size()-1; retVal!=-1; retVal--) {
            while (retVal>=0) {
                if (_keys.elementAt(retVal).equals(name))
                    break;
                --retVal;
            }
            if (retVal==-1) {
                return retVal;
            }
            Binding b = (Binding)_values.elementAt(retVal);
            if (b.getSchemaType()!=schemaKind || !(b instanceof TypeVarBind))
                continue;
            else
                return retVal;
        }
        return retVal;
    }

    /**
     * Matches by string instead of XSDQName. Each key is rendered as its local name, or as
     * namespace URI, a colon and local name, and then checked through compare, so a qualified key
     * can match an unqualified name with the same local part. Returns the highest matching
     * position, or -1.
     */
    public int lookupTypeVarBind2(String name, int schemaKind) {
        for (int i = size()-1; i >= 0; i--) {
            XSDQName qn = (XSDQName)_keys.elementAt(i);
            String key = (qn.getNSURI() == null || qn.getNSURI().length() == 0)
                ? qn.getName() : qn.getNSURI() + ":" + qn.getName();
            Binding b = (Binding)_values.elementAt(i);
            if (b.getSchemaType()!=schemaKind || !(b instanceof TypeVarBind))
                continue;
            else if (compare(key, name))
                return i;
        }
        return -1;
    }

    /**
     * Uses the same backward search but accepts only a ConstraintAbbBind on the given side.
     */
    private int lookupConstraintAbbBind(XSDQName name, int schemaKind) {
        int retVal;

        for (retVal = size()-1; retVal!=-1; retVal--) {
            while (retVal>=0) {
                if (_keys.elementAt(retVal).equals(name))
                    break;
                --retVal;
            }
            if (retVal==-1)
                return retVal;
            Binding b = (Binding)_values.elementAt(retVal);
            if (b.getSchemaType()!=schemaKind || !(b instanceof ConstraintAbbBind))
                continue;
            else
                return retVal;
        }
        return retVal;
    }

    public int size() {
        return _keys.size();
    }

   /**
     * Find out the types of the schema roots in the environment.  <br>
     * Return an associative list mapping a root name to its type.
     */
    public AssociativeArray collectSchemaRoots(int schemaKind, int startPoint) {
        // Only VarBind entries at startPoint or later are collected, in position order. A name
        // already in the result makes AssociativeArray throw DuplicateException, which is rethrown
        // unchecked.
        try{
            AssociativeArray result = new AssociativeArray();
            int n = size();
            for (int i = startPoint; i < n; i++) {
                XSDQName var = (XSDQName)_keys.elementAt(i);
                Binding bind = (Binding)_values.elementAt(i);
                if (bind instanceof VarBind) {
                    VarBind varBind = (VarBind)bind;
                    // 1 = source, 2 = target, 0 = both sides
                    boolean getIt =
                        (schemaKind==1 || schemaKind==2)
                            && varBind.getSchemaType()==schemaKind;
                    getIt = getIt || (schemaKind==0);
                    if (getIt) {
                        varBind = (VarBind)bind;
                        Type ty = varBind.getType();
                        result.addElement(var, ty);
                    }
                }
            }
            return result;
        }catch(DuplicateException e){
            throw new RuntimeException("\nContext:collectSchemaRoots - Two schema roots with the same name\n");
        }
    }

  /**
   * Get all the constraints in the context.  Return the result
   * as a Vector that contains pairs (name, epcd) where the
   * name is a string, and epcd is the CompiledEPCD object
   */
    public Vector collectConstraints(int schemaKind, int maxRecDepth) {
        // Walks every position from 0 and keeps ConstraintAbbBind entries on the requested side,
        // or all of them for kind 0. Only the local name is kept, so the namespace is dropped, and
        // each call builds a new CompiledEPCD with this context and maxRecDepth.
        Vector result = new Vector();
        int n = size();
        for (int i = 0; i < n; i++) {
            String var = ((XSDQName)_keys.elementAt(i)).getName();
            Binding bind = (Binding)_values.elementAt(i);
            if (bind instanceof ConstraintAbbBind) {
                ConstraintAbbBind constrBind = (ConstraintAbbBind)bind;
                boolean getIt =
                    (schemaKind == 1 || schemaKind == 2) &&
                        constrBind.getSchemaType() == schemaKind;
                getIt = getIt ||(schemaKind == 0);
                if (getIt) {
                    AtomicConstraint atc = constrBind.getAtomicConstraint();
                    CompiledEPCD epcd = new CompiledEPCD(atc, this, maxRecDepth);
                    result.addElement(new Pair(var, epcd));
                }
            }
        }
        return result;
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(buf);
      return buf.toString();
    }

    public void toString(StringBuffer buf) {
      int imax = size();
      if (imax==0) {
        buf.append("<EMPTY CONTEXT>");
        return;
      }
      for (int i=0; i<imax; i++) {
        XSDQName key = (XSDQName)_keys.elementAt(i);
        Binding bind  = (Binding)_values.elementAt(i);
        buf.append(i+". "+key+" : ");
        bind.toString(0, buf, this);
        buf.append("\n");
      }
    }

  /**
   * Removes the same position from both vectors to keep them aligned; every later binding moves
   * down one position.
   */
  public void removeBind(int bindIndx){
    _keys.remove(bindIndx);
    _values.remove(bindIndx);
  }
  
  /**
   * A side other than 1 or 2 is ignored, and repeated root names are all kept in order.
   */
  public void register(XSDSchema schema, String rootElementName, int side) {
      if (side == 1) {
          _sourceSchemas.add(new Pair(rootElementName, schema));
      }
      if (side == 2) {
          _targetSchemas.add(new Pair(rootElementName, schema));
      }
  }

  /**
   * Does a linear search of one side's list and returns the first schema registered for that root
   * name, or null for an unknown side or no match.
   */
  public XSDSchema getSchema(String name, int side) {
      Vector list = null;
      if (side == 1) list = _sourceSchemas;
      if (side == 2) list = _targetSchemas;
      if (list == null) return null;
      Iterator i = list.iterator();
      while(i.hasNext()) {
          Pair p = (Pair)i.next();
          String rootName = (String) p.getFirst();
          XSDSchema schema = (XSDSchema) p.getSecond();
          if (rootName.equals(name)) return schema;
      }
      return null;
  }

  /**
   * Two names match when they are equal, or when their parts after the last colon are equal and
   * either at most one has a prefix or both prefixes are equal. For "urn:x:T" and "T" the prefixes
   * end at 5 and -1 and both local parts are "T", so the result is true.
   */
  private boolean compare(String qName1, String qName2) {
    if (qName1.equals(qName2)) return true;
    int prefix1End = qName1.lastIndexOf(":");
    int prefix2End = qName2.lastIndexOf(":");
    // A colon at position 0 counts as no prefix here, and two differing bare names return false at
    // once.
    if (prefix1End <= 0 && prefix2End <= 0) return false;
    String name1 = qName1.substring(prefix1End+1);
    String name2 = qName2.substring(prefix2End+1);
    if (!name1.equals(name2)) return false;
    if (prefix1End > 0 && prefix2End > 0) {
      String ns1 = qName1.substring(0,prefix1End);
      String ns2 = qName2.substring(0,prefix2End);
      return ns1.equals(ns2);
    }
    return true;
  }
}
