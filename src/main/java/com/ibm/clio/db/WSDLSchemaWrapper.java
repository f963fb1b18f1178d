package com.ibm.clio.db;

import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.WSDLFilter;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Node;

public class WSDLSchemaWrapper extends SchemaWrapper {
	
    /**
     * This field shadows the inherited one. The getters and setter below are overridden so they
     * all read and write this copy.
     */
    private String actualSchemaName;
    /**
     * Index 0 holds the default "SOAPURL". getSoapurl prefers index 1 when a second entry is
     * present.
     */
    private Vector soapUrl; // required and optional
    private Vector availableCollections;
    private Vector selectedCollections;
    private AssociativeArray soapFnUrn;
    private AssociativeArray soapFnAction;  
    private Node inputNode; 

    /**
     * WSDL constructor initializing the SOAP tables. 
     */
    public WSDLSchemaWrapper(String filename, SchemaManager manager) {
	      super(filename, WSDL_SCHEMA, manager);
        // We treat the 'opened' filename as the schema "filename"
        this.filename = filename;  

        soapUrl = new Vector(1);
        soapUrl.addElement("SOAPURL"); // by default

        soapFnUrn = new AssociativeArray();
        soapFnAction = new AssociativeArray();

        // take 'name' of wsdl schema as '<actual_name>.wsdl'
        File f = new File(filename);
        actualSchemaName = f.getName();
        // Drops the last five characters, expecting a ".wsdl" suffix. "orders.wsdl" becomes
        // "orders"; names shorter than five characters throw StringIndexOutOfBoundsException.
        actualSchemaName =
          actualSchemaName.substring(0, actualSchemaName.length() - 5);

        // Create instance wrapper.
        instance = new InstanceWrapper(this);
    }

    /**
     * loadSchema. call internal engine to load the schema, then read the SOAP
     * parameters and the top level collections of the schema. 
     */
    public int loadSchema(int side, EngineCallBackInterface callBack) {
        
    	int status = super.loadSchema(side, callBack);
        if (SchemaManager.showStopper(status)) return status;
        System.out.println("WSDL loader disabled." );
           
        // Get SoapFnUrn, SoapFnAction,  SoapUrl and InputNode 
        WSDLFilter wsdlFilter = new WSDLFilter();
        try {
        	inputNode = wsdlFilter.getSoapParameters(filename, soapFnUrn, soapFnAction, soapUrl);
        }           
        catch(EngineException cee) {
        	// A failure to read SOAP parameters is only printed. inputNode keeps its previous
        	// value, the SOAP tables may stay partly filled, and loading continues.
        	System.err.println(cee);
        }
        
        // Get top level collection names using engine. First, fetch schema for NS of first element (only)
        // and then query engine for top level collection elements from first element found in schema
        String schemaName = new String(((XSDQName)theSchema.keyAt(0)).getName());
        Type schemaType = (Type)theSchema.elementAt(0);
        Context ctx = manager.getModel().getMappingState().getEngine().getInternalEngine().getContext();
        TopLevelCollectionsVisitor tlcv = new TopLevelCollectionsVisitor();
        // Layout expected by TopLevelCollectionsVisitor: slot 0 is the name prefix, slot 1 the
        // engine Context.
        Object[] data = new Object[2];
        data[0] = schemaName;
        data[1] = ctx;
        availableCollections = (Vector)schemaType.accept(tlcv, data);
        // All available collections start out selected, in a separate Vector.
        selectedCollections = new Vector(availableCollections);
	
        return status;
    }

    public String toString() {
        return "WSDL: " + actualSchemaName;
    };

    /**
     * return schemaName. 
     */
    public String getSchemaName() {
       return actualSchemaName;
    }

    /**
     * return actualSchemaName. 
     */
    public String getActualSchemaName() {
        return actualSchemaName;
    }

    /**
     * set actualSchemaName. 
     */
    protected void setActualSchemaName(String actualName) {
       actualSchemaName = new String(actualName);
    }

    public String getStateDump() {
	     StringBuffer buf = new StringBuffer();
	
	     buf.append("WSDL\t");
	     buf.append(getSchemaName() + "\t" + filename);
	     return buf.toString();
    }
	
    /**
     * return Soap Access point. 
     */
    public String getSoapurl() {
        if (soapUrl.size() > 1) return (String) soapUrl.elementAt(1);
        return (String) soapUrl.elementAt(0); // default "SOAPURL" string
    }

    public String getSoapurn(String soapfn) {
        return (String) soapFnUrn.getElement(soapfn); // return uri of method call
    }

    public String getSoapaction(String soapfn) {
    	return (String) soapFnAction.getElement(soapfn); // return soap action of method call
    }

    /**  
     *	return inputNode for the wsdl document. 
     */
    public Node getInputNode() {
    	return inputNode;
    }
  
}
