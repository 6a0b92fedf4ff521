package com.dravilin.rbservice.model.dav;

import com.dravilin.rbservice.model.util.TwoWayHashMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A kind of WebDAV content (a document, a mail message, a contact, ...): the class names a store
 * gives its items and folders, and its properties grouped by category, each display name mapped to
 * the property name. A property name starts with a two character prefix ("d:") that the prefix
 * map expands to its namespace ("DAV:").
 */
public class DAVContent implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String displayName;
	private final String messageClassName;
	private String contentClassName;
	private final String folderClassName;
	private final String folderContentClassName;
	private final Map<String, String> prefixMap = new LinkedHashMap<String, String>();
	private final Map<String, HashMap<String, String>> categories = new LinkedHashMap<String, HashMap<String, String>>();
	private final HashSet<String> readOnlyContent = new HashSet<String>();
	private final HashSet<String> multiValueContent = new HashSet<String>();

	DAVContent(String displayName, String messageClassName, String contentClassName,
		String folderClassName, String folderContentClassName) {
		this.displayName = displayName;
		this.messageClassName = messageClassName;
		this.contentClassName = contentClassName;
		this.folderClassName = folderClassName;
		this.folderContentClassName = folderContentClassName;
	}

	/** Adds a property under a category; the flags say whether it is read-only or multi-valued. */
	void addProperty(String category, String displayName, String property, boolean readOnly, boolean multiValue) {
		HashMap<String, String> content = categories.get(category);
		if (content == null) {
			content = new HashMap<String, String>();
			categories.put(category, content);
		}
		content.put(displayName, property);
		if (readOnly)
			readOnlyContent.add(property);
		if (multiValue)
			multiValueContent.add(property);
	}

	void addPrefix(String prefix, String namespace) {
		prefixMap.put(prefix, namespace);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMessageClassName() {
		return messageClassName;
	}

	public String getContentClassName() {
		return contentClassName;
	}

	void setContentClassName(String contentClassName) {
		this.contentClassName = contentClassName;
	}

	public String getFolderClassName() {
		return folderClassName;
	}

	public String getFolderContentClassName() {
		return folderContentClassName;
	}

	/** Two character prefixes to their namespaces. */
	public Map<String, String> getPrefixMap() {
		return prefixMap;
	}

	/** The category names in order. */
	public Collection<String> getCategories() {
		return categories.keySet();
	}

	/** The properties of a category, display name to property name; empty for an unknown category. */
	public HashMap<String, String> getContent(String category) {
		HashMap<String, String> content = categories.get(category);
		return content == null ? new HashMap<String, String>() : new HashMap<String, String>(content);
	}

	/** The properties of all categories, display name to property name. */
	public TwoWayHashMap<String, String> getAllContent() {
		TwoWayHashMap<String, String> all = new TwoWayHashMap<String, String>();
		for (HashMap<String, String> content : categories.values())
			all.putAll(content);
		return all;
	}

	/** The property names that cannot be written. */
	public HashSet<String> getReadOnlyContent() {
		return readOnlyContent;
	}

	/** The property names that hold more than one value. */
	public HashSet<String> getMultiValueContent() {
		return multiValueContent;
	}

	/** The same kind of content: same class and names, as a copy sent back by the appliance is. */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		DAVContent other = (DAVContent) o;
		return java.util.Objects.equals(displayName, other.displayName)
			&& java.util.Objects.equals(messageClassName, other.messageClassName)
			&& java.util.Objects.equals(contentClassName, other.contentClassName);
	}

	public int hashCode() {
		return java.util.Objects.hash(displayName, messageClassName, contentClassName);
	}
}
