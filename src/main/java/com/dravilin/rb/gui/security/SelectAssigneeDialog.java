/*
 * Dialog that lists either users, to pick one owner, or groups, to pick several; the mode is fixed
 * by whether currentOwner is non-null. init builds the list and the New button for that mode, then
 * shows the dialog only if loadList succeeds and disposes it otherwise. In user mode each user is
 * listed and the current owner is preselected. In group mode, groups whose ids are in
 * currentGroups are left out. The New buttons run create actions whose override listeners append
 * the created object to the list and select it, and callers read the choice through
 * getSelectedUser or getSelectedGroups.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.security.GroupNewAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserNewAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.User;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectAssigneeDialog extends RBDialogNew
{
	/**
	 * Ids already assigned; set only by the group constructor and used to filter the group list.
	 */
	private ArrayList<Integer> currentGroups;
	/**
	 * Non-null puts init and loadList in user mode.
	 */
	private User currentOwner;
	private Listener listener;
	private JButton newGroup, newUser;
	private DefaultListModel listModel;
	private JList assigneeList;

	// Actions
	private UserNewAction userNewAction;
	/**
	 * Create actions whose override listeners feed each new object straight into this dialog's
	 * list.
	 */
	private GroupNewAction userGroupNewAction;

	/**
	 * Creates a new SelectAssigneeDialog for the assignment of an owner
	 */
	public SelectAssigneeDialog(JFrame parent, TsunamiConn tcon, User currentOwner)
	{
		super(parent, "Select Owner", tcon, true, false);

		this.currentOwner = currentOwner;
		listener = new Listener();
		setSize(300,350);
		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * Creates a new SelectAssigneeDialog for the assignment of a user group
	 */
	public SelectAssigneeDialog(JDialog parent, TsunamiConn tcon, ArrayList<Integer> currentGroups)
	{
		super(parent, "Select Groups", tcon, true, false);

		this.currentGroups = currentGroups;
		listener = new Listener();
		setSize(300,350);
		setLocationRelativeTo(parent);
		init();
	}

	private void init()
	{
		initActions();

		JScrollPane sp;
		JPanel groupPane, userPane, mainPane;
		listModel = new DefaultListModel();
		assigneeList = new JList(listModel);

		// Single selection only for owner assignment; group mode keeps JList's default
		// multiple-interval selection.
		if(currentOwner != null)
			assigneeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		assigneeList.setCellRenderer(new RBListCellRenderer());
		sp = new JScrollPane(assigneeList);
		newGroup = new JButton("New Group...");
		newGroup.addActionListener(listener);
		// Both button panes are built, but only the one for the current mode is added below.
		groupPane = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		groupPane.setBackground(RelationshipBuilder.dialogPanelColor);
		groupPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		groupPane.add(newGroup);

		newUser = new JButton("New User...");
		newUser.addActionListener(listener);
		userPane = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		userPane.setBackground(RelationshipBuilder.dialogPanelColor);
		userPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		userPane.add(newUser);

		mainPane = new JPanel(new BorderLayout());
		if(currentOwner != null)
			mainPane.add(new JLabel("Available Users:"),BorderLayout.NORTH);
		else
			mainPane.add(new JLabel("Available Groups:"),BorderLayout.NORTH);

		mainPane.add(sp,BorderLayout.CENTER);
		if(currentOwner != null)
			mainPane.add(userPane,BorderLayout.SOUTH);
		else
			mainPane.add(groupPane,BorderLayout.SOUTH);

		setMainComponent(mainPane);

		// A failed load disposes the dialog without ever showing it.
		if(loadList())
			setVisible(true);
		else
			dispose();
	}

	private void initActions()
	{
		userNewAction = new UserNewAction();
		userNewAction.setOverrideListener(new RBActionListener<User>()
		{
			public void actionPerformed(RBActionEvent<User> event)
			{
				// The new user is appended after the existing entries and selected with scrolling;
				// in single selection mode this replaces the previous choice.
				User user = event.getSelectedItem();
				listModel.addElement(user);
				assigneeList.setSelectedValue(user,true);
			}
		});

		userGroupNewAction = new GroupNewAction();
		userGroupNewAction.setOverrideListener(new RBActionListener<Group>()
		{
			public void actionPerformed(RBActionEvent<Group> event)
			{
				Group group = event.getSelectedItem();
				listModel.addElement(group);
				assigneeList.setSelectedValue(group,true);
			}
		});
	}

	private boolean loadList()
	{
		try
		{
			// If current owner is set, then enumerate users (for ownership
			// assignment) else enumerate groups
			if(currentOwner != null)
			{
				// Select the current owner
				for(User user : tcon.getUsers().values())
				{
					listModel.addElement(user);

					// Matched by id rather than by object, so the preselected entry is the
					// instance from the freshly fetched list.
					if(currentOwner.getId() == user.getId())
						assigneeList.setSelectedValue(user,true);
				}
			}
			else
			{
				// Ensure we don't show groups that the user is already
				//	assigned to
				for(Group group : tcon.getUserGroups().values())
				{
					// contains is given the group's id, so filtering works on ids, not on Group
					// objects.
					if(!currentGroups.contains(group.getId()))
						listModel.addElement(group);
				}
			}

			return true;
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
			return false;
		}
		catch(ExpiredSessionException e)
		{
			// When the session is restored, the list is reloaded and the retry's own result
			// is reported.
			if(RBException.handleExpiredSessionException(e, tcon))
			{
				return loadList();
			}
			else
				return false;
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
			return false;
		}
	}

	public ArrayList<Group> getSelectedGroups()
	{
		ArrayList<Group> selectedGroups = new ArrayList<Group>();

		// Gives an empty list when nothing is selected; getSelectedValues is called again on each
		// pass, and entries come in list index order.
		for(int i=0;i<assigneeList.getSelectedValues().length;i++)
			selectedGroups.add((Group)assigneeList.getSelectedValues()[i]);

		return selectedGroups;
	}

	public User getSelectedUser()
	{
		// Null when nothing is selected.
		return (User)assigneeList.getSelectedValue();
	}

	class Listener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Each button only triggers its create action; the list update comes from the override
			// listener set in initActions.
			if(e.getSource() == newGroup)
				userGroupNewAction.simulateActionPerformed(tcon);
			else if(e.getSource() == newUser)
				userNewAction.simulateActionPerformed(tcon);
		}
	}
}
