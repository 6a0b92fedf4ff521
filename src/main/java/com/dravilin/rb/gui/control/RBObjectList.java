package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	Provides a generic way to present a list of items where
 *	new items can be added, existing items removed and none
 *	can be edited.
 */
public abstract class RBObjectList extends JPanel
{
	protected JDialog parent;
	protected TsunamiConn tcon;
	protected boolean emptyDefaultsToAll;
	protected JList list;
	private JButton btAdd;
	private JButton btRemove;

	public RBObjectList(JDialog parent, TsunamiConn tcon,
					boolean emptyDefaultsToAll)
	{
		this.parent = parent;
		this.tcon = tcon;
		this.emptyDefaultsToAll = emptyDefaultsToAll;

		// Default size for the list plus its button column.
		setPreferredSize(new Dimension(250, 120));
		// init must run before initList so the list exists. initList runs during superclass
		// construction, before any subclass field initialisers.
		init();

		//	fill the list with its initial items
		initList();
	}

	/**
	 *	Init GUI layout.  Put a list in the center dimension
	 *	of the JPanel and a column of buttons on the East.
	 */
	protected void init()
	{
		setLayout(new BorderLayout());

		//	Add.
		list = new JList(new DefaultListModel());
		list.setCellRenderer(new RBListCellRenderer());
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				btRemove.setEnabled(!list.isSelectionEmpty());
			}
		});
		JScrollPane sp = new JScrollPane(list);
		
		//	Gather add and remove into a small panel.
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
		btAdd = new JButton("Add");
		btAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				add();
			}
		});
		btRemove = new JButton("Remove");
		btRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				remove();
			}
		});
		// Remove starts disabled and is disabled again when the list empties.
		btRemove.setEnabled(false);
		
		//	Use box to help adjust spacing between components.
		buttonPane.add(btAdd);
		buttonPane.add(Box.createRigidArea(new Dimension(0, 10)));
		buttonPane.add(btRemove);
		JPanel buttonWrapperPane = new JPanel(new FlowLayout(FlowLayout.CENTER));	// vertical alignment
		buttonWrapperPane.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 5));
		buttonWrapperPane.add(buttonPane);
		
		add(sp, BorderLayout.CENTER);
		add(buttonWrapperPane, BorderLayout.EAST);
	}

	protected abstract void initList();

	/**
	 *	Add button handler.
	 */
	protected abstract void add();

	/**
	 *	Remove button handler.
	 */
	protected void remove()
	{
		// The cast relies on init having created a DefaultListModel.
		DefaultListModel model = (DefaultListModel)list.getModel();
		//	remove from the highest index down so earlier removals don't shift later ones
		int[] selected = list.getSelectedIndices();
		for (int i = selected.length - 1; i >= 0; i--)
		{
			model.removeElementAt(selected[i]);
		}
		// Emptying the list calls initList again, so a subclass placeholder such as "(All IPs)"
		// comes back. The placeholder can be removed like any other item.
		if (list.getModel().getSize() == 0)
		{
			btRemove.setEnabled(false);
			initList();
		}
	}
}
