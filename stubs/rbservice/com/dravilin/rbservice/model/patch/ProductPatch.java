package com.dravilin.rbservice.model.patch;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An update the appliance offers. Patches are linked both ways by patch ID: the patches this one
 * needs (dependencies) and the patches that need this one (dependents).
 */
public class ProductPatch implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String patchCategory;
	private String description;
	private Map<Integer, ProductPatch> dependencies = new LinkedHashMap<Integer, ProductPatch>();
	private Map<Integer, ProductPatch> dependents = new LinkedHashMap<Integer, ProductPatch>();

	public ProductPatch(int id, String name, String patchCategory, String description) {
		this.id = id;
		this.name = name;
		this.patchCategory = patchCategory;
		this.description = description;
	}

	public int getId()                  { return this.id; }
	public String getName()             { return this.name; }
	public String getPatchCategory()    { return this.patchCategory; }
	public String getDescription()      { return this.description; }

	/** Records that this patch needs the given one, and the given one that this patch needs it. */
	public void addDependency(ProductPatch dependency) {
		this.dependencies.put(dependency.getId(), dependency);
		dependency.dependents.put(this.id, this);
	}

	public Map<Integer, ProductPatch> getDependencies()  { return this.dependencies; }
	public Map<Integer, ProductPatch> getDependents()    { return this.dependents; }
	public boolean hasDependencies()    { return !this.dependencies.isEmpty(); }
	public boolean hasDependents()      { return !this.dependents.isEmpty(); }
}
