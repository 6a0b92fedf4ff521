/*
 * Applies the user's template mapping actions to the binding tree of datasource, table and field
 * bindings, pointing them at database tables and columns or clearing them. doBind and doUnbind are
 * the entry points; they confirm risky steps with JOptionPane dialogs, then change bindings
 * through bind, the single place that sets a bind object, marks the manager dirty and starts
 * change notification. Notification climbs from the changed binding through each parent, telling
 * every registered listener at each level. Column lists for automatic table mapping come from a
 * database tree whose root holds table nodes, each holding column nodes.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.TableBinding;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Manages the business rules associated with binding a template.
 *
 */
public class BindManager
{

    /**
     * Held in a HashSet, so registering the same listener twice has no effect and the order of
     * notification is not fixed.
     */
    protected Set<BindingChangeListener> bindingChangeListeners;
    /**
     * Owner component for every confirmation and message dialog this class opens.
     */
    protected Component dialogParent;

    /**
     * Expected to be an RBMutableTreeNode whose children carry Table values and whose
     * grandchildren carry Column values; getTableColumns casts on that basis.
     */
    protected DefaultMutableTreeNode dbTreeRoot;

    /**
     * Set by every call to bind, including calls that clear a binding; within this class only
     * setDirty resets it.
     */
    protected boolean dirty = false;

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty( boolean dirty )
    {
        this.dirty = dirty;
    }

    public BindManager( Component dialogParent, DefaultMutableTreeNode dbTreeRoot )
    {
        bindingChangeListeners = new HashSet<BindingChangeListener>();
        this.dialogParent = dialogParent;
        this.dbTreeRoot = dbTreeRoot;
    }

    /**
     * Finds the table node by comparing ids, not object identity, and returns its columns in tree
     * order; returns null if the root is not an RBMutableTreeNode or no child table has a matching
     * id.
     */
    private Collection<Column> getTableColumns( Table table )
    {
        //Loop through tree to get the collections of columns.
        if( !( dbTreeRoot instanceof RBMutableTreeNode ) )
        {
            return null;
        }
        RBMutableTreeNode dbNode = (RBMutableTreeNode) dbTreeRoot;
        for( int i = 0; i < dbNode.getChildCount(); ++i )
        {
            RBMutableTreeNode tableNode = (RBMutableTreeNode) dbNode.getChildAt( i );
            Table value = (Table) tableNode.getValue();
            if( value.getId() == table.getId() )
            {
                ArrayList<Column> columns = new ArrayList<Column>();
                for( int j = 0; j < tableNode.getChildCount(); ++j )
                {
                    RBMutableTreeNode columnNode = (RBMutableTreeNode) tableNode.getChildAt( j );
                    Column column = (Column) columnNode.getValue();
                    columns.add( column );
                }
                return columns;
            }
        }
        return null;
    }

    /**
     * While true, the duplicate warning and the map table warning appear whenever the caller asks
     * for confirmation.
     */
    private boolean showMapTableWarning = true;
    private boolean showDuplicateWarning = true;

    public void doBind( Binding binding, RBObject bindObject )
    {
        doBind( binding, bindObject, true );
    }

    /**
     * A null binding does nothing. A null bind object means clearing the mapping, and goes to
     * doUnbind, which uses its own confirmation rules.
     */
    public void doBind( Binding binding, RBObject bindObject, boolean showConfirmDialog )
    {
        if( binding == null )
        {
            return;
        }
        if( bindObject == null )
        {
            doUnbind( binding );
            //if we are unbinding, we should already have the correct rules set up.
            return;
        }

        boolean doBind = true;
        // Looked up before any dialog, so the duplicate warning shows ahead of the table or field
        // specific warnings.
        Binding duplicateBinding = getDuplicateBinding( binding, bindObject );

        if( showConfirmDialog && showDuplicateWarning && duplicateBinding != null )
        {
            String title = "Confirm Duplicate Mapping";
            String message = "<html>A dependency has already been mapped to this object.<br>" + "Duplicate mappings can cause unexpected behavior and are not recommended.<br>" + "Do you wish to continue?</html>";
            JLabel messageLabel = new JLabel( message );
            messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
            JCheckBox showAgain = new JCheckBox( "Do not show this message again" );

            JPanel messageComponent = new JPanel( new BorderLayout() );
            messageComponent.add( messageLabel, BorderLayout.CENTER );
            if( JOptionPane.showConfirmDialog( dialogParent, messageComponent, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
            {
                doBind = false;
            }
        }

        // Declining the duplicate warning leaves every binding unchanged.
        if( !doBind ) return;

        //binding base class doesn't have these, so just cast to what we know it is.
        if( binding instanceof TableBinding )
        {
            //then we can engage in automatic mapping
            TableBinding tableBinding = (TableBinding) binding;

            // For a table binding the bind object must be a Table; any other type fails with a
            // ClassCastException.
            Table bindTable = (Table) bindObject;

            if( showConfirmDialog && showMapTableWarning && binding.getBindObject() != null )
            {
                String title = "Confirm Map Table";
                String message = "<html>Automapping a table will cause all of its field mappings to be discarded.<br>" + "Do you wish to continue?</html>";
                JLabel messageLabel = new JLabel( message );
                messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
                JCheckBox showAgain = new JCheckBox( "Do not show this message again" );

                JPanel messageComponent = new JPanel( new BorderLayout() );
                messageComponent.add( messageLabel, BorderLayout.CENTER );
                if( JOptionPane.showConfirmDialog( dialogParent, messageComponent, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
                {
                    doBind = false;
                }
            }

            if( !doBind ) return;

            // Clears the old field mappings and the table binding itself, so automatic mapping
            // starts from an empty table. If no column then matches, the table ends up unmapped.
            if( tableBinding.getBindObject() != null )
            {
                //first delete all field bindings.
                recursiveUnbind( tableBinding );
            }

            Collection<Column> columns = getTableColumns( bindTable );

            // Bind objects set here bypass bind, so neither dirty nor notification happens yet;
            // the loop below and the later bind call supply both.
            tableBinding.autoBindChildren( columns );

            boolean columnsWereBound = false;

            // Each child mapped by automapping sends its own notification up through the table and
            // datasource. For example, two matched fields out of three give two notification
            // chains, then bind on the table gives a third.
            for( Binding fieldBinding : tableBinding.getChildren() )
            {
                if( fieldBinding.getBindObject() != null )
                {
                    columnsWereBound = true;
                    doBindingChanged( fieldBinding );
                }
            }

            // The table is mapped only if at least one field matched; otherwise it stays unbound
            // and the user is told.
            if( columnsWereBound )
            {
                bind( tableBinding, bindTable );
            }
            else
            {
                String title = "No Mappings Generated";
                String message = "<html>No field dependencies could be mapped to columns of this table.</html>";
                JLabel messageLabel = new JLabel( message );
                messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
                JOptionPane.showMessageDialog( dialogParent, messageLabel, title, JOptionPane.INFORMATION_MESSAGE );
            }

        }
        else if( binding instanceof FieldBinding )
        {
            //then we have a field mapping

            FieldBinding fieldBinding = (FieldBinding) binding;
            // Field bindings expect a Column. The parent must be a TableBinding, and that table
            // binding's parent a DatasourceBinding whose dependency is a DatasourceDependency; any
            // other shape fails with a ClassCastException.
            Column bindColumn = (Column) bindObject;

            TableBinding tableBinding = (TableBinding) binding.getParent();


            Table bindTable = (Table) tableBinding.getBindObject();

            DatasourceBinding dsBinding = (DatasourceBinding) tableBinding.getParent();

            DatasourceDependency dsDep = (DatasourceDependency) dsBinding.getDependency();

            boolean doMapDependency = dsDep.isCause();


            if( showConfirmDialog )
            {
                // Warns only when the table binding already points to a table and the chosen
                // column belongs to a different one; an unmapped table or a column from the same
                // table needs no question.
                if( bindTable != null && bindTable.getId() != bindColumn.getTable().getId() )
                {
                    //then potentially mapping to a different table, unless this dependency
                    //is the only bound one in its table.

                    if( hasBoundSiblings( (FieldBinding) binding ) )
                    {
                        String title = "Confirm Discard Mappings";
                        String message = "<html>The field you have chosen belongs to a different table than the existing mappings.<br>" + "Mapping this field will cause all of this table's mappings to be discarded.<br>" + "Do you wish to continue?</html>";
                        JLabel messageLabel = new JLabel( message );
                        messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
                        // On consent the whole table is cleared, fields and table binding alike.
                        // bindTable still holds the old table, so the check below rebinds the
                        // table to the new column's table.
                        if( JOptionPane.showConfirmDialog( dialogParent, messageLabel, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION )
                        {
                            //User has consented to losing all bindings.
                            recursiveUnbind( tableBinding );
                        }
                        else
                        {
                            doBind = false;
                        }
                    }
                }
            }

            if( doBind )
            {
                bind( fieldBinding, bindColumn );

                // The table binding follows the column: it is set when the table is unmapped or
                // mapped to another table id, and left alone when it already matches.
                if( bindTable == null || bindTable.getId() != bindColumn.getTableID() )
                {
                    bind( tableBinding, bindColumn.getTable() );
                }
            }
        }
    }

    /*
     * Gets the binding that is a chance of duplicating this object's mapping, null
     * if one does not exist.
     *
     * Only valid when dealing with field bindings (bind object is column).
     */
    private Binding getDuplicateBinding( Binding binding, RBObject bindObject )
    {
        // Compares bind object ids only, against siblings under the same parent, and returns the
        // first match. With no parent there are no siblings to check, so the result is null.
        if( binding == null || bindObject == null )
        {
            return null;
        }

        Binding parent = binding.getParent();

        if( parent == null )
        {
            return null;
        }

        List<Binding> siblings = parent.getChildren();
        for( Binding sibling : siblings )
        {
            // The binding itself is skipped by reference, so rebinding a field to the object it
            // already holds is not reported as a duplicate.
            if( sibling == binding )
            {
                continue;
            }
            else
            {
                if( sibling.getBindObject() != null )
                {
                    if( sibling.getBindObject().getId() == bindObject.getId() )
                    {
                        return sibling;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null binding is ignored. A null bind object clears the mapping but still marks the manager
     * dirty and notifies listeners.
     */
    private void bind( Binding binding, RBObject bindObject )
    {
        if( binding != null )
        {
            binding.setBindObject( bindObject );
            dirty = true;
            doBindingChanged( binding );
        }
    }

    /**
     * While true, the unmap all and unmap table warnings appear whenever confirmation is
     * requested.
     */
    private boolean showUnmapAllWarning = true;
    private boolean showUnmapTableWarning = true;

    public void doUnbind( Binding binding )
    {
        doUnbind( binding, true );
    }

    /**
     * A null binding does nothing. The action depends on the binding's type; a binding of any
     * other type also does nothing.
     */
    public void doUnbind( Binding binding, boolean showConfirmDialog )
    {
        if( binding == null ) return;

        boolean doUnbind = true;

        // A datasource binding clears every table and field under it. The datasource binding's own
        // bind object stays, because recursiveUnbind never clears datasource bindings.
        if( binding instanceof DatasourceBinding )
        {
            if( showConfirmDialog && showUnmapAllWarning )
            {
                String title = "Confirm Unmap All";
                String message = "<html>All mappings will be discarded. Do you wish to continue?</html>";
                JLabel messageLabel = new JLabel( message );
                messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
                JCheckBox showAgain = new JCheckBox( "Do not show this message again" );

                JPanel messageComponent = new JPanel( new BorderLayout() );
                messageComponent.add( messageLabel, BorderLayout.CENTER );
                if( JOptionPane.showConfirmDialog( dialogParent, messageComponent, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
                {
                    doUnbind = false;
                }
            }
            if( doUnbind )
            {
                recursiveUnbind( binding );
            }
        }
        else if( binding instanceof TableBinding )
        {
            // The table warning appears only if the table is actually mapped; unmapping an
            // unmapped table clears its fields without asking.
            if( showConfirmDialog && showUnmapTableWarning && binding.getBindObject() != null )
            {
                String title = "Confirm Unmap Table";
                String message = "<html>Unmapping a table will unmap all of its fields.<br>" + "Do you wish to continue?</html>";
                JLabel messageLabel = new JLabel( message );
                messageLabel.setFont( messageLabel.getFont().deriveFont( Font.PLAIN ) );
                JCheckBox showAgain = new JCheckBox( "Do not show this message again" );

                JPanel messageComponent = new JPanel( new BorderLayout() );
                messageComponent.add( messageLabel, BorderLayout.CENTER );
                if( JOptionPane.showConfirmDialog( dialogParent, messageComponent, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
                {
                    doUnbind = false;
                }
            }

            if( doUnbind )
            {
                recursiveUnbind( binding );
            }
        }
        else if( binding instanceof FieldBinding )
        {
            // Field unmapping never asks for confirmation. If sibling fields A and B are mapped,
            // unmapping A keeps the table mapped; unmapping B afterwards also clears the table.
            bind( binding, null );

            //unbind table mapping if we removed its last field mapping

            if( !hasBoundSiblings( (FieldBinding) binding ) )
            {
                bind( binding.getParent(), null );
            }
        }
    }

    /**
     * Reports whether any other field under the same table binding is mapped; the given binding is
     * excluded by reference, so its own state does not count.
     */
    private boolean hasBoundSiblings( FieldBinding binding )
    {
        TableBinding parentBinding = (TableBinding) binding.getParent();
        boolean hasBoundSiblings = false;
        for( Binding sibling : parentBinding.getChildren() )
        {
            if( sibling != binding && sibling.getBindObject() != null )
            {
                hasBoundSiblings = true;
                break;
            }
        }
        return hasBoundSiblings;
    }

    //unbind all children, then binding, starting with children.
    private void recursiveUnbind( Binding binding )
    {
        // Post order: children are cleared first, so each field's notification fires before its
        // table's. Bindings that are already unbound are skipped, so they produce no events.
        if( binding == null ) return;
        for( Binding child : binding.getChildren() )
        {
            recursiveUnbind( child );
        }
        // Datasource bindings are never cleared here, whatever their bind object, so a datasource
        // keeps its mapping while everything beneath it is cleared.
        if( binding.getBindObject() != null && !( binding instanceof DatasourceBinding ) )
        {
            bind( binding, null );
        }
    }

    /**
     * Walks to the root, notifying at each level; a field change notifies for the field, then its
     * table, then the datasource. Clearing a table with n mapped fields therefore notifies the
     * datasource n+1 times.
     */
    private void doBindingChanged( Binding b )
    {
        updateBinding( b );
        fireBindingChanged( b );
        if( b.getParent() != null )
        {
            doBindingChanged( b.getParent() );
        }
    }

    private void updateBinding( Binding binding )
    {
    }

    //====================================================================================
    //                          Start Listener Support
    //====================================================================================

    /**
     * Adds the binding change listener.
     *
     * @param l the listener
     */
    public void addBindingChangeListener( BindingChangeListener l )
    {
        bindingChangeListeners.add( l );
    }

    /**
     * Removes the binding change listener.
     *
     * @param l the listener
     */
    public void removeBindingChangeListener( BindingChangeListener l )
    {
        bindingChangeListeners.remove( l );
    }

    private void fireBindingChanged( Binding b )
    {
        // Listeners must not add or remove listeners from inside bindingChanged, because the
        // HashSet is being iterated and would throw ConcurrentModificationException.
        for( BindingChangeListener l : bindingChangeListeners )
        {
            l.bindingChanged( b );
        }
    }
}
