package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

/**
 * Goes through a type from top to bottom to transform an XPath into a semiXPath
 * that follows this type: set steps are written as /* and union steps as /#/.
 */

public class TransformXPathsVisitor extends VisitorImpl
{
	/**
	 * Supplies the context used to expand type variables.
	 */
	IEngine _engine;

	public TransformXPathsVisitor(IEngine engine)
	{
		_engine = engine;
	}
	
	public Object visit(Node node, Object data)
	{
		// default call
		throw new RuntimeException("TransformXPathsVisitor::visit(Node, ...): "
		+"Undefined method for node " + node.getClass().getName() + ", data="
		+ data.toString());
	}

	
	/**
	 * @param data is a string that is a remaining XPath.
	 */
	
	public Object visit (SetType setType, Object data)
	{
		String currentXPath = (String)data;
		
		Type collType = setType.getCollectionType();
		String pathSuffix = (String)collType.accept(this, currentXPath);
		if(pathSuffix == null) return null;
		return new String("/*" + pathSuffix);
	}

	public Object visit (RecordType recType, Object data)
	{
		String currentXPath = (String)data;
		
		Pair pathPair = dividePathElms(currentXPath);
		String pathPrefix = (String)pathPair.getFirst();
		String pathNext   = (String)pathPair.getSecond();
		
		String fieldName;
		AtomicLabel label;
		String pathSuffix;
		
		AssociativeArray fields = recType.getFields();
		for(int i=0;i<fields.size(); i++)
		{
			label = (AtomicLabel)fields.keyAt(i);
			fieldName = label.getName();
			// A dummy field is tried with the whole current path, not the rest. The first dummy
			// field that matches wins, and if it fails the loop goes on to later fields.
			if(fieldName.startsWith("dummy"))
			{
				Type T = (Type)fields.elementAt(i);
				pathSuffix = (String)T.accept(this, currentXPath);
				if(pathSuffix != null)
					return new String("/" + fieldName + pathSuffix);
			}
			else if(pathPrefix.equals(fieldName))
			{
				Type T = (Type)fields.elementAt(i);
				// When the matched field is the last step, its type is not visited, so the result
				// stops at that field even if its type is a record or a set.
				if(pathNext.length() == 0) return new String("/" + pathPrefix);
				pathSuffix = (String)T.accept(this, pathNext);
				if(pathSuffix == null) return null;
				return new String("/" + pathPrefix + pathSuffix);
			}
		}
		// Null when neither a dummy field nor a field named like the first step matches.
		return null;
	}

	public Object visit (UnionType unionType, Object data)
	{
		String currentXPath = (String)data;
		boolean isRelativePath = !currentXPath.startsWith("/");
		
		Pair pathPair = dividePathElms(currentXPath);
		String pathPrefix = (String)pathPair.getFirst();
		String pathNext   = (String)pathPair.getSecond();
		
		String fieldName;
		AtomicLabel label;
		String pathSuffix;
		
		AssociativeArray fields = unionType.getFields();
		for(int i=0;i<fields.size(); i++)
		{
			label = (AtomicLabel)fields.keyAt(i);
			fieldName = label.getName();
			if(fieldName.startsWith("dummy"))
			{
				Type T = (Type)fields.elementAt(i);
				pathSuffix = (String)T.accept(this, currentXPath);
				if(pathSuffix != null)
					return new String("/#/" + fieldName + pathSuffix);
			}
			else if(pathPrefix.equals(fieldName))
			{
				Type T = (Type)fields.elementAt(i);
				// Same matching as for records, but each step is prefixed with "/#/". A union with
				// field B and path "/B" yields "/#/B".
				if(pathNext.length() == 0) return new String("/#/" + pathPrefix);
				pathSuffix = (String)T.accept(this, pathNext);
				if(pathSuffix == null) return null;
				return new String("/#/" + pathPrefix + pathSuffix);
			}
		}
		return null;
	}

	public Object visit (FreshType freshType, Object data)
	{
		String currentXPath = (String)data;
		
		// A fresh type matches only a fully consumed path.
		if(currentXPath.equals(""))
			return new String("");
		else
			return null;
	}

	
	public Object visit (TypeVariable typeVar, Object data)
	{
		// The variable is fully expanded before visiting, and the same remaining path is passed
		// on.
		Type inlinedType = typesVisitor.completelyExposeTypeVariable(typeVar, _engine.getContext());
		return inlinedType.accept(this, data);
	}

	public Object visit (AtomicType atomType, Object data)
	{
		String currentXPath = (String)data;
		
		// remaining path is empty or equal to "/#text" => success
		
		if(currentXPath.equals(""))
			return new String("");
		// A trailing "/#text" becomes ".#text", with a dot and not a slash.
		if(currentXPath.equals("/#text"))
			return new String(".#text");
		return null;
	}
	
	/**
	 * @param xPath such as /Aa/Bb/Cc/Dd. 
	 * @return a pair with first element being the first element of path and the second
	 *  being the rest of it. In the above example the return pair would be (Aa, /Bb/Cc/Dd)
	 */
	
	public static Pair dividePathElms(String xPath)
	{
		// "" and "/" are returned unchanged with an empty rest. "/Aa/Bb" gives startPos 1 and
		// index 3, hence ("Aa", "/Bb"), and "Aa" gives ("Aa", "").
		if(xPath.length() < 2) return new Pair(xPath, "");
		int startPos = xPath.startsWith("/") ? 1:0;
		int index = xPath.indexOf("/", startPos);
		Pair p = null;
		if(index < 0)
			return new Pair(xPath.substring(startPos), "");
		else
			return new Pair(xPath.substring(startPos, index), xPath.substring(index));
	}

}
