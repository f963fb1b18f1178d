/*
 * Looks up window labels and messages by position in a fixed array, optionally filling one {0}
 * placeholder.
 */
package com.ibm.clio.support;

import java.text.MessageFormat;

/** The numbered messages and labels of the program's windows. */
public class ClioResources {

	protected static final String[] messages = {
		/* 0 */ null,
		/* 1 */ null,
		/* 2 */ null,
		/* 3 */ null,
		/* 4 */ null,
		/* 5 */ "Clio",
		/* 6 */ null,
		/* 7 */ "Source",
		/* 8 */ "Target",
		/* 9 */ "The schema has no root element named {0}.",
	};

	public static String getString(int index) {
		return messages[index];
	}

	public static String getString(int index, String arg) {
		// With index 9 and "po", this gives "The schema has no root element named po."
		return MessageFormat.format(messages[index], new Object[] { arg });
	}
}
