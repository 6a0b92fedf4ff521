/*
 * Builds a Swing panel where a user picks a WebDAV datasource, an optional content class, a URL
 * and whether that URL is absolute or relative. The constructor fetches datasources and then calls
 * init, which lays out the rows; the rows shift when the content class combo is left out.
 * actionPerformed handles the insert button and combo changes, opens the other-content editor when
 * needed and then tells registered listeners. Callers load existing values through the setters and
 * should call verify before reading the getters. Code that changes the combo from here removes
 * this pane's listener for the change, so the editor does not reopen.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBDAVOtherContentFrame;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVContentFactory;
import com.dravilin.rbservice.model.dav.DAVOtherContent;
import com.dravilin.util.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class RBDAVConnectPane extends JPanel implements ActionListener
{
	private JDialog parent;
	private JComboBox cbContentType;
	private RBDatasourcePane dsPane;
	private RBEmbedPane basePane;
	private JButton btNew;
	private JButton btInsert;
	private RBRadioButton rbAbs;
	private RBRadioButton rbRel;
	private TsunamiConn tcon;
	/**
	 * Filled from tcon.getDatasources(3); stays null if that call throws.
	 */
	private Map<Integer, Datasource> datasources;
	private Cause cause;
	private LinkedList globalHash;
	private LinkedList localHash;
	/**
	 * When true, the combo gets a placeholder at index 0 and Absolute is preselected;
	 * getContentType treats index 0 as no selection only in this mode.
	 */
	private boolean bNew;
	/**
	 * Holds the ActionListeners that notifyListeners calls after each content combo action.
	 */
	private Vector listeners;
	/**
	 * When false, cbContentType is never created and the URL and radio rows move up.
	 */
	private boolean bUseContentType;
	/**
	 * Passed to RBDAVOtherContentFrame, so it must be set before the user picks the other-content
	 * entry for it to take effect.
	 */
	private boolean folderOtherSupport;
	
	public RBDAVConnectPane(JDialog parent, boolean bNew, TsunamiConn tcon,
			Cause cause, LinkedList globalHash, LinkedList localHash)
	{
		// Delegates with the content class combo turned on.
		this(parent, bNew, tcon, cause, globalHash, localHash, true);
	}

	public RBDAVConnectPane(JDialog parent, boolean bNew, TsunamiConn tcon,
			Cause cause, LinkedList globalHash, LinkedList localHash, boolean bUseContentType)
	{
		this.parent = parent;
		this.bNew = bNew;
		this.tcon = tcon;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.bUseContentType=bUseContentType;
		listeners = new Vector();
		// A failed lookup is only traced; construction goes on and init still builds the panel.
		try
		{
			// 3 = WebDAV datasource type
			datasources = tcon.getDatasources(3);
		}
		catch(Exception e)
		{
			Trace.exception(e);
		}
		init();
	}
	
	public void setFolderOtherSupport(boolean folderOtherSupport)
	{
		this.folderOtherSupport = folderOtherSupport;
	}

	private void init()
	{
		Datasource oldDsn = null;
		// Caps the height at 180 while leaving the width unbounded.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 180));	
		if(bUseContentType)
		{
			// Rows 1, 3, 5 and 7 hold the datasource, content class, URL and radio buttons, with
			// spacer rows between them.
			double size[][] = 
			{
					{90, TableLayout.FILL}, // Columns
					{10, 25, 10, 25, 10, 25, 5, 25, 5} // Rows
			};
			setLayout(new TableLayout(size));
		}
		else
		{
			// With no combo, the URL takes row 3 and the radio buttons take row 5.
			double size[][] = 
			{
					{90, TableLayout.FILL}, // Columns
					{10, 25, 10, 25, 5, 25, 5} // Rows
			};
			setLayout(new TableLayout(size));
		}
		setBorder(new TitledBorder("Connection Settings"));
		Datasource oldDS = null;
		dsPane = new RBDatasourcePane(tcon,
				"WebDAV Datasource", 3, oldDS, this,
				false, true, false, false, false);
		// If no WebDAV datasource is registered, the user is offered registration; only option 0
		// ("Register WebDAV") registers, while Cancel or closing leaves the pane empty.
		if(dsPane.getDatasources().size() == 0)
		{
			int result = RBOptionPane.showOptionDialog(RBMediator.getInstance()
					.getRB(), "There are no WebDAV datasources currently registered."
					+ "<br>Would you like to register a new WebDAV datasource?",
					"No Registered WebDAV", RBOptionPane.YES_NO_OPTION,
					RBOptionPane.WARNING_MESSAGE, null, new
					String[]{"Register WebDAV", "Cancel"}, null);
			if(result == 0)
			{
				dsPane.addNewDatasource();
			}
		}
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.add(new RBLabel("Datasource:"));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		add(labelPanel, "0,1");
		add(dsPane, "1,1");
		
		dsPane.addDatasourceChangedListener(new RBDatasourcePane.DatasourceChangedListener(){
			public void datasourceChanged(Datasource newDS) {
				if(getDatasource() == null)
				{
					basePane.setText("");
					dsPane.setDatasourceComboToolTip("");
				}
				else
					dsPane.setDatasourceComboToolTip("http://" + getDatasource().getHost()
					+ ":" + getDatasource().getPort() + "/" + getDatasource().getDatabase());
			}
			
		});
		
		
		
		if(bUseContentType)
		{
			cbContentType = new JComboBox();
			cbContentType.setEditable(false);
			cbContentType.setRenderer(new RBListCellRenderer());
			cbContentType.setPreferredSize(new Dimension(220, 25));
			cbContentType.setMinimumSize(new Dimension(220, 25));
		
			// In edit mode there is no placeholder, so index 0 is the first real content type.
			if(bNew)
			{
				cbContentType.addItem("<select content class>");
				cbContentType.setSelectedIndex(0);
			}
			Iterator i = DAVContentFactory.getInstance().getContentTypes()
					.iterator();
			while(i.hasNext())
			{
				DAVContent dav = (DAVContent)i.next();
				cbContentType.addItem(dav);
			}
			// The other-content entry always comes last and opens the custom editor when chosen.
			cbContentType.addItem(new DAVOtherContent());
			// The listener is added after the items, so filling the list does not reach
			// actionPerformed.
			cbContentType.addActionListener(this);
		
			JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
					0, 0));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
			contentPanel.add(cbContentType);		
			contentPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
			labelPanel.add(new RBLabel("Content Class:"));
			labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
			add(labelPanel, "0,3");
			add(contentPanel, "1,3");
		}
		// The URL is held as a DynamicString by basePane; btInsert calls its insertObject.
		basePane = new RBEmbedPane(parent, cause, globalHash, localHash, tcon);
		JScrollPane sp = basePane.createField();
		sp.setPreferredSize(new Dimension(420, 25));
		JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		inPanel.add(sp);
		btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
		btInsert.setMargin(new Insets(1, 0, 1, 0));
		btInsert.addActionListener(this);
		inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		inPanel.add(btInsert);
		labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		labelPanel.add(new RBLabel("URL:"));
		if(bUseContentType)
		{
			add(labelPanel, "0,5");
			add(inPanel, "1,5");
		}
		else
		{
			add(labelPanel, "0,3");
			add(inPanel, "1,3");
		}
		rbAbs = new RBRadioButton("Absolute");
		rbRel = new RBRadioButton("Relative");
		ButtonGroup group = new ButtonGroup();
		group.add(rbAbs);
		group.add(rbRel);
		JPanel rbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rbPanel.add(rbAbs);
		rbPanel.add(rbRel);
		if(bUseContentType)
			add(rbPanel, "1,7");
		else
			add(rbPanel, "1,5");
		// In edit mode neither button is selected until setAbsolute runs, so isAbsolute returns
		// false until then.
		if(bNew)
			rbAbs.setSelected(true);
	}

	public RBDatasourcePane getDatasourcePane() {
		return dsPane;
	}

	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == btInsert)
			basePane.insertObject();
		else if(event.getSource() == cbContentType)
		{
			if(cbContentType.getSelectedItem() instanceof DAVOtherContent)
			{
				DAVOtherContent dav = (DAVOtherContent)cbContentType.
					getSelectedItem();
				// The index is kept so the edited content replaces the same slot.
				int i = cbContentType.getSelectedIndex();
				RBDAVOtherContentFrame frame = new RBDAVOtherContentFrame(parent,
						dav, folderOtherSupport);
				// isChanged is read right after the frame is constructed.
				if(frame.isChanged())
				{
					// The listener is removed during the swap so that removeItemAt, insertItemAt
					// and setSelectedIndex do not re-enter this method and reopen the frame.
					cbContentType.removeActionListener(this);
					cbContentType.removeItemAt(i);
					cbContentType.insertItemAt(frame.getContent(), i);
					cbContentType.setSelectedIndex(i);
					cbContentType.addActionListener(this);
				}
				else
				{
					// If nothing changed and the entry is still empty, the selection falls back to
					// index 0: the placeholder when bNew, otherwise the first listed type.
					if(dav.isEmpty())
						cbContentType.setSelectedIndex(0);
				}
			}
			// Listeners are told about every combo action, including the fallback case.
			notifyListeners();
		}
	}

	private void notifyListeners()
	{
		ActionListener al = null;
		// One event, with this pane as source and command "change", is passed to each listener in
		// the order they were registered.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"change");
		for(int i = 0; i < listeners.size(); i++)
		{
			al = (ActionListener)listeners.get(i);
			al.actionPerformed(event);
		}
	}
	
	/**
	 * Checks run in order (datasource, then content class only when the combo exists, then URL
	 * only when absolute), and the first failure shows a dialog and returns false; a relative URL
	 * may be empty.
	 */
	public boolean verify()
	{
		if(getDatasource() == null)
		{
			RBOptionPane.showMessageDialog(parent, "No valid datasource has been "
					+ "selected", "Invalid Datasource", RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(bUseContentType)
		{
			if(getContentType() == null)
			{
				RBOptionPane.showMessageDialog(parent, "No valid content class has "
						+ "been selected", "Invalid Content Class", RBOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if(isAbsolute())
		{
			if(getURL().size() == 0)
			{
				RBOptionPane.showMessageDialog(parent, "A valid fully qualified URL"
						+ " is required", "Invalid URL", RBOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	
	public Datasource getDatasource()
	{
		return dsPane.getSelectedDS();
	}
	
	public DAVContent getContentType()
	{
		// With bNew, index 0 is the placeholder string, so null is returned instead of a failing
		// cast.
		if(bNew && cbContentType.getSelectedIndex() == 0)
			return null;
		else
		{
			DAVContent dav = (DAVContent)cbContentType.getSelectedItem();
			return dav;
		}
	}
	
	public boolean isAbsolute()
	{
		return rbAbs.isSelected();
	}
	
	public DynamicString getURL()
	{
		return basePane.getDynamicString();
	}
	
	public void setDatasource(Datasource ds)
	{
		dsPane.setSelectedDS(ds);
	}
	
	public void setContentType(DAVContent dav)
	{
		// Entries are checked in order: a DAVOtherContent argument replaces the existing
		// other-content entry, and any other type selects the first entry with an equal display
		// name; with no match the selection is left alone.
		DefaultComboBoxModel model = (DefaultComboBoxModel)cbContentType.
			getModel();
		for(int i = 0; i < model.getSize(); i++)
		{
			if(dav instanceof DAVOtherContent && model.getElementAt(i)
					instanceof DAVOtherContent)
			{
				cbContentType.removeActionListener(this);
				model.removeElementAt(i);
				model.insertElementAt(dav, i);
				cbContentType.setSelectedIndex(i);
				cbContentType.addActionListener(this);
				break;
			}
			else if(model.getElementAt(i) instanceof DAVContent)
			{
				// This branch keeps the listener attached, so the selection fires actionPerformed
				// and the listeners are notified.
				if(dav.getDisplayName().equals(((DAVContent)model.
						getElementAt(i)).getDisplayName()))
				{
					cbContentType.setSelectedIndex(i);
					break;
				}
			}
		}
	}
	
	public void setAbsolute(boolean bAbsolute)
	{
		// The ButtonGroup deselects the other button.
		if(bAbsolute)
			rbAbs.setSelected(true);
		else
			rbRel.setSelected(true);
	}
	
	public void setURL(DynamicString url)
	{
		// Fills the URL field from the stored DynamicString.
		basePane.loadPane(url);
	}
	
	public void addActionListener(ActionListener al)
	{
		// Registered listeners are called by notifyListeners after combo changes.
		listeners.add(al);
	}
}
