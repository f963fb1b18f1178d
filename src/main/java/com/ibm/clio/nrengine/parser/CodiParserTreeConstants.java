package com.ibm.clio.nrengine.parser;

/**
 * Constants used in the abstract syntax tree.
 */
public interface CodiParserTreeConstants
{
  /** Node type. */
  int JJTTOP = 0;
  /** Node type. */
  int JJTVOID = 1;
  /** Node type. */
  int JJTSTATEMENTLIST = 2;
  /** Node type. */
  int JJTNCONSDEC = 3;
  /** Node type. */
  int JJTNFUNCDEC = 4;
  /** Node type. */
  int JJTNSCHEMADEC = 5;
  /** Node type. */
  int JJTNVCDECLARATION = 6;
  /** Node type. */
  int JJTNTYPEDEC = 7;
  /** Node type. */
  int JJTNRESTYPEDEF = 8;
  /** Node type. */
  int JJTNLISTOFPROPERTIES = 9;
  /** Node type. */
  int JJTNLISTOFVALUES = 10;
  /** Node type. */
  int JJTNPROPERTY = 11;
  /** Node type. */
  int JJTBLACK_BOX = 12;
  /** Node type. */
  int JJTNCPLXMATHEXP = 13;
  /** Node type. */
  int JJTNADD = 14;
  /** Node type. */
  int JJTNSUB = 15;
  /** Node type. */
  int JJTNMUL = 16;
  /** Node type. */
  int JJTNDIV = 17;
  /** Node type. */
  int JJTNARGUMENTREF = 18;
  /** Node type. */
  int JJTNSOURCE = 19;
  /** Node type. */
  int JJTNTARGET = 20;
  /** Node type. */
  int JJTNUNKNOWN = 21;
  /** Node type. */
  int JJTVC = 22;
  /** Node type. */
  int JJTNONFINAL = 23;
  /** Node type. */
  int JJTNFUNCALL = 24;
  /** Node type. */
  int JJTNPATH = 25;
  /** Node type. */
  int JJTNINTVALUE = 26;
  /** Node type. */
  int JJTNFLOATVALUE = 27;
  /** Node type. */
  int JJTNSTRINGVALUE = 28;
  /** Node type. */
  int JJTNCHARVALUE = 29;
  /** Node type. */
  int JJTNTRUE = 30;
  /** Node type. */
  int JJTNFALSE = 31;
  /** Node type. */
  int JJTARGS_VALUES = 32;
  /** Node type. */
  int JJTEMPTY = 33;
  /** Node type. */
  int JJTARGS_TYPE = 34;
  /** Node type. */
  int JJTARG_TYPE = 35;
  /** Node type. */
  int JJTATOMIC_LABEL = 36;
  /** Node type. */
  int JJTNNULL = 37;
  /** Node type. */
  int JJTNOPTIONAL = 38;
  /** Node type. */
  int JJTNATTR = 39;
  /** Node type. */
  int JJTNSTRING = 40;
  /** Node type. */
  int JJTNNORMALIZEDSTRING = 41;
  /** Node type. */
  int JJTNTOKEN = 42;
  /** Node type. */
  int JJTNBYTE = 43;
  /** Node type. */
  int JJTNUNSIGNEDBYTE = 44;
  /** Node type. */
  int JJTNBASE64BINARY = 45;
  /** Node type. */
  int JJTNHEXBINARY = 46;
  /** Node type. */
  int JJTNINTEGER = 47;
  /** Node type. */
  int JJTNPOSITIVEINTEGER = 48;
  /** Node type. */
  int JJTNNEGATIVEINTEGER = 49;
  /** Node type. */
  int JJTNNONNEGATIVEINTEGER = 50;
  /** Node type. */
  int JJTNNONPOSITIVEINTEGER = 51;
  /** Node type. */
  int JJTNUNSIGNEDINT = 52;
  /** Node type. */
  int JJTNLONG = 53;
  /** Node type. */
  int JJTNUNSIGNEDLONG = 54;
  /** Node type. */
  int JJTNSHORT = 55;
  /** Node type. */
  int JJTNUNSIGNEDSHORT = 56;
  /** Node type. */
  int JJTNDECIMAL = 57;
  /** Node type. */
  int JJTNFLOAT = 58;
  /** Node type. */
  int JJTNDOUBLE = 59;
  /** Node type. */
  int JJTNBOOLEAN = 60;
  /** Node type. */
  int JJTNTIME = 61;
  /** Node type. */
  int JJTNDATETIME = 62;
  /** Node type. */
  int JJTNDURATION = 63;
  /** Node type. */
  int JJTNDATE = 64;
  /** Node type. */
  int JJTNGMONTH = 65;
  /** Node type. */
  int JJTNGYEAR = 66;
  /** Node type. */
  int JJTNGYEARMONTH = 67;
  /** Node type. */
  int JJTNGDAY = 68;
  /** Node type. */
  int JJTNGMONTHDAY = 69;
  /** Node type. */
  int JJTNNAME = 70;
  /** Node type. */
  int JJTNQNAME = 71;
  /** Node type. */
  int JJTNNCNAME = 72;
  /** Node type. */
  int JJTNANYURI = 73;
  /** Node type. */
  int JJTNLANGUAGE = 74;
  /** Node type. */
  int JJTNID = 75;
  /** Node type. */
  int JJTNIDREF = 76;
  /** Node type. */
  int JJTNIDREFS = 77;
  /** Node type. */
  int JJTNENTITY = 78;
  /** Node type. */
  int JJTNENTITIES = 79;
  /** Node type. */
  int JJTNNOTATION = 80;
  /** Node type. */
  int JJTNNMTOKEN = 81;
  /** Node type. */
  int JJTNNMTOKENS = 82;
  /** Node type. */
  int JJTNCHAR = 83;
  /** Node type. */
  int JJTNIMAGE = 84;
  /** Node type. */
  int JJTRECORD_TYPE = 85;
  /** Node type. */
  int JJTVARIANT_TYPE = 86;
  /** Node type. */
  int JJTSET_TYPE = 87;
  /** Node type. */
  int JJTBAG_TYPE = 88;
  /** Node type. */
  int JJTLIST_TYPE = 89;
  /** Node type. */
  int JJTCONSTRAINT = 90;
  /** Node type. */
  int JJTBINDINGS = 91;
  /** Node type. */
  int JJTCONJUNCTION = 92;
  /** Node type. */
  int JJTTAB_GENERATORS = 93;
  /** Node type. */
  int JJTTAB_GENERATOR = 94;
  /** Node type. */
  int JJTTAB_CONDITION = 95;
  /** Node type. */
  int JJTID = 96;
  /** Node type. */
  int JJTPATHS = 97;
  /** Node type. */
  int JJTPATH = 98;


  /** Node type names. */
  String[] jjtNodeName = {
    "top",
    "void",
    "StatementList",
    "NConsDec",
    "NFuncDec",
    "NSchemaDec",
    "NVCDeclaration",
    "NTypeDec",
    "NResTypeDef",
    "NListOfProperties",
    "NListofValues",
    "NProperty",
    "black_box",
    "NCplxMathExp",
    "NAdd",
    "NSub",
    "NMul",
    "NDiv",
    "NArgumentRef",
    "NSource",
    "NTarget",
    "NUnknown",
    "vc",
    "NonFinal",
    "NFunCall",
    "NPath",
    "NIntValue",
    "NFloatValue",
    "NStringValue",
    "NCharValue",
    "NTrue",
    "NFalse",
    "args_values",
    "empty",
    "args_type",
    "arg_type",
    "atomic_label",
    "NNull",
    "NOptional",
    "NAttr",
    "Nstring",
    "NnormalizedString",
    "Ntoken",
    "Nbyte",
    "NunsignedByte",
    "Nbase64Binary",
    "NhexBinary",
    "Ninteger",
    "NpositiveInteger",
    "NnegativeInteger",
    "NnonNegativeInteger",
    "NnonPositiveInteger",
    "NunsignedInt",
    "Nlong",
    "NunsignedLong",
    "Nshort",
    "NunsignedShort",
    "Ndecimal",
    "Nfloat",
    "Ndouble",
    "Nboolean",
    "Ntime",
    "NdateTime",
    "Nduration",
    "Ndate",
    "NgMonth",
    "NgYear",
    "NgYearMonth",
    "NgDay",
    "NgMonthDay",
    "NName",
    "NQName",
    "NNCName",
    "NanyURI",
    "Nlanguage",
    "NID",
    "NIDREF",
    "NIDREFS",
    "NENTITY",
    "NENTITIES",
    "NNOTATION",
    "NNMTOKEN",
    "NNMTOKENS",
    "Nchar",
    "Nimage",
    "record_type",
    "variant_type",
    "set_type",
    "bag_type",
    "list_type",
    "constraint",
    "bindings",
    "conjunction",
    "tab_generators",
    "tab_generator",
    "tab_condition",
    "id",
    "paths",
    "path",
  };
}
