package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LoopAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * JDialog to present the Loop action object to the user.
 * 
 */
public class RBLoopFrame extends RBActionDialog implements ActionListener {

    // Components
    private JButton btBegin, btEnd, btStep;
    /**
     * Items are RBLabel entries whose value, when set, is the result set Variable. Index 0 is a
     * blank entry.
     */
    private JComboBox cbResultSet;
    private RBVariablePaneNew itPane;
    private RBEmbedPane beginPane, endPane, stepPane;
    
    // Class wide variables
    private Cause cause;
    
    /**
     * Lists of Variable. init() casts every element, so any other element type throws
     * ClassCastException.
     */
    private LinkedList globalHash;
    private LinkedList localHash;
    private VariableHash allVariables;
    
    private TsunamiConn tcon;

    private static final String topMessage = "Specify Loop's Begin, End, and Step values along with an Iterator";
    private static final String bottomMessage = "Selecting a Result Set will setup the Loop to iterate over all elements.";
    private static final String imageID = "action_loop_l.gif";

    /**
     * Constructor to open the Loop action for editing.  If the "action" parameter
     * is set to null, the dialog will open in a "create new" state.  Otherwise the
     * contents of the LoopAction will be presented in the dialog.
     * @param action A Loop action that can contain variables and/or other
     *               actions.  If the Loop "action" is "null", a new Loop
     *               action will be created for the Cause.
     * @param cause The Cause that will contain the Loop action.  This
     *              is necessary for variable and action evaluations.
     * @param parent The parent control for dialog placement.
     */
    public RBLoopFrame(LoopAction action, Cause cause, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, TsunamiConn tcon, JDialog parent) {
    	super(parent, action, topMessage, bottomMessage, imageID);
        
        // Fixed 520x400 and not resizable, which the fixed row heights and field widths in init()
        // rely on.
        setSize(520,400);
        setLocationRelativeTo(parent);
        setResizable(false);
        
        this.action = action;
        this.cause = cause;
        this.globalHash = globalHash;
        this.localHash = localHash;
        this.allVariables = allVariables;
        this.tcon = tcon;
        
        // action is null only in the "create new" state, so getName() is never called on null
        // here.
        if (action == null)
        	setTitle("New Loop Action");
        else
        	setTitle("Loop Action - " + action.getName());
        
        // init() reads cause, globalHash, localHash, allVariables and tcon, so it must run after
        // they are assigned.
        init();
        setVisible(true);
    }
    
    /**
     * Constructor to open the Loop action for editing.  If the "action" parameter
     * is set to null, the dialog will open in a "create new" state.  Otherwise the
     * contents of the LoopAction will be presented in the dialog.
     * @param action A Loop action that can contain variables and/or other
     *               actions.  If the Loop "action" is "null", a new Loop
     *               action will be created for the Cause.
     * @param cause The Cause that will contain the Loop action.  This
     *              is necessary for variable and action evaluations.
     * @param parent The parent control for dialog placement.
     */
    public RBLoopFrame(LoopAction action, Cause cause, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, TsunamiConn tcon, JFrame parent) {
    	super(parent, action, topMessage, bottomMessage, imageID);
        
        setSize(520,400);
        setLocationRelativeTo(parent);
        setResizable(false);
        
        this.action = action;
        this.cause = cause;
        this.globalHash = globalHash;
        this.localHash = localHash;
        this.allVariables = allVariables;
        this.tcon = tcon;
        
        if (action == null)
        	setTitle("New Loop Action");
        else
        	setTitle("Loop Action - " + action.getName());
        
        // init() reads cause, globalHash, localHash, allVariables and tcon, so it must run after
        // they are assigned.
        init();
        setVisible(true);        
    }
    
    /**
     * Method initializes the dialog.
     */
    public void init() {
    	int fieldWidth = 240;
    	
    	// Three parallel 3-row grids hold the labels, fields and "..." buttons. Add order (Begin,
    	// End, Step) decides which row each lands in, so all three grids must be filled in the
    	// same order.
    	JPanel valuePanel = new JPanel(new GridLayout(3, 1, 2, 2)), lblPanel = new JPanel(new GridLayout(3, 1, 6, 6)), valueBtPanel = new JPanel(new GridLayout(3, 1, 2, 2));
        JPanel btPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        RBLabel label;
        
        JScrollPane sp;
        
        beginPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
         label = new RBLabel("Begin");
        btBegin = new JButton("...");
        btBegin.setMargin(new Insets(0, 1, 0, 1));
        btBegin.addActionListener(this);
        
        lblPanel.add(label);
        sp = beginPane.createField();
        sp.setPreferredSize(new Dimension(fieldWidth,23));
        valuePanel.add(sp);
        valueBtPanel.add(btBegin);

        endPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
         label = new RBLabel("End");
        btEnd = new JButton("...");
        btEnd.setMargin(new Insets(0, 1, 0, 1));
        btEnd.addActionListener(this);
        
        lblPanel.add(label);
        sp = endPane.createField();
        sp.setPreferredSize(new Dimension(fieldWidth,23));
        valuePanel.add(sp);
        valueBtPanel.add(btEnd);
        
        stepPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
         label = new RBLabel("Step");
        btStep = new JButton("...");
        btStep.setMargin(new Insets(0, 1, 0, 1));
        btStep.addActionListener(this);
        
        lblPanel.add(label);
        sp = stepPane.createField();
        sp.setPreferredSize(new Dimension(fieldWidth,23));
        valuePanel.add(sp);
        valueBtPanel.add(btStep);
    	
        JPanel shortPanel = new JPanel();
        
        cbResultSet = new JComboBox();
        cbResultSet.setRenderer(new RBListCellRenderer());
        // Blank first entry. actionPerformed ignores entries with no value, so choosing it leaves
        // Begin, End and Step as they are.
        cbResultSet.addItem(new RBLabel(""));
        cbResultSet.addActionListener(this);
        cbResultSet.setPreferredSize(new Dimension(180,23));
        cbResultSet.setMinimumSize(new Dimension(180,23));

        // Setup up the parameter Result Sets for auto-resolve
        LinkedList allHash = new LinkedList();
        // Globals are listed before locals. A result set present in both lists appears twice.
        allHash.addAll(globalHash);
        allHash.addAll(localHash);
        
        for (Iterator i = allHash.iterator(); i.hasNext(); ) {
        	Variable result = (Variable)i.next();
            // type 1: result set
            if (result.getType() == 1)
            	cbResultSet.addItem(new RBLabel(result.getName(), RBResourceManager.getImageResource("result_set.gif"), result));
        }
        
        if (cbResultSet.getItemCount() == 1) {
        	cbResultSet.addItem(new RBLabel("<none>"));
        	cbResultSet.setSelectedIndex(1);
        	cbResultSet.setEnabled(false);
        }

        label = new RBLabel("Result Set (optional)");
        shortPanel.add(label);
        shortPanel.add(cbResultSet);
        
        JPanel loopPanel = new JPanel();
        loopPanel.add(lblPanel);
        loopPanel.add(valuePanel);
        loopPanel.add(valueBtPanel);
        loopPanel.add(shortPanel);
        
        JPanel sepPanel = new JPanel();
        sepPanel.setLayout(new BoxLayout(sepPanel, BoxLayout.X_AXIS));
        sepPanel.add(new JSeparator());
        sepPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
        
        JPanel varPanel = new JPanel();
        
        JPanel iterMessagePanel = new JPanel();
        RBLabel indexMessage = new RBLabel("Iterator Index variable contains the value of the current loop iteration.");
        indexMessage.setForeground(Color.black);
        indexMessage.setFont(RelationshipBuilder.labelFont);
        iterMessagePanel.add(indexMessage, BorderLayout.NORTH);
        
        // Iterator variable pane, suggesting "index" as the default name.
        itPane = new RBVariablePaneNew(this, globalHash, localHash, allVariables, 0, true, "index", "Loop iterator");
        
         label = new RBLabel("Iterator Index:");
        varPanel.add(label);
        varPanel.add(itPane);
                        
        JPanel mainPanel = new JPanel();
        // -1.0 fills the remaining space
        double[][] tableSize = {{TableLayout.FILL}, {120, 21, 25, 40, TableLayout.FILL}};
        mainPanel.setLayout(new TableLayout(tableSize));

        mainPanel.add(loopPanel,"0,0");
        mainPanel.add(sepPanel,"0,1");
        mainPanel.add(iterMessagePanel,"0,2");
        mainPanel.add(varPanel,"0,3");
        
        // bNew and action come from RBActionDialog. An existing loop shows its stored values; a
        // new one starts at Begin 0, End 1, Step 1.
        if (!bNew) {
            LoopAction castAction = (LoopAction)action;
	        itPane.setVariable(castAction.getIteratorResult());
	        beginPane.loadPane(castAction.getBegin());
	        endPane.loadPane(castAction.getEnd());
	        stepPane.loadPane(castAction.getStep());
        } else {
        	beginPane.setText("0");
        	endPane.setText("1");
        	stepPane.setText("1");        		
        }
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);        		
    }
    
    /**
     * ActionListener method performs actions for the dialog.
     */
    public void actionPerformed(ActionEvent event) {
        event.getActionCommand();
        
        if (event.getSource() == btBegin)
            beginPane.insertObject();
        else if (event.getSource() == btEnd)
        	endPane.insertObject();
        else if (event.getSource() == btStep)
        	stepPane.insertObject();
        else if (event.getSource() == cbResultSet) {
	    	RBLabel label = (RBLabel)cbResultSet.getItemAt(cbResultSet.getSelectedIndex());
	    	
	        if (label.getValue() == null)
	        	return;
	                       	
        	ResultSetVariable resultSet = (ResultSetVariable)label.getValue();
        	autoResolve(resultSet);
        }
    }
    
    /**
     * Performs the "OK" handling for the LoopAction.
     * @param name Name of the action.
     */
    @Override
    public void process(String name) {
        // The iterator variable is flagged before it is stored, on both the edit and the create
        // path.
        ResultVariable itResult = (ResultVariable)itPane.getVariable(false);
        itResult.setIterator(true);
        
        LoopAction castAction = (LoopAction)action;
        
        // An existing action is changed in place, so holders of that LoopAction see the new
        // values. Only a new action uses name and replaces the action field.
        if (!bNew) {
        	castAction.setBegin(beginPane.getDynamicString());
        	castAction.setEnd(endPane.getDynamicString());
        	castAction.setStep(stepPane.getDynamicString());
        	
            castAction.setIteratorResult(itResult);
        }
        else
        	action = new LoopAction(name, beginPane.getDynamicString(), endPane.getDynamicString(), stepPane.getDynamicString(), itResult);
    }
    
    /**
     * Automatically resolves the Loop parameters based on the selected
     * Result Set.
     * @param resultSet A Result Set that contains the list to iterate over.
     */
    private void autoResolve(ResultSetVariable resultSet) {
    	// Sets Begin 0, End = length - 1, Step 1. For a result set of length 5 this gives Begin 0,
    	// End 4, Step 1.
    	try {
    		tcon.getSystemFunction("Copy");
    		
    		// -- Setup Applied Function
	    	beginPane.setText("0");

	    	Function subtract = tcon.getSystemFunction("Subtract");
	    	AppliedFunction at = new AppliedFunction(subtract);
	    	// Input order is the Subtract operand order: the length result comes first and the
	    	// constant "1" second.
	    	AppliedFunctionInput ati = AppliedFunctionInput.createResultSetInput(
	    			new AppliedResultSet(resultSet.getLengthResult()));
		    at.getAllInputs().add(ati);
		    ati = AppliedFunctionInput.createConstantInput("1");
		    at.getAllInputs().add(ati);
		    endPane.loadPane(at);
	    	// -- Setup Applied Function

	    	stepPane.setText("1");
    	} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			// When the handler returns true the whole method is retried from the start, so fields
			// already set are set again. Each further expiry recurses once more.
			if (RBException.handleExpiredSessionException(e, tcon))
				autoResolve(resultSet);
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
    }
    
    /**
     * Overrides the verify method to check for inputted fields.
     * @return A boolean indicating whether the user can close the dialog.
     */
    @Override
    public boolean verify() {
    	// A pane for which containsCharacters() returns true blocks closing. Checks run Begin,
    	// End, Step, then iterator, and only the first failure is reported. The iterator check
    	// shows no message of its own.
    	if (beginPane.containsCharacters()) {
    		RBOptionPane.showMessageDialog(this, "The Begin parameter is a required field and must contain a numeric or an object value.", "Missing Parameter Error", JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	else if (endPane.containsCharacters()) {
    		RBOptionPane.showMessageDialog(this, "The End parameter is a required field and must contain a numeric or an object value.", "Missing Parameter Error", JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	else if (stepPane.containsCharacters()) {
    		RBOptionPane.showMessageDialog(this, "The Step parameter is a required field and must contain a numeric or an object value.", "Missing Parameter Error", JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	else if (itPane.getVariable(true) == null)
    		return false;
    	
    	return true;
    }

    @Override
    public boolean isChanged() {
    	// bChanged is kept by RBActionDialog; this dialog adds no change tracking of its own.
    	return bChanged;
    }
    
    /**
     * Overrides the getDefaultName method to send back the word "Loop".
     * @return String value "Loop".
     */
    @Override
    protected String getDefaultName() {
        return "Loop";
    }
}
