/*
 * Modal dialog that creates or edits an email action. Six embed panes (To, Cc, Bcc, Reply-To,
 * Subject, Body) start empty or are loaded from the given SMTPAction. Toolbar buttons and the
 * format combo are routed through actionPerformed to curPane, the pane that last gained focus. OK
 * runs verify, then process, to build or update the action and set bChanged. Because the dialog is
 * modal, setVisible(true) in the constructor blocks, so the caller reads getAction and isChanged
 * once the constructor returns; a single UndoManager collects edits from all six documents.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.SMTPAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

// RBSMTPFrame
// dialog for creating or editing an email action

public class RBSMTPFrame extends JDialog implements ActionListener, KeyListener, FocusListener
{
	protected LinkedList globalVariables;
	protected LinkedList localVariables;
	protected Cause cause;
	/**
	 * Null means a new action is being created; process then replaces it with a freshly built
	 * SMTPAction.
	 */
	protected SMTPAction action;
	protected TsunamiConn tcon;
	
	protected JToolBar m_toolBar;
	protected JButton btOk, btCancel, btTo, btCc, btBcc, mCopy, mCut, mPaste, mUndo, mRedo;
	protected RBComboBox formatCombo;
	protected JScrollPane spTo, spCc, spBcc, spReply, spSubject;
	/**
	 * curPane is the target of cut, copy, paste and insert; focusGained keeps it pointing at the
	 * last focused pane.
	 */
	protected RBEmbedPane tfTo, tfCc, tfBcc, tfReply, tfSubject, tfBody, curPane;
	/**
	 * bNew is true only when the constructor got a null action; init and process branch on it.
	 */
	protected boolean bNew, bASCII;
	protected int lastIndex;
	/**
	 * Set to true only after OK passes verify and process has run, so Cancel or closing the window
	 * leaves it false.
	 */
	protected boolean bChanged;
	/**
	 * Taken from the existing action, or prompted for when OK is pressed on a new action.
	 */
	protected String name;
	protected String m_fontName = "";
	protected int m_fontSize = 0;
  protected boolean m_skipUpdate;
  protected JComboBox m_cbStyles;
  protected Hashtable m_styles;
  /**
   * Shared by all six documents, so Undo steps back through edits across fields in the order they
   * were made.
   */
  protected UndoManager m_undo = new UndoManager();
  protected String [] m_fontNames;
  protected String [] m_fontSizes;  
  /**
   * Lets the anonymous OK/Cancel listener pass the dialog as the parent of its input dialog.
   */
  private RBSMTPFrame thisclass = this;
  private RBCheckBox cbWrap;
  private JScrollPane ps;
  
  public RBSMTPFrame(JDialog parent, Cause cause, SMTPAction action, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
  {
		// The title defaults to a new plain-text message and is replaced when editing; action and
		// bNew must be set before init, because init loads the panes from action.
		super(parent, "New Email - Message (Plain Text)", true);
		this.cause = cause;
		this.action = action;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.tcon = tcon;

		bChanged = false;
		
		if (action == null)
		{
			bNew = true;
		}
		else
		{
			bNew = false;
			name = action.getName();
			setTitle("Email Properties - " + action.getName());
		}
		
		setSize(650, 520);
		setLocationRelativeTo(parent);
		
		init();
		// Blocks until dispose, because the dialog is modal.
		setVisible(true);
  }
  
  /**
   * Same steps as the JDialog-parent constructor, for a frame parent.
   */
  public RBSMTPFrame(JFrame parent, Cause cause, SMTPAction action, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
  {
		super(parent, "New Email - Message (Plain Text)", true);
		this.cause = cause;
		this.action = action;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.tcon = tcon;
		
		bChanged = false;
		
		if (action == null)
		{
			bNew = true;
		}
		else
		{
			bNew = false;
			name = action.getName();
			setTitle("Email Properties - " + action.getName());
		}
		
		setSize(650, 520);
		setLocationRelativeTo(parent);
		
		init();
		setVisible(true);
  }
  
  private void init()
  {
		JPanel fieldsPanel = new JPanel();
		// Columns are a 60px label column, a 5px gap and a filling field column; rows are five
		// 26px rows with 5px gaps between them, so the "col,row" constraints below use rows 0, 2,
		// 4, 6 and 8.
		double[][] mainSize = { {60, 5, TableLayout.FILL}, {26, 5, 26, 5, 26, 5, 26, 5, 26} };
		fieldsPanel.setLayout(new TableLayout(mainSize));
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
		
		btTo = new JButton("To...");
		btTo.addActionListener(this);
		btTo.setMargin(new Insets(0, 12, 0, 12));
		
		tfTo = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		tfTo.addFocusListener(this);
		tfTo.addKeyListener(this);
		// Gives toolbar actions a target before any focus event has fired.
		curPane = tfTo;

		if (!bNew)
			tfTo.loadPane(action.getTo());
		
		fieldsPanel.add(btTo, "0,0");
		spTo = new JScrollPane(tfTo, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fieldsPanel.add(spTo, "2,0");

		
    btCc = new JButton("Cc...");
		btCc.addActionListener(this);
		btCc.setMargin(new Insets(0, 12, 0, 13));
		
 		
    tfCc = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		tfCc.addKeyListener(this);
		tfCc.addFocusListener(this);
		if (!bNew)
			tfCc.loadPane(action.getCc());

		fieldsPanel.add(btCc, "0,2");
		spCc = new JScrollPane(tfCc, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fieldsPanel.add(spCc, "2,2");

		
    btBcc = new JButton("Bcc...");
		btBcc.addActionListener(this);
		btBcc.setMargin(new Insets(0, 10, 0, 10));
		

		tfBcc = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		tfBcc.addKeyListener(this);
		tfBcc.addFocusListener(this);
		if (!bNew)
			tfBcc.loadPane(action.getBcc());

		fieldsPanel.add(btBcc, "0,4");
		spBcc = new JScrollPane(tfBcc, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fieldsPanel.add(spBcc, "2,4");
		
		
		// Reply-To gets a plain label instead of a button, so it has no detailed address window.
		tfReply = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		tfReply.addKeyListener(this);
		tfReply.addFocusListener(this);
		if (!bNew)
			tfReply.loadPane(action.getReply());

		RBLabel subLabel = new RBLabel("Reply-To: ");
		JPanel lPanel = new JPanel();
		
		lPanel.add(subLabel);
		
		fieldsPanel.add(lPanel, "0,6");
		spReply = new JScrollPane(tfReply, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fieldsPanel.add(spReply, "2,6");

		
		tfSubject = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		if (!bNew)
			tfSubject.loadPane(action.getSubject());

		tfSubject.addKeyListener(this);
		tfSubject.addFocusListener(this);
		
		subLabel = new RBLabel("Subject: ");

		fieldsPanel.add(subLabel, "0,8");
		spSubject = new JScrollPane(tfSubject, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fieldsPanel.add(spSubject, "2,8");

		
		// The body gets no key listener, so the Tab-moves-focus handling in keyPressed applies
		// only to the five header panes.
		tfBody = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
		if (!bNew)
			tfBody.loadPane(action.getBody());

		tfBody.addFocusListener(this);
		
		
		// Never scrolling horizontally matches the word wrap box starting checked.
		ps = new JScrollPane(tfBody, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		JPanel sepPanel = new JPanel(new BorderLayout());
		JSeparator sep = new JSeparator();
		
		sepPanel.add(sep, java.awt.BorderLayout.CENTER);
		
		sepPanel.setMaximumSize(new Dimension(2000, 20));
		sepPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		mainPanel.add(fieldsPanel, "North");
		mainPanel.add(ps, "Center");
		cbWrap = new RBCheckBox("Word Wrap");
		cbWrap.setSelected(true);
		// Keeps the scroll policy and the pane's wrapping in step: wrapping needs no horizontal
		// bar, and unwrapped text gets one when needed.
		cbWrap.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbWrap.isSelected())
				{
					ps.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					tfBody.setWordWrap(true);
				}
				else
				{
					ps.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);					
					tfBody.setWordWrap(false);
				}
			}
		});
		
		mainPanel.add(cbWrap, "South");
		
		ActionListener lst = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() == btOk)
				{
					if (verify())
					{
						if (bNew)
						{
							// Suggests the subject as the action name, e.g. subject "Weekly
							// report" pre-fills "Weekly report"; an empty subject falls back to
							// "Send email".
							String startName = tfSubject.getText();
							
							if (startName.length() == 0)
								startName = "Send email";
							
							name = (String) JOptionPane.showInputDialog(thisclass, "Enter a name to assign to this Action", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, startName);

							// Null means the name prompt was cancelled, so the dialog stays open
							// and nothing is built.
							if (name == null)
								return;
						}
						
						bChanged = true;
						
						// process runs before dispose so the action is ready by the time the
						// constructor returns to the caller.
						process();
						
						dispose();
					}
				}
				else if (e.getSource() == btCancel) 
				{
					bChanged = false;
					dispose();
				}
			}
		};

		// The listener compares against btOk and btCancel only when an event fires, so creating
		// the buttons after the listener is fine.
		btOk = new JButton("OK");
		btOk.addActionListener(lst);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(lst);

		JPanel pBottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pBottom.add(btOk);
		pBottom.add(btCancel);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(pBottom, BorderLayout.SOUTH);
		
		// Must run before the Undoers below, because updateUndo uses the mUndo and mRedo buttons
		// that this creates.
		createToolBar();
		
		WindowListener wndCloser = new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
				// Closing the window disposes without touching bChanged, which has the same effect
				// as Cancel.
				dispose();
		    }
		};
		
		addWindowListener(wndCloser);
		
    // The listeners are attached after loadPane, so the initial contents are not undoable; each
    // Undoer constructor also resets the shared manager and refreshes the buttons.
    tfTo.getDocument().addUndoableEditListener(new Undoer());
    tfCc.getDocument().addUndoableEditListener(new Undoer());
    tfBcc.getDocument().addUndoableEditListener(new Undoer());
    tfReply.getDocument().addUndoableEditListener(new Undoer());
    tfSubject.getDocument().addUndoableEditListener(new Undoer());
    tfBody.getDocument().addUndoableEditListener(new Undoer());
		
		// only text panes take part in focus traversal
		ContainerOrderFocusTraversalPolicy focusPolicy = new ContainerOrderFocusTraversalPolicy()
		{
			// Skips buttons, the combo and the checkbox, so Tab cycles only through JTextPane
			// instances in container order.
			protected boolean accept(Component aComponent)
			{
				boolean result = super.accept(aComponent);
				
				if (result)
				{
					if (!(aComponent instanceof JTextPane))
						result = false;
				}
				return result;
			}
		};

		setFocusTraversalPolicy(focusPolicy);
  }
  
  protected void createToolBar() 
  {
		m_toolBar = new JToolBar();
		
		// Copy, Paste and Cut have empty titles and therefore empty action commands, so
		// actionPerformed recognises them by source rather than by command.
		m_toolBar.add(
	    mCopy = createToolBarButton("", "edit_copy.gif", "Copy",
	    new Character('c')));
		m_toolBar.add(
	    mPaste = createToolBarButton("", "edit_paste.gif", "Paste",
	    new Character('v')));
		m_toolBar.add(
	    mCut = createToolBarButton("", "edit_cut.gif", "Cut",
	    new Character('x')));
		m_toolBar.addSeparator(new Dimension(10, 20));
		m_toolBar.add(
	    mUndo = createToolBarButton("Undo", "edit_undo.gif", "Undo",
	    new Character('z')));
		m_toolBar.add(
	    mRedo = createToolBarButton("Redo", "edit_redo.gif", "Redo",
	    new Character('y')));
		updateUndo();
		
		

		JToolBar f_toolBar = new JToolBar();
		
		formatCombo = new RBComboBox();
		formatCombo.addItem("Plain Text");
		formatCombo.addItem("HTML");
		
		// Selects HTML only when an existing action has mode 1; otherwise "Plain Text" at index 0
		// stays selected.
		if (action != null)
		{
			// mode 1 is HTML
			if (action.getMode() == 1)
				formatCombo.setSelectedIndex(1);
		}
		
		formatCombo.setPreferredSize(new Dimension(150, 20));
		formatCombo.setMinimumSize(new Dimension(150, 20));
	
		formatCombo.setEditable(false);
		// Added after the initial selection, so setting the selection above does not fire
		// actionPerformed.
		formatCombo.addActionListener(this);
		f_toolBar.add(formatCombo);
		
		
		f_toolBar.addSeparator(new Dimension(10, 20));
	
		f_toolBar.add(
	    createToolBarButton("Insert Object...", "function.gif",
	    "Embed Dynamic Data", new Character('i')));	
				
	 	JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(m_toolBar);
		panel.add(f_toolBar);
		panel.setBorder(new RBBevelBorder(0));
		
		getContentPane().add(panel, BorderLayout.NORTH);
  }
	
	/**
	 * The title doubles as the button's action command, which is what actionPerformed compares for
	 * "Undo", "Redo" and "Insert Object...".
	 */
	private JButton createToolBarButton(String title, String iconConstant, String toolTipText, Character mnemonic) 
	{
    JButton item = new JButton(title, RBResourceManager.getImageResource(iconConstant));
    item.addActionListener(this);
    if (mnemonic != null)
      item.setMnemonic(mnemonic.charValue());
    item.setToolTipText(toolTipText);
    item.setMargin(new Insets(1, 1, 1, 1));
    item.setBorderPainted(false);
    item.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
    item.setOpaque(false);
    return item;
	}
	
	/**
	 * Enables each button only when the shared manager reports that an undo or redo is possible.
	 */
	protected void updateUndo()
	{
		if (m_undo.canUndo())
		{
			mUndo.setEnabled(true);
		}
		else
		{
			mUndo.setEnabled(false);
		}
		
		if (m_undo.canRedo())
		{
			mRedo.setEnabled(true);
		}
		else
		{
			mRedo.setEnabled(false);
		}
	}
	
	public void focusLost(FocusEvent e)
	{
		
	}
	
	public void focusGained(FocusEvent e)
	{
		// The cast relies on this listener being registered only on the six RBEmbedPanes.
		curPane = ((RBEmbedPane) e.getSource());
	}
  
  /**
   * Dispatches first by action command or toolbar source, then by which component raised the
   * event.
   */
  public void actionPerformed(ActionEvent e)
  {
		String id = e.getActionCommand();

	  if (id.equals("Cut") || e.getSource() == mCut)
	  {
	  	curPane.cut(null);  
	  }
	  else if (id.equals("Copy") || e.getSource() == mCopy)
	  {
	  	curPane.copy(null);
	  }
	  else if (id.equals("Paste") || e.getSource() == mPaste)
	  {
	  	curPane.paste();
	  }
	  else if (id.equals("Clear"))
	  {
	  	curPane.clear(null);  
	  }
	  else if (id.equals("Insert Object..."))
	  {
 			curPane.insertObject();
 			// Returns focus to the pane after the toolbar click; curPane itself is unchanged,
 			// because only the panes report focus gains.
 			curPane.requestFocus();
	  }
    else if (id.equals("Undo"))
    {
      try 
      {
				m_undo.undo();
      } 
      catch (CannotUndoException ex) 
      {
				// A failed undo is only logged; the buttons are still refreshed below.
				System.err.println("Unable to undo: " + ex);
      }
      updateUndo();
    }
    else if (id.equals("Redo"))
    {
      try 
      {
				m_undo.redo();
      } 
      catch (CannotRedoException ex) 
      {
				System.err.println("Unable to redo: " + ex);
      }
      updateUndo();
    }
    else if (e.getSource() == formatCombo)
    {
    	// update GUI to reflect format change
    	if (action != null)
    		return;
    	
    	if (formatCombo.getSelectedIndex() == 0)
    	{
    		setTitle("New Email - Message (Plain Text)");
    	}
    	else
    	{
    		setTitle("New Email - Message (HTML)");
    	}
    }
    else if (e.getSource() == btTo)
    {
    	// show detailed window for 'to' recipients
    	DynamicString toList = tfTo.getDynamicString();
    	
    	// Opens the detailed window on the current To contents; the token list is read right after
    	// it is constructed, and null leaves tfTo as it was.
    	RBDetailedAddressFrame abf = new RBDetailedAddressFrame(this, "To", toList, cause, globalVariables, localVariables, tcon);
    	DynamicString tokList = abf.getTokenList();
    	
    	if (tokList != null)
    		tfTo.loadPane(tokList);
    }
    else if (e.getSource() == btCc)
    {
    	// show detailed window for 'cc' recipients
    	DynamicString ccList = tfCc.getDynamicString();
    	
    	// Same flow as To, applied to the Cc pane.
    	RBDetailedAddressFrame abf = new RBDetailedAddressFrame(this, "Cc", ccList, cause, globalVariables, localVariables, tcon);
    	DynamicString tokList = abf.getTokenList();
    	
    	if (tokList != null)
    		tfCc.loadPane(tokList);
    }
    else if (e.getSource() == btBcc)
    {
    	// show detailed window for 'bcc' recipients
    	DynamicString bccList = tfBcc.getDynamicString();
    	
    	// Same flow as To, applied to the Bcc pane.
    	RBDetailedAddressFrame abf = new RBDetailedAddressFrame(this, "Bcc", bccList, cause, globalVariables, localVariables, tcon);
    	DynamicString tokList = abf.getTokenList();
    	
    	if (tokList != null)
    		tfBcc.loadPane(tokList);
    }
  }
	
	
  private boolean verify()
  {
  	// ensure that the 'To' field is not empty
  	Document doc = tfTo.getDocument();
  	// Only the To field is checked, and only by raw document length, so a single space counts as a
  	// recipient.
  	int length = doc.getLength();
  	
  	if (length == 0)
  	{
  		RBOptionPane.showMessageDialog(this, "At least one recipient is required in the 'To' field for email.", "Insufficient Number Recipients", JOptionPane.ERROR_MESSAGE);
  		return false;
  	}
  	
  	return true;
  }
  
  public EffectAction getAction()
  {
  	return action;
  }
  
  /**
   * Reads all six panes as DynamicStrings and maps the combo index to the mode: index 0 gives 0
   * (plain text), and any other index gives 1 (HTML).
   */
  public void process()
  {
		// build the action from the contents of the fields

		DynamicString alTo,alCc,alBcc,alReply,alSubject,alBody;
		
  	alTo = tfTo.getDynamicString();
  	alCc = tfCc.getDynamicString();
  	alBcc = tfBcc.getDynamicString();
  	alReply = tfReply.getDynamicString();
  	alSubject = tfSubject.getDynamicString();
  	alBody = tfBody.getDynamicString();
  	
  	int mode;
  	
  	// 0 is plain text, 1 is HTML
  	if (formatCombo.getSelectedIndex() == 0)
  	{
  		mode = 0;
  	}
  	else
  	{
  		mode = 1;
  	}
  	
  	// A new action is built with the prompted name; an existing one is changed in place and keeps
  	// its original name.
  	if (bNew)
  	{
			// create new action
  		action = new SMTPAction(
							name, 
							alTo,
							alCc,
							alBcc,
							alReply,
							alSubject,
							alBody,
							mode);
  	}
  	else
  	{
			// modify current action
			action.setTo(alTo);
			action.setCc(alCc);
			action.setBcc(alBcc);
			action.setReply(alReply);
			action.setSubject(alSubject);
			action.setBody(alBody);
			action.setMode(mode);
  	}
  }
  
  public boolean isChanged()
  {
  	return bChanged;
  }

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
		// Tab moves focus between fields instead of being inserted
		if (e.getKeyCode() == KeyEvent.VK_TAB)
		{
			// Shift reverses direction.
			if (e.isShiftDown())
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			else
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();

			// Consuming the event stops the pane from also inserting a tab character.
			e.consume();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}
  
  /**
   * One Undoer is attached to each document, and all of them feed the same m_undo.
   */
  class Undoer implements UndoableEditListener 
  {
    public Undoer() 
    {
			// Called once per Undoer, i.e. six times while init runs.
			m_undo.die();
			updateUndo();
    }
  
    public void undoableEditHappened(UndoableEditEvent e) 
    {
      e.getEdit();
      // Records the edit and then refreshes the toolbar's Undo and Redo states.
      m_undo.addEdit(e.getEdit());
      updateUndo();
    }
  }
}
