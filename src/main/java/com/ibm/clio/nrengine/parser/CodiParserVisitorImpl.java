/*
 * Prints a parsed tree as an indented outline, one line per node. Each typed visit overload hands
 * its node to defVisit, which prints the node after the prefix carried in data and then sends this
 * same visitor to the node's children with a prefix two spaces longer, so tree depth becomes
 * indentation. The generic SimpleNode overload prints a fixed notice instead and does not descend.
 * Every method returns null, so output goes only to standard output and nothing is passed back up
 * the tree; the caller sets the starting prefix through data.
 */
package com.ibm.clio.nrengine.parser;

/**
 * Behavior for one node kind can be changed by overriding that one overload in a subclass, while
 * every other kind keeps printing through defVisit.
 */
public class CodiParserVisitorImpl implements CodiParserVisitor {
/**
 * Fallback for the base node type. It prints a notice rather than the node and never calls
 * childrenAccept, so any subtree that reaches this overload is missing from the outline.
 */
public Object visit(SimpleNode node, Object data){
System.out.println("Acceptor not implemented in subclass");
return null;
}
// Prints the node prefixed by data (the current indent) and visits its children one level deeper.
protected Object defVisit(SimpleNode node,Object data){
    // The two values are joined with string concatenation, so a null data prints as the text null
    // before the node. String.valueOf prints null for a null node and otherwise the node's
    // toString. For example, data of two spaces and a node whose toString gives StatementList
    // prints "  StatementList".
    System.out.println(data+String.valueOf(node));
    // Appending builds a new string, so the parent's prefix is unchanged and every sibling gets
    // the same deeper prefix. Starting from an empty prefix, a node three levels down is printed
    // after six spaces. Whatever childrenAccept returns is discarded.
    node.childrenAccept(this, data+"  ");
    // Returning null means no result is gathered; callers use the printed output only.
    return null;
}
/**
 * The root overload does nothing special. The root's line is printed at whatever prefix the caller
 * passes, and its children start two spaces deeper.
 */
public Object visit(AST_top node, Object data){
return defVisit(node,data);
}
public Object visit(AST_StatementList node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NConsDec node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NFuncDec node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NSchemaDec node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NVCDeclaration node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NTypeDec node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NResTypeDef node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NListOfProperties node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NListofValues node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NProperty node, Object data){
return defVisit(node,data);
}
public Object visit(AST_black_box node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NCplxMathExp node, Object data){
return defVisit(node,data);
}
/**
 * The arithmetic node overloads, like all the others, print the operator node first and then its
 * operands one level deeper. Operands therefore appear below their operator in child order.
 */
public Object visit(AST_NAdd node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NSub node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NMul node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NDiv node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NArgumentRef node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NSource node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NTarget node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NUnknown node, Object data){
return defVisit(node,data);
}
public Object visit(AST_vc node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NonFinal node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NFunCall node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NPath node, Object data){
return defVisit(node,data);
}
/**
 * The literal value overloads print through the node's toString as well, so whether the literal's
 * text appears on the line depends on that method and not on this class.
 */
public Object visit(AST_NIntValue node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NFloatValue node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NStringValue node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NCharValue node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NTrue node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NFalse node, Object data){
return defVisit(node,data);
}
public Object visit(AST_args_values node, Object data){
return defVisit(node,data);
}
public Object visit(AST_empty node, Object data){
return defVisit(node,data);
}
public Object visit(AST_args_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_arg_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_atomic_label node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NNull node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NOptional node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NAttr node, Object data){
return defVisit(node,data);
}
/**
 * This run of overloads and the ones after it behave the same way. Each one only routes its own
 * node type to defVisit, so a node type needs its own overload here before it can print this way.
 */
public Object visit(AST_Nstring node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NnormalizedString node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ntoken node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nbyte node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NunsignedByte node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nbase64Binary node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NhexBinary node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ninteger node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NpositiveInteger node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NnegativeInteger node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NnonNegativeInteger node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NnonPositiveInteger node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NunsignedInt node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nlong node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NunsignedLong node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nshort node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NunsignedShort node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ndecimal node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nfloat node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ndouble node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nboolean node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ntime node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NdateTime node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nduration node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Ndate node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NgMonth node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NgYear node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NgYearMonth node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NgDay node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NgMonthDay node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NName node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NQName node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NNCName node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NanyURI node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nlanguage node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NID node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NIDREF node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NIDREFS node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NENTITY node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NENTITIES node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NNOTATION node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NNMTOKEN node, Object data){
return defVisit(node,data);
}
public Object visit(AST_NNMTOKENS node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nchar node, Object data){
return defVisit(node,data);
}
public Object visit(AST_Nimage node, Object data){
return defVisit(node,data);
}
/**
 * To hide a subtree in a subclass, override its overload and return without calling defVisit.
 * Neither the node's line nor any line beneath it is printed, and its siblings still print at
 * their usual depth.
 */
public Object visit(AST_record_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_variant_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_set_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_bag_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_list_type node, Object data){
return defVisit(node,data);
}
public Object visit(AST_constraint node, Object data){
return defVisit(node,data);
}
public Object visit(AST_bindings node, Object data){
return defVisit(node,data);
}
public Object visit(AST_conjunction node, Object data){
return defVisit(node,data);
}
public Object visit(AST_tab_generators node, Object data){
return defVisit(node,data);
}
public Object visit(AST_tab_generator node, Object data){
return defVisit(node,data);
}
public Object visit(AST_tab_condition node, Object data){
return defVisit(node,data);
}
public Object visit(AST_id node, Object data){
return defVisit(node,data);
}
public Object visit(AST_paths node, Object data){
return defVisit(node,data);
}
/**
 * Every overload from the root node down to this last one goes through defVisit, so the line
 * format and the indent step are set in that one method.
 */
public Object visit(AST_path node, Object data){
return defVisit(node,data);
}
}
