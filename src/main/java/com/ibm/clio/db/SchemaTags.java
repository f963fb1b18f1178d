/*
 * Holds string constants shared by name: XSD tag local names, Clio's basic simple type names and
 * two length facet names. The interface declares no methods, so code reads these values directly
 * or by implementing it.
 */
package com.ibm.clio.db;

/**
   * These are XSD Schema Tags that can be contained within
   * the XML Document.
   */
public interface SchemaTags {

    /**
     * Values carry no namespace prefix; as interface fields they are implicitly public, static and
     * final.
     */
    static final String SCHEMA = "schema";
    static final String ELEMENT = "element";
    static final String COMPLEX = "complexType";
    static final String SIMPLE = "simpleType";
    static final String ATTRIBUTE = "attribute";
    static final String KEYREF = "keyref";
    static final String SELECTOR = "selector";
    static final String FIELD = "field";
    static final String UNIQUE = "unique";
    static final String KEY = "key";
    static final String RESTRICTION = "restriction";
    static final String SEQUENCE = "sequence";
    static final String ALL = "all";

    // List of basic simple Types in Clio.
    static final String BINARY = "binary";
    static final String LONG = "long";
    static final String INT = "int";
    static final String SHORT = "short";
    static final String BYTE = "byte";
    static final String FLOAT = "float";
    static final String DOUBLE = "double";
    static final String DATE = "date";
    static final String TIME = "time";
    static final String TIMEPERIOD = "timePeriod";
    static final String DECIMAL = "decimal";
    static final String STRING = "string";
    static final String LIST = "list";
    static final String CLOB = "clob";
    
    /**
     * In XSD these length facets appear inside a restriction element, so they pair with
     * RESTRICTION above.
     */
    static final String MINLENGTH = "minLength";
    static final String MAXLENGTH = "maxLength";
}
