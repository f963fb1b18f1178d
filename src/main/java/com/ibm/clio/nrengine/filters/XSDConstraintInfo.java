package com.ibm.clio.nrengine.filters;

import java.util.Collection;

/**
 * This abstract base interface class represents information about constraints:
 * key and keyref.  This information is spread among different nodes in the Schema
method in the Owner element, but we would like to have all this information represented
together in order to provide easy access to it.
 *
Examples:
...
<xsd:unique name="P1a">
  <xsd:selector xpath="../EEE"/>
    <xsd:field xpath="xxx"/>
    <xsd:field xpath="yyy"/>
  </xsd:unique>

<xsd:key name="P1">
  <xsd:selector xpath="../EEE"/>
    <xsd:field xpath="xxx"/>
    <xsd:field xpath="yyy"/>
  </xsd:key>

<xsd:keyref name="P1R" refer="P1" id="I2">
  <xsd:selector xpath="../FFF"/>
    <xsd:field xpath="aaa/xxx"/>
    <xsd:field xpath="bbb/yyy"/>
</xsd:keyref>
...

<xsd:element name="MyRootN" type="MyRoot"/>
  <xsd:unique name="P2a">
  <xsd:selector xpath="Employee"/>
  <xsd:field xpath="xxx"/>
  </xsd:unique>
  <xsd:key name="P2">
  <xsd:selector xpath="Employee"/>
  <xsd:field xpath="xxx"/>
  </xsd:key>
  <xsd:keyref name="P2R" refer="P2">
  <xsd:selector xpath="Payroll"/>
  <xsd:field xpath="empno"/>
  </xsd:keyref>

<xsd:element name="Customer" type="AddressType">
  <xsd:key name="custKey">
    <xsd:selector xpath="."/>
    <xsd:field xpath="first_name"/>
    <xsd:field xpath="last_name"/>
  </xsd:key>
</xsd:element>

<xsd:element name="Order" type="OrderType">
  <xsd:keyref refer="custKey" name="mycustref">
    <xsd:selector xpath="."/>
    <xsd:field xpath="customer/fname"/>
    <xsd:field xpath="customer/lname"/>
  </xsd:keyref>
</xsd:element>
...

<xsd:element name='Department' type='DepartmentType'>
		<xsd:key name='dKey'>
			<xsd:selector xpath='DeptNumber'/>
			<xsd:field xpath='DeptNumberVal'/>
			<xsd:field xpath='DeptNumberUom'/>
		</xsd:key>
	</xsd:element>

	<xsd:element name='Crew' type='CrewType'>
		<xsd:key name='cKey'>
			<xsd:selector xpath='CrewId'/>
			<xsd:field xpath='CrewIdVersion/Version'/>
			<xsd:field xpath='CrewIdVersion/Date/Year'/>
			<xsd:field xpath='CrewIdVersion/Date/Month'/>
			<xsd:field xpath='CrewIdVersion/Date/Day'/>
		</xsd:key>
		<xsd:keyref name='cKeyRef' refer='dKey'>
			<xsd:selector xpath='DeptNo'/>
			<xsd:field xpath='DeptNoVal'/>
			<xsd:field xpath='DeptNoUom'/>
		</xsd:keyref>
	</xsd:element>
 */
public interface XSDConstraintInfo {

	/**
	 * Names are the only way of distinguishing constraints (key, keyref, unique):
May exist other local or global components or elements with the same name (xsd:element, xsdComplexType)
	 */
	String	getName();
	
	/**
Context denotes the name of the element "owner", e.g. for the cKeyref: "Crew"
, because this is the context to which the keyref is applied
	 */
	String	getContext();
	
	/**
Represents parts of the <selector xpath = ""> within the element; (also called selector qualifier - in xsd:restriction).
E.g, for cKey here it is "CrewId ".
The attribute xpath denotes the context in the XPath within which the field qualifiers should be searched
	 */
	String	getSelector();
	
	/**
	 * Context/Selector in XPath format: "/" separated names.
	 */
	String	getSelectorXPath();
	
	/**   
Collection of Strings of field qualifiers 

For example for cKey the list of fields is the following:"CrewIdVersion/Version", 
"CrewIdVersion/Date/Year", "CrewIdVersion/Date/Month", "CrewIdVersion/Date/Day"
	 */
	Collection	getFields();
	
	/**
Add a single field to this key/Unique/Keyref constraint.
	 */
	void	addField(String	fieldName);
	
	/**
Returns the number of the fields that form this key .
	 */
	int	getFieldNumber();
	
	/**
Returns names of fields in XPath format. 
	 */
	public	Collection	getFieldsXPath();  
}
