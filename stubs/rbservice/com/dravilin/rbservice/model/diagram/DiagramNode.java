package com.dravilin.rbservice.model.diagram;

import java.awt.Rectangle;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A node of a saved diagram: where it stands (null to let the diagram place it) and its title.
 */
public abstract class DiagramNode implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Rectangle location;
	private final String text;

	protected DiagramNode(Rectangle location, String text) {
		this.location = location;
		this.text = text;
	}

	public Rectangle getLocation() {
		return location;
	}

	public String getText() {
		return text;
	}
}
