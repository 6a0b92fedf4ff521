/*
 * Static helpers that turn DB and HTTP actions and their applied functions into Swing trees of
 * RBMutableTreeNode objects, and turn edited trees back into actions. createDBTreeModel,
 * createHTTPEffectTree and createTreeFromTransform build effect nodes and hang a function subtree
 * from getTransformNode under each one. formDBAction and formHTTPEffect walk those effect nodes
 * and rebuild each applied function through formFunctionFromNode. Both directions rely on the same
 * integer node types: type 18 nodes hold an AppliedFunction, types 15, 16, 30 and 36 hold single
 * inputs, and types 0, 17 and 33 mark parents whose direct children start a new top-level
 * function. When a TsunamiConn call fails with an expired session and RBException's handler
 * returns true, the method calls itself again; the other handled exceptions return whatever was
 * built so far.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBEffectTree;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTree;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionArg;
import com.dravilin.rbservice.model.FunctionParam;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.AppliedFunctionParam;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.CauseField;
import com.dravilin.rbservice.model.component.EffectField;
import com.dravilin.rbservice.model.component.KeyField;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.HTTPAction;
import com.dravilin.util.Sorter;
import com.dravilin.util.Trace;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Stateless utility class; every method is static and works only on the trees, models and actions
 * passed in.
 */
public class RBTreeUtil
{
    /** Name of the default transformation. */
    private static final String DEFAULT_TRANSFORM = "Copy";
    
    /**
     * Recursively expands the given node and all its descendants, parent before children. The node
     * must be a DefaultMutableTreeNode because its path is built with getPath().
     */
    public static void expandAll(JTree activeTree, TreeNode node) 
    {
        // The path runs from the model root down to this node, which is the form JTree.expandPath
        // needs.
        TreePath tp = new TreePath(((DefaultMutableTreeNode)node).getPath());
        activeTree.expandPath(tp);
        for (int i = 0; i < node.getChildCount(); i++)
        {
            // Leaf paths are visited too; JTree ignores expandPath on a leaf, so this adds calls
            // but no visible change.
            expandAll(activeTree, node.getChildAt(i));           
        }
    }   
    
    /**
     * Expands the whole tree; the model must be a DefaultTreeModel whose root is a
     * DefaultMutableTreeNode.
     */
    public static void expandAll(JTree activeTree)
    {
        DefaultTreeModel model = (DefaultTreeModel)activeTree.getModel();
        expandAll(activeTree, (TreeNode)model.getRoot());
    }

    /**
     * Sorts the children of the node.
     * @param nodeToSort the node to apply the sort to.
     */
    public static void sortTree(RBTree tree, RBMutableTreeNode nodeToSort)
    {
    	// Reordering goes through the model's insertNodeInto so the tree is notified of each
    	// reinserted child.
    	DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        Enumeration e = nodeToSort.children();
        List list = Collections.list(e);
        Sorter.sort(list);
        // The children are first copied into a list and sorted in the order Sorter.sort gives.
        // Clearing them and appending them one by one in that order is what reorders them.
        nodeToSort.removeAllChildren();
        Iterator i = list.iterator();
        while (i.hasNext())
        {
            RBMutableTreeNode childNode = (RBMutableTreeNode)i.next();
            // Each child is appended at the current end, so the list order becomes the child
            // order. Any child that has children of its own is then sorted the same way, depth
            // first.
            model.insertNodeInto(childNode, nodeToSort, nodeToSort.getChildCount());
            if (childNode.getChildCount() > 0)
                sortTree(tree, childNode);
        }
        // A final reload makes views redraw the whole sorted branch, because removeAllChildren
        // bypasses the model.
        model.reload(nodeToSort);
    }
    
    /**
     * Constructs a tree to represent the relationship when an effect is found
     * as part of a DB cause or function.
     */
    public static DefaultTreeModel createDBTreeModel(
        DBAction action, Cause cause, Table destTable, TsunamiConn tcon)
    {
        DefaultTreeModel treeModel = null;        
        // keys maps a key column's code to its tree node, so a later effect field on the same
        // column can change that node. fields holds every column code that already has a node, so
        // each column is shown once.
        HashMap<String, RBMutableTreeNode> keys = new HashMap<String, RBMutableTreeNode>();
        LinkedList<String> fields = new LinkedList<String>();
        LinkedList<String> importTables = new LinkedList<String>();
        // Only a cause reporting type "DB" is cast to TriggeredCause. The codes of its imported
        // joined tables let getTransformNode add the table name to cause columns that come from
        // those tables.
        if (cause.getType() == "DB")
        {
            Iterator i = ((TriggeredCause)cause).getImportedTables().iterator();
            while (i.hasNext())
            {
                ImportTable importTable = (ImportTable)i.next();
                importTables.add(importTable.getJoinedTable().getCode());
            }
        }
        // Layout: root, then one table node (type 8), then one type 17 node per column. A column
        // with an applied function gets a function subtree as its only child.
        RBMutableTreeNode root = new RBMutableTreeNode("Relationships",0);
        treeModel = new DefaultTreeModel(root);
        if (destTable != null)
        {
            RBMutableTreeNode tableRoot = new RBMutableTreeNode(destTable.getFullName(), 8, destTable); 
            treeModel.insertNodeInto(tableRoot, root, 0);
            if (action != null && action.getTable() != null)
            {
	            Iterator i = action.getKeyFields().iterator();
	            while (i.hasNext())
	            {
	            	KeyField keyField = (KeyField)i.next();
	            	RBMutableTreeNode effectNode = new RBMutableTreeNode(
	            			keyField.getColumn().getName(),
	            			17,
	            			keyField.getColumn());
	                // Key columns start out excluded. They become included only if the action also
	                // lists the same column as an effect field.
	                effectNode.setKey(true);
	                effectNode.setExcluded(true);
	                fields.add(keyField.getColumn().getCode());
					keys.put(keyField.getColumn().getCode(),effectNode);
					treeModel.insertNodeInto(effectNode, tableRoot, tableRoot.getChildCount());                   	
					AppliedFunction at = keyField.getAppliedFunction();
					// The key's applied function becomes child 0 of the column node. formDBAction
					// later reads it back from there.
					RBMutableTreeNode subNode = getTransformNode(at, importTables);
					treeModel.insertNodeInto(subNode, effectNode, 0);
	            }
	            i = action.getEffectFields().iterator();
	            while (i.hasNext())
	            {
	            	EffectField effectField = (EffectField)i.next();
	            	String code = effectField.getColumn().getCode();
	            	// A column that is both key and effect field keeps the key node but loses its
	            	// excluded flag. For example, key column ID that also appears among effect
	            	// fields ends with isKey true and isExcluded false.
	            	if (keys.containsKey(code))
	            	{
	            		RBMutableTreeNode effectNode = keys.get(code);
	            		effectNode.setExcluded(false);
	            	}
	            	// Skipping already-shown codes stops a key column from getting a second node,
	            	// and stops duplicate effect fields from doing the same.
	            	if (fields.contains(effectField.getColumn().getCode()))
	            		continue;                    		
	              	RBMutableTreeNode effectNode = new RBMutableTreeNode(
                			effectField.getColumn().getName(),
                			17,
                			effectField.getColumn());
	                fields.add(effectField.getColumn().getCode());
	                treeModel.insertNodeInto(effectNode, tableRoot, tableRoot.getChildCount()); 
                    AppliedFunction at = effectField.getAppliedFunction();                    
                    RBMutableTreeNode subNode = getTransformNode(at, importTables);
                    treeModel.insertNodeInto(subNode, effectNode, 0);
	            }
            }
            try
            {
            	// Every remaining column of the destination table is appended with no function
            	// child, after the key and effect columns. Such childless nodes are skipped by
            	// formDBAction, so they add nothing to the rebuilt action.
            	Iterator i = tcon.getColumnsByTable(destTable).values().iterator();
            	while (i.hasNext())
            	{            		
            		Column column = (Column)i.next();
                	if (!fields.contains(column.getCode()))
                	{
	            		RBMutableTreeNode subNode = new RBMutableTreeNode(
	            				column.getName(),
	                			17,
	                			column);
	                    // Columns that are not valid effect fields stay in the tree but are shown
	                    // gray and faded.
	                    if (! column.isValidEffectField())
	                    {
	                        subNode.setGray(true);
	                        subNode.setFaded(true);
	                    }
	            		treeModel.insertNodeInto(subNode, tableRoot, tableRoot.getChildCount());
                	}
            	}
            }
			catch (AuthorizationException e)
			{
				RBException.handleAuthorizationException(e);
			}
			catch (ExpiredSessionException e)
			{
				// After a session is renewed the whole model is rebuilt from scratch, because the
				// partly filled treeModel from this attempt is thrown away.
				if (RBException.handleExpiredSessionException(e, tcon))
					return createDBTreeModel(action, cause, destTable, tcon);
			}
			catch (UnexpectedException e)
			{
				RBException.handleGlobalError(e);
			}
			catch (DependencyException e)
			{
				RBException.handleGlobalError(e);
			}
			catch (ConnectException e)
			{
			    Trace.warn("ConnectException: " + e.getMessage());
			    RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
			        "Could not contact remote system. Error reported:<br>" +
			        e.getMessage(), "Connection Error", 
			        JOptionPane.ERROR_MESSAGE);
			}
			catch (RemoteSQLException e)
			{
			    Trace.warn("RemoteSQLException: " + e.getMessage());
                RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
                    "Could not contact remote system. Error reported:<br>" +
                    e.getMessage(), "Connection Error", 
                    JOptionPane.ERROR_MESSAGE);
			}
        }
        // If no destination table was given, the model holds only the "Relationships" root. After
        // a handled error it holds whatever nodes were added before the failure.
        return treeModel;
    }
    
    /**
     * Constructs a tree to represent the destination table in cause / function relationships.
     */
    public static RBTree createDestTree(Table table, TsunamiConn tcon)
    {
    	// The table node sits under the "Dest Fields" root. Its columns are type 36 nodes, the
    	// same type formFunctionFromNode turns into destination-field inputs.
    	RBMutableTreeNode root = new RBMutableTreeNode("Dest Fields",0);  
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
    	if (table != null)
    	{
    		try
    		{
	    		RBMutableTreeNode subNode = new RBMutableTreeNode(table.getFullName(), 8, table); 
	    		treeModel.insertNodeInto(subNode, root, 0);	    		    
	    	    Iterator i = tcon.getColumnsByTable(table).values().iterator();
	    		while (i.hasNext())
	            {
	            	Column column = (Column)i.next();	        	
	        		RBMutableTreeNode effectNode = new RBMutableTreeNode(
	        				column.getName(),
	        				36,
	            			column);
	                // Here columns are grayed by isValidCauseField, not by isValidEffectField as
	                // in createDBTreeModel.
	                if (! column.isValidCauseField())
	                {
	                    effectNode.setGray(true);
	                    effectNode.setFaded(true);
	                }
	        		treeModel.insertNodeInto(effectNode, subNode, subNode.getChildCount());
	        	}
    		}
    		catch(AuthorizationException e)
			{
				RBException.handleAuthorizationException(e);
			}
			catch (ExpiredSessionException e)
			{
				// Retrying builds a fresh RBTree and model, so nothing from the failed attempt is
				// reused.
				if (RBException.handleExpiredSessionException(e, tcon))
					return createDestTree(table, tcon);					
			}
			catch (UnexpectedException e)
			{
				RBException.handleGlobalError(e);
			}
			catch (DependencyException e)
			{
				RBException.handleGlobalError(e);
			}
			catch (ConnectException e)
			{
			    Trace.warn("ConnectException: " + e.getMessage());
			    RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
			        "Could not contact remote system. Error reported:<br>" +
			        e.getMessage(), "Connection Error", 
			        JOptionPane.ERROR_MESSAGE);
			}
			catch (RemoteSQLException e)
			{
			    Trace.warn("RemoteSQLException: " + e.getMessage());
                RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
                    "Could not contact remote system. Error reported:<br>" +
                    e.getMessage(), "Connection Error", 
                    JOptionPane.ERROR_MESSAGE);
			}
    	}
		// The model built above replaces the one RBTree creates from root. The tree then uses the
		// shared renderer and is shown fully expanded.
		RBTree result = new RBTree(root, true);
		result.setModel(treeModel);
		result.setCellRenderer(RBTreeCellRenderer.getInstance());
		RBTreeUtil.expandAll(result, root);
		return result;
    }
    
	/**
	 * Constructs a tree to represent the relationship when an effect is found 
	 * as part of an HTTP action.
	 */
	public static DefaultTreeModel createHTTPEffectTree(HTTPAction action, Cause cause, TsunamiConn tcon)
	{
        // Imported table codes are collected here just as in createDBTreeModel, so cause columns
        // from joined tables get their table-name suffix.
        LinkedList<String> importTables = new LinkedList<String>();
        if (cause.getType() == "DB")
        {
            Iterator i = ((TriggeredCause)cause).getImportedTables().iterator();
            while (i.hasNext())
            {
                ImportTable importTable = (ImportTable)i.next();
                importTables.add(importTable.getJoinedTable().getCode());
            }
        }
		RBMutableTreeNode root = new RBMutableTreeNode("Input Fields",0);  
	    DefaultTreeModel treeModel = new DefaultTreeModel(root);
	    // Each HTTP field becomes a type 33 node named after the field, with its function subtree
	    // as child 0. formHTTPEffect uses the node text as the field key when rebuilding.
	    if (action != null)
	    {
		    Iterator i = action.getFields().keySet().iterator();
		    while (i.hasNext())
		    {
		    	String name = (String)i.next();
		        AppliedFunction af = (AppliedFunction)action.getFields().get(name);                    
				// The node holds no value object, so only its text ties it back to the field name.
				RBMutableTreeNode effectNode = new RBMutableTreeNode(name,33,null);
				treeModel.insertNodeInto(effectNode, root, root.getChildCount());
                RBMutableTreeNode subNode = getTransformNode(af, importTables);
                treeModel.insertNodeInto(subNode, effectNode, 0);
		    }	    	
	    }
	    return treeModel;
	}
	
	/**
	 * Recursively creates the precursor nodes for an effect node or the 
	 * larger transform nodes.
	 * @param origAt The applied function to form the nodes for.
	 * @param importTables The codes of the imported tables in the virtual table for 
	 * multiple table export functions
	 * @return The constructed node.
	 */
	private static RBMutableTreeNode getTransformNode(AppliedFunction origAt, Collection importTables)
	{
		// The node stores a clone, so when formFunctionFromNode later clears the node's inputs, it
		// acts on that copy and not on the origAt object held by the action.
		AppliedFunction at = (AppliedFunction)origAt.clone();
        Function function = at.getFunction();
        RBMutableTreeNode node = new RBMutableTreeNode(
        	function.getLongName(), 18, at);            	
		// Each input becomes one child. The input type selects the node type and the value the
		// node carries.
		Iterator i = at.getAllInputs().iterator();
		while (i.hasNext())
		{
			AppliedFunctionInput ati = (AppliedFunctionInput)i.next();
			RBMutableTreeNode subNode;
			if (ati.getType() == 0)
			{
			    subNode = new RBMutableTreeNode(ati.getValue().toString(), 
			    	15, ati.getValue());
			}
			else
			if (ati.getType() == 1)
			{                        
                Column column = ((CauseField)ati.getValue()).getColumn();
                String s_append;
                // The table suffix is added only for columns whose table code is one of the
                // imported tables. For example, column NAME from an imported table with full name
                // CUSTOMER is shown as "NAME (CUSTOMER)".
                if (importTables.contains(column.getTable().getCode()))
                {
                    s_append = " (" + column.getTable().getFullName() + ")";
                }
                else
                {
                    s_append = "";
                }
			    subNode = new RBMutableTreeNode(column.getName() + s_append, 
			    	16, column);
                subNode.setPre(ati.isPre());
			}
			else
			if (ati.getType() == 4)
			{                        
                Column column = ((EffectField)ati.getValue()).getColumn();
                subNode = new RBMutableTreeNode(column.getName(),
			    	36, column);
			}                    
			else
			if (ati.getType() == 3)
			{
			    // A type 3 input becomes a type 20 placeholder node. formFunctionFromNode has no
			    // case for type 20, so it adds no input when converted back.
			    subNode = new RBMutableTreeNode("Input Required", 
			    	20);                            		
			}                    
			else
			if (ati.getType() == 5)     
			{
				AppliedResultSet appliedResultSet = (AppliedResultSet)ati.getValue();
				ResultSetVariable resultSet = appliedResultSet.getResult().getResultSet();
			    subNode = new RBMutableTreeNode(resultSet.getName() + "." + 
			        appliedResultSet.getResult().getName(),30,
			        appliedResultSet);
			} 
			else
			if (ati.getType() == 6)
			{
			    // Nested functions recurse, so any depth of function inputs becomes an equally
			    // deep subtree.
			    subNode = getTransformNode((AppliedFunction)ati.getValue(), importTables);
			}
			else
			{
			    subNode = new RBMutableTreeNode(((ResultVariable)ati.getValue()).getName(),
			    	30, (ResultVariable)ati.getValue());
			}
            // For the default "Copy" function, the node for its first input is returned in place
            // of a function node, and any later inputs are not shown. A Copy of a cause column
            // therefore appears as just that column under the effect node.
            if (function.getLongName().equals(DEFAULT_TRANSFORM))
            	return subNode;
			// Inserting directly on the node, without a model, is fine here because the node is
			// not yet in any model. Callers add the finished node through their model.
			node.insert(subNode, node.getChildCount());
		}
		return node;
	}
	
	/**
	 * Converts tree leaf information into a database effect.
	 */
	public static DBAction formDBAction(DBAction action, RBTree tree, String operationID, String causeOperationID, Table table, TsunamiConn tcon)
	{	   
		// An existing action is reused, but its effect and key fields are replaced by empty sets.
		// As a result, only what the tree shows now ends up in the action.
		EffectField effectField = null;
		KeyField keyField = null;
		if (action == null)
		{
			action = new DBAction("",
				operationID,
				table);
		}		    		 
		else
		{	   		
			action.setOperationID(operationID);
	        action.setTable(table);
	        action.setEffectFields(new HashSet());
	        action.setKeyFields(new HashSet());
		}
		if (causeOperationID != null)
			action.setCauseOperationID(causeOperationID);
		TreeModel model = tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
		// The tree must have the createDBTreeModel layout, with the table node as the root's first
		// child and the column nodes under it.
		RBMutableTreeNode tableNode = (RBMutableTreeNode)root.getFirstChild();
		Enumeration i = tableNode.children();
		while (i.hasMoreElements())
		{						
			RBMutableTreeNode node = (RBMutableTreeNode)i.nextElement();
			// Columns without a function child are skipped; these are the plain columns
			// createDBTreeModel appended from the table.
			if (node.getChildCount() == 0)
				continue;
			AppliedFunction at = formFunctionFromNode(node, tcon);
			effectField = new EffectField((Column)node.getValue());
			effectField.setAppliedFunction(at);
			// The key field and the effect field share the same AppliedFunction instance. The
			// key's boolean is the reverse of the node's excluded flag.
			if (node.isKey())
			{
				keyField = new KeyField(
						(Column)node.getValue(),
						!node.isExcluded());
				keyField.setAppliedFunction(at);
				action.getKeyFields().add(keyField);
			}
			// For "INS" every mapped column becomes an effect field. For any other operation, a
			// key column still marked excluded is kept only as a key. For example, an update with
			// key ID never listed as an effect field yields a KeyField(ID, false) and no
			// EffectField for ID.
			if (!operationID.equals("INS"))
			{
				if (!node.isKey() || !node.isExcluded())
					action.getEffectFields().add(effectField);
			}
			else
				action.getEffectFields().add(effectField);            				
		}
		return action;
	}
	
	/**
	 * Converts tree leaf information into an HTTP effect.
	 */
	public static HTTPAction formHTTPEffect(HTTPAction action, RBTree tree, String url, int method, String proxyServer, boolean bAcceptCookies, ResultVariable response, TsunamiConn tcon)
	{
	    AppliedFunction at = null;
		if (action == null)
		{
			action = new HTTPAction("",
		        url,
		        method,
		        proxyServer,
		        bAcceptCookies,
			    response);
		}		    		 
		else
		{			        
	        action.setURL(url);
	        action.setMethod(method);
	        action.setAcceptCookies(bAcceptCookies);
	        action.setProxyServer(proxyServer);
	        action.setResponse(response);
            // An existing action gets a new LinkedHashMap, so its fields follow the order of the
            // tree's input nodes.
            action.setFields(new LinkedHashMap());
		}
		TreeModel model = tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
		Enumeration i = root.children();
		while (i.hasMoreElements())
		{						
			RBMutableTreeNode node = (RBMutableTreeNode)i.nextElement();
			// Field nodes with no function child are left out of the action.
			if (node.getChildCount() == 0)
				continue;

            // The node text is the map key, so two input nodes with the same text leave only the
            // later function in the map.
            String inputField = node.getText();
            at = formFunctionFromNode(node, tcon);
            action.getFields().put(inputField, at);
		}
		return action;		
	}
	
	/**
	 * Converts a transform into a tree.
	 */
	public static DefaultTreeModel createTreeFromTransform(AppliedFunction at, RBMutableTreeNode root, Cause cause)
	{
        RBMutableTreeNode node = null;  
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
        // Joined-table codes collected here are passed to getTransformNode for the table-name
        // suffix.
        Set<String> importedTables = new LinkedHashSet<String>();
        if (cause.getType() == "DB")
            for (ImportTable importTable : ((TriggeredCause)cause).getImportedTables())
                importedTables.add(importTable.getJoinedTable().getCode());
		// For a function named "Copy", the node is built straight from its first input, so the
		// copy itself is not shown. Input types this branch does not handle leave node null and
		// fall through to the general case below.
		if (at.getFunction().getName().equals("Copy"))
		{
		    AppliedFunctionInput ati = (AppliedFunctionInput)at.getAllInputs().get(0);
		    if (ati.getType() == 1)
		    {
		        CauseField causeField = (CauseField)ati.getValue();
                node = new RBMutableTreeNode(causeField.getColumn().getName(), 
                    16, causeField.getColumn());
                node.setPre(ati.isPre());
		    }
		    else
		    if (ati.getType() == 5)     
		    {
			    AppliedResultSet appliedResultSet = (AppliedResultSet)ati.getValue();
			    appliedResultSet.getResult().getResultSet();
		        String nodeName = RBEffectTree.getResultNodeName(appliedResultSet);
				node = new RBMutableTreeNode(nodeName,30,
				    appliedResultSet);
		    } 
		    else
		    if (ati.getType() == 2)
		    {
				Variable result = (Variable)ati.getValue();
				node = new RBMutableTreeNode(result.getName(),
				    30, result);
		    } 
		    else
		    if (ati.getType() == 0)
		    {		    
                node = new RBMutableTreeNode((String)ati.getValue(), 
                    15, ati.getValue());		    
		    }	
		    else
		    if (ati.getType() == 6)		    
		    {		    
		        // Calling getTransformNode on the Copy function returns the node for its first
		        // input, because of its own Copy shortcut. For a nested function, that is the
		        // nested function's subtree.
		        node = getTransformNode(at, importedTables);
		    }	
		}
		else
		    node = getTransformNode(at, importedTables);
		// Fallback for Copy inputs of unhandled types, such as a type 4 destination field, so a
		// node is still inserted.
		if (node == null)
		    node = getTransformNode(at, importedTables);
		treeModel.insertNodeInto(node, root, root.getChildCount());
		return treeModel;	
	}
	
	/**
	 * Given a function, returns a tree which in turn represents an applied transform.
	 */
	public static RBMutableTreeNode createNodeFromEmptyTransform(Function function)
	{
        FunctionParam tp = null;
        // The new applied function gets every parameter at its default value. The tree shows one
        // placeholder per non-recurring argument.
        AppliedFunction at = new AppliedFunction(function);
        RBMutableTreeNode movedNode = new RBMutableTreeNode(function.getLongName(),
        	18,at);
        Iterator i = function.getFunctionParams().values().iterator();
        while (i.hasNext())
        {
            tp = (FunctionParam)i.next();                            
            at.getAppliedFunctionParams().add(
                new AppliedFunctionParam(tp,tp.getDefaultValue()));
        }
        int index = 0;
        i = function.getFunctionArgs().iterator();
        while (i.hasNext())
        {
            FunctionArg ta = (FunctionArg)i.next();
            if (!ta.isRecurring())
            {
                RBMutableTreeNode emptyNode; 
                // index counts only non-recurring arguments. With getMinInputs() of 2 and
                // non-recurring args A, B and C, the labels are "{A}", "{B}" and "{C} - optional".
                if (index++ >= function.getMinInputs())
                {
	                emptyNode = new RBMutableTreeNode(
	                    "{" + ta.getName() + "} - optional",
	                    20,ta);
                }
                else
                {
	                emptyNode = new RBMutableTreeNode("{" + ta.getName() + "}",
	                    20,ta);
                }
                // Recurring arguments get no placeholder node. The placeholders are type 20 nodes
                // carrying their FunctionArg.
                movedNode.insert(emptyNode, movedNode.getChildCount());	
            }
        }
        return movedNode;
	}
	
	/**
	 * Given a branch of nodes, returns an equivalent applied function tree.
	 */
	public static AppliedFunction formFunctionFromNode(RBMutableTreeNode root, TsunamiConn tcon)
	{
        // rootAt is the function returned for the whole branch. It stays null if the branch has no
        // convertible node or if an error is handled before one is found.
        AppliedFunction rootAt = null;
        AppliedFunction at = null;
        // transHash maps a function node's code to its AppliedFunction, so child nodes can find
        // the function to which they add their inputs.
        HashMap transHash = new HashMap();
        try
        {
	        // Preorder visits every parent before its children. A function node is therefore in
	        // transHash before any child looks it up by parentNode.getCode().
	        Enumeration i = root.preorderEnumeration();
			while (i.hasMoreElements())
			{				
				RBMutableTreeNode node = (RBMutableTreeNode)i.nextElement();
				// The branch root itself has a parent, the table node or the tree root. Its own
				// type matches no case below, so only its descendants are converted.
				RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
				if (parentNode == null)
				    continue;
				boolean bParentTopNode;
				// A leaf directly under a type 0, 33 or 17 node has no function above it, so it is
				// wrapped in a new default "Copy" function, the reverse of getTransformNode's Copy
				// shortcut.
				if (parentNode.getType() == 0 ||
				    parentNode.getType() == 33 ||
				    parentNode.getType() == 17)
				    bParentTopNode = true;
				else
				    bParentTopNode = false;
				if (node.getType() == 16)
				{
				    Column column = (Column)node.getValue();
				    CauseField causeField = new CauseField(column);
		            AppliedFunctionInput ati = AppliedFunctionInput.createCauseFieldInput(causeField);
		            ati.setPre(node.isPre());
	                // A leaf under a function node is appended to that function's inputs in child
	                // order.
	                if (parentNode.getType() == 18)
	                {		                                        
	                    Function function = ((AppliedFunction)parentNode.getValue()).getFunction();
	                    ((AppliedFunction)transHash.get(parentNode.getCode())).getAllInputs().add(ati);
	                }
	                else
	                if (bParentTopNode)
	                {
	                    // The Copy function is fetched from the connection, so this call can raise
	                    // the session and authorization errors handled below.
	                    Function function = tcon.getSystemFunction(DEFAULT_TRANSFORM);
	                	rootAt = new AppliedFunction(function);
					    rootAt.getAllInputs().add(ati);
	                }
	            }
	            else
				if (node.getType() == 36)
				{
				    Column column = (Column)node.getValue();
				    EffectField destField = new EffectField(column);
		            AppliedFunctionInput ati = AppliedFunctionInput.createDestFieldInput(destField);
	                if (parentNode.getType() == 18)
	                {		                                        
	                    Function function = ((AppliedFunction)parentNode.getValue()).getFunction();
	                    ((AppliedFunction)transHash.get(parentNode.getCode())).getAllInputs().add(ati);
	                }
	                else
	                if (bParentTopNode)
	                {
	                    Function function = tcon.getSystemFunction(DEFAULT_TRANSFORM);
	                	rootAt = new AppliedFunction(function);
					    rootAt.getAllInputs().add(ati);
	                }	                
	            }	            
	            else
	            if (node.getType() == 18)
	            {                
				    at = (AppliedFunction)node.getValue();
	                // The node's function is emptied before its children are visited again.
	                // Because getTransformNode stored a clone, this clears only the tree's copy.
	                at.clearAllInputs();
	                Function function = at.getFunction();
	                // A function directly under another function becomes a function input of its
	                // parent. Otherwise it becomes the result for the branch.
	                if (parentNode.getType() == 18)
	                {
	                	AppliedFunctionInput afi = AppliedFunctionInput.createFunctionInput(at);
	                	((AppliedFunction)transHash.get(parentNode.getCode())).getAllInputs().add(afi);
	                }
	                else
	                    rootAt = at;
	                // The entry is added after the input is attached, but before any child of this
	                // node is visited in preorder.
	                transHash.put(node.getCode(), at);
	            }
	            else
				if (node.getType() == 15)
				{
				    // Constant nodes are read from getUserObject() and taken as a String.
				    AppliedFunctionInput ati = AppliedFunctionInput.createConstantInput((String)node.getUserObject());
	                if (parentNode.getType() == 18)
	                {		                                        
	                    ((AppliedFunction)transHash.get(parentNode.getCode())).getAllInputs().add(ati);	                    
	                }
	                else
	                if (bParentTopNode)
	                {
	                    Function function = tcon.getSystemFunction(DEFAULT_TRANSFORM);
	                	rootAt = new AppliedFunction(function);
						ati = AppliedFunctionInput.createConstantInput((String)node.getUserObject());
					    rootAt.getAllInputs().add(ati);
	                }
	            }
	            else
				if (node.getType() == 30)
				{				
				    AppliedFunctionInput ati;
				    // Type 30 nodes carry either an AppliedResultSet or a ResultVariable, and each
				    // kind has its own input factory.
				    if (node.getValue() instanceof AppliedResultSet)
					    ati = AppliedFunctionInput.createResultSetInput((AppliedResultSet)node.getValue());
					else
					    ati = AppliedFunctionInput.createResultInput((ResultVariable)node.getValue());
	                if (parentNode.getType() == 18)
	                    ((AppliedFunction)transHash.get(parentNode.getCode())).getAllInputs().add(ati);
	                else
	                if (bParentTopNode)
	                {
	                    Function function = tcon.getSystemFunction(DEFAULT_TRANSFORM);
	                	rootAt = new AppliedFunction(function);
					    rootAt.getAllInputs().add(ati);
	                }
	            }
			}
        }
		catch (AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch (ExpiredSessionException e)
		{
			// On a renewed session the whole branch is converted again. This is possible because
			// every step rebuilds its inputs from the nodes.
			if (RBException.handleExpiredSessionException(e, tcon))
				return RBTreeUtil.formFunctionFromNode(root, tcon);
		}
		catch (UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}
		// Nodes of types with no case here, such as type 20 placeholders, add no input to the
		// returned function.
		return rootAt;
	}	
	
}
