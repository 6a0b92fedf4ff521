/*
 * Shows a dialog with one row per datasource binding of one or more rules, where the user picks a
 * replacement datasource, auto-matches one, or edits the mappings explicitly. The constructor
 * first clears bindings to virtual datasources. It then builds a DependencyPanel, which loads all
 * datasources through the connection and creates one BindingControlPanel per binding. Each row
 * files its combo box under a datasource general type, so a datasource made with the New
 * Datasource button shows up in every compatible list. Changing a row swaps its binding for one
 * fetched from the connection and recomputes the OK button, which stays enabled only while no
 * binding is worse than a warning. process sends the rows' current bindings and records whether
 * the remap succeeded.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Displays a dialog which allows the remapping of datasource
 * dependencies stored in an existing rule.
 */

public class RemapDatasourcesDialog extends RBDialogNew {
	
	/**
	 * Key for a combo box client property that records whether the row's dependency is a cause, so
	 * addNewDS can skip datasource types that are not cause-enabled.
	 */
	public enum DatasourceComboProperty {
		IS_CAUSE;
	}
	
	/**
	 * Bindings supplied by the caller; virtual ones are cleared in place during construction, and
	 * each binding becomes the starting binding of one row.
	 */
	private Set<DatasourceBinding> bindings;
	/**
	 * Replaced as a whole by the map the connection returns in DependencyPanel.getDatasources;
	 * stays empty if that call throws.
	 */
	private Map<Integer, Datasource> datasources = new HashMap<Integer, Datasource>();
	private DependencyPanel innerPanel;
	/**
	 * Set only after the server call in process returns without an exception; read through
	 * remapCompleted().
	 */
	private boolean remapCompleted = false;
	
	public RemapDatasourcesDialog(JFrame parent, TsunamiConn t, Set<DatasourceBinding> b)
	{
		super(parent, "Remap Rule Datasources", t, true, false);
		
		// bindings must be assigned before unbindVirtual and init, because both read it; init
		// packs and shows the dialog, so it runs last.
		bindings = b;		
		setLocationRelativeTo(parent);
		setResizable(false);
		unbindVirtual();
		init();
	}

	/*
	 * Bindings to virtual datasources are not kept,
	 * so break all those bindings
	 */
	private void unbindVirtual()
	{
		for (DatasourceBinding br : bindings)
		{
			// The cast assumes every non-null bind object here is a Datasource.
			if (br.getBindObject() != null && ((Datasource)br.getBindObject()).isVirtual()) 
				unbind(br);
		}
	}
	
	/**
	 * Depth-first: children are cleared before the node itself, so a whole subtree of bindings
	 * loses its bound objects; a binding with no children only has its own bind object nulled.
	 */
	private void unbind(Binding b)
	{
		for (Binding br : b.getChildren())
		{
			unbind(br);
		}
		b.setBindObject(null);
	}
	
	private void init()
	{
		// Building the panel loads the datasources and creates every row; until this assignment,
		// validateInput returns false.
		innerPanel = new DependencyPanel();		
		RBPanel depsPanel = new RBPanel(new BorderLayout());
		depsPanel.setBorder(BorderFactory.createTitledBorder("Datasources used in rule(s)"));		
		// Caps the preferred height at 215 pixels and, when the content is taller, widens by 20
		// for the vertical scrollbar: content of 400x600 is reported as 420x215, while 400x200 is
		// left unchanged.
		JScrollPane sp = new JScrollPane(innerPanel) {
			private static final int MAX_HEIGHT = 215;
			private static final int SCROLLBAR_WIDTH = 20;
			
			public Dimension getPreferredSize()
			{
				Dimension preferredSize = super.getPreferredSize();
				if (preferredSize.height > MAX_HEIGHT)
				{
					return new Dimension(preferredSize.width + SCROLLBAR_WIDTH, MAX_HEIGHT);
				}
				else
				{
					return preferredSize;
				}
			}
		};
		depsPanel.add(sp, BorderLayout.CENTER);
		
		RBPanel buttonPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Replaces the left-aligned layout passed to the constructor, so the buttons end up
		// centred.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JButton newDS = new JButton("New Datasource", RBResourceManager.getImageResource("datasource_db_new.gif"));
		newDS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) 
			{
				// A null result means no datasource was created and nothing is added; otherwise it
				// is appended to every tracked combo of its general type.
				Datasource newDS = RBMediator.getInstance().newDatasource(tcon, -1);
				if (newDS != null)
					innerPanel.addNewDS(newDS);
			}
		});
		buttonPanel.add(newDS);

		RBPanel wrapper = new RBPanel(new BorderLayout());
		wrapper.add(depsPanel, BorderLayout.CENTER);
		wrapper.add(buttonPanel, BorderLayout.SOUTH);
		
		// Sets the OK button from the rows already built, before the dialog is shown.
		updateOkButton();
		setHeader(RBResourceManager.getImageResource("remap_header.gif").getImage(), "Remap Rule Datasources", 
		"Allows datasources used in rules to be changed.");	
		setMainComponent(wrapper);
		
		pack();
		// Centred again after pack, because the final size is known only now.
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
	
	protected void updateOkButton()
	{
		if (!validateInput())
		{
			ok.setEnabled(false);
		}
		else
		{
			ok.setEnabled(true);
		}
	}
		
	/**
	 * Every row's binding must have a status no worse than warning; an empty set of rows passes,
	 * and so does a row whose status is warning.
	 */
	protected boolean validateInput()
	{
		if (innerPanel == null)
			return false;
			
		for (DatasourceBinding b : innerPanel.getCurrentBindings())
		{
			if (b.getState().status().worseThan(Binding.Status.warning))
			{
				return false;
			}
		}
		
		return true;
	}
		
    protected void process()
    {
    	try {
    		// Sends each row's current binding, which after rebinds may be a different object from
    		// the one passed to the constructor.
    		tcon.remapRuleDatasources(innerPanel.getCurrentBindings());
    		remapCompleted = true;
    	} catch (ExpiredSessionException e) {
    		// When the handler reports the session was restored, the whole process is retried;
    		// that inner call also hides and disposes the dialog before this one does.
    		if (RBException.handleExpiredSessionException(e, tcon))
    		{
    			process();
    		}
    	} catch (AuthorizationException e) {
    		RBException.handleAuthorizationException(e);
    	} catch (UnexpectedException e) {
    		RBException.handleGlobalError(e);
    	}     		

        // Runs whether or not the call succeeded, so a failed remap still closes the dialog,
        // leaving remapCompleted false.
        setVisible(false);
        dispose();

    }
    
    public boolean remapCompleted()
    {
        return remapCompleted;
    }
    
    private class DependencyPanel extends JPanel
    {    	
    	/**
    	 * Combo boxes grouped by datasource general type: 0 for db, 1 for ldap and 3 for http, as
    	 * assigned in initDSComboBox.
    	 */
    	private Map<Integer, Set<RBComboBox>> dsComboBoxes;
    	/**
    	 * One entry per binding; getCurrentBindings and the OK-button check read bindings from
    	 * these rows.
    	 */
    	private Set<BindingControlPanel> bindingControls;
    	
    	
    	public DependencyPanel()
    	{
    		bindingControls = new HashSet<BindingControlPanel>();
    		dsComboBoxes = new HashMap<Integer, Set<RBComboBox>>();
        	init();
    	}
    	    	
    	/*
         * Loads the datasources and builds one control row per binding.
         */
        private void init()
        {
        	// Datasources must load before the rows are built, since each row fills its combo from
        	// them.
        	getDatasources();
        	
        	BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
        	setLayout(layout);
        	initTable();
        	// JPanel has no pack method, so this call resolves to the enclosing dialog's pack.
        	pack();
        }
        
        private Set<DatasourceBinding> getCurrentBindings()
        {
        	// Reads the binding each row holds now, which reflects auto-matches, combo changes and
        	// explicit edits.
        	HashSet<DatasourceBinding> currentBindings = new HashSet<DatasourceBinding>();
        	for (BindingControlPanel controls : bindingControls)
        	{        		
        		currentBindings.add(controls.binding);        		
        	}
        	return currentBindings;
        }
        
        private void getDatasources()
    	{
    		try {
    			datasources = tcon.getDatasources(true);
    		} catch (AuthorizationException e) {
    			RBException.handleAuthorizationException(e);
    		} catch (ExpiredSessionException e) {
    			// On a restored session the load is retried; otherwise the datasource map keeps
    			// its previous contents.
    			if (RBException.handleExpiredSessionException(e, tcon))
    			{
    				getDatasources();
    			}
    		} catch (UnexpectedException e) {
    			RBException.handleGlobalError(e);
    		}
    	}

        private void initTable()
        {          
            for (DatasourceBinding binding : bindings)
            {
            	BindingControlPanel controls = new BindingControlPanel(binding);
            	add(controls);
            	bindingControls.add(controls);
            }
            
        }
        
        private void trackComboBox(RBComboBox cb, int type)
        {
        	// Creates the set for a general type the first time a combo of that type is tracked.
        	if (dsComboBoxes.get(type) == null)
            {
                dsComboBoxes.put(type, new HashSet<RBComboBox>());
            }
            dsComboBoxes.get(type).add(cb);
        }
        
        public void addNewDS(Datasource newDS)
        {        	
	        // Types with no tracked combo boxes are ignored, so a new datasource of such a type
	        // appears in no list.
	        Set<RBComboBox> comboBoxes = dsComboBoxes.get(newDS.getDatasourceType().getGeneralType());
	        if (comboBoxes != null)
	        {
		        for (RBComboBox cb : comboBoxes)
		        {
		        	Boolean isCause = (Boolean)cb.getClientProperty(DatasourceComboProperty.IS_CAUSE);
		        	// Applies the same cause filter as initDSComboBox, so cause rows only list
		        	// cause-enabled datasource types.
		        	if (isCause && !newDS.getDatasourceType().isCauseEnabled())
		        		continue;
		        	cb.addItem(newDS);
		        }
	        }
        }
        
        private class BindingControlPanel extends JPanel implements ActionListener
        {
        	DatasourceBinding binding;
        	boolean dirty; // keeps track of explicitly bound changes in this particular panel
        	
        	JLabel statusLabel;
        	JLabel messageLabel;
        	JLabel detailsLabel;
        	JLabel linkLabel;
        	RBComboBox datasourceCombo;
        	JButton autoMatchButton;
        	
        	public BindingControlPanel(DatasourceBinding b)
        	{
        		binding = b;
        		dirty = false;        		
        		        		
        		DatasourceDependency dep = (DatasourceDependency)binding.getDependency();
                // TableLayout columns: status icon 20, dependency name 285, combo 205, a 5-pixel
                // gap, auto-match button 20, then the rest; rows are 20, 15 and 15 high. Cells
                // below are addressed as "column,row".
                double[][] size = {{20.0, 285.0, 205.0, 5.0, 20.0, TableLayout.FILL}, {20.0, 15.0, 15.0}};
                setLayout(new TableLayout(size));
                setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                
                statusLabel = new JLabel();
                // Reads binding, which must be set first.
                updateStatusLabel();
                add(statusLabel, "0,0");
                
                // Stays null for dependency types other than db, ldap and http, so such labels
                // show no icon.
                ImageIcon depIcon = null;
                if (dep.getDependencyType().equals("db"))
                {
                    depIcon = RBResourceManager.getImageResource("datasource_db_plain.gif");
                }
                else if (dep.getDependencyType().equals("ldap"))
                {
                    depIcon = RBResourceManager.getImageResource("datasource_ldap_plain.gif");
                }
                else if (dep.getDependencyType().equals("http"))
                {
                	depIcon = RBResourceManager.getImageResource("datasource_webdav_plain.gif");
                }
                // The label is HTML so that a cause dependency can be marked in italics next to
                // its name.
                String depName = "<html>" + dep.getName();
                String comboInfo = "";
                if (dep.isCause())
                {
                    depName += " <i>[cause]</i>";
                    comboInfo = "<html>&nbsp;Showing real-time systems only</html>";
                }
                depName += "</html>";
                JLabel depLabel = new RBLabel(depName, depIcon);
                add(depLabel, "1,0");   
                
                datasourceCombo = new RBComboBox("<select one>");
                add(datasourceCombo, "2,0");
                JLabel comboInfoLabel = new JLabel(comboInfo);
                // Shrinks the hint text to 10 point and then forces a plain style; messageLabel
                // and linkLabel reuse this font.
                comboInfoLabel.setFont(comboInfoLabel.getFont().deriveFont(10.0f));
                comboInfoLabel.setForeground(Color.GRAY);
                comboInfoLabel.setFont(comboInfoLabel.getFont().deriveFont(Font.PLAIN));
                add(comboInfoLabel, "2,1");
                                
                autoMatchButton = new JButton(RBResourceManager.getImageResource("rule_datasource_automap.gif"));
                autoMatchButton.setToolTipText("AutoMatch Datasource");
                add(autoMatchButton, "4,0");

                JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                messageLabel = new JLabel();
                messageLabel.setFont(comboInfoLabel.getFont());
                updateMessageLabel();
                messagePanel.add(messageLabel);
                add(messagePanel, "1,1");

                // Only db rows get an enabled auto-match button and the link and details labels;
                // other rows leave linkLabel and detailsLabel null, which is why update refreshes
                // them only for db.
                if (!dep.getDependencyType().equals("db"))
                {
                	autoMatchButton.setEnabled(false);
                }                                
                else
                {
                    JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                    linkLabel = new JLabel();
                    initLinkLabel();
                    updateLinkLabel();
                    detailsLabel = new JLabel();
                    detailsLabel.setFont(messageLabel.getFont());
                    updateDetailsLabel();
                    linkPanel.add(linkLabel);
                    linkPanel.add(detailsLabel);
                    add(linkPanel, "1,2");
                }            
                                
                // The combo is filled and its selection set before the listeners are attached, so
                // the initial selection does not trigger a rebind.
                initDSComboBox();    			
            	    			
        		datasourceCombo.addActionListener(this);
        		autoMatchButton.addActionListener(this);
        	}
        	
        	private void initLinkLabel()
            {    
        		linkLabel.setFont(messageLabel.getFont());
        		linkLabel.setForeground(Color.BLUE);
        		linkLabel.addMouseListener(new MouseAdapter()
        		{     
        			public void mouseClicked(MouseEvent e)
                    {	         			
        				// The link only acts on a mapped binding, matching updateLinkLabel, which
        				// blanks the text when the binding is unmapped.
        				if (binding.getState().status() != Binding.Status.unmapped)
        				{
        					doExplicitBind();
        				}
                    }
        			public void mouseEntered(MouseEvent e) 
                    {
        				if (binding.getState().status() != Binding.Status.unmapped)
        				{
        					getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        				}
                    }
                    public void mouseExited(MouseEvent e) 
                    {
                    	// Always restores the default cursor, even if mouseEntered left it
                    	// unchanged.
                    	getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }         			
        		});
            }
            
            private void initDSComboBox()
            {
                DatasourceDependency dep = (DatasourceDependency)binding.getDependency();
                Datasource bindingDS = (Datasource)binding.getBindObject();
                // Read back by addNewDS to decide whether a new datasource may be added to this
                // combo.
                datasourceCombo.putClientProperty(DatasourceComboProperty.IS_CAUSE, new Boolean(dep.isCause()));
                datasourceCombo.setEditable(false);  
                boolean bindingDSMatched = false;
                // Registers the combo under general type 0 for db, 1 for ldap and 3 for http;
                // other dependency types are not tracked.
                if (dep.getDependencyType().equals("db"))
                {
                    trackComboBox(datasourceCombo, 0);
                }
                else if (dep.getDependencyType().equals("ldap"))
                {
                    trackComboBox(datasourceCombo, 1);
                }
                else if (dep.getDependencyType().equals("http"))
                {
                	trackComboBox(datasourceCombo, 3);
                }
                for (Datasource ds : datasources.values())
                {
                    // A db dependency accepts general type 0, and a cause dependency additionally
                    // requires a cause-enabled type.
                    if (ds.getDatasourceType().getGeneralType() == 0 && dep.getDependencyType().equals("db") 
                    		&& (!dep.isCause() || ds.getDatasourceType().isCauseEnabled()))
                    {
                        datasourceCombo.addItem(ds);
                    }
                    else if (ds.getDatasourceType().getGeneralType() == 1 && dep.getDependencyType().equals("ldap"))
                    {
                        datasourceCombo.addItem(ds);
                    }
                    else if (ds.getDatasourceType().getGeneralType() == 3 && dep.getDependencyType().equals("http"))
                    {
                    	datasourceCombo.addItem(ds);
                    }
                	// got a match, so select it
                    if (!bindingDSMatched && bindingDS != null && bindingDS.getId() == ds.getId())
                    {
                        datasourceCombo.setSelectedItem(ds);
                        bindingDSMatched = true;
                    }
                }
                
                if (!bindingDSMatched)
                {
                	// With no matching datasource, nothing is selected, which leaves the row
                	// waiting for a choice.
                	datasourceCombo.setSelectedIndex(-1);
                }
            }	
            
            /**
             * Refreshes the status icon, combo selection and message; the link and details labels
             * exist only on db rows.
             */
            public void update()
            {
            	updateStatusLabel();
            	updateDSCombo();
            	updateMessageLabel();
            	if (binding.getDependency().getDependencyType().equals("db"))
            	{
            		updateLinkLabel();
            		updateDetailsLabel();
            	}
            }
            
            /**
             * Replaces the row's binding, redraws it, and then rechecks all rows for the OK
             * button, because one changed binding can enable or disable it.
             */
            public void setBinding(DatasourceBinding b)
            {
            	binding = b;
            	update();
            	updateOkButton();
            }
            
            /**
             * Precedence: any error shows the error icon, then a status worse than warning shows
             * incomplete, then any warning shows warn; otherwise ok.
             */
            public void updateStatusLabel()
            {
            	if (binding.getErrorCount() > 0)
                {
            		statusLabel.setIcon(RBResourceManager.getImageResource("status_error.gif"));
                }
            	else if (binding.getState().status().worseThan(Binding.Status.warning))
                {
            		statusLabel.setIcon(RBResourceManager.getImageResource("status_incomplete.gif"));
                }
                else if (binding.getWarningCount() > 0)
            	{
                	statusLabel.setIcon(RBResourceManager.getImageResource("status_warn.gif"));
            	}
                else
                {
                	statusLabel.setIcon(RBResourceManager.getImageResource("status_ok.gif"));
                }
            }
            
            /**
             * Unmapped rows show a grey prompt, and non-db rows show nothing. Db rows show the
             * field counts: 3 of 5 fields with 1 error and 0 warnings reads "3 of 5 fields mapped
             * with 1 error and 0 warnings."
             */
            public void updateMessageLabel()
            {
            	if (binding.getState().status() == Binding.Status.unmapped)
                {            	        
                	messageLabel.setForeground(Color.GRAY);
                    messageLabel.setText("<html>&nbsp;Please select a datasource from the drop-down.</html>");
                    return;
                }
            	else if (!binding.getDependency().getDependencyType().equals("db"))
            	{
            		messageLabel.setText("");
            		return;
            	}
                messageLabel.setForeground(Color.BLACK);
                int numErrors = binding.getErrorCount();
                // The plural is used for every count except exactly 1, so 0 gives "0 errors".
                String errorString = numErrors + " error" + (numErrors != 1? "s": "");
                int numWarnings = binding.getWarningCount();
                String warningString = numWarnings + " warning" + (numWarnings != 1? "s": "");
                Binding.CompletionFraction completionFraction = binding.getCompletionFraction();
                String text = "<html>&nbsp;" + completionFraction.completed + " of " + completionFraction.total + " fields mapped with " 
                + errorString + " and " + warningString + ".</html>";
                messageLabel.setText(text);            		
            }
            
            public void updateLinkLabel()
            {
            	if (binding.getState().status() == Binding.Status.unmapped)
                	linkLabel.setText("");
            	else            		
            		linkLabel.setText("<html>&nbsp;<u>Click here</u></html>");
            }
            
            /**
             * Completes the "Click here" link text: "for details." when the status is ok, "to
             * resolve." for any other mapped status, and nothing when unmapped.
             */
            public void updateDetailsLabel()
            {
            	if (binding.getState().status() == Binding.Status.unmapped)
            	{
            		detailsLabel.setText("");
            	}
            	else if (binding.getState().status() == Binding.Status.ok)
            	{
            		detailsLabel.setText(" for details.");
            	}
            	else
            	{
            		detailsLabel.setText(" to resolve.");
            	}
            }
            
            public void updateDSCombo()
            {
                Datasource bindingDS = (Datasource)binding.getBindObject();
	            Datasource currentDS = (Datasource)datasourceCombo.getSelectedItem();
	            // Reselects only when the combo's current item differs by id from the binding's
	            // datasource, or when nothing is selected.
	            if (currentDS == null || currentDS.getId() != bindingDS.getId())
	            {
	            	selectDS(bindingDS);
	            }	            
            }
            
            /**
             * A null datasource clears the selection; otherwise the first item with the same id is
             * selected, and if none matches, the selection is left as it was.
             */
            public void selectDS(Datasource ds)
            {
            	if (ds == null) 
            	{
            		datasourceCombo.setSelectedIndex(-1);
            		return;
            	}
            	for (int i = 0; i < datasourceCombo.getItemCount(); i++)
            	{
            		Datasource tempDS = (Datasource)datasourceCombo.getItemAt(i);            				
            		if (tempDS.getId() == ds.getId())
            		{            			
            			datasourceCombo.setSelectedIndex(i);
            			break;
            		}
            	}
            }

            
            /**
             * Asks the connection for a binding of this row's dependency to ds; actionPerformed
             * passes null for auto-match. A null result keeps the old binding and clears the
             * combo.
             */
            private void getNewBinding(Datasource ds)
            {            	
            	DatasourceDependency dep = (DatasourceDependency)binding.getDependency();
            	
            	try {
        			DatasourceBinding newBinding = tcon.getBinding(dep, ds);
        			if(newBinding == null)
        			{
        				// Clearing the selection fires another combo event, which actionPerformed
        				// ignores because the selected item is null.
        				datasourceCombo.setSelectedItem(null);
        				Trace.debug("automatch failed");
        				return;
        			}
        			setBinding(newBinding);
        			// A freshly fetched binding has no explicit edits, so the row is no longer
        			// dirty.
        			dirty = false;
        		} catch (ConnectException e) {
        			RBOptionPane.showMessageDialog(this,
        					"Could not connect to the selected datasource.<br>Error reported: " + e.getMessage(),
        					"Could not connect",
        					JOptionPane.ERROR_MESSAGE);
        			Trace.warn("RemoteSQLException: " + e.getMessage());
        		} catch (ExpiredSessionException e) {
        			if (RBException.handleExpiredSessionException(e, tcon))
        			{
        				getNewBinding(ds);
        			}
        		} catch (AuthorizationException e) {
        			RBException.handleAuthorizationException(e);
        		} catch (UnexpectedException e) {
        			RBException.handleGlobalError(e);
        		} 
            }
 		
            private void doExplicitBind()
        	{    		    		    		    	    		
        		// The dialog edits a clone, so cancelling or making no change leaves the row's
        		// binding untouched.
        		DatasourceBinding clone = (DatasourceBinding)binding.clone(); 
        		ExplicitBindDialog explicitBindDialog = new ExplicitBindDialog(RemapDatasourcesDialog.this, tcon, clone);
        		// Only an OK result that reports changes replaces the binding, and it marks the
        		// row dirty so later rebinds ask before discarding those edits.
        		if (explicitBindDialog.getResult() == ExplicitBindDialog.RESULT_OK && explicitBindDialog.isDirty())
        		{
        			dirty = true;
        			setBinding(explicitBindDialog.getBinding());
        		}
        	}
        	
            private boolean confirmDiscardChanges()
            {
            	Thread.currentThread();
				Thread.dumpStack();
            	String title = "Confirm Discard Changes";
            	String message = "<html>If this dependency is mapped to a new Datasource, all explicit mappings will be lost." +
            			"<br>Do you wish to discard changes?</html>"; 
            	JLabel messageLabel = new JLabel(message);
            	messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN));
            	
        		int result = JOptionPane.showConfirmDialog(this, messageLabel, title, JOptionPane.YES_NO_OPTION, 
        				JOptionPane.WARNING_MESSAGE);
        
        		// Only an explicit Yes returns true; No or closing the dialog keeps the explicit
        		// mappings.
        		if (result != JOptionPane.YES_OPTION)
        		{
        			return false;
        		}
        		else
        		{
        			return true;
        		}
            }
        	
        	public void actionPerformed(ActionEvent e)
            {     
            	// The button triggers an auto-match and the combo triggers a rebind to the chosen
            	// datasource; both ask first when the row holds explicit edits.
            	if (e.getSource() instanceof JButton)
            	{            		
            		if (dirty && !confirmDiscardChanges())
                    	return;
            		
            		// The work runs inside an RBWorker labelled with a wait message, and cleanup
            		// is called after the binding request returns.
            		new RBWorker("Auto matching. Please wait")
            		{
            			public Object getBusy()
            			{
            				getNewBinding(null);
            				cleanup();
            				return null;
            			}
            		};
            	}
            	else if (e.getSource() instanceof RBComboBox)
            	{       
            		// short-circuit for index changes which follow automatches
            		if (datasourceCombo.getSelectedItem() == null)
            			return;
            		// Picking the datasource already bound does nothing; this also absorbs the
            		// event fired when selectDS restores the combo after a binding update.
            		if (binding.getBindObject() != null && ((Datasource)datasourceCombo.getSelectedItem()).getId() == binding.getBindObject().getId())
            			return;
	            	if (dirty && !confirmDiscardChanges())
	            	{
	            		// When the user keeps the edits, the combo is reset to the bound
	            		// datasource; the event this fires stops at the same-datasource check
	            		// above.
	            		Datasource ds = (Datasource)binding.getBindObject();
	            	    selectDS(ds);
	            		return;
	            	}

					new RBWorker("Checking status. Please wait")
            		{
            			public Object getBusy()
            			{            				
            				getNewBinding((Datasource)datasourceCombo.getSelectedItem());
            				cleanup();
            				return null;
            			}
            		};	            
            	}
            }
        }
    }
}
