package com.dravilin.rbservice.model;

import com.dravilin.rbservice.model.util.KeyValue;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A table joined to the table of a database cause. Each join mapping pairs a column of the joined
 * table (the key) with the cause value it must equal.
 */
public class ImportTable implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private Table joinedTable;
	private Set<KeyValue> joinMappings = new HashSet<KeyValue>();

	public ImportTable(Table joinedTable) {
		this.joinedTable = joinedTable;
	}

	public Table getJoinedTable() {
		return joinedTable;
	}

	public Set<KeyValue> getJoinMappings() {
		return joinMappings;
	}

	public void setJoinMappings(Set<KeyValue> joinMappings) {
		this.joinMappings = joinMappings == null ? new HashSet<KeyValue>() : joinMappings;
	}

	/** A copy with its own set of mappings, so editing the copy leaves this one untouched. */
	public Object clone() {
		try {
			ImportTable copy = (ImportTable) super.clone();
			copy.joinMappings = new HashSet<KeyValue>(joinMappings);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
