/*
 * Turns key and keyref declarations into foreign-key constraint statements: generateStatements
 * pairs each keyref in parts[1] with the first key in parts[0] that has the same name and schema
 * kind, and createFKStatement builds one constraint from that pair. Each xpath, selector and field
 * string is resolved by PathEngine.typeEnhance into a Vector of (label, type) Pairs, which
 * computeGens walks to append set or choice generators and to return the expression and type
 * reached. The source side numbers its variables from v0, and countCommonGens decides how many
 * leading target generators are left out and replaced by those same source variables. An
 * unresolved path or a mismatch logs a warning and yields no statement.
 */
package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.core.PathEngine;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.support.EngineResources;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

/**
 * Generates constraint statements starting from <Keys, keyrefs> triplets.
 * 
 * 
 */
public class ConstraintGenerator {

    /**
     * It generates a list of statements for the <code>parts</code> partitioning
     * 
     * @param parts
     * @return a list of statements
     */
    public Statements generateStatements(Vector[] parts, Context ctx, int schemaKind) {
        // retrieve Key and Keyfrefs declaration (XML way) from parts
        Vector keys = parts[0];
        // Each keyref vector holds its name at 0, its schema kind as an Integer at 1, the
        // referenced key name at 2, the xpath at 3, the selector at 4 and the fields from 5 on.
        Vector fkeys = parts[1];
        Vector uniquess = parts[2];
        // statements to be returned
        Statements stmts = new Statements();
        Vector fkey, key;
        int imax, i, keyPos;
        int fkeyKind, keyKind;
        String fkeyName, keyName;
        Statement stmt;
        // For every keyref (fkey):
        imax = fkeys.size();
        for (i = 0; i < imax; i++) {
            // search the corresponding key
            fkey = (Vector) fkeys.elementAt(i);
            fkeyName = (String) fkey.elementAt(0);
            fkeyKind = ((Integer) fkey.elementAt(1)).intValue();
            keyName = (String) fkey.elementAt(2);
            key = null;
            int keymax = keys.size();
            // Linear search where the first key matching both name and kind wins, so a key with
            // the same name on another schema kind is passed over.
            for (keyPos = 0; keyPos < keymax; keyPos++) {
                Vector tmpKey = (Vector) keys.elementAt(keyPos);
                String tmpKeyName = (String) tmpKey.elementAt(0);
                if (tmpKeyName.equals(keyName)) {
                    keyKind = ((Integer) tmpKey.elementAt(1)).intValue();
                    if (fkeyKind == keyKind) {
                        key = tmpKey;
                        break;
                    }
                }
            }
            // An unmatched keyref is only reported; any EngineException thrown by LOG is swallowed
            // so the remaining keyrefs are still processed.
            if (key == null) {
                try {
                    String mesg = "Cannot find key '" + keyName + "' referred by keyref '" + fkey.elementAt(0) + "'";
                    Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
                } catch (EngineException tExp) {
                }

            } else {
                // createFKStatement returns null on failure and such results are dropped, so the
                // result can hold fewer statements than there are keyrefs, or none at all.
                stmt = createFKStatement(fkey, key, ctx, schemaKind);
                if (stmt != null)
                    stmts.addElement(stmt);
            }
        }
        return stmts;
    }

    /**
     * It creates a foreign key constraint.
     * 
     * @param fkeyStruct
     * @param keyStruct
     * @param ctx
     * @return the constraint statement, or null if it cannot be built
     */
    private Statement createFKStatement(Vector fkeyStruct, Vector keyStruct, Context ctx, int schemaKind) {
        String fkName = (String) fkeyStruct.elementAt(0);
        String keyName = (String) keyStruct.elementAt(0);
        int keyKind = ((Integer) keyStruct.elementAt(1)).intValue();
        int fkeyKind = ((Integer) fkeyStruct.elementAt(1)).intValue();
        // A key and a keyref from different schema kinds cannot form one constraint, so this warns
        // and returns null before any generators are built.
        if (keyKind != fkeyKind) {
            try {
                String mesg = "Key '" + keyName + "' and keyref '" + fkName + "' seem to be on different schemas.";
                Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }

        GeneratorList sGenList = new GeneratorList();
        GeneratorList tGenList = new GeneratorList();
        Type keyType = null, fkeyType = null;
        int i, imax, commonGens, varCounter;
        String sfkey;
        Vector enhKey, enhFKey;
        Object[] retVal = null;
        /* Create source part of constraint: */
        retVal = null;
        // varCounter is threaded through every computeGens call on both sides, so each new
        // generator variable v<n> gets a fresh number; the source side starts counting at 0.
        varCounter = 0;
        Vector fkContext = null;
        Expression leftOver = null;
        Type leftOverT = null;

        // first go for fkeyStruct.elementAt(3) = xpath
        sfkey = (String) fkeyStruct.elementAt(3);
        // The keyref xpath is resolved from the root, because leftOverT is still null at this
        // point.
        enhFKey = PathEngine.typeEnhance(sfkey, ctx, leftOverT, schemaKind);
        if (enhFKey == null) {
            try {
                String mesg = "Could not resolve xpath '" + sfkey + "' for keyref '" + fkName + "'.";
                Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }
        // The resolved keyref xpath is kept so that countCommonGens can later compare it with the
        // key xpath.
        fkContext = enhFKey;
        // Nothing is omitted on the source side; the returned leftover expression and type become
        // the starting point for resolving the selector.
        retVal = computeGens(sGenList, ctx, enhFKey, 0, varCounter, leftOver, leftOverT);
        leftOver = (Expression) retVal[0];
        leftOverT = (Type) retVal[1];
        varCounter = ((Integer) retVal[2]).intValue();

        // then go for fkeyStruct.elementAt(4) = selector
        sfkey = (String) fkeyStruct.elementAt(4);
        // The selector is resolved relative to the type reached at the end of the xpath.
        enhFKey = PathEngine.typeEnhance(sfkey, ctx, leftOverT, schemaKind);
        if (enhFKey == null) {
            try {
                String mesg = "Could not resolve selector '" + sfkey + "' for keyref '" + fkName + "'.";
                Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }
        retVal = computeGens(sGenList, ctx, enhFKey, 0, varCounter, leftOver, leftOverT);
        leftOver = (Expression) retVal[0];
        leftOverT = (Type) retVal[1];
        varCounter = ((Integer) retVal[2]).intValue();

        Vector fieldLeftOver = new Vector();
        Vector fieldLeftOverT = new Vector();
        imax = fkeyStruct.size();
        // Each field is resolved from the selector's leftover expression and type rather than from
        // the previous field; only varCounter carries over, and any generators a field needs are
        // appended to the same source list.
        for (i = 5; i < imax; i++) {
            sfkey = (String) fkeyStruct.elementAt(i);
            enhFKey = PathEngine.typeEnhance(sfkey, ctx, leftOverT, schemaKind);
            if (enhFKey == null) {
                try {
                    String mesg = "Could not resolve field '" + sfkey + "' for keyref '" + fkName + "'.";
                    Engine.LOG(EngineException
                            .warning(mesg, EngineResources.getString(9)));
                } catch (EngineException tExp) {
                }
                return null;
            }
            retVal = computeGens(sGenList, ctx, enhFKey, 0, varCounter, leftOver, leftOverT);
            fieldLeftOver.add((Expression) retVal[0]);
            fieldLeftOverT.add((Type) retVal[1]);
            varCounter = ((Integer) retVal[2]).intValue();
        }
        /* Create target part of constraint: */
        leftOver = null;
        // The target side starts again from the root, but varCounter keeps counting, so target
        // variables never reuse a number already given to a new source generator.
        leftOverT = null;
        String skey = (String) keyStruct.elementAt(2);
        enhKey = PathEngine.typeEnhance(skey, ctx, leftOverT, schemaKind);
        if (enhKey == null) {
            try {
                String mesg = "Could not resolve xpath '" + skey + "' for key '" + keyName + "'.";
                Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }
        // TODO: check if lengths common at least
        commonGens = countCommonGens(enhKey, fkContext);
        // The first commonGens generators of the key xpath are not recreated; computeGens refers
        // to them as v0, v1 and so on, which are the first generators the source side created from
        // varCounter 0. For example, if both xpaths share one leading collection, the target
        // reuses v0 instead of adding its own set generator.
        retVal = computeGens(tGenList, ctx, enhKey, commonGens, varCounter, leftOver, leftOverT);
        leftOver = (Expression) retVal[0];
        leftOverT = (Type) retVal[1];
        varCounter = ((Integer) retVal[2]).intValue();

        skey = (String) keyStruct.elementAt(3);
        enhKey = PathEngine.typeEnhance(skey, ctx, leftOverT, schemaKind);
        if (enhKey == null) {
            try {
                String mesg = "Could not resolve selector '" + skey + "' for key '" + keyName + "'.";
                Engine.LOG(EngineException.warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }
        retVal = computeGens(tGenList, ctx, enhKey, 0, varCounter, leftOver, leftOverT);
        leftOver = (Expression) retVal[0];
        leftOverT = (Type) retVal[1];
        varCounter = ((Integer) retVal[2]).intValue();

        Vector keyFieldLeftOver = new Vector();
        Vector keyFieldLeftOverT = new Vector();
        imax = keyStruct.size();
        // Key fields start at index 4 because key vectors have no referenced-key slot, so name,
        // kind, xpath and selector take positions 0 to 3.
        for (i = 4; i < imax; i++) {
            skey = (String) keyStruct.elementAt(i);
            enhKey = PathEngine.typeEnhance(skey, ctx, leftOverT, schemaKind);
            if (enhKey == null) {
                try {
                    String mesg = "Could not resolve field '" + skey + "' for key '" + keyName + "'.";
                    Engine.LOG(EngineException
                            .warning(mesg, EngineResources.getString(9)));
                } catch (EngineException tExp) {
                }
                return null;
            }
            retVal = computeGens(tGenList, ctx, enhKey, 0, varCounter, leftOver, leftOverT);
            keyFieldLeftOver.add((Expression) retVal[0]);
            keyFieldLeftOverT.add((Type) retVal[1]);
            varCounter = ((Integer) retVal[2]).intValue();
        }

        // Fields are paired by position, so both sides must have the same number of fields; when
        // both have none, the constraint is built with no equality conditions.
        if (keyFieldLeftOver.size() != fieldLeftOver.size()) {
            try {
                String mesg = "Key '" + keyName + "' and keyref '" + fkName + "' have different number of fields.";
                Engine.LOG(EngineException
                        .warning(mesg, EngineResources.getString(9)));
            } catch (EngineException tExp) {
            }
            return null;
        }
        
        ConditionList condList = new ConditionList();
        imax = fieldLeftOver.size();
        for (i = 0; i < imax; i++) {
            // The i-th keyref field expression is equated with the i-th key field expression.
            BinOpEqual op = new BinOpEqual((Expression) fieldLeftOver.elementAt(i),
                    (Expression) keyFieldLeftOver.elementAt(i));
            condList.addCondition(op);
        }

        // The source tableau gets only its generators and an empty condition list; the field
        // equalities are placed on the target side together with the target generators.
        AtomicTableau leftTabl = new AtomicTableau(sGenList, new ConditionList());
        AtomicTableau rightTabl = new AtomicTableau(tGenList, condList);

        Vector targetTableaux = new Vector();
        targetTableaux.add(rightTabl);

        // The target tableau is passed as a one-element Vector of tableaux.
        AtomicConstraint ac = new AtomicConstraint(leftTabl, targetTableaux);

        // The declaration takes the keyref's name and its schema kind.
        ConstraintDeclaration cd = new ConstraintDeclaration(fkName, ac, fkeyKind);
        return cd;
    }

    /**
     * Computes the necessary generators given the <code>typeEnhPath</code>.
     * Appends every new generator to the <code>genList</code>
     * 
     * @param genList
     * @param ctx
     * @param typeEnhPath
     * @param gensToOmmit
     * @param varCounter
     * @param leftOver
     *            other expression encountered along the way
     * @param leftOverT
     *            type of the <code>leftOver</code> expression
     * @return an array holding the leftover expression, its type and the
     *         updated variable counter
     */
    private Object[] computeGens(GeneratorList genList, Context ctx, Vector typeEnhPath, int gensToOmmit,
            int varCounter, Expression leftOver, Type leftOverT) {
        // ommited names each reused variable in turn: the first generator skipped becomes v0, the
        // second v1, and so on.
        int i, imax, ommited = 0;
        Pair p;
        String label;
        Type t;
        Object[] retArr = null;

        imax = typeEnhPath.size();
        // Example: the pairs (a, record), (b, collection), (c, record), (d, atomic), starting from
        // a null leftOver with varCounter 0 and nothing omitted. a gives the variable a; b gives
        // a.b and, being a collection, a SetGenerator v0 over a.b. The pair c is consumed for its
        // type only, then d gives v0.d, and the call returns [v0.d, type of d, 1].
        for (i = 0; i < imax; i++) {
            p = (Pair) typeEnhPath.elementAt(i);
            label = (String) p.getFirst();
            t = (Type) p.getSecond();
            // When the expression reached so far has a union type, the next label picks a branch
            // through a choice generator instead of a projection; at the root, where leftOver is
            // null, no union check is made.
            if (leftOver != null && leftOverT instanceof UnionType) {
                /* The type is a union; we have to force a choice generator here */
                Expression tmpExp = new UnOpChoice(leftOver, new AtomicLabel(label));
                // test if this is common with the other context (key context,
                // fk Context)
                if (gensToOmmit > 0) {
                    // Case where: we're not creating a new generator
                    leftOver = new ExpressionVariable("v" + ommited);
                    ommited = ommited + 1;
                    gensToOmmit = gensToOmmit - 1;
                } else {
                    // A fresh choice generator binds v<varCounter> to the chosen branch, and later
                    // labels project from that variable.
                    ChoiceGenerator chGen = new ChoiceGenerator("v" + varCounter, tmpExp);
                    genList.addGenerator(chGen);
                    leftOver = new ExpressionVariable("v" + varCounter);
                    varCounter = varCounter + 1;
                }
                leftOverT = t;
            } else {
                // The first label names the root variable; each later label projects a field from
                // the current expression.
                if (leftOver == null)
                    leftOver = new ExpressionVariable(label);
                else
                    leftOver = new UnOpProj(leftOver, new AtomicLabel(label));
                leftOverT = t;
            }

            // This check follows the union step, so one label can produce both a choice generator
            // and a set generator.
            if (t instanceof CollectionType) {
                // Need to add an generator
                if (gensToOmmit > 0) {
                    // Case where: we're not creating a new generator
                    leftOver = new ExpressionVariable("v" + ommited);
                    ommited = ommited + 1;
                    gensToOmmit = gensToOmmit - 1;
                } else {
                    // The set generator ranges over the collection expression, and from here on
                    // v<varCounter> stands for one element of it.
                    SetGenerator gen = new SetGenerator("v" + varCounter, leftOver);
                    genList.addGenerator(gen);
                    leftOver = new ExpressionVariable("v" + varCounter);
                    varCounter = varCounter + 1;
                }
                // The pair after a collection describes its element: only its type is taken and
                // its label is skipped. A collection pair must therefore be followed by another
                // pair, or elementAt throws.
                i++;
                // get the PAIR following the set and take its type
                p = (Pair) typeEnhPath.elementAt(i);
                leftOverT = (Type) p.getSecond();
            }

            // In case of a collection / Union, do not look in any detail as of
            // now.
        }
        // Callers unpack the array in this order and pass leftOver and leftOverT into the next
        // call.
        retArr = new Object[3];
        retArr[0] = leftOver;
        retArr[1] = leftOverT;
        retArr[2] = new Integer(varCounter);

        return retArr;
    }

    /**
     * Computes how many generators are common between two TEP.
     * 
     * @param key
     * @param fk
     * @return the number of common generators
     */
    private int countCommonGens(Vector key, Vector fk) {
        int keySize = key.size(), fkSize = fk.size();
        // Only as many pairs as the shorter path has are compared.
        int minSize = (keySize > fkSize) ? fkSize : keySize;
        int commonGens = 0;
        for (int i = 0; i < minSize; i++) {
            Pair keyPair, fkPair;
            keyPair = (Pair) key.elementAt(i);
            fkPair = (Pair) fk.elementAt(i);
            String keyName, fkName;
            keyName = (String) keyPair.getFirst();
            fkName = (String) fkPair.getFirst();

            // Counting stops at the first label that differs, so only a shared leading prefix
            // counts.
            if (!fkName.equals(keyName))
                return commonGens;

            Type t = (Type) fkPair.getSecond();
            // Union and collection types, read from the keyref path, are counted because these are
            // the kinds of type that lead computeGens to make generators. For example, key (r,
            // record), (s, collection), (e, record), (k, atomic) against keyref (r, record), (s,
            // collection), (e, record), (f, atomic) matches three labels, one of them a
            // collection, and gives 1.
            if (t instanceof UnionType)
                commonGens++;
            if (t instanceof CollectionType)
                commonGens++;
        }
        return commonGens;
    }
}
