/*
 * A modal dialog that sets how a result variable's rows are indexed: by an iterator result set
 * taken from the local or global variable lists, by an individual index expression, or by all rows
 * joined with a separator. Constructors either edit an existing AppliedResultSet or start a new
 * one for a ResultVariable. A new variable whose result set disallows multiple rows gets a fixed
 * "0" index and no dialog at all. Otherwise init builds the controls, radio buttons call
 * checkStatus to enable the matching inputs, and OK runs verify then process. Callers read
 * isChanged and getAppliedResultSet once the modal dialog closes.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

public class RBResultSetFrame extends JDialog implements ActionListener{
	/**
	 * Owner window, kept so init can build the embed pane with the same owner type, JDialog or
	 * JFrame.
	 */
	private Window parent;
	private JButton btOk;
	private JButton btCancel;
	private JButton btEmbed;
	private JComboBox cbIterator;
	private RBRadioButton rbIndex;
	private RBRadioButton rbAll;
	private RBRadioButton rbExpression;
	private RBTextField tfSep;
	/**
	 * Variable being indexed; comes from the caller for new entries or from ars.getResult() when
	 * editing.
	 */
	private ResultVariable result;
	/**
	 * Set true by OK or by the single-row shortcut and false by Cancel; callers read it through
	 * isChanged.
	 */
	private boolean bChanged;
	/**
	 * True when no AppliedResultSet was passed in, so process builds a new one instead of updating
	 * ars in place.
	 */
	private boolean bNew;
	private AppliedFunction at;
	private AppliedResultSet ars;
	private RBEmbedPane embedPane;
	private Cause cause;
	/**
	 * Variable lists scanned for iterator result sets; each element is cast to Variable, so every
	 * entry must be one.
	 */
	private LinkedList globalHash;
	private LinkedList localHash;
	private TsunamiConn tcon;

	
	/**
	 * Edits an existing applied result set under a dialog owner.
	 */
	public RBResultSetFrame(JDialog parent, AppliedResultSet ars, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		this(parent, ars, null, cause, globalHash, localHash, tcon);
	}
	
	public RBResultSetFrame(JFrame parent, AppliedResultSet ars, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		this(parent, ars, null, cause, globalHash, localHash, tcon);
	}
	
	/**
	 * Starts a new index for a result variable; result must not be null because its result set is
	 * queried at once.
	 */
	public RBResultSetFrame(JDialog parent, ResultVariable result, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		this(parent, null, result, cause, globalHash, localHash, tcon);
	}

	public RBResultSetFrame(JFrame parent, ResultVariable result, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		this(parent, null, result, cause, globalHash, localHash, tcon);
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until OK or Cancel disposes it, so the
	 * constructor returns only after the user has finished.
	 */
	private RBResultSetFrame(JDialog parent, AppliedResultSet ars, ResultVariable result, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		super(parent, "ResultSet Index", true);
		setSize(430, 400);
		setLocationRelativeTo(parent);
		
		this.parent = parent;
		this.ars = ars;
		this.cause = cause;
		this.globalHash = globalHash;
		this.localHash = localHash;
		this.tcon = tcon;
		
		if (ars == null) {
			bNew = true;
			this.result = result;
			// A single-row result set needs no choice: index "0" is stored, bChanged is set so the
			// caller accepts it, and init and setVisible are skipped.
			if (!result.getResultSet().isAllowMultipleRows()) {
				List<Object>list = new ArrayList<Object>();
				list.add("0");
				this.ars = new AppliedResultSet(new DynamicString(list), result);
				bChanged = true;
				return;
			}
		} else {
			bNew = false;
			this.result = ars.getResult();
		}
		init();
		setVisible(true);
	}

	/**
	 * Same steps as the dialog-owner constructor, for a frame owner.
	 */
	private RBResultSetFrame(JFrame parent, AppliedResultSet ars, ResultVariable result, Cause cause,LinkedList globalHash, LinkedList localHash, TsunamiConn tcon){
		super(parent, "ResultSet Index", true);
		setSize(430, 400);
		setLocationRelativeTo(parent);
		
		this.parent = parent;
		this.ars = ars;
		this.cause = cause;
		this.globalHash = globalHash;
		this.localHash = localHash;
		this.tcon = tcon;
		
		if (ars == null) {
			bNew = true;
			this.result = result;
			if (!result.getResultSet().isAllowMultipleRows()) {
				List<Object>list = new ArrayList<Object>();
				list.add("0");
				this.ars = new AppliedResultSet(new DynamicString(list), result);
				bChanged = true;
				return;
			}
		} else {
			bNew = false;
			this.result = ars.getResult();
		}
		init();
		setVisible(true);
	}
	
	/**
	 * Builds three option panels separated by rules inside one Properties tab, then preselects the
	 * option that matches the current state.
	 */
	public void init(){
		getContentPane().setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		btOk = new JButton("OK");
		btCancel = new JButton("Cancel");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btOk);
		buttonPanel.add(btCancel);
		btOk.addActionListener(this);
		btCancel.addActionListener(this);

		JPanel p1 = new JPanel(new BorderLayout());
		rbIndex = new RBRadioButton("Iterator Index");
		rbIndex.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkStatus();
			}
		});
		
		cbIterator = new JComboBox();
		cbIterator.setRenderer(new RBListCellRenderer());

		// Local variables are scanned before global ones, so local iterators are listed first in
		// the combo.
		Iterator i = localHash.iterator();
		Variable tempResult;

		// Add any iterator result sets from other loops
		while(i.hasNext()) {
			tempResult = (Variable)i.next();
			// Type code 0 is what the cast to ResultVariable relies on here; only variables
			// flagged as iterators are offered.
			if (tempResult.getType() == 0 && ((ResultVariable)tempResult).isIterator()) {
				cbIterator.addItem(new RBLabel(tempResult.getName(), RBResourceManager.getImageResource("result.gif"), tempResult));
			}
		}
		
		i = globalHash.iterator();
		while(i.hasNext()){
			tempResult = (Variable)i.next();
			if (tempResult.getType() == 0 && ((ResultVariable)tempResult).isIterator()) {
				cbIterator.addItem(new RBLabel(tempResult.getName(), RBResourceManager.getImageResource("result.gif"), tempResult));
			}
		}
		
		// With no iterator found, a placeholder string fills the combo and Iterator Index is
		// disabled, which also steers new entries to Individual Index below.
		if (cbIterator.getItemCount() == 0) {
			cbIterator.addItem("<none>");
			cbIterator.setEnabled(false);
			rbIndex.setEnabled(false);
		}

		JPanel cbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cbPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		cbIterator.setPreferredSize(new Dimension(180, 25));
		cbIterator.setMinimumSize(new Dimension(180, 25));
		cbPanel.add(cbIterator);
		
		p1.add(rbIndex, BorderLayout.NORTH);
		p1.add(cbPanel, BorderLayout.CENTER);
		
		JPanel p2 = new JPanel(new BorderLayout());
		rbExpression = new RBRadioButton("Individual Index");
		rbExpression.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkStatus();
			}
		});
		JPanel embedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The embed pane takes the same owner type this dialog was given.
		if(parent instanceof JDialog){
			embedPane = new RBEmbedPane((JDialog)parent, cause, globalHash, localHash, tcon);
		} else {
			embedPane = new RBEmbedPane((JFrame)parent, cause, globalHash, localHash, tcon);
		}
		embedPane.setSingleObject(true);
		JScrollPane sp = embedPane.createField();
		sp.setPreferredSize(new Dimension(180, 23));
		RBLabel textLabel = new RBLabel("Expression");
		btEmbed = new JButton("Select...");
		btEmbed.addActionListener(this);
		embedPanel.add(textLabel);
		embedPanel.add(sp);
		embedPanel.add(btEmbed);
		p2.add(rbExpression, BorderLayout.NORTH);
		p2.add(embedPanel);
		p2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		JPanel p3 = new JPanel(new BorderLayout());
		rbAll = new RBRadioButton("All Rows");
		rbAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkStatus();
			}
		});
		textLabel = new RBLabel("Separator");
		tfSep = new RBTextField(20);
		JPanel tfPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tfPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		tfPanel.add(textLabel);
		tfPanel.add(tfSep);

		p3.add(rbAll, BorderLayout.NORTH);
		p3.add(tfPanel, BorderLayout.CENTER);
		p3.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		JPanel sepPanel = new JPanel();
		sepPanel.setLayout(new BoxLayout(sepPanel, BoxLayout.X_AXIS));
		sepPanel.add(new JSeparator());
		sepPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		
		
		JPanel sepPanel2 = new JPanel();
		sepPanel2.setLayout(new BoxLayout(sepPanel2, BoxLayout.X_AXIS));
		sepPanel2.add(new JSeparator());
		sepPanel2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 20));
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(p1);
		mainPanel.add(sepPanel);
		mainPanel.add(p2);
		mainPanel.add(sepPanel2);
		mainPanel.add(p3);

		// Grouping makes the three options mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(rbIndex);
		group.add(rbExpression);
		group.add(rbAll);

		
		// New entries default to a single-space separator and a "0" expression, so whichever
		// option is picked starts with a usable value.
		if(bNew){
			if(rbIndex.isEnabled()){
				rbIndex.setSelected(true);
			} else {
				rbExpression.setSelected(true);
			}
			tfSep.setText(" ");
			embedPane.setText("0");
		} else {
			// A stored separator reopens as All Rows and a stored expression as Individual Index;
			// iterator indexes are also stored as expressions, so they reopen under Individual
			// Index. If both are null no option is selected.
			if(ars.getSep() != null){
				rbAll.setSelected(true);
				tfSep.setText(ars.getSep());
			} else if (ars.getExpression() != null){
				rbExpression.setSelected(true);
				embedPane.loadPane(ars.getExpression());
			}
		}
		checkStatus();
		tabbedPane.addTab("Properties", mainPanel);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Enables only the inputs of the selected option; when none is selected the final branch
	 * enables the separator field, as for All Rows.
	 */
	private void checkStatus(){
		if(rbIndex.isSelected()){
			cbIterator.setEnabled(true);
			tfSep.setEnabled(false);
			embedPane.setEnabled(false);
			btEmbed.setEnabled(false);
		} else if (rbExpression.isSelected()){
			cbIterator.setEnabled(false);
			tfSep.setEnabled(false);
			embedPane.setEnabled(true);
			btEmbed.setEnabled(true);
		} else {
			cbIterator.setEnabled(false);
			tfSep.setEnabled(true);
			embedPane.setEnabled(false);
			btEmbed.setEnabled(false);
		}

	}
	
	/**
	 * OK closes only when verify passes, so an invalid expression keeps the dialog open; Select...
	 * inserts an object into the expression and then refreshes which inputs are enabled.
	 */
	public void actionPerformed(ActionEvent event){
		event.getActionCommand();
		if(event.getSource() == btCancel){
			bChanged = false;
			dispose();
		} else if(event.getSource() == btOk){
			if(verify()){
				process();
				bChanged = true;
				dispose();
			}
		} else if(event.getSource() == btEmbed){
			embedPane.insertObject();
			checkStatus();
		}
	}
	
	/**
	 * Only the Individual Index option is checked: empty text, or text the embed pane reports as
	 * containing characters, is rejected with an error dialog.
	 */
	public boolean verify() {

		if (rbExpression.isSelected()) {
			if (embedPane.getText() == null || embedPane.getText().length() == 0) {
				RBOptionPane.showMessageDialog(this, "Index expression cannot be empty", "Index Expression Error", JOptionPane.ERROR_MESSAGE);				
				return false;
			}

			if(embedPane.containsCharacters()){
				RBOptionPane.showMessageDialog(this, "Index expression must contain a number or an object value.", "Missing Parameter Error", JOptionPane.ERROR_MESSAGE);				
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes the chosen option into ars; when editing, it clears the other mode's field so only
	 * one of separator or expression stays set.
	 */
	private void process(){
		if(rbAll.isSelected()){
			if(bNew){
				ars = new AppliedResultSet(tfSep.getText(), result);
			} else {
				ars.setExpression(null);
				ars.setSep(tfSep.getText());
			}
		} else if (rbExpression.isSelected()){
			if(bNew){
				ars = new AppliedResultSet(embedPane.getDynamicString(), result);
			} else {
				ars.setSep(null);
				ars.setExpression(embedPane.getDynamicString());
			}
		//Iterator Index
		} else {
			// The iterator option is stored as an expression holding a single Copy system function
			// whose one input is the chosen iterator variable.
			try{
				// This branch runs only when Iterator Index is selected, which init allows only
				// when the combo holds RBLabel items, so the cast holds.
				RBLabel label = (RBLabel)cbIterator.getItemAt(cbIterator.getSelectedIndex());
				ResultVariable itResult = (ResultVariable)label.getValue();
				AppliedFunction at = new AppliedFunction(tcon.getSystemFunction("Copy"));
				
				AppliedFunctionInput ati = AppliedFunctionInput.createResultInput(itResult);
				List<Object>list = new ArrayList<Object>();
				at.getAllInputs().add(ati);
				list.add(at);

				if(bNew){
					ars = new AppliedResultSet(new DynamicString(list), result);
				} else {
					ars.setSep(null);
					ars.setExpression(new DynamicString(list));
				}
			} catch(AuthorizationException e){
				RBException.handleAuthorizationException(e);				
	        } catch(ExpiredSessionException e){
				// When the session handler reports success the whole step is rerun; on the other
				// failures ars keeps its previous value, while OK still sets bChanged.
				if(RBException.handleExpiredSessionException(e, tcon))
					this.process();
	        } catch(UnexpectedException e){
				RBException.handleGlobalError(e);
			}
		}
	}
	
	/**
	 * True only after OK succeeded or the single-row shortcut ran.
	 */
	public boolean isChanged(){
		return bChanged;
	}
	
	/**
	 * Null when a new multi-row entry was cancelled; otherwise the created or updated applied
	 * result set.
	 */
	public AppliedResultSet getAppliedResultSet(){
		return ars;
	}
}
