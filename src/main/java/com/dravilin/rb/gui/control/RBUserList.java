/*
 * A user list: when empty-means-all is enabled, initList seeds the list model with an "(All
 * Users)" entry, and add builds and shows a "Select Users" dialog positioned relative to the
 * owning dialog.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A subclass for ObjectList that lists User Objects
 */
public class RBUserList extends RBObjectList {
	
	public RBUserList(JDialog parent, TsunamiConn tcon, boolean emptyDefaultsToAll) {
		super(parent, tcon, emptyDefaultsToAll);
	}
	
	@Override
	protected void initList() {
		DefaultListModel model = (DefaultListModel) list.getModel();
		// The placeholder entry is added only when the flag is set; otherwise the model is left as
		// it is.
		if (emptyDefaultsToAll) {
			model.addElement("(All Users)");
		}
	}
	
	@Override
	protected void add() {
		Trace.debug("Add:");
		// The dialog shows itself from its constructor, so no reference to it is kept here.
		new UserSelector();
	}
	
	class UserSelector extends RBDialog {
		
		public UserSelector() {
			super(RBUserList.this.parent, "Select Users", true);
			init();
			setPreferredSize(new Dimension(300, 400));
			setLocationRelativeTo(RBUserList.this.parent);
			setVisible(true);
		}
		
		private void init() {
			JPanel main = new JPanel(new BorderLayout());
			// The selector's list starts with an empty model.
			JList list = new JList(new DefaultListModel());
			JScrollPane sp1 = new JScrollPane(list);
			main.add(sp1, BorderLayout.NORTH);
			getContentPane().add(main);
		}
		
	}

}
