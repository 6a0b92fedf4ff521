package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Datasource;

import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The mapping of a datasource dependency to a datasource, with the table bindings of a database
 * dependency below it. It is complete when the datasource and every table and field below it are
 * mapped with no error.
 */
public class DatasourceBinding extends Binding {
	private static final long serialVersionUID = 1L;

	public DatasourceBinding(DatasourceDependency dependency, Datasource datasource) {
		super(dependency, null);
		setBindObject(datasource);
	}

	public DatasourceDependency getDependency() {
		return (DatasourceDependency) super.getDependency();
	}

	public State getState() {
		if (getBindObject() == null)
			return State.unmapped;
		return countStatus(getChildren(), null) > 0 ? State.incomplete : State.ok;
	}

	/** Bindings below this one with an error. */
	public int getErrorCount() {
		return countStatus(getChildren(), Binding.Status.error);
	}

	/** Bindings below this one with a warning. */
	public int getWarningCount() {
		return countStatus(getChildren(), Binding.Status.warning);
	}

	public CompletionFraction getCompletionFraction() {
		int[] counts = new int[2];
		countFields(getChildren(), counts);
		return new CompletionFraction(counts[0], counts[1]);
	}

	/** Counts the bindings of this status below, or with a status worse than warning when it is null. */
	private static int countStatus(List<Binding> bindings, Binding.Status status) {
		int count = 0;
		for (Binding binding : bindings) {
			Binding.Status s = binding.getState().status();
			if (status == null ? s.worseThan(Binding.Status.warning) : s == status)
				count++;
			count += countStatus(binding.getChildren(), status);
		}
		return count;
	}

	private static void countFields(List<Binding> bindings, int[] counts) {
		for (Binding binding : bindings) {
			if (binding instanceof FieldBinding) {
				counts[1]++;
				if (binding.getBindObject() != null)
					counts[0]++;
			}
			countFields(binding.getChildren(), counts);
		}
	}
}
