/*
 * Swing tab that shows and edits the groups a user belongs to, held in a list model that is the
 * only state the buttons change. loadDefaults fills the model from the connection. Add and Remove
 * change it locally, and processInput then copies the listed group ids onto the user. A single
 * inner Listener serves both the list selection and the two buttons. When the owning dialog is
 * opened read-only, Add is disabled at construction and the selection handler never enables
 * Remove, so the list cannot change.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.ObjectSelectionDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.User;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertiesTabUserMemberOf extends PropertiesTab
{
	private ObjectDialog parent;
	private JList groupList;
	private DefaultListModel listModel;
	private JButton add,remove;
	private Listener listener;

	/**
	 * user may be null, which loadDefaults treats as no existing user; tcon and user are stored in
	 * fields of the base tab.
	 */
	public PropertiesTabUserMemberOf(ObjectDialog parent, TsunamiConn tcon, User user)
	{
		super(parent);

		this.parent = parent;
		this.tcon = tcon;
		this.user = user;
		listener = new Listener();

		setLayout(new BorderLayout());

		listModel = new DefaultListModel();
		groupList = new JList(listModel);
		groupList.addListSelectionListener(listener);
		groupList.setCellRenderer(new RBListCellRenderer());
		JScrollPane sp = new JScrollPane(groupList);

		add = new JButton("Add");
		add.addActionListener(listener);
		remove = new JButton("Remove");
		remove.setEnabled(false);
		remove.addActionListener(listener);

		ButtonGroup bg = new ButtonGroup();
		bg.add(add);
		bg.add(remove);

		if(parent.isOpenReadOnly())
			add.setEnabled(false);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		buttons.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		buttons.setBackground(RelationshipBuilder.dialogPanelColor);
		buttons.add(add);
		buttons.add(Box.createRigidArea(new Dimension(10,10)));
		buttons.add(remove);

		add(new JLabel("Member of:"),BorderLayout.NORTH);
		add(sp,BorderLayout.CENTER);
		add(buttons,BorderLayout.SOUTH);
	}

	void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException
	{
		// With no user the list starts with only the connection's everyone group; otherwise it
		// holds each group returned for the user, in the map's value order. The model is not
		// cleared first, so a second call adds duplicate entries.
		if(user == null)
			listModel.addElement(tcon.getEveryoneGroup());
		else
		{
			for(Group group : tcon.getGroupsByUser(user).values())
				listModel.addElement(group);
		}
	}

	private void remove()
	{
		Object[] selectedItems = groupList.getSelectedValues();

		for(int i=0;i<selectedItems.length;i++)
		{
			// Groups of type "E" are skipped, so a multi-selection that includes one (which
			// valueChanged allows) removes only the other groups.
			if(!((Group)selectedItems[i]).getGroupType().equals("E"))
				listModel.removeElement(selectedItems[i]);
		}

		remove.setEnabled(false);
	}

	private void add()
	{
		// Build list of member of group IDs
		LinkedHashSet<Integer> groups = new LinkedHashSet<Integer>();

		// The LinkedHashSet keeps the ids in list order and drops repeated ids.
		for(int i=0;i<listModel.size();i++)
			groups.add(((Group)listModel.get(i)).getId());

		ObjectSelectionDialog<Group> frame = new ObjectSelectionDialog<Group>(parent, tcon, groups);

		// Only a confirmed change appends the chosen groups, and they are appended without
		// checking against entries already listed.
		if(frame.isModified())
		{
			// Add new groups
			for(Group group : frame.getSelectedObjects())
				listModel.addElement(group);
		}
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public Set<Integer> getGroupIDs()
	{
		// A HashSet collapses duplicate list entries and does not keep list order.
		Set<Integer> groupIDs = new HashSet<Integer>();

		for(int i=0;i<listModel.size();i++)
			groupIDs.add(((Group)listModel.get(i)).getId());

		return groupIDs;
	}

	void processInput()
	{
		// Requires user to be non-null, for example set through setUser when the tab was built
		// without one; the user's groups become exactly the ids currently listed.
		user.setGroups(getGroupIDs());
	}

	boolean validateInput()
	{
		return true;
	}

	private class Listener implements ListSelectionListener, ActionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			if(parent.isOpenReadOnly())
				return;
			
			// Two or more selected rows always enable Remove; a single row enables it unless its
			// group type is "E"; an empty selection disables it.
			if(((JList)e.getSource()).getSelectedIndices().length > 1)
				remove.setEnabled(true);
			else if(((JList)e.getSource()).getSelectedIndices().length == 1)
			{
				if(((Group)((JList)e.getSource()).getSelectedValue()).getGroupType().equals("E"))
					remove.setEnabled(false);
				else
					remove.setEnabled(true);
			}
			else
				remove.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == remove)
				remove();
			else
				add();
		}
	}
}
