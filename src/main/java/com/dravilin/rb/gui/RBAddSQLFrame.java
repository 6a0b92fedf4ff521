package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.pane.RBDBTableTreePane;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.SQLAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * This class lists the properties for the Add SQL action.
 * 
 */
public class RBAddSQLFrame extends RBActionDialog
							  implements ActionListener
{
	//image ID
	private static final String imageID = "action_sql_l.gif";

	//number of chars at start of string to check for SELECT statement
	private static final int CHARS_CHECKED_FOR_SELECT = 20;

	//text constants
	private static final String topMessage =
		"Build an SQL statement and select columns to return";
	private static final String bottomMessage =
		"Data will be assigned to the columns and referenced by the alias.";


	//connection
	private TsunamiConn tcon;
	//cause model
	private Cause cause;
	//global variables
	private LinkedList globalHash;
	//local variables
	private LinkedList localHash;
	//all variables
	private VariableHash allVariables;

	//stored the old variable
	private Variable oldVariable;

	//button(s) to display data selection window
	private JButton btInsert, btNew, btGenerate;

	//checkbox to allow multiple rows in the string
	private RBCheckBox cbMultipleRows;
	
	//variable panel
	private RBVariablePaneNew setPane;
	
	//the target datasource
	private RBDatasourcePane dsPane;
	
	//checkbox for capturing result set
	private RBCheckBox cbCaptureResult;
	
	//panels for properties and data result set
	private JPanel captureResultPanel;
	private JPanel resultSetPanel;
	
	//panel split horizontally
	private JSplitPane rightPanel;

	//SQL statement easy-panel
	private RBEmbedPane embedPane;

	//attribute pane
	private RBDataAttributePane attrPane;

	//label for set variable
	private RBLabel setLabel;

	//flag to show result set capture panel
	private boolean showingRSPanel;
	
	//flag to check for SELECT statement
	private boolean checkForSelect = true;


	//tree of tables
	private RBDBTableTreePane tableTree;
	//drag node
	private RBMutableTreeNode dragItem;

	/**
	 * Creates a new SQL action dialog.
	 */
	public RBAddSQLFrame(TsunamiConn tcon,
						 Cause cause,
						 SQLAction action,
						 LinkedList globalHash,
						 LinkedList localHash,
						 VariableHash allVariables,
						 JDialog parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		initialize(tcon, cause, action, globalHash, localHash, allVariables, parent);
	}

	public RBAddSQLFrame(TsunamiConn tcon,
						 Cause cause,
						 SQLAction action,
						 LinkedList globalHash,
						 LinkedList localHash,
						 VariableHash allVariables,
						 JFrame parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		initialize(tcon, cause, action, globalHash, localHash, allVariables, parent);
	}

	private void initialize(TsunamiConn tcon,
							Cause cause,
							SQLAction action,
							LinkedList globalHash,
							LinkedList localHash,
							VariableHash allVariables,
							Component parent)
	{
		//assign local variables
		this.tcon = tcon;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		// The action's earlier result set is kept in oldVariable, or null for a new action.
		if (action == null)
			oldVariable = null;
		else
			oldVariable = action.getResultSet();
		
		//initialize title
		if (action == null)
			setTitle("New SQL Statement Action");
		else
			setTitle("SQL Statement Action Properties - " +
					 action.getName());

		//set frame size
		ScreenSizeUtil.setComponentSize(this, 780, 650);
		
		//center the window
		setLocationRelativeTo(parent);

		// All components are built before the dialog is shown.
		init();
		setVisible(true);
	}

	/**
	 * Initializes GUI components.
	 */
	private void init()
	{
		Datasource oldDS = null;
		tableTree = new RBDBTableTreePane(tcon, oldDS);
		
		
		tableTree.setBackground(Color.WHITE);
		tableTree.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		tableTree.setPreferredSize(new Dimension(200, 400));
		
		// When editing, the tree is loaded with the action's datasource, and oldDS is set before
		// dsPane is built so that pane preselects it. For a new action both start with null.
		if (!bNew)
		{
			oldDS = ((SQLAction) action).getDatasource();
			tableTree.loadTree(oldDS);
		}
		
		dsPane = new RBDatasourcePane(tcon, "Target Datasource",
				0, oldDS, null, false,
				true, true);
		// Choosing another datasource reloads the table tree to match.
		dsPane.addDatasourceChangedListener(
				new RBDatasourcePane.DatasourceChangedListener()
				{
					public void datasourceChanged(Datasource newDS)
					{
						tableTree.loadTree(newDS);
					}
				}
		);

		//initialize the SQLPane
		embedPane = new RBEmbedPane(
				this, cause, globalHash, localHash, tcon);
		embedPane.setPreferredSize(new Dimension(400,400));
		//surround embedPane with JScrollPane
		JScrollPane spText = new JScrollPane(embedPane);
		spText.setPreferredSize(new Dimension(400,400));
		spText.setBorder(new BevelBorder(BevelBorder.LOWERED));

		//set up SQL Statement panel
		JLabel textLabel = new JLabel("SQL Statement");
		btInsert = new JButton("Insert Object...",
							   RBResourceManager.getImageResource(
									   "function.gif"));
		btInsert.setToolTipText("Embed Dynamic Data");
		btInsert.setMargin(new Insets(1, 0, 1, 0));
		btInsert.addActionListener(this);
		
		JPanel insertPanel = new JPanel();
		insertPanel.add(btInsert);
		JPanel sqlPanel = new JPanel(new BorderLayout());
		sqlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		sqlPanel.add(spText, BorderLayout.CENTER);
		sqlPanel.add(textLabel, BorderLayout.NORTH);
		sqlPanel.add(insertPanel, BorderLayout.SOUTH);
		sqlPanel.setPreferredSize(new Dimension(400,400));
		sqlPanel.setMinimumSize(new Dimension(400,150));
		
		//initialize result capture checkbox
		cbCaptureResult = new RBCheckBox("Store Query Result...");
		cbCaptureResult.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		cbCaptureResult.setFocusPainted(false);
		cbCaptureResult.setSelected(false);
		showingRSPanel = false;
		
		JPanel captureResult = new JPanel(new FlowLayout(FlowLayout.LEFT));
		captureResult.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		captureResult.add(cbCaptureResult);
		
		//variable pane
		setPane = new RBVariablePaneNew(this, globalHash, localHash,
				allVariables, 1, true,
				"sqlResult", "SQL query result set");
		setPane.setOpaque(true);
		setPane.setBackground(RelationshipBuilder.panelColor);
		setPane.setBorder(BorderFactory.createLineBorder(RelationshipBuilder.hiColor, 1));
		
		JPanel variablePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		variablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		variablePanel.add(setPane);
		
		JPanel variablePanelVertical = new JPanel();
		variablePanelVertical.setLayout(new BoxLayout(
				variablePanelVertical, BoxLayout.Y_AXIS));
		variablePanelVertical.add(variablePanel);
		
		
		//create attribute panel
		attrPane = new RBDataAttributePane<ResultVariable>(
				this, cause, globalHash, localHash, tcon,
				0);
		attrPane.setPrompt("Click 'New Column...' or drag columns from left " +
				           "to add them to the result set.");
		btGenerate = new JButton("Generate Columns");
		btGenerate.setToolTipText("Auto-generate a list of returned columns " +
				"based on provided SQL statement");
		btGenerate.addActionListener(this);
		attrPane.getButtonPanel().add(btGenerate, 0);
		
		resultSetPanel = new JPanel(new BorderLayout());
		resultSetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		resultSetPanel.add(attrPane);
		resultSetPanel.add(variablePanelVertical, BorderLayout.NORTH);
		
		//panel for properties and result set
		captureResultPanel = new JPanel();
		captureResultPanel.setLayout(new BoxLayout(
				captureResultPanel, BoxLayout.Y_AXIS));
		captureResultPanel.setBorder(
				BorderFactory.createEmptyBorder(2, 10, 0, 10));
		captureResultPanel.add(captureResult);
		captureResultPanel.setMinimumSize(captureResultPanel.getPreferredSize());
		
		//if updating existing method, load components
		if (!bNew)
		{
			SQLAction castAction = (SQLAction) action;
			embedPane.loadPane(castAction.getStatement());
			//if there is a result set, load the variable
			if (castAction.getResultSet() != null)
			{
				setPane.setVariable(castAction.getResultSet());
				attrPane.loadAttributes(castAction.getResultSet().getResults().values());
			}
		}
		else
		{
			embedPane.setText("");
		}

		//link the variable and data attribute pane
		attrPane.linkVariablePane(setPane);

		cbCaptureResult.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// setCapture returns false when the user refuses to drop the result set. The
				// checkbox is then flipped back so it still matches the panel shown.
				if (!setCapture(cbCaptureResult.isSelected()))
				{
					cbCaptureResult.setSelected(!cbCaptureResult.isSelected());
				}
				else
				{
					setPane.selectVariableFieldText();
				}
			}
		});
		
		embedPane.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				//nothing
			}
			public void insertUpdate(DocumentEvent e)
			{
				checkForSelect(e);
			}
			public void removeUpdate(DocumentEvent e)
			{
				checkForSelect(e);
			}
			private void checkForSelect(DocumentEvent e)
			{
				//if check for select enabled, check for SELECT in first
				//20 chars if inserted
				if (checkForSelect && e.getOffset() < CHARS_CHECKED_FOR_SELECT)
				{
					try
					{
						int len = embedPane.getDocument().getLength();
						// The read length is capped at the document length, so a short document
						// such as "sel" (3 chars) reads 3 characters instead of asking for 20 and
						// hitting BadLocationException.
						len = len > CHARS_CHECKED_FOR_SELECT ?
								CHARS_CHECKED_FOR_SELECT : len;
						String text = embedPane.getDocument().getText(0, len);
						// Leading whitespace and case are ignored, so "  SeLeCt * from t" turns
						// capture on.
						if (!showingRSPanel &&
							text.trim().toLowerCase().startsWith("select"))
						{
							// Capture is switched on before the box is ticked. A programmatic
							// setSelected does not fire actionPerformed, so the checkbox listener
							// does not run a second time.
							setCapture(true);
							cbCaptureResult.setSelected(true);
							checkForSelect = false;
						}
					}
					catch (BadLocationException ex)
					{
						//should never occur
						ex.printStackTrace();
					}
				}
			}
		});
		
		//this panel is split horizontally
		rightPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		rightPanel.setTopComponent(sqlPanel);
		rightPanel.setBottomComponent(captureResultPanel);
		rightPanel.setDividerSize(5);
		// Resize weight 1 gives all extra height to the SQL panel on top.
		rightPanel.setResizeWeight(1);
		
		//content panels for center of dialog
		JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				tableTree, rightPanel);
		mainPanel.setDividerSize(5);
		JPanel mainPanelWrapper = new JPanel(new BorderLayout());
		mainPanelWrapper.add(mainPanel, BorderLayout.CENTER);
		
		mainPanelWrapper.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		//place the components in the dialog
		JPanel allContent = new JPanel(new BorderLayout());
		allContent.add(dsPane, BorderLayout.NORTH);
		allContent.add(mainPanelWrapper, BorderLayout.CENTER);
		//replaced panels for result capture if applicable
		if (!bNew && ((SQLAction) action).getResultSet() != null)
		{
			cbCaptureResult.setSelected(true);
			setCapture(true);
		}
		getContentPane().add(allContent, BorderLayout.CENTER);
	}
	
	/**
	 * Called when the result set capture checkbox is selected or unselected.
	 */
	public boolean setCapture(boolean capture)
	{
		//if the checkbox is checked, enable data attribute panel
		if (capture && !showingRSPanel)
		{
			showingRSPanel = true;
			checkForSelect = false;
			cbCaptureResult.setText("Store Query Result");
			captureResultPanel.add(resultSetPanel);
			// A minimum height of 200 keeps the result set panel from being squeezed out by the
			// split pane.
			captureResultPanel.setMinimumSize(
					new Dimension(captureResultPanel.getPreferredSize().width, 200));
			captureResultPanel.revalidate();
			
			// Moving the divider to its minimum gives the revealed result panel as much room as
			// possible. The removal branch moves it to the maximum instead.
			rightPanel.setDividerLocation(rightPanel.getMinimumDividerLocation());
		}
		//if the checkbox is cleared, disable data attribute panel
		else if (!capture && showingRSPanel)
		{
			// Attributes and the variable are reset only when the attributes were changed.
			// Otherwise the panel is just hidden and its contents are kept.
			if (attrPane.attributesChanged())
			{
				String msg = "All information about the result set will be lost " +
							 "if you continue.<br>" +
							 "Are you sure you want to cancel result set " +
							 "capture?";
				// Answer No keeps capture on and returns false, and the checkbox listener then
				// re-ticks the box.
				if (RBOptionPane.showConfirmDialog(this, msg,
						"Cancel Result Capture?",
						RBOptionPane.YES_NO_OPTION,
						RBOptionPane.WARNING_MESSAGE) == RBOptionPane.NO_OPTION)
				{
					return false;
				}
				//reset table and set pane to original settings
				attrPane.resetAttributes();
				// Notification is turned off only while the variable is cleared, and turned back
				// on right after.
				setPane.setDisableNotification(true);
				setPane.setVariable(null);
				setPane.setDisableNotification(false);
			}
			showingRSPanel = false;
			cbCaptureResult.setText("Store Query Result...");
			captureResultPanel.remove(resultSetPanel);
			captureResultPanel.setMinimumSize(captureResultPanel.getPreferredSize());
			captureResultPanel.revalidate();
			
			rightPanel.setDividerLocation(rightPanel.getMaximumDividerLocation());
		}
		return true;
	}


	/**
	 * Implementation of the ActionListener interface.
	 * Invoked when an action occurs.
	 * @param event The event that occured.
	 */
	public void actionPerformed(ActionEvent event)
	{
		//INSERT button selected
		if (event.getSource() == btInsert)
		{
			embedPane.insertObject();
			//make sure embed pane is focused
			embedPane.requestFocus();
		}
		//AUTO-GENERATE COLUMNS button selected
		else if (event.getSource() == btGenerate)
		{
			generateColumns(false);
		}
	}
	
	/**
	 * Generates the columns resulting from the SQL statement (if it is a query).
	 */
	private void generateColumns(boolean suppressWarnings)
	{
		//check for valid SQL
		if (!(embedPane.getDynamicString().getTokens().get(0) instanceof String))
		{
			if (!suppressWarnings)
			{
				RBOptionPane.showMessageDialog(this, "Columns names could " +
						"not be generated because the value of one or more " +
						"inserted objects is not known.",
						"Cannot Generate Columns", RBOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		// Any text after the first inserted object is not part of this string.
		String sql = (String) embedPane.getDynamicString().getTokens().get(0);
		
		//check for datasource
		if (dsPane.getSelectedDS() == null)
		{
			if (!suppressWarnings)
			{
				RBOptionPane.showMessageDialog(this, "No valid target " +
						"datasource has been selected", "Invalid Datasource",
						RBOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		
		//if not query
		if (!(sql.trim().length() >= 6 &&
			  sql.trim().substring(0,6).equalsIgnoreCase("select")))
		{
			if (!suppressWarnings)
			{
				RBOptionPane.showMessageDialog(this, "A valid SQL SELECT " +
						"statement must be provided before returned columns " +
						"can be generated.", "Invalid SQL Statement",
						RBOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		
		// The confirmation is asked only when columns already exist and warnings are shown. With
		// suppressWarnings set, existing columns are replaced without asking.
		if (attrPane.getAttributes().size() > 0 && !suppressWarnings)
		{
			int result = RBOptionPane.showConfirmDialog(this, "This " +
					"operation will remove the columns already entered.<br>" +
					"Do you wish to continue?", "Auto-Generate Columns",
					RBOptionPane.YES_NO_OPTION);
			if (result != RBOptionPane.YES_OPTION)
				return;
		}
		
		Pattern p;
		//find if active embeds
		if (embedPane.getDynamicString().getTokens().size() == 1)
		{
			p = Pattern.compile("\\sfrom\\s[^\\s]+(\\s|\\z)",
							Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		}
		else
		{
			p = Pattern.compile("\\sfrom\\s[^\\s]+\\s",
							Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		}
		// A whitespace character is required before "from". A statement such as "select *from t"
		// therefore finds no table.
		Matcher m = p.matcher(sql);
		//no table name, display message
		if (!m.find(0))
		{
			if (!suppressWarnings)
			{
				RBOptionPane.showMessageDialog(this, "Columns names could " +
						"not be generated because the value of one or more " +
						"inserted objects is not known.",
						"Cannot Generate Columns", RBOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		else
		{
			//table name found, strip the WHERE clause
			p = Pattern.compile("\\swhere\\s.*\\z",
						Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			m = p.matcher(sql);
			String sqlBeforeWhere = m.replaceAll("");
			
			try
			{
				List<ResultVariable> columnAttrList =
					tcon.getColumnsFromSQL(getDatasource(), sqlBeforeWhere);
				attrPane.loadAttributes(columnAttrList, suppressWarnings);
			}
			catch (ConnectException ce)
			{
				if (!suppressWarnings)
				{
					RBOptionPane.showMessageDialog(this,
							"Error connecting to database.",
							"Database Connection Error",
							RBOptionPane.ERROR_MESSAGE);
				}
				return;
			}
			catch (RemoteSQLException e)
			{
				if (!suppressWarnings)
				{
					RBOptionPane.showMessageDialog(this,
							"Error executing SQL statement: " + e.getMessage(),
							"Invalid SQL Statement",
							RBOptionPane.ERROR_MESSAGE);
				}
				return;
			}
			catch (Exception e)
			{
				// Unexpected failures go to the global handler even when warnings are suppressed.
				RBException.handleGlobalError(e);
			}
		}
		return;
	}
	
	/**
	 * Processes user actions. This method is required by RBActionDialog.
	 */
	protected void process(String name)
	{
		//get the setvariable
		ResultSetVariable resultSet = null;
		
		// if checkbox to store result is checked, create new result variable
		if (cbCaptureResult.isSelected())
		{	
			resultSet = (ResultSetVariable) setPane.getVariable(true);
			
			// The results are cleared and rebuilt from the attribute pane on every call, so
			// removed columns do not linger.
			if (resultSet != null)
			{
				//set flag for multiple rows
				resultSet.setAllowMultipleRows(true);
				//clear results
				resultSet.getResults().clear();
				//get attrbutes
				ArrayList attributes = attrPane.getAttributes();
				ResultVariable result = null;
				
				// Reserved results are added first when the variable is assigned. The user's
				// columns follow in the order shown in the attribute pane.
				if (resultSet.isAssigned())
					resultSet.addReservedResults();
				
				//add the results to the set variable
				for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
				{
					result = (ResultVariable) iterator.next();
					resultSet.addResult(result);
				}
			}
		}

		//if new action, instantiate appropriate child of Sequence
		if (bNew)
			action = new SQLAction(name, getDatasource(), resultSet, 0);
		else
		{
			SQLAction castAction = (SQLAction) action;
			//modify the method itself
			castAction.setDatasource(getDatasource());
			// When capture is off, resultSet is still null here, which clears any earlier result
			// set from the action.
			castAction.setResultSet(resultSet);
		}

		//modify the method itself
		SQLAction castAction = (SQLAction) action;
		castAction.setStatement(embedPane.getDynamicString());
	}

	/**
	 * Verifies the user input.
	 */
	protected boolean verify()
	{
		//check for valid user input
		if (dsPane.getSelectedDS() == null)
		{
			RBOptionPane.showMessageDialog(this, "No valid target datasource has been selected",
										   "Invalid Datasource",
										   RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The statement must hold more than whitespace. An inserted object shows as a space in the
		// text, so a statement of inserted objects alone still passes.
		List tokens = embedPane.getDynamicString().getTokens();
		if (embedPane.getText().trim().length() == 0
				&& (tokens.isEmpty() || tokens.size() == 1 && tokens.get(0) instanceof String))
		{
			RBOptionPane.showMessageDialog(this, "SQL statement does not contain any data",
										   "Invalid SQL Statement",
										   RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!cbCaptureResult.isSelected())
			return true;
		
		ResultSetVariable resultSet = (ResultSetVariable) setPane.getVariable(true);
		ArrayList attributes = attrPane.getAttributes();
		
		//not yet assigned, needs to be assigned
		if (resultSet == null)
		{
			// False is returned here with no message of its own.
			return false;
		}
		
		//not enough attributes selected
		if (attributes.size() == 0)
		{
			RBOptionPane.showMessageDialog(this, "You must specify at least " +
					"one column to be included in the result set.",
					"Insufficient Columns", RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		//check for duplicate names
		ResultVariable result = null;
		resultSet.getResults();
		HashSet aliasSet = new HashSet();
		HashSet attrSet = new HashSet();
		//check each attribute
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
		{
			result = (ResultVariable) iterator.next();
			
			// Column names are checked only when columns are referenced by name. Aliases are
			// always checked.
			if (attrPane.isRefByName())
			{
				//check for valid name
				if (result.getAttribute().equals("") ||
					!Character.isLetter(result.getAttribute().charAt(0)))
				{
					RBOptionPane.showMessageDialog(this, "The column name '" +
							result.getAttribute() + "' is invalid. Names may " +
							"not be blank and must begin with a letter " +
							"(a-z,A-Z).", "Invalid Name Error",
							RBOptionPane.ERROR_MESSAGE);
					return false;
				}
				//check for duplicate attribute
				if (attrSet.contains(result.getAttribute()))
				{
					RBOptionPane.showMessageDialog(this, "The attribute '" +
							result.getAttribute() + "' is a duplicate entry.",
							"Duplicate Attribute Error",
							RBOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

			//check for empty alias
			if (result.getName().equals(""))
			{
				RBOptionPane.showMessageDialog(this, "The alias '" +
						result.getName() + "' is invalid. Attribute aliases " +
						"may not be empty.", "Empty Alias Error",
						RBOptionPane.ERROR_MESSAGE);
				return false;
			}
			//check for duplicate result name
			if (aliasSet.contains(result.getName()))
			{
				RBOptionPane.showMessageDialog(this,
						"The alias '" + result.getName() + "' is a " +
						"duplicate entry.", "Duplicate Alias Error",
						RBOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			//add to set
			aliasSet.add(result.getName());
			// Attribute names are recorded even when they are not referenced by name, but they are
			// only checked in that mode.
			attrSet.add(result.getAttribute());
		}
		return true;
	}
	
	/**
	 * Implements getDefaultName() from RBActionDialog.
	 */
	protected String getDefaultName()
	{
		String name = "SQL query";
		// The test is strictly greater than 6 and the text is not trimmed. A bare "select" or "
		// select" keeps the name "SQL query".
		if (embedPane.getText().length() > 6)
		{
			String actionType = embedPane.getText().substring(0, 6);
			if (actionType.equalsIgnoreCase("select"))
				name = "Select from " + getDatasource().getName();
			else if (actionType.equalsIgnoreCase("update"))
				name = "Update on " + getDatasource().getName();
			else if (actionType.equalsIgnoreCase("delete"))
				name = "Delete from " + getDatasource().getName();
		}
		return name;
	}


	private Datasource newDatasourceAction()
	{
		return RBMediator.getInstance().newDatasource(tcon,
				0);
	}


	private Datasource getDatasource()
	{
		return dsPane.getSelectedDS();
	}
}
