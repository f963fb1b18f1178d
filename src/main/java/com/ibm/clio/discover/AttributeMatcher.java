package com.ibm.clio.discover;

import com.ibm.clio.ClioModel;
import com.ibm.clio.ClioOptions;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.gui.ClioTreeTable;
import com.ibm.clio.gui.NestedTreeNode;
import com.ibm.clio.nrengine.AttributeMatchFactory;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.queryGeneration.xml.xsltMinimalUnion.XSLTTransformer;
import com.ibm.clio.nrengine.util.OSet;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * AttributeMatcher.java
 *
 * Handles matching of attributes across a SOURCE and TARGET pair
 */
public class AttributeMatcher {

   private final static transient boolean debug = false;

   /**
    * These method codes select the similarity slot in setSim and getSim, so they must stay
    * distinct.
    */
   public final static int BAYES = 0;
   public final static int NGRAM = 1;
   public final static int NAME = 2;
   public final static int VOTE = 3;
   public final static int SFA = 4;

   // Schema sides
   private final static int SOURCE = 1;
   private final static int TARGET = 2;

   Type sourceRoot;
   Type targetRoot;

   protected ClioOptions options;
   protected ClioModel clioModel;

   EngineCallBackInterface callBack;
   int progressValue;

   // Holds the signature vector cross products for all suggestion value matchers
   protected SuggestionManager suggestionManager;

   private AssociativeArray nameInitialized;
   private AssociativeArray bayesInitialized;
   private AssociativeArray voteInitialized;
   private AssociativeArray ngramInitialized;

   public boolean gotSourcePaths, gotTargetPaths;

   public boolean initAllPathsCalled = false;

   /** Representation of ALL source and target paths
    *  which must be available when signatures are to
    *  be collected.
    */
   private Vector sourceLeavesPaths = null;
   private Vector targetLeavesPaths = null;

   private int numSourceLeaves, numTargetLeaves;

   public AttributeMatcher(ClioModel model) {
      clioModel = model;
      this.options = clioModel.getOptions();
      gotSourcePaths = false;
      gotTargetPaths = false;      
   }

   // ==== ACCESSORS =========
   
   
   public SuggestionManager getSuggestionManager() {
      return suggestionManager;
   }


   /* Obtains the current source and target leaves and sets them up for computing signatures.
    * This should be called each time the current roots of a source/target tree change or when
    * a source/target tree is updated by, say, adding/deleting a source/target schema.
    * This method is called by initialize().
    * Special: returns boolean indicating whether ANY paths have changed.
    */
   public boolean initAllPaths () {
      ClioTreeTable sourceTreeTable =
         clioModel.getSchemaViewer().getSourceTree();
      ClioTreeTable targetTreeTable =
         clioModel.getSchemaViewer().getTargetTree();

      boolean changed = false;
      
      if (sourceTreeTable.treeHasChanged()) {
         sourceLeavesPaths = sourceTreeTable.collectLeafPaths();
         // Clearing the change flag makes the next call return false until this tree changes
         // again.
         sourceTreeTable.setTreeHasChanged(false);
         changed = true;
      }
      if (targetTreeTable.treeHasChanged()) {
         targetLeavesPaths = targetTreeTable.collectLeafPaths();
         targetTreeTable.setTreeHasChanged(false);
         changed = true;
      }
      
      return changed;
   }

   public void initialize() {
      // Nothing is rebuilt if neither tree changed since the last call, so existing flags and
      // similarities are kept.
      if (!initAllPaths()) {
         return;
      }
    
      numSourceLeaves = sourceLeavesPaths.size();
      gotSourcePaths = true;
      numTargetLeaves = targetLeavesPaths.size();      
      gotTargetPaths = true;
	
      // Each flag map is keyed by target leaf path. All flags start false so every method
      // recomputes lazily.
      nameInitialized = new AssociativeArray(numTargetLeaves);
      bayesInitialized = new AssociativeArray(numTargetLeaves);
      ngramInitialized = new AssociativeArray(numTargetLeaves);
      voteInitialized = new AssociativeArray(numTargetLeaves);

      for (int i = 0; i < numTargetLeaves; i++) {
         nameInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         bayesInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         ngramInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         voteInitialized.forceAddElement(
            targetLeavesPaths.elementAt(i),
            new Boolean(false));

      }
      
      // A fresh SuggestionManager drops all similarities computed for the previous paths.
      suggestionManager = new SuggestionManager(clioModel);
      suggestionManager.init();
   }

   protected void setSourcePaths(OSet sourcePaths) {
      sourceLeavesPaths = sourcePaths;
      numSourceLeaves = sourceLeavesPaths.size();
      gotSourcePaths = true;
      
      // When the target side is already known, suggestionManager must already exist, since it is
      // created by initialize. Source changes keep the per-target flags.
      if (gotTargetPaths)
         suggestionManager.init();
      
   }

   protected void setTargetPaths(OSet targetPaths) {
      targetLeavesPaths = targetPaths;
      numTargetLeaves = targetLeavesPaths.size();

      gotTargetPaths = true;
      
      // The flags are keyed by target paths, so they are rebuilt whenever the target paths are
      // replaced.
      nameInitialized = new AssociativeArray(numTargetLeaves);
      bayesInitialized = new AssociativeArray(numTargetLeaves);
      ngramInitialized = new AssociativeArray(numTargetLeaves);
      voteInitialized = new AssociativeArray(numTargetLeaves);
      
      for (int i = 0; i < numTargetLeaves; i++) {
         nameInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         bayesInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         ngramInitialized.forceAddElement(targetLeavesPaths.elementAt(i), new Boolean(
               false));

         voteInitialized.forceAddElement(
            targetLeavesPaths.elementAt(i),
            new Boolean(false));
      }

      if (gotSourcePaths)
         suggestionManager.init();
      
   }

   protected void setSourcePaths(AssociativeArray sourcePaths) {
      int numPaths = sourcePaths.size();
      OSet paths = new OSet();

      // Keys are taken in the array's order.
      for (int i = 0; i < numPaths; i++) {
         paths.add(sourcePaths.keyAt(i));
      }
      setSourcePaths(paths);
   }

   protected void setTargetPaths(AssociativeArray targetPaths) {
      int numPaths = targetPaths.size();
      OSet paths = new OSet();

      for (int i = 0; i < numPaths; i++) {
         paths.add(targetPaths.keyAt(i));
      }
      setTargetPaths(paths);
   }

   /** Computes similarity scores between the <code>targetPair</code>
    *  and all labels provided as:
    *      sourceLabel,sourceLabelLength,nrpath
    *  Similarities are registered in the SuggestionManager
    *  under sim[NAME],<code>targetPath</code>
    */
   private void initSimilarByName(Pair targetPair, String targetPath, Vector sourceTuples) {
      String targetLabel = (String) targetPair.getFirst();
      int targetLabelLen = ((Integer) targetPair.getSecond()).intValue();

      DistanceMeasure dm = new DistanceMeasure();
      
      float minConfidence = clioModel.getOptions().getAcceptanceRate();
      int maxDistanceAllowed; 
      
      int s = sourceTuples.size();
      for (int i = 0; i < s; i++) {
         Object sourceTuple[] = (Object[]) sourceTuples.elementAt(i);
         String sourceLabel = (String) sourceTuple[0];
         int    sourceLabelLen = ((Integer) sourceTuple[1]).intValue();

         // The allowed distance shrinks as the acceptance rate rises. Example: a rate of 0.8 with
         // labels of 5 and 7 characters gives 0.2 × 12 = 2.4, truncated to 2.
         maxDistanceAllowed = (int) ((1.0F - minConfidence)*(targetLabelLen + sourceLabelLen));
         DistanceFunctions.LCSdistance(targetLabel, targetLabelLen,
                                       sourceLabel, sourceLabelLen,
                                       maxDistanceAllowed, dm);

         // Higher means more similar. A value is stored under NAME for every source tuple,
         // whatever the budget.
         float confidence = 1.0F - dm.getNormalizedDistance();
         getSuggestionManager().setSim(NAME, (String)sourceTuple[2], targetPath, new Float(confidence));
      }
   }


   /** When matching against SOURCE, this method assumed targetPath is an innerpath.
    *  When matching against TARGET, this method assumed sourcePath is an innerpath.
    *  Results sorted by float value: that is, highest confidence to lowest confidence.
    */
   public AssociativeArray getSimilarByName(String path, int side) {
      if (side == TARGET) {
         if (!isNameInitialized(path)) initSimilarity(NAME, path, side);
      } else if (side == SOURCE) {
         new AssociativeArray (numTargetLeaves);
         for (int i = 0; i < numTargetLeaves; i++) {
            String currTargetPath = (String)targetLeavesPaths.elementAt(i);
            if (!isNameInitialized(currTargetPath)) {
               initSimilarity(NAME, currTargetPath, TARGET);
            }
         }
      } else {
         return null;
      }
      return getSimilar(NAME, path, side);
   }

   public boolean isNameInitialized(String targetPath) {
      // A path with no entry counts as not initialized.
      if (nameInitialized.getElement(targetPath) == null) {
         return false;
      } else {
         return ((Boolean) nameInitialized.getElement(targetPath)).booleanValue();
      }
   }

   /** Initializes distance metrics for the given matcher. <code>pathType</code>
    *  is the type that may be an innerpath or a path to a value.
    *
    *  If this method is being used for initializing similarity between the
    *  attributes of a source and a target innerpath, then the <code>schemaType</code>
    *  should be <code>TARGET</code>.
    */
  
   public void initSimilarity (int method, String path, int schemaType) {
      Vector types = clioModel.getEngine().findTypesForExpanded(path, schemaType);

      if (types == null || types.size() == 0)
         return;

      // The last type found is taken as the type of the path.
      Type pathType = (Type) types.lastElement();

      ClioTreeTable sourceTT = clioModel.getSchemaViewer().getSourceTree(); 
      ClioTreeTable targetTT = clioModel.getSchemaViewer().getTargetTree();
      
      Vector targetChildLeaves = null;
      // For a leaf, all its sibling leaves are initialized together. For an inner node, its direct
      // leaves are initialized.
      if (pathType instanceof AtomicType) {
    	  
         NestedTreeNode targetNode = targetTT.findNodeForXPath(path);
         if (targetNode == null) {
            System.err.println("targetNode is Null at initSimilarity");
            return;
         }
         targetChildLeaves = targetTT.collectSibblingPaths(targetNode);
         
      } else {
         NestedTreeNode targetNode = targetTT.findNodeForXPath(path);
                 
         if (targetNode == null) {
            System.err.println("targetNode is Null at initSimilarity");
            return;
         }
         
         targetChildLeaves = targetTT.collectDirectLeaves(targetNode);
      }

      Vector sourceLabels = null;
      // Source labels are only built for NAME; other methods leave sourceLabels null.
      if (method == NAME) {
         sourceLabels = new Vector(numSourceLeaves);
         for (int i = 0; i < numSourceLeaves; i++) {
            String currentSourcePath = (String)sourceLeavesPaths.elementAt(i);
            NestedTreeNode sourceNode = sourceTT.findNodeForXPath(currentSourcePath);
            if (sourceNode == null) {
               continue;
            }
            String sourceLabel = sourceNode.getLabel();
            Object[] sourceTuple = {sourceLabel, new Integer(sourceLabel.length()), currentSourcePath};
            sourceLabels.add(sourceTuple);
         }
      }
      
      for (int i = 0; i < targetChildLeaves.size(); i++) {
         String currTargetPath = (String)targetChildLeaves.elementAt(i);

         Signature currentSig = clioModel.getMappingState().getSignature(currTargetPath);

         switch (method) {
            case BAYES:
               // BAYES and NGRAM need a target signature. Without one their flag stays false, so
               // they are tried again on the next request.
               if (currentSig != null)
                  initSimilarNaiveBayes (currTargetPath);
               break;
            case NGRAM:
               if (currentSig != null)
                  initSimilarNGram(currTargetPath);
               break;
            case NAME:
               types = clioModel.getEngine().findTypesForExpanded(currTargetPath, TARGET);
               if (types == null || types.size() == 0)
                  break;
               pathType = (Type)types.lastElement();
               NestedTreeNode targetNode = targetTT.findNodeForXPath(currTargetPath);
               if (targetNode == null)
                  break;
               String targetLabel = targetNode.getLabel();
               Pair targetPair = new Pair(targetLabel, new Integer(targetLabel.length()));
               initSimilarByName(targetPair, currTargetPath, sourceLabels);
               break;
            case VOTE:
               if (currentSig != null && currentSig.isNumericSignature())
                  initSimilarVote(currTargetPath);
               // VOTE is marked done even when the target signature is missing or not numeric, so
               // such targets are not retried.
               voteInitialized.setElement(
                  currTargetPath,
                  new Boolean(true));
               break;
            default :
               break;
         }
      }
   }

   /** Initializes naive bayes distances between the provided signatures.
    *  Note that we assume a low-distance-high-similarity schema here!
    *  After finishing, sets method name as initialized so that repeated calls
    *  may be avoided.
    */
   private void initSimilarNaiveBayes (String targetPath) {
      OSet allSigs = new OSet();
      ClioTreeTable targetTT = clioModel.getSchemaViewer().getTargetTree();
      NestedTreeNode targetNode = targetTT.findNodeForXPath(targetPath);
      String targetLabel = targetNode.getLabel();

      Signature targetSig = clioModel.getMappingState().getSignature(targetPath);

      for (int i = 0; i < numSourceLeaves; i++) {
         Signature tempSig = clioModel.getMappingState().getSignature((String)sourceLeavesPaths.elementAt(i));
         allSigs.add(tempSig);
      }
      // The target signature goes in last, after the numSourceLeaves source signatures, so
      // classifier index i below numSourceLeaves maps to sourceLeavesPaths index i.
      allSigs.add(targetSig);
		
      // the source attributes come first; the current target is added last
      NaiveBayesClassifier classifier = new NaiveBayesClassifier(targetSig, allSigs);

      // get the name distance between the currTarget and each of the
      // source atrributes.
      AssociativeArray nameDistances = getSimilarByName(targetPath, TARGET);

      int[] index = classifier.getOrderingIndex();

      for (int i = 0; i < index.length; i++) {
         // Skipping the target's own signature also keeps index numSourceLeaves from being looked
         // up in sourceLeavesPaths.
         if (!allSigs.elementAt(index[i]).equals(targetSig)) {
            float prob = classifier.getProbability(index[i]);
            String currentSourcePath = (String)sourceLeavesPaths.elementAt(index[i]);
            float dist=((Float)nameDistances.getElement(currentSourcePath)).floatValue();
            // Blend the classifier probability with name confidence using the configured weights.
            prob = weighInput(prob,dist);
            getSuggestionManager().setSim(BAYES, currentSourcePath, targetPath, new Float(prob));
         }
      }
      // Marked done only after every source path has a BAYES value. getSimilarNaiveBayes still
      // reruns this when the target signature is dirty.
      bayesInitialized.setElement(targetPath, new Boolean(true));
   }

   /** @param path specifies the innerpath when control == SOURCE, or the value
    *  path when control == TARGET.
    */
   private AssociativeArray getSimilar(int method, String path, int side) {
      AssociativeArray similarPaths;

      if (side == TARGET) { // find ranked source paths for the single provided target
         similarPaths = new AssociativeArray(numSourceLeaves);
         for (int i = 0; i < numSourceLeaves; i++) {
            // getVC takes the target path first, then the source path, on both branches.
            SuggestedVC currentVC = getSuggestionManager().getVC(path, (String)sourceLeavesPaths.elementAt(i));
            try {
               similarPaths.addElement(
                     (String)sourceLeavesPaths.elementAt(i),
                     currentVC.getSim(method));
            } catch (DuplicateException e) {
               // A repeated path is reported and skipped, so its first score is kept.
               System.out.println(e);
            }
         }
      } else { // find ranked target paths for the single provided source
         similarPaths = new AssociativeArray(numTargetLeaves);
         for (int i = 0; i < numTargetLeaves; i++) {

            SuggestedVC currentVC = getSuggestionManager().getVC((String)targetLeavesPaths.elementAt(i), path);
            try {
               similarPaths.addElement(
                     (String)targetLeavesPaths.elementAt(i),
                     currentVC.getSim(method));
            } catch (DuplicateException e) {
               System.out.println(e);
            }
         }
      }
      // Best match first.
      similarPaths.sortByFloatValueDesc();
      return similarPaths;
   }

   // ===== NAIVE BAYES =============

   public AssociativeArray getSimilarNaiveBayes (String path, int side) {
      if (side == TARGET) {
         if ((!isBayesInitialized(path)) 
         || (clioModel.getMappingState().getSignature(path).isDirty()))
            initSimilarity(BAYES, path, side);
      } else if (side == SOURCE) {
         for (int i = 0; i < numTargetLeaves; i++) {
            String currTargetPath = (String)targetLeavesPaths.elementAt(i);
            if ((!isBayesInitialized(currTargetPath)) 
            || (clioModel.getMappingState().getSignature(currTargetPath).isDirty()))
                  initSimilarity(BAYES, currTargetPath, TARGET);
         }
      }

      return getSimilar(BAYES, path, side);
   }

   public boolean isBayesInitialized(String targetPath) {
      if (bayesInitialized.getElement(targetPath) == null) {
         return false;
      } else {
         return ((Boolean) bayesInitialized.getElement(targetPath)).booleanValue();
      }
   }

   // ================= N-GRAM ===================

   public AssociativeArray getSimilarNGram (String path, int side) {
      if (side == TARGET) {
         // The flag is unboxed directly, so path must be a key of ngramInitialized, that is, a
         // target leaf. isBayesInitialized instead treats a missing key as false.
         if ((!(Boolean) ngramInitialized.getElement(path))
         || (clioModel.getMappingState().getSignature(path).isDirty()))
            initSimilarity(NGRAM, path, side);
      } else if (side == SOURCE) {
         for (int i = 0; i < numTargetLeaves; i++) {
            String currTargetPath = (String)targetLeavesPaths.elementAt(i);
            // On the SOURCE side every target leaf is recomputed on each call; no initialized flag
            // is checked.
            initSimilarity(NGRAM, currTargetPath, TARGET);
         }
      } else {
         return null;
      }

      return getSimilar(NGRAM, path, side);
   }

   /** Initializes N-Gram distances between the provided signatures.
    *  Note that we assume a low-distance-high-similarity schema here!
    *  After finishing, sets method name as initialized so that repeated calls
    *  may be avoided.
    */
   private void initSimilarNGram(String targetPath) {
      OSet allSigs = new OSet();
      ClioTreeTable targetTT = clioModel.getSchemaViewer().getTargetTree();
      NestedTreeNode targetNode = targetTT.findNodeForXPath(targetPath);
      String targetLabel = targetNode.getLabel();

      Signature targetSig = clioModel.getMappingState().getSignature(targetPath);

      for (int i = 0; i < numSourceLeaves; i++) {
         Signature tempSig = clioModel.getMappingState().getSignature((String)sourceLeavesPaths.elementAt(i));
         allSigs.add(tempSig);
      }
      
      // allSigs holds only the source atrributes;
      // do NOT add target signature here!
      NGramClassifier classifier = new NGramClassifier(targetSig, allSigs, clioModel);
	  
      // get the name distance between the currTarget and each of the
      // source atrributes.
      AssociativeArray nameDistances = getSimilarByName(targetPath, TARGET);
	  
      int[] index = classifier.getOrderingIndex();
      for (int i = 0; i < index.length; i++) {
         if (!allSigs.elementAt(index[i]).equals(targetSig)) {
            float prob = classifier.getProbability(index[i]);
            String currentSourcePath = (String)sourceLeavesPaths.elementAt(index[i]);
            float dist=((Float)nameDistances.getElement(currentSourcePath)).floatValue();
               // The n-gram probability is stored as is; unlike BAYES and VOTE, it is not blended
               // with name confidence.
               getSuggestionManager().setSim(NGRAM, currentSourcePath, targetPath, new Float(prob));
         } 
      }
      ngramInitialized.setElement(targetPath, new Boolean(true));
      
   
   }

   // ================= VOTE ===================

   /** Votes on Value Domain Data TargetPaths only.
    */	
   private void initSimilarVote (String targetPath) {
      OSet otherSigs = new OSet();
      
      int k = options.getMaxNumberSuggestions();

      //Here is how the indexes are moved back and forth
      // suppose you have source paths: 
      // 0 one
      // 1 two
      // 2 three
      // 3 four
      // 4 five
      // 5 six
      // 6 seven
      //
      // But only two, four, five and seven have numeric signatures:
      // numericIndex[] = {1, 3, 4, 6}
      // So, when we add signatures, we store that "index":
      // otherSigs = [Sig(two), Sig(four), Sig(five), Sig(seven)]
      // 
      // When the vote for "index" type is returned, say, {2, 0, 3, 1}
      // we translate the source paths literally according to otherSigs[] array:
      // "three", "one", "four", "two"
      // but the numericIndex table TRANSLATES into the original
      // source path index, 4, 1, 6, 3, 
      // which then produces ORIGINAL source paths: "five", "two", "seven", "four"
      
      int numNumeric = 0;
      // Sized for all source leaves; only the first numNumeric entries are filled.
      int[] numericIndex = new int[numSourceLeaves];
      
      ClioTreeTable targetTT = clioModel.getSchemaViewer().getTargetTree();
      NestedTreeNode targetNode = targetTT.findNodeForXPath(targetPath);
      String targetLabel = targetNode.getLabel();

      Signature targetSig = clioModel.getMappingState().getSignature(targetPath);

      for (int i = 0; i < numSourceLeaves; i++) {
         Signature tempSig = clioModel.getMappingState().getSignature((String)sourceLeavesPaths.elementAt(i));
         if (tempSig.isNumericSignature()) {
            // Numeric source signatures with fewer than 100 values get no slot in otherSigs or
            // numericIndex, so they receive no VOTE similarity for this target.
            if (tempSig.numberOfValues() < VoteClassifier.MIN_INPUT_VALUES) continue;
            otherSigs.add(tempSig);
            numericIndex[numNumeric++] = i;
         }
      }
      VoteClassifier classifier = new VoteClassifier(targetSig, otherSigs);
      int[] index = classifier.getOrderingIndex();
      DistanceMeasure dm = new DistanceMeasure();
      
		
		
		
		for (int i = 0; i < index.length; i++) {
		   double prob = classifier.getProbability(index[i]);
		   // Translate the classifier's position in otherSigs back to the source leaf index, as in
		   // the example above.
		   int ii = numericIndex[index[i]];
		   String currentSourcePath = (String)sourceLeavesPaths.elementAt(ii);
		   String sourceLabel = clioModel.getSchemaViewer().getSourceTree().findNodeForXPath(currentSourcePath).getLabel();
		   // Passes -1 instead of the acceptance-rate bound that initSimilarByName computes.
		   DistanceFunctions.LCSdistance(targetLabel, sourceLabel, -1, dm);
		   // Blend the vote probability with name similarity, which is 1 minus the normalized LCS
		   // distance.
		   prob = weighInput((float)prob,(1.0F - dm.getNormalizedDistance()));
		   getSuggestionManager().setSim(VOTE, currentSourcePath, targetPath, new Float(prob));
		}
		voteInitialized.setElement(targetPath, new Boolean(true));
   }

   public AssociativeArray getSimilarVote (String path, int side) {
      if (side == TARGET) {
         // As with n-grams, path must be a key of voteInitialized.
         if (!(Boolean) voteInitialized.getElement(path))
            initSimilarity(VOTE, path, side);
      } else if (side == SOURCE) {
         for (int i = 0; i < numTargetLeaves; i++) {
            String currTargetPath = (String)targetLeavesPaths.elementAt(i);
            if (!(Boolean) voteInitialized.getElement(currTargetPath))
               initSimilarity(VOTE, currTargetPath, TARGET);
         }
      } else {
         System.err.println("AttributeMatcher: Invalid side!");
         return null;
      }
      return getSimilar(VOTE, path, side);
   }

   
   
   
   
   
   
   
   
   /* ================ SIGNATURE COLLECTION  =================
    * Creates signatures for SOURCE or TARGET and places them
    * in the clioModel's MappingState.
    */

	/** Creates a signature for all source or target roots.
	 *
	 * @param side SOURCE or TARGET
	 * @return true if a signature was created; false otherwise.
	 */
	public boolean createSignature (int side) {
		Vector schemas = (side == SOURCE
		                ? clioModel.getSchemaManager().getSourceSchemas()
		                : clioModel.getSchemaManager().getTargetSchemas());

		ClioTreeTable treeTable = (side == SOURCE
		                ? clioModel.getSchemaViewer().getSourceTree()
		                : clioModel.getSchemaViewer().getTargetTree());

		// Will be true if we have at least ONE schema file to query.
		boolean somethingPopulated = false;

		for (int i = 0; i < schemas.size(); i++) {
			SchemaWrapper schema = (SchemaWrapper) schemas.elementAt(i);
			String rootName      = schema.getSelectedRoot();
			String schemaName    = schema.getSchemaName();

			// Progress bar init.
			callBack.progressReport("Exploring '" + schemaName + "'");
			
			NestedTreeNode rootNode = treeTable.findRootFor(rootName);
			if (rootNode == null) {
				continue;
			}
			
			Vector leafPaths = new Vector();
			treeTable.collectLeafPaths(rootNode, leafPaths);
			if (leafPaths == null || leafPaths.size() == 0)
				continue;

	      File inputFile = schema.getDataFile();
	      
			try {
				// With no data file, a warning is logged and this schema gets no signatures.
				if (inputFile == null) {
					Engine.LOG(EngineException.warning("No data files assigned for schema '" 
							+ schemaName + "'. No signature created.", "Assign instance with database menu."));					
				} else if (!inputFile.exists()) {
					Engine.LOG(EngineException.warning("Could not find '" + inputFile.getAbsoluteFile() + "' for schema + '" 
							+ schemaName + "'. No signature created.", "Assign instance with database menu."));
				} else {
				   populateAllSignatures(leafPaths, side, inputFile);
					// Counts as populated only if populateAllSignatures returned without an
					// EngineException.
					somethingPopulated = true;
				}
			} catch (EngineException e) {
			}

		}
		return somethingPopulated;
	}

	/** Creates the signatures for both the SOURCE and the TARGET side and then
	 * initializes the matcher.  This method assumes roots have been chosen.
	 *
	 * @param inCallBack receives the progress reports
	 */
   public void createSignatures(EngineCallBackInterface inCallBack) {
      callBack = inCallBack;
      createSignature (SOURCE);
      createSignature (TARGET);
      // Runs after both sides so the signatures are stored before initialize rebuilds the paths
      // and the SuggestionManager; the new signatures make the old scores stale, so it rebuilds
      // even when neither tree changed.
      clioModel.getSchemaViewer().getTargetTree().setTreeHasChanged(true);
      initialize();
   }

	/** Takes the vector of paths provided and walks them; and if the path is to a
	 *  value path, then it gets a signature and adds it to MappingState.
	 */
	private void populateAllSignatures (Vector paths, int side, File inputFile)
	throws EngineException {
		ClioTreeTable treeTable =
			(side == SOURCE
		                ? clioModel.getSchemaViewer().getSourceTree()
		                : clioModel.getSchemaViewer().getTargetTree());

      StringBuffer buf = new StringBuffer();
      StringBuffer xslbuf = new StringBuffer();
		
		buf.append("FOR $X IN $doc RETURN <myresult> \n ");
		
		xslbuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
				+ "<xsl:output method=\"xml\" version=\"1.0\" encoding=\"UTF-8\" indent=\"yes\"/>\n");
		xslbuf.append("<xsl:template match=\"/\">\n");
		xslbuf.append("\n<myresult>\n");
		
		int count = 0;
		for (int i = 0; i < paths.size(); i++) {
			String path = (String) paths.elementAt(i);
			
			NestedTreeNode nodeForPath = treeTable.findNodeForXPath(path);
			if (nodeForPath == null) {
				System.out.println("nodeForPath is null.");
				continue;
			}
			
			Type nodeType = nodeForPath.getType();
			if (nodeType instanceof TypeVariable) {
				nodeType =clioModel.getEngine().expandType( (TypeVariable) nodeType);
			}
			
			   // add an empty signature for this path
			   Signature s = new Signature(nodeType, clioModel);
			   // Every path gets an empty signature, atomic or not. The SAX reader later finds it
			   // by the exact path string written into the collection's path attribute.
			   clioModel.getMappingState().setSignature(path, s);
				
				
				if (nodeType instanceof AtomicType) {
					   String xPath = path;
						buf.append("<collection path=\"" + xPath + "\">");
						
		                // Split at the last slash: for "/a/b/c" the stylesheet loops over "/a/b"
		                // and takes the value of "c".
		                int lastSlash = xPath.lastIndexOf("/");
						xslbuf.append("<collection path=\"" + xPath + "\">");
						
						xslbuf.append("<xsl:for-each select=\"" + xPath.substring(0, lastSlash) + "\">");
											
						// Each value is wrapped in an element named from the path's suffix. The
						// reader treats any element other than myresult and collection as a value,
						// so that name must be neither of those two.
						xslbuf.append("<" + XPathEngineOld.getSuffix(xPath) + ">");
						buf.append("$X" + xPath);
						//			trying to skip the absolute path name
						xslbuf.append("<xsl:value-of select=\"" + xPath.substring(lastSlash + 1, xPath.length()) + "\"/>");
					
						buf.append(" </collection>\n ");
						xslbuf.append(" </" + XPathEngineOld.getSuffix(xPath) + ">\n ");
						xslbuf.append("</xsl:for-each>\n");
						xslbuf.append(" </collection>\n ");
						
						buf.append(","  + "\n ");
						
						count++;
				}
		}
		
		// Removes the three characters ",\n " appended after the last path.
		buf.deleteCharAt(buf.length()-1);
		buf.deleteCharAt(buf.length()-1);
		buf.deleteCharAt(buf.length()-1);
		buf.append("</myresult>");
		xslbuf.append("</myresult>");
		
		xslbuf.append("</xsl:template>\n</xsl:stylesheet>\n");
	

		try {
			markProgress("Executing Query...");
		} catch (InterruptedException e) {
			System.out.println(e);
		}
		String result;

		XSLTTransformer xsltTr = new XSLTTransformer();

		try {
			// Only the stylesheet in xslbuf is run, against the instance file.
			result = xsltTr.transform(inputFile.getAbsolutePath(),xslbuf.toString(), null);
		} catch (Exception e) {
			result = "";
			Engine.getEventManager().add(EngineException.fatalError("XSLT Query failed: " + e.toString(), "Check created instance"));
		}
		
		// A null result leaves the signatures empty.
		if (result == null) return;
		
		SignatureSAXReader ssr = new SignatureSAXReader(this, paths);
		ssr.parse(result);	
	}

	/**
	 * SAX handler for reading the transformed data and filling the signatures
	 * of the collected paths.
	 */
	static class SignatureSAXReader extends DefaultHandler {
		Vector paths;
		String currentPath;
		boolean getData;
		StringBuffer text = new StringBuffer();
		Signature sig;
		final AttributeMatcher outer;
		
		public SignatureSAXReader(AttributeMatcher matcher, Vector paths) {
            outer = matcher;
			this.paths = paths;
			currentPath = null;
			getData = false;
		}

		public void parse (String xmlStream) {

			// Use the default parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);

			// Parse the input
			XMLReader xr = null;
			try {
				SAXParser saxParser = spf.newSAXParser();
				xr = saxParser.getXMLReader();				
				xr.setContentHandler(this);
				xr.setErrorHandler(this);

				xr.parse(new InputSource(new StringReader(xmlStream)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * Resets state so the same reader can parse again.
		 */
		public final void startDocument() throws SAXException {
			currentPath = null;
			getData = false;
		}

		public final void startElement (String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Reset on every start tag so that only text following a value element's start tag is
			// kept.
			getData = false;
					
			if (qName.equals("myresult")) {
				// root element carries no data
			} else if (qName.equals("collection")) {
				// This is the container for a collection for a path
				currentPath = atts.getValue("path");
				sig = outer.clioModel.getMappingState().getSignature(currentPath);
				if (sig == null) {
					System.err.println("No Signature for " + currentPath);
				}
			} else {
				// This marks the beginning of an SET item, within a colleciton.
				// Just mark to get data and return.
				getData = true;
				text.setLength(0);
			}
		}
		
		public final void endElement (String namespaceURI, String localName, String qName) 
		  	throws SAXException {
			if (getData) {
				String value = text.toString();
				// Values over 1000 characters, empty ones, and any containing "null" are not added.
				if (!(value.length() > 1000 || value.indexOf("null") >= 0 || value.length() == 0))
					sig.add(value);
			}
			// The white space after a value's end tag is not a value.
			getData = false;

			if (qName.equals("collection")) {
				// Closing a collection finalizes that signature once and clears it until the next
				// collection opens.
				sig.finalizeValues();
				sig = null;						
			}
		}
	
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Only saves this character data if we want data
			if (!getData)
				return;
			
			// The parser may hand one value over in several pieces; endElement adds the whole value.
			text.append(ch, start, length);
		}		
	
	
		
	}

   // ================== Similarity for Inner Nodes  ===================



	/**
	 * This method matches an inner node against the inner nodes of the other
	 * side using a specific node matching method.
	 * It considers as similar for a source tree, subtrees with similar leaf paths 
	 * to subtrees in the target tree and vise versa.
	 * @param innerPath
	 * @param method (BAYES or NAME for now)
	 * @param side (SOURCE or TARGET)
	 * @return a similarity to the selected Inner Node from the other side.
	 */
	public AssociativeArray getSimilarInnerNodes (String innerPath, int method, int side) {
      AssociativeArray similarInnerNodes = new AssociativeArray(); 
         
      // Only inner nodes are matched here. A leaf path from either side is rejected with a dialog
      // and an empty result.
      if (targetLeavesPaths.contains(innerPath) || (sourceLeavesPaths.contains(innerPath))) {
         error("Tried inner node matching on a leaf node!");
         return similarInnerNodes;
      }
      
      AssociativeArray selectedLeaves = clioModel.getEngine().getInternalEngine().getLeafPaths(innerPath, 0, side);
      int numSelectedLeaves = selectedLeaves.size();
      
      if (method == BAYES) {
         // Iterate over a copy so that removing from selectedLeaves does not shift the keys still
         // to be visited.
         AssociativeArray tempSelectedLeaves = (AssociativeArray) selectedLeaves.clone();
         for (int i = 0; i < numSelectedLeaves; i++) {
            String currLeaf = (String)tempSelectedLeaves.keyAt(i);
            // For BAYES, leaves with fewer than 10 collected values are left out of the matching.
            // numSelectedLeaves is recomputed below to reflect this.
            if (clioModel.getMappingState().getSignature(XPathEngineOld.getRealXPath(currLeaf)).numOfValues < 10 ) {
               selectedLeaves.removeElement(currLeaf);
            }
         }
      }
      
      numSelectedLeaves = selectedLeaves.size(); 
      
      // Select paths of the other schema side to match against
      AssociativeArray tempInnerOtherPaths;
      if (side == TARGET) {
         tempInnerOtherPaths = clioModel.getEngine().getInternalEngine().getAllXPaths(SOURCE);
      } else {
         tempInnerOtherPaths = clioModel.getEngine().getInternalEngine().getAllXPaths(TARGET);
      }
      
      AssociativeArray innerOtherPaths = new AssociativeArray();
      
      // i starts from 1 because 0 is the entire 'root' path.
      int numOtherPaths, i;
      // Entry 0 is the whole root path. Set-typed paths and paths listed among the other side's
      // leaves are not candidates.
      for (i=1; i<tempInnerOtherPaths.size(); i++) {
         if (!(side == TARGET ? sourceLeavesPaths : targetLeavesPaths).contains(XPathEngineOld.getRealXPath((String)tempInnerOtherPaths.keyAt(i)))
               && !(tempInnerOtherPaths.elementAt(i) instanceof SetType)) {
            try {
               innerOtherPaths.addElement(
                     tempInnerOtherPaths.keyAt(i),
                     tempInnerOtherPaths.elementAt(i));
            } catch (DuplicateException e) {
               System.out.println(e);
            }
         }
      }
      
      numOtherPaths = innerOtherPaths.size();                  
      float[] score = new float [numOtherPaths];
      
      // For every other Inner Path, we apply the Max-Weight-Matching method
      for (i=0; i<numOtherPaths; i++) {
         float sumScore = 0;
         String currentOtherPath = (String)innerOtherPaths.keyAt(i);
         AssociativeArray otherLeaves = clioModel.getEngine().getInternalEngine().getLeafPaths(currentOtherPath, 0, side == TARGET ? SOURCE : TARGET);
         
         
         // The matrix is square with size max(selected, other) so every row gets a partner. Rows
         // are leaves of the other inner node and columns are the selected leaves. Example: 3
         // selected and 5 other leaves give n = 5, and columns 3 and 4 become padding.
         int n = Math.max(numSelectedLeaves,otherLeaves.size());         
         int[] matches = new int[n];          
         float[][] matchMatrix = new float [n][n];
         
         for (int j=0; j<numSelectedLeaves; j++) {
            String currentSelectedLeaf = XPathEngineOld.getRealXPath((String)selectedLeaves.keyAt(j));
            
            AssociativeArray simAA;
            
            if (method == BAYES) {
               simAA = getSimilarNaiveBayes (currentSelectedLeaf, side);
            } else if (method == SFA) {
               simAA = null;
            } else if (method == NAME) {
               simAA = getSimilarByName(currentSelectedLeaf, side);
            } else {
               simAA = null;
            }
            
            // The matrix at the moment is not padded. 
            for (int k=0; k<n; k++) {
               if (k > otherLeaves.size() - 1) {
                  // Rows past the other node's leaves are padding. The small filler keeps padded
                  // cells near zero, but they still count in the average.
                  matchMatrix[k][j] = 0.0001F;
               } else {
                  String currOtherPath = XPathEngineOld.getRealXPath((String)otherLeaves.keyAt(k));
                  
                  // simAA must hold a Float for every leaf of the other node, keyed by that leaf
                  // path.
                  Float similarity = (Float)simAA.getElement(currOtherPath);
                  matchMatrix[k][j] = (float)similarity;
               }
               
            }
         } // end inner for
         
         // Matrix is now padded.
         for (int j=numSelectedLeaves; j<n; j++) {
            for (int k=0; k<n; k++) {
               matchMatrix[k][j] = 0.0001F;
            }
         }
            
         if (n != 0) {
            matches = HungarianMethod.solve(matchMatrix);
            for (int k=0; k<n; k++) {
               // matches[k] is the column assigned to row k, so the sum reads exactly one cell per
               // row.
               sumScore = sumScore + matchMatrix[k][matches[k]];
            }
            // The average divides by n, padding included, so a difference in leaf counts lowers
            // the score. Example: matched cells 0.9 and 0.7 plus one padded cell with n = 3 give
            // (0.9 + 0.7 + 0.0001) / 3, about 0.533.
            score[i] = sumScore /n;
            
         } else {
            // Two nodes without leaves score 0, which also avoids dividing by zero.
            score[i] = 0;
         }
      }         
      
      // Add results to AssociativeArray
      for (i=0; i<numOtherPaths; i++) {
         try {
            similarInnerNodes.addElement(
                  XPathEngineOld.getRealXPath((String)innerOtherPaths.keyAt(i)),
                  new Float(score[i]));
         } catch (DuplicateException e) {
            System.out.println(e);
         }
       }          

      // sort descending
      similarInnerNodes.sortByFloatValueDesc();
      
      return similarInnerNodes;
      
      
	}   
	
		

   // ================ MISC. ======================

	private void markProgress (String text) throws InterruptedException {
	   // Without a callback, progress goes to standard output.
	   if (callBack == null) {
	      System.out.println("AttributeMatcher: " + text);
	   } else {
	      callBack.progressReport(text);
	   }	   
	}
	
	private void error(String mesg) {
		JOptionPane.showMessageDialog(
			clioModel.getSchemaViewer(),
			mesg,
			"Attribute Matching",
			JOptionPane.ERROR_MESSAGE);
		clioModel.getSchemaViewer().repaint();

	}

	public Vector getLeavesPaths(int side) {
		return side == SOURCE ? sourceLeavesPaths : targetLeavesPaths;
	}
	
	/**
	 * -1 marks an unknown side.
	 */
	public int getNumPaths (int side) {
	   if (side == SOURCE) return numSourceLeaves;
	   else if (side == TARGET) return numTargetLeaves;
	   else return -1;
	}
	
	/**
	 * A weighted mean. Example: v1 = 0.6 and v2 = 0.9 with weights 1 and 2 give (0.6 + 1.8) / 3 =
	 * 0.8. If both weights are 0, the float division yields NaN.
	 */
	public float weighInput(float v1, float v2) {
		float BayesWeight = (float)options.getBayesWeight();
		float DistanceWeight = (float)options.getDistanceWeight();
		return (v1*BayesWeight + v2*DistanceWeight)/(BayesWeight + DistanceWeight);
		
	}
	
	private AttributeMatchFactory getFactory() {
		return clioModel.getEngine().getInternalEngine();	
	}
   
}
