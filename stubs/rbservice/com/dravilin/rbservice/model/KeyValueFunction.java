package com.dravilin.rbservice.model;

import com.dravilin.rbservice.model.util.KeyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A user function that maps its one input through a table of key-value pairs, in order. Keys are
 * compared with or without case and, when trimming, without surrounding white space; an input
 * that matches no key gives the default value.
 */
public class KeyValueFunction extends UserFunction implements Cloneable {
	private static final long serialVersionUID = 1L;

	private String defaultValue;
	private boolean caseSensitive;
	private boolean trimWhiteSpace;
	private Set<KeyValue> mappings;

	public KeyValueFunction(String name, String description, User owner, String defaultValue,
			boolean caseSensitive, boolean trimWhiteSpace, Set<KeyValue> mappings) {
		super(name, description, owner, 1, 1);
		this.defaultValue = defaultValue;
		this.caseSensitive = caseSensitive;
		this.trimWhiteSpace = trimWhiteSpace;
		setMappings(mappings);
		setFunctionArgs(Collections.singletonList(new FunctionArg("value", "The value to look up among the keys", false)));
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isTrimWhiteSpace() {
		return trimWhiteSpace;
	}

	public void setTrimWhiteSpace(boolean trimWhiteSpace) {
		this.trimWhiteSpace = trimWhiteSpace;
	}

	/** The mappings in order. */
	public Set<KeyValue> getMappings() {
		return mappings;
	}

	public void setMappings(Set<KeyValue> mappings) {
		this.mappings = mappings == null ? new LinkedHashSet<KeyValue>() : mappings;
	}

	/** A copy with its own mappings and lock list, so editing either leaves the other untouched. */
	public Object clone() {
		try {
			KeyValueFunction copy = (KeyValueFunction) super.clone();
			copy.mappings = new LinkedHashSet<KeyValue>();
			for (KeyValue mapping : mappings)
				copy.mappings.add(new KeyValue(mapping.getKey(), mapping.getValue()));
			copy.setLocks(new ArrayList<Lock>(getLocks()));
			copy.setPermissions(getPermissions());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
