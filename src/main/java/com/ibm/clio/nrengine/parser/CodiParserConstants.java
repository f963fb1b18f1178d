package com.ibm.clio.nrengine.parser;

/**
 * Token literal values and constants.
 */
public interface CodiParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int SET = 7;
  /** RegularExpression Id. */
  int BAG = 8;
  /** RegularExpression Id. */
  int LIST = 9;
  /** RegularExpression Id. */
  int OF = 10;
  /** RegularExpression Id. */
  int _string = 11;
  /** RegularExpression Id. */
  int normalizedString = 12;
  /** RegularExpression Id. */
  int _token = 13;
  /** RegularExpression Id. */
  int _byte = 14;
  /** RegularExpression Id. */
  int unsignedByte = 15;
  /** RegularExpression Id. */
  int base64Binary = 16;
  /** RegularExpression Id. */
  int hexBinary = 17;
  /** RegularExpression Id. */
  int integer = 18;
  /** RegularExpression Id. */
  int positiveInteger = 19;
  /** RegularExpression Id. */
  int negativeInteger = 20;
  /** RegularExpression Id. */
  int nonNegativeInteger = 21;
  /** RegularExpression Id. */
  int nonPositiveInteger = 22;
  /** RegularExpression Id. */
  int unsignedInt = 23;
  /** RegularExpression Id. */
  int _long = 24;
  /** RegularExpression Id. */
  int unsignedLong = 25;
  /** RegularExpression Id. */
  int _short = 26;
  /** RegularExpression Id. */
  int unsignedShort = 27;
  /** RegularExpression Id. */
  int decimal = 28;
  /** RegularExpression Id. */
  int _float = 29;
  /** RegularExpression Id. */
  int _double = 30;
  /** RegularExpression Id. */
  int _boolean = 31;
  /** RegularExpression Id. */
  int time = 32;
  /** RegularExpression Id. */
  int dateTime = 33;
  /** RegularExpression Id. */
  int duration = 34;
  /** RegularExpression Id. */
  int date = 35;
  /** RegularExpression Id. */
  int gMonth = 36;
  /** RegularExpression Id. */
  int gYear = 37;
  /** RegularExpression Id. */
  int gYearMonth = 38;
  /** RegularExpression Id. */
  int gDay = 39;
  /** RegularExpression Id. */
  int gMonthDay = 40;
  /** RegularExpression Id. */
  int Name = 41;
  /** RegularExpression Id. */
  int QName = 42;
  /** RegularExpression Id. */
  int NCName = 43;
  /** RegularExpression Id. */
  int anyURI = 44;
  /** RegularExpression Id. */
  int language = 45;
  /** RegularExpression Id. */
  int XMLID = 46;
  /** RegularExpression Id. */
  int IDREF = 47;
  /** RegularExpression Id. */
  int IDREFS = 48;
  /** RegularExpression Id. */
  int ENTITY = 49;
  /** RegularExpression Id. */
  int ENTITIES = 50;
  /** RegularExpression Id. */
  int NOTATION = 51;
  /** RegularExpression Id. */
  int NMTOKEN = 52;
  /** RegularExpression Id. */
  int NMTOKENS = 53;
  /** RegularExpression Id. */
  int _char = 54;
  /** RegularExpression Id. */
  int image = 55;
  /** RegularExpression Id. */
  int SOURCE = 56;
  /** RegularExpression Id. */
  int TARGET = 57;
  /** RegularExpression Id. */
  int COND = 58;
  /** RegularExpression Id. */
  int VC = 59;
  /** RegularExpression Id. */
  int RECORD = 60;
  /** RegularExpression Id. */
  int UNION = 61;
  /** RegularExpression Id. */
  int TYPE = 62;
  /** RegularExpression Id. */
  int CONSTRAINT = 63;
  /** RegularExpression Id. */
  int SCHEMA = 64;
  /** RegularExpression Id. */
  int FUNCTION = 65;
  /** RegularExpression Id. */
  int TABLEAU = 66;
  /** RegularExpression Id. */
  int RESTRICTION = 67;
  /** RegularExpression Id. */
  int CASE = 68;
  /** RegularExpression Id. */
  int CHASE = 69;
  /** RegularExpression Id. */
  int WITH = 70;
  /** RegularExpression Id. */
  int EXISTS = 71;
  /** RegularExpression Id. */
  int FORALL = 72;
  /** RegularExpression Id. */
  int IN = 73;
  /** RegularExpression Id. */
  int TRUE = 74;
  /** RegularExpression Id. */
  int FALSE = 75;
  /** RegularExpression Id. */
  int AND = 76;
  /** RegularExpression Id. */
  int FLOAT_VALUE = 77;
  /** RegularExpression Id. */
  int INTEGER_VALUE = 78;
  /** RegularExpression Id. */
  int STRING_VALUE = 79;
  /** RegularExpression Id. */
  int LCASE = 80;
  /** RegularExpression Id. */
  int UCASE = 81;
  /** RegularExpression Id. */
  int DIGIT = 82;
  /** RegularExpression Id. */
  int ID = 83;
  /** RegularExpression Id. */
  int CHAR_VALUE = 84;
  /** RegularExpression Id. */
  int MID = 85;
  /** RegularExpression Id. */
  int BLACKBOX = 86;
  /** RegularExpression Id. */
  int DOT = 87;
  /** RegularExpression Id. */
  int SEMICOLON = 88;
  /** RegularExpression Id. */
  int LPAREN = 89;
  /** RegularExpression Id. */
  int RPAREN = 90;
  /** RegularExpression Id. */
  int COMMA = 91;
  /** RegularExpression Id. */
  int COLON = 92;
  /** RegularExpression Id. */
  int EQUAL = 93;
  /** RegularExpression Id. */
  int LBRA = 94;
  /** RegularExpression Id. */
  int RBRA = 95;
  /** RegularExpression Id. */
  int LBRACE = 96;
  /** RegularExpression Id. */
  int RBRACE = 97;
  /** RegularExpression Id. */
  int ARROW = 98;
  /** RegularExpression Id. */
  int SARROW = 99;
  /** RegularExpression Id. */
  int OPTIONAL = 100;
  /** RegularExpression Id. */
  int NULLABLE = 101;
  /** RegularExpression Id. */
  int ATTR = 102;
  /** RegularExpression Id. */
  int ADDOP = 103;
  /** RegularExpression Id. */
  int SUBOP = 104;
  /** RegularExpression Id. */
  int MULOP = 105;
  /** RegularExpression Id. */
  int DIVOP = 106;
  /** RegularExpression Id. */
  int DOLLARSIGN = 107;
  /** RegularExpression Id. */
  int LONTHEFLY = 108;
  /** RegularExpression Id. */
  int RONTHEFLY = 109;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\r\"",
    "\"\\n\"",
    "<token of kind 5>",
    "<token of kind 6>",
    "\"SET\"",
    "\"BAG\"",
    "\"LIST\"",
    "\"OF\"",
    "\"_string\"",
    "\"_normalizedString\"",
    "\"_token\"",
    "\"_byte\"",
    "\"_unsignedByte\"",
    "\"_base64Binary\"",
    "\"_hexBinary\"",
    "\"_integer\"",
    "\"_positiveInteger\"",
    "\"_negativeInteger\"",
    "\"_nonNegativeInteger\"",
    "\"_nonPositiveInteger\"",
    "\"_unsignedInt\"",
    "\"_long\"",
    "\"_unsignedLong\"",
    "\"_short\"",
    "\"_unsignedShort\"",
    "\"_decimal\"",
    "\"_float\"",
    "\"_double\"",
    "\"_boolean\"",
    "\"_time\"",
    "\"_dateTime\"",
    "\"_duration\"",
    "\"_date\"",
    "\"_gMonth\"",
    "\"_gYear\"",
    "\"_gYearMonth\"",
    "\"_gDay\"",
    "\"_gMonthDay\"",
    "\"_Name\"",
    "\"_QName\"",
    "\"_NCName\"",
    "\"_anyURI\"",
    "\"_language\"",
    "\"_ID\"",
    "\"_IDREF\"",
    "\"_IDREFS\"",
    "\"_ENTITY\"",
    "\"_ENTITIES\"",
    "\"_NOTATION\"",
    "\"_NMTOKEN\"",
    "\"_NMTOKENS\"",
    "\"_char\"",
    "\"_image\"",
    "\"SOURCE\"",
    "\"TARGET\"",
    "\"COND\"",
    "\"VC\"",
    "<RECORD>",
    "<UNION>",
    "\"TYPE\"",
    "\"CONSTRAINT\"",
    "\"SCHEMA\"",
    "\"FUNCTION\"",
    "\"TABLEAU\"",
    "\"RESTRICTIONOF\"",
    "\"CASE\"",
    "\"CHASE\"",
    "\"WITH\"",
    "\"EXISTS\"",
    "\"FORALL\"",
    "\"IN\"",
    "\"TRUE\"",
    "\"FALSE\"",
    "<AND>",
    "<FLOAT_VALUE>",
    "<INTEGER_VALUE>",
    "<STRING_VALUE>",
    "<LCASE>",
    "<UCASE>",
    "<DIGIT>",
    "<ID>",
    "<CHAR_VALUE>",
    "<MID>",
    "<BLACKBOX>",
    "\".\"",
    "\";\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\":\"",
    "\"=\"",
    "\"[\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "\"=>\"",
    "\"->\"",
    "\"?\"",
    "\"#\"",
    "\"@\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"$\"",
    "\"@[\"",
    "\"]@\"",
  };

}
