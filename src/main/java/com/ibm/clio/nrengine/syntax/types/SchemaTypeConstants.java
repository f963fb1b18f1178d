package com.ibm.clio.nrengine.syntax.types;

public interface SchemaTypeConstants {

    /**
     * The type is Unknown (yet)
     */
    public static final int UNKNOWN = 0;

    /**
     * The type is in the Source schema
     */
    public static final int SOURCE = 1;

    /**
     * The type is in the Target schema
     */
    public static final int TARGET = 2;

    /**
     * Indexed by UNKNOWN, SOURCE and TARGET (0 to 2). NAMES entries carry a trailing space;
     * SHORT_NAMES entries do not.
     */
    public static final String NAMES[] = { "", "SOURCE ", "TARGET " };
    public static final String SHORT_NAMES[] = { "", "SOURCE", "TARGET" };

}
