package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTable;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.util.SVParser;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * User defined function definition dialog.
 * Allows the creation and/or modification of key/value translation tables
 * with an optional default value.
 *
 * Attribute Summary:
 *      KeyValueFunction function
 *
 * Description:
 * Allows full editing of user-defined key/value function objects.
 * If no function object is passed upon construction (as is the case when this object is
 * used to <b>create</b> a new function), <b>bNew</b> is set to true;
 * otherwise, the specified function is displayed for editing.
 * <p>
 * When the user confirms the dialog to create a function (or update an existing one)
 * the method <b>process()</b> is invoked, the function is written to the server
 * and the object lock is released.
 * </p>
 * <p>
 * The <b>createFunction()</b> method creates a KeyValueFunction object to be sent to the server
 * using the function editing information currently in the attribute fields of
 * this dialog.
 * </p>
 */
public class RBTransformFrame extends ObjectDialog implements ActionListener, KeyListener
{
    private JFrame parent;
    private MappingCellEditor editor;
    private RBTextArea taDesc;
    private JScrollPane scrollPane, descPane;
    private RBCheckBox cbCaseSensitive, cbTrim;
    private RBTextField tfDefaultValue;
    private RBTable table;
    private JButton btImport, btClear;
    
    protected KeyValueFunction function;
    protected TsunamiConn tcon;
    protected boolean bNew;
    protected String name;
    protected String description;
    
    /**
     * Used to create a new function if <i>function</i> is null.
     * <i>function</i> to <b>update</b> otherwise.
     * @param tcon TsunamiConn object for server comunication.
     * @param function Functin to edit or <b>null</b> to create a new function.
     */  
	public RBTransformFrame(TsunamiConn tcon, KeyValueFunction function, JFrame parent)
	{
		// The title passed here is replaced just below, once it is known whether a function was
		// given.
		super(parent, "New User Function", tcon, true, false, function);
		
		this.parent = parent;
		this.tcon = tcon;
		this.function = function;
		
		if (function == null)
		{		
			bNew = true;
			setTitle("New User Function");
		}
		else
		{  
			bNew = false;
			setTitle("User Function Properties - " + function.getLongName());
		}
		
		setSize(500,540);
		setLocationRelativeTo(parent);
		setResizable(false);
		init();
	}


	public void process()
	{
		// Starting an edit makes JTable stop any edit already in progress, so the last typed value
		// reaches the model before createFunction() reads the mappings.
		table.editCellAt(0,0);

		//backup current function values
		KeyValueFunction oldFunction = null;
        if (!bNew) oldFunction = (KeyValueFunction) function.clone();
		
        try 
        {
			if (bNew) 
			{
				// The mappings are gathered before the name prompt; the placeholder name from
				// createFunction() is replaced by the entered name.
				function = createFunction();
				
				String name = RBOptionPane.showInputDialog(this, "Enter a name for the new function:", "Name New User Function", JOptionPane.PLAIN_MESSAGE);
				
				//cancelled out of name dialog
				if (name == null) return;
				
				//check name validity
				if (verifyName(name)) 
				{
					function.setName(name);
				}
				else
				{
					// An invalid name re-runs the whole save, which prompts for a name again; the
					// return stops this call from carrying on after the nested one has finished.
					process();
					return;
				}
			}
			else
			{
	            // Edited values are copied onto the existing object rather than replacing it, so
	            // its name and any fields createFunction() does not build are kept.
	            KeyValueFunction ut = createFunction();
	            function.setDescription(ut.getDescription());
	            function.setDefaultValue(ut.getDefaultValue());
	            function.setCaseSensitive(ut.isCaseSensitive());
	            function.setTrimWhiteSpace(ut.isTrimWhiteSpace());
	            function.setMappings(ut.getMappings());
			}
			
			//send it to the server
            function = (KeyValueFunction) tcon.addOrUpdateUserFunction(function);
            
            //release our lock
            releaseLock();
            
            //close this dialog
            super.process();
        }
        catch (LockException e)
        {
            // In every catch branch super.process() is never reached, so the dialog stays open for
            // another attempt.
            restoreFunction(oldFunction);
            RBOptionPane.showMessageDialog(this, "Could not update this function because an administrator " +
                    "has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE);
            
            Trace.debug("LockException: " + e.getMessage());
        }
        catch (AuthorizationException e)
        {
        	restoreFunction(oldFunction);
        	RBException.handleAuthorizationException(e);
        }
        catch (ExpiredSessionException e)
        {
        	// After the session is renewed the whole save is retried; for a new function this also
        	// asks for the name again.
        	restoreFunction(oldFunction);
        	if (RBException.handleExpiredSessionException(e, tcon))
        		process();
        }
        catch (InvalidInputException e)
        {
            restoreFunction(oldFunction);
            RBOptionPane.showMessageDialog(parent, "Could not update function because of invalid input!<br>" + e.getMessage(),
                    "Invalid Input", JOptionPane.ERROR_MESSAGE);
            
            Trace.warn("InvalidInputException: " + e.getMessage());
        }
        catch (DuplicateEntryException e)
        {
            restoreFunction(oldFunction);
            RBOptionPane.showMessageDialog(parent, "Could not function because a function with " +
                    "this name already exists! Please pick a different name", "Duplicate Entry", JOptionPane.ERROR_MESSAGE);
            
            Trace.warn("DuplicateEntryException: " + e.getMessage());
        }
        catch (UnexpectedException e)
        {
            restoreFunction(oldFunction);
            RBException.handleGlobalError(e);
        }
    }//end process()

	private void restoreFunction(KeyValueFunction oldFunction)
	{
		if (oldFunction == null) return;
		function.setDescription(oldFunction.getDescription());
		function.setDefaultValue(oldFunction.getDefaultValue());
		function.setCaseSensitive(oldFunction.isCaseSensitive());
		function.setTrimWhiteSpace(oldFunction.isTrimWhiteSpace());
		function.setMappings(oldFunction.getMappings());
	}


	/** Handles the <i>import</i>, <i>clear</i> and <i>case sensitive</i> controls.
	 * 	Import brings up the import dialog and reads records from a delimited file,
	 * 	either updating the existing table model, or appending new entries to it.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == btImport)
		{
			//display the import dialog
			RBTransformImport ti = new RBTransformImport(this);
			
			// This is true only if the import dialog opened a reader on the chosen file.
			if (ti.isChanged())
			{
				BufferedReader bri;
				int i;
				
				// An open cell edit is stopped first so its pending value is committed and does
				// not land on a row the import has moved or cleared.
				if (table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				
				//get importfile
				bri = ti.getReader();
				
				//create parser 
				SVParser p = new SVParser(bri, ti.getDelim());
				
				//clear table if necessary
				i = ti.getOption();
				
		    	MappingTableModel model = (MappingTableModel) table.getModel();
		    	
				// Import option: 0 clears the table first, 1 overwrites existing keys, 2 keeps
				// them.
				if (i == 0)
				{
					model.clear();
				}
				
				String[] list;
				try
				{
					//process entries
					while ((list = p.decodeLine()) != null && list.length > 1)
					{
						// The flag is true for options 0 and 1; after a clear it only affects keys
						// repeated within the file.
						model.importMapping(new KeyValue(list[0], list[1]), (i == 0 || i == 1));
					}
				}
				catch (Exception e)
				{
					// Rows imported before the failure stay in the table.
					e.printStackTrace();
					RBOptionPane.showMessageDialog(this, "Unexpected end of file. " +
							"File format may not match indicated structure", 
							"Tokenize Warning", JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					try
					{
						bri.close();
					}
					catch (IOException e)
					{
						Trace.exception(e);
					}
				}
			}
		}
		
		else if (event.getSource() == btClear)
		{
			((MappingTableModel) table.getModel()).clear();
		}
		else if (event.getSource() == cbCaseSensitive)
		{
			updateCaseSensitive();
		}
	}

	private void updateCaseSensitive()
	{
		MappingTableModel mappingTableModel = (MappingTableModel)table.getModel(); 
		// The model may refuse the change; the checkbox is then reverted so it always matches the
		// model.
		if (!mappingTableModel.changeCaseSensitive(cbCaseSensitive.isSelected()))
		{
			cbCaseSensitive.setSelected(!cbCaseSensitive.isSelected());
		}		
	}
	
  public void init()
  {
		RBPanel subPanel;

		// if read-only on the container, don't bother creating this
		if (modeReadOnly && !openReadOnly) 
		{
			dispose();
			return;
		}

		RBPanel mainPane = new RBPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

		RBPanel checkPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));

		subPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		cbCaseSensitive = new RBCheckBox("Case Sensitive");
		cbCaseSensitive.setBackground(RelationshipBuilder.dialogPanelColor);
		cbCaseSensitive.setSelected(false);
		cbCaseSensitive.addActionListener(this);
		checkPanel.add(cbCaseSensitive);
		checkPanel.setBorder(BorderFactory.createEmptyBorder(10, 17, 0, 20));

		subPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		cbTrim = new RBCheckBox("Trim Whitespace");
		cbTrim.setSelected(true);
		cbTrim.setBackground(RelationshipBuilder.dialogPanelColor);
		checkPanel.add(cbTrim);

		mainPane.add(checkPanel);

		subPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		
		tfDefaultValue = new RBTextField(10);
		subPanel.add(new JLabel("Default Value"));
		subPanel.add(tfDefaultValue);
		
		subPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		mainPane.add(subPanel);
        
       mainPane.add(Box.createRigidArea(new Dimension(0,5)));
		
       scrollPane = new JScrollPane();
       
		// load table model
       loadTable();
       
       subPanel = new RBPanel(new BorderLayout());
		
       //buttons for table pane
       RBPanel topPanel = new RBPanel();
       topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
       topPanel.add(new JLabel("Key/Value Mappings:"));
       topPanel.add(Box.createHorizontalStrut(70));
		
       btClear = new JButton("Clear");
       btClear.addActionListener(this);
       topPanel.add(btClear);
       topPanel.add(Box.createHorizontalStrut(20));
		
       btImport = new JButton("Import");
       btImport.addActionListener(this);
       topPanel.add(btImport);
		
       topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
       
       subPanel.add(topPanel, BorderLayout.NORTH);
       subPanel.add(scrollPane, BorderLayout.CENTER);

		subPanel.setBorder(BorderFactory.createEmptyBorder(10, 25, 20, 25));
		
		mainPane.add(subPanel);
		
        RBPanel panel = new RBPanel(new BorderLayout());
        JLabel label = new JLabel("Description (Optional)");
        descPane = new JScrollPane();
        taDesc = new RBTextArea();
        taDesc.setLineWrap(true);
        descPane.setViewportView(taDesc);
        panel.add(label, BorderLayout.NORTH);
        panel.add(descPane, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 25, 20, 25));
        panel.setPreferredSize(new Dimension(400, 120));
        mainPane.add(panel);
		
		// Stored settings are loaded only after the table exists, so the case-sensitivity change
		// can be applied to the model afterwards.
		if (!bNew)
		{
			cbCaseSensitive.setSelected(function.isCaseSensitive());
			cbTrim.setSelected(function.isTrimWhiteSpace());
			tfDefaultValue.setText(function.getDefaultValue());
			taDesc.setText(function.getDescription());
		}

		setHeader(RBResourceManager.getImageResource("function_header.gif").getImage(), "User-Defined Function", "Create a new function or edit properties of an existing function.");
		setMainComponent(mainPane);
		
		// This applies the final checkbox state to the model, whether it is the default or the one
		// loaded from the function.
		updateCaseSensitive();
		
		setVisible(true);
	}


	/** Loads table model with mapping table contents.
	 */
	public void loadTable()
	{
		// get model
		TableModel model = new MappingTableModel(null, cbCaseSensitive.isSelected());
		// A new function starts with an empty model.
		if (!bNew && function != null)
		{
			model = new MappingTableModel(function.getMappings(), cbCaseSensitive.isSelected());
		}
		
		try
		{
			RBSortButtonRenderer renderer = new RBSortButtonRenderer();
			
			table = new RBTable(model)
			{
				public String getToolTipText(MouseEvent event)
				{
					String tipText = super.getToolTipText(event);
					// An empty tip text is turned into null, so no empty tooltip box appears.
					if(tipText == null || tipText.equals("")) return null;
					else                   return tipText;
				}
			};
			table.getTableHeader().setReorderingAllowed(false);
			
			TableColumnModel columnModel = table.getColumnModel();
			for (int index = 0; index < table.getColumnCount(); index++)
			{
			    TableColumn tableColumn = columnModel.getColumn(index);
			    // Column 0 is kept narrow; the other columns get the sort-button header.
			    if (index == 0)
			    {
			    	tableColumn.setPreferredWidth(5);
			    	tableColumn.setMaxWidth(500);
			    }
			    else 
			    {
			    	tableColumn.setPreferredWidth(150);
			    	tableColumn.setHeaderRenderer(renderer);
			    }
			}
			DefaultListSelectionModel lsm = new DefaultListSelectionModel();
			lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setSelectionModel(lsm);
			RBTableCellRenderer tcr = new RBTableCellRenderer();
			table.setDefaultRenderer(ImageIcon.class, tcr);
			table.setShowGrid(true);
			table.addKeyListener(this);
			
			// The table sits in a panel with a white spacer below it, so the scroll pane shows the
			// spacer too. Because the table is not the viewport view itself, its header is placed
			// explicitly below.
			JPanel tablePanel = new JPanel(new BorderLayout());
			tablePanel.add(table, BorderLayout.CENTER);
			JPanel spacePanel = new JPanel();
			spacePanel.setBorder(BorderFactory.createEmptyBorder(50, 0, 50, 0));
			spacePanel.setBackground(Color.white);
			tablePanel.add(spacePanel, BorderLayout.SOUTH);
			
			scrollPane.setViewportView(tablePanel);
			
			scrollPane.setColumnHeaderView(table.getTableHeader());
			scrollPane.getViewport().setBackground(Color.white);
			
			JTextField editField = new JTextField("");
			editField.setBorder(null);
			// The model listens to both the editor and the selection, so it sees every committed
			// edit and every row change.
			editor = new MappingCellEditor(editField, (MappingTableModel)table.getModel());
			table.setDefaultEditor(String.class, editor);
			
			editor.addCellEditorListener((MappingTableModel)table.getModel());
			table.getSelectionModel().addListSelectionListener((MappingTableModel)table.getModel());
			
			table.addFocusListener(new FocusListener()
			{
				public void focusGained (FocusEvent e) 
				{		
				}
				
				public void focusLost (FocusEvent e)
				{
					// Losing focus drops the selection, so the Delete key cannot act on a row the
					// user no longer sees as selected.
					table.clearSelection();
				}
			});
		}
		catch(Exception e)
		{
			// If setup fails here, table may not be assigned.
			Trace.exception(e);
		}
	}


  /**
   * Creates a function object from the current attributes of this dialog.
   * This is used to create a new function or update an existing one.
   * @return The new function object.
   */
  public KeyValueFunction createFunction()
  {
    // A LinkedHashSet keeps the table order and keeps only one of any mappings equal by
    // KeyValue.equals.
    Set<KeyValue> mappings = new LinkedHashSet<KeyValue>(((MappingTableModel) table.getModel()).getMappings());
    KeyValueFunction result = new KeyValueFunction("New Function", taDesc.getText(), tcon.getUser(),
    											tfDefaultValue.getText(), cbCaseSensitive.isSelected(), cbTrim.isSelected(), mappings);
    // An existing function keeps its id so the server updates it instead of adding a new one.
    if (!bNew)
    	result.setId(function.getId());

    result.setDescription(taDesc.getText());
    
    return result;
  }


  /**
   * Tests to make sure the name provided by the user is a valid identifier.
   * @param name The name to verify
   * @return true if the name is valid.
   */
  public boolean verifyName(String name)
  {
      // Only an empty name and a leading space character are rejected; other whitespace and
      // trailing spaces pass.
      if ((name == null) || (name.length() == 0))
      {
    	  RBOptionPane.showMessageDialog(this, "Please specify a name for this function!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
          return false;
      }

      if (name.charAt(0) == ' ')
      {
      	RBOptionPane.showMessageDialog(this, "Function name cannot begin with whitespace", "Invalid Name", JOptionPane.ERROR_MESSAGE);
          return false;
      }

      return true;
  }

  /**
   * Checks to ensure table contains at least one mapping, and that there are no duplicate keys.
   * @return true if input is valid
   */
	protected boolean validateInput()
	{
		MappingTableModel model = (MappingTableModel) table.getModel();
		// The last table row is the blank entry row, so fewer than 2 rows means no real mapping.
		if (model.getRowCount() < 2)
		{
			RBOptionPane.showMessageDialog(this, "At Least One Mapping Must Exist To Create Function", "No Data Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		HashMap hash = new HashMap();
		
		// The blank last row is skipped. Keys come from column 1 and are compared exactly,
		// whatever the case-sensitivity setting.
		for (int i = 0; i < model.getRowCount() - 1; i++)
		{
			String key = (String) model.getValueAt(i, 1);
			if (hash.containsKey(key))
			{
				// This is the 1-based row of the second occurrence; with keys "a","b","a" it
				// reports row 3.
				RBOptionPane.showMessageDialog(this, "A Duplicate Key Was Detected In Row " + (i+1), "Duplicate Key Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				hash.put(key, new Integer(i));
			}
		}
		return true;
	}
	

	public KeyValueFunction getFunction()
	{
		return function;
	}
	
	/** Delete row when delete key is pressed
	 */
	public void	keyPressed (KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
	    	MappingTableModel model = (MappingTableModel) table.getModel();
			
			// The blank entry row at the end cannot be deleted.
			if (table.getSelectedRow() == model.getRowCount() - 1) return;
			
			if (table.getCellEditor() != null)
				table.getCellEditor().stopCellEditing();
			
			int row = table.getSelectedRow();
			model.deleteRow(row);
			
			table.clearSelection();
			if (model.getRowCount() == 0 || row == model.getRowCount()) 
				;
			else
				;
			
			// The same index is selected again, so the row that moved up into the deleted row's
			// place becomes selected.
			table.getSelectionModel().addSelectionInterval(row, row);
		}
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
}//end RBTransformFrame
