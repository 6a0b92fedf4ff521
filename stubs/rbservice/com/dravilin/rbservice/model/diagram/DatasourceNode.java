package com.dravilin.rbservice.model.diagram;

import com.dravilin.rbservice.model.Datasource;
import java.awt.Rectangle;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A diagram node that shows a datasource. The datasource is null once it was deleted from the
 * appliance; the title still names it.
 */
public class DatasourceNode extends DiagramNode {
	private static final long serialVersionUID = 1L;

	private final Datasource datasource;

	public DatasourceNode(Datasource datasource, Rectangle location, String text) {
		super(location, text);
		this.datasource = datasource;
	}

	public Datasource getDatasource() {
		return datasource;
	}
}
