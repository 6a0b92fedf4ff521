/*
 * A modal two-page wizard that picks a table to import and then edits its join mappings, with a
 * CardLayout switching between a table-selection panel and a mapping panel. Both constructors
 * store the connection, cause and shared temp-table set, treat a null ImportTable as a new import
 * and anything else as an edit, build the pages in init, and then block in setVisible until the
 * dialog is disposed. The navigation buttons drive actionPerformed, which moves an index through
 * the pages vector. After the dialog closes, callers use isChanged to learn whether Finish was
 * pressed and getImportTable to get the import built from the chosen table and the second panel's
 * mappings.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TableImportDialog extends JDialog implements ActionListener {

	private JPanel cards;
	private JPanel nav;
	/**
	 * Holds the card names in page order, so pages.elementAt(index) is the name CardLayout shows:
	 * index 0 is "Panel1" and index 1 is "Panel2".
	 */
	private Vector pages;				// Vector of strings
	private int index;					// current page index
	
	private RBTableImport1 panel1;
	private RBTableImport2 panel2;
	/**
	 * Only the Finish branch sets this; Cancel leaves it false.
	 */
	private boolean bChanged;

	protected JButton next;
	protected JButton back;
	protected JButton cancel;
	protected JButton finish;

	protected Cause cause;
	protected TsunamiConn tcon;
	protected Table table;
	/**
	 * True when the constructor received a null ImportTable, in which case getImportTable builds a
	 * new ImportTable from the table chosen on page one.
	 */
	protected boolean bNew;
	protected ImportTable importTable;
	protected HashSet<ImportTable> tempTables;
	
	// Here's where we integrate the import wizard
	public TableImportDialog( ImportTable importTable, TsunamiConn tcon, Cause cause, JDialog parent, HashSet<ImportTable> tempTables ) {
		
		// The dialog is modal, so the setVisible call at the end of the constructor does not
		// return until dispose runs; results can only be read after construction returns.
		super( parent, "Import Table", true );
		
		this.tcon = tcon;
		this.cause = cause;
		this.importTable = importTable;
		this.tempTables = tempTables;
		
		if( importTable == null )
			bNew = true;
		else {
			bNew = false;
			// When editing, the table comes from the existing import, so it is known before the
			// mapping page is shown without visiting page one.
			table = importTable.getJoinedTable();
		}
		
		bChanged = false;

		setSize( 580, 450 );
		setLocationRelativeTo( parent );
		// init reads bNew and passes tcon to the second panel, so those fields must be assigned
		// before this call.
		init();
		setVisible( true );
	}

	// Here's where we integrate the import wizard
	public TableImportDialog( ImportTable importTable, TsunamiConn tcon, Cause cause, JFrame parent, HashSet<ImportTable> tempTables ) {
		
		super( parent, "Import Table", true );
		
		this.tcon = tcon;
		this.cause = cause;
		this.importTable = importTable;
		this.tempTables = tempTables;
		
		if( importTable == null )
			bNew = true;
		else {
			bNew = false;
			table = importTable.getJoinedTable();
		}
		
		bChanged = false;

		setSize( 580, 450 );
		setLocationRelativeTo( parent );
		init();
		setVisible( true );
	}


	
	public void actionPerformed( ActionEvent event ) {
		
		String id = event.getActionCommand();
		CardLayout cl1 = (CardLayout)cards.getLayout();

		if( id.equals( "Next>" ) ) {

			// The index is incremented before the lookup. Reaching page 1 disables Next, so this
			// branch only ever moves from 0 to 1.
			cl1.show( cards, ( String )pages.elementAt( ++index ) );
			
			// Get the selected table
			if( index == 1 ) {
				// The selection from page one is stored before the mapping panel refreshes its
				// field lists. Next and Finish are then both turned off on the mapping page.
				table = panel1.getTable();
				panel2.refresh(); // Refresh field lists
				next.setEnabled( false );
				finish.setEnabled( false );
			}
			back.setEnabled( true );
		}
		else if( id.equals( "<Back" ) ) {
			// Going back to page 0 disables Back and re-enables Next. Finish is turned off on
			// every Back.
			cl1.show( cards, ( String )pages.elementAt( --index ) );

			if( index == 0 )
				back.setEnabled( false );
			next.setEnabled( true );
			finish.setEnabled( false );
		}
		else if( id.equals( "Cancel" ) ) {
			dispose();
		}
		else if( id.equals( "Finish" ) ) {
			// process
			try {
				// The flag is set before dispose, so isChanged already reports true when the modal
				// constructor returns.
				bChanged = true;
				dispose();
			} catch( Exception e ) {
				Trace.exception( e );				
		}
	}
	}
	
	public void init() {

		// Initialize page index
		index = 0;
		pages = new Vector();

		// Separate the pages with JPanels named accordingly
		cards = new JPanel();
		cards.setLayout( new CardLayout() );

		// Setup the wizard buttons
		nav  = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		cancel = new JButton( "Cancel" );
		cancel.addActionListener( this );
		nav.add( cancel );
		back = new JButton( "<Back" );
		back.addActionListener( this );
		back.setEnabled( false );
		nav.add( back );
		next = new JButton( "Next>" );
		next.addActionListener( this );
		nav.add( next );		
		finish = new JButton( "Finish" );
		finish.addActionListener( this );
		finish.setEnabled( false );
		nav.add( finish );
		
		// Setup first table selection screen
		panel1 = new RBTableImport1( this );
		panel2 = new RBTableImport2( this, tcon );		
		
		// Add the pages to the card layout
		cards.add( panel1, "Panel1" );
		cards.add( panel2, "Panel2" );
		
		pages.add( 0, "Panel1" );
		pages.add( 1, "Panel2" );
		
		// Show edit if this is an old import
		if( bNew == false ) {
            // An existing import skips page one. Panel2 is shown directly, with Next and Back
            // disabled so the user cannot reach the table-selection page.
            CardLayout cl1 = (CardLayout)cards.getLayout();
            cl1.show( cards, ( String )pages.elementAt( 1 ) );		
    						
			// refresh panel
			panel2.refresh();

			next.setEnabled( false );
			back.setEnabled( false );
			}
		
		getContentPane().add( cards, BorderLayout.CENTER );
		getContentPane().add( nav, BorderLayout.SOUTH );			
    }
	
	public boolean isChanged() {
		if( bChanged )
			return true;
		return false;
	}
	
	/**
	 * Returns the same set object passed to the constructor.
	 */
	public HashSet<ImportTable> getTempTables() {
		return tempTables;
	}

	/**
	 * A new import is built from the table chosen on page one, while an existing import is updated
	 * in place. In both cases the join mappings are replaced with the mapping panel's current
	 * ones.
	 */
	public ImportTable getImportTable() {
		
		if( bNew )
			importTable = new ImportTable( table );
		
		importTable.setJoinMappings( panel2.getJoinMappings() );
		return importTable;
	}

	private HashSet<KeyValue> getJoinMappings() {
		return panel2.getJoinMappings();
	}

}
