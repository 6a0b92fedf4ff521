package com.dravilin.rbservice.model.component;

import java.util.ArrayList;
import java.util.List;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A text that is put together when a rule runs: plain String pieces and embedded applied
 * functions, in order.
 */
public class DynamicString implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Object> tokens;

	/** Tokens are Strings and AppliedFunctions. */
	public DynamicString(List<Object> tokens) {
		this.tokens = new ArrayList<Object>(tokens);
	}

	public DynamicString(String text) {
		tokens = new ArrayList<Object>();
		tokens.add(text);
	}

	public DynamicString(AppliedFunction function) {
		tokens = new ArrayList<Object>();
		tokens.add(function);
	}

	/** The tokens in order; the list is live. */
	public List<Object> getTokens() {
		return tokens;
	}

	public int size() {
		return tokens.size();
	}

	/** A copy whose embedded functions are copies too. */
	public Object clone() {
		DynamicString copy;
		try {
			copy = (DynamicString) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		copy.tokens = new ArrayList<Object>();
		for (Object token : tokens)
			copy.tokens.add(token instanceof AppliedFunction ? ((AppliedFunction) token).clone() : token);
		return copy;
	}
}
