/*
 * Renders JTable cells by turning each cell value into a Swing component picked by the value's
 * runtime type. Icons, labels, check boxes, buttons, log entries, template dependencies,
 * datasources, permission toggles and locks each get their own component, and any other value goes
 * to the default renderer. getTableCellRendererComponent first builds that component. Then, for
 * every type except combo boxes, which return early, one shared pass sets the background and
 * border from the table's selection and focus, and can set the enabled state from an RBTableModel.
 * Log entries reuse label instances held by CauseLogView and SystemsLogView, so their colors are
 * set again on each render.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.log.CauseLogView;
import com.dravilin.rb.gui.log.SystemsLogView;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.security.PermissionToggle;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.EffectLogEntry;
import com.dravilin.rbservice.model.log.SystemsLogEntry;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.HttpDependency;
import com.dravilin.rbservice.model.template.KeyValueFunctionDependency;
import com.dravilin.rbservice.model.template.LdapDependency;
import com.dravilin.rbservice.model.template.ScheduleDependency;
import com.dravilin.rbservice.model.template.TemplateDependency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class determines how cell content is rendered.
 */
public class RBTableCellRenderer extends DefaultTableCellRenderer {
    /**
     * Read from the look and feel once, when the class loads. The final selection pass uses it,
     * while the per-type branches use RelationshipBuilder.hiColor instead.
     */
    private static Color hiColor = (Color) UIManager.get( "List.selectionBackground");
    /**
     * Used only when rendering Lock values, to tell whether the lock belongs to the connected
     * user; the one- and no-argument constructors leave it null.
     */
    private TsunamiConn tcon;
    /**
     * When true, every rendered component (except combo boxes) takes its enabled state from the
     * table's RBTableModel row and cell enablement.
     */
    private boolean bEnableRowDisabling;
    /**
     * Chooses the background of selected rows while the table does not have focus: light grey when
     * true, hiColor when false.
     */
    private boolean enableGrayOnLostFocus;

    /**
     * Builds a renderer with row disabling off and no connection.
     */
    public RBTableCellRenderer() {
        this(false);
    }

    /**
     * Builds a renderer without a connection, so Lock values cannot be rendered by it.
     */
    public RBTableCellRenderer(boolean bEnableRowDisabling) {
        this(bEnableRowDisabling,null);
    }

    /**
     * Full constructor; the other two delegate here.
     */
    public RBTableCellRenderer(boolean bEnableRowDisabling, TsunamiConn tcon) {
        this.bEnableRowDisabling = bEnableRowDisabling;
        this.tcon = tcon;
    }

    /**
     *  Set whether the grey selection color is used or the standard selection color when
     *  the table loses focus. If true it will use a light grey color (220, 220, 220)
     *     
     * @param enableGrayOnLostFocus a <code>boolean</code> value
     */
    public void setEnableGrayOnLostFocus(boolean enableGrayOnLostFocus) {
        this.enableGrayOnLostFocus= enableGrayOnLostFocus;
    }
    
    /**
     *  Returns whether the grey selection color is used or the standard selection color
     *  when the table loses focus. If true it will use a light grey color (220, 220, 220)
     *     
     * @return a <code>boolean</code> value
     */    
    public boolean isEnableGrayOnLostFocus() {
        return enableGrayOnLostFocus;
    }
    
    /**
     * Overrides <code>DefaultTableCellRenderer.getTableCellRendererComponent</code> to provide proper value formatting.
     * 
     * @see javax.swing.table.TableCellRenderer
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean bHasFocus,
                                                   int row,
                                                   int column) {
        // Holds the component built by the type branches below; the selection pass after them
        // recolors it before it is returned.
        Component result = null;
        if (value instanceof ImageIcon) {
            // A fresh opaque label is made for each render, so the icon value itself is not
            // changed.
            JLabel label = new JLabel((ImageIcon) value);
            label.setOpaque(true);
            result = label;
        } else if ((value instanceof JLabel) || (value instanceof RBLabel)) {
            // The cell value itself is configured and returned, so a label stored in the model is
            // restyled in place every time it is drawn.
            JLabel label = (JLabel) value;
            // For an RBLabel that asks for its icon only, a new label carrying just the icon is
            // used, which leaves out the text and keeps the stored label untouched.
            if (value instanceof RBLabel && ((RBLabel)value).showIconOnly()) {
                label = new JLabel(label.getIcon());
            }
            label.setOpaque(true);
            if(isSelected){
                label.setBackground(RelationshipBuilder.hiColor);
            }else{
                label.setBackground(Color.white);
                label.setForeground(Color.black);
            }
            // Font and black foreground are applied whatever the selection state, so the
            // foreground set in the else branch above is repeated here.
            label.setFont(RelationshipBuilder.labelFont);
            label.setForeground(Color.black);
            result = label;
        } else if (value instanceof JCheckBox) {
            // Like labels, the stored check box is drawn directly, with its opaque flag and
            // background changed in place.
            JCheckBox cb = (JCheckBox) value;
            cb.setOpaque(true);
            if(isSelected){
                cb.setBackground(RelationshipBuilder.hiColor);
            }else{
                cb.setBackground(Color.white);
            }
            result = cb;
        } else if(value instanceof JButton){
            // A new panel wraps the button on each render, so the button is laid out by the
            // panel's default layout rather than stretched over the cell.
            JPanel panel = new JPanel();
            panel.add((JButton) value);
            result = panel;
        } else if (value instanceof JComboBox) {
            JComboBox cb = (JComboBox) value;
            // Returned at once, so the selection colors, borders and row disabling applied at the
            // end of this method never reach combo boxes.
            return cb;
        }else if (value instanceof CauseLogEntry) {
            // The status-to-label mapping lives in getLogEntryLabel. The label comes from a shared
            // CauseLogView field, so the colors set here change that shared instance.
            JLabel label = getLogEntryLabel((CauseLogEntry)value);
            if (isSelected) {
                label.setBackground(RelationshipBuilder.hiColor);
            } else {
                label.setBackground(Color.white);
                label.setForeground(Color.black);
            }
            label.setOpaque(true);
            result = label;
        }else if (value instanceof EffectLogEntry) {
            EffectLogEntry effectLogEntry = (EffectLogEntry) value;
            JLabel label;
            // Status 0, 3, 4, 7 and 8 pick the Success, Warning, Queued, Pending and Cancelled
            // labels. Any other status, for example 5, falls to the Error labels. isSim picks the
            // _Sim variant of each, so status 5 with isSim true gives LABEL_Error_Sim.
            if (effectLogEntry.getStatus() == 0) {
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Success_Sim;
                }else{
                    label = CauseLogView.LABEL_Success;
                }
            }else if(effectLogEntry.getStatus() == 3){
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Warning_Sim;
                }else{
                    label = CauseLogView.LABEL_Warning;
                }
            }else if(effectLogEntry.getStatus() == 4){
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Queued_Sim;
                }else{
                    label = CauseLogView.LABEL_Queued;
                }
            }else if(effectLogEntry.getStatus() == 7){
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Pending_Sim;
                }else{
                    label = CauseLogView.LABEL_Pending;
                }
            }else if(effectLogEntry.getStatus() == 8){
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Cancelled_Sim;
                }else{
                    label = CauseLogView.LABEL_Cancelled;
                }
            } else {
                if( effectLogEntry.isSim() ){
                    label = CauseLogView.LABEL_Error_Sim;
                }else{
                    label = CauseLogView.LABEL_Error;
                }
            }
            if (isSelected) {
                label.setBackground(RelationshipBuilder.hiColor);
            } else {
                label.setBackground(Color.white);
                label.setForeground(Color.black);
            }
            label.setOpaque(true);
            result = label;
        }else if(value instanceof SystemsLogEntry){
            SystemsLogEntry systemsLogEntry = (SystemsLogEntry) value;
            // Level 2 picks Info, 3 Debug and 1 Warning. Every other level, for example 0 or 4,
            // falls to the Error label.
            if(systemsLogEntry.getLogLevel()==2){
                result = SystemsLogView.LABEL_Info;
            }else if(systemsLogEntry.getLogLevel()==3){
                result = SystemsLogView.LABEL_Debug;
            }else if (systemsLogEntry.getLogLevel()==1) {
                result = SystemsLogView.LABEL_Warning;
            }else{
                result = SystemsLogView.LABEL_Error;
            }
            if (isSelected) {
                // result is a shared SystemsLogView label, so these colors stay on it until the
                // next render sets them again.
                result.setBackground(RelationshipBuilder.hiColor);
            } else {
                result.setBackground(Color.white);
                result.setForeground(Color.black);
            }
            ((JLabel)result).setOpaque(true);
        }else if (value instanceof DynamicString) {
            DynamicString dynStr = (DynamicString) value;
            // The component comes from RBEmbedPane; only its background is set here, and the later
            // selection pass overrides it.
            JComponent comp = RBEmbedPane.getReadOnlyComponent(dynStr);
            if(isSelected){
                comp.setBackground(RelationshipBuilder.hiColor);
            }else{
                comp.setBackground(Color.white);
            }
            result = comp;
        }else if(value instanceof TemplateDependency){
            RBLabel label = null;
            // Datasource dependencies get an icon and an HTML tooltip chosen by their concrete
            // kind: database, LDAP or HTTP. Each tooltip shows the name, the getDetails value
            // under a kind-specific heading, and read/write flags.
            if(value instanceof DatasourceDependency){
                StringBuffer sb = null;
                DatasourceDependency dep = (DatasourceDependency) value;
                if(value instanceof DatabaseDependency){
                    label = new RBLabel(dep.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"));
                    if(dep.isCause()){
                        // Only database dependencies mark a cause datasource, both by this text
                        // suffix and by the italic font applied further down.
                        label.setText(label.getText()+" (Cause DS)");
                    }
                    sb = new StringBuffer();
                    // Each tooltip is a small HTML table, 300 pixels wide, with an empty first
                    // cell used as left padding before the text column.
                    sb.append("<html><body><table border=0 cellspacing=0 cellpadding=2 width=300 align=left><tr><td>&nbsp;</td><td align=left width=\"100%\">");
                    sb.append("<b>DS Name</b>: "+dep.getName()+"<br>");
                    sb.append("<b>DS Type:</b> Database (Relational)<br>");
                    sb.append("<b>Database</b>: "+dep.getDetails()+"<br>");
                    sb.append("<b>Read:</b> "+(dep.isRead()?"Yes":"No")+"<br>");
                    sb.append("<b>Write:</b> "+(dep.isWrite()?"Yes":"No")+"<br>");
                    sb.append("<b>Cause:</b> "+(dep.isCause()?"Yes":"No")+"<br>");
                    sb.append("</td></tr></table></body></html>");
                    label.setToolTipText( sb.toString() );
                    
                }else if(value instanceof LdapDependency){
                    label = new RBLabel(dep.getName(), RBResourceManager.getImageResource("datasource_ldap_plain.gif"));
                    sb = new StringBuffer();
                    sb.append("<html><body><table border=0 cellspacing=0 cellpadding=2 width=300 align=left><tr><td>&nbsp;</td><td align=left width=\"100%\">");
                    sb.append("<b>DS Name</b>: "+dep.getName()+"<br>");
                    sb.append("<b>DS Type:</b> LDAP<br>");
                    sb.append("<b>Bind DN</b>: "+dep.getDetails()+"<br>");
                    sb.append("<b>Read:</b> "+(dep.isRead()?"Yes":"No")+"<br>");
                    sb.append("<b>Write:</b> "+(dep.isWrite()?"Yes":"No")+"<br>");
                    sb.append("</td></tr></table></body></html>");
                    label.setToolTipText( sb.toString() );
                }else if(value instanceof HttpDependency){
                    label = new RBLabel(dep.getName(), RBResourceManager.getImageResource("datasource_webdav_plain.gif"));
                    sb = new StringBuffer();
                    sb.append("<html><body><table border=0 cellspacing=0 cellpadding=2 width=300 align=left><tr><td>&nbsp;</td><td align=left width=\"100%\">");
                    sb.append("<b>DS Name</b>: "+dep.getName()+"<br>");
                    sb.append("<b>DS Type:</b> WebDAV<br>");
                    sb.append("<b>Base URL:</b> "+dep.getDetails()+"<br>");
                    sb.append("<b>Read:</b> "+(dep.isRead()?"Yes":"No")+"<br>");
                    sb.append("<b>Write:</b> "+(dep.isWrite()?"Yes":"No")+"<br>");
                    sb.append("</td></tr></table></body></html>");
                    label.setToolTipText( sb.toString() );
                }
            }else if(value instanceof KeyValueFunctionDependency){
                KeyValueFunctionDependency dep = (KeyValueFunctionDependency) value;
                // Function dependencies are labelled by the user function's long name, with no
                // tooltip.
                label = new RBLabel(dep.getUserFunction().getLongName(), RBResourceManager.getImageResource("function.gif"));
            }else if(value instanceof ScheduleDependency){
                ScheduleDependency dep = (ScheduleDependency) value;
                // Schedule dependencies always show the same fixed text; the dependency's own
                // fields are not read.
                label = new RBLabel("Scheduled Event", RBResourceManager.getImageResource("action_sleep_s.gif"));
            }
            label.setOpaque(true);
            if(isSelected){
                label.setBackground(RelationshipBuilder.hiColor);
            }else{
                label.setBackground(Color.white);
            }
            label.setForeground(Color.black);
            // Sets the base font first, so the italic version for a cause datasource is derived
            // from the table label font.
            label.setFont(RelationshipBuilder.labelFont);
            if(value instanceof DatabaseDependency){
                DatabaseDependency dep = (DatabaseDependency) value;
                if(dep.isCause()){
                    label.setFont(label.getFont().deriveFont(Font.ITALIC));
                }
            }
            result = label;
        }else if(value instanceof Datasource){
            Datasource ds = (Datasource) value;
            ImageIcon icon = null;
            // The database check comes first. Otherwise general type 1 gets the LDAP icon and
            // general type 3 the WebDAV icon, and any other type leaves the icon null, so only the
            // name is shown.
            if( ds.getDatasourceType().isDatabaseType() ){
                icon = RBResourceManager.getImageResource("datasource_db_plain.gif");
            }else if( ds.getDatasourceType().getGeneralType()==1 ){
                icon = RBResourceManager.getImageResource("datasource_ldap_plain.gif");
            }else if( ds.getDatasourceType().getGeneralType()==3){
                icon = RBResourceManager.getImageResource("datasource_webdav_plain.gif");
            }
            // The datasource object is passed to the label along with its name and icon.
            RBLabel dbLabel = new RBLabel(ds.getName(),icon,ds);
            dbLabel.setOpaque(true);
            if(isSelected){
                dbLabel.setBackground(RelationshipBuilder.hiColor);
            }else{
                dbLabel.setBackground(Color.white);
            }
            dbLabel.setForeground(Color.black);
            dbLabel.setFont(RelationshipBuilder.labelFont);
            result = dbLabel;
        }else if(value instanceof PermissionToggle){
            PermissionToggle toggle = (PermissionToggle) value;
            JLabel label = null;
            // Checked in order allow, deny, imply, so if more than one flag is set the first true
            // one picks the icon.
            if(toggle.isAllow()){
                label = new JLabel(RBResourceManager.getImageResource("permission_allow.gif"));
            }else if (toggle.isDeny()) {
                label = new JLabel(RBResourceManager.getImageResource("permission_deny.gif"));
            }else if (toggle.isImply()) {
                label = new JLabel(RBResourceManager.getImageResource("permission_imply.gif"));
            }
            label.setOpaque(true);
            if(isSelected){
                label.setBackground(hiColor);
            }else{
                label.setBackground(Color.white);
            }
            result = label;
        }else if(value instanceof Lock){
            Lock lock = (Lock) value;
            JLabel label = null;
            String toolTip = null;
            // Users are compared by id. This needs the connection passed to the three-argument
            // constructor: a lock held by the connected user gets the green icon and a "(me)"
            // tooltip, any other gets grey.
            if(lock.getUser().getId()==tcon.getUser().getId()){
                label = new JLabel(RBResourceManager.getImageResource("status_lock_green.gif"));
                toolTip = "Locked by "+lock.getUser().getName()+" (me)";
            }else{
                label = new JLabel(RBResourceManager.getImageResource("status_lock_grey.gif"));
                toolTip = "Locked by "+lock.getUser().getName();
            }
            label.setToolTipText(toolTip);
            label.setOpaque(true);
            result = label;
        }else{
            result = super.getTableCellRendererComponent(table, value, isSelected, bHasFocus, row, column);
        }
        // getSelectedRows returns ascending indices, which binarySearch needs. This pass replaces
        // any background set by the branches above: selected rows in an unfocused table get grey
        // or hiColor, with no focus border.
        if( Arrays.binarySearch( table.getSelectedRows(), row )>=0 && (!table.hasFocus()) ){
            if( enableGrayOnLostFocus ){
                // Fixed light grey, matching the value documented on setEnableGrayOnLostFocus.
                result.setBackground( new Color(220, 220, 220) );
            }else{
                result.setBackground( hiColor );
            }
            if(result instanceof JComponent)
                ((JComponent)result).setBorder(noFocusBorder);
        }else if( Arrays.binarySearch( table.getSelectedRows(), row )>=0 && table.hasFocus() ) {
            // In a focused table, a selected row uses hiColor, and only the cell that has focus
            // gets the look-and-feel focus border.
            result.setBackground(hiColor);
            if (bHasFocus && result instanceof JComponent) {
                ((JComponent)result).setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
            }else{
                ((JComponent)result).setBorder(noFocusBorder);
            }
        }else{
            // Any unselected row is painted white, so stripes or colors set earlier do not
            // survive.
            result.setBackground(Color.white);
            if(result instanceof JComponent)
                ((JComponent)result).setBorder(noFocusBorder);
        }
        // When row disabling is on, the table's model must be an RBTableModel, or the cast below
        // fails.
        if(bEnableRowDisabling){
            RBTableModel model = (RBTableModel) table.getModel();;
            // The row rule runs first and the cell rule can only turn the component off. For
            // example, with row 2 enabled but cell (2,1) disabled, column 1 renders disabled while
            // the other columns of row 2 render enabled.
            if(!model.isRowEnabled(row)){
                result.setEnabled(false);
            }else{
                result.setEnabled(true);
            }
            if(!model.isCellEnabled(row,column)){
                result.setEnabled(false);
            }
        }
        // Reached for every type except JComboBox, which returned earlier.
        return result;
    }
    
    
    
    /**
     * Maps a cause log entry's status to a shared CauseLogView label, using the same codes as the
     * effect-entry branch: 0, 3, 4, 7 and 8, with any other status falling to Error. isContainsSim
     * picks the _Sim variant. The returned label is shared, not copied, so callers that restyle it
     * change it for every other use.
     */
    public static JLabel getLogEntryLabel( CauseLogEntry causeLogEntry ){
        JLabel label = null;
        if( causeLogEntry.getStatus() == 0 ){
            if( causeLogEntry.isContainsSim() ){
                 label = CauseLogView.LABEL_Success_Sim;
            }else{
                 label = CauseLogView.LABEL_Success;
            }
        }else if(causeLogEntry.getStatus() == 3){
            if( causeLogEntry.isContainsSim() ){
                 label = CauseLogView.LABEL_Warning_Sim;
            }else{
                 label = CauseLogView.LABEL_Warning;
            }
        }else if(causeLogEntry.getStatus() == 4){
            if( causeLogEntry.isContainsSim() ){
                label = CauseLogView.LABEL_Queued_Sim;
            }else{
                label = CauseLogView.LABEL_Queued;
            }
        }else if(causeLogEntry.getStatus() == 7){
            if( causeLogEntry.isContainsSim() ){
                 label = CauseLogView.LABEL_Pending_Sim;
            }else{
                 label = CauseLogView.LABEL_Pending;
            }
        }else if(causeLogEntry.getStatus() == 8){
            if( causeLogEntry.isContainsSim() ){
                 label = CauseLogView.LABEL_Cancelled_Sim;
            }else{
                 label = CauseLogView.LABEL_Cancelled;
            }
        } else {
            if( causeLogEntry.isContainsSim() ){
                 label = CauseLogView.LABEL_Error_Sim;
            }else{
                 label = CauseLogView.LABEL_Error;
            }
        }
        return label;
    }
}
