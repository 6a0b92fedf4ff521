package com.dravilin.rbservice.model;

import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.effect.EffectGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.LinkedHashSet;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule of a project: when its cause happens and it is active, its effect groups run in order. A rule
 * is incomplete while datasources of an imported template are left unmapped, and deleted once the
 * appliance has removed it.
 */
public class Rule extends PrimaryObject {
	private static final long serialVersionUID = 1L;

	private String description;
	private Cause cause;
	private Project project;
	private LinkedHashSet<EffectGroup> effects = new LinkedHashSet<EffectGroup>();
	private boolean active;
	private boolean incomplete;
	private boolean deleted;
	private final Timestamp timeCreated = new Timestamp(System.currentTimeMillis());
	private Timestamp lastUpdated = timeCreated;

	public Rule(String name, String description, User owner, Cause cause, Project project) {
		super("RULE", name, owner);
		this.description = description;
		this.cause = cause;
		this.project = project;
		if (cause != null)
			cause.setRule(this);
	}

	public String getDescription() {
		return description;
	}

	public Cause getCause() {
		return cause;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/** The effect groups, in the order they run. */
	public LinkedHashSet<EffectGroup> getEffects() {
		return effects;
	}

	public void setEffects(LinkedHashSet<EffectGroup> effects) {
		this.effects = effects;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isIncomplete() {
		return incomplete;
	}

	public void setIncomplete(boolean incomplete) {
		this.incomplete = incomplete;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Timestamp getTimeCreated() {
		return timeCreated;
	}

	public Timestamp getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * A deep copy, sharing nothing with this rule (its cause, effects, locks and permissions are copied),
	 * so the copy can be changed and saved as a rule of its own.
	 */
	public Object clone() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Rule " + getName() + " cannot be copied", e);
		}
	}
}
