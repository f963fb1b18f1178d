package com.ibm.clio.nrengine.filters.mapping;

import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;

/**
 * A logical mapping as a mapping file holds it, over external paths: the source tableau, the
 * target tableau and the value mappings. Every condition is a BinOpEqual; in the value mappings
 * the left side is the source expression and the right side the target one.
 */
public class XMLLogicalMapping {

	protected AtomicTableau _sourceTableau;
	protected AtomicTableau _targetTableau;
	protected ConditionList _vcMappings;

	public XMLLogicalMapping(AtomicTableau sourceTableau, AtomicTableau targetTableau, ConditionList vcMappings) {
		_sourceTableau = sourceTableau;
		_targetTableau = targetTableau;
		_vcMappings = vcMappings;
	}

	public AtomicTableau getSourceTableau() {
		return _sourceTableau;
	}

	public AtomicTableau getTargetTableau() {
		return _targetTableau;
	}

	public ConditionList getVCMappings() {
		return _vcMappings;
	}
}
