/*
 * Edits a SystemsLogFilter in a modal dialog with three parts: a time filter (last N entries, last
 * N days, or a start/end range, picked by radio buttons), four status check boxes, and a table of
 * six fixed system codes, each with an include check box. The constructor builds the widgets from
 * the filter's current values and then shows the dialog. Because the dialog is modal, that call
 * blocks until dispose, after which a caller can read isChanged and getLogFilter. OK writes the
 * widgets back into the same filter object and sets bChanged. Cancel leaves the filter untouched,
 * and Reset Defaults changes only the widgets until OK is pressed.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rbservice.model.log.SystemsLogFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SystemsLogFilterDialog extends JDialog implements ActionListener
{

	/**
	 * Used only as the owner frame and for placing the dialog.
	 */
	private JInternalFrame parent;
	private JPanel nav;
	
	/**
	 * Becomes true only on the OK path, so Cancel leaves it false.
	 */
	private boolean bChanged;
	
	/**
	 * The caller's own filter object, changed in place when OK is pressed.
	 */
	private SystemsLogFilter logFilter;

	private JButton btOk, btCancel, btDefault;

	private RBCheckBox cbInfo;
	private RBCheckBox cbWarn;
	private RBCheckBox cbDebug;
	private RBCheckBox cbError;
	
	private RBRadioButton rbDays;
	private RBRadioButton rbEntries;
	private RBRadioButton rbTime;

	private JSpinner spStart;
	private JSpinner spEnd;
	private JSpinner spDays;
	private JSpinner spEntries;
	
	private JTable table;

	private TsunamiConn tcon;
	
	public SystemsLogFilterDialog( SystemsLogFilter logFilter, TsunamiConn tcon, JInternalFrame parent )
	{
		// true makes the dialog modal, so setVisible in the constructor does not return until
		// dispose.
		super( JOptionPane.getFrameForComponent( parent ), "Edit Systems Log Filter", true );
		this.parent = parent;

		this.logFilter = logFilter;
		this.tcon = tcon;
		bChanged = false;

		setSize( 550, 530 );
		setResizable( false );
		setLocationRelativeTo( parent );     

		init();
		setVisible( true );
	}

	public void init()
	{
		nav = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

		btDefault = new JButton( "Reset Defaults" );
		btDefault.addActionListener( this );
		nav.add( btDefault );

		nav.add( new JLabel( " " ) );

		btOk = new JButton( "OK" );
		btOk.addActionListener( this );
		nav.add( btOk );

		btCancel = new JButton( "Cancel" );
		btCancel.addActionListener( this );
		nav.add(btCancel);
     
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout( mainPane, BoxLayout.Y_AXIS ));        		
      
		rbEntries = new RBRadioButton();
		rbEntries.addActionListener( this );
		rbDays = new RBRadioButton();
		rbDays.addActionListener( this );
		rbTime = new RBRadioButton();
		rbTime.addActionListener( this );
		ButtonGroup group = new ButtonGroup();
		group.add( rbEntries );
		group.add( rbDays );
		group.add( rbTime );

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout( panel1, BoxLayout.Y_AXIS ));
               
        JPanel entriesPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        entriesPanel.add( rbEntries );		
        
        JPanel rEntriesPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        rEntriesPanel.add( new RBLabel( "Only view the last" ));
        
		// Default 100 entries, range 1 to 5000. Reset Defaults builds the same model, so keep the
		// two in step.
		SpinnerNumberModel numModel = new SpinnerNumberModel( 100, 1, 5000, 1 );
		spEntries = new JSpinner( numModel );
		
		rEntriesPanel.add( spEntries );
		rEntriesPanel.add( new RBLabel( "entries" ));
        entriesPanel.add( rEntriesPanel );
        
        JPanel daysPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        daysPanel.add( rbDays );
        
        JPanel rDaysPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        rDaysPanel.add( new RBLabel( "Only view the last" ));
        
		// Default 2 days, range 1 to 1000, repeated in Reset Defaults.
		numModel = new SpinnerNumberModel( 2, 1, 1000, 1 );
		spDays = new JSpinner( numModel );		
		
		rDaysPanel.add( spDays );
		rDaysPanel.add( new RBLabel( "day(s)" ));
        daysPanel.add( rDaysPanel );        
              
        JPanel timePanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        timePanel.add( rbTime );
        
        JPanel rTimePanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
        rTimePanel.add( new RBLabel( "Only view entries from" ));        
        
    	SpinnerDateModel dateModel = new SpinnerDateModel();
    	Calendar calendar = Calendar.getInstance();
    	// Sets the start to one day before now. Calendar is lenient, so on the 1st of a month day
    	// 0 rolls back to the last day of the previous month.
    	calendar.set( Calendar.DATE, calendar.get(Calendar.DATE) - 1 );
    	dateModel.setValue( calendar.getTime() );
    	spStart = new JSpinner( dateModel );    	
    	
        rTimePanel.add( spStart );
        rTimePanel.add( new RBLabel( "to" ));        
        
    	// A no-argument SpinnerDateModel starts at the current time, so the default range is
    	// yesterday to now.
    	dateModel = new SpinnerDateModel();
    	spEnd = new JSpinner( dateModel );
    	
        rTimePanel.add( spEnd );
        timePanel.add( rTimePanel );
        		
		panel1.add( entriesPanel );
		panel1.add( daysPanel );
		panel1.add( timePanel );

		//Select the chosen options
		if( logFilter.getPreviousEntries() > 0) {
			rbEntries.setSelected( true );			
			spDays.setEnabled( false );
			spStart.setEnabled( false );	
			spEnd.setEnabled( false );			
			spEntries.setValue( new Integer( logFilter.getPreviousEntries() ));
		}
		
		else if( logFilter.getPreviousDays() > 0) {
			rbDays.setSelected( true );			
			spEntries.setEnabled( false );
			spStart.setEnabled( false );	
			spEnd.setEnabled( false );			
			spDays.setValue( new Integer( logFilter.getPreviousDays() ));
		}
		
		else {
			rbTime.setSelected( true );			
			spEntries.setEnabled( false );
			spDays.setEnabled( false );
			spStart.setValue( logFilter.getStartTime() );
			spEnd.setValue( logFilter.getEndTime() );
		}

		panel1.setBorder( new TitledBorder( "Time Filter" ));				  
		mainPane.add( Box.createRigidArea( new Dimension( 0, 10 ) ) );
		mainPane.add( panel1 );       
		
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        
        JPanel midPanel = new JPanel();
        midPanel.setLayout( new GridLayout( 2, 2 ) );
        
        // The 2x2 grid fills row by row: Info and Debug on top, Warning and Error below.
        cbInfo = new RBCheckBox( "Info" );
        cbDebug = new RBCheckBox( "Debug" );
        cbWarn = new RBCheckBox( "Warning" );
        cbError = new RBCheckBox( "Error" );
        cbInfo.setSelected( logFilter.isShowInfo() );
        cbDebug.setSelected( logFilter.isShowDebug() );
        cbWarn.setSelected( logFilter.isShowWarn() );
        cbError.setSelected( logFilter.isShowError() );
        
        midPanel.add( cbInfo );
        midPanel.add( cbDebug );
        midPanel.add( cbWarn );
        midPanel.add( cbError );

        panel2.add( midPanel, BorderLayout.CENTER );   
        panel2.setBorder( new TitledBorder( "Status Filter (Only show entries with the following statuses)" ));
        
        mainPane.add( Box.createRigidArea( new Dimension( 0, 10 ) ) );
        mainPane.add( panel2 );
        mainPane.add( Box.createRigidArea( new Dimension( 0, 10 ) ) );      

        //Init the table
        initTable();
        
		JScrollPane sp = new JScrollPane(table);
		sp.getViewport().setBackground(Color.white);
		sp.setBorder( new TitledBorder( "System Filter (Only show the following system entries)" ));
		mainPane.add(sp);		
       
		mainPane.setBorder( BorderFactory.createEmptyBorder( 0,5,0,5 ) );

		JTabbedPane tabbedPane = new JTabbedPane();     
		tabbedPane.add( "Filter", mainPane );      
		tabbedPane.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10 ) );
		
		getContentPane().add( tabbedPane, BorderLayout.CENTER );
		getContentPane().add( nav, BorderLayout.SOUTH );
	}

	private void initTable() {
		String[] columns = { "", "System", "Description" };

		// Column 0 is declared Boolean because it holds each system's include flag. Columns 1 and
		// 2 are the system code and its description.
		RBTableModel model = new RBTableModel(new Class[] { Boolean.class, String.class, String.class } );
		model.setColumnIdentifiers( columns );
		
		table = new JTable( model );
		table.setRowHeight(table.getRowHeight() + 1);  
		
		table.getTableHeader().setReorderingAllowed(false);
		
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn tableColumn = columnModel.getColumn(0);
		// Min, max and preferred widths are all 40, which pins the flag column at 40 pixels.
		tableColumn.setMaxWidth( 40 );
		tableColumn.setMinWidth( 40 );		
		tableColumn.setPreferredWidth( 40 );
		
		tableColumn = columnModel.getColumn(1);
		tableColumn.setPreferredWidth( 80 );
		
		tableColumn = columnModel.getColumn(2);
		tableColumn.setPreferredWidth( 180 );		
		
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.setSelectionModel( lsm );		
		table.setShowGrid(false);
		
		// Editing is enabled for column 0 only, the flag column, so the user can toggle systems.
		model.allowEdit( 0 );
		refreshTable( logFilter.getExcludedSystems() );		
	}

	/**
	 * Fills six fixed rows. Each flag is the opposite of the code's presence in excludedSystems,
	 * so ["QMGR"] unchecks only the QMGR row. Codes outside these six get no row, and OK rebuilds
	 * the list from rows only, so such codes are dropped.
	 */
	private void refreshTable( List<String> excludedSystems ) {
		boolean disable = false;
		RBTableModel model = (RBTableModel)table.getModel();
		// Clears old rows so that a Reset Defaults call replaces the six rows instead of adding
		// six more.
		model.setNumRows( 0 );
		
		Vector data = new Vector();
		disable = excludedSystems.contains( "CMGR" );
		data.add( new Boolean( !disable ));	
		data.add( "CMGR" );
		data.add( "Connection Manager" );
		model.addRow( data );
		
		data = new Vector();
		disable = excludedSystems.contains( "QMGR" );
		data.add( new Boolean( !disable ));
		data.add( "QMGR" );
		data.add( "Queue Manager" );
		model.addRow( data );	
		
		data = new Vector();
		disable = excludedSystems.contains( "ADMIN" );
		data.add( new Boolean( !disable ));
		data.add( "ADMIN" );
		data.add( "Administration" );
		model.addRow( data );		
		
		data = new Vector();
		disable = excludedSystems.contains( "LIC" );
		data.add( new Boolean( !disable ));
		data.add( "LIC" );
		data.add( "License Server" );
		model.addRow( data );
		
		data = new Vector();
		disable = excludedSystems.contains( "SCHED" );
		data.add( new Boolean( !disable ));
		data.add( "SCHED" );
		data.add( "Scheduler" );
		model.addRow( data );
		
		data = new Vector();
		disable = excludedSystems.contains( "AGENT" );
		data.add( new Boolean( !disable ));
		data.add( "AGENT" );
		data.add( "Agent" );
		model.addRow( data );		

	}

	public void actionPerformed( ActionEvent event )
	{
		if ( event.getSource() == this.btCancel )
		{

			dispose();
		}
		else if ( event.getSource() == this.btOk )
		{
			// The four status flags are written on every OK, whatever mode is selected.
			logFilter.setShowInfo( cbInfo.isSelected() );
			logFilter.setShowDebug( cbDebug.isSelected() );
			logFilter.setShowWarn( cbWarn.isSelected() );
			logFilter.setShowError( cbError.isSelected() );			
			
			// Only the selected mode's setter is called; the filter's other time fields are not
			// touched here.
			if( rbEntries.isSelected() )
				logFilter.setPreviousEntries( (Integer)spEntries.getValue() );
			else if( rbDays.isSelected() )
				logFilter.setPreviousDays( (Integer)spDays.getValue() );
			else {
		    	  // Converts the spinner's Date to a java.sql.Timestamp through epoch
		    	  // milliseconds.
		    	  Timestamp ts = new Timestamp( ((Date)spStart.getValue()).getTime());
		    	  logFilter.setStartTime( ts );	
		    	  
		    	  ts = new Timestamp( ((Date)spEnd.getValue()).getTime());
		    	  logFilter.setEndTime( ts );				
			}
			
			//Pull the excluded system names from the table
			LinkedList list = new LinkedList();
			RBTableModel model = (RBTableModel)table.getModel();
			
			for( int i = 0; i < model.getRowCount(); i++ ) {				
				if( Boolean.FALSE.equals( model.getValueAt( i, 0 ) ) )
					list.add( (String)model.getValueAt( i, 1 ) );
			}
			
			logFilter.setExcludedSystems( list );
			
			// Set just before dispose so the caller, unblocked by the modal close, can see that
			// the filter was written.
			bChanged = true;
			dispose();
		}
		else if ( event.getSource() == this.btDefault ){
			// Fresh models restore the defaults from init: 100 entries, 2 days, end now, start one
			// day earlier.
			SpinnerNumberModel numModel = new SpinnerNumberModel( 100, 1, 5000, 1 );
			spEntries.setModel( numModel );
			
			numModel = new SpinnerNumberModel( 2, 1, 1000, 1 );
			spDays.setModel( numModel );
			
	    	SpinnerDateModel dateModel = new SpinnerDateModel();    	
	    	spEnd.setModel( dateModel );    	
	    	
	    	dateModel = new SpinnerDateModel();
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.set( Calendar.DATE, calendar.get(Calendar.DATE) - 1 );
	    	dateModel.setValue( calendar.getTime() );
	    	spStart.setModel( dateModel );
	    	
	    	// setSelected does not fire an action event, so the spinner enabling that the
	    	// rbEntries branch would do is repeated here by hand.
	    	rbEntries.setSelected( true );
	    	
	    	spEntries.setEnabled( true );
	    	spDays.setEnabled( false );
	    	spStart.setEnabled( false );
	    	spEnd.setEnabled( false );	    	
	    		    	
			cbInfo.setSelected( true );
			cbDebug.setSelected( true );
			cbWarn.setSelected( true );
			cbError.setSelected( true );
			
			// An empty exclusion list checks all six systems.
			refreshTable( new LinkedList() );
		}
		else if ( event.getSource() == this.rbEntries ){
			// Each radio branch enables only the spinners that belong to its mode, matching the
			// states set in init.
			spEntries.setEnabled( true );
			spDays.setEnabled( false );
			spStart.setEnabled( false );
			spEnd.setEnabled( false );			
		}
		else if ( event.getSource() == this.rbDays ){
			spEntries.setEnabled( false );
			spDays.setEnabled( true );
			spStart.setEnabled( false );
			spEnd.setEnabled( false );			
		}
		else if ( event.getSource() == this.rbTime ){
			spEntries.setEnabled( false );
			spDays.setEnabled( false );
			spStart.setEnabled( true );
			spEnd.setEnabled( true );			
		}		
	}

	/**
	 * Reports whether OK was pressed; Cancel, Reset alone and closing the window all leave it
	 * false.
	 */
	public boolean isChanged()
	{
		if ( bChanged )
			return true;
		else
			return false;
	}

	public SystemsLogFilter getLogFilter()
	{
		// Returns the same instance passed to the constructor, holding the new values if OK was
		// pressed.
		return logFilter;
	}

}
