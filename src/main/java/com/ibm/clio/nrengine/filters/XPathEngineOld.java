package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.syntax.types.TypeConstants;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Resolves a slash-separated path against a schema DOM whose nodes carry name, kind and type
 * attributes. Nodes with no name, or a name beginning with "dummy", are transparent: the search
 * goes through them.
 */
public class XPathEngineOld {

	/*
	 * Find all instances 'nodeName' element in schema beneath 'root' element.
	 */
	private Vector findElement(String nodeName, Node root) {

		// Matches come in document order, depth first. A name that occurs twice yields both nodes.
		Vector found = new Vector(5);
		for (Node tmpnode = root.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
			String name = DOMUtil.getAttributeValue("name", tmpnode);

			// If the node has no name attribute - dive in deeper
			// or if it is a dummy
			if (name == null || name.startsWith("dummy")) {
				// A transparent node is never returned itself. Only named matches beneath it are
				// returned.
				Vector subFound = findElement(nodeName, tmpnode);
				int size = subFound.size();
				for (int i = 0; i < size; i++) {
					found.addElement(subFound.elementAt(i));
				}

			} else
				// Now  					name != null
			if (name.equals(nodeName)) {
				found.addElement(tmpnode);
			}
		}
		return found;
	}

	/*
	 * Create path ending at 'node' that also contains the unnamed and dummy ancestors directly above it.
	 */
	private Vector createPath(Node node) {

		// The result runs top-down and ends at the node. The first named ancestor is not included.
		Vector path = new Vector(5);
		// Insert the node itself
		path.addElement(node);

		// Get parents, insert all dummies (including immediate ones),
		node = node.getParentNode();
		if (node == null)
			return path;

		String name = DOMUtil.getAttributeValue("name", node);
		String type = DOMUtil.getAttributeValue("type", node);
		String kind = DOMUtil.getAttributeValue("kind", node);

		// Each unnamed or dummy parent is prepended. For A > dummy1 > (unnamed) > n, the result is
		// [dummy1, unnamed, n]. A is named, so the climb stops there.
		while (name == null || name.startsWith("dummy")) {
			path.insertElementAt(node, 0);
			node = node.getParentNode();
			if (node == null)
				break;

			name = DOMUtil.getAttributeValue("name", node);
			type = DOMUtil.getAttributeValue("type", node);
			kind = DOMUtil.getAttributeValue("kind", node);
		}

		return path;
	}
	/*
	 * Check whether a given type is an relational type Return the type No, -1 if is NOT a relational type
	 */
	private int getTypeNo(String type) {
		int i = 0;
		for (i = 0; i < TypeConstants.NAMES.length; i++) {
			// The comparison ignores case, so "String" and "string" give the same index. The type
			// must not be null.
			if (type.toLowerCase().equals((new String(TypeConstants.NAMES[i])).toLowerCase()))
				return i;
		}
		return -1;
	}
	/*
	 * Finds all the nodes that describe a given component, going down the dummies.
	 */
	Vector findElementInType(String component, Node root) {
		// Same traversal as findElement: document order, depth first, through unnamed and dummy
		// nodes.
		Vector returnList = new Vector();
		for (Node tmpnode = root.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
			String name = DOMUtil.getAttributeValue("name", tmpnode);
			if (name == null || name.startsWith("dummy")) {
				Vector subList = findElementInType(component, tmpnode);
				for (int j = 0; j < subList.size(); j++) {
					returnList.addElement(subList.elementAt(j));
				}
			} else if (name.equals(component)) {
				returnList.addElement(tmpnode);
			}
		}

		return returnList;
	}
	/*
	 *  Here 'root' is Node that describes an element which is in XPath on position elementNo-1.
	 *  Returns a vector of pathElement = Vector objects.
	 *  Each pathElement defines one complete resolution of the XPath. Each is a vector of nodes  
	 *  (including root and dummies) that together define the complete XPath.
	 *
	 *  Note, returns an empty vector if the XPath failed to match the schema.
	 */
	public Vector analyzePath(Vector stringPath, Node root, Node schema, int elementNo) {
		// Store the hits
		Vector returnPaths = new Vector();
				
		// rootEl is set only by the outermost call. Recursive calls pass elementNo of 1 or more,
		// so the entry element is prepended exactly once to each result.
		Node rootEl = null;
		if (root == null) {
			// RECURSIVE ENTRY POINT
			// Then we have not yet parsed the root element
			// Create a Vector containing the rootElement Node (not type referred !!!), if hit found
			// with rest of the stringPath completing the discovered root Node as a hit
			String name2 = null;
			String kind2 = null;
			String type2 = null;

			// First, find the Node of the doc root matching the first component of the string path
			// None matching the first component  ==>  there is no root for XPath
			String pathElName = (String) stringPath.elementAt(elementNo);
			// Only top-level schema children are searched here. Each one is expected to carry kind
			// and name attributes.
			for (Node tmpnode = schema.getFirstChild();
				tmpnode != null;
				tmpnode = tmpnode.getNextSibling()) {
				name2 = DOMUtil.getAttributeValue("name", tmpnode);
				kind2 = DOMUtil.getAttributeValue("kind", tmpnode);
				type2 = DOMUtil.getAttributeValue("type", tmpnode);

				// Find node in schema described by the first component of the stringPath (element)
				if (kind2.equals("element") && name2.equals(pathElName)) {
					// Root Element found
					root = tmpnode;
					break;
				}
			}

			if (root == null) {
				// Found no root ==> no hits at all.
				return returnPaths;

			} else {
				// Found root

				rootEl = root;
				// A root with children is searched in its own subtree for the next path component.
				if (root.hasChildNodes())
					// Just continue with root, next element of the stringpath
					elementNo++;
				
				else {
					// Special case: the root has no children, but only a simple or complex type 
					if (getTypeNo(type2) != -1) {
						// Hit, root is a simple element (no children+ of relational type).
						// => We must have a complete stringPath define this hit.
						if (elementNo == stringPath.size() - 1) {
							Vector pe = new Vector();
							pe.addElement(root);
							returnPaths.addElement(pe);
						}
						return returnPaths;
					}
					
					// Root is a complex type defined separately
					elementNo++;
					Node tmpnode;
					for (tmpnode = schema.getFirstChild();
						tmpnode != null;
						tmpnode = tmpnode.getNextSibling()) {
						String name3 = DOMUtil.getAttributeValue("name", tmpnode);
						String kind3 = DOMUtil.getAttributeValue("kind", tmpnode);

						// Find root schema node, continue with it !
						if (kind3.equals("type") && name3.equals(type2))  {
							root = tmpnode;
							break;
						}
					}
					
					// Looping through the stringPath elements below calls recursively itself
				}
			}
		} else
			// OTHERWISE NOT RECURSIVE ENTRY POINT:
		if (elementNo == 0) {						
			// Register root element being entry point and not called with stringPath
			rootEl = root;
		}

		// A path that ends at the entry element resolves to that element alone
		if (rootEl != null && elementNo == stringPath.size()) {
			Vector pe = new Vector();
			pe.addElement(rootEl);
			returnPaths.addElement(pe);
			return returnPaths;
		}

		// Recursive search for all hits below (hits are on following levels)
		String pathElName = (String) stringPath.elementAt(elementNo);
		Vector pathNodes = findElementInType(pathElName, root);
		for (int i = 0; i < pathNodes.size(); i++) {
			// Recursive call on each potential path segment.
			// If successful for each step in the stringPath
			// we get a complete hit in returnPaths, possibly several hits.

			Node n = (Node) pathNodes.elementAt(i);
					
			// Create the partial path from root to n 
			Vector pe = createPath(n);
			String type = DOMUtil.getAttributeValue("type", n);
			
			// A childless node of a known type is a leaf. It is kept only when it matches the last
			// component, because nothing can lie below it.
			if ( n.hasChildNodes()==false) {
				
				// The node is not a complex type (has no child nodes)
				// If it has  rel type, it must be a simple elem
					
				if (getTypeNo(type) != -1) {
					// Check whether this is end of stringPath
					if (elementNo == stringPath.size() - 1) {
						returnPaths.addElement(pe);				
					}					
					continue;
				}
				
				// Otherwise, it's a complex type defined separately
				if ( elementNo == stringPath.size() - 1) {			
					returnPaths.addElement(pe);
					continue;	
				}
				
				// The type definition replaces n only for the recursive search. The path pe still
				// ends at the element node.
				Node tmpnode;
				for (tmpnode = schema.getFirstChild();
					tmpnode != null;
					tmpnode = tmpnode.getNextSibling()) {
					String name2 = DOMUtil.getAttributeValue("name", tmpnode);
					String kind2 = DOMUtil.getAttributeValue("kind", tmpnode);
					
					if (kind2.equals("type") && name2.equals(type)) {
						n = tmpnode;
						break;
					}
				}						
				
			} else {
				// The node is complex type (has child nodes)
				if ( elementNo == stringPath.size() - 1) {			
					returnPaths.addElement(pe);
					continue;	
				}			
			}
	
			// Continue with analysing the path from n which is a hit
			Vector newPaths = analyzePath(stringPath, n, schema, elementNo+1);			
			
			/*
			 * Create a sum of pe-s and these new paths
			 * newPaths result can be empty, so that even pe will not
			 * be added. pe is a candidate hit for a complete stringPath
			 * only if we complete it with a hit from the next 
			 * stringPath steps.
			 */
			for(int k=0; k<newPaths.size(); k++) {
				Vector ep = (Vector)newPaths.elementAt(k); 
				Vector newPath = new Vector();
				
				// Copy pe
				int j;
				for(j=0; j<pe.size(); j++) 
					newPath.addElement(pe.elementAt(j));
				
				// Append the hit from next step
				for(j=0; j<ep.size(); j++) 
					newPath.addElement(ep.elementAt(j));
				
				// Accumulate a set of complete hits
				returnPaths.addElement(newPath);				
			}
				
		}

		/*
		 * If this is an entry point (did not come from iterating through elements of 'stringPath')
		 * first register the root element that was searched initially
		 */
		if (rootEl != null) {
			// And add the entry point node to all paths discovered so far
			for(int i=0; i< returnPaths.size(); i++) {
				Vector rightPart = (Vector)returnPaths.elementAt(i);
				// The result vectors are changed in place, so every path starts with the entry
				// element, whether it was found here or passed in with elementNo 0.
				rightPart.insertElementAt(rootEl, 0);
			}
			return returnPaths;
			
		} else
			return returnPaths;
	}

	private void printNodes(Vector v) {
		for (int k = 0; k < v.size(); k++) {
			Node node = (Node) v.elementAt(k);
			String name = DOMUtil.getAttributeValue("name", node);
			String type = DOMUtil.getAttributeValue("type", node);
			String kind = DOMUtil.getAttributeValue("kind", node);
			System.out.print(name + "_" + type + "_" + kind + "/ ");
		}
		System.out.println();
	}
	public void printSets(Vector v) {
		for (int k = 0; k < v.size(); k++) {
			Vector p = (Vector) v.elementAt(k);
			printNodes(p);
		}
	}

	public Vector resolveXPath(String givenPath, Node origin, Node schema) {
		String path;
		// A path starting with '.' is taken to start with "./", and both characters are dropped:
		// "./a/b" becomes "a/b". The path must not be empty.
		if (givenPath.charAt(0) == '.') {
			// Drop the first two characters of a relative path
			path = givenPath.substring(2);
		} else
			path = new String(givenPath);

		// The tokenizer skips empty components, so "/a//b" and "a/b" both give [a, b].
		StringTokenizer stringTokenizer = new StringTokenizer(path, "/");
		Vector v = new Vector();
		try {
			while (stringTokenizer.hasMoreTokens()) {
				String token = stringTokenizer.nextToken();
				v.addElement(token);
			}
		} catch (Exception e) {
			System.out.println("Tokenization failed for " + path);
			e.printStackTrace();
		}

		Vector paths = analyzePath(v, origin, schema, 0);
		return paths;
	}
	public static void main(String[] argv) {
		new XSDFilter();
	}

	public static String getRoot(String path) {
		// Returns the first component of an absolute path: "/a/b/c" gives "a". The path needs a
		// second slash after position 0.
		return path.substring(1, path.indexOf("/", 1));
	}

	static public String getRealXPath2(String path) {
		/* Remove every "*" / "#" path component and every part that begins with "dummy",
		   up to and including the next "/" */

		int currentPos = 0;
		String oldPath = new String(path);
		String realPath = "";

		int occurrence = oldPath.indexOf("*/", currentPos);
		while (occurrence != -1) {
			realPath += oldPath.substring(currentPos, occurrence);
			currentPos = occurrence + 2;
			occurrence = oldPath.indexOf("*/", currentPos);

		}
		realPath += oldPath.substring(currentPos, oldPath.length());

		/* Now get rid of "#/" */
		currentPos = 0;
		oldPath = new String(realPath);
		realPath = "";

		occurrence = oldPath.indexOf("#/", currentPos);
		while (occurrence != -1) {
			realPath += oldPath.substring(currentPos, occurrence);
			currentPos = occurrence + 2;
			occurrence = oldPath.indexOf("#/", currentPos);
		}
		realPath += oldPath.substring(currentPos, oldPath.length());

		/* now get rid of dummies. */
		currentPos = 0;
		int slashPos = 0;
		oldPath = new String(realPath);
		realPath = "";

		occurrence = indexOfDummy(oldPath, currentPos);

		slashPos = oldPath.indexOf("/", occurrence);
		while (occurrence != -1) {
			realPath += oldPath.substring(currentPos, occurrence);
			if (slashPos == -1)
				// the last component is dummy
				slashPos = oldPath.length() - 1;
			currentPos = slashPos + 1;
			// "dummy" is matched at the start of a component. The cut starts there and runs through the
			// next slash.
			occurrence = indexOfDummy(oldPath, currentPos);
			slashPos = oldPath.indexOf("/", occurrence);
		}
		realPath += oldPath.substring(currentPos, oldPath.length());
		return realPath;
	}

	static public String getRealXPath(String inXPath) {
		StringBuffer outBuf = new StringBuffer();
		int prevIndex = 0;
		int index = inXPath.indexOf("/", 1);

		if (index < 0)
			//there is no '/' in inXPath, just return inXPath
			return new String(inXPath);

		while (prevIndex < index) {
			String pathElm = inXPath.substring(prevIndex, index);

			if (!(pathElm.equals("/*") || pathElm.equals("/#") || pathElm.startsWith("/dummy"))) {
				outBuf.append(pathElm);
			}
			prevIndex = index;
			index = inXPath.indexOf("/", prevIndex + 1);
			if (index < 0)
				index = inXPath.length();
		}
		return outBuf.toString();
	}

	static public String getSuffix(String path) {
		// Returns the text after the last slash, or the whole path if there is no slash.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	private static int indexOfDummy(String path, int from) {
		int occurrence = path.indexOf("dummy", from);
		while (occurrence > 0 && path.charAt(occurrence - 1) != '/')
			occurrence = path.indexOf("dummy", occurrence + 1);
		return occurrence;
	}

}
