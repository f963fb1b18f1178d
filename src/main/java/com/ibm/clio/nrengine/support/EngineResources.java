/*
 * Holds the engine's user-facing texts in one array and hands them out by number: error and
 * warning messages, the actions that follow them, and the Error, Warning and Action prefixes. The
 * plain getter returns the raw text, while the other two run it through MessageFormat to fill {0}
 * and {1} from the arguments.
 */
package com.ibm.clio.nrengine.support;

import java.text.MessageFormat;

/** The engine's numbered messages, actions and labels; {0}, {1} stand for the caller's arguments. */
public class EngineResources {

	/**
	 * The index of an entry is its message number, so entries can't be moved or removed without
	 * renumbering every caller; null entries keep the later numbers in place. Text formatted with
	 * arguments follows MessageFormat rules, where a single quote starts quoted text, so a literal
	 * one must be written as two.
	 */
	protected static final String[] messages = {
		/* 0 */ "Check that the schema file is valid and holds the chosen root element.",
		/* 1 */ "Could not split the path into its steps",
		/* 2 */ "There is no value correspondence named {0}.",
		/* 3 */ null,
		/* 4 */ "The value correspondence {0} maps a repeating source element to a target element outside any set.",
		/* 5 */ "Only constant values can be mapped to a target element outside any set.",
		/* 6 */ "value()",
		/* 7 */ "The type {0} is used but not defined in the schema.",
		/* 8 */ "An include or import has no schemaLocation attribute; it is skipped.",
		/* 9 */ "Review the schema.",
		/* 10 */ "Correct the definition of the key in the schema; the key is skipped.",
		/* 11 */ "Correct the definition of the keyref in the schema; the keyref is skipped.",
		/* 12 */ "Correct the key, unique or keyref definition in the schema; it is skipped.",
		/* 13 */ "The type {0} used in {1} is declared but not defined.",
		/* 14 */ "Define the type in the schema or in a schema it includes.",
		/* 15 */ null,
		/* 16 */ null,
		/* 17 */ "The declaration {0} that a ref attribute names is not in the schema.",
		/* 18 */ "Correct the schema and load it again.",
		/* 19 */ "A {0} has neither a name nor a ref attribute.",
		/* 20 */ "The group {0} is referenced but not defined.",
		/* 21 */ "The simple type of {0} is neither a restriction, a list nor a union.",
		/* 22 */ "Simple types defined as a union are not supported.",
		/* 23 */ "Simple types defined as a list are not supported.",
		/* 24 */ "{0} is left out of the schema.",
		/* 25 */ "The simple type of the attribute {0} is not defined.",
		/* 26 */ null,
		/* 27 */ "A key, unique or keyref in {0} has no name.",
		/* 28 */ "A keyref in {0} has no refer attribute.",
		/* 29 */ "An element in {0} has no type that can be translated.",
		/* 30 */ "The type of an element in {0} is not defined in the schema.",
		/* 31 */ "The model group in {0} is empty.",
		/* 32 */ "The empty group is ignored.",
		/* 33 */ "Unexpected {0} in {1}.",
		/* 34 */ "Only elements, attributes, types and model groups are translated; the declaration is skipped.",
		/* 35 */ "The selector of the key {0} has no xpath.",
		/* 36 */ "A field of the key {0} has no xpath.",
		/* 37 */ "The field xpath {0} of the key {1} selects nothing.",
		/* 38 */ "The selector xpath {0} of the key {1} selects nothing.",
		/* 39 */ null,
		/* 40 */ null,
		/* 41 */ "A foreign key has no selector.",
		/* 42 */ "Check that {0} is the URL of a well-formed XML file, such as file:doc.xml.",
		/* 43 */ "Check that the input is well-formed XML.",
		/* 44 */ "Error: ",
		/* 45 */ "Warning: ",
		/* 46 */ "Action: ",
	};

	/**
	 * Returns the entry unformatted, so placeholders stay as {0}; a null entry returns null, and
	 * an index outside 0 to 46 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getString(int index) {
		return messages[index];
	}

	/**
	 * Wraps the one argument in an array: getString(2, "vc1") gives There is no value
	 * correspondence named vc1.
	 */
	public static String getString(int index, Object arg) {
		return getString(index, new Object[] { arg });
	}

	/**
	 * Arguments beyond the placeholders are ignored, and a placeholder with no argument stays as
	 * {n}; MessageFormat formats numeric arguments by locale, so 1000 may appear as 1,000.
	 */
	public static String getString(int index, Object[] args) {
		return MessageFormat.format(messages[index], args);
	}
}
