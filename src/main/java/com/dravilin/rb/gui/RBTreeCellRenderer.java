/*
 * Draws each row of the application's Swing trees, choosing the icon, text, color and tooltip from
 * the row's value. One shared renderer, reached through getInstance, serves every caller. The
 * superclass hands back the renderer itself as the label, so each call first clears the foreground
 * and tooltip left by the previous row. Effect actions are handled in their own branch and
 * returned inside a panel that can carry a comment marker. Any other value goes through the
 * superclass label, then, for RBMutableTreeNode values, a dispatch on the node's type code, then
 * shared bold, color, selection and fading steps run in that order so later steps override earlier
 * ones.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.ScheduledEvent;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.effect.AssertAction;
import com.dravilin.rbservice.model.effect.AssignAction;
import com.dravilin.rbservice.model.effect.BranchAction;
import com.dravilin.rbservice.model.effect.BreakAction;
import com.dravilin.rbservice.model.effect.DAVCreateFolderAction;
import com.dravilin.rbservice.model.effect.DAVDeleteAction;
import com.dravilin.rbservice.model.effect.DAVGetAction;
import com.dravilin.rbservice.model.effect.DAVListAction;
import com.dravilin.rbservice.model.effect.DAVPutAction;
import com.dravilin.rbservice.model.effect.DAVWriteAction;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.effect.FileTransferAction;
import com.dravilin.rbservice.model.effect.HTTPAction;
import com.dravilin.rbservice.model.effect.IfThenAction;
import com.dravilin.rbservice.model.effect.LDAPAddEntryAction;
import com.dravilin.rbservice.model.effect.LDAPDeleteEntryAction;
import com.dravilin.rbservice.model.effect.LDAPModifyDNAction;
import com.dravilin.rbservice.model.effect.LDAPModifyEntryAction;
import com.dravilin.rbservice.model.effect.LDAPQueryAction;
import com.dravilin.rbservice.model.effect.LoopAction;
import com.dravilin.rbservice.model.effect.NextAction;
import com.dravilin.rbservice.model.effect.SMTPAction;
import com.dravilin.rbservice.model.effect.SQLAction;
import com.dravilin.rbservice.model.effect.SleepAction;
import com.dravilin.rbservice.model.effect.StopAction;
import com.dravilin.rbservice.model.log.ActionLogDetails;
import com.dravilin.rbservice.model.log.ActionLogEntry;
import com.dravilin.rbservice.model.log.AssertLogEntry;
import com.dravilin.rbservice.model.log.AssignLogEntry;
import com.dravilin.rbservice.model.log.BreakLogEntry;
import com.dravilin.rbservice.model.log.DAVCreateFolderLogEntry;
import com.dravilin.rbservice.model.log.DAVCreateLogEntry;
import com.dravilin.rbservice.model.log.DAVDeleteLogEntry;
import com.dravilin.rbservice.model.log.DAVGetLogEntry;
import com.dravilin.rbservice.model.log.DAVListLogEntry;
import com.dravilin.rbservice.model.log.DAVModifyLogEntry;
import com.dravilin.rbservice.model.log.DAVPutLogEntry;
import com.dravilin.rbservice.model.log.DBLogEntry;
import com.dravilin.rbservice.model.log.FileTransferLogEntry;
import com.dravilin.rbservice.model.log.HTTPLogEntry;
import com.dravilin.rbservice.model.log.IfThenLogEntry;
import com.dravilin.rbservice.model.log.LDAPAddLogEntry;
import com.dravilin.rbservice.model.log.LDAPDeleteLogEntry;
import com.dravilin.rbservice.model.log.LDAPModifyLogEntry;
import com.dravilin.rbservice.model.log.LDAPMoveLogEntry;
import com.dravilin.rbservice.model.log.LDAPSearchLogEntry;
import com.dravilin.rbservice.model.log.LoopLogEntry;
import com.dravilin.rbservice.model.log.NextLogEntry;
import com.dravilin.rbservice.model.log.SMTPLogEntry;
import com.dravilin.rbservice.model.log.SQLLogEntry;
import com.dravilin.rbservice.model.log.SleepLogEntry;
import com.dravilin.rbservice.model.log.StopLogEntry;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.HttpDependency;
import com.dravilin.rbservice.model.template.LdapDependency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class RBTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Foreground for log entries whose status is 3, so they stand apart from the red used for
     * status 1.
     */
    private static final Color warnColor = new Color(217, 170, 7);
    /**
     * Filled lazily by getInstance; with the constructor private, this field is the only place a
     * renderer object comes from.
     */
    private static RBTreeCellRenderer _instance = null;

    /**
     * Returns the shared renderer, creating it on first use.
     *
     * @return The instance value
     */
    public static RBTreeCellRenderer getInstance() {
        // The first call creates the object and later calls return that same one, so state set on
        // it, such as the selection color, is shared by every tree using it.
        if (_instance == null) {
            _instance = new RBTreeCellRenderer();
        }

        return _instance;
    }

    /**
     * Gates the light-gray selection background in the second selection step near the end; it
     * starts true and nothing in this class assigns it again.
     */
    private boolean bEnableFocus = true;

    /**
     * Private so that the only instance is the one handed out by getInstance.
     */
    private RBTreeCellRenderer() {
    }

    /**
     * Returns this renderer as a label, or for effect actions a panel wrapping it. Blocks further
     * down overwrite what earlier ones set, so the order of the blocks decides which rule wins
     * when several apply.
     */
    @Override
    public Component getTreeCellRendererComponent(
            JTree tree, Object value,
            boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // DefaultTreeCellRenderer returns itself from this call, so label is this renderer and
        // still holds whatever the previous row set on it.
        JLabel label = (JLabel) super.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);

        // Without this reset the reused label would keep the red, gray or tooltip of the last row
        // drawn.
        label.setForeground(Color.BLACK);
        label.setToolTipText(null);

        // The selection color is read when the label paints, so setting it after the superclass
        // call still takes effect: gray (220, 220, 220) when the tree lacks focus, the
        // application's highlight color when it has focus.
        if (selected && !tree.hasFocus()) {
            this.setBackgroundSelectionColor(new Color(220, 220, 220));
        } else if (selected && tree.hasFocus()) {
            this.setBackgroundSelectionColor(RelationshipBuilder.hiColor);
        }

        // Effect actions get their own layout: the label sits in a horizontal panel so a comment
        // marker can follow it. This branch returns early, so the bold, gray, red and fading steps
        // below never apply to actions.
        if (value instanceof EffectAction) {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            // Not opaque, so the panel paints no background of its own behind the label.
            panel.setOpaque(false);
            panel.add(label);

            EffectAction action = (EffectAction) value;

            // The instanceof tests run top to bottom and the first match wins, so a subclass must
            // be tested before any class it extends or it shows the parent's icon. An action
            // matching none keeps the superclass icon unless it is a root.
            if (action instanceof SMTPAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_mail_s.gif"));

            } else if (action instanceof DBAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_db_s.gif"));

            } else if (action instanceof HTTPAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_http_s.gif"));

            } else if (action instanceof AssertAction) {
                AssertAction assertion = (AssertAction) action;

                // Negated assertions show the false icon, all others the true icon.
                if (assertion.isNegated()) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "action_assertion_false_s.gif"));
                } else {
                    label.setIcon(RBResourceManager.getImageResource(
                            "action_assertion_true_s.gif"));
                }
            } else if (action instanceof SQLAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_sql_s.gif"));

            } else if (action instanceof LDAPQueryAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_search_s.gif"));

            } else if (action instanceof LDAPModifyDNAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_move_s.gif"));

            } else if (action instanceof LDAPAddEntryAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_add_s.gif"));

            } else if (action instanceof LDAPDeleteEntryAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_delete_s.gif"));

            } else if (action instanceof LDAPModifyEntryAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_modify_s.gif"));

            } else if (action instanceof IfThenAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ifelse_s.gif"));

            } else if (action instanceof BranchAction) {
                // Branches use the renderer's folder icons so they read as groups: open when
                // expanded, closed otherwise.
                if (expanded) {
                    label.setIcon(this.getOpenIcon());
                } else {
                    label.setIcon(this.getClosedIcon());
                }

            } else if (action instanceof LoopAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_loop_s.gif"));

            } else if (action instanceof StopAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_stop_s.gif"));

            } else if (action instanceof SleepAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_sleep_s.gif"));

            } else if ((Object) action instanceof NextAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_next_s.gif"));
            } else if ((Object) action instanceof BreakAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_break_s.gif"));
            } else if (action instanceof AssignAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_assign_s.gif"));
            } else if ((Object) action instanceof FileTransferAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ftp_s.gif"));
            } else if (action instanceof DAVListAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_search_s.gif"));
            } else if (action instanceof DAVGetAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_get_s.gif"));
            } else if (action instanceof DAVWriteAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_modify_s.gif"));
            } else if (action instanceof DAVDeleteAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_delete_s.gif"));
            } else if (action instanceof DAVCreateFolderAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_create_folder_s.gif"));
            } else if (action instanceof DAVPutAction) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_put_file_s.gif"));
            } else if (action.isRoot()) {
                // A root action that matched no type above gets folder icons, like an ordinary
                // group node.
                if (expanded) {
                    label.setIcon(this.getOpenIcon());
                } else {
                    label.setIcon(this.getClosedIcon());
                }
            }

            // Roots show their user object, which must be a String or null because of the cast;
            // other actions show their name.
            if (action.isRoot()) {
                label.setText((String) action.getUserObject());
            } else {
                label.setText(action.getName());
            }

            // A disabled action is light gray even when it is also incomplete, because the
            // incomplete check sits in the else; only enabled, incomplete actions turn red.
            if (!action.isEnabled()) {
                label.setForeground(Color.lightGray);
            } else if (action.isIncomplete()) {
                label.setForeground(Color.red);
            }

            // The marker appears only for a non-empty comment; both null and the empty string
            // leave the label alone in the panel.
            if ((action.getComments() != null) &&
                    (action.getComments().length() > 0)) {
                JLabel commentLabel = new JLabel(RBResourceManager.getImageResource(
                        "comment.gif"));

                // A 6 pixel wide, zero-height spacer keeps the marker from touching the text.
                panel.add(Box.createRigidArea(new Dimension(6, 0)));
                panel.add(commentLabel);
            }


            // Limits the panel's maximum height to the label's preferred height while keeping its
            // current maximum width, so a layout that honors maximum size cannot make the row
            // taller than the label.
            panel.setMaximumSize(new Dimension(
                    panel.getMaximumSize().width,
                    label.getPreferredSize().height));

            return panel;
        } else if (value instanceof DefaultMutableTreeNode) {
            // Plain tree nodes show their user object as text and get folder icons even as leaves;
            // the cast means the user object must be a String or null.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    value;

            label.setText((String) node.getUserObject());

            if (expanded) {
                label.setIcon(this.getOpenIcon());
            } else {
                label.setIcon(this.getClosedIcon());
            }
        }

        // Only RBMutableTreeNode values get the type-code handling below; any other value,
        // including a DefaultMutableTreeNode that is not one, returns the label as set so far.
        if (!(value instanceof RBMutableTreeNode)) {
            return label;
        }

        // Each branch below keys on node.getType() and casts getValue() to the class that branch
        // expects, so a node's type code and value must agree. Codes not listed keep the text and
        // icon chosen above.
        RBMutableTreeNode node = (RBMutableTreeNode) value;

        // Types 0 and 38 take their text from getText() rather than the user object and show
        // folder icons.
        if ((node.getType() == 0) ||
                (node.getType() == 38)) {
            label.setText(node.getText());

            if (expanded) {
                label.setIcon(this.getOpenIcon());
            } else {
                label.setIcon(this.getClosedIcon());
            }
        } else if (node.getType() == 1) {
            label.setIcon(RBResourceManager.getImageResource(
                    "host_group.gif"));

        } else if (node.getType() == 67) {
            label.setIcon(RBResourceManager.getImageResource(
                    "license.gif"));

        } else if (node.getType() == 3) {
            label.setIcon(RBResourceManager.getImageResource(
                    "datasource_db_plain.gif"));

        } else if (node.getType() == 9) {
            // A virtual datasource turns the text gray. Status 0, 1 and 2 select the unknown,
            // active and inactive icons, and any other status keeps the superclass icon. The
            // tooltip names the kind and the datasource.
            Datasource dsn = (Datasource) node.getValue();

            if (dsn.isVirtual()) {
                label.setForeground(Color.GRAY);
            }

            switch (dsn.getStatus()) {
                case 0:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_db_unknown.gif"));
                    break;
                case 1:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_db_active.gif"));
                    break;
                case 2:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_db_inactive.gif"));
                    break;
                default:
                    break;
            }

            label.setToolTipText("DB Datasource - " + dsn.getName());
        } else if (node.getType() == 40) {
            // Same handling as type 9, with the LDAP icon set and tooltip prefix.
            Datasource dsn = (Datasource) node.getValue();

            if (dsn.isVirtual()) {
                label.setForeground(Color.GRAY);
            }

            switch (dsn.getStatus()) {
                case 0:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_ldap_unknown.gif"));
                    break;
                case 1:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_ldap_active.gif"));
                    break;
                case 2:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_ldap_inactive.gif"));
                    break;
                default:
                    break;
            }

            label.setToolTipText("LDAP Datasource - " + dsn.getName());
        } else if (node.getType() == 54) {
            // Same handling again, with the WebDAV icon set and tooltip prefix.
            Datasource dsn = (Datasource) node.getValue();

            if (dsn.isVirtual()) {
                label.setForeground(Color.GRAY);
            }

            switch (dsn.getStatus()) {
                case 0:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_webdav_unknown.gif"));
                    break;
                case 1:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_webdav_active.gif"));
                    break;
                case 2:
                    label.setIcon(RBResourceManager.getImageResource(
                            "datasource_webdav_inactive.gif"));
                    break;
                default:
                    break;
            }

            label.setToolTipText("WebDAV Datasource - " + dsn.getName());
        } else if (node.getType() == 5) {
            label.setIcon(RBResourceManager.getImageResource("rule.gif"));
        } else if (node.getType() == 53) {
            // Pre-effects and ordinary effects each have three icons, chosen by mode 1, 2 or 0; a
            // mode outside these leaves the superclass icon in place.
            EffectGroup effect = (EffectGroup) node.getValue();

            if (effect.isPreEffect()) {
                if (effect.getMode() == 1) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_pre_active.gif"));
                } else if (effect.getMode() == 2) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_pre_simulation.gif"));
                } else if (effect.getMode() == 0) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_pre_inactive.gif"));
                }
            } else {
                if (effect.getMode() == 1) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_active.gif"));
                } else if (effect.getMode() == 2) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_simulation.gif"));
                } else if (effect.getMode() == 0) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "effect_inactive.gif"));
                }
            }

            label.setToolTipText("Effect - " + effect.getName());
        } else if (node.getType() == 25) {
            label.setIcon(RBResourceManager.getImageResource("function.gif"));
        } else if (node.getType() == 71) {
            label.setIcon(RBResourceManager.getImageResource("diagram.gif"));
        } else if (node.getType() == 12) {
            label.setIcon(RBResourceManager.getImageResource(
                    "function.gif"));
        } else if (node.getType() == 70) {
            label.setIcon(RBResourceManager.getImageResource(
                    "status_lock.gif"));
        } else if (node.getType() == 7) {
            label.setIcon(RBResourceManager.getImageResource(
                    "user_single.gif"));
        } else if (node.getType() == 69) {
            label.setIcon(RBResourceManager.getImageResource(
                    "user_session.gif"));
        } else if (node.getType() == 66) {
            label.setIcon(RBResourceManager.getImageResource(
                    "user_group.gif"));
        } else if (node.getType() == 10) {
            label.setIcon(RBResourceManager.getImageResource(
                    "block_group.gif"));
        } else if (node.getType() == 4) {
            label.setIcon(RBResourceManager.getImageResource(
                    "block.gif"));
        } else if (node.getType() == 2) {
            // Only the unknown and disconnected statuses have their own icons; any other status
            // value is drawn as active.
            TsunamiConn tcon = (TsunamiConn) node.getValue();

            if (tcon.getStatus() == TsunamiConn.STATUS_UNKNOWN) {
                label.setIcon(RBResourceManager.getImageResource(
                        "host_unknown.gif"));
            } else if (tcon.getStatus() == TsunamiConn.STATUS_DISCONNECTED) {
                label.setIcon(RBResourceManager.getImageResource(
                        "host_inactive.gif"));
            } else {
                label.setIcon(RBResourceManager.getImageResource(
                        "host_active.gif"));
            }

        } else if (node.getType() == 8) {
            label.setIcon(RBResourceManager.getImageResource(
                    "table.gif"));

            // Table rows accept either a Table or a TriggeredCause as value. For a cause, the
            // table comes from the cause and the text turns gray when its database is virtual. Any
            // other value leaves the row without a tooltip.
            if ((node.getValue() != null) &&
                    (node.getValue() instanceof Table)) {
                Table table = (Table) node.getValue();
                label.setToolTipText("Table - " + table.getName());
            } else if ((node.getValue() != null) &&
                    (node.getValue() instanceof TriggeredCause)) {
                TriggeredCause cause = (TriggeredCause) node.getValue();
                Table table = cause.getTable();
                label.setToolTipText("Table - " + table.getName());

                if (table.getDatabase().isVirtual()) {
                    label.setForeground(Color.GRAY);
                }
            }
        } else if (node.getType() == 14) {
            label.setIcon(RBResourceManager.getImageResource(
                    "table_field.gif"));

            if ((node.getValue() != null) &&
                    (node.getValue() instanceof Column)) {
                Column column = (Column) node.getValue();
                label.setToolTipText("Column - " + column.getName());
            }
        } else if (node.getType() == 24) {
            label.setIcon(RBResourceManager.getImageResource(
                    "table_import.gif"));

            // Import rows check for a virtual database only when the value is a TriggeredCause,
            // and never set a tooltip.
            if (node.getValue() instanceof TriggeredCause) {
                TriggeredCause cause = (TriggeredCause) node.getValue();
                Table table = cause.getTable();

                if (table.getDatabase().isVirtual()) {
                    label.setForeground(Color.GRAY);
                }
            }
        } else if (node.getType() == 18) {
            label.setIcon(RBResourceManager.getImageResource(
                    "function.gif"));

            // A function is incomplete if any of its required inputs is still empty
            boolean bIncomplete = false;
            int index = 0;
            // The node's value must be an AppliedFunction; its Function supplies the minimum input
            // count that is compared against each child's position.
            Function function = ((
                    AppliedFunction) node.getValue()).
                    getFunction();
            Enumeration children = node.children();

            // Only the first getMinInputs() children are checked, by position. With a minimum of 2
            // and children of types 15, 20, 20: index 0 passes, index 1 hits type 20, and the loop
            // stops with the row incomplete. With a minimum of 1 and children 15, 20, the empty
            // second child is past the limit and the row stays black. Every child must be an
            // RBMutableTreeNode because of the cast.
            while (children.hasMoreElements()) {
                RBMutableTreeNode child = (RBMutableTreeNode) children.
                        nextElement();

                if (index++ < function.getMinInputs()) {
                    if (child.getType() == 20) {
                        bIncomplete = true;
                        break;
                    }
                }
            }

            // Either color can still be overridden by the isGray and isRed step below.
            if (bIncomplete) {
                label.setForeground(Color.red);
            } else {
                label.setForeground(Color.black);
            }
        } else if (node.getType() == 19) {
            label.setIcon(RBResourceManager.getImageResource(
                    "effect_effectfield.gif"));

            // Red until the node has at least one child, black once it has any.
            if (node.getChildCount() == 0) {
                label.setForeground(Color.red);
            } else {
                label.setForeground(Color.black);
            }
        } else if (node.getType() == 20) {
            // Wraps the current text in HTML italics using the application's label font at HTML
            // size 3; the bold step below can wrap this result again.
            label.setText("<html><font face=\"" +
                    RelationshipBuilder.s_labelFont +
                    "\" size=\"3\"><i>" +
                    label.getText() + "</i></font></html>");
            label.setIcon(RBResourceManager.getImageResource(
                    "effect_value_empty.gif"));
        } else if (node.getType() == 16) {
            // The cause field icon depends on isPre().
            if (node.isPre()) {
                label.setIcon(RBResourceManager.getImageResource(
                        "effect_causefield_pre.gif"));
            } else {
                label.setIcon(RBResourceManager.getImageResource(
                        "effect_causefield.gif"));
            }
        } else if ((node.getType() == 17) ||
                (node.getType() == 36)) {
            // Types 17 and 36 show a key icon for key nodes and the effect field icon otherwise.
            if (node.isKey()) {
                label.setIcon(RBResourceManager.getImageResource("key.gif"));
            } else {
                label.setIcon(RBResourceManager.getImageResource(
                        "effect_effectfield.gif"));
            }
        } else if (node.getType() == 33) {
            label.setIcon(RBResourceManager.getImageResource(
                    "effect_effectfield.gif"));
        } else if (node.getType() == 15) {
            label.setIcon(RBResourceManager.getImageResource(
                    "effect_value_custom.gif"));
        } else if (node.getType() == 30) {
            Variable result;

            // The value is either an AppliedResultSet, whose result variable is used, or a
            // Variable taken directly.
            if (node.getValue() instanceof AppliedResultSet) {
                result = ((AppliedResultSet) node.getValue()).getResult();
            } else {
                result = (Variable) node.getValue();
            }

            // The && stops evaluation when the type is not 0, so the ResultVariable cast runs only
            // for type 0 variables; a type 0 variable must therefore be a ResultVariable.
            if ((result.getType() == 0) &&
                    ((ResultVariable) result).isReserved()) {
                label.setIcon(RBResourceManager.getImageResource(
                        "result_reserved.gif"));
            } else {
                label.setIcon(RBResourceManager.getImageResource(
                        "result.gif"));
            }
        } else if (node.getType() == 48) {
            label.setIcon(RBResourceManager.getImageResource(
                    "result_set.gif"));
        } else if (node.getType() == 59) {
            Project project = (Project) node.getValue();
            // RendererHelper picks the icon from the Project value.
            label.setIcon(RendererHelper.getProjectTypeIcon(project));
        } else if (node.getType() == 73) {
            label.setIcon(RBResourceManager.getImageResource(
                    "event_probe_group.gif"));
        } else if (node.getType() == 31) {
            label.setIcon(RBResourceManager.getImageResource(
                    "report.gif"));
        } else if (node.getType() == 60) {
            label.setIcon(RBResourceManager.getImageResource(
                    "action_sleep_s.gif"));

            // The tooltip joins the event name and scheduled time: a name Nightly and a time value
            // T give "Nightly starting T". Rows whose value is not a ScheduledEvent get no
            // tooltip.
            if (node.getValue() instanceof ScheduledEvent) {
                ScheduledEvent event = (ScheduledEvent) node.getValue();
                String scheduleName =
                        event.getName() +
                                " starting " + event.getScheduledTime();
                label.setToolTipText(scheduleName);
            }
        } else if (node.getType() == 61) {
            label.setIcon(RBResourceManager.getImageResource(
                    "table.gif"));
        } else if (node.getType() == 62) {
            // Every type 62 value must be a DatasourceDependency. A virtual datasource turns the
            // text gray, and the icon follows the subclass; any other subclass keeps the
            // superclass icon.
            DatasourceDependency dep = (DatasourceDependency)
                    node.getValue();

            if (dep.getDatasource().isVirtual()) {
                label.setForeground(Color.GRAY);
            }

            if (node.getValue() instanceof DatabaseDependency) {
                label.setIcon(RBResourceManager.getImageResource(
                        "datasource_db_plain.gif"));
            } else if (node.getValue() instanceof LdapDependency) {
                label.setIcon(RBResourceManager.getImageResource(
                        "datasource_ldap_plain.gif"));
            } else if (node.getValue() instanceof HttpDependency) {
                label.setIcon(RBResourceManager.getImageResource(
                        "datasource_webdav_plain.gif"));
            }
        } else if (node.getType() == 51) {
            label.setIcon(RBResourceManager.getImageResource("log.gif"));
        } else if (node.getType() == 49) {
            // Log rows reuse the action icons, chosen from the class of the entry's details with
            // the same first-match rule. DAV modify and DAV create entries share the modify icon.
            ActionLogEntry logEntry = (ActionLogEntry) node.getValue();
            ActionLogDetails entry = logEntry.getDetails();

            if ((Object) entry instanceof SMTPLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_mail_s.gif"));
            } else if ((Object) entry instanceof DBLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_db_s.gif"));
            } else if ((Object) entry instanceof HTTPLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_http_s.gif"));
            } else if ((Object) entry instanceof AssertLogEntry) {
                AssertLogEntry assertEntry = (AssertLogEntry) (Object) entry;

                if (assertEntry.isNegated()) {
                    label.setIcon(RBResourceManager.getImageResource(
                            "action_assertion_false_s.gif"));
                } else {
                    label.setIcon(RBResourceManager.getImageResource(
                            "action_assertion_true_s.gif"));
                }
            } else if ((Object) entry instanceof SQLLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_sql_s.gif"));
            } else if ((Object) entry instanceof LDAPSearchLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_search_s.gif"));
            } else if ((Object) entry instanceof LDAPAddLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_add_s.gif"));
            } else if ((Object) entry instanceof LDAPDeleteLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_delete_s.gif"));
            } else if ((Object) entry instanceof LDAPModifyLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_modify_s.gif"));
            } else if ((Object) entry instanceof LDAPMoveLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ldap_move_s.gif"));
            } else if ((Object) entry instanceof IfThenLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ifelse_s.gif"));
            } else if ((Object) entry instanceof LoopLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_loop_s.gif"));
            } else if ((Object) entry instanceof StopLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_stop_s.gif"));
            } else if ((Object) entry instanceof SleepLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_sleep_s.gif"));
            } else if ((Object) entry instanceof NextLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_next_s.gif"));
            } else if ((Object) entry instanceof BreakLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_break_s.gif"));
            } else if ((Object) entry instanceof AssignLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_assign_s.gif"));
            } else if ((Object) entry instanceof FileTransferLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_ftp_s.gif"));
            } else if ((Object) entry instanceof DAVListLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_search_s.gif"));
            } else if ((Object) entry instanceof DAVGetLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_get_s.gif"));
            } else if ((Object) entry instanceof DAVModifyLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_modify_s.gif"));
            } else if ((Object) entry instanceof DAVCreateLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_modify_s.gif"));
            } else if ((Object) entry instanceof DAVDeleteLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_delete_s.gif"));
            } else if ((Object) entry instanceof DAVCreateFolderLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_create_folder_s.gif"));
            } else if ((Object) entry instanceof DAVPutLogEntry) {
                label.setIcon(RBResourceManager.getImageResource(
                        "action_webdav_put_file_s.gif"));
            }

            // Status 1 turns the row red and status 3 amber via warnColor; other statuses keep the
            // black set by the reset.
            if (logEntry.getStatus() == 1) {
                label.setForeground(Color.red);
            } else if (logEntry.getStatus() == 3) {
                label.setForeground(warnColor);
            }
        }

        // Bold runs after the type branches, so it wraps whatever text they produced.
        if (node.isBold()) {
            label.setText("<html><font face=\"" +
                    RelationshipBuilder.s_labelFont +
                    "\" size=\"3\"><b>" +
                    label.getText() + "</b></font></html>");
        }

        // These flags run after every type branch and so override its color choice; gray wins when
        // both gray and red are set.
        if (node.isGray()) {
            label.setForeground(Color.lightGray);
        } else if (node.isRed()) {
            label.setForeground(Color.red);
        }

        // Repeats the earlier selection color choice, this time gated by bEnableFocus. With
        // bEnableFocus false, a selected row in an unfocused tree keeps the gray set by the first
        // step.
        if (bEnableFocus && selected && !tree.hasFocus()) {
            this.setBackgroundSelectionColor(new Color(220, 220, 220));
        } else if (selected && tree.hasFocus()) {
            this.setBackgroundSelectionColor(RelationshipBuilder.hiColor);
        }

        // Faded nodes get a grayed-out copy of their icon
        if (node.isFaded()) {
            // A GrayFilter with brighter set to true and 70 percent gray gives a light, washed-out
            // copy of the icon. The cast requires the current icon to be a non-null ImageIcon, and
            // a new image is built each time a faded row is drawn.
            GrayFilter filter = new GrayFilter(true, 70);
            ImageProducer prod = new FilteredImageSource(((ImageIcon)
                    label.getIcon()).getImage().getSource(), filter);

            Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);

            label.setIcon(new ImageIcon(grayImage));
        }

        // Rows that reach here return the label itself rather than a panel, so they never carry
        // the comment marker.
        return label;
    }
}
