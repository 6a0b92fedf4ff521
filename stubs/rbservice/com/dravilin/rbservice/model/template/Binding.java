package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.RBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The mapping of one dependency of a rule to the object that satisfies it: a datasource binding
 * over its table bindings over their field bindings. Its state is worked out from the dependency,
 * the bound object and the bindings below it.
 */
public abstract class Binding implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** How well a binding is met, from best to worst. */
	public enum Status {
		ok("OK"), warning("Warning"), incomplete("Incomplete"), unmapped("Unmapped"), error("Error");

		private final String text;

		Status(String text) {
			this.text = text;
		}

		public boolean worseThan(Status other) {
			return ordinal() > other.ordinal();
		}

		public String toString() {
			return text;
		}
	}

	/** Why a binding has its status. */
	public enum State {
		ok(Status.ok, "OK"),
		unmapped(Status.unmapped, "Not mapped"),
		incomplete(Status.incomplete, "Not all dependencies are mapped"),
		ownerMismatch(Status.warning, "Different owner"),
		typeMismatch(Status.error, "Different column type"),
		lengthMismatch(Status.warning, "Different length or scale"),
		unsupportedCause(Status.error, "Column is not triggerable"),
		unsupportedEffect(Status.error, "Column cannot be written"),
		nullableConflict(Status.warning, "Column does not accept null"),
		keyToNonKey(Status.warning, "Key mapped to a non-key column"),
		nonKeyToKey(Status.warning, "Non-key mapped to a key column");

		private final Status status;
		private final String text;

		State(Status status, String text) {
			this.status = status;
			this.text = text;
		}

		public Status status() {
			return status;
		}

		public String toString() {
			return text;
		}
	}

	/** How many of the fields below a binding are mapped. */
	public static class CompletionFraction implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		public final int completed;
		public final int total;

		public CompletionFraction(int completed, int total) {
			this.completed = completed;
			this.total = total;
		}
	}

	private final TemplateDependency dependency;
	private Binding parent;
	private List<Binding> children = new ArrayList<Binding>();
	private RBObject bindObject;

	/** Adds the new binding as the last child of parent, unless parent is null. */
	protected Binding(TemplateDependency dependency, Binding parent) {
		this.dependency = dependency;
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	public abstract State getState();

	public TemplateDependency getDependency() {
		return dependency;
	}

	public Binding getParent() {
		return parent;
	}

	public List<Binding> getChildren() {
		return children;
	}

	/** The object the dependency is mapped to, or null while unmapped. */
	public RBObject getBindObject() {
		return bindObject;
	}

	public void setBindObject(RBObject bindObject) {
		this.bindObject = bindObject;
	}

	/** A copy of this binding and all bindings below it, sharing dependencies and bound objects. */
	public Binding clone() {
		try {
			Binding copy = (Binding) super.clone();
			copy.children = new ArrayList<Binding>();
			for (Binding child : children) {
				Binding childCopy = child.clone();
				childCopy.parent = copy;
				copy.children.add(childCopy);
			}
			return copy;
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
