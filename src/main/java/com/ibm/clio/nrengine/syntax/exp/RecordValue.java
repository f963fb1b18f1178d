/*
 * Holds a record as an ordered mapping from labels to expressions in an AssociativeArray, which
 * can be read by label or by position. addExp keeps labels unique, and replaceExp swaps the entry
 * for a label. toString prints one label and expression per entry, and clone gives the copy its
 * own field map.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.util.AssociativeArray;

/**
 * RecordValue is a representation of a record.
 *
 *<pre>
 * Expression
 * |_____ RecordValue
 *</pre>
 */

public class RecordValue extends Expression implements Cloneable
{
	protected AssociativeArray _fields;

	public RecordValue()
	{
		_fields = new AssociativeArray();
	}

	public int getFieldSize()
	{
		return _fields.size();
	}

	public AssociativeArray getFields()
	{
		return _fields;
	}

	public void setFields(AssociativeArray fields)
	{
		_fields = fields;
	}

	public Expression getExpByLabel(Label label)
	{
		return (Expression)_fields.getElement(label);
	}

	public Expression getExpByPosition(int pos)
	{
		return (Expression)_fields.elementAt(pos);
	}

	public int getExpPosByLabel(Label label)
	{
		return _fields.getKeyPosition(label);
	}

	public Label getLabelByPosition(int pos)
	{
		return (Label)_fields.keyAt(pos);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		// A null or empty field map prints as RCDV [ ] followed by a line break.
		if (_fields == null || _fields.size() == 0)
		{
			buf.append("RCDV [ ]\n");
		}
		else
		{
			buf.append("RCDV [\n");
			Label l;
			Expression e;
			int imax = _fields.size();

			for (int i = 0; i < imax; i++)
			{
				l = getLabelByPosition(i);
				e = getExpByPosition(i);
				
				for (int k=0; k<indent; k++)
					buf.append("  ");
				buf.append(new StringBuffer().append(l).append("= ").toString());
				// Nested expressions are printed one indent level deeper; entries are joined by a
				// comma and line break, so fields a and b print as RCDV [, a= ..., b= ... ].
				e.toString(indent+1, buf, data);
				if (i != imax - 1)
					buf.append(",\n");
			}
			buf.append(" ]");
		}
	}


    // A label that is already present is reported and ignored.
    public void addExp(Label label, Expression exp)
	{
		Label tempL;
		int imax = _fields.size();
		
		// Scans every existing label, so each call takes time linear in the record size.
		for(int i = 0; i < imax; i++)
		{
			tempL = getLabelByPosition(i);
            if (tempL.equals(label))
			{
				// The duplicate is reported on standard output and the existing expression is
				// kept.
				System.out.println("\nRecordValue:addExp: duplicate label " + tempL + " found and ignroed");
				return;
			}
		}
        _fields.forceAddElement(label, exp);
    }

    public void replaceExp(Label label, Expression exp)
    {
	// replaces by removing the old entry and adding the new one
	_fields.removeElement(label);
	// The old entry is removed first, so the label is never present twice after the call.
	_fields.forceAddElement(label,exp);
    }

    public void removeExpByLabel(Label label)
	{
		_fields.removeElement(label);
	}

    public void removeExpByPosition(int pos)
	{
		_fields.removeElement(pos);
	}

    public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public Object clone()
	{
		RecordValue rv = (RecordValue) super.clone();
		// The copy gets a cloned field map, so adding or removing fields on it leaves this
		// record's map unchanged.
		rv._fields = (AssociativeArray) _fields.clone();
		return rv;
	}
	
	protected boolean equals(Object obj, boolean orderIsImportant)
	{
		return false;
    }
    
    
}
