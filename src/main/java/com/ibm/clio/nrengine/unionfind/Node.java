package com.ibm.clio.nrengine.unionfind;

import java.util.Vector;

/**
 * Class which implements the equivalence classes and method
 * for manipulation
 */

public class Node {
  /**
   * Null for a root; a root stands for its whole equivalence class.
   */
  private Node _parent;
  private Vector _children;
  /**
   * Count of nodes in this subtree including itself; starts at 1.
   */
  private int _size; 

  /**
   * Constructor for the Node class
   * @param   parent  parent of this node -- null for roots
   */
  public Node(Node parent) {
    _parent = parent;
    _children = new Vector();
    _size = 1;
  }

  /**
   * Returns the parent for a node (null for root nodes)
   * @return parent of the node
   */
  public Node getParent() {
    return _parent;
  }
 
  /**
   * Set the parent for a node (null for roots).  A non-null parent
   * gets this node added as a child, which updates its size.
   * @param   parent  new parent for the node
   */
  public void setParent(Node parent) {
    // Only the new parent's size is raised; ancestors above it keep their counts, which is exact
    // when the parent is a root.
    _parent = parent;
    if (parent != null)
      parent.addChild(this);
  }

  /**
   * Add a new child for a node.  Updates size of equivalence class
   * information as well.
   * @param  n  new child for this node
   */
  public void addChild(Node n) {
    _children.addElement(n);
    _size += n.size();
  }

  /**
   * Return the ith child for this node (pos 0,1,...)
   * @param   i   index of child to be returned
   * @return  node which is the child
   */
  public Node getChild(int i) {
    return (Node)_children.elementAt(i);
  }

  /**
   * Delete a child for this node.
   * @param  n   node to be deleted
   */
  public void deleteChild(Node n) {
    _children.removeElement(n);
    _size -= n.size();
  }
  
  /**
   * Return the size of the subtree rooted at this node; for a
   * root this is the size of its equivalence class.
   * @return the size of the class
   */
  public int size() {
    return _size;
  }

  /**
   * Return the number of children for this node.
   * @return the number of children
   */
  public int noChildren() {
    return _children.size();
  }

  /**
   * Collapses two equivalence classes; size of new class is set
   * appropriately.
   * @param  n  node whose class is to be collapsed with class
   *            of this node
   */
  public void union(Node n) {
    // Union by size: the smaller class's root goes under the other root, e.g. classes of 3 and 5
    // give one root of size 8. On a tie this node's root stays on top.
    Node rep1 = find();
    Node rep2 = n.find();
    if (rep1 == rep2)
      return;
    if (rep1.size() < rep2.size())
      rep1.setParent(rep2);
    else 
      rep2.setParent(rep1);
  }

  /**
   * Return the root of the equivalence class to which this node
   * belongs to.
   * @return root of the equivalence class
   */
  public Node find() {
    // Follows parent links to the root without shortening them, so cost grows with tree height.
    Node n = this;
    while (n.getParent() != null) {
        n = n.getParent();
    }
    return n;
  }

  /**
   * Return a vector of all elements that belong in this nodes
   * equivalence class.
   * @return vector of all elements in this class.
   */
  public Vector eqclass() {
    // Starts at the root so the whole class is listed, not just this subtree.
    return find().dfsEnumerate(new Vector());
  }

  /**
   * Delete this node and reset connectivity appropriately
   */
  public void delete() {
    int j = noChildren();
    Node parent = getParent();

    // detach children
    for (int i=0; i<j; i++) {
      getChild(i).setParent(null);
    }
    if (parent != null) {
      parent.deleteChild(this);
      if (j>0) {
        parent.union(getChild(0));
      }
    }

    // link children appropriately
    for (int i=1; i<j; i++) {
      getChild(i-1).union(getChild(i));
    }
  }

  /**
   * An implementation ot the dfs traversal to be able to enumerate
   * all elements which belong to this classs.
   */
  private Vector dfsEnumerate(Vector soFar) {
    // Pre-order: a node comes before its children, and one vector is filled throughout.
    soFar.addElement(this);
    Vector res = soFar;
    int j = noChildren();
    for (int i=0; i<j; i++) {
      res = getChild(i).dfsEnumerate(res);
    }
    return res;
  }
}
