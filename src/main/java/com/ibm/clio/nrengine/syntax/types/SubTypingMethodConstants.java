/*
 * Integer codes for how a type derives from its parent; NAMES holds one label per code.
 */
package com.ibm.clio.nrengine.syntax.types;

public interface SubTypingMethodConstants {
   public static final int IRRELEVANT = 0;
   public static final int EXTENSION  = 1;
   public static final int RESTRICTION = 2;

   public static final String[] NAMES = {"", "EXTENSION", "RESTRICTION"};
}
