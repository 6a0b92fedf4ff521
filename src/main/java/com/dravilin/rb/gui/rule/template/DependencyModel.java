/*
 * Adapts a binding tree rooted at a datasource binding to a tree-table. Children come from each
 * Binding's child list, and the four column values are read straight from the binding. The model
 * registers with the BindManager on construction, and each change then fires a node-changed event
 * that locates the binding by the path to its parent and its index. setDatasourceBinding swaps the
 * root and fires a structure change from the new root, so views rebuild.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.control.treetable.AbstractTreeTableModel;
import com.dravilin.rb.gui.control.treetable.TreeTableModel;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatasourceBinding;

import java.util.ArrayList;

/**
 * A tree-table model over a datasource binding and its child bindings,
 * showing each binding, its status, the object it is mapped to and its state.
 */

public class DependencyModel extends AbstractTreeTableModel
    implements TreeTableModel, BindingChangeListener
{
    /**
     * Header names by column index; cTypes below must keep the same order and length.
     */
    protected static String []  cNames =
    {
        "Dependency", "", "Mapped to", "Status"
    };

    protected static Class[]  cTypes = 
    {
        TreeTableModel.class, Binding.Status.class, RBObject.class, Binding.State.class
    };

    public DependencyModel(DatasourceBinding dsBinding, BindManager bindManager)
    {
        // The root is handed to the superclass, then a structure change is announced from it.
        super(dsBinding);
        bindManager.addBindingChangeListener(this);
        Object path[] = {dsBinding};
        fireTreeStructureChanged(this, path, null, path);
    }

    public void setDatasourceBinding(DatasourceBinding dsBinding)
    {
        root = dsBinding;
        Object path[] = {dsBinding};
        fireTreeStructureChanged(this, path, null, path);
    }

    // children of a node?
    protected Binding[] getChildren(Object node)
    {
        // A fresh array is built on each call. getChildCount and getChild each rebuild it, so an
        // index stays valid only while the child list is unchanged.
        Binding [] children = new Binding[0];
        Binding dependency = (Binding) node;
        return (Binding []) (dependency.getChildren().toArray(children));
    }

    //
    // The TreeModel interface.
    //
    public int getChildCount(Object node)
    {
        return getChildren(node).length;
    }

    public Object getChild(Object node, int i)
    {
        return getChildren(node)[i];
    }

    // The TreeTableModel interface.
    public int getColumnCount()
    {
        return cNames.length;
    }

    public String getColumnName(int column)
    {
        return cNames[column];
    }

    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }

    public Object getValueAt(Object node, int column)
    {
        Binding binding = (Binding) node;
        // Any column outside 0 to 3 yields null.
        switch (column)
        {
            case 0:
                return binding;
            case 1:
                return binding.getState().status();
            case 2:
                return binding.getBindObject(); 
            case 3:
                return binding.getState();
        }
        return null;
    }

    private Object [] getBindingPath(Binding binding)
    {
        ArrayList<Binding> path = new ArrayList<Binding>();
        recursiveBuildPath(path, binding);
        return path.toArray();
    }

    // build a path leading to a node by recursively walking back up to the root
    // and writing entries into an array list, root first.
    private void recursiveBuildPath(ArrayList<Binding> path, Binding binding)
    {
        if (binding == null)
        {
            return;
        }
        recursiveBuildPath(path, binding.getParent());
        path.add(binding);
    }

    public void bindingChanged(Binding binding)
    {
        Object[] path;
        int [] childIndices;

        // The root has no parent, so the path is the root alone with null child indices. Otherwise
        // the path ends at the parent, with the binding's index in the parent's children. Example:
        // F as the third child of T gives path [R, T] and index 2.
        if (binding.getParent() == null)
        {
            path = getBindingPath(binding);
            childIndices = null;
        }
        else
        {
            path = getBindingPath(binding.getParent());
            childIndices = new int[1];
            childIndices[0] = binding.getParent().getChildren().indexOf(binding);
        }
        Object[] children = new Object[1];
        children[0] = binding;
        fireTreeNodesChanged(this, path, childIndices, children);
    }
}
