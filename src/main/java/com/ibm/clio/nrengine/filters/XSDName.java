package com.ibm.clio.nrengine.filters;

import org.w3c.dom.Node;

/* Name with an optional namespace prefix */
public class XSDName {
	
	
	String	namespace;
	String name;	
	
	public	XSDName(String	nsPrefix,
					String	name) {
		namespace = nsPrefix;
		this.name = name;
	}
	
	/**
	 * Create XSDName from an attribute value that contains a qualified name
	 * @param	element Node that contains qualified name attribute
	 * @param	attrName Name of attribute that referred QName
	 */
	public	static XSDName	createFrom(Node element, String attrName) {
		String	readName;
		
		readName = DOMUtil.getAttributeValue(attrName, element);
		// A missing attribute gives null, not an XSDName.
		if	(readName==null)
			return	null;
		
		return	createFrom(readName);
	}
	
	/**
	 * Decompose qualified name into words: namespace prefix and the rest of the name
	 */
	public	static	XSDName	createFrom(String qname) {
		
		// Check for namespace separator character ':'
		int	pos = qname.indexOf(":");
		// With no colon the prefix is empty, so toString prints only the name.
		if	(pos<0)
			return	new	XSDName("",qname);
		
		// Splits at the first colon: "xsd:string" gives prefix "xsd" and name "string", and
		// "a:b:c" gives prefix "a" and name "b:c".
		return	new	XSDName(qname.substring(0, pos),
				qname.substring(pos+1));
	}
	
	public String getNSPrefix() {
		return namespace;
	}	
	
	public String getName() {
		return name;
	}
 
	public	String	toString() {
		if  (getNSPrefix()==null || getNSPrefix().length()==0) {
			return getName();
		} else {
			return getNSPrefix()+":"+getName();
		}		
	}

	 public boolean	equals(Object	o)	{
		XSDName	otherName;
		
		otherName = (XSDName)o;
		
		if	(o==null)
			return	false;
		
		if	(otherName.getNSPrefix()==null) {
			return	getName().equals(otherName.getName());
		}
		
		if	(otherName.getNSPrefix()==null)
			return	false;
				  
		return	getName().equals(otherName.getName());
	}	
}
