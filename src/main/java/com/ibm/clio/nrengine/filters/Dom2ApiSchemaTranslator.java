package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.support.EngineResources;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.ForeignKeyConstraint;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.KeyConstraint;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.SchemaDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.meta.TypeDeclaration;
import com.ibm.clio.nrengine.syntax.meta.TypeNameDeclaration;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.RestrictionSimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.SchemaTypeConstants;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.SimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.OSet;
import com.ibm.clio.nrengine.util.WallClock;

import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Type names, key and foreign key paths are all read from the "name", "type" and "kind" attributes
 * of the processed nodes; "Set", "Record", "Union" and "Simple" are the type values given special
 * handling.
 */
public class Dom2ApiSchemaTranslator {

  private static final boolean debug = false;
  
  /**
   * Gives the type number for the given type
   * @param type
   * @return int
   */
  private int getTypeNo(String type) {
    // The match ignores case, so "set" and "SET" give the same index. Returns -1 when no name
    // matches.
    for (int i = 0; i < TypeConstants.NAMES.length; i++) {
      if (type.toLowerCase().equals(new String(TypeConstants.NAMES[i]).toLowerCase())) {
        return i;
      }
    }
    return -1;
  }

  private Type createType(Node node) 
  {
    if (node == null) {
      return null;
    }
  
    // Every node passed in must carry a "type" attribute; a missing one throws rather than
    // producing a partial type.
    String type = DOMUtil.getAttributeValue("type", node);
    
    if (type == null) {
      throw new RuntimeException("Type was not found for node " + node + " "+ DOMUtil.getAttributeValue("name", node));
    }
  
    if (type.equals("Set")) {
      // The element type of a Set is the first "exp" child; any other children before it are
      // skipped.
      Node tmpnode = node.getFirstChild();
      while (!tmpnode.getNodeName().equals("exp")){
      	tmpnode = tmpnode.getNextSibling();
      }
  
  
      Type t = createType(tmpnode);
      if (t == null) {
        return null;
      }
      SetType s = new SetType(t);
  
      return s;
    } 
    
    if (type.equals("Record")) {
      RecordType rec = new RecordType();
      
      XSDName modelGroup = XSDName.createFrom(node, "modelGroup");
      if (modelGroup != null)
        rec.setModelType(modelGroup.getName());
      
      for (Node tmpnode = node.getFirstChild();
        tmpnode != null;
        tmpnode = tmpnode.getNextSibling()) {
  
        String name = DOMUtil.getAttributeValue("name", tmpnode);
        String namespace = DOMUtil.getAttributeValue("namespace", tmpnode);
        
        String nodeName = tmpnode.getNodeName();
        // Constraint children sit beside the fields of a record but are not fields; they are
        // turned into declarations separately by the constraint walkers.
        if (nodeName.equals("fk") 
            ||
            nodeName.equals("key") //does not apply for this type of schema mapping
            || nodeName.equals("unique")) {
          continue;
        }
        
        // A null type for any field makes the whole record null, and the caller then skips its
        // declaration.
        Type t = createType(tmpnode);
        if (t == null) {
          return null;
        }

        String nullable = DOMUtil.getAttributeValue("nillable", tmpnode);
        if(nullable == null){//fetch it from another place
            nullable = DOMUtil.getAttributeValue("nullable", tmpnode);
        }
        String optional = DOMUtil.getAttributeValue("optional", tmpnode);
        String kind = DOMUtil.getAttributeValue("kind", tmpnode);
        String minOccurs = DOMUtil.getAttributeValue("minOccurs", tmpnode);
        String maxOccurs = DOMUtil.getAttributeValue("maxOccurs", tmpnode);
        
        // The attribute flag is true for kinds ending in "ttribute", so both "attribute" and
        // "Attribute" match. Nullable and optional are true only for the exact value "Y".
        rec.addField(
          new AtomicLabel(name, namespace, (kind != null && kind.endsWith("ttribute")),
            (nullable != null && nullable.equals("Y")),
            (optional != null && optional.equals("Y")),
            minOccurs,
            maxOccurs),
          t);
      }
      return rec;
    } 
    
    // Unions are built exactly like records, with each child becoming one alternative labelled by
    // its name.
    if (type.equals("Union")) {
      UnionType union = new UnionType();
      for (Node tmpnode = node.getFirstChild();
        tmpnode != null;
        tmpnode = tmpnode.getNextSibling()) {
        String name = DOMUtil.getAttributeValue("name", tmpnode);
        String namespace = DOMUtil.getAttributeValue("namespace", tmpnode);
        
        String nodeName = tmpnode.getNodeName();
        if (nodeName.equals("fk") 
            ||
            nodeName.equals("key") //does not apply for this type of schema mapping
            || nodeName.equals("unique")) {
          continue;
        }
        
        Type t = createType(tmpnode);
        if (t == null) {
          return null;
        }

        String nullable = DOMUtil.getAttributeValue("nillable", tmpnode);
        if(nullable == null){//fetch it from another place
            nullable = DOMUtil.getAttributeValue("nullable", tmpnode);
        }
        String optional = DOMUtil.getAttributeValue("optional", tmpnode);
        String kind = DOMUtil.getAttributeValue("kind", tmpnode);
        String minOccurs = DOMUtil.getAttributeValue("minOccurs", tmpnode);
        String maxOccurs = DOMUtil.getAttributeValue("maxOccurs", tmpnode);
        
        union.addField(
          new AtomicLabel(name, namespace, (kind != null && kind.endsWith("ttribute")),
          (nullable != null && nullable.equals("Y")),
          (optional != null && optional.equals("Y")),
          minOccurs,
          maxOccurs),
          t);
      }
      return union;
    } 
    
    if (type.equals("Simple")) {
      // get the vector of enumeration values

     Vector values = new Vector();
     // The first child must be the "simpleType" node; any other node name throws.
     Node simpleTypeNode = node.getFirstChild();
     if(!simpleTypeNode.getNodeName().equals("simpleType")) {
         throw new RuntimeException("Simple Type subnode not found for "+simpleTypeNode.getNodeName()+" under "+node.getNodeName());
      }

     // get the list of values for the enumeration type
      for (Node tmpnode = simpleTypeNode.getFirstChild();
        tmpnode != null;
        tmpnode = tmpnode.getNextSibling()) {
        if (tmpnode.getNodeName().equals("enumeration")) {
          String val = DOMUtil.getAttributeValue("value", tmpnode);
          values.add(new StringValue(val));
        }
      } 

     // set properties such as nillable and base type
     AssociativeArray properties = new AssociativeArray();
     String base = null,
        kind = null;

      // get the list of name value pairs
     NamedNodeMap attrList = simpleTypeNode.getAttributes();
     if ((attrList != null) && (attrList.getLength() != 0)) {

      // Set the properties of the restriction type

      for (int l = 0; l < attrList.getLength(); l++) {
        Node attrnode = attrList.item(l);
        String name = attrnode.getNodeName();
        String value = attrnode.getNodeValue();
        // "base" and "kind" are pulled out of the attribute list; every other attribute of the
        // simple type becomes a named property of the restriction.
        if (name.equals("base")) {
          base = value;
        // The kind is the name of the derived type. Examples are Restriction, List, Union etc
        } else if (name.equals("kind")) {
          kind = value;
        } else {
          try {
            properties.addElement(name, value);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } 
    // Only restriction types are handled.
    if(kind.equals("Restriction")) {
      RestrictionSimpleAtomicType t =
        new RestrictionSimpleAtomicType(null, base, properties, values);
      return t;
    } 
    else {
       throw new RuntimeException("Unsupported simple atomic type "+kind);
      }
  }
  
    // create the atomic type
    TypeVariable variable = new TypeVariable(type);
  
    return variable;
  }

  /**
   * Walks the whole subtree and emits one constraint declaration per key or unique node. It
   * descends into every other node but not into key or unique nodes. Each name gets the schema
   * kind's short name as suffix, so the same key name can be declared once per schema kind.
   */
  private void createKeyConstrDefinitions(
    Statements stmts,
    Node localRoot,
    int schemaKind)
    throws EngineException {
    //Create the definition of the keys for the current schema
  
    for (Node keyNode = localRoot.getFirstChild();
      keyNode != null;
      keyNode = keyNode.getNextSibling()) {
      if (!keyNode.getNodeName().equals("key") 
          && !keyNode.getNodeName().equals("unique")) {
        createKeyConstrDefinitions(stmts, keyNode, schemaKind);
        continue;
      }
  
      String conName = DOMUtil.getAttributeValue("name", keyNode);
      ConstraintDeclaration conDecl =
        new ConstraintDeclaration(
          conName
            + "_"
            + SchemaTypeConstants.SHORT_NAMES[schemaKind],
          createKeyConstraint(keyNode),
          schemaKind);
      stmts.addElement(conDecl);
    }
  }

  /**
   * Walks the whole subtree the same way for fk nodes. One fk can yield several constraints, one
   * per key node carrying the referenced name, so a counter goes into the name. For example, an fk
   * named "orderRef" matching two keys gives "orderRef_0_<short name>" and "orderRef_1_<short
   * name>".
   */
  private void createForKeyConstrDefinitions(
    Statements stmts,
    Node localRoot,
    int schemaKind)
    throws EngineException {
    //Create the definition of the foreign keys for the current schema
  
    for (Node fkeyNode = localRoot.getFirstChild();
      fkeyNode != null;
      fkeyNode = fkeyNode.getNextSibling()) {
      if (!fkeyNode.getNodeName().equals("fk")) {
        createForKeyConstrDefinitions(stmts, fkeyNode, schemaKind);
        continue;
      }
  
      String conName = DOMUtil.getAttributeValue("name", fkeyNode);
      Vector v = createForKeyConstraint(fkeyNode);
  
      //iterate with a counter to the produced numberer of constraints
      //from one foreign key
      int counter = 0;
      for (int i = 0; i < v.size(); i++) {
        ForeignKeyConstraint fk = (ForeignKeyConstraint) v.elementAt(i);
        ConstraintDeclaration conDecl =
          new ConstraintDeclaration(
            conName
              + "_"
              + counter
              + "_"
              + SchemaTypeConstants.SHORT_NAMES[schemaKind],
            fk,
            schemaKind);
            stmts.addElement(conDecl);
        counter++;
      }
    }
  }
  
  //Generator version of create Keys
  private KeyConstraint createKeyConstraint(Node key)
    throws EngineException {
    GeneratorList generatorList1 = new GeneratorList();
    ConditionList conditionList1 = new ConditionList();
    GeneratorList generatorList2 = new GeneratorList();
    ConditionList conditionList2 = new ConditionList();
  
    //Vector for the nodes of the common part of the path expressions
    
    
    Vector commonPart = new Vector();
    
    //Find all the nodes for the two key expressions
    
    //First create the nodes until what is the common part of the path expression
    
    Node parent = key.getParentNode();
    // When the key sits directly under a Set, the common path starts from the node above that Set,
    // and the Set itself is reached through the selector.
    String parentType = DOMUtil.getAttributeValue("type", parent);
    if (parentType.equals("Set")) {
      //Go to the first parent of the set if the set is inside the record
      parent = parent.getParentNode();
    }
    
    // Inserting each ancestor at index 0 leaves the vector ordered from the top of the tree down
    // to the key's context.
    while (parent !=  null){
      //Adding the element with a FIFO
      commonPart.add(0, parent);
      parent = parent.getParentNode();
    }
    
    //remove ther parent which is pointing the whole document
    commonPart.removeElementAt(0);
  
    //Iterate over the common part  of the path expression
    //and create the common part
    int genCounter = 0;
    Expression currExp = null;
    int maxIndx = commonPart.size();
    // Each Set binds a SetGenerator variable, and the path continues from that variable instead of
    // projecting through the Set. The following component is then skipped, so the Set's element
    // node adds no label.
    for (int pathCompIndx = 0; pathCompIndx < maxIndx; pathCompIndx++) {
      Node comp = (Node) commonPart.elementAt(pathCompIndx);
      String nodeName = DOMUtil.getAttributeValue("name", comp);
  
      if (nodeName == null) {
        // 1. this is supposed to happen for either the "schema", "group" or "choice" nodes
        // 2. should not descent inside such nodes
        continue;
      }
  
      String nodeType = DOMUtil.getAttributeValue("type", comp);
      if (nodeType == null) {
        throw new RuntimeException("Element with no type");
      }
  
      // The first named component becomes the free variable of the whole path, for example the
      // schema root element name.
      if (pathCompIndx == 0) {
        currExp = new ExpressionVariable(nodeName);
      } else {
        //Check if this is attribute or choice type
        String previousType =
          DOMUtil.getAttributeValue("type", (Node) commonPart.elementAt(pathCompIndx - 1));
  
        //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
        if (previousType != null && previousType.equals("Union")) {
          currExp = new UnOpChoice(currExp, new AtomicLabel(nodeName));
        } else {
          currExp = new UnOpProj(currExp, new AtomicLabel(nodeName));
        }
      }
      if (currExp instanceof UnOpChoice) {
        generatorList1.addGenerator(
          new ChoiceGenerator("v" + genCounter, currExp));
  
        //This part implements the loop fusion for nested sets/choices
        currExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
      }
  
      if (nodeType.equals("Set")) {
        generatorList1.addGenerator(
          new SetGenerator("v" + genCounter, currExp));
  
        currExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
        pathCompIndx++;
      }
    }
  
    //Duplicate the current Expression for the paths started just after the one of the
    //previous part (for example in the equal on the selector in the
    //right hand side). Actually here  I clone the new expression.
  
    Expression currExpL = null;
    Expression currExpR = null;
    // L and R start from the same shared prefix but are cloned so the two sides grow
    // independently. They share the variables bound for the common part, here v0..v(genCounter-1).
    if (currExp != null) {
      currExpL = (Expression) (currExp.clone());
      currExpR = (Expression) (currExp.clone());
    }
  
  
    Node selector = null;
  
    for (Node tmpnode = key.getFirstChild();
      tmpnode != null;
      tmpnode = tmpnode.getNextSibling()) {
      if (tmpnode.getNodeName().equals("selector")) {
        selector = tmpnode;
      }
    }
    if (selector == null) {
      throw new RuntimeException("There is no selector in the key");
    }
    
    // Selector and field variables come in pairs named after varCounter + genCounter, L then R.
    // For example, with one Set in the common part (genCounter 1), the first selector Set binds v1
    // for L and v2 for R, and the next pair is v3 and v4.
    int varCounter = 0;
    Node startingPoint;
    //Continue with the new array expression for each node following
    //the same scenario: find first the set/union expressions
    //and then plot them into the inner part and add the selector
    //on its main part
    
    Node keyParent = key.getParentNode();
    // The selector's first child stands for the key's own context, which the common part already
    // covers. It is used only when the context was a Set whose parent started the common part.
    if(DOMUtil.getAttributeValue("type", keyParent).equals("Set")){
        startingPoint = selector.getFirstChild();
    }//end if
    else{
        startingPoint = selector.getFirstChild().getNextSibling();
    }//end else
    
    //iterate on the nodes included in the selector
    for (Node comp = startingPoint;
      comp != null;
      comp = comp.getNextSibling()) {
      String nodeName = DOMUtil.getAttributeValue("name", comp);
  
      if (nodeName == null) {
        continue;
      }
  
      String nodeType = DOMUtil.getAttributeValue("type", comp);
  
      if (nodeType == null) {
        throw new RuntimeException("Element with no type");
      }
  
      //Handle the case where there is no common path expression
      if(currExpL == null){
          currExpR = new ExpressionVariable(nodeName);
          currExpL = new ExpressionVariable(nodeName);
      }//end if
      else{// we have a common path either from the key expression or from the last selector
        // The Union test looks at the previous sibling in the selector's list of path nodes, not
        // at the DOM parent.
        String previousType =
          DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
        //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
        if (previousType != null && previousType.equals("Union")) {
          currExpL = new UnOpChoice(currExpL, new AtomicLabel(nodeName));
          currExpR = new UnOpChoice(currExpR, new AtomicLabel(nodeName));
        } else {
          currExpL = new UnOpProj(currExpL, new AtomicLabel(nodeName));
          currExpR = new UnOpProj(currExpR, new AtomicLabel(nodeName));
        }
      }//end else
      
      if (currExpL instanceof UnOpChoice) {
        generatorList1.addGenerator(
          new ChoiceGenerator("v" + (varCounter + genCounter), currExpL));
        generatorList1.addGenerator(
          new ChoiceGenerator(
            "v" + (varCounter + genCounter + 1),
            currExpR));
  
        //This part implements the loop fusion for nested sets/choices
  
        currExpL =
          new ExpressionVariable("v" + (varCounter + genCounter));
        currExpR =
          new ExpressionVariable("v" + (varCounter + genCounter+1));
        varCounter += 2;
      }
  
      if (nodeType.equals("Set")) {
        generatorList1.addGenerator(
          new SetGenerator("v" + (varCounter + genCounter), currExpL));
        generatorList1.addGenerator(
          new SetGenerator("v" + (varCounter + genCounter + 1), currExpR));
        currExpL =
          new ExpressionVariable("v" + (varCounter + genCounter));
        currExpR =
          new ExpressionVariable("v" + (varCounter + genCounter+1));
        varCounter+=2;
        
        //skip the next comp which is the query part
        comp = comp.getNextSibling();
        if (comp == null) {
          break;
        }
      }
      
    }
    
    
    //produce the condition values which is
    //the equality  between the values reached from 
    //the path expression
    //for now produce just the equality betwwenn the resulting nodes of the paths
    conditionList2.addCondition(
        new BinOpEqual(
          (Expression) (currExpL.clone()),
          (Expression) (currExpR.clone())));
    
    
    //Iterate over the fields
    //Create clones of currentExpL and R

    // For now, these fields are only copied on the left hand side
    //of the condition
    for (Node field = key.getFirstChild();
      field != null;
      field = field.getNextSibling()) {
      if (field.getNodeName().equals("field")) {
        // Each field starts from the selected L and R values, so every field path is relative to
        // the selector.
        Expression currExpLf = (Expression) currExpL.clone();
        Expression currExpRf = (Expression) currExpR.clone();
        //First create the nodes until what is the common part of the path expression
  
        Node firstElement = field.getFirstChild();
        String firstElType = DOMUtil.getAttributeValue("type", firstElement);
        // The field's first node repeats the selector's end point. When that is a Set, the Set and
        // its element are both skipped, so two nodes are skipped instead of one.
        if(firstElType.equals("Set")){
            firstElement = firstElement.getNextSibling().getNextSibling();
        }
        else{
          firstElement = firstElement.getNextSibling();
        }//end else
  
        for (Node comp = firstElement;
          comp != null;
          comp = comp.getNextSibling()) {
          String nodeName = DOMUtil.getAttributeValue("name", comp);
  
          if (nodeName == null) {
            continue;
          }
  
          String nodeType = DOMUtil.getAttributeValue("type", comp);
  
          if (nodeType == null) {
            throw new RuntimeException("Element with no type");
          }
  
          String previousType =
            DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
          //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
          if (previousType != null && previousType.equals("Union")) {
            currExpLf = new UnOpChoice(currExpLf, new AtomicLabel(nodeName));
            currExpRf = new UnOpChoice(currExpRf, new AtomicLabel(nodeName));
          } else {
            currExpLf = new UnOpProj(currExpLf, new AtomicLabel(nodeName));
            currExpRf = new UnOpProj(currExpRf, new AtomicLabel(nodeName));
          }
          if (currExpLf instanceof UnOpChoice) {
            // Generators for field paths are appended to the same first tableau, and they keep
            // taking fresh variable pairs from the shared counter.
            generatorList1.addGenerator(
              new ChoiceGenerator("v" + (varCounter + genCounter), currExpLf));
            generatorList1.addGenerator(
              new ChoiceGenerator(
                "v" + (varCounter + genCounter + 1),
                currExpRf));
  
            //This part implements the loop fusion for nested sets/choices
  
            currExpLf =
              new ExpressionVariable("v" + (varCounter + genCounter));
            currExpRf =
              new ExpressionVariable("v" + (varCounter + genCounter+1));
            
            varCounter += 2;
          }
  
          if (nodeType.equals("Set")) {
            generatorList1.addGenerator(
              new SetGenerator("v" + (varCounter + genCounter), currExpLf));
            generatorList1.addGenerator(
              new SetGenerator("v" + (varCounter + genCounter + 1), currExpRf));
            currExpLf =
              new ExpressionVariable("v" + (varCounter + genCounter));
            currExpRf =
              new ExpressionVariable("v" + (varCounter + genCounter+1));
            varCounter+=2;
            
            //skip the next comp which is the query part
            comp = comp.getNextSibling();
            if (comp == null) {
              break;
            }
          }
          
        }
  
        // One equality per field. All of them together form the premise that the selected L and R
        // values must then be equal.
        conditionList1.addCondition( new BinOpEqual(currExpLf, currExpRf) );
        
      }// end if
    }//end field iteration
  
    //generate key constraint and return
    AtomicTableau t1 = new AtomicTableau(generatorList1, conditionList1);
    AtomicTableau t2 = new AtomicTableau(generatorList2, conditionList2);
    Vector t2s = new Vector();
    t2s.add(t2);
    // The constraint always carries exactly one conclusion tableau; the two trailing arguments are
    // passed as null.
    KeyConstraint atCon = new KeyConstraint(t1, t2s,
                                            null, null);
    return atCon;
  }
  
  /**
   * Collects, in document order, every node with the given name whose attribute equals the given
   * value. It does not descend into a matching node, so nested matches below a match are not
   * returned.
   */
  private Vector findNode(
    Node node,
    String nodeName,
    String attrName,
    String attrVal) {
    //Generic utility to find a node given a name and an attribute
  
    Node tmpNode;
  
    String attributeVal = DOMUtil.getAttributeValue(attrName, node);
    
    if (node.getNodeName().equals(nodeName)
      && attributeVal != null
      && attributeVal.equals(attrVal)){
      Vector v = new Vector(1);
      v.add(node);
      return v;
    }//end if
  
    tmpNode = node.getFirstChild();
    
    Vector retVector = new Vector(3);
    
    while (tmpNode != null) {
      Vector v = findNode(tmpNode, nodeName, attrName, attrVal);
      int kmax = v.size();
      if(kmax!=0){
          for(int k=0; k<kmax; k++){
              retVector.add(v.elementAt(k));
          }//end loop
      }//end if
      
      tmpNode = tmpNode.getNextSibling();
    }//end while
    
    return retVector;
  }
  
  /**
   * Builds the root-first ancestor chains of both nodes. The top node, whose parent is null, is
   * left out of both chains, so the walk stops below it. The last node shared by both chains is
   * the deepest common ancestor.
   */
  private Node findCommonAncestor(Node n1, Node n2) {
    //Common ancestors are initially only either Sets or Unions
    //since there is no conceptual difference
    //between the general Unions and sequences
  
  
    //Find the last children of the two nodes in
    //the "path" starting from the top of the program
  
    //Find the path of ancestors
  
    Node parent;
    Vector p1 = new Vector(5);
    Vector p2 = new Vector(5);
  
    Node retNode = null;
  
    //Build the P1
    //Iterate the ancestors of one of the two node
    //from the the parent to the root of the
    //parse tree
    for (parent = n1; parent.getParentNode() != null; parent = parent.getParentNode()) {
      p1.add(0, parent);
    }
  
    //Build the P2
    for (parent = n2; parent.getParentNode() != null; parent = parent.getParentNode()) {
      p2.add(0, parent);
    }
  
    int maxI = p1.size() > p2.size() ? p2.size() : p1.size();
  
    //While the P1 and P2 are equals keep iterating
  
    for (int i = 0; i < maxI; i++) {
      Node t1 = (Node) (p1.elementAt(i));
      Node t2 = (Node) (p2.elementAt(i));
      if (t1 != t2) {
        //Common ancestor found
        break;
      }
      retNode = t1;
    }
  
    //retNode contains now the values of the last common ancestor
  
    //check if the common ancestor is something of
    //the above mentioned categories
  
    Node curr = retNode;
    String type = DOMUtil.getAttributeValue("type", retNode);
  
    if (type == null) {
      throw new RuntimeException("Node without a type found");
    }
  
    // Above a common Set the search continues from the Set's parent. Under a Union, the Union
    // itself is taken, because a choice has to be bound there.
    if (type.equals("Set")) {
      curr = curr.getParentNode();
    }//end if
    else{ //the type is a record
        //Go up one level to check if this is inside a union
        //in case there is not then no need to insert the choice
        //as auxiliary nodel
        Node father = curr.getParentNode();
        String localtype = DOMUtil.getAttributeValue("type", father);
        if(localtype != null && localtype.equals("Union")){
            
            //return father node
            curr = father;
        }
    }
  
    //if the node is the root then no common ancestor
    //return null
    if (curr.getNodeName().equals("schema")) {
      return null;
    }
  
    type = DOMUtil.getAttributeValue("type", curr);
  
    if (type == null) {
      throw new RuntimeException("Node without a type found");
    }
  
    Node fatherNode = curr.getParentNode();
    String ftype;
    if(fatherNode == null){
        //means that the current node is pointing to the root
  
        //e.g. "^" in xpath
        //needed when expressions point to the root of the XML tree
  
        ftype = new String("whatever");
    }//enf if
    else{
        ftype = DOMUtil.getAttributeValue("type", fatherNode);
    }//end else
  
    //now search upward on the tree for sets
    while (!type.equals("Set") && (ftype == null || !ftype.equals("Union"))) {
  
      retNode = retNode.getParentNode();
  
      //if the root has been hit
      if (retNode == null) {
        break;
      }
  
      type = DOMUtil.getAttributeValue("type", retNode);
        
      fatherNode = retNode.getParentNode();
      if(fatherNode == null){
          //means that the current node is pointing to the root
          ftype = new String("whatever");
        }//enf if
      else{
          ftype = DOMUtil.getAttributeValue("type", fatherNode);
      }
      
     if(retNode.getParentNode() == null){
        type = new String("whatever");
       }//end if
  
      if (type == null) {
        throw new RuntimeException(
          "Node "+retNode+" without a type found");
      }
    }
  
    return retNode;
  }
  
  /**
   * Builds one ForeignKeyConstraint per key node whose name equals the fk's "ref". The first
   * tableau iterates the foreign key side; the second iterates the referenced key side and equates
   * the fields position by position.
   */
  private Vector createForKeyConstraint(Node fkey)
    throws EngineException {
    GeneratorList generatorList1 = new GeneratorList();
    ConditionList conditionList1 = new ConditionList();
    GeneratorList generatorList2 = new GeneratorList();
    ConditionList conditionList2 = new ConditionList();
  
    // The counter is shared by the fk side and all key sides so that no two generators in one
    // constraint get the same variable name.
    int genCounter = 0;
  
    //Produce the path expression on the top-level
  
    //Vector for the nodes of the upper part of the path expressions
    Vector upperPart = new Vector();
  
    //Find all the nodes for the to key expressions
    //First create the nodes of the upper part

    Node parent = fkey.getParentNode();
    //Push the parent of the node
    while (parent != null) {
      upperPart.add(0, parent);
      parent = parent.getParentNode();
    }

    //remove the rooot parent
    upperPart.removeElementAt(0);

    Expression fkExp = null;
    int maxIndx = upperPart.size();
    for (int pathCompIndx = 0;
      pathCompIndx < maxIndx;
      pathCompIndx++) {

      Node comp = (Node) upperPart.elementAt(pathCompIndx);

      String nodeName = DOMUtil.getAttributeValue("name", comp);

      if (nodeName == null) {
        //the node is not annotated, e.g. a <sequnce> node
        continue;
      }

      String nodeType = DOMUtil.getAttributeValue("type", comp);

      if (nodeType == null) {
        throw new RuntimeException("Element with no type");
      }

      if (pathCompIndx == 0) {
        fkExp = new ExpressionVariable(nodeName);
      } else {
        //Take the parent of the node to check
        //between the to backwatrds nodes
        String parentType =
                DOMUtil.getAttributeValue("type", comp.getParentNode());


        // In the upper path the Union test looks at the DOM parent, while the selector and field
        // loops below look at the previous sibling in the path list.
        if (parentType != null && parentType.equals("Union")) {
          fkExp = new UnOpChoice(fkExp, new AtomicLabel(nodeName));
        } else {
          fkExp = new UnOpProj(fkExp, new AtomicLabel(nodeName));
        }
      }
      if (fkExp instanceof UnOpChoice) {
        generatorList1.addGenerator(
                new ChoiceGenerator("v" + genCounter, fkExp));

        //This part implements the loop fusion for nested sets/choices
        fkExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
      }

      if (nodeType.equals("Set")) {
        generatorList1.addGenerator(
                new SetGenerator("v" + genCounter, fkExp));

        fkExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
        pathCompIndx++;
      }
    }
  
  
  
    // Do the selector of the forneign key
  
    Node selector = null;
  
    for (Node tmpnode = fkey.getFirstChild();
      tmpnode != null;
      tmpnode = tmpnode.getNextSibling()) {
      if (tmpnode.getNodeName().equals("selector")) {
        selector = tmpnode;
      }
    }
    if (selector == null) {
      Engine.LOG(
        EngineException.fatalError(
          EngineResources.getString(41),
          EngineResources.getString(18)));
    }
  
    //Continue with the new array expression for each node following
    //the same scenario: find first the set/union expressions
    //and then plot them into the inner part and add the selector
    //on its main part
  
    //There are no selector which means allusion to the root of the
    //document expression
    if(selector.getFirstChild() == null){
        return new Vector(1); // returned an emppy list
    }
    
    Node firstElement;
    String firstElType = DOMUtil.getAttributeValue("type", selector.getFirstChild());
    // As with keys, the selector's first node repeats the fk's context, and a leading Set also
    // skips its element node.
    if(firstElType.equals("Set")){
        firstElement = selector.getFirstChild().getNextSibling().getNextSibling();
    }//end if
    else{
        firstElement = selector.getFirstChild().getNextSibling();
    }//end else
  
    //iterate on the nodes included in the selector
    for (Node comp = firstElement;
      comp != null;
      comp = comp.getNextSibling()) {
      String nodeName = DOMUtil.getAttributeValue("name", comp);
  
      if (nodeName == null) {
        //the node is not annotated, e.g. a < sequnce > node
        continue;
      }
  
      String nodeType = DOMUtil.getAttributeValue("type", comp);
  
      if (nodeType == null) {
        throw new RuntimeException("Element with no type");
      }
  
      //Handle the case where there is no common path expression
      if (fkExp == null) {
        //the name must have a valid value
        fkExp = new ExpressionVariable(nodeName);
      }//end if
      else { 
          // we have a common path either from the key expression or from the last selector
        //Take the parent of the node to check
        //between the to backwatrds nodes
        String parentType =
                DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
        //Choices are preceded by an intermediate expression with a
        //combination of a Proj/Choice.
        if (parentType != null && parentType.equals("Union")) {
          fkExp = new UnOpChoice(fkExp, new AtomicLabel(nodeName));
        } else {
          fkExp = new UnOpProj(fkExp, new AtomicLabel(nodeName));
        }
      }//end else
  
      if (fkExp instanceof UnOpChoice) {
        generatorList1.addGenerator(
                new ChoiceGenerator("v" + genCounter, fkExp));
        
        //This part implements the loop fusion for nested sets/choices
        fkExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
      }
  
      if (nodeType.equals("Set")) {
        generatorList1.addGenerator(
                new SetGenerator("v" + genCounter, fkExp));
        
        fkExp = new ExpressionVariable("v" + genCounter);
        genCounter++;
  
        //skip the next comp which is the query part
        comp = comp.getNextSibling();
        if (comp == null) {
          break;
        }
      }
    }
  
    //Go trhough the field expression; if there is more than one field
    //different vectors with different conditons must be produced.
    Vector fieldExprs = new Vector();
  
    for (Node field = fkey.getFirstChild();
      field != null;
      field = field.getNextSibling()) {
      if (field.getNodeName().equals("field")) {
        Expression localFkExp = (Expression) (fkExp.clone());
        //First create the nodes until what is the common part of the path expression
  
        Node firstElement2 = field.getFirstChild().getNextSibling();
        String firstElType2 = DOMUtil.getAttributeValue("type", field.getFirstChild());
        if(firstElType2.equals("Set")){
            //jump the set and point to the first node of the query
            firstElement2 = firstElement2.getNextSibling();
        }//end if
  
        for (Node comp = firstElement2;
          comp != null;
          comp = comp.getNextSibling()) {
          String nodeName = DOMUtil.getAttributeValue("name", comp);
  
          if (nodeName == null) {
            //the node is not annotated, e.g. a <sequnce> node
            continue;
          }
  
          String nodeType = DOMUtil.getAttributeValue("type", comp);
  
          if (nodeType == null) {
            throw new RuntimeException("Element with no type");
          }
  
          String parentType =
                  DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
          //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
          if (parentType != null && parentType.equals("Union")) {
            localFkExp = new UnOpChoice(localFkExp, new AtomicLabel(nodeName));
          } else {
            localFkExp = new UnOpProj(localFkExp, new AtomicLabel(nodeName));
          }
  
          if (localFkExp instanceof UnOpChoice) {
            generatorList1.addGenerator(
                    new ChoiceGenerator("v" + genCounter, localFkExp));
  
            //This part implements the loop fusion for nested sets/choices
            localFkExp = new ExpressionVariable("v" + genCounter);
            genCounter++;
          }
  
          if (nodeType.equals("Set")) {
            generatorList1.addGenerator(
                    new SetGenerator("v" + genCounter, localFkExp));
            localFkExp = new ExpressionVariable("v" + genCounter);
            genCounter++;
  
            //skip the next comp which is the query part
            comp = comp.getNextSibling();
            if (comp == null) {
              break;
            }
          }
        }//end loop searching for the code paths inthe fields
  
        fieldExprs.add(localFkExp);
      }//end if
    }//end loop
  
    //at this point the path expressions for the foreign key constraints
    //form a tree and will be used in different points of the search space
    //return the key expression and generators
    //Include the common part inside the generator list of the foreign key
  
    // find the key(node)
    String keyName = DOMUtil.getAttributeValue("ref", fkey);
    if (keyName == null) {
      throw new RuntimeException(
        "fk name cannot be null");
    }
  
    //Search the root from the children of which the key to be found
    //Going up the tree containing the fkey node
    parent = fkey.getParentNode();
    // Keys may be declared anywhere, so the search starts from the top of the tree and not from
    // the fk's parent.
    while (parent.getParentNode() != null) {
      parent = parent.getParentNode();
    }
  
    Vector keys = findNode(parent, "key", "name", keyName);
  
    if (keys.size() == 0) {
      throw new RuntimeException("Referenced keys "+keyName+" not found");
    }//end if
  
    // Only the first matching key is used to find the shared ancestor, and its result is applied
    // to every matching key.
    Node lastCommonNode = findCommonAncestor(fkey, (Node) keys.elementAt(0));
  
    // Counts the Set and Union ancestors above the common node, with the top node excluded through
    // the placeholder type. The key path reuses v<commonLevel> in place of its shared prefix. This
    // relies on the fk's upper path having bound its generators from v0 in top-down order. For
    // example, a common Set below one other Set gives commonLevel 1, so the key starts from v1.
    int commonLevel = 0;
    if(lastCommonNode != null){
        Node par = lastCommonNode.getParentNode();
        while(par != null){
            String type2 = DOMUtil.getAttributeValue("type", par);
          if(par.getParentNode() == null ){
                //root node, set the type to someting else than "Set" or "Union"
                type2 = "whatever";
          }//enf if
          
            if(type2 == null){
              throw new RuntimeException("Node "+par.getNodeName()
               +" w/ name "
               +DOMUtil.getAttributeValue("name", par)
               +"with no type");
          }//end if
  
          if(type2.equals("Union")){
              commonLevel++;
          }
          if(type2.equals("Set")){
              commonLevel++;
          }
          par = par.getParentNode();
        }//end while
     }//end if
      
    //add as many contraints as many keys were found
    Vector retVector = new Vector(keys.size());
    // generatorList1 and conditionList1 are shared by every constraint produced here and are
    // cloned into each tableau.
    for (int keyIndx = 0; keyIndx < keys.size(); keyIndx++) {
      Node key = (Node) keys.elementAt(keyIndx);
  
      //The following flag tells whether the path is still
      //in the part shared with the foreign key
  
      boolean inCommonPart = true;
  
      //Take the common part of the keys
      if(lastCommonNode == null){
          inCommonPart = false;
      }
  
      //First create the nodes until what is the common part of the path expression
      upperPart = new Vector();
  
      //Find all the nodes for the to key expressions
      //First create the nodes of the upper part
      parent = key.getParentNode();
  
      //Push the parent of the node
      while (parent != null) {
        upperPart.add(0, parent);
        parent = parent.getParentNode();
      }
  
      //remove the rooot parent
      upperPart.removeElementAt(0);
  
  
      Expression keyExp = null;
      int maxIndx1 = upperPart.size();
      for (int pathCompIndx = 0;
        pathCompIndx < maxIndx1;
        pathCompIndx++) {
  
        Node comp = (Node) upperPart.elementAt(pathCompIndx);
  
        String nodeName = DOMUtil.getAttributeValue("name", comp);
  
        if (nodeName == null) {
          //the node is not annotated something went wrong
          continue;
        }
  
        String nodeType = DOMUtil.getAttributeValue("type", comp);
  
        if (nodeType == null) {
          throw new RuntimeException("Element with no type");
        }
  
        //this piece of code checks if we are in the common part
        //of the keys
        if (!inCommonPart) {
          if (pathCompIndx == 0) {
            keyExp = new ExpressionVariable(nodeName);
          } else {
            //Take the parent of the node to check
            //between the to backwatrds nodes
            String tmpParentType =
                    DOMUtil.getAttributeValue("type", comp.getParentNode());
  
            if (tmpParentType != null && tmpParentType.equals("Union")) {
              keyExp = new UnOpChoice(keyExp, new AtomicLabel(nodeName));
            } else {
              keyExp = new UnOpProj(keyExp, new AtomicLabel(nodeName));
            }
          }
  
          if (keyExp instanceof UnOpChoice) {
            generatorList2.addGenerator(
                    new ChoiceGenerator("v" + genCounter, keyExp));
  
            //Here I already expose the variables that will be used
            //in the next part
            keyExp = new ExpressionVariable("v" + genCounter);
            genCounter++;
          }
  
          if (nodeType.equals("Set")) {
            generatorList2.addGenerator(
                    new SetGenerator("v" + genCounter, keyExp));
  
            //Here I already expose the variables that will be used
            //in the next part
            keyExp = new ExpressionVariable("v" + genCounter);
            genCounter++;
            pathCompIndx++;
          }
        } else if (comp == lastCommonNode) {
            //set the flag to false so that the next part is
            //built on a different way
            inCommonPart = false;
            keyExp = new ExpressionVariable("v" + commonLevel);
            String lastCommPartType = DOMUtil.getAttributeValue("type", comp);
            if(lastCommPartType.equals("Set")){
                pathCompIndx++;
            }
        }
      }//end for
  
      //Start computing the path expressions of the lower part
  
      //Do the selector of the key constraint
      //Find the selector in the key
      selector = null;
      for (Node tmpnode = key.getFirstChild();
        tmpnode != null;
        tmpnode = tmpnode.getNextSibling()) {
        if (tmpnode.getNodeName().equals("selector")) {
          selector = tmpnode;
        }
      }
      if (selector == null) {
        throw new RuntimeException("There is no selector in the key refered by FK");
      }
  
      //Continue with the new array expression for each node following
      //the same scenario: find first the set/union expressions
      //and then plot them into the inner part and add the selector
      //on its main part
  
      //at this point the firstElement is either pointing to the
      //Set/record combination or already to the record types
  
      firstElement =  selector.getFirstChild().getNextSibling();
      String firstElType5 = DOMUtil.getAttributeValue("type", selector.getFirstChild());
      
      if(firstElType5.equals("Set")){
          firstElement =  firstElement.getNextSibling();
      }//end if
  
      //iterate on the nodes included in the selector
      for (Node comp = firstElement;
        comp != null;
        comp = comp.getNextSibling()) {
        String nodeName = DOMUtil.getAttributeValue("name", comp);
  
        if (nodeName == null) {
          //the node is not annotated, e.g. a <sequnce> node
          continue;
        }
  
        String nodeType = DOMUtil.getAttributeValue("type", comp);
  
        if (nodeType == null) {
          throw new RuntimeException("Element with no type");
        }
  
        String tmpPrevType =
                DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
        //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
        if (tmpPrevType != null && tmpPrevType.equals("Union")) {
          keyExp = new UnOpChoice(keyExp, new AtomicLabel(nodeName));
        } else {
          keyExp = new UnOpProj(keyExp, new AtomicLabel(nodeName));
        }
  
        if (keyExp instanceof UnOpChoice) {
          generatorList2.addGenerator(
                  new ChoiceGenerator("v" + genCounter, keyExp));
  
          //Here I already expose the variables that will be used
          //in the next part
          keyExp = new ExpressionVariable("v" + genCounter);
          genCounter++;
        }
  
        if (nodeType.equals("Set")) {
          generatorList2.addGenerator(
                  new SetGenerator("v" + genCounter, keyExp));
  
          //Here I already expose the variables that will be used
          //in the next part
          keyExp = new ExpressionVariable("v" + genCounter);
          genCounter++;
  
          //skip the next comp which is the query part
          comp = comp.getNextSibling();
          if (comp == null) {
            break;
          }
        }
      }//end selector search
  
      //Create the field expressions of the key that will be used
      //in the conditions to equate with the foreign key field expressions
      Vector keyFieldExprs = new Vector(2);
  
      for (Node field = key.getFirstChild();
        field != null;
        field = field.getNextSibling()) {
        if (field.getNodeName().equals("field")) {
          // Each key field starts from the key's selected value, so it lines up with the fk field
          // at the same position.
          Expression localKeyExp = (Expression) keyExp.clone();
          Node firstElement3 = field.getFirstChild().getNextSibling();
          String firstElType3 = DOMUtil.getAttributeValue("type", field.getFirstChild());
  
          if(firstElType3.equals("Set")){
              //jump the set and point to the first node of the query
              firstElement3 = firstElement3.getNextSibling();
          }//end if
  
          for (Node comp = firstElement3;
            comp != null;
            comp = comp.getNextSibling()) {
            String nodeName = DOMUtil.getAttributeValue("name", comp);
  
            if (nodeName == null) {
              //the node is not annotated, e.g. a <sequnce> node
              continue;
            }
  
            String nodeType = DOMUtil.getAttributeValue("type", comp);
  
            if (nodeType == null) {
              throw new RuntimeException("Element with no type");
            }
  
            String tmpPrevType =
                    DOMUtil.getAttributeValue("type", comp.getPreviousSibling());
  
            //Choices are preceded by an intermediate expression with a combination of a Proj/Choice.
            if (tmpPrevType != null && tmpPrevType.equals("Union")) {
              localKeyExp = new UnOpChoice(localKeyExp, new AtomicLabel(nodeName));
            } else {
              localKeyExp = new UnOpProj(localKeyExp, new AtomicLabel(nodeName));
            }
  
            if (localKeyExp instanceof UnOpChoice) {
              generatorList2.addGenerator(
                      new ChoiceGenerator("v" + genCounter, localKeyExp));

              //This part implements the loop fusion for nested sets/choices
              localKeyExp = new ExpressionVariable("v" + genCounter);
              genCounter++;
            }
  
            if (nodeType.equals("Set")) {
              generatorList2.addGenerator(
                      new SetGenerator("v" + genCounter, localKeyExp));
              localKeyExp = new ExpressionVariable("v" + genCounter);
              genCounter++;
  
              //skip the next comp which is the query part
              comp = comp.getNextSibling();
              if (comp == null) {
                break;
              }
            }
          }//end fields scan for selectors
  
          keyFieldExprs.add(localKeyExp);
        }//end if
      }//end key fields construction
  
      //finished with the key expressions
      //now comes the main part of matching the paths
      //of two fields
  
      //Make a copy of the current condition list
      ConditionList conditionList2Local = (ConditionList) conditionList2.clone();
  
      //Both sides must have the same number of field expressions
      if (keyFieldExprs.size() != fieldExprs.size()) {
        throw new RuntimeException("field incompatibility in the fields of the keys");
      }
  
      //Add the path expressions one by one
      //both of the field expressions should have the same size
      for (int k = 0; k < keyFieldExprs.size(); k++) {
        conditionList2Local.addCondition(new BinOpEqual((Expression) keyFieldExprs.elementAt(k),
                                                        (Expression) fieldExprs.elementAt(k)));
  
      }
       
      AtomicTableau t1 = new AtomicTableau((GeneratorList) generatorList1.clone(), 
                                           (ConditionList) conditionList1.clone());
      AtomicTableau t2 = new AtomicTableau((GeneratorList) generatorList2.clone(), 
                                           conditionList2Local);
      Vector t2s = new Vector();
      t2s.add(t2);
  
      ForeignKeyConstraint fkCon = new ForeignKeyConstraint(t1, t2s);
      retVector.add(fkCon);
    }//end for
  
    return retVector;
  }

  /**
   * Converts a processed schema node into a program.
   * 
   * @param schema
   * @param schemaKind
   * @param recursiveTypes
   * @return the statements of the program
   */
  protected Statements createProgram(
    NRElement schema,
    int schemaKind,
    OSet recursiveTypes)
    throws EngineException {
    int counter = 0;
    Statements statements = new Statements();
    //Produce all the references of recursive types inside the program
  
    //Do not declare over and over the type names
    HashSet  set = new HashSet();
    for (Node tmpnode = schema.getFirstChild();
      tmpnode != null;
      tmpnode = tmpnode.getNextSibling()) {
      String kind = DOMUtil.getAttributeValue("kind", tmpnode);
      if(kind != null && kind.equals("recursiveType")){
          String name = DOMUtil.getAttributeValue("name", tmpnode);
          set.add(name);
        }//end if
    }//end for
    
    Object[] oArr = set.toArray();
    int imax = oArr.length;
    for(int i=0; i<imax; i++){
      statements.addElement(
      new TypeNameDeclaration(((String)oArr[i])));
    }//end for

    
    // Names passed in by the caller are added without deduplication against the set above.
    for(int i=0; i< recursiveTypes.size(); i++){
      String typeName = (String) recursiveTypes.elementAt(i);
      statements.addElement(
      new TypeNameDeclaration( typeName ));
      }//end for
    
    for (Node tmpnode = schema.getFirstChild();
      tmpnode != null;
      tmpnode = tmpnode.getNextSibling()) {
      String name = DOMUtil.getAttributeValue("name", tmpnode);
      String namespace = DOMUtil.getAttributeValue("namespace", tmpnode);
      
      // Builds "namespace:name" when a non-empty namespace is present, for example "po:Address".
      // Otherwise the plain name is used.
      String qname = (((namespace != null) && (namespace.length() != 0)) ?
        (new String(new StringBuffer(namespace).append(":").append(name)
          .toString()))
        : name);

      String kind = DOMUtil.getAttributeValue("kind", tmpnode);
      if (tmpnode.getNodeName().equals("exp") &&
          kind.equals("type")) {
          // found a type declaration
          Type t = createType(tmpnode);
    
          // A type that cannot be built produces no declaration; the loop goes on with the next
          // node.
          if (t == null) {
            continue;
          }
    
          // Simple atomic types are created without a name, so they take the qualified declaration
          // name here.
          if (t instanceof com.ibm.clio.nrengine.syntax.types.SimpleAtomicType) {
            SimpleAtomicType sAType = (SimpleAtomicType) t;
            sAType.setName( qname );
            }
          TypeDeclaration typeDecl = new TypeDeclaration(qname, t);
          statements.addElement(typeDecl);
      }
      
      // Each top-level element becomes a schema declaration tagged with the schema kind passed in.
      if (tmpnode.getNodeName().equals("exp") &&
        kind.equals("element")) {// found a schema
        Type t = createType(tmpnode);
        NRElement elm = (NRElement) tmpnode;
        
        XSDQName xsdQName = XSDQName.createFrom(namespace,name);
        
        SchemaDeclaration schemaDecl = new SchemaDeclaration(xsdQName, t, schemaKind);
        statements.addElement( schemaDecl );
      }
    }//end loop
    
    return statements;
  }

  public Statements loadFile(Engine engine,
                             String filename, 
                             int schemaKind,
                             String rootElement,
                             Vector knownSchemas) throws EngineException, IOException {
    NRElement node=null;
    // Only ".xsd" or ".XSD" names are loaded. Anything else prints a message and returns null
    // instead of throwing.
    if(filename.endsWith(".xsd") || filename.endsWith(".XSD")) {
      // The engine's maximum recursive depth option bounds how far recursive types are expanded
      // while the schema is processed.
      XSDSchemaImpl xsdSchema = (XSDSchemaImpl) XSDSchemaFactory.createSchema(
              filename, engine.getOptions().getMaxRecursiveDepth());
      
      node = (NRElement) xsdSchema.getProcessedSchema();
    }
    else {
        System.err.println("Unknown file format. ");
      return null;
    }//end else
    
    WallClock.createAndStartClock("Create Program");
        
    // Create the statements from the DOM
    Statements statements =
      this.createProgram(node, schemaKind, new OSet());

    return statements;
  }

  private static void OUT(String mesg) {
  }

  /**
   * Collects constraints as vectors of strings into three buckets: index 0 for keys, 1 for foreign
   * keys and 2 for unique. It does not descend into a constraint node, only into other nodes.
   */
  public void createSchemaConstraints(Vector[] constraints,
                                      Node node, int schemaKind)
  {
    String nodeName = node.getNodeName();
    
    // A key gives the vector [name, schemaKind, selector xpath, field xpath, further field
    // xpaths...]. It relies on the first child being the selector and the second the first field.
    if (nodeName.equals("key")) {
      Vector keyStruct = new Vector();
      String name = DOMUtil.getAttributeValue("name" , node);
      keyStruct.add(name);
      keyStruct.add(new Integer(schemaKind));
      Node tmp = node.getFirstChild();
      String xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      tmp = tmp.getNextSibling();
      xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      for (tmp = tmp.getNextSibling();
           tmp != null;
           tmp = tmp.getNextSibling())
      {
        xpath = DOMUtil.getAttributeValue("xpath", tmp);
        keyStruct.add(xpath);
      }
      constraints[0].add(keyStruct);
      return;
    }
    
    // A foreign key gives [name, schemaKind, ref, selector xpath, field xpaths...]. The ref sits
    // at index 2, so every xpath is shifted one place compared with keys.
    if (nodeName.equals("fk")) {
      Vector keyStruct = new Vector();
      String name = DOMUtil.getAttributeValue("name" , node);
      keyStruct.add(name);
      keyStruct.add(new Integer(schemaKind));
      name = DOMUtil.getAttributeValue("ref" , node);
      keyStruct.add(name);
      Node tmp = node.getFirstChild();
      String xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      tmp = tmp.getNextSibling();
      xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      for (tmp = tmp.getNextSibling();
           tmp != null;
           tmp = tmp.getNextSibling())
      {
        xpath = DOMUtil.getAttributeValue("xpath", tmp);
        keyStruct.add(xpath);
      }
      constraints[1].add(keyStruct);
      return;
    }
    
    // Unique constraints use the same layout as keys.
    if (nodeName.equals("unique")) {
      Vector keyStruct = new Vector();
      String name = DOMUtil.getAttributeValue("name" , node);
      keyStruct.add(name);
      keyStruct.add(new Integer(schemaKind));
      Node tmp = node.getFirstChild();
      String xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      tmp = tmp.getNextSibling();
      xpath = DOMUtil.getAttributeValue("xpath", tmp);
      keyStruct.add(xpath);
      for (tmp = tmp.getNextSibling();
           tmp != null;
           tmp = tmp.getNextSibling())
      {
        xpath = DOMUtil.getAttributeValue("xpath", tmp);
        keyStruct.add(xpath);
      }
      constraints[2].add(keyStruct);
      return;
    }

    for (Node tmp = node.getFirstChild(); tmp != null; tmp = tmp.getNextSibling()) {
      createSchemaConstraints(constraints, tmp, schemaKind);
    }
    
  }

}
