package com.ibm.clio.nrengine;

import com.ibm.clio.covers.Cover;
import com.ibm.clio.covers.CoverManager;
import com.ibm.clio.covers.CoverSelectionManager;
import com.ibm.clio.nrengine.core.ConstraintExpander;
import com.ibm.clio.nrengine.core.MappingEngine;
import com.ibm.clio.nrengine.core.QueryGraph;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.filters.XSDSchemaFactory;
import com.ibm.clio.nrengine.filters.XSDSchemaImpl;
import com.ibm.clio.nrengine.filters.mapping.XMLLogicalMapping;
import com.ibm.clio.nrengine.main.FunContainer;
import com.ibm.clio.nrengine.main.VCContainer;
import com.ibm.clio.nrengine.parser.CodiParser;
import com.ibm.clio.nrengine.parser.CodiTreeVisitor;
import com.ibm.clio.nrengine.parser.SimpleNode;
import com.ibm.clio.nrengine.support.EngineResources;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.InternalLogicalMapping;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.Visitors;
import com.ibm.clio.nrengine.util.WallClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

public class IEngine implements ValueCorrespondenceFactory, AttributeMatchFactory {

	private final static boolean debug = false;
	private final static boolean test = true;


	/**
	 * SUCCESS is positive and the error codes are negative. Only the four error codes produce a
	 * log entry in exception().
	 */
	public final static int SUCCESS=1;
	public final static int VC_DIDNOT_MATCH=-1;
	public final static int VC_EXISTS=-2;
	public final static int NO_SOURCE_TABLEAUX=-3;
	public final static int NO_TARGET_TABLEAUX=-4;

	private static CodiParser _parser;

	protected Engine _engineWrapper;

	protected Context _ctx;			// the context of the compiled schemas;

	/** Mapping engine */
	protected MappingEngine _mapEng;			// the mapping engine

	/** Value correspondences and matches */
	protected VCContainer _vcc;

	/** User defined functions */
	protected FunContainer _funcs;

	/** Cover manager */
	protected CoverManager _coverMgr;

	/** Busy flag */
	protected static boolean _isBusy;

	/**
	 * Static and public, so a change affects every IEngine. It is read by prepareContext and
	 * passed to compileSchema.
	 */
	public static boolean _alwaysOptional = true;

	public IEngine(Engine engineWrapper) {
		_engineWrapper = engineWrapper;
		_ctx = new Context();
		_vcc = new VCContainer();
		_mapEng = new MappingEngine();
		_funcs = new FunContainer();

		_coverMgr = new CoverSelectionManager(engineWrapper);
		_isBusy = false;
	}

	protected Engine getEngineWrapper() {
		return _engineWrapper;
	}

	public int getMaxRecursiveDepth() {
		return (getEngineWrapper().getOptions().getMaxRecursiveDepth());
	}

	public XSDSchema openXSDSchema(String SchemaURL) throws IOException, EngineException {
		XSDSchema schema =
			XSDSchemaFactory.createSchema(SchemaURL, getEngineWrapper().getOptions().getMaxRecursiveDepth());
		return schema;
	}

	// Load an open schema and its constraints
	public Schema loadSchema(XSDSchema schema, String rootElementName, String desiredName, int isSourceOrTarget, EngineCallBackInterface callBack){

		try {

			// The flag is inverted, so when shouldConsiderKeyReferences() is true, false is
			// passed.
			Pair p = ((XSDSchemaImpl)schema).loadSchemaRoot(rootElementName,desiredName,isSourceOrTarget, !shouldConsiderKeyReferences() ,callBack);
			Statements stmts = (Statements)p.getFirst();
			Vector [] constr = (Vector[])p.getSecond();

			// Compile the schema and constraints
			prepareContext(schema, rootElementName, schema.getURL().getFile(), stmts,constr,isSourceOrTarget,callBack);

			return new Schema(_ctx, desiredName,  isSourceOrTarget);
		}
		catch(Exception generalException){
			// Catch unexpected errors
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			generalException.printStackTrace(new PrintStream(baos));
			String msg = baos.toString();
			Engine.eventLog.add(new EngineException(msg,EngineResources.getString(0),1));
			return null;
		}
	}

	// Load a mapping in terms of logical tables
	public Pair loadMapping(Vector logicalMappings){
		Vector<ValueCorrespondence> newVCs = new Vector<ValueCorrespondence>();

		// The mappings are type checked against a clone, so bindings added while typing stay out
		// of _ctx. The same argArr is reused for every mapping.
		Context newCtx = (Context)_ctx.clone();
		Object[] argArr = new Object[4];
		argArr[0] = newCtx;	// current context
		argArr[1] = new Integer(newCtx.size()); // we start allocating from the current size
		argArr[2] = new Vector();	// for VCs: calculated inside
		argArr[3] = new Integer(0);	// scope degree

		Vector imaps = new Vector();
		int sz = logicalMappings.size();
		for (int i=0;i<sz;i++){
			XMLLogicalMapping map = (XMLLogicalMapping)logicalMappings.elementAt(i);

			// 	transform this template mapping to internal format ...
			InternalLogicalMapping imap = new InternalLogicalMapping(map, this, _ctx);

			// type check the mappings conditions
			imap = (InternalLogicalMapping)imap.accept(Visitors.TypesVisitorVar, argArr);
			imaps.addElement(imap);
		};

		// compile skeletons into query graphs
		Pair mapResult = _mapEng.compileMappings(imaps, _ctx, getMaxRecursiveDepth());

		return mapResult;
	}

	public int[] getQueryGraphIndexesFromSkeletonIndexes(Vector skelIndexes) {
		return _mapEng.getQueryGraphIndexesFromSkeletonIndexes(skelIndexes);
	}

	/**
	 * Compile XSD statements and constraints
	 * @param schema
	 * @param rootName
	 * @param filename
	 * @param stmts
	 * @param constraints
	 * @param schemaType
	 * @throws Exception
	 */
	protected void prepareContext(XSDSchema schema, String rootName, String filename, Statements stmts, Vector[] constraints,int schemaType, EngineCallBackInterface callBack) throws Exception {

		// Compiles the new schema into a fresh temporary context whose entries start at 0, then
		// appends it to _ctx. VCs found during compilation are shifted past the entries _ctx
		// already held.
		System.out.println("\nPrepare context ...");
		WallClock.createAndStartClock("Prepare context");

		// compile stmts to extend context
		Context ctx = _ctx;
		ctx.size();
		Node t = null;
		Statements debrMainStatements = null;

		// keep track of where to allocate new variables
		// starts with the current context size ...
		int oldCtxSize=_ctx.size();

		Statements newCons = new Statements();
		Statements compiledStmts = new Statements();
		int imax = stmts.size();
		for (int i=0; i<imax; i++) {
			Statement stmt = stmts.getElement(i);
			if (stmt instanceof ConstraintDeclaration) {
				newCons.addElement(stmt);
			}
			else {
				compiledStmts.addElement(stmt);
			}
		}

		Context tmpContext = new Context();
		tmpContext.register(schema, rootName, schemaType);
	    VCContainer tmpVcc = new VCContainer();
		// state[3] collects the pre-funs of one MainVisitor pass. backPatch must run right after
		// that pass with the same vector, which is why every pass below gets a new one.
		Object[] state = new Object[5];
		state[0] = tmpContext;	// current context
		state[1] = tmpVcc; // current VCs (empty)
		state[2] = _funcs;  // user defined functions
		state[3] = new Vector(); // preFuns
		state[4] = new Integer(schemaType); // debruijn splitting at schema type

		compiledStmts = (Statements)compiledStmts.accept(Visitors.MainVisitorVar, state);
		Visitors.MainVisitorVar.backPatch(tmpContext, (Vector)state[3], schemaType);

		ConstraintGenerator constrGen = new ConstraintGenerator();
		Statements constrStatements = constrGen.generateStatements(constraints, tmpContext, schemaType);

		// _alwaysOptional defaults to true, so by default constraints are only typed and never
		// expanded.
		if(!_alwaysOptional){
			// Save the context into a temporary one for later type retrieval. No vcs.
			state[0] = tmpContext.clone();
			state[1] = new VCContainer();
			state[2] = new FunContainer();
			state[3] = new Vector(); // preFuns also empty
			state[4] = new Integer(schemaType); // debruijn splitting at schema type
			// do transformations over constraintStatements
			constrStatements =(Statements)constrStatements.accept(Visitors.MainVisitorVar, state);
			Visitors.MainVisitorVar.backPatch((Context)state[0], (Vector)state[3], schemaType);

			// expand constraint statements, passing the temp context as a parameter that cannot have vcs
			constrStatements = (Statements) constrStatements.accept(new ConstraintExpander(_engineWrapper), tmpContext);

			//!The context is now dirty (their types are bad now, because of the vcs) so they must be cleaned
			state[0] = tmpContext;
			state[1] = tmpVcc;
			state[2] = _funcs;  // user defined functions
			state[3] = new Vector(); // set of pre-funs
			state[4] = new Integer(schemaType); // debruijn splitting at schema type
			constrStatements =(Statements)constrStatements.accept(Visitors.MainVisitorVar, state);
			Visitors.MainVisitorVar.backPatch(tmpContext, (Vector)state[3], schemaType);
		}

		else{//!dont expand optional constraints, just type the constraints
			state[0] = tmpContext;
			state[1] = tmpVcc;
			state[2] = _funcs;  // user defined functions
			state[3] = new Vector(); // set of pre-funs
			state[4] = new Integer(schemaType); // debruijn splitting at schema type

			// do transformations over constraintStatements
			constrStatements =(Statements)constrStatements.accept(Visitors.MainVisitorVar, state);
			Visitors.MainVisitorVar.backPatch(tmpContext, (Vector)state[3], schemaType);
		}


		// at this time the context is done with types etc...
		// merge the temporary context with the old context ....
		_ctx.append(tmpContext);

		// shift De Bruijn indices and update the VC container
		Object[] arg = new Object[2];
		arg[0] = new Integer(oldCtxSize);
		arg[1] = new Integer(0); // do not shift down
		int imax1 = tmpVcc.size();
		for (int i=0;i<imax1;i++){
			VCDeclaration vcDecl = tmpVcc.elementAt(i);
			VC vc = vcDecl.getVC();
			vc.accept(Visitors.ShiftGlobalVisitorNoCloneVar, arg);
			// merge into the existing VCContainer
			_vcc.insert(vcDecl);
		}

		// create mappings
		if (shouldCompile()) {

			if (callBack!=null)
				callBack.progressReport("Compiling...");
			// Receives the merged _ctx and _vcc. oldCtxSize marks where this schema's part begins.
			_mapEng.compileSchema(filename, _ctx, _vcc, _funcs, oldCtxSize, schemaType, getMaxRecursiveDepth(), _alwaysOptional);
			if (callBack!=null)
				callBack.progressReport("Done compiling.");
			}

		WallClock.dumpClock("Prepare context");
	}

	protected boolean shouldCompile() {
		return true;
	}

	protected boolean shouldConsiderKeyReferences() {
		return true;
	}

	protected MappingEngine getMappingEngine() {
		isBusy();	// check busy state
		return _mapEng;
	}

	public FunContainer getFunctions() {
		isBusy();
		return _funcs;
	}

	public final CoverManager getCoverManager() {
		isBusy();
		return _coverMgr;
	}

	/**
	 * @return true if the mapping engine is busy
	 */
	protected boolean isBusy() {
		// _isBusy is static, so every IEngine shares it, and each constructor resets it to false.
		if (_isBusy)
			return true;

		return false;
	}

	protected Vector getEqSAndTClasses(int index, int side) {
		return _mapEng.getEqSAndTClasses(index, side, _ctx);
	}


	/**
	 * Return the corresponding value of this element from in the the given tableau.
	 * @param path a "/" separted xpath
	 * @param tableauIndex the index of the tableau being used
	 * @return the mapping xml value representation
	 */
	protected MapRepresentation getTargetElementValue(String path, int tableauIndex) {
		Vector v = new Vector();
		if (path == null) {
			System.out.println("path == null in getTargetElementValue().  index = " + tableauIndex);
			System.out.println();
		}
		StringTokenizer st = new StringTokenizer(path, "/");
		try {
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals("*")) {
					// this is a set element
					v.addElement(new String("*"));

				} else if (token.equals("#")) {
					// this is an index element
					v.addElement(new String("#"));
				} else {
					v.addElement(new String(token));
				}
			}
		} catch (Exception e) {
			System.out.println(EngineResources.getString(1) + " :(");
			e.printStackTrace();
		}
		return _mapEng.getValueForElement(v, path, tableauIndex,_ctx);
	}

	// Return the last label selected by the XPath together with its type
	public Pair getLeafForXPath(String XPath,int schemaType) {

		// Variables are numbered from 0. A path with no generators is only a root element, so its
		// root and side are set by hand. For "/r/x" the root is "r".
		Path p = new Path(XPath,0);
		if (p.getGenerators().size()==0) {
			String rootElement = null;
			int idx = XPath.indexOf("/",1);
			if (idx!=-1) rootElement = XPath.substring(1,idx);
			else rootElement = XPath;
			p.setRootElement(rootElement);
			p.setSchemaKind(schemaType);
		}

		Context tmpCtx = (Context)_ctx.clone();

		// type the paths
		Object[] arg = new Object[4];
		arg[0] = tmpCtx;
		arg[1] = new Integer(tmpCtx.size());
		arg[2] = new Vector();
		arg[3] = new Integer(schemaType);
		p = (Path)p.accept(Visitors.TypesVisitorVar,arg);
		Expression exp =p.getExpression();

		AtomicLabel L = null;
		Type T = exp.getType();
		// Type variables are exposed against _ctx, not the clone, before the type is returned.
		if (T instanceof TypeVariable)
			// eliminate invariance by switching to covariance
			T = typesVisitor.completelyExposeTypeVariable((TypeVariable)T, _ctx);

		// Projections and choices return their label name. Any other expression returns "*".
		if (exp instanceof UnOpProj) {
			UnOpProj proj = (UnOpProj)exp;
			L = (AtomicLabel)proj.getLabel();
			return new Pair(L.getName(),T);
		} else if (exp instanceof UnOpChoice) {
			UnOpChoice proj = (UnOpChoice)exp;
			L = (AtomicLabel)proj.getLabel();
			return new Pair(L.getName(),T);
		} else {
			return new Pair("*",T);
		}
	}

	public boolean isAttribute(String XPath) {
		int index = XPath.lastIndexOf('/');
		String lastPart = XPath.substring(index + 1);
		return lastPart.startsWith("@");
	}
	/**
	 * Return all the XPaths that start from a root of this schema
	 */
	public AssociativeArray getAllXPaths(int side) {
		AssociativeArray res = new AssociativeArray();

		// collect all roots from this side
		AssociativeArray roots = _ctx.collectSchemaRoots(side, 0);

		// now collect all Xpaths from each root
		int sz = roots.size();
		// Each root is walked from depth 0 with a fresh recursion table. The recursive cut-off
		// comes from the engine options, and the results accumulate in res.
		for (int i=0;i<sz;i++) {
			String name = ((XSDQName)roots.keyAt(i)).getName();
			Type T = (Type)roots.elementAt(i);
			String currentPath = "/"+name;

			// use visitor to collect all Xpaths
			Object[] args = new Object[7];
			args[0] = res;	// result array
			args[1] = currentPath;	// so for path
			args[2] = new Integer(0);	// current depth
			args[3] = new Integer(1); // not in a recursive collection
			args[4] = _ctx;		// the current context
			args[5] = new AssociativeArray(); // recursion table
			args[6] = new Integer(_engineWrapper.getOptions().getMaxRecursiveDepth()); // max recursive depth
			res = (AssociativeArray)T.accept(Visitors.CollectXPathsVisitorVar, args);
		};

		return res;
	}

	/**
	 * Return all the leaf XPaths under the first root of this schema side
	 * @param side the schema side
	 */
	public AssociativeArray getAllLeaves(int side) {
		AssociativeArray res = new AssociativeArray();
		// collect all roots from this side
		AssociativeArray roots = _ctx.collectSchemaRoots(side, 0);

		// now collect all Xpaths from the first root
		String name = ((XSDQName)roots.keyAt(0)).getName();

		return getLeafPaths("/"+name, 0, side);
	}

	/**
	 * Return the paths under this path in given schema side
	 * @param innerNodePath a "/" separated xpath
	 * @param maxDepth the depth to collect paths to
	 * @param side the schema side
	 */
	public AssociativeArray getChildrenPaths(String innerNodePath, int maxDepth, int side) {

		AssociativeArray res = new AssociativeArray();

		Pair p = getLeafForXPath(innerNodePath,side);
		Type T = (Type)p.getSecond();

		// use visitor to collect all xpaths
		Object[] args = new Object[7];
		args[0] = res;	// result array
		args[1] = innerNodePath;	// so for path
		args[2] = new Integer(maxDepth);	// max depth to go
		args[3] = new Integer(1); // not in a recursive collection
		args[4] = _ctx;		// the current context
		args[5] = new AssociativeArray(); // recursion table
		args[6] = new Integer(_engineWrapper.getOptions().getMaxRecursiveDepth()); // max recursive depth
		res = (AssociativeArray)T.accept(Visitors.CollectXPathsVisitorVar, args);

		return res;
	}

	/**
	 * Return all the leaf paths under the given node path in given schema side
	 * @param innerNodePath a "/" separated xpath
	 * @param maxDepth the depth to collect paths to
	 * @param side the schema side
	 */
	public AssociativeArray getLeafPaths(String innerNodePath, int maxDepth, int side) {
		AssociativeArray res = getChildrenPaths(innerNodePath, maxDepth, side);
		AssociativeArray leaves = new AssociativeArray();
		// Keeps only entries whose type is atomic, in the visitor's order.
		for (int i=0; i<res.size(); i++) {
			if (res.elementAt(i) instanceof AtomicType) {
				leaves.forceAddElement(res.keyAt(i), res.elementAt(i));
			}
		}
		return leaves;
	}

	/**
	 * Return all the direct leaf children of this path in given schema side
	 * @param innerNodePath a "/" separated xpath
	 * @param side the schema side
	 */
	public AssociativeArray getDirectLeafChildren(String innerNodePath, int side) {
		// A depth of 2 gives direct children. getParent uses the same value.
		return getLeafPaths(innerNodePath, 2, side);
	}

	/**
	 * Return the parent for  a selector in a side of the schema
	 *
	 */
	public String getParent(String childPath, int side){

		// collect all paths from this side
		AssociativeArray allPaths = getAllXPaths(side);

		// see if childPath's parent belong to the set of selectors
		int numPaths = allPaths.size();
		for (int i = 0; i < numPaths; i++){
			// check whether the child is directly under this non-leaf path
			if (!(allPaths.elementAt(i) instanceof AtomicType)){
				String currPath = (String)allPaths.keyAt(i);
				AssociativeArray currChildren = getChildrenPaths(currPath, 2, side);
				if (currChildren.containsKey(childPath)){
					return currPath;
				}
			}
		}
 		return null;
	}

	/**
	 * @return the engine's context
	 */
	public Context getContext() {
		return _ctx;
	}

	public VCContainer getVCContainer() {
		return _vcc;
	}

	protected Vector getValueCorrespondencesForQuery(int queryIndex){
		return null;
	}

	public boolean vcMatchesQuery(ValueCorrespondence vc, int queryIndex) {
		getValueCorrespondencesForQuery(queryIndex);
		return false;
	}

	/**
	 * Update the function associated with a value correspondence
	 */
	public void updateVCFunction(String vcName, String newFunction, boolean batch) {
		if (!batch) {
			WallClock.createAndStartClock("Updating VC");
		}
		VC vc = _vcc.getVC(vcName);
		if (vc == null)
			throw new RuntimeException(EngineResources.getString(2,vcName));

		// Create a new parser context
		// clone the current compiled context
		Context tmpCtx = (Context)_ctx.clone();

		// Parse the function
		Expression sourceFunc = parseExpression("@[" + newFunction + "]@");
		if (sourceFunc == null)
			throw new RuntimeException("Cannot parse function: " + newFunction);

		Vector srcPaths = vc.getSourcePaths();
		Vector srcPathsVars = new Vector();

		int imax = srcPaths.size();
		for (int i=0;i<imax;i++){
			Path tmpPath = (Path)srcPaths.elementAt(i);
			ExpressionVariable v = new ExpressionVariable("x"+i);
			srcPathsVars.add(v);
			// update the temporary context
			VarBind b = new VarBind(tmpPath.getExpression().getType(),1);
			tmpCtx.addBinding(XSDQName.createFrom("x"+i),b);
		};

		// Liberate the function
		sourceFunc = (Expression)sourceFunc.accept(Visitors.ParamLiberatorVisitorVar,srcPathsVars);

		// create target variable and condition
		ExpressionVariable targetVar = new ExpressionVariable("x"+srcPaths.size());
		// update the temporary context
		VarBind b = new VarBind(vc.getTargetPath().getExpression().getType(),2);
		tmpCtx.addBinding(XSDQName.createFrom("x"+srcPaths.size()),b);
		BinOpEqual cond = new BinOpEqual(targetVar,sourceFunc);

		// do type checking for this condition
		Object[] data = new Object[4];
		data[0] = tmpCtx;
		// Allocation for the typed condition starts after the entries of _ctx, not after the
		// temporary bindings.
		data[1] = new Integer(_ctx.size());
		data[2] = new Vector();
		data[3] = null;
		cond = (BinOpEqual)cond.accept(Visitors.TypesVisitorVar,data);

		vc.setCondition(cond);

		_mapEng.updateVCExpr(vc, _ctx, batch, getMaxRecursiveDepth());
	}

	/**
	 * Get all the current value correspondeces
	 * Returns a Vector of IValueCorrespondence objects.
	 */
	public Vector getValueCorrespondences() {
		Vector retVCs = new Vector();
		for (int i=0;i< _vcc.size();i++) {
			VCDeclaration vd = _vcc.elementAt(i);
			// toXPath gives sources at 0, target at 1 and function body at 3. Element 2 is not
			// read here.
			Vector strVal = vd.getVC().toXPath(_ctx);
			//construct a new value correspondence
			IValueCorrespondence valueCorr = new IValueCorrespondence((Vector)strVal.elementAt(0),
				(String)(strVal.elementAt(1)), (String)strVal.elementAt(3));
			retVCs.addElement(valueCorr);
		}
		return retVCs;
	}

	public IValueCorrespondence getValueCorrespondence(String vcName) {
		Vector vcStr = _vcc.getVC(vcName).toXPath(_ctx);
		return new IValueCorrespondence((Vector)vcStr.elementAt(0),
				(String)(vcStr.elementAt(1)), (String)vcStr.elementAt(3));
	}


	/**
	 * @param vcs
	 */
	public void addBatchValueCorrespondences(Vector vcs) {

		// Batch-add and compile the input value correspondences:
		// sort them by target, then group them in clusters of VCs with same target suffix
		// and same source suffix when there is a single source value
		Vector byTarget = new Vector(vcs);
		Collections.sort(byTarget,new VCComparatorByTarget());

		int sz = vcs.size();
		// Organize the VCs into clusters of VCs with same target suffix
		clusterAddVCs(byTarget);

		for (int i=0;i<sz;i++){

				ValueCorrespondence vc = (ValueCorrespondence)vcs.elementAt(i);

				// make sure that the local dictionary has a copy of the vc
				this.getEngineWrapper().register(vc);


				String funcExpr = vc.getFunctionBody();
				if (vc.getVC().hasFunction()) {
					// add the function to the engine
					updateVCFunction(vc.getName(),funcExpr,true);
				}
			}
		// Called once for the whole batch, after every function has been set.
		_mapEng.updateDirtySkeletons( _ctx, getMaxRecursiveDepth());
	}

	/**
	 * Cluster the input vcs by suffixes (vector already sorted by target)
	 * @param sortedVCs
	 */
	public void clusterAddVCs(Vector sortedVCs) {

		// Groups the target-sorted VCs into runs that share a target prefix and, for single-source
		// VCs, a source prefix. Only neighbouring entries can share a cluster, so the input must
		// already be sorted by target. Each finished run goes to addVCCluster.
		String targetSuffix = "";
		String sourceSuffix = "";
		Vector vcCluster = null;

		int s = sortedVCs.size();
		for (int i=0; i<s; i++) {

			// get the i-th vc
			ValueCorrespondence eVC = (ValueCorrespondence) sortedVCs.elementAt(i);
			IValueCorrespondence vc = eVC.getVC();

			// compute their suffixes
			String trgPath = vc.getTargetPath();
			String currentTrgSuffix = "";
			// If a path contains a # right after the *
			// the suffix starts after the next slash
			int sharpIndex = trgPath.lastIndexOf("#");
			if (sharpIndex>=0) {
				sharpIndex = trgPath.indexOf("/",sharpIndex+2);
				if (sharpIndex<0) sharpIndex = trgPath.length();
			}
			int suffixEndIndex = Math.max(trgPath.lastIndexOf("*"),sharpIndex);
			if (suffixEndIndex < 0) {
				currentTrgSuffix = trgPath;
			}
			else {
				currentTrgSuffix = trgPath.substring(0,suffixEndIndex);
			}

			String currentSrcSuffix = "";
			// A VC with several sources keeps an empty source prefix. Because it has more than one
			// source, the test below always makes it start a new cluster.
			if (vc.getSourcePaths().size()==1) {
				String srcPath = vc.getSourcePath(0);
				// If a path contains a # right after the *
				// the suffix starts after the next slash
				int sharpSrcIndex = srcPath.lastIndexOf("#");
				if (sharpSrcIndex>=0) {
					sharpSrcIndex = srcPath.indexOf("/",sharpSrcIndex+2);
					if (sharpSrcIndex<0) sharpSrcIndex = srcPath.length();
				}
				int srcSuffIndex = Math.max(srcPath.lastIndexOf("*"),sharpSrcIndex);
				if (srcSuffIndex<0) {
					currentSrcSuffix = srcPath;
				}
				else {
					currentSrcSuffix = srcPath.substring(0,srcSuffIndex);
				}
			}

			// cannot group vcs with multiple sources or
			// with suffix different than the current cluster
			if (vc.getSourcePaths().size()>1 || (!currentTrgSuffix.equals(targetSuffix)
					|| !currentSrcSuffix.equals(sourceSuffix))) {

				// if a previous cluster is currently being created
				if (vcCluster!=null) {
					// add this cluster ...
					addVCCluster(vcCluster);
				}

				// create a new cluster
				vcCluster = new Vector();
				targetSuffix = currentTrgSuffix;
				sourceSuffix = currentSrcSuffix;

			}

			// put vc into the current cluster
			vcCluster.add(vc);
		}

		if (vcCluster!=null) {
			addVCCluster(vcCluster);
		}
	}

	public boolean addValueCorrespondence(IValueCorrespondence valueCorr) throws EngineException {
		return addValueCorrespondence(valueCorr,false);
	}

	public boolean addFunction(String name, String body) {
		// user defined functions have name as a signature
		// we address them by name
		return _funcs.insert(name, body);

	}


	public boolean removeValueCorrespondence(IValueCorrespondence valueCorr) {

		VC vc = _vcc.getVC(valueCorr.getName());
		// An unknown name returns false and changes nothing. Otherwise the VC is removed from both
		// the container and the mapping engine.
		if (vc==null) return false;
		VCDeclaration vcDecl = new VCDeclaration(valueCorr.getName(), vc);

		_vcc.remove(vcDecl);
		_mapEng.removeValueCorrespondence(vc, _ctx, getMaxRecursiveDepth());

		return true;
	}

	public Expression parseExpression(String strExpression) {
		try
		{
			Statements stmts = null;
			StringReader reader = new StringReader(strExpression);
			// ReInit and top are called on the class, so parse state is shared by all IEngine
			// instances. The first call constructs the parser and later calls re-point it at the
			// new reader. Any parse error prints a stack trace and returns null.
			if (_parser == null)
			{
				_parser = new CodiParser(reader);
			}
			else
			{
				CodiParser.ReInit(reader);
			}
			SimpleNode n = CodiParser.top();
			return (Expression) n.jjtAccept(new CodiTreeVisitor(), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private VCDeclaration getVCDeclaration(IValueCorrespondence valueCorr) {
		// Builds and compiles a VC whose condition is target = source (one source), target =
		// functionOf(sources...) (several sources) or target = "abc" (a quoted constant, no source
		// path). Compiling it runs MainVisitor against the live
		// _vcc. Callers then read the compiled VC back from _vcc by name.
		Vector srcVars = new Vector();
		Vector srcPaths = new Vector();
		int usedVars = 0;
		int initVar = 0;
		Expression constant = null;
		for(int i = 0; i < valueCorr.getSourcePaths().size(); i++)
		{
			String strPath = valueCorr.getSourcePath(i);
			// A quoted constant (Define Value...) is no source path: it is the value itself
			if (strPath.startsWith("\"")) {
				constant = parseExpression("@[" + strPath + "]@");
				if (constant == null)
					throw new RuntimeException("Cannot parse constant: " + strPath);
				continue;
			}
			Path tmpPath = new Path(strPath, usedVars);
			ExpressionVariable tmpSrcVar = new ExpressionVariable(tmpPath.getVar());
			srcVars.add(tmpSrcVar);
			srcPaths.addElement(tmpPath);
			// A path without generators names only a root element, so its root and side (1 =
			// source) are set explicitly. For "/r/a" the root is "r".
			if (tmpPath.getGenerators().size()==0) {
				String rootElement = null;
				int idx = strPath.indexOf("/",1);
				if (idx!=-1) rootElement = strPath.substring(1,idx);
				else rootElement = strPath;
				tmpPath.setRootElement(rootElement);
				tmpPath.setSchemaKind(1); // source
			}

			if(i==0)
			{
				initVar = usedVars;
			}
			// Each path uses its generators plus one variable, so paths get disjoint ranges. A
			// first path with 2 generators takes 0..2, the next one starts at 3, and the target
			// starts after the last source.
			usedVars = usedVars + tmpPath.getGenerators().size() + 1;
		}

		Path trgPath = new Path(valueCorr.getTargetPath(), usedVars);

		ExpressionVariable targetVar = new ExpressionVariable(trgPath.getVar());
		Expression sourceFunc;
		int srcpathsSize = srcPaths.size();
		if (srcpathsSize > 1)
		{
			ExpressionFunCall funcall = new ExpressionFunCall(new ExpressionVariable("functionOf"));
			for (int i = 0; i < srcpathsSize; i++)
			{
				funcall.pushArgValue(new ExpressionVariable(((Path) srcPaths.elementAt(i)).getVar()));
			}
			sourceFunc = funcall;
		}
		else if (srcpathsSize == 1)
		{
			sourceFunc = new ExpressionVariable(((Path) srcPaths.elementAt(0)).getVar());
		}
		else
		{
			sourceFunc = constant;
		}

		// check if the target generators are zero, then the target path is a single element
		// with no projections under it. In this case only constants are allowed in the
		// source
		if (trgPath.getGenerators().size()==0) {
			// target is just an element, no room for functions
			// if source expressions are not constants then throw an exception
			for (int i=0;i<srcpathsSize;i++){
				Path srcPath = (Path)srcPaths.elementAt(i);
				if (srcPath.getGenerators().size()>0){
					throw new RuntimeException(EngineResources.getString(4,valueCorr)+
												"\n"+
												EngineResources.getString(5));
				}
			}
			String rootElement = null;
			String strPath = valueCorr.getTargetPath();
			int idx = strPath.indexOf("/",1);
			if (idx!=-1) rootElement = strPath.substring(1,idx);
			else rootElement = strPath;
			trgPath.setRootElement(rootElement);
			trgPath.setSchemaKind(2); // target
		}

		VC vc = new VC(valueCorr.getName(), srcPaths, trgPath, new BinOpEqual(targetVar, sourceFunc));
		VCDeclaration vcDecl = new VCDeclaration(valueCorr.getName(), vc);

		// compile VC
		Object[] state = new Object[5];
		state[0] = _ctx;	// current context
		state[1] = _vcc; // current VCs
		state[2] = _funcs;  // user defined functions
		state[3] = new Vector(); // for recording the entryPoints and interior points to be back-patched.
		// Unlike prepareContext, compilation here happens directly in _ctx, so no De Bruijn split
		// or shift is applied.
		state[4] = new Integer(0); // debruijn splitting at schema type
		vcDecl = (VCDeclaration)vcDecl.accept(Visitors.MainVisitorVar,state);
		return vcDecl;
	}

	private void addVCCluster(Vector cluster) {
		Vector vccCluster = new Vector(cluster.size());

		// clone current set of vcs before adding vcs.
		VCContainer previousVCs = (VCContainer)_vcc.clone();
		// normalize and compile all vcs in the cluster
		int s = cluster.size();
		for (int i=0;i<s;i++) {

			IValueCorrespondence valueCorr = (IValueCorrespondence)cluster.elementAt(i);
			VCDeclaration vcDecl = getVCDeclaration(valueCorr);

			// To be added to _vcc
			VC vc = _vcc.getVC(valueCorr.getName());
			vccCluster.add(vc);
		}

		// Now add the vcs as a cluster
		_mapEng.addVCCluster(vccCluster,_ctx, getMaxRecursiveDepth(),previousVCs);

	}

	private boolean addValueCorrespondence(IValueCorrespondence valueCorr, boolean batch) throws EngineException {
		// test if the value correspondence exists
		if (_vcc.getVC(valueCorr.getName()) != null)
			this.exception(VC_EXISTS);

		// Check here if we have repeating collections at both sides
		if (getMappingEngine().getSourceTableauxCount()==0) {
			this.exception(NO_SOURCE_TABLEAUX);
		}
		if (getMappingEngine().getTargetTableauxCount()==0) {
			this.exception(NO_TARGET_TABLEAUX);
		}

		VCDeclaration vcDecl = getVCDeclaration(valueCorr);

		VC vc = _vcc.getVC(valueCorr.getName());

		// add the vc to the mapping engine
		boolean vcAdded = _mapEng.myAddVC(valueCorr.getName(), vc,
										  _ctx, false,
										  getMaxRecursiveDepth(),
										  _vcc);

		// if not added, remove from the vc ...
		if (!vcAdded) {
			// remove from the vcContainer ...
			_vcc.remove(vcDecl);
			this.exception(VC_DIDNOT_MATCH);
		}

		return true;
	}

	public String getRuleQueriesForCurrentCover() {
		Cover cover = getCoverManager().getSelectedCover();
		if (cover != null) {
			int[] indexes = cover.getIndex();
			return _mapEng.getQueryRules(indexes, _ctx);
		} else {
			// With no selected cover, this returns an empty string, while
			// getAtomicConstraintsForCurrentCover returns null.
			return "";
		}
	}

	/**
	 * Return the atomic constraints for the currently selected cover.
	 *
	 * @return atomic constraint array
	 */
	public AtomicConstraint[] getAtomicConstraintsForCurrentCover() {
		Cover cover = getCoverManager().getSelectedCover();
		if (cover != null) {
			int[] indexes = cover.getIndex();
			return _mapEng.getConstraints(indexes);
		} else {
			return null;
		}
	}

	public QueryGraph getQueryGraph(int index) {
		return _mapEng.getQueryGraph(index);
	}

	public QueryGraph[] getQueryGraphs() {
		return _mapEng.getQueryGraphs();
	}

	public QueryGraph[] getQueryGraphs(int[] indexes) {
		return _mapEng.getQueryGraphs(indexes);
	}

	public QuerySkeleton getQuerySkeleton(int index) {
		return getEngineWrapper().getQuerySkeleton(index);
	}

	public void nextQueryState() {
		_mapEng.nextQueryState(_ctx, getMaxRecursiveDepth());
	}

	public void resetQueryState() {
		_mapEng.resetQueryState(_ctx, getMaxRecursiveDepth());
	}

	public int getNumOfStates() {
		return _mapEng.getNumOfStates();
	}

	public int getNumOfQueries() {
		return _mapEng.getNumOfQueries();
	}

	/**
	 * Get the user defined functions
	 */
	public FunContainer getUserDefinedFunctions() {
		return _funcs;
	}

	/**
	 * Set the user defined functions.
	 */
	public void setUserDefinedFunctions(FunContainer funcs) {
		_funcs = funcs;
	}

	/**
	 * Logs EngineExceptions for various error conditions
	 * @exception EngineException
	 *
	 */
	private void exception(int code) throws EngineException{

		String mesg=null;
		String action=null;
		switch (code) {
		case VC_EXISTS :
			mesg = new String("The input value correspondence already exists.");
			action = new String("");
			break;
		case VC_DIDNOT_MATCH :
			mesg = new String("The value correspondence does not match any existing schema fragment.");
			action = new String("Make sure the value correpondence paths are valid in the source and target schema.");
			break;
		case NO_TARGET_TABLEAUX :
			mesg = new String("No repeating collections found at the target side.");
			action = new String("Clio only maps repeating collections to repeating collections.");
			break;
		case NO_SOURCE_TABLEAUX :
			mesg = new String("No repeating collections found at the source side.");
			action = new String("Clio only maps repeating collections to repeating collections.");
			break;
		// Any other code, SUCCESS included, returns without logging.
		default :
			return; // no exception
		}
		// Logs a fatal error built from the message and the suggested action.
		Engine.LOG(EngineException.fatalError(mesg,action));
	}

	public void debugPrint(java.lang.String info, java.lang.StringBuffer buf) {
		if (info.equals("Context")) {
			_ctx.toString(buf);
		} else if (info.equals("VCs")) {
			_vcc.toString(0, buf, _ctx);
		} else if (info.equals("Functions")) {
			_funcs.toString(0, buf);
		} else if (info.equals("Skeletons")) {
			_mapEng.debugPrint("Skeletons", buf, _ctx);
		} else if (info.equals("Tableaux")) {
			_mapEng.debugPrint("Tableaux", buf, _ctx);
		} else if (info.equals("DumpQueryGraphs")) {
			_mapEng.debugPrint("DumpQueryGraphs", buf, _ctx);
		} else if (info.equals("GetMapConfState")) {
			_mapEng.debugPrint("GetMapConfState", buf, _ctx);
		} else {
			// Only the seven names above are accepted.
			throw new RuntimeException("Unknown info to print");
		}
	}
}
