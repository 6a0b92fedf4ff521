package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.util.Trace;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RendererHelper {
	
	/**
	 * Only static helpers; no instances are created.
	 */
	private RendererHelper() {
	}
	
	/**
	 * Generates the tool tip for an RBObject
	 * 
	 * @param object the RBObject
	 * @param isSmallIcon whether to include the small icon for this object
	 * @return a JLabel with the object's name
	 */
	public static JLabel getRBObjectTooltipLabel(RBObject object, boolean isSmallIcon) {
		// The label text is always the object name; an icon is set only when isSmallIcon is true.
		JLabel label = new RBLabel(object.getName(), object);
		StringBuilder sb = new StringBuilder();
		// Swing renders text starting with <html> as HTML. The empty first cell pads the details
		// in from the left edge.
		sb.append("<html><body>" +
			"<table border=0 cellspacing=0 cellpadding=2 " +
			"width=300 align=left>" +
			"<tr><td>&nbsp;</td><td align=left width=\"100%\">");
		sb.append("<b>Name: </b>" + object.getName() + "<br>");
		
		// Objects of any other type get only the name line and no icon.
		if (object instanceof Datasource) {
			Datasource ds = (Datasource)object;
			// An unrecognized datasource type yields null here, so the tooltip shows the text
			// "null".
			sb.append("<b>Datasource type: </b>" + getDatabaseTypeString(ds.getDatasourceType()) + "<br>");
			// The last line of each branch has no <br> because the table row is closed right after
			// it.
			sb.append("<b>Owner: </b>" + ds.getOwner().getName());
			if (isSmallIcon)
				label.setIcon(getDatabaseTypeIcon(ds.getDatasourceType()));
		} else if (object instanceof Project) {
			Project project = (Project)object;
			sb.append("<b>Project type: </b>" + getProjectTypeString(project) + "<br>");
			sb.append("<b>Owner: </b>" + project.getOwner().getName());
			if (isSmallIcon)
				label.setIcon(RBResourceManager.getImageResource("project.gif"));
		} else if (object instanceof Rule) {
			Rule rule = (Rule)object;
			// Only cause type "SC" is shown as Scheduled; every other cause type is shown as
			// Real-time.
			sb.append("<b>Rule type: </b>" + (rule.getCause().getType().equals("SC") ? "Scheduled" : "Real-time") + "<br>");
			sb.append("<b>Project: </b>" + rule.getProject().getName() + "<br>");
			sb.append("<b>Owner: </b>" + rule.getOwner().getName());
			if (isSmallIcon)
				label.setIcon(RBResourceManager.getImageResource("rule.gif"));
		} else if (object instanceof Report) {
			Report report = (Report)object;
			sb.append("<b>Owner: </b>" + report.getOwner().getName());
			if (isSmallIcon)
				label.setIcon(RBResourceManager.getImageResource("report.gif"));
		} else if (object instanceof UserFunction) {
			UserFunction function = (UserFunction)object;
			sb.append("<b>Owner: </b>" + function.getOwner().getName());
			if (isSmallIcon)
				label.setIcon(RBResourceManager.getImageResource("function.gif"));
		}
		
		sb.append("</td></tr></table></body></html>");
		
		label.setToolTipText(sb.toString());
		return label;
	}
	
	/**
	 * Retrieves a display string for the given database type
	 * 
	 * @param databaseType the type of database
	 * @return the text to display for this database type or null if the string is not available
	 */
	public static String getDatabaseTypeString(SupportedDBS databaseType) {
		// The database check comes before the general type check, so it wins. Keep these branches
		// in step with getDatabaseTypeIcon.
		if (databaseType.isDatabaseType())
			return "Database";
		else if (databaseType.getGeneralType() == 1)
			return "LDAP";
		else if (databaseType.getGeneralType() == 3)
			return "WebDAV";
		else {
			// Unknown datasource types are logged as warnings, while unknown project types are
			// logged as errors.
			Trace.warn("Invalid database type: " + databaseType);
			return null;
		}
	}
	
	/**
	 * Retrieves a display string for the given project type
	 * 
	 * @param project the project
	 * @return the text to display for this project type or null if the string is not available
	 */
	public static String getProjectTypeString(Project project) {
		// The project type codes here must match those in getProjectTypeIcon.
		if (project.getProjectType().equals("BLK"))
			return "Standard";
		else if (project.getProjectType().equals("REP"))
			return "Mirroring";
		else if (project.getProjectType().equals("EVP"))
			return "Event Probe";
		else {
			Trace.error("Invalid project type: " + project.getProjectType());
			return null;
		}
	}
	
	/**
	 * Retrieves the icon for a given DBS type
	 * 
	 * @param databaseType the type of database
	 * @return the icon for the database type or null if the icon is not available
	 */
	public static Icon getDatabaseTypeIcon(SupportedDBS databaseType) {
		if (databaseType.isDatabaseType())
			return RBResourceManager.getImageResource("datasource_db_plain.gif");
		else if (databaseType.getGeneralType() == 1)
			return RBResourceManager.getImageResource("datasource_ldap_plain.gif");
		else if (databaseType.getGeneralType() == 3)
			return RBResourceManager.getImageResource("datasource_webdav_plain.gif");
		else {
			Trace.warn("Invalid database type: " + databaseType);
			return null;
		}
	}
	
	/**
	 * Retrieves the icon for the given project type
	 * 
	 * @param project the project
	 * @return the icon or null if the icon is not available
	 */
	public static Icon getProjectTypeIcon(Project project) {
		if (project.getProjectType().equals("BLK"))
			return RBResourceManager.getImageResource("project.gif");
		else if (project.getProjectType().equals("REP"))
			return RBResourceManager.getImageResource("project_replication.gif");
		else if (project.getProjectType().equals("EVP"))
			return RBResourceManager.getImageResource("event_probe.gif");
		else {
			Trace.error("Invalid project type: " + project.getProjectType());
			return null;
		}
	}
}
