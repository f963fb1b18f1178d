/*
 * Abstract tree-table that shows the source or target schemas of a ClioModel as a tree of
 * NestedTreeNode rows, picked by the side passed in. refresh rebuilds the tree by running
 * SchemaDisplayVisitorNS over each schema's type, then indexes the nodes by XPath in
 * xpath2NodeTable, which the find, collect and update methods read and fill. When the model
 * reports a structure change, the tree is re-expanded nine levels deep later on the event thread.
 * Expanding a node that still needs dynamic inlining instead queues a swap of that node for a
 * freshly built subtree. The expansion listener is detached around the programmatic expansions and
 * attached again afterwards, while the rename, remove and type methods edit nodes in place by
 * XPath.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class ClioTreeTable extends JTreeTable {
	/**
	 * Maps an XPath string to its NestedTreeNode; updateMap and the collect methods fill it, and
	 * findNodeForXPath and setLeafNodeType read it. Entries are only added or overwritten in this
	 * class, never removed, so removed or renamed nodes keep their old keys.
	 */
	protected Hashtable xpath2NodeTable;
	protected SchemaViewer viewer;
	/**
	 * True after construction and after each dynamic inline; only setTreeHasChanged clears it, for
	 * callers that poll treeHasChanged.
	 */
	protected boolean treeChanged;
	private transient ValueCorrespondence highlightedVC;
	public ClioModel model;
	/**
	 * LEFT_SIDE makes initTreeFromModelAux show source schemas, and any other value shows target
	 * schemas; the value is also passed to findLabelFor and to the small-tree renderer.
	 */
	protected int tableSide;
	public static final int LEFT_SIDE = 1;
	public static final int RIGHT_SIDE = 2;
	private int selectedColumn;
	/**
	 * Number of leading columns that show the schema tree; getDataColumnCount subtracts it from
	 * the total column count.
	 */
	public static final int SCHEMA_COLUMNS = 1;
	
	/**
	 * Kept in a field so removeTreeExpansionListener can detach the same instance; each call to
	 * setTreeExpansionListener builds a new listener and replaces the stored one.
	 */
	TreeExpansionListener treeExpansionListener;
	
	/**
	 * The right side turns off auto-resize and allows only a single selected tree path, while both
	 * sides use a SourceTreeSelectionModel. Mouse and model listeners are attached before
	 * refreshModel builds the first tree. The expansion listener is attached only after that
	 * build, so the build does not trigger it.
	 */
	public ClioTreeTable(ClioModel theModel, 
						 TreeTableModel treeTableModel,
						 DefaultTreeCellRenderer treeRenderer, 
						 int side,
						 SchemaViewer viewer){
		
		super(treeTableModel,treeRenderer);
		model = theModel;
		tableSide = side;
		this.viewer = viewer;
		
		xpath2NodeTable = new Hashtable();
		treeChanged = true;

		// With auto-resize off, the columns keep the widths they are given instead of being fitted
		// to the table's width.
		if (side == RIGHT_SIDE) {
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		
		
		if (side == RIGHT_SIDE) {
			tree.setSelectionModel(new SourceTreeSelectionModel(this));
			((DefaultTreeSelectionModel) tree.getSelectionModel()).setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		} else {
			tree.setSelectionModel(new SourceTreeSelectionModel(this));
		}
		
		setMouseListener();
		setMouseMotionListener();
		setSelectionListener();
		setModelListener();
		
		refreshModel(model);

		// Hides the invisible NestedTreeNode root, so the schema nodes appear as the top-level
		// rows.
		getTree().setRootVisible(false);
		getColumnModel().getColumn(0).setPreferredWidth(275);
		setTreeExpansionListener();
		
	}

	/**
	 * Skips painting while model is null, which covers calls made before the constructor assigns
	 * it. Painting is also skipped while the model's lock cannot be shared, which the message
	 * reports as the model updating.
	 */
	public void repaint() {
		if(model==null){
			return;
		}
        if (!model.getLock().couldShare()) {
            System.out.println("ClioTreeTable.repaint():  model updating.");
            return;
        }

        super.repaint();
    }
	
	public int getSelectedColumn(){
		return selectedColumn;
	}

	public ClioTreeTableModel getTreeTableModel(){
		return (ClioTreeTableModel)getTree().getModel();
	}
	
	protected SchemaViewer getSchemaViewer(){
		return viewer;
	}
	
	/**
	 * invokeLater defers the swap until the current expansion event has finished.
	 */
	protected void inlineType(NestedTreeNode topNode){
		TypeInliner ti = new TypeInliner(topNode);
		SwingUtilities.invokeLater(ti);
	}
	
	/**
	 * Replaces a placeholder node, whose first child is a DummyTreeNode carrying the real type,
	 * with a subtree built from that type, at the same position under the same parent.
	 */
	class TypeInliner implements Runnable{
		NestedTreeNode topNode;
		
		public TypeInliner(NestedTreeNode topNode){
			this.topNode = topNode;
		}

		public void run(){
			String xpath = topNode.getXPath();
			DummyTreeNode dtn = (DummyTreeNode)topNode.getFirstChild();
			NestedTreeNode parentNode = (NestedTreeNode)topNode.getParent();
			DefaultTreeModel treeModel = (DefaultTreeModel)getTree().getModel();
			int index = treeModel.getIndexOfChild(parentNode, topNode);
			SchemaDisplayVisitorNS sdv = new SchemaDisplayVisitorNS(model.getEngine(), treeModel);
			// The label is looked up by the placeholder's XPath plus its own label, on this
			// table's side.
			AtomicLabel al = model.getEngine().findLabelFor(xpath + "/" + topNode.getLabel(), tableSide);
			Type T = dtn.getType();
			topNode.getType();
			
			// The visitor takes a four-slot tuple: the label, the placeholder's XPath, and the
			// placeholder's minimum and maximum occurrences.
			Object[] tuple = new Object[4];			
			// A new AtomicLabel copies name, namespace, flags and occurrence bounds from the
			// looked-up label, so the visitor works on its own instance.
			tuple[0] = new AtomicLabel(al.getName(), 
					al.getNamespace(), al.isAttribute(), 
					al.isNullable(), al.isOptional(), 
					al.getMinOccurs(), 
					al.getMaxOccurs());
			tuple[1] = xpath;
			tuple[2] = topNode.getMinOccurs();
			tuple[3] = topNode.getMaxOccurs();
		
			NestedTreeNode inlinedNode = 
				(NestedTreeNode)T.accept(sdv,tuple);
			inlinedNode.setTypeLabel(topNode.getTypeLabel());
			
			// Inserting the new node at the placeholder's index before removing the placeholder
			// keeps sibling order: the new node lands just ahead, and the removal closes the gap.
			// An index of -1, where the model does not list the placeholder under that parent,
			// appends the new node at the end instead.
			if(index>=0){
				treeModel.insertNodeInto(inlinedNode, parentNode, index);
			} else{
				treeModel.insertNodeInto(inlinedNode, parentNode, 
						parentNode.getChildCount());
			}
			treeModel.removeNodeFromParent(topNode);
			// Registers every XPath in the new subtree; the placeholder's old entry is replaced
			// only if a new node has the same XPath.
			updateMap(inlinedNode);
			
			// With depth 3 this expands the parent's path, the new node (depth 2) and each child
			// of the new node (depth 1), while grandchildren reach depth 0 and are left alone.
			TreeNode[] nodePath = parentNode.getPath();
			TreePath treePath = new TreePath(nodePath);
			expandChild(getTree(), parentNode, treePath, 
					inlinedNode, 3);
		}
	}
	
	/**
	 * A collapse erases all mapping lines in the schema viewer; an expansion either inlines a
	 * placeholder or redraws the lines.
	 */
	protected void setTreeExpansionListener(){
		treeExpansionListener = new TreeExpansionListener(){
			public void treeCollapsed(TreeExpansionEvent e) {
				model.getSchemaViewer().eraseAllLines();
			}

			public void treeExpanded(TreeExpansionEvent e) {
				TreePath path = e.getPath();
				if(path != null){
					NestedTreeNode node = (NestedTreeNode)path.getLastPathComponent();
					// A placeholder is inlined only once: its flag is cleared before the swap is
					// queued, so later expansions of the same node skip this branch. The return
					// also skips the line redraw for this event.
					if(node.needsDynamicInlining()){
						removeTreeExpansionListener();
						node.setDynamicInlining(false);
						inlineType(node);
						treeChanged = true;
						setTreeExpansionListener();
						return;
					}
				}
				// Lines are redrawn only once the viewer and its split pane both exist.
				if(model.getSchemaViewer()!=null &&
						model.getSchemaViewer().getSplitPane()!=null){
					model.getSchemaViewer().eraseAllLines();
					model.getSchemaViewer().drawLines();
				}
			}
		};
		
		tree.addTreeExpansionListener(treeExpansionListener);
	}
	
	protected void removeTreeExpansionListener(){
		tree.removeTreeExpansionListener(treeExpansionListener);
	}

	/**
	 * Mouse handling goes to ClioMouseAdapter; the motion and selection hooks below are empty here
	 * and may be overridden.
	 */
	protected void setMouseListener(){
		addMouseListener(new ClioMouseAdapter(model, this));
	}

	protected void setMouseMotionListener(){
	}
	
	protected void setSelectionListener(){
		
	}

	
	/**
	 * Only structure changes get a reaction, which queues a full re-expansion of the tree; node
	 * changes, inserts and removals are ignored.
	 */
	protected void setModelListener(){
		getTree().getModel().addTreeModelListener(new TreeModelListener(){
			
			public void treeNodesChanged(TreeModelEvent tme) {
			}

			public void treeNodesInserted(TreeModelEvent tme) {
			}

			public void treeNodesRemoved(TreeModelEvent tme) {
			}
			
			public void treeStructureChanged(TreeModelEvent tme){
				
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run(){
								try{
									// This sleep runs on the event thread, so that thread is
									// blocked for 50 ms before the re-expansion.
									Thread.sleep(50);
								}catch(InterruptedException ie){
								}
								// With the expansion listener detached, the programmatic expands
								// neither inline placeholders nor redraw lines for each node; the
								// listener is attached again afterwards.
								removeTreeExpansionListener();
								NestedTreeNode rootNode = getTreeTableModel().getMyRoot();
								// Depth 9 expands the root and up to eight levels below it,
								// stopping early at nodes that still need inlining.
								expandAll(getTree(),rootNode, new TreePath(rootNode), 9);
								getTree().setShowsRootHandles(true);
								setTreeExpansionListener();
								repaint();
							}
						});
				
			}
		});
		
	}

	/**
	 * Entry point for the rebuild; here it only forwards to initTreeFromModelAux.
	 */
	protected void initTreeFromModel(ClioModel model){
		initTreeFromModelAux(model);
	}
	
	
	/**
	 * Replaces the root's children with one SchemaTypeNode per schema of this side, each holding
	 * the children of the tree that the visitor builds from that schema. On failure the schema
	 * nodes that existed before the call come back in their old order.
	 */
	protected void initTreeFromModelAux(ClioModel model){
		Iterator s;
		NestedTreeNode rootNode = getTreeTableModel().getMyRoot();
		DefaultTreeModel treeModel = (DefaultTreeModel)getTree().getModel();
		// Holds the detached children in their original order so the catch block can put them
		// back.
		Vector prevChilds = new Vector();
		while(rootNode.getChildCount()>0){
			NestedTreeNode child = (NestedTreeNode)rootNode.getFirstChild();
			child.removeFromParent(treeModel);
			prevChilds.add(child);
		}
		
		try{
			TreePath rootPath = new TreePath(rootNode);
			SchemaManager schemaMgr = model.getSchemaManager();
			s = 
				(tableSide == LEFT_SIDE)?
					schemaMgr.getSourceSchemas().iterator():
					schemaMgr.getTargetSchemas().iterator();
			while(s.hasNext()){	
				SchemaWrapper wrapper = (SchemaWrapper)s.next();
				AssociativeArray aa = wrapper.getSchema();
				// Only index 0 of each schema's AssociativeArray is read: its first key gives the
				// display name and its first element gives the type to visit.
				String schemaName = ((XSDQName)aa.keyAt(0)).getName();
				Type schemaType = (Type)aa.elementAt(0);
	
				SchemaTypeNode schemaNode = new SchemaTypeNode(schemaName, schemaType, wrapper);
	
				// Every schema node gets the XPath "/", which updateMap then registers, so all
				// schema nodes share one key and the last one registered wins.
				schemaNode.setXPath("/");
				
				SchemaDisplayVisitorNS sdv = new SchemaDisplayVisitorNS(model.getEngine(),
																  treeModel);
		
				// Top-level tuple: the schema name as the label, an empty XPath, and occurrence
				// bounds of "1" and "1".
				Object[] tuple = new Object[4];
				tuple[0] = new AtomicLabel(schemaName);
				tuple[1] = "";
				tuple[2] = "1";
				tuple[3] = "1";
				
				NestedTreeNode treeNode = (NestedTreeNode)schemaType.accept(sdv, tuple);
				// The schema node joins the tree before its children arrive, so each child
				// insertion is reported against a node that is already in the model.
				treeModel.insertNodeInto(schemaNode, rootNode, rootNode.getChildCount());
				// The visitor's own top node is dropped. insertNodeInto moves each child out of
				// treeNode, so the child count falls on every pass until the loop ends.
				while(treeNode.getChildCount()>0){
                	NestedTreeNode childNode = (NestedTreeNode)treeNode.getFirstChild();
					treeModel.insertNodeInto(childNode, schemaNode, schemaNode.getChildCount());
				}
			}
		}catch(Exception e){
			// restore the previous children before rethrowing
			while(rootNode.getChildCount()>0){
				NestedTreeNode child = (NestedTreeNode)rootNode.getFirstChild();
				treeModel.removeNodeFromParent(child);
			}
			for(int i=0;i<prevChilds.size();i++){
				NestedTreeNode child = (NestedTreeNode)prevChilds.elementAt(i);
				treeModel.insertNodeInto(child, rootNode, rootNode.getChildCount());
			}
			e.printStackTrace();
			// Only the exception's text survives in the RuntimeException; the original stack trace
			// goes only to standard error.
			throw new RuntimeException(e.toString());
		}
		// Indexes the rebuilt tree from the root down; the invisible root is registered only if it
		// has a non-empty XPath.
		updateMap(rootNode);
	}
	
	/**
	 * Walks the subtree depth-first and puts every node with a non-empty XPath into
	 * xpath2NodeTable. A later node with the same XPath replaces the earlier entry.
	 */
	public void updateMap(NestedTreeNode rootNode){
		String xpath = rootNode.getXPath();
		if(xpath != null && xpath.length() > 0)
			xpath2NodeTable.put(xpath, rootNode);
		int s = rootNode.getChildCount();
		for(int i=0;i<s;i++){
          	NestedTreeNode childNode = (NestedTreeNode)rootNode.getChildAt(i);
			updateMap(childNode);
		}
	}
	
	/**
	 * Swaps in the given ClioModel and rebuilds from it; the constructor uses this for the first
	 * build.
	 */
	public void refreshModel(ClioModel model){
		this.model = model;
		refresh();
	}
	
	/**
	 * The table model is reloaded only once the model has a frame that shows a schema viewer.
	 */
	public void refresh(){
		initTreeFromModel(model);
		if (model.getFrame() != null && 
			model.getFrame().getCurrentSchemaViewer() != null) {
			getTreeTableModel().reload();
		}
	}

	/* expands the subtree below rootNode down to maxDepth levels,
	 * stopping at nodes that still need dynamic inlining
	 */
	protected void expandAll(JTree tree, NestedTreeNode rootNode, TreePath rootPath, int maxDepth){
		// Depth counts the node itself: 1 expands only rootPath, and 0 does nothing. No node below
		// a node that needs inlining is visited.
		if(maxDepth == 0)
			return;
		if(rootNode.needsDynamicInlining())
			return;
			tree.expandPath(rootPath);
		// Traverse children
		for (int r = 0; r < rootNode.getChildCount(); r++) {
            NestedTreeNode tn = (NestedTreeNode)rootNode.getChildAt(r);
			expandAll(tree, tn, rootPath.pathByAddingChild(tn), maxDepth-1);
        }
	}
	
	/**
	 * Works like expandAll, but among rootNode's children only childNode is followed, with one
	 * level less, and the other siblings are left as they are. For example, depth 3 expands
	 * rootPath, childNode and childNode's children.
	 */
	public void expandChild(JTree tree, NestedTreeNode rootNode, TreePath rootPath, NestedTreeNode childNode, int maxDepth){
		if(maxDepth == 0)
			return;
		if(rootNode.needsDynamicInlining())
			return;
			tree.expandPath(rootPath);
		// Traverse children
		for (int r = 0; r < rootNode.getChildCount(); r++) {
            NestedTreeNode tn = (NestedTreeNode)rootNode.getChildAt(r);
			if(tn == childNode)
				expandAll(tree, tn, rootPath.pathByAddingChild(tn), maxDepth-1);
        }
	}
	
	/**
	 * Only XPaths that updateMap or the collect methods have registered are found; an unknown
	 * XPath gives null, and a null XPath makes Hashtable throw NullPointerException.
	 */
	public NestedTreeNode findNodeForXPath(String xpath){
		return (NestedTreeNode)xpath2NodeTable.get(xpath);
	}
	
	/**
	 * Collects the XPaths of the leaves under the model root in depth-first order.
	 */
	public Vector collectLeafPaths(){
		Vector leafPaths = new Vector();
		collectLeafPaths((NestedTreeNode)getTree().getModel().getRoot(),
						leafPaths);
		return leafPaths;
    }

	public void collectLeafPaths(NestedTreeNode root, Vector leafPaths) {
		String xpath;
		// isLeafNode, not an empty child list, decides what counts as a leaf, so a childless
		// non-leaf adds nothing. Each leaf with an XPath is also registered in xpath2NodeTable.
		if (root.isLeafNode()) {
			xpath = root.getXPath();
			if(xpath == null)
				return;
			leafPaths.add(root.getXPath());
			xpath2NodeTable.put(root.getXPath(), root);
			return;
		} else {
			for (int c = 0; c < root.getChildCount(); c++) {
				NestedTreeNode child = (NestedTreeNode)root.getChildAt(c);
				collectLeafPaths(child, leafPaths);
			}
		}
	}

	/**
	 * Returns the XPaths of the leaf children of the node's parent, including the node itself if
	 * it is one of them. A node with no parent gives an empty vector.
	 */
	public Vector collectSibblingPaths(NestedTreeNode node) {

		NestedTreeNode parentNode = (NestedTreeNode) node.getParent();
		if (parentNode == null)
			return new Vector(1);
		Vector v;
		v = collectDirectLeaves(parentNode);
		return v;
	}

	/**
	 * Looks one level down only, so nested leaves are left out. A parent that is itself a leaf
	 * gives an empty vector, and each leaf returned is also registered in xpath2NodeTable.
	 */
	public Vector collectDirectLeaves(NestedTreeNode parentNode) {
		NestedTreeNode childNode;
		Vector leaves = new Vector(5);

		if (parentNode.isLeafNode())
			return leaves;
		for (int c = 0; c < parentNode.getChildCount(); c++) {
			childNode = (NestedTreeNode) parentNode.getChildAt(c);
			// return only primitive leaves
			if (childNode.isLeafNode() && childNode.getXPath() != null) {
				leaves.add(childNode.getXPath());
				xpath2NodeTable.put(childNode.getXPath(), childNode);
			}
		}

		return leaves;
	}
	
	/**
	 * Matches rootName against the labels of the invisible root's direct children, which
	 * initTreeFromModelAux makes the schema nodes. The first equal label wins, and no match gives
	 * null.
	 */
	public NestedTreeNode findRootFor(String rootName){
		
		NestedTreeNode rootNode =(NestedTreeNode)getTree().getModel().getRoot();
		
		int s = rootNode.getChildCount();
		for(int i=0;i<s;i++){
 			NestedTreeNode childNode = (NestedTreeNode)rootNode.getChildAt(i);
			if(childNode.getLabel().equals(rootName))
				return childNode;
		}
		return null;
	}
	
	/**
	 * Appends one line per node, indented by one tab for each level, with children visited in
	 * order; start with level 0 for no indent.
	 */
	protected void toString(NestedTreeNode root, int level, StringBuffer out){
		for(int i = 0; i< level; i++)
        	out.append("\t");
		out.append(root.toString() + "\n");
		
		for (int r = 0; r < root.getChildCount(); r++) {
            NestedTreeNode tn = (NestedTreeNode)root.getChildAt(r);
			toString(tn, level +1, out);
		}
					
	}
	
	protected boolean hasFixedHeader(){
		return false;
	}
	
	public int getSchemaColumnCount() {
		return SCHEMA_COLUMNS;
	}
	
	/**
	 * With SCHEMA_COLUMNS at 1, a table of 4 columns reports 3 data columns.
	 */
	public int getDataColumnCount() {
		return getColumnCount() - getSchemaColumnCount();
	}
	
	public boolean treeHasChanged() {
		return treeChanged;
	}
	
	public void setTreeHasChanged(boolean changed){
		treeChanged = changed;
	}
	
	/**
	 * Builds a frame, not yet visible, holding a miniature JTree that shares this table's tree
	 * model, so it follows every change to that model; the caller has to show it.
	 */
	public JFrame createBrowser() {
		Font verySmallFont = new Font("Arial", Font.PLAIN, 6);
		JFrame browser = new JFrame();
		JTree shadowTree = new JTree(getTree().getModel());
		shadowTree.setCellRenderer(new SmallTreeCellRenderer(model, tableSide));
		shadowTree.setFont(verySmallFont);
		shadowTree.setShowsRootHandles(false);
		shadowTree.setAutoscrolls(true);
		shadowTree.setExpandsSelectedPaths(true);
		shadowTree.setScrollsOnExpand(true);
		JScrollPane scrollPane = new JScrollPane(shadowTree);
		browser.getContentPane().setLayout(new BorderLayout(5,5));
		browser.getContentPane().add(scrollPane, BorderLayout.CENTER);
		scrollPane.setPreferredSize(new Dimension(100,800));
		browser.pack();
		
		return browser;
	}
	
	/**
	 * Walks the leaves in order with getFirstLeaf and getNextLeaf and removes the first leaf whose
	 * XPath matches. getLeafCount is read on each pass, but the loop breaks right after a removal,
	 * so the count never changes under it.
	 */
	public void removeLeafNode(String xpath){
		DefaultMutableTreeNode leaf = null;
		NestedTreeNode rootNode = getTreeTableModel().getMyRoot();
		if (xpath != null && rootNode.getLeafCount() > 0){
			for (int i = 0; i < rootNode.getLeafCount(); i ++){
				if (leaf == null) 
					leaf = rootNode.getFirstLeaf();
				else
					leaf = leaf.getNextLeaf();
				
				if (xpath.equals(((NestedTreeNode)leaf).getXPath())){
					leaf.removeFromParent();
					break;
				}
			}
			return;
		}
	}
	
	/**
	 * Looks the node up in xpath2NodeTable and sets its type label to the entry at index type in
	 * TypeConstants.NAMES. An unregistered XPath makes the lookup return null, and the call then
	 * throws NullPointerException.
	 */
	public NestedTreeNode setLeafNodeType(String xpath,int type){
		NestedTreeNode newNode=findNodeForXPath(xpath);
		newNode.setTypeLabel(TypeConstants.NAMES[type]);
		return newNode;
		
	}
	
	/**
	 * Searches depth-first for a child with the given XPath. If that child is a record node whose
	 * parent is a set node, the whole set node is removed instead. A match found deeper does not
	 * stop the loop at this level, so later siblings are still searched.
	 */
	public void removeInnerNode(NestedTreeNode rootNode, String xpath){
			
		if (rootNode == null)
			return;
		
		if (rootNode.getChildCount() > 0){
			for (int i = 0; i < rootNode.getChildCount(); i ++){
				NestedTreeNode currentChild = ((NestedTreeNode)rootNode.getChildAt(i));
				if (xpath.equals(currentChild.getXPath())){
					
					if (currentChild.isRecordNode() && ((NestedTreeNode)(currentChild.getParent())).isSetNode()){
						((NestedTreeNode)(currentChild.getParent())).removeFromParent();
					}else{
					
						currentChild.removeFromParent();
					}
					break;
				}
				else
					if (currentChild.getChildCount() > 0)
						removeInnerNode(currentChild, xpath);			
			}
			return;
		}
	}

	/**
	 * Finds the first node below node whose XPath is oldXPath, gives it newXPath, moves its
	 * descendants to the new prefix, and returns it. Returns null when nothing matches or when
	 * node or newXPath is null.
	 */
	public NestedTreeNode renameNode(NestedTreeNode node, String oldXPath, String newXPath){
	
		// set new name for the node for the node with specified XPath
		if (node != null && newXPath != null){
			
			if (node.getChildCount() > 0){
				for (int i = 0; i < node.getChildCount(); i++){
					NestedTreeNode currentChild = ((NestedTreeNode)node.getChildAt(i));
					if (oldXPath.equals(currentChild.getXPath())){
						
						// If the parent's type label equals the child's GUI name with everything
						// from the last colon dropped, the parent's type label becomes the last
						// step of newXPath. For example, a child shown as "book:string" with
						// parent type "book" and newXPath "/lib/volume" sets the parent's type to
						// "volume".
						if ((currentChild.getParent() != null) && (((NestedTreeNode)currentChild.getParent()).getTypeLabel() != null)){
							
							String oldtype = ((NestedTreeNode)currentChild.getParent()).getTypeLabel();
							String oldName = currentChild.toGUI();
							if (oldName.lastIndexOf(":") > 0){
								oldName = oldName.substring(0,oldName.lastIndexOf(":"));
							}
							if(oldtype.equals(oldName)){
								String newName = newXPath.substring(newXPath.lastIndexOf("/") + 1, newXPath.length());
								((NestedTreeNode)currentChild.getParent()).setTypeLabel(newName);
							}
						}
						
						currentChild.setXPath(newXPath);
						// set new name for all children
						if (currentChild.getChildCount() > 0){
							changeChildrenXPath(currentChild, oldXPath, newXPath);
						}
						return currentChild;
					}
					else{
						if (currentChild.getChildCount() > 0){
							NestedTreeNode result = renameNode(currentChild, oldXPath, newXPath);
							if (result != null )
								return result;
						}
					}
				}
					
			}
				
			 
		}
		
		
		return null;
	}
	
	/**
	 * Rewrites only a leading oldXPath at every depth. For example, "/a/b/c" with old "/a/b" and
	 * new "/a/x" becomes "/a/x/c", while a path without that prefix is kept as it is.
	 */
	private void changeChildrenXPath(NestedTreeNode node, String oldXPath, String newXPath){
		for (int i = 0; i < node.getChildCount(); i++ ){
			NestedTreeNode child = (NestedTreeNode)node.getChildAt(i);
			String trgXPath = child.getXPath();
			if (trgXPath.startsWith(oldXPath)){
				trgXPath = newXPath + trgXPath.substring(oldXPath.length());
			}
			child.setXPath(trgXPath);
			if (child.getChildCount() > 0)
				changeChildrenXPath(child, oldXPath, newXPath);
		}
	}

}
