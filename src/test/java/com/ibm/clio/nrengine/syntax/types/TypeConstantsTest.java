package com.ibm.clio.nrengine.syntax.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeConstantsTest {

	/** The atomic type lookup of XSDFilter.isAtomic: a schema's local type name, compared with equals. */
	private static int xsdLookup(String name) {
		for (int i = 0; i < 46; i++)
			if (name.equals(TypeConstants.NAMES[i]))
				return i;
		return -1;
	}

	/** The lookup of typesVisitor for type names and parent type names, ignoring case. */
	private static int typeNameLookup(String name) {
		int i = 0;
		for (; i < 46 && !name.toLowerCase().equals(TypeConstants.NAMES[i].toLowerCase()); i++)
			;
		return i == 46 ? -1 : i;
	}

	@Test
	public void schemaTypeNamesGiveTheIdsOfTheParserKeywordsAndValues() {
		String[] names = { "string", "normalizedString", "token", "byte", "unsignedByte", "base64Binary",
			"hexBinary", "integer", "int", "unsignedInt", "long", "unsignedShort", "decimal", "float",
			"double", "boolean", "time", "dateTime", "date", "gMonthDay", "Name", "QName", "NCName",
			"anyURI", "ID", "IDREFS", "NOTATION", "NMTOKENS", "char", "image" };
		int[] ids = { 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 25, 30, 31, 32, 33, 34,
			36, 38, 41, 43, 44, 45 };
		for (int k = 0; k < names.length; k++)
			assertEquals(names[k], ids[k], xsdLookup(names[k]));
		assertEquals(-1, xsdLookup("anySimpleType"));
		assertEquals(-1, xsdLookup("String"));
		// an AtomicType prints NAMES[id]; read back as a (parent) type name it keeps its id
		for (int i = 0; i < 46; i++)
			assertEquals(TypeConstants.NAMES[i], i, typeNameLookup(TypeConstants.NAMES[i]));
	}

	@Test
	public void resultTypeOfAnOperationTakesTheWiderNumber() {
		int[][] t = TypeConstants.CONVTABLE;
		for (int i = 0; i < 46; i++)
			assertEquals(TypeConstants.NAMES[i], 1, t[i][i]);
		assertEquals(2, t[12][14]); // int, long: long
		assertEquals(1, t[14][12]);
		assertEquals(2, t[7][18]); // integer, decimal: decimal
		assertEquals(1, t[20][12]); // double, int: double
		assertEquals(2, t[19][20]); // float, double: double
		assertEquals(2, t[3][16]); // byte, short: short
		assertEquals(2, t[8][7]); // positiveInteger, integer: integer
		assertEquals(1, t[0][2]); // string, token: string
	}

	@Test
	public void onlyTypesOfOnePrimitiveTypeOrNumbersConvert() {
		int[][] t = TypeConstants.CONVTABLE;
		assertEquals(0, t[0][7]); // string, integer
		assertEquals(0, t[21][12]); // boolean, int
		assertEquals(0, t[25][24]); // date, duration
		assertTrue(TypeConstants.samePrimitiveType(12, 18));
		assertTrue(TypeConstants.samePrimitiveType(2, 0));
		assertTrue(TypeConstants.samePrimitiveType(44, 33));
		assertFalse(TypeConstants.samePrimitiveType(19, 20));
		assertFalse(TypeConstants.samePrimitiveType(0, 7));
		assertFalse(TypeConstants.samePrimitiveType(25, 23));
		// operands the type check accepts as of one primitive type always get a result type
		for (int i = 0; i < 46; i++)
			for (int j = 0; j < 46; j++)
				if (TypeConstants.samePrimitiveType(i, j))
					assertTrue(TypeConstants.NAMES[i] + " " + TypeConstants.NAMES[j], t[i][j] != 0);
	}
}
