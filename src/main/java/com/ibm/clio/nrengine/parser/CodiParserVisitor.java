package com.ibm.clio.nrengine.parser;

/**
 * A parser visitor pattern.
 */
public interface CodiParserVisitor
{
  /** Visitor for a SimpleNode. */
  public Object visit(SimpleNode node, Object data);
  /** Visitor for the top node. */
  public Object visit(AST_top node, Object data);
  /** Visitor for the StatementList node. */
  public Object visit(AST_StatementList node, Object data);
  /** Visitor for the NConsDec node. */
  public Object visit(AST_NConsDec node, Object data);
  /** Visitor for the NFuncDec node. */
  public Object visit(AST_NFuncDec node, Object data);
  /** Visitor for the NSchemaDec node. */
  public Object visit(AST_NSchemaDec node, Object data);
  /** Visitor for the NVCDeclaration node. */
  public Object visit(AST_NVCDeclaration node, Object data);
  /** Visitor for the NTypeDec node. */
  public Object visit(AST_NTypeDec node, Object data);
  /** Visitor for the NResTypeDef node. */
  public Object visit(AST_NResTypeDef node, Object data);
  /** Visitor for the NListOfProperties node. */
  public Object visit(AST_NListOfProperties node, Object data);
  /** Visitor for the NListofValues node. */
  public Object visit(AST_NListofValues node, Object data);
  /** Visitor for the NProperty node. */
  public Object visit(AST_NProperty node, Object data);
  /** Visitor for the black_box node. */
  public Object visit(AST_black_box node, Object data);
  /** Visitor for the NCplxMathExp node. */
  public Object visit(AST_NCplxMathExp node, Object data);
  /** Visitor for the NAdd node. */
  public Object visit(AST_NAdd node, Object data);
  /** Visitor for the NSub node. */
  public Object visit(AST_NSub node, Object data);
  /** Visitor for the NMul node. */
  public Object visit(AST_NMul node, Object data);
  /** Visitor for the NDiv node. */
  public Object visit(AST_NDiv node, Object data);
  /** Visitor for the NArgumentRef node. */
  public Object visit(AST_NArgumentRef node, Object data);
  /** Visitor for the NSource node. */
  public Object visit(AST_NSource node, Object data);
  /** Visitor for the NTarget node. */
  public Object visit(AST_NTarget node, Object data);
  /** Visitor for the NUnknown node. */
  public Object visit(AST_NUnknown node, Object data);
  /** Visitor for the vc node. */
  public Object visit(AST_vc node, Object data);
  /** Visitor for the NonFinal node. */
  public Object visit(AST_NonFinal node, Object data);
  /** Visitor for the NFunCall node. */
  public Object visit(AST_NFunCall node, Object data);
  /** Visitor for the NPath node. */
  public Object visit(AST_NPath node, Object data);
  /** Visitor for the NIntValue node. */
  public Object visit(AST_NIntValue node, Object data);
  /** Visitor for the NFloatValue node. */
  public Object visit(AST_NFloatValue node, Object data);
  /** Visitor for the NStringValue node. */
  public Object visit(AST_NStringValue node, Object data);
  /** Visitor for the NCharValue node. */
  public Object visit(AST_NCharValue node, Object data);
  /** Visitor for the NTrue node. */
  public Object visit(AST_NTrue node, Object data);
  /** Visitor for the NFalse node. */
  public Object visit(AST_NFalse node, Object data);
  /** Visitor for the args_values node. */
  public Object visit(AST_args_values node, Object data);
  /** Visitor for the empty node. */
  public Object visit(AST_empty node, Object data);
  /** Visitor for the args_type node. */
  public Object visit(AST_args_type node, Object data);
  /** Visitor for the arg_type node. */
  public Object visit(AST_arg_type node, Object data);
  /** Visitor for the atomic_label node. */
  public Object visit(AST_atomic_label node, Object data);
  /** Visitor for the NNull node. */
  public Object visit(AST_NNull node, Object data);
  /** Visitor for the NOptional node. */
  public Object visit(AST_NOptional node, Object data);
  /** Visitor for the NAttr node. */
  public Object visit(AST_NAttr node, Object data);
  /** Visitor for the Nstring node. */
  public Object visit(AST_Nstring node, Object data);
  /** Visitor for the NnormalizedString node. */
  public Object visit(AST_NnormalizedString node, Object data);
  /** Visitor for the Ntoken node. */
  public Object visit(AST_Ntoken node, Object data);
  /** Visitor for the Nbyte node. */
  public Object visit(AST_Nbyte node, Object data);
  /** Visitor for the NunsignedByte node. */
  public Object visit(AST_NunsignedByte node, Object data);
  /** Visitor for the Nbase64Binary node. */
  public Object visit(AST_Nbase64Binary node, Object data);
  /** Visitor for the NhexBinary node. */
  public Object visit(AST_NhexBinary node, Object data);
  /** Visitor for the Ninteger node. */
  public Object visit(AST_Ninteger node, Object data);
  /** Visitor for the NpositiveInteger node. */
  public Object visit(AST_NpositiveInteger node, Object data);
  /** Visitor for the NnegativeInteger node. */
  public Object visit(AST_NnegativeInteger node, Object data);
  /** Visitor for the NnonNegativeInteger node. */
  public Object visit(AST_NnonNegativeInteger node, Object data);
  /** Visitor for the NnonPositiveInteger node. */
  public Object visit(AST_NnonPositiveInteger node, Object data);
  /** Visitor for the NunsignedInt node. */
  public Object visit(AST_NunsignedInt node, Object data);
  /** Visitor for the Nlong node. */
  public Object visit(AST_Nlong node, Object data);
  /** Visitor for the NunsignedLong node. */
  public Object visit(AST_NunsignedLong node, Object data);
  /** Visitor for the Nshort node. */
  public Object visit(AST_Nshort node, Object data);
  /** Visitor for the NunsignedShort node. */
  public Object visit(AST_NunsignedShort node, Object data);
  /** Visitor for the Ndecimal node. */
  public Object visit(AST_Ndecimal node, Object data);
  /** Visitor for the Nfloat node. */
  public Object visit(AST_Nfloat node, Object data);
  /** Visitor for the Ndouble node. */
  public Object visit(AST_Ndouble node, Object data);
  /** Visitor for the Nboolean node. */
  public Object visit(AST_Nboolean node, Object data);
  /** Visitor for the Ntime node. */
  public Object visit(AST_Ntime node, Object data);
  /** Visitor for the NdateTime node. */
  public Object visit(AST_NdateTime node, Object data);
  /** Visitor for the Nduration node. */
  public Object visit(AST_Nduration node, Object data);
  /** Visitor for the Ndate node. */
  public Object visit(AST_Ndate node, Object data);
  /** Visitor for the NgMonth node. */
  public Object visit(AST_NgMonth node, Object data);
  /** Visitor for the NgYear node. */
  public Object visit(AST_NgYear node, Object data);
  /** Visitor for the NgYearMonth node. */
  public Object visit(AST_NgYearMonth node, Object data);
  /** Visitor for the NgDay node. */
  public Object visit(AST_NgDay node, Object data);
  /** Visitor for the NgMonthDay node. */
  public Object visit(AST_NgMonthDay node, Object data);
  /** Visitor for the NName node. */
  public Object visit(AST_NName node, Object data);
  /** Visitor for the NQName node. */
  public Object visit(AST_NQName node, Object data);
  /** Visitor for the NNCName node. */
  public Object visit(AST_NNCName node, Object data);
  /** Visitor for the NanyURI node. */
  public Object visit(AST_NanyURI node, Object data);
  /** Visitor for the Nlanguage node. */
  public Object visit(AST_Nlanguage node, Object data);
  /** Visitor for the NID node. */
  public Object visit(AST_NID node, Object data);
  /** Visitor for the NIDREF node. */
  public Object visit(AST_NIDREF node, Object data);
  /** Visitor for the NIDREFS node. */
  public Object visit(AST_NIDREFS node, Object data);
  /** Visitor for the NENTITY node. */
  public Object visit(AST_NENTITY node, Object data);
  /** Visitor for the NENTITIES node. */
  public Object visit(AST_NENTITIES node, Object data);
  /** Visitor for the NNOTATION node. */
  public Object visit(AST_NNOTATION node, Object data);
  /** Visitor for the NNMTOKEN node. */
  public Object visit(AST_NNMTOKEN node, Object data);
  /** Visitor for the NNMTOKENS node. */
  public Object visit(AST_NNMTOKENS node, Object data);
  /** Visitor for the Nchar node. */
  public Object visit(AST_Nchar node, Object data);
  /** Visitor for the Nimage node. */
  public Object visit(AST_Nimage node, Object data);
  /** Visitor for the record_type node. */
  public Object visit(AST_record_type node, Object data);
  /** Visitor for the variant_type node. */
  public Object visit(AST_variant_type node, Object data);
  /** Visitor for the set_type node. */
  public Object visit(AST_set_type node, Object data);
  /** Visitor for the bag_type node. */
  public Object visit(AST_bag_type node, Object data);
  /** Visitor for the list_type node. */
  public Object visit(AST_list_type node, Object data);
  /** Visitor for the constraint node. */
  public Object visit(AST_constraint node, Object data);
  /** Visitor for the bindings node. */
  public Object visit(AST_bindings node, Object data);
  /** Visitor for the conjunction node. */
  public Object visit(AST_conjunction node, Object data);
  /** Visitor for the tab_generators node. */
  public Object visit(AST_tab_generators node, Object data);
  /** Visitor for the tab_generator node. */
  public Object visit(AST_tab_generator node, Object data);
  /** Visitor for the tab_condition node. */
  public Object visit(AST_tab_condition node, Object data);
  /** Visitor for the id node. */
  public Object visit(AST_id node, Object data);
  /** Visitor for the paths node. */
  public Object visit(AST_paths node, Object data);
  /** Visitor for the path node. */
  public Object visit(AST_path node, Object data);
}
