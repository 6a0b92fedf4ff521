/*
 * Shows a combo box of datasources fetched through a TsunamiConn, filtered by the numeric dsType
 * and by whether each type is cause-enabled, next to buttons for creating a datasource, editing
 * its properties and, optionally, setting keys. Each button and the combo send their action events
 * both to the ActionListener given to the constructor and to this pane, which keeps button
 * enablement in step with the selection. Each combo action is also forwarded to every registered
 * DatasourceChangedListener. The list is loaded during construction and grows later through
 * setSelectedDS, addDatasource or the new button.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.border.TitledBorder;

public class RBDatasourcePane extends RBPanel implements
		ActionListener {
	/**
	 * Action commands set on the combo and buttons, so the outer listener, which receives the same
	 * events, can tell them apart.
	 */
	public static final String COMMAND_SELECT_DATASOURCE = "SD";
	public static final String COMMAND_CREATE_DATASOURCE = "CD";
	public static final String COMMAND_SET_KEYS = "SK";
	public static final String COMMAND_PROPERTIES = "DP";
	private JComboBox	cbDatabase = new JComboBox();
	private JButton	btNew, btSetKeys, btProperties;
	private TsunamiConn tcon;
	private ActionListener listener;
	private String title;
	private int dsType;
	private Datasource oldDS;
	/**
	 * includeKeySetter adds the set-keys button and drives its enablement, includeNonCause admits
	 * datasources whose type is not cause-enabled, and grayOutNonCause is handed to the list
	 * renderer.
	 */
	private boolean includeKeySetter, includeNonCause, grayOutNonCause;
	private boolean showBorder, showPrompt;
	/**
	 * Placed in the combo as a plain String; code detects it by reference comparison, and
	 * getSelectedDS returns null while it is selected.
	 */
	private String prompt = "<select datasource>";
	private HashSet<DatasourceChangedListener> listeners;

	/**
	 * Datasources accepted by addDatasource, used for duplicate checks by id; getDatasources
	 * returns this same collection, not a copy.
	 */
	private Collection<Datasource> dsList;

	public RBDatasourcePane(TsunamiConn tcon, String title, int dsType, Datasource oldDS, ActionListener listener,
			boolean includeKeySetter, boolean includeNonCause, boolean grayOutNonCause) {
		this(tcon, title, dsType, oldDS, listener, includeKeySetter, includeNonCause, grayOutNonCause,
				true, true);

	}
	/**
	 * With showBorder false the pane draws no title, is transparent and has zero gaps, so it can
	 * sit inline in another form.
	 */
	public RBDatasourcePane(TsunamiConn tcon, String title, int dsType, Datasource oldDS, ActionListener listener,
			boolean includeKeySetter, boolean includeNonCause, boolean grayOutNonCause, boolean showBorder,
			boolean showPrompt) {
		this.tcon 			= tcon;
		this.listener 		= listener;
		this.title 			= title;
		this.dsType			= dsType;
		this.oldDS			= oldDS;
		this.includeKeySetter = includeKeySetter;
		this.includeNonCause = includeNonCause;
		this.grayOutNonCause = grayOutNonCause;
		this.showBorder		= showBorder;
		this.showPrompt		= showPrompt;

		this.listeners = new HashSet<DatasourceChangedListener>();

		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		setLayout(layout);
		if (showBorder)
			setBorder(new TitledBorder(title));
		else {
			this.setOpaque(false);
			layout.setVgap(0);
			layout.setHgap(0);
		}
		init();
		setVisible(true);
	}

	private void init() {
		cbDatabase = new JComboBox();
		cbDatabase.setPreferredSize(new Dimension(220, 23));
		cbDatabase.setMinimumSize(new Dimension(220, 23));
		cbDatabase.setEditable(false);
		cbDatabase.setRenderer(
				new RBListCellRenderer(this.grayOutNonCause));

		RBPanel dsPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		if (showBorder)
			dsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,30));
		else
			dsPanel.setOpaque(false);
		dsPanel.add(this.cbDatabase);

		dsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		// The new-datasource button icon depends on dsType: 0 and 2 share one, while 1 and 3 each
		// have their own.
		if (this.dsType == 0 || this.dsType == 2) {				
			this.btNew = new JButton(RBResourceManager.getImageResource("datasource_db_new.gif"));
		} else if (this.dsType == 1) 
			this.btNew = new JButton(RBResourceManager.getImageResource("datasource_ldap_new.gif"));
		else if (this.dsType == 3)
			this.btNew = new JButton(RBResourceManager.getImageResource("datasource_webdav_new.gif"));

		this.btNew.addActionListener(listener); this.btNew.addActionListener(this);
		this.btNew.setActionCommand(COMMAND_CREATE_DATASOURCE); 
		this.btNew.setToolTipText("Register new Datasource");
		btNew.setMargin(new Insets(1, 1, 1, 1));

		this.btSetKeys = new JButton(
				RBResourceManager.getImageResource("keyfield_table.gif"));
		this.btSetKeys.addActionListener(listener); this.btSetKeys.addActionListener(this);
		this.btSetKeys.setActionCommand(COMMAND_SET_KEYS);
		this.btSetKeys.setToolTipText("Set Tsunami Keys");
		btSetKeys.setMargin(new Insets(1, 1, 1, 1));

		this.btProperties = 
				new JButton(RBResourceManager.getImageResource("edit_properties.gif"));
		this.btProperties.addActionListener(listener); this.btProperties.addActionListener(this);
		this.btProperties.setActionCommand(COMMAND_PROPERTIES);
		this.btProperties.setToolTipText("Datasource Properties");
		btProperties.setMargin(new Insets(1, 1, 1, 1));
		dsPanel.add(btNew);
		dsPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		dsPanel.add(btProperties);
		// The key button is always built and wired but only added to the panel when
		// includeKeySetter is set.
		if (this.includeKeySetter) 
		{			
			dsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			dsPanel.add(btSetKeys);
		}
		add(dsPanel);
		// The combo listeners are attached only after initCB, so selections made while filling the
		// list reach neither the outer listener nor the DatasourceChangedListeners.
		initCB();
		this.cbDatabase.addActionListener(listener); this.cbDatabase.addActionListener(this);
		this.cbDatabase.setActionCommand(COMMAND_SELECT_DATASOURCE);
	}

	/**
	 * Rebuilds the combo and dsList from scratch, so it can be rerun. For a virtual old datasource
	 * the list keeps only non-virtual entries plus the one whose id matches it, moved to index 0;
	 * every candidate then still goes through the filters in addDatasource.
	 */
	private void initCB() {
		this.cbDatabase.removeAllItems();
		if (showPrompt || oldDS == null)
			cbDatabase.addItem(prompt);
		dsList = new Vector<Datasource>();
		try {
			Collection<Datasource> datasources = null;
			if (oldDS != null && oldDS.isVirtual()) {
				datasources = new Vector<Datasource>();
				Collection<Datasource> allDatasources = 
						tcon.getDatasources(true, true).values();
				// all non-virtual datasources, plus the old virtual one at the top
				for (Datasource ds : allDatasources) {
					if (!ds.isVirtual())
						datasources.add(ds);
					else if (ds.getId() == oldDS.getId())
						((Vector)datasources).add(0, ds);
				}
			} else
				datasources = 
					tcon.getDatasources(true, false).values();
			for (Datasource ds : datasources) {
				addDatasource(ds);
			}
		}catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			// Retries the whole load once the session handler reports success; the retry starts by
			// clearing the combo, so no entry is doubled.
			if (RBException.handleExpiredSessionException(e, tcon))
				initCB(); // retry if login was ok
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}

	/**
	 * Only the combo is toggled; the buttons and the panel itself keep their state.
	 */
	public void setEnabled(boolean enabled) {
		cbDatabase.setEnabled(enabled);
	}

	public Collection<Datasource> getDatasources() {
		return dsList;
	}

	/**
	 * Only repaints; nothing is reloaded from the connection.
	 */
	public void refreshDatasources() {
		cbDatabase.repaint();
	}

	public void setSelectedDS(Datasource oldDS) {
		boolean alreadyInList=false;
		for (Datasource ds : dsList) {
			if (ds.getId() == oldDS.getId()) {
				alreadyInList=true;
				break;
			}
		}
		// oldDS is set before addDatasource so its identity check puts this entry first after any
		// prompt. If the filters reject it, the non-editable combo ignores setSelectedItem and
		// keeps its selection.
		this.oldDS = oldDS;
		if (!alreadyInList)
			this.addDatasource(oldDS);
		this.cbDatabase.setSelectedItem(oldDS);
		refreshDatasources();
	}

	/**
	 * Skips a datasource whose id is already listed. dsType 0 and 2 accept any database type;
	 * other values need the type's general type to equal dsType. A passing datasource is then
	 * dropped unless its type is cause-enabled or includeNonCause is set.
	 */
	public void addDatasource(Datasource newDS) 
	{

		boolean alreadyInList = false;
		for (Datasource ds : dsList) {
			if (ds.getId() == newDS.getId()) {
				alreadyInList = true;
				break;
			}
		}
		if (!alreadyInList) {
			if (dsType == 0 
					|| dsType == 2)
			{
				if (!newDS.getDatasourceType().isDatabaseType())
					// dont add
					return;
			} else if (this.dsType != newDS.getDatasourceType().
					getGeneralType())
				return;
			// Example: with the prompt at index 0 and two entries after it, the old datasource
			// goes to index 1, ahead of both; without the prompt it goes to index 0. This
			// placement uses object identity, while the selection below matches by id.
			if (
					newDS.getDatasourceType().isCauseEnabled() 
					|| includeNonCause
					) {
				// keep the old datasource at the top, below the prompt if one is shown
				if (newDS == oldDS)
					this.cbDatabase.insertItemAt(newDS,
							cbDatabase.getItemCount() > 0 && cbDatabase.getItemAt(0) == prompt ? 1 : 0);
				else
					this.cbDatabase.addItem(newDS);
				dsList.add(newDS);
				if (oldDS != null && 
						oldDS.getId() == newDS.getId())
					this.cbDatabase.setSelectedItem(newDS);
			}
		}
	}

	/**
	 * Shows item 0, the prompt when one is present, and disables both optional buttons; the
	 * disabling comes after the selection, so it holds even if the combo action handler just
	 * enabled them.
	 */
	public void resetSelectedDS() {
		this.cbDatabase.setSelectedIndex(0);
		this.btSetKeys.setEnabled(false);
		this.btProperties.setEnabled(false);
		this.refreshDatasources();
	}

	public Datasource getSelectedDS() {
		if (this.cbDatabase.getSelectedItem() instanceof Datasource)
			return (Datasource)this.cbDatabase.getSelectedItem();
		else
			return null;
	}

	public void setDatasourceComboToolTip(String toolTip) {
		this.cbDatabase.setToolTipText(toolTip);
	}

	/**
	 * For the combo, set-keys follows whether a datasource is selected and properties is enabled
	 * only for a non-virtual one. When showPrompt is false, a prompt that was added because there
	 * was no old datasource is removed at the first combo action.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == cbDatabase) 
		{
			if (includeKeySetter) 
			{			
				if (getSelectedDS() == null)
					btSetKeys.setEnabled(false);
				else
					btSetKeys.setEnabled(true);
			}
			if (getSelectedDS() != null && !getSelectedDS().isVirtual())
				btProperties.setEnabled(true);
			else
				btProperties.setEnabled(false);
			if (!showPrompt && 
					cbDatabase.getItemAt(0) == prompt)
				cbDatabase.removeItemAt(0);
			// notify any other listeners
			notifyListeners(getSelectedDS());
		} else if (event.getSource() == btNew) {
			addNewDatasource();
		} else if (event.getSource() == btSetKeys) {
			if (getSelectedDS() != null) {
				DatasourceMapKeysAction action = new DatasourceMapKeysAction();
				action.simulateActionPerformed(tcon, getSelectedDS());
			}
		} else if (event.getSource() == btProperties && getSelectedDS() != null) {
			DatasourcePropertiesAction action = new DatasourcePropertiesAction();
			action.simulateActionPerformed(tcon, getSelectedDS());
			// Repaints so the renderer shows any edits made in the properties dialog.
			cbDatabase.repaint();
		}
	}

	/**
	 * Returns null, leaving the combo unchanged, when the mediator yields no datasource. A new one
	 * is added straight to the combo rather than through addDatasource, so it skips the filters
	 * and is not put into dsList.
	 */
	public Datasource addNewDatasource() {

		Datasource ds = RBMediator.getInstance().newDatasource(tcon, dsType);
		if (ds != null)
		{
			cbDatabase.addItem(ds);
			// selecting fires the combo action, which notifies the other listeners
			cbDatabase.setSelectedItem(ds);
		}
		return ds;
	}

	/**
	 * Listeners live in a HashSet: adding one twice has no effect, and the order of notification
	 * is not defined.
	 */
	public void addDatasourceChangedListener(DatasourceChangedListener l) {
		listeners.add(l);
	}

	public void removeDatasourceChangedListener(DatasourceChangedListener l) {
		listeners.remove(l);
	}

	private void notifyListeners(Datasource newDS) {
		for (DatasourceChangedListener l : listeners) {
			l.datasourceChanged(newDS);
		}
	}

	/**
	 * Receives the selected datasource after each combo action, or null while the prompt is
	 * selected.
	 */
	public interface DatasourceChangedListener {
		public void datasourceChanged(Datasource newDS);
	}


}
