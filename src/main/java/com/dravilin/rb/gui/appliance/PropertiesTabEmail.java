/*
 * Edits three email server properties in a settings tab. The constructor lays out labelled text
 * fields in a table layout. loadDefaults copies the stored values from the inherited properties
 * map into the fields. validateInput checks the required fields, and processInput writes the
 * trimmed text back into the same ServerProperty objects.
 */
package com.dravilin.rb.gui.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.ServerProperty;
import com.dravilin.util.Helper;

import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class PropertiesTabEmail extends PropertiesTab {

	private RBTextField simEmail, adminEmail, fromEmail, mailServer;
    
	public PropertiesTabEmail(RBDialog dp, TsunamiConn tc,
			HashMap<String, ServerProperty> hmp) {
		super(dp, tc, hmp);
		this.tcon = tc;
		// Column 0 is a fixed 170 pixels for labels and column 1 takes the remaining width; this
		// constructor fills only rows 0, 2 and 4, with the 5-pixel rows between them acting as
		// gaps.
		double size[][] = { { 170, TableLayout.FILL }, 
				   { 20, 5, 20, 5, 20, 10, 2, 10, 20 } };
		setLayout(new TableLayout(size));
		
	    setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
	    setBackground(RelationshipBuilder.dialogPanelColor);
		
	    simEmail = new RBTextField();
	    // Each field accepts at most 50 characters.
	    simEmail.setMaxLength(50);
	    adminEmail = new RBTextField();
	    adminEmail.setMaxLength(50);
	    fromEmail = new RBTextField();
	    fromEmail.setMaxLength(50);
	    
	    add(new JLabel("Admin Email Address:"), "0,0");
	    add(adminEmail, "1,0");
	    add(new JLabel("From Email Address:"), "0,2");
	    add(fromEmail, "1,2");
	    add(new JLabel("Simulated Email Address:"), "0,4");
	    add(simEmail, "1,4");
	}

	void loadDefaults() {
		ServerProperty sp = null;
        // All three keys must be present in the map, because each lookup result is dereferenced
        // without a null check.
        sp = properties.get("Email::AdminEmail");
        adminEmail.setText(sp.getValue());
        sp = properties.get("Email::FromAddress");
        fromEmail.setText(sp.getValue());
        sp = properties.get("Email::SimulatedAddress");
        simEmail.setText(sp.getValue());
	}

	void processInput() {
		ServerProperty sp = null;
		sp = properties.get("Email::AdminEmail");
		// The ServerProperty objects are changed in place, so anything else holding them sees the
		// trimmed values.
		sp.setValue(adminEmail.getText().trim());
		sp = properties.get("Email::FromAddress");
		sp.setValue(fromEmail.getText().trim());
		sp = properties.get("Email::SimulatedAddress");
		sp.setValue(simEmail.getText().trim());
	}

	boolean validateInput() {
		// Only the admin and from addresses are required, so the simulated address may be left
		// empty; the first empty field gets focus and checking stops there.
		if(Helper.isEmpty(adminEmail.getText())){
            RBOptionPane.showMessageDialog(parent, "Please specify a value for Admin Email Address!", "Invalid Input", RBOptionPane.ERROR_MESSAGE);
            adminEmail.requestFocus();
            return false;
        }
        if(Helper.isEmpty(fromEmail.getText())){
            RBOptionPane.showMessageDialog(parent, "Please specify a value for From Email Address!", "Invalid Input", RBOptionPane.ERROR_MESSAGE);
            fromEmail.requestFocus();
            return false;
        }
        return true;
	}

}
