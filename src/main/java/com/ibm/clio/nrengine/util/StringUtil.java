package com.ibm.clio.nrengine.util;

import java.util.Vector;

public class StringUtil {
	
	/** Divides the string into substrings, using the string delim
		as separator. Returns null if s or delim is null or empty, and an
		empty array if delim does not occur in s  */
	public static String[] split(String s, String delim) {
		if (s == null || s.length() == 0 || delim == null || delim.length() == 0)
			return null;
		Vector v = new Vector();
		int i;
		boolean delimFound=false;
		// Each delimiter closes one piece, so adjacent or leading delimiters give empty strings.
		// For example, split("a,,b", ",") gives {"a", "", "b"}, and split("a,", ",") gives {"a",
		// ""}.
		while ((i = s.indexOf(delim)) >= 0) {
			delimFound=true;
			v.addElement(s.substring(0, i));
			s = s.substring(i + delim.length());
		}
		/* The trailing piece is added only if delim occurred at least once. */
		if (delimFound) v.addElement(s);
		String[] rst = new String[v.size()];
		v.copyInto(rst);
        return rst;
	}

	/** Escapes the characters that XML markup gives meaning to: &, <, > and ". A null stays null. */
	public static String escapeXml(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}

	public static String join(Vector v, String sep) {
		if (v == null) return "";
		StringBuffer buf = new StringBuffer();
		int s = v.size();
		for (int i = 0; i < s; i++) {
			if (i > 0) buf.append(sep);
			// A null element makes toString throw NullPointerException.
			buf.append(v.elementAt(i).toString());
		}
		return buf.toString();
	}
	
	/**
	 * Replaces every occurrence of <code>replacee</code> with <code>replacer</code> in
	 * <code>theString</code>. Does not support pattern replacement, as opposed to new API in
	 * String.  For that, use: 	str=str.replaceAll(" ", "\\s");
	 * @param theString The original string.
	 * @param replacee The string to replace.
	 * @param replacer The string to replace with.
	 * @return A new string with replaced word occurrences.
	 */
	public static String replaceAll(String theString, String replacee,
			String replacer) {
		StringBuffer sb = new StringBuffer(theString.length());
		int currentPos;
		int prevPos = 0;
		// The search resumes after each match, so matches never overlap and the replacer is never
		// rescanned. replaceAll("aaa", "aa", "b") gives "ba", and "FOOBAR" with "OO" replaced by
		// "O" gives "FOBAR".
		for (currentPos = theString.indexOf(replacee); currentPos >= 0; 
				currentPos = theString.indexOf(replacee, prevPos)) {
			sb.append(theString.substring(prevPos, currentPos));
			sb.append(replacer);
			prevPos = currentPos + replacee.length();
		}
		//for the trailing substring
		sb.append(theString.substring(prevPos));

		return sb.toString();
	}
	
	/**
	 * replaceFirst
	 * Returns a new String that changes the first
	 * instance of pattern in target with replace
	 *
	 * @param target String to use as base
	 * @param pattern String to replace, matched literally.
	 * @param replace String to replace with
	 * @return a copy of target with one instance of pattern replaced by replace
	 */
	public static String replaceFirst(String target, String pattern, String replace){
		java.lang.StringBuffer sb;
		int index = target.indexOf(pattern);

		// Even with no match, this returns a new String object rather than target itself.
		if (index < 0) return new String(target);
		else {
			sb = new StringBuffer(target);
			// Example: replaceFirst("a-b-c", "-", "+") gives "a+b-c".
			sb.replace(index, pattern.length()+index, replace);
			return sb.toString();
		}
	}
	


	public static void main(String [] args) {
		String str="This is a test";
		str=StringUtil.replaceAll(str, " ", "-");
		System.out.println(str);
		str=StringUtil.replaceAll(str, "3", "++");
		System.out.println(str);
		str=StringUtil.replaceAll(str, "is", "at");
		System.out.println(str);
		str=StringUtil.replaceAll("FOOBAR", "OO", "O");
		System.out.println(str);
	}
}
