package com.ibm.clio.nrengine.filters;

import org.w3c.dom.Node;

/* Qualified name: prefix, namespace URI and local name */
public class XSDQName {
	
	public	static	final	String	XMLSCHEMA_URI =
		"http://www.w3.org/2001/XMLSchema";
	
	/*
	 * URI corresponding to the prefix within the fragment it appears.
	 * Special case: if context is null then namespace is assumed to 
	 * directly contain the URI. This is to ease construction and use of 
	 * XSD Qualified Names without a containing Schema Fragment.
	 */
	String	namespace;
	String prefix;
	String name;	
	
	/**
	 * The prefix field always keeps the first argument. With a null context, that argument is also
	 * stored as the URI; otherwise the URI is looked up in the fragment.
	 */
	XSDQName(String	nsPrefix,
			String	name,
			XSDSchemaFragment	context) {
		prefix  = nsPrefix;
		if	(context==null) {
			namespace = nsPrefix;
			this.name = name;
		} else {
			namespace = context.getNamespaceForPrefix(nsPrefix);
			this.name = name;
		}		
	}
	
	/**
	 * Create XSDQName from an attribute value that contains a qualified name
	 * @param	element Node that contains qualified name attribute
	 * @param	attrName Name of attribute that referred QName
	 */
	public	static XSDQName	createFrom(Node element, String attrName,
			XSDSchemaFragment schemaContext) {
		String	readName;
		
		readName = DOMUtil.getAttributeValue(attrName, element);
		if	(readName==null)
			return	null;
		
		return	createFrom(readName, schemaContext);
	}
	
	/**
	 * Decompose qualified name into words: namespace prefix and the rest of the name
	 */
	public	static	XSDQName	createFrom(String qname,XSDSchemaFragment schemaContext) {
		
		// Check for namespace separator character ':'
		int	pos = qname.lastIndexOf(":");
		// Splits at the last colon, so a URI with colons can precede the name: "urn:x:Item" gives
		// "urn:x" and "Item". With no colon the prefix is empty.
		if	(pos<0)
			return	new	XSDQName("",qname,schemaContext);
		
		return	new	XSDQName(qname.substring(0, pos),
				qname.substring(pos+1),
				schemaContext);
	}


	/**
	 * The URI also becomes the prefix, so getLabel and toString both print the URI form.
	 */
	public	static	XSDQName	createFrom(String		URI,
			String	name) {
		return	new	XSDQName(URI,
				name,
				null);
	}
	
	
	/**
	 * Decompose qualified name into words: namespace prefix and the rest of the name
	 */
	public	static	XSDQName	createFrom(String qname) {
		// With a null context, the text before the last colon is used as the URI itself.
		return	createFrom(qname,(XSDSchemaFragment)null);
	}
	
	public	String getNSURI() {
		return  namespace;
	}
	
	public String getName() {
		return name;
	}
	public String getPrefix() {
		return prefix;
	}
	
	public	String getLabel() {
		// getLabel uses the prefix, while toString and equals use the URI.
		if ( getPrefix()==null || getPrefix().length()==0) {
			return  getName();
		} else {
			return getPrefix()+":"+getName();
		}
	}
	public	String	toString() {
		if  (getNSURI()==null || getNSURI().length()==0) {
			return getName();
			
		} else {
			return getNSURI()+":"+getName();
		}
	}
	
	
	/**
	 * Full name using the namespace URI; same as toString().
	 */
	String	getFullName(XSDSchemaImpl	schema) {
		// The schema argument is not used.
		return	toString();
	}
	
	 /**
	  * Equal when both URIs are null and the names match, or when both are non-null and URI and
	  * name both match. One null URI never equals a non-null one, and prefixes are ignored.
	  */
	 public boolean	equals(Object	o)	 {
		XSDQName	otherName;
		
		otherName = (XSDQName)o;
		
		if	(o==null)
			return	false;
		
		if	(otherName.getNSURI()==null && getNSURI()==null) {
			return	getName().equals(otherName.getName());
		}
		if	(otherName.getNSURI()!=null && getNSURI()!=null) {
			if (getName().equals(otherName.getName())==true &&
					getNSURI().equals(otherName.getNSURI())==true)
				return	true;
			return	false;		

		}

		return	false;
	}
}
