package com.dravilin.rbservice.model.dav;

import com.dravilin.rbservice.model.util.TwoWayHashMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Content of a kind the factory does not list: the user names its content and message class and
 * the known kind it is based on (its content class), whose properties it offers. Based on another
 * other content, it offers none. Blank until those are given.
 */
public class DAVOtherContent extends DAVContent {
	private static final long serialVersionUID = 1L;

	private final DAVContent contentClass;

	/** The blank entry that stands for "some other content". */
	public DAVOtherContent() {
		this(null, null, null);
	}

	public DAVOtherContent(String contentClassName, String messageClassName, DAVContent contentClass) {
		// For folders the same two names serve, as other content has no others.
		super(messageClassName == null ? "Other..." : "Other (" + messageClassName + ")",
			messageClassName, contentClassName, messageClassName, contentClassName);
		this.contentClass = contentClass;
	}

	/** The known kind this content is based on, or null while blank. */
	public DAVContent getContentClass() {
		return contentClass;
	}

	public void setContentClassName(String contentClassName) {
		super.setContentClassName(contentClassName);
	}

	/** True while no class names and no base kind are given. */
	public boolean isEmpty() {
		return contentClass == null && isBlank(getMessageClassName()) && isBlank(getContentClassName());
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The properties come from the base kind, unless that is other content too. */
	private DAVContent getBase() {
		return contentClass == null || contentClass instanceof DAVOtherContent ? null : contentClass;
	}

	public Map<String, String> getPrefixMap() {
		return getBase() == null ? super.getPrefixMap() : getBase().getPrefixMap();
	}

	public Collection<String> getCategories() {
		return getBase() == null ? Collections.<String>emptyList() : getBase().getCategories();
	}

	public HashMap<String, String> getContent(String category) {
		return getBase() == null ? new HashMap<String, String>() : getBase().getContent(category);
	}

	public TwoWayHashMap<String, String> getAllContent() {
		return getBase() == null ? new TwoWayHashMap<String, String>() : getBase().getAllContent();
	}

	public HashSet<String> getReadOnlyContent() {
		return getBase() == null ? new HashSet<String>() : getBase().getReadOnlyContent();
	}

	public HashSet<String> getMultiValueContent() {
		return getBase() == null ? new HashSet<String>() : getBase().getMultiValueContent();
	}
}
