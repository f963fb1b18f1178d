package com.ibm.clio.nrengine.syntax.types;

/**
 * The atomic types of the engine: the XML Schema built-in types, plus char and image for
 * relational columns. An AtomicType's ID indexes NAMES; the IDs follow the order of the parser's
 * type keywords (_string ... _image). Names are spelled as in a schema, and no two differ only
 * in case, since some callers match them ignoring case.
 */
public class TypeConstants {

    public static final String[] NAMES = {
        /*  0 */ "string",
        /*  1 */ "normalizedString",
        /*  2 */ "token",
        /*  3 */ "byte",
        /*  4 */ "unsignedByte",
        /*  5 */ "base64Binary",
        /*  6 */ "hexBinary",
        /*  7 */ "integer",
        /*  8 */ "positiveInteger",
        /*  9 */ "negativeInteger",
        /* 10 */ "nonNegativeInteger",
        /* 11 */ "nonPositiveInteger",
        /* 12 */ "int",
        /* 13 */ "unsignedInt",
        /* 14 */ "long",
        /* 15 */ "unsignedLong",
        /* 16 */ "short",
        /* 17 */ "unsignedShort",
        /* 18 */ "decimal",
        /* 19 */ "float",
        /* 20 */ "double",
        /* 21 */ "boolean",
        /* 22 */ "time",
        /* 23 */ "dateTime",
        /* 24 */ "duration",
        /* 25 */ "date",
        /* 26 */ "gMonth",
        /* 27 */ "gYear",
        /* 28 */ "gYearMonth",
        /* 29 */ "gDay",
        /* 30 */ "gMonthDay",
        /* 31 */ "Name",
        /* 32 */ "QName",
        /* 33 */ "NCName",
        /* 34 */ "anyURI",
        /* 35 */ "language",
        /* 36 */ "ID",
        /* 37 */ "IDREF",
        /* 38 */ "IDREFS",
        /* 39 */ "ENTITY",
        /* 40 */ "ENTITIES",
        /* 41 */ "NOTATION",
        /* 42 */ "NMTOKEN",
        /* 43 */ "NMTOKENS",
        /* 44 */ "char",
        /* 45 */ "image"
    };

    /**
     * The primitive type each type derives from, as an ID: string-like types give 0, the integer
     * types 18 (decimal); a primitive type gives its own ID.
     */
    private static final int[] PRIMITIVE = {
        0, 0, 0, 18, 18, 5, 6, 18, 18, 18,
        18, 18, 18, 18, 18, 18, 18, 18, 18, 19,
        20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
        30, 0, 32, 0, 34, 0, 0, 0, 0, 0,
        0, 41, 0, 0, 0, 45
    };

    /**
     * How general a type is among those it converts with: the result of an operation takes the
     * more general one. Numbers widen from byte to double; string is above its derived types.
     */
    private static final int[] GENERALITY = {
        3, 2, 1, 1, 1, 0, 0, 6, 5, 5,
        5, 5, 3, 3, 4, 4, 2, 2, 7, 8,
        9, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0
    };

    /**
     * CONVTABLE[left][right]: 0 if the two types don't convert into each other, 1 if the result of
     * an operation on them takes the left type, 2 if it takes the right one. Types of the same
     * primitive type convert, and so do all numbers; equal types give 1.
     */
    public static final int[][] CONVTABLE = new int[NAMES.length][NAMES.length];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            for (int j = 0; j < NAMES.length; j++) {
                if (samePrimitiveType(i, j) || (isNumber(i) && isNumber(j)))
                    CONVTABLE[i][j] = GENERALITY[i] >= GENERALITY[j] ? 1 : 2;
                else
                    CONVTABLE[i][j] = 0;
            }
        }
    }

    /**
     * True if both types derive from the same primitive type, such as int and decimal or token
     * and string.
     */
    public static boolean samePrimitiveType(int id1, int id2) {
        return PRIMITIVE[id1] == PRIMITIVE[id2];
    }

    private static boolean isNumber(int id) {
        return PRIMITIVE[id] == 18 || PRIMITIVE[id] == 19 || PRIMITIVE[id] == 20;
    }
}
