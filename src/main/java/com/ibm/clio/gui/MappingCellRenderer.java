/*
 * Renders the mapping columns of a target tree table. Leaf and mixed-content cells show the value
 * that the current cover assigns to their target path, and schema and record nodes show a cached
 * SuggestionButtonPanel. Leaf rendering runs through a local InterpretationHandler: the mapping
 * state calls it back with what it finds, and it may return a SuggestionCheckBox instead of the
 * label when the enclosing panel's toggle allows suggestions. The renderer keeps per-mapping state
 * (the suggestion shown per target path and the selected record node), and reset() clears it when
 * this column's query changes. Both nested panels update the schema viewer and mapping state, then
 * stop the column's cell editing so the table redraws its cells.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.mappings.InterpretationHandler;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class MappingCellRenderer extends DefaultTableCellRenderer {
	
	protected static final Color focusColor = new Color(0, 0, 0);
	protected static final Color selectedBackColor = new Color(224,224,255);
	/**
	 * Background for cells on the schema viewer's selected row in the current mapping's column; it
	 * overrides the default and undefined backgrounds when focus is set.
	 */
	protected static final Color highlightedBackColor = new Color(255,255,200);
	protected static final Color defaultBackground = new Color(208, 208, 255);
	/**
	 * Background for a leaf whose mapping evaluation reports nothing (foundNothing).
	 */
	protected static final Color undefinedBackground = new Color(240, 240, 255);
	protected static final Border simpleBorder = BorderFactory.createEtchedBorder();
	protected static final Border selectedSimpleBorder = BorderFactory.createEtchedBorder(Color.white, Color.black);
	protected static final Border emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);
	
	protected ImageIcon tempCorrsIcon;
	protected static final int fontSize = 11;
	protected static final Font groupFont = new Font ( "Tahoma", Font.PLAIN, fontSize);
	protected static final Font groupBoldFont = new Font ( "Tahoma", Font.BOLD, fontSize);
	protected static final Font groupItalicFont = new Font ( "Tahoma", Font.ITALIC, fontSize);
	private static final Font smallFont = new Font ( "Tahoma", Font.PLAIN, 9);
	
	protected ClioModel clioModel;
	protected Font textFont;
	protected Border cellBorder;
	protected DecimalFormat confFormat;

	
	private NestedTreeNode parentOfSelectedNode;
	private NestedTreeNode selectedRecordNode;
	/**
	 * One SuggestionButtonPanel per schema or record node, created on first render and reused
	 * afterwards, so the toggle state survives repaints; findRecordPanel and
	 * getShowSuggLinesStatusFor look panels up here.
	 */
	private Hashtable buttonPanels;
	Icon showSuggVCsImg;
	Icon dontShowSuggVCsImg;
	private Icon acceptAllImg;
	private Icon ignoreAllImg;
	private Icon checkMarkImg;
	private Icon cancelMarkImg;
	private Icon nextMarkImg;
	
	private IntelligentMatchListener iml;
	
	/**
	 * Maps a target XPath to the SuggestedValueCorrespondence its check box currently shows;
	 * getCurrentSelection and rotateSelected write it, and reset replaces it when the mapping
	 * changes.
	 */
	private Hashtable currentSuggestions;
	
	/**
	 * Table column this renderer serves: reset uses myColumn / 2 as the cover slot, and the nested
	 * panels use it to find the column's cell editor.
	 */
	int myColumn;
	/**
	 * Starts at -1, so the first reset records the column's query number unless that number is
	 * also -1.
	 */
	int myQueryNo;

	
	public MappingCellRenderer(ClioModel model, int column) {
		
		clioModel = model;
		myColumn = column;
		myQueryNo = -1;
		tempCorrsIcon = null;
		// Multiplier 100 with exactly one fraction digit turns a confidence of 0.875 into "87.5"
		// and 0.8 into "80.0" (locale separator); SuggestionCheckBox wraps this text as "(87.5%)".
		confFormat = (DecimalFormat)DecimalFormat.getInstance();
		confFormat.setMinimumIntegerDigits(1);
		confFormat.setMaximumFractionDigits(1);
		confFormat.setMinimumFractionDigits(1);
		confFormat.setMultiplier(100);
		
		// Icons are loaded here before any panel exists, because SuggestionButtonPanel and
		// SuggestionCheckBox read them from the renderer.
		setupImages();
		
		buttonPanels = new Hashtable();
		
		currentSuggestions = new Hashtable();

		iml = new IntelligentMatchListener(model);

	}
	
	protected void setupImages() {
		showSuggVCsImg = Clio.loadImage("showSuggVCs_sm.gif");
		dontShowSuggVCsImg = Clio.loadImage("dontShowSuggVCs_sm.gif");
		acceptAllImg = Clio.loadImage("acceptAllSuggVCs_sm2.gif");
		ignoreAllImg = Clio.loadImage("ignoreAllSuggVCs_sm2.gif");
		
		checkMarkImg = Clio.loadImage("checkMark.gif");
		cancelMarkImg = Clio.loadImage("cancelMark.gif");
		nextMarkImg = Clio.loadImage("coverRight.gif");
		
	}
	
	/**
	 * Finds this column's query in the cover indexes at slot myColumn / 2, so columns 4 and 5 both
	 * read slot 2. When the number matches myQueryNo it returns at once, which keeps the
	 * suggestions chosen in check boxes across repeated resets of the same mapping.
	 */
	public void reset() {
		// if we're working on a different mapping, reset everything
		int[] queryIndexes = clioModel.getMappingState().getCoverIndexes();
		int qNdx = myColumn / 2;
		int queryNo = queryIndexes[qNdx];
		
		if (queryNo == myQueryNo)
			return;
		
		myQueryNo = queryNo;
		
		currentSuggestions = new Hashtable();
		selectedRecordNode = null;
		parentOfSelectedNode = null;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row,
            int column)	{
	
		// A null value returns the renderer as the previous cell left it.
		if (value == null)
			return this;
			
		
		// check current query
		ClioTreeTable treeTable = (ClioTreeTable)table;
		int schemaCols = treeTable.getSchemaColumnCount();
		// Each mapping takes two table columns: with 3 schema columns, columns 7 and 8 both give
		// index 2. Java division truncates toward zero, so the index is negative only for columns
		// at least two left of the first mapping column.
		int index = (column - schemaCols) / 2;
		
		if (index < 0)
			return null;
		
		NestedTreeNode node = (NestedTreeNode)value;
		
		// strip untranslated version of tree node text
		setText("");
		
		setHorizontalAlignment(CENTER);
		setBackground(table.getBackground());

		// if there is a current mapping
		if (clioModel.getMappingState().getCurrentQueryIndex() == index) {
			// if this column corresponds to the current mapping
			
			// default text font for current column
			textFont = groupBoldFont;
			
			// selected column border
			cellBorder = selectedSimpleBorder;
			// Focus comes from the schema viewer's selected row, not from the table's hasFocus
			// flag, and the record node above that row is stored for getSelectedRecordNode.
			hasFocus = row == clioModel.getSchemaViewer().getSelectedRow();
			
			if (hasFocus) {
				selectedRecordNode = findClosestRecordNode(node);
			}
		} else {			
			// textFont and cellBorder are fields that the handler callbacks read later, so both
			// branches must set them before evaluation starts.
			textFont = groupFont;
			cellBorder = simpleBorder;
			hasFocus = false;
			parentOfSelectedNode = null;
		}
		
		setBorder(emptyBorder);
		
		// Leaf and mixed-content cells keep empty text on the default background when the node has
		// no XPath or the mapping state has no Mapping for it at this index.
		if (node.isLeafNode() || node.allowsMixedContents()) {
			String xPath = node.getXPath();
			setBackground(defaultBackground);
			setFont(textFont);
			
			try {
				if (xPath == null)
					return this;
				Mapping mapRep = clioModel.getMappingState().getTargetElementValue(xPath,index);
				
				if (mapRep == null)
					return this;
				
				// show the existing mapping
				setForeground(Color.black);
				
				// Callback target for evaluateInterpretation. italicFont records that the value
				// arrived through a target reference, prevXPath follows the referenced path, and
				// theActualTargetPath stays the cell's own path for the suggestion lookup.
				class RendererInterpretation implements InterpretationHandler	{
					NestedTreeNode targetNode;
					String prevXPath;
					String theActualTargetPath;
					int index;
					boolean italicFont;
					boolean focus;
				
					RendererInterpretation(NestedTreeNode targetNode, String xPath, int index, boolean hasFocus) {
						this.targetNode = targetNode;
						this.prevXPath = xPath;
						this.theActualTargetPath = xPath;
						this.index = index;
						this.italicFont = false;
						this.focus = hasFocus;
					}
					
					/**
					 * Marks the value as coming through a reference to another target path, which
					 * makes a later foundFunction use the italic font and skip the suggestion box
					 * unless the function starts with "Sk".
					 */
					public boolean foundTargetReference(String targetPath) {
						italicFont = true;
						prevXPath = targetPath;
						
						return true;
					}
					
					/**
					 * Returns FALSE with the check box when one applies, or TRUE with no
					 * component; the evaluator receives this pair.
					 */
					public Pair shouldChaseReferenceAt(String xPath) {
						JComponent cell = showButtonPanel(false);
						if (cell != null)
							return new Pair(Boolean.FALSE,cell);
						
						return new Pair(Boolean.TRUE,null);
					}					
					
					/**
					 * Text precedence: the value correspondence's string if vc is given; otherwise
					 * "= null" for a nullable value outside an equivalence class; otherwise "= "
					 * plus the function text.
					 */
					public JComponent foundFunction(String function, ValueCorrespondence vc,
							boolean isPartOfEqClass, boolean isNullable) {
						setHorizontalAlignment(LEFT);
						setBorder(cellBorder);

						if (italicFont)
							setFont(groupItalicFont);
						else
							setFont(textFont);
						
						
						if (vc != null) {
							// if function is a previously defined function, then mention the value correspondence
							setText(new StringBuffer("= ")
							.append(vc.toString())
							.toString());
							
						} else {
							if (!isPartOfEqClass && isNullable) {
								setText("= null");
							} else {
								setText(new StringBuffer("= ")
								.append(function)
								.toString());
							}
						}

						if (focus)
							setBackground(highlightedBackColor);
						
						// A suggestion box is offered for direct values and for functions starting
						// with "Sk". italicFont is cleared only on the plain return, so a later
						// callback on this handler starts upright.
						if (!italicFont || function.startsWith("Sk")) {
							// if function is a Skolem or unrecognized, add buttons
							JComponent cell = showButtonPanel(false);
							
							if (cell != null)
								return cell;
						}
						
						italicFont = false;
						
						return MappingCellRenderer.this;
					}

					/**
					 * Constants never offer suggestions; the cell shows "= " plus the constant.
					 */
					public JComponent foundConstant(String constant) {
						setHorizontalAlignment(LEFT);
						setBorder(cellBorder);
						setText(new StringBuffer("= ")
										.append(constant)
										.toString());
						if (focus)
							setBackground(highlightedBackColor);
						return MappingCellRenderer.this;
					}
					
					/**
					 * An unmapped leaf gets the undefined background, replaced by the highlight on
					 * the focused row, and offers suggestions when available.
					 */
					public JComponent foundNothing() {
						setBackground(undefinedBackground);
						setBorder(cellBorder);
						
						if (focus)
							setBackground(highlightedBackColor);
						
						// add panel with buttons to suggested Value Correspondences:
						JComponent cell = showButtonPanel(false);
						if (cell != null)
							return cell;
						else
							return MappingCellRenderer.this;
					}
					
					/** Checks whether there is a
					button panel for this cell, and whether the hierarchically
					first panel says we should display the lines connecting
					to the suggested correspondences.
					**/
					protected JComponent showButtonPanel(boolean showMultSuggOnly) {
						
						if (index != clioModel.getMappingState().getCurrentQueryIndex())
							return null;
						
						SuggestionButtonPanel recordPanel =
							findRecordPanel(targetNode);
					
						if (recordPanel != null && recordPanel.wantsLinesDisplayed()) {
							Vector tempCorr = clioModel.getSchemaViewer()
														.getSuggestedCorrespondences(theActualTargetPath, showMultSuggOnly);							
							if (tempCorr != null && tempCorr.size() > 0 ) {
								SuggestionCheckBox scb = new
									SuggestionCheckBox(MappingCellRenderer.this,
													   tempCorr,
													   MappingCellRenderer.this,
													   targetNode);
								
								scb.setBorder(cellBorder);
								if (focus)
									scb.setBackground(highlightedBackColor);
								else
									scb.setBackground(defaultBackground);


								if (recordPanel != null)
									recordPanel.enableButtons();
								
								return scb;

							}
						}
						
						return null;
					}
				}
				
				
				// The handler returns the component to show; a null result falls back to this
				// label.
				JComponent cell = clioModel.getMappingState().evaluateInterpretation(mapRep,index,
													new RendererInterpretation(node,xPath,index,hasFocus));
				
				if (cell == null)
					return this;
				
				return cell;
			} catch (Exception e) {
				// After a failure the method falls through and returns the label in whatever state
				// the callbacks left it.
				e.printStackTrace();
			}
			
		} else {
			// schema and record nodes get a panel with the suggestion buttons
			if (node.isSchemaNode()) {
				// Schema and record nodes share the same cache, so clicks and toggle state on a
				// panel persist from one paint to the next.
				JComponent panel = (JComponent)buttonPanels.get(node);
				if (panel == null) {
					panel = new SuggestionButtonPanel(this, node);
					buttonPanels.put(node, panel);
				}
				return panel;
			}
			if (node.isRecordNode()) {
				JComponent panel = (JComponent)buttonPanels.get(node);
				if (panel == null) {
					panel = new SuggestionButtonPanel(this, node);
					buttonPanels.put(node, panel);
				}
				return panel;
			}
			node.isSetNode();
		}
		
		return this;
	}

	/**
	 * Only leaf nodes have a record panel. The search climbs parents until it reaches a record
	 * node, a schema node or the root; a root that is neither yields null, and so does a node
	 * whose panel has not been rendered yet.
	 */
	protected SuggestionButtonPanel findRecordPanel(NestedTreeNode node) {
		// only act on leaf nodes
		if (!node.isLeafNode())
			return null;

		// find the closest enclosing record or schema node
		// and return its panel.
		while (!node.isRoot() && !node.isRecordNode() && !node.isSchemaNode()) {
			node = (NestedTreeNode)node.getParent();
		}
		if (node.isRecordNode() || node.isSchemaNode())
			return (SuggestionButtonPanel)buttonPanels.get(node);
		
		return null;
	}

	/**
	 * Climbs from node to the nearest record or schema ancestor, including node itself, and
	 * returns null when it passes the root without finding one.
	 */
	protected NestedTreeNode findClosestRecordNode(NestedTreeNode node) {
		while (!node.isRecordNode() && !node.isSchemaNode()) {
			node = (NestedTreeNode)node.getParent();
			if (node == null)
				break;
		}
		
		return node;
	}

	
	/**
	 * Each unit adds three spaces, so 2 gives six spaces; a count below 1 gives an empty string,
	 * and the buffer size is only an initial capacity.
	 */
	private String spaces(int howMany) {
		if (howMany < 1) {
			return new String("");
		}
		
		StringBuffer sb = new StringBuffer(howMany);
		for (int i=0; i<howMany; i++) {
			sb.append("   ");
		}
		
		return sb.toString();
	}
	
	/**
	 * "/a/b/c" gives "c"; a path with no slash is returned whole because lastIndexOf gives -1.
	 */
	private String getLastPathElement(String xPath) {
		int index = xPath.lastIndexOf("/");
		return xPath.substring(index+1);
	}

	public NestedTreeNode getSelectedRecordNode() {
		return selectedRecordNode;
	}
	
	/**
	 * True only when the node has a panel and its toggle is not selected, the same test as
	 * wantsLinesDisplayed; nodes without a panel report false.
	 */
	public boolean getShowSuggLinesStatusFor(NestedTreeNode recordNode) {
		SuggestionButtonPanel sbp = (SuggestionButtonPanel)buttonPanels.get(recordNode);
		if (sbp == null)
			return false;
		return !sbp.showLines.isSelected();
	}

	
	/**
	   Returns the suggested Value Correspondence that has been selected
	   by the user, and is displayed in a SuggestionCheckBox, if any.
	**/
	public SuggestedValueCorrespondence getSelectedSuggestionFor(String xPath) {
		return (SuggestedValueCorrespondence)currentSuggestions.get(xPath);
	}
	

	
	/**
	 * Panel for one schema or record node: a toggle that hides or shows the suggestion lines under
	 * the node, plus accept-all and ignore-all buttons. All three buttons start disabled and
	 * hidden, and showButtonPanel enables them once a check box under this node is rendered.
	 */
	static class SuggestionButtonPanel
							extends JPanel 
							implements SuggestionPanel, ActionListener {
		private final Dimension buttonDim;
		private int ID;
		JToggleButton showLines;
		JButton acceptAllButton;
		JButton ignoreAllButton;
		NestedTreeNode treeNode;
		final MappingCellRenderer renderer;
		
		public SuggestionButtonPanel(final MappingCellRenderer renderer, NestedTreeNode node) {
						
			this.renderer = renderer;
			buttonDim = new Dimension(14,14);
			this.treeNode = node;
			setBackground(Color.white);
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

			showLines = new JToggleButton();
			showLines.setSelectedIcon(renderer.dontShowSuggVCsImg);
			showLines.setSelected(false);
			showLines.setIcon(renderer.showSuggVCsImg);
			showLines.setHorizontalTextPosition(SwingConstants.CENTER);
			showLines.setFocusPainted(false);
			showLines.setBorder(BorderFactory.createEtchedBorder());
			showLines.setBackground(Color.white);
			showLines.setToolTipText("Toggle Value Correspondence Suggestions");
			showLines.setSize(buttonDim);
			showLines.setMaximumSize(buttonDim);
			showLines.setPreferredSize(buttonDim);
			showLines.setEnabled(true);
			// Selected means hidden: hiding repaints the viewer right away, while showing only
			// changes the visibility flag.
			showLines.addChangeListener( new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					if (showLines.isSelected()) {
						showLines.setIcon(renderer.dontShowSuggVCsImg);
						renderer.clioModel.getSchemaViewer().setSuggestedCorrespondenceVisibilityFor(treeNode, false);
						renderer.clioModel.getSchemaViewer().repaint();
					} else {
						showLines.setIcon(renderer.showSuggVCsImg);
						renderer.clioModel.getSchemaViewer().setSuggestedCorrespondenceVisibilityFor(treeNode, true);
					}
				}
				});
						
			acceptAllButton = new JButton(renderer.acceptAllImg);
			acceptAllButton.setFocusPainted(false);
			acceptAllButton.setPreferredSize(buttonDim);
			acceptAllButton.setMaximumSize(buttonDim);
			acceptAllButton.setBorder(BorderFactory.createEtchedBorder());
			acceptAllButton.setBackground(Color.white);
			acceptAllButton.setToolTipText("Accept All Matches");
			acceptAllButton.setActionCommand("Accept All Current Matches");
			// Each bulk button has two listeners, this panel's actionPerformed and one that
			// disables the buttons, and both run on a click.
			acceptAllButton.addActionListener(this);
			acceptAllButton.setEnabled(false);
			acceptAllButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					disableButtons();
				}
			});

			ignoreAllButton = new JButton(renderer.ignoreAllImg);
			ignoreAllButton.setFocusPainted(false);
			ignoreAllButton.setPreferredSize(buttonDim);
			ignoreAllButton.setMaximumSize(buttonDim);
			ignoreAllButton.setBorder(BorderFactory.createEtchedBorder());
			ignoreAllButton.setBackground(Color.white);
			ignoreAllButton.setToolTipText("Ignore All Matches");
			ignoreAllButton.setActionCommand("Ignore All Current Matches");
			ignoreAllButton.addActionListener(this);
			ignoreAllButton.setEnabled(false);
			ignoreAllButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					disableButtons();
				}
			});
			
			add(Box.createRigidArea(buttonDim));
			add(Box.createHorizontalGlue());
			add(showLines);
			add(Box.createHorizontalStrut(4));
			add(acceptAllButton);
			add(Box.createHorizontalStrut(4));
			add(ignoreAllButton);
			
			// Hides even the toggle that was enabled above, until a suggestion check box under
			// this node calls enableButtons.
			disableButtons();
		}
		
		/**
		 * Collects every suggestion under treeNode and returns early when there are none.
		 * Accept-all accepts each one, removes it and its lines, adds its value correspondence to
		 * the mapping state and draws it, then recomputes the cover for the current global query.
		 * Ignore-all only rejects and removes the suggestions and their lines.
		 */
		public void actionPerformed(ActionEvent ae) {
			// find suggested Value Correspondences
			// that descend from this panel's treeNode
			Vector allSVCs = renderer.clioModel.getSchemaViewer()
			                                   .getSuggestedCorrespondencesUnder(treeNode);
			
			if (allSVCs == null || allSVCs.size() == 0)
				return;
			
			if (ae.getSource() == acceptAllButton) {
				int s = allSVCs.size();
				for (int i=0; i<s; i++) {
					SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)allSVCs.elementAt(i);
					svc.accept();
					renderer.clioModel.getSchemaViewer().removeSuggestedCorrespondence(svc);
					renderer.clioModel.getSchemaViewer().eraseLinesFor(svc.getTargetPath());
					renderer.clioModel.getMappingState().add(svc.getValueCorrespondence());
					renderer.clioModel.getSchemaViewer().drawCorrespondence(svc.getValueCorrespondence());
				}
				
				disableButtons();
				
				// remove all suggested correspondence buttons
				TargetTreeTable treeTable = (TargetTreeTable)renderer.clioModel.getSchemaViewer().getTargetTree();
				TableCellEditor editor = treeTable.getColumnModel().getColumn(renderer.myColumn).getCellEditor();
				// Ending the edit in progress makes the table drop the editor component and render
				// the column again without the suggestion boxes.
				editor.stopCellEditing();
				
				// update the mapping engine with all the added corrs
				int selectedQuery = renderer.clioModel.getMappingState().getCurrentQueryGlobalIndex();
				renderer.clioModel.getMappingState().updateCover(selectedQuery);
				
				// redraw everything
				renderer.clioModel.getSchemaViewer().repaint();
				
			} else if (ae.getSource() == ignoreAllButton) {
				int s = allSVCs.size();
				for (int i=0; i<s; i++) {
					SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)allSVCs.elementAt(i);
					svc.reject();
					renderer.clioModel.getSchemaViewer().removeSuggestedCorrespondence(svc);
					renderer.clioModel.getSchemaViewer().eraseLinesFor(svc.getTargetPath());
				}
				
				// remove all suggested correspondence buttons
				TargetTreeTable treeTable = (TargetTreeTable)renderer.clioModel.getSchemaViewer().getTargetTree();
				TableCellEditor editor = treeTable.getColumnModel().getColumn(renderer.myColumn).getCellEditor();
				editor.stopCellEditing();
			}
		}
		
		/**
		 * Enabling and showing go together, so a hidden button is never left clickable.
		 */
		public void enableButtons() {
			showLines.setEnabled(true);
			showLines.setVisible(true);
			acceptAllButton.setEnabled(true);
			acceptAllButton.setVisible(true);
			ignoreAllButton.setEnabled(true);
			ignoreAllButton.setVisible(true);
		}
		
		public void disableButtons() {
			showLines.setEnabled(false);
			showLines.setVisible(false);
			acceptAllButton.setEnabled(false);
			acceptAllButton.setVisible(false);
			ignoreAllButton.setEnabled(false);
			ignoreAllButton.setVisible(false);
		}
		
		/** Returns whether the individual correspondence suggestions
		should appear in the tree table. It returns whether the toggle
		button is unselected.
		**/
		public boolean wantsLinesDisplayed() {
			if (!showLines.isSelected())
				return true;
			
			return false;
		}
		
		public void setHighlighted() {
		}
	}
	
	
	/**
	 * Shows one suggestion at a time as "= lastSourceElement (conf%) ?" with accept and ignore
	 * buttons, and a next button when the list holds more than one. It uses absolute positioning
	 * because the layout manager is null.
	 */
	static class SuggestionCheckBox extends JPanel implements ActionListener, SuggestionPanel {
		NestedTreeNode node;
		Vector vcList;
		SuggestedValueCorrespondence svc;
		JButton selectButton;
		JButton cancelButton;
		JButton nextButton;
		
		final MappingCellRenderer renderer;
		
		public SuggestionCheckBox(final MappingCellRenderer renderer,
								  Vector list,
								  JLabel parentPanel,
								  NestedTreeNode node) {
			
			this.renderer = renderer;
			
			Border lineBorder = BorderFactory.createLineBorder(Color.black,1);
			
			vcList = list;
			// The choice goes through renderer.currentSuggestions, so a box rebuilt on the next
			// render shows the same suggestion.
			svc = this.getCurrentSelection(node,list);

			Dimension buttonSize = new Dimension(12,11);
			this.node = node;
			selectButton = new JButton();
			cancelButton = new JButton();
			nextButton = new JButton();
			
			JLabel label = new JLabel();
			
			setLayout(null);
			
			// Only the first source path appears in the label, reduced to its last path element.
			String sourcePath = (String)svc.getSourcePaths().elementAt(0);
			String confStr = new StringBuffer("(")
								.append(renderer.confFormat.format(svc.getConfidence()).toString())
								.append("%)")
								.toString();
			
			label.setText(new StringBuffer("= ")
				.append(renderer.getLastPathElement(sourcePath))
				.append(" ")
				.append(confStr)
				.append(" ?")
				.toString());
			label.setForeground(Color.darkGray);
			label.setHorizontalAlignment(LEFT);
			label.setAlignmentX(0);
			label.setFont(smallFont);

			selectButton.setIcon(renderer.checkMarkImg);
			selectButton.setSize(buttonSize);
			selectButton.setPreferredSize(buttonSize);
			selectButton.setBackground(Color.white);
			selectButton.setBorder(lineBorder);
			selectButton.setToolTipText("Accept Suggestion");
			
			cancelButton.setIcon(renderer.cancelMarkImg);
			cancelButton.setSize(buttonSize);
			cancelButton.setPreferredSize(buttonSize);
			cancelButton.setBackground(Color.white);
			cancelButton.setBorder(lineBorder);
			cancelButton.setToolTipText("Ignore Suggestion");

			nextButton.setIcon(renderer.nextMarkImg);
			nextButton.setSize(buttonSize);
			nextButton.setPreferredSize(buttonSize);
			nextButton.setBackground(Color.white);
			nextButton.setBorder(lineBorder);
			nextButton.setToolTipText("Next Suggestion");
			
			setBorder(parentPanel.getBorder());
			label.setBackground(parentPanel.getBackground());
			
			selectButton.addActionListener(this);
			cancelButton.addActionListener(this);
			nextButton.addActionListener(this);

			add(selectButton);
			add(cancelButton);
			if (vcList.size() > 1) {
				add(nextButton);
			}
			add(label);
			
            // The width estimates 8 pixels per character: a 20-character label is 160 by 12
            // pixels.
            label.setSize(label.getText().length()*8,12);
			
			// The 12-pixel buttons sit at x 2, 16 and 30 with 2-pixel gaps, so the label starts at
			// 44 after the next button or at 30 without it.
			selectButton.setLocation(2,2);
			cancelButton.setLocation(16,2);
			if (vcList.size() > 1) {
				nextButton.setLocation(30,2);
				label.setLocation(44,1);
			} else {
				label.setLocation(30,1);
			}
		}
		
		/** Changes this panel's appearance to signal that
		its contents are currently being previewed
		**/
		public void setHighlighted() {
			setBackground(highlightedBackColor);
		}
		
		/** 
		Returns the suggested Value Correspondence currently selected for the
		target node, falling back to the first entry of the input list.
		**/
		protected SuggestedValueCorrespondence getCurrentSelection(NestedTreeNode targetNode, Vector currentList) {
			// Callers pass a non-empty list, since showButtonPanel builds a box only when size >
			// 0. A stored suggestion that is no longer in the list is replaced by the first
			// element, and that replacement is stored.
			String targetXPath = targetNode.getXPath();
			SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)renderer.currentSuggestions.get(targetXPath);
			
			if (svc == null) {
				svc = (SuggestedValueCorrespondence)currentList.firstElement();
				renderer.currentSuggestions.put(targetXPath, svc);
				return svc;
			} else {
				int index = currentList.indexOf(svc);
				if (index < 0) {
					svc = (SuggestedValueCorrespondence)currentList.firstElement();
					renderer.currentSuggestions.put(targetXPath, svc);
					return svc;
				} else {
					return (SuggestedValueCorrespondence)currentList.elementAt(index);
				}
			}
		}

		public void actionPerformed(ActionEvent ae) {
			// Editing stops first so the box leaves the table. The suggestion is then accepted,
			// added to the mapping state and the cover recomputed, its correspondence is drawn,
			// and the record panel's bulk buttons are hidden.
			if (ae.getSource() == selectButton) {
				
				// remove suggestion
				TargetTreeTable treeTable = (TargetTreeTable)renderer.clioModel.getSchemaViewer().getTargetTree();
				TableCellEditor editor = treeTable.getColumnModel().getColumn(renderer.myColumn).getCellEditor();
				editor.stopCellEditing();
				
				svc.accept();
				renderer.clioModel.getSchemaViewer().removeSuggestedCorrespondence(svc);
				renderer.clioModel.getSchemaViewer().eraseLinesFor(svc.getTargetPath());
				renderer.clioModel.getMappingState().add(svc.getValueCorrespondence());
				
			    // update the mapping engine with all the added corrs
				int selectedQuery = renderer.clioModel.getMappingState().getCurrentQueryGlobalIndex();
				renderer.clioModel.getMappingState().updateCover(selectedQuery);

				renderer.clioModel.getSchemaViewer().drawCorrespondence(svc.getValueCorrespondence());
				renderer.clioModel.getSchemaViewer().repaint();
				

				// disable all buttons now that the suggested corr.
				// has been accepted.
				SuggestionButtonPanel panel = renderer.findRecordPanel(node);
				panel.disableButtons();
				
			} else if (ae.getSource() == cancelButton) {
				// remove selected suggestion
				SuggestedValueCorrespondence doomedSVC = svc;
				// With two or more suggestions, rotateSelected first erases the old lines and
				// selects and draws the next suggestion, then the old one is rejected and removed.
				// With one, it is rejected, removed and its lines erased.
				if (vcList != null && vcList.size() >= 2) 
				{
					rotateSelected();
					doomedSVC.reject();
					renderer.clioModel.getSchemaViewer().removeSuggestedCorrespondence(doomedSVC);
				}
				else
				{
					svc.reject();
					renderer.clioModel.getSchemaViewer().removeSuggestedCorrespondence(svc);
					renderer.clioModel.getSchemaViewer().eraseLinesFor(svc.getTargetPath());
				}
				
				// remove all suggested correspondence buttons
				TargetTreeTable treeTable = (TargetTreeTable)renderer.clioModel.getSchemaViewer().getTargetTree();
				TableCellEditor editor = treeTable.getColumnModel().getColumn(renderer.myColumn).getCellEditor();
				editor.stopCellEditing();
				
				// disable all buttons now that the suggested corr.
				// has been ignored.
				SuggestionButtonPanel panel = renderer.findRecordPanel(node);
				panel.disableButtons();
								
			} else if (ae.getSource() == nextButton) {
				// rotate selected value correspondence
				rotateSelected();
			}
		}
		
		/**
		 * Erases the current lines, then advances the stored selection by one and wraps at the
		 * end: in a list of 3, index 2 moves to 0. A stored suggestion missing from the list
		 * restarts at the first element; with no stored selection it returns right after the
		 * erase. The new choice is stored, drawn, and the column's editing is stopped so the cell
		 * is rebuilt.
		 */
		private void rotateSelected() {
			renderer.clioModel.getSchemaViewer().eraseLinesFor(svc.getTargetPath());
			
			SuggestedValueCorrespondence selectedSVC =
				(SuggestedValueCorrespondence)renderer.currentSuggestions.get(svc.getTargetPath());
 			if (selectedSVC == null) return;
			int index = vcList.indexOf(selectedSVC);
			if (index < 0) {
				svc = (SuggestedValueCorrespondence)vcList.firstElement();
			} else {
				index++;
				if (index >= vcList.size())
					index = 0;					
				svc = (SuggestedValueCorrespondence)vcList.elementAt(index);
			}
			renderer.currentSuggestions.put(svc.getTargetPath(), svc);
			
			renderer.clioModel.getSchemaViewer().drawCorrespondence(svc);

			TargetTreeTable treeTable = (TargetTreeTable)renderer.clioModel.getSchemaViewer().getTargetTree();
			TableCellEditor editor = treeTable.getColumnModel().getColumn(renderer.myColumn).getCellEditor();
			editor.stopCellEditing();
            
			renderer.invalidate();
			renderer.clioModel.getSchemaViewer().repaint();
		}
	}
}//class
