/*
 * A modal dialog that marks one or more tables as standard (multi-row) or sequence (single-row)
 * and saves that choice to the server. It builds on the ObjectDialog base, which supplies the
 * read-only flags, the lock release, the main-component frame and the validateInput and process
 * hooks. This class adds two grouped radio buttons and preselects one when every given table has
 * the same type. In process it writes the chosen single-row flag to each table, sends them all in
 * one update call, rolls the in-memory flags back if that call throws, and reports errors by
 * exception type.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.KeyException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class TableTypeDialog extends ObjectDialog {
	
	private TsunamiConn tcon;
	private Set<Table> tables;
	
	private RBRadioButton rbStandard;
	private RBRadioButton rbSequence;
	
	public TableTypeDialog( JFrame parent, TsunamiConn tcon, Set<Table> tables ) {
		
		// The first table's database goes to the base constructor, so the set must be non-empty,
		// or iterator().next() throws NoSuchElementException.
		super( parent, "Advanced Table Settings", tcon, true, false, tables.iterator().next().getDatabase() );
		
		this.tcon = tcon;
		this.tables = tables;
		
		setSize( 500, 230 );
		setLocationRelativeTo( parent );
		setResizable( false );

		init();
	}
	
	private void init() {
		
		// When the base dialog ends up read-only although it was not opened read-only, the lock is
		// released and the dialog closes without building any controls.
		if( modeReadOnly && !openReadOnly ) {
			
			releaseLock();
			dispose();
			return;
		}
		
		getContentPane().setLayout( new BoxLayout( getContentPane(), BoxLayout.Y_AXIS ) );
		
		JPanel main = new JPanel();
		// Columns are 5, FILL and 5 pixels wide, and rows are 10, then five rows of 20, then 5.
		// The "1,r" constraints below place everything in the middle column, and row 3 is left
		// empty as a gap between the two options.
		double size[][] = { { 5, TableLayout.FILL, 5 }, { 10, 20, 20, 20, 20, 20, 5 } };
		main.setLayout( new TableLayout( size ) );
		main.setBorder( new CompoundBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ), new TitledBorder( "Table Type:" ) ) );
		
		rbStandard = new RBRadioButton( "Standard Table (Default)" );
		rbStandard.setBackground( RelationshipBuilder.dialogPanelColor );
		RBLabel lblStandardText = new RBLabel( "A normal table, containing multiple rows of data" );
		RBPanel standardPanel = new RBPanel( new FlowLayout( FlowLayout.LEFT ) );
		standardPanel.add( Box.createRigidArea( new Dimension( 12, 15 ) ) );
		standardPanel.add( lblStandardText );
		
		rbSequence = new RBRadioButton( "Sequence Table - Limited to a single row of data" );
		rbSequence.setBackground( RelationshipBuilder.dialogPanelColor );
		RBLabel lblSequenceText = new RBLabel( "Increases performance and allows table primary keys to be updated." );
		RBPanel sequencePanel = new RBPanel( new FlowLayout( FlowLayout.LEFT ) );
		sequencePanel.add( Box.createRigidArea( new Dimension( 12, 15 ) ) );
		sequencePanel.add( lblSequenceText );
		
		// The group allows at most one selected button. Neither is selected until the check below
		// or the user picks one.
		ButtonGroup bg = new ButtonGroup();
		bg.add( rbStandard );
		bg.add( rbSequence );
		
		// With mixed tables, for example one single-row and one standard, nothing is preselected,
		// and validateInput rejects until the user chooses. The size check skips the loop when
		// there is just one table.
		if( tables.size() == 1 || allTablesSameType() ) {
			Table table = tables.iterator().next();
			if( table.isSingleRow() ) {
				rbSequence.setSelected( true );
			} else {
				rbStandard.setSelected( true );
			}
		}
		
		main.add( rbStandard, "1,1" );
		main.add( standardPanel, "1,2" );
		main.add( rbSequence, "1,4" );
		main.add( sequencePanel, "1,5" );
		
		setMainComponent( main );
		
		setVisible( true );
	}
	
	/**
	 * Compares each table, including the first, with the first table's single-row flag and returns
	 * false at the first mismatch.
	 */
	public boolean allTablesSameType() {
		
		boolean isSingleRow = tables.iterator().next().isSingleRow();
		
		for( Iterator i = tables.iterator(); i.hasNext(); ) {
			if( isSingleRow != ( (Table)i.next() ).isSingleRow() ) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	protected boolean validateInput() {
		
		// Passes as soon as either option is selected. This fails only when mixed tables left both
		// buttons unselected.
		if( rbStandard.isSelected() || rbSequence.isSelected() ) {
			return true;
		} else {
			RBOptionPane.showMessageDialog( this, "Please pick a setting", "Please pick a setting", JOptionPane.ERROR_MESSAGE );
			return false;
		}
	}
	
	@Override
	protected void process() {
		
		try {
			
			// The flags are set on the in-memory Table objects before the server call and are
			// restored to their previous values if that call throws.
			boolean[] previous = new boolean[ tables.size() ];
			int n = 0;
			for( Iterator i = tables.iterator(); i.hasNext(); ) {
				
				Table table = (Table)i.next();
				
				previous[ n++ ] = table.isSingleRow();
				// Every table gets the same flag: true when Sequence is chosen and false when
				// Standard is chosen.
				table.setSingleRow( rbSequence.isSelected() );
			}
			
			// updated becomes true only if the server call returns normally. Any exception,
			// including those caught below, restores the old flags in the finally block before the
			// matching catch runs.
			boolean updated = false;
			try {
				tcon.updateTableSettings( tables );
				updated = true;
			} finally {
				if( !updated ) {
					n = 0;
					for( Iterator i = tables.iterator(); i.hasNext(); ) {
						( (Table)i.next() ).setSingleRow( previous[ n++ ] );
					}
				}
			}
			
			// The base processing runs only after a successful update.
			super.process();
			
		} catch( LockException le ) {
			
			RBOptionPane.showMessageDialog( this, "Could not update table settings because an administrator has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE );
			
		} catch( AuthorizationException ae ) {
			
			RBException.handleAuthorizationException( ae );
			
		} catch( ExpiredSessionException ese ) {
			
			// By the time this retry runs, the flags have already been restored, so the repeated
			// process records the correct previous values.
			if( RBException.handleExpiredSessionException( ese, tcon ) )
				process();
			
		} catch( UnexpectedException ue ) {
			
			RBException.handleGlobalError( ue );
			
		} catch( InvalidInputException iie ) {
			
			Trace.warn( "InvalidInputException: " + iie.getMessage() );
			RBOptionPane.showMessageDialog( this, "Could not update table settings because some input was invalid.<br>Error reported: " + iie.getMessage(), "Invalid Input Exception", JOptionPane.ERROR_MESSAGE );
			
		} catch( KeyException ke ) {
            
            // A KeyException is shown with its message appended to the text about a dependent
            // active rule.
            RBOptionPane.showMessageDialog( this, "Could not update table keys because an active rule is dependent on table: " + ke.getMessage(), "Key Exception", JOptionPane.ERROR_MESSAGE );

        }
	}
}
