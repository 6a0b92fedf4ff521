/*
 * Swing list renderer that turns each value type used in the application's combo boxes and lists
 * into a label with a matching icon. It checks the value's type in order: a supported database
 * type, an existing label, a datasource, a table, a column, WebDAV content, a user, a group, a
 * project, a dependency match, a connection, or anything else. Every label then gets the same
 * font, black text and either a white or a selection background before it is returned.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.template.DependencyMatch;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * List cell renderer that shows labels and model objects as labels with icons.
 */

public class RBListCellRenderer extends DefaultListCellRenderer {
    /**
     * Read once when the class loads, so every renderer shares the selection color of the look and
     * feel active at that time.
     */
    private static Color hiColor = (Color)UIManager.get("List.selectionBackground");
    /**
     * False with the no-argument constructor, so datasource types are only grayed out when the
     * flag is passed as true.
     */
    private boolean grayOutNonCase;

    public RBListCellRenderer() {
    }

    public RBListCellRenderer(boolean grayOutNonCase) {
        this.grayOutNonCase = grayOutNonCase;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        JLabel label = null;
        if (value instanceof SupportedDBS) {
            SupportedDBS dbs = (SupportedDBS)value;
            label = new JLabel(dbs.getName());
        } else if (value instanceof RBLabel) {
            // A label passed in as the value is itself returned as the cell, so the shared styling
            // below changes that label object.
            RBLabel rbLabel = (RBLabel)value;
            rbLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            rbLabel.setVerticalTextPosition(SwingConstants.CENTER);
            label = rbLabel;
        } else if (value instanceof JLabel) {
            label = (JLabel)value;
            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.setVerticalTextPosition(SwingConstants.CENTER);
        } else if (value instanceof Datasource) {
            Datasource ds = (Datasource)value;
            ImageIcon icon = null;
            // general types: 1 = LDAP, 3 = WebDAV
            if (ds.getDatasourceType().isDatabaseType())
                icon = RBResourceManager.getImageResource("datasource_db_plain.gif");
            else if (ds.getDatasourceType().getGeneralType() == 1)
                icon = RBResourceManager.getImageResource("datasource_ldap_plain.gif");
            else if (ds.getDatasourceType().getGeneralType() == 3)
                icon = RBResourceManager.getImageResource("datasource_webdav_plain.gif");
            String dsName = ds.getName();
            if (ds.isVirtual()) {
                dsName = "<html><font color='#808080'>[unmapped] " + ds.getName() + "</font></html>";
                // The HTML text shows unmapped datasources in gray. Spaces become non-breaking so
                // the name does not wrap inside the cell.
                dsName = dsName.replaceAll(" ", "&nbsp;");
            }
            label = new RBLabel(dsName, icon, ds);
            
            /* Gray out datasource types not usable in causes, if requested */
            if (!ds.getDatasourceType().isCauseEnabled() && grayOutNonCase) {
                label.setEnabled(false);
            }
        } else if (value instanceof Table) {
            Table table = (Table)value;
            label = new RBLabel(table.getFullName(), RBResourceManager.getImageResource("table.gif"), table);
        } else if (value instanceof Column) {
            Column column = (Column)value;
            label = new RBLabel(column.getName(), RBResourceManager.getImageResource("effect_causefield.gif"), column);
        } else if (value instanceof DAVContent) {
            DAVContent dav = (DAVContent)value;
            label = new RBLabel(dav.getDisplayName(), dav);
        } else if (value instanceof User) {
            User user = (User)value;
            label = new RBLabel(user.getName(), RBResourceManager.getImageResource("user_single.gif"), user);
        } else if (value instanceof Group) {
            Group group = (Group)value;
            label = new JLabel(group.getName(), RBResourceManager.getImageResource("user_group.gif"), SwingConstants.LEFT);
        } else if (value instanceof Project) {
            Project project = (Project)value;
            label = RendererHelper.getRBObjectTooltipLabel(project, true);
        } else if (value instanceof DependencyMatch) {
            DependencyMatch match = (DependencyMatch)value;
            // A dependency match renders as the object it wraps, by recursing with the same index
            // and selection state.
            return getListCellRendererComponent(list, match.getObject(), index, isSelected, cellHasFocus);
        } else if (value instanceof TsunamiConn) {
            TsunamiConn tcon = (TsunamiConn)value;
            label = new RBLabel(tcon.getAlias(), RBResourceManager.getImageResource("host_plain.gif"), tcon);
        } else if (value != null) {
            label = new JLabel(value.toString());
        } else
            label = new JLabel();
        // Foreground and background are forced here instead of taken from the list, so list colors
        // are ignored; a disabled label keeps its disabled state.
        label.setForeground(Color.black);
        label.setFont(RelationshipBuilder.labelFont);
        label.setOpaque(true);
        if (isSelected)
            label.setBackground(hiColor);
        else
            label.setBackground(Color.white);
        return label;
    }
}
