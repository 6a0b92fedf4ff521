/*
 * Shows one systems log entry in a modeless dialog: a four-column, read-only table of label/value
 * pairs (date, time, system, type, entry ID, agent ID) sits above a read-only message area, with
 * up and down arrow buttons to step between entries. Stepping is handed to the SystemsLogView
 * passed in. Each arrow click asks the view for the next or previous entry and feeds it back
 * through loadEntry. loadEntry also sets each arrow's enabled state from the view's hasNextRow and
 * hasPrevRow. The constructor sizes, builds and shows the window in that order, so init must
 * create the table and text area before loadEntry can fill them.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.model.log.SystemsLogEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SystemsLogEntryDialog extends RBDialog implements ActionListener
{

	private JButton btOk;
	private JButton btPrev;
	private JButton btNext;
	
	private RBTextArea taDetails;
	
	private SystemsLogEntry entry;
	private JTable table;
	
	private SystemsLogView parent;	
	
	public SystemsLogEntryDialog( SystemsLogEntry entry, JInternalFrame root, SystemsLogView parent )
	{
		// The last argument false makes the dialog modeless, so the user can keep working in the
		// view while it is open. This title uses the first entry only; loadEntry resets it on
		// every navigation.
		super( JOptionPane.getFrameForComponent( root ), "Systems Log Details - " + entry.getSystem(), false );
		
		this.entry = entry;
		this.parent = parent;		
			
		setSize( 475, 300 );
		setLocationRelativeTo( parent );
		// With DO_NOTHING_ON_CLOSE the title-bar close does nothing by itself; in this class only
		// the OK button calls dispose.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		
		init();
		setVisible( true );
	}

	
	public void init()
	{
		getContentPane().setLayout( new BorderLayout() );
		
		JPanel topPanel = new RBPanel( new BorderLayout() );
				
		JPanel leftPanel = new RBPanel( new BorderLayout() );
		
		// Starts with zero rows and four columns. Columns 0 and 2 hold labels and columns 1 and 3
		// hold values, which is why the label columns get the narrower widths (60) below.
		RBTableModel model = new RBTableModel( 0, 4 );
		model.setEditable( false );
		
		table = new JTable( model );
		
		table.setShowGrid( false );
		table.setBackground(RelationshipBuilder.dialogPanelColor);
		table.setCellSelectionEnabled( false );
		
		JPanel rightPanel = new RBPanel();		
		rightPanel.setLayout( new BoxLayout( rightPanel, BoxLayout.Y_AXIS ) );
		
		btPrev = new JButton(RBResourceManager.getImageResource("arrow_up.gif"));
		btPrev.setToolTipText("Previous Log Entry");
		btPrev.setMargin( new Insets( 3,3,3,3 ));
		btPrev.addActionListener( this );
		
		btNext = new JButton(RBResourceManager.getImageResource("arrow_down.gif"));
		btNext.setToolTipText("Next Log Entry");
		btNext.setMargin( new Insets( 3,3,3,3 ));
		btNext.addActionListener( this );
		
		rightPanel.add( btPrev );
		rightPanel.add( Box.createRigidArea( new Dimension( 0,5 )));
		rightPanel.add( btNext );
		
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn tableColumn = columnModel.getColumn(0);
		tableColumn.setPreferredWidth( 60 );
		
		tableColumn = columnModel.getColumn(1);
		tableColumn.setPreferredWidth( 90 );
		
		tableColumn = columnModel.getColumn(2);
		tableColumn.setPreferredWidth( 60 );		
		
		tableColumn = columnModel.getColumn(3);
		tableColumn.setPreferredWidth( 120 );		
				
		// The table is added without a scroll pane, so no column header is shown and the grid
		// reads as a plain label/value form.
		leftPanel.add( table, BorderLayout.CENTER );		
		
		topPanel.add( leftPanel, BorderLayout.WEST );
		topPanel.add( rightPanel, BorderLayout.EAST );
		topPanel.setBorder( BorderFactory.createEmptyBorder( 15, 10, 10, 10 ));
		
		JPanel bottomPanel = new RBPanel( new BorderLayout() );
		
		RBLabel label = new RBLabel( "Message:" );
		JPanel labelPanel = new RBPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		labelPanel.add( label );
		
		taDetails = new RBTextArea();
		taDetails.setEditable( false );
		JScrollPane sp = new JScrollPane( taDetails );
		
		bottomPanel.add( labelPanel, BorderLayout.NORTH );
		bottomPanel.add( sp, BorderLayout.CENTER );
		bottomPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
		
		JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.add( topPanel, BorderLayout.NORTH );
		mainPanel.add( bottomPanel, BorderLayout.CENTER );	

		btOk = new JButton( "OK" );

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		buttonPanel.add( btOk );

		btOk.addActionListener( this );		

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10 ) );
		tabbedPane.addTab( "Details", mainPanel );		
		
		getContentPane().add( tabbedPane, BorderLayout.CENTER );
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );

		// Runs last because loadEntry writes into the table, the text area and both arrow buttons,
		// all created above.
		loadEntry( entry );
	}
	
	public void loadEntry( SystemsLogEntry entry )
	{
		RBTableModel model = (RBTableModel)table.getModel();
		// Clearing first makes each navigation replace the three rows instead of appending three
		// more.
		model.setNumRows( 0 );

		// Both formats read the same event time, so date and time go in separate rows; HH gives a
		// 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy" );
		SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm:ss" );
		
		//Put the log entry details into the table
		model.addRow( new Object[]{ "Date:", dateFormat.format( entry.getEventTime() ),
									  "System:", entry.getSystem() } );
		model.addRow( new Object[]{ "Time:", timeFormat.format( entry.getEventTime() ),
									  "Type:", getTypeString( entry.getLogLevel() ) } );
				
		//Agent log entries have an extra field containing the Agent ID
		if(entry.getExtra1() != null)
			model.addRow( new Object[]{ "Entry ID:", "" + entry.getId(),
									  "Agent ID:", "" + entry.getExtra1() } );
		else
			model.addRow( new Object[]{ "Entry ID:", "" + entry.getId(),
					  "Agent ID:", "N/A" } );			
		
		//Put the log entry message into the text box
		taDetails.setText( entry.getMessage() );
		// Moves the caret back to the start so the scroll pane shows the beginning of a long
		// message rather than wherever the caret was left.
		taDetails.setCaretPosition(0);
		
		setTitle( "Systems Log Details - " + entry.getSystem() );
		
		//Make sure to enable the next and previous buttons if rows exist
		//in the previous and next directions
		if(parent.hasNextRow())
			btNext.setEnabled( true );
		else
			btNext.setEnabled( false );
		
		// These checks run after the view has moved to the new entry, so a button is enabled only
		// when the view reports a row in that direction.
		if(parent.hasPrevRow())
			btPrev.setEnabled( true );			
		else
			btPrev.setEnabled( false );			
	}
	
	public void actionPerformed( ActionEvent event )
	{
		event.getActionCommand();

		if ( event.getSource() == btOk )
		{
			dispose();
		}
		
		else if(event.getSource() == btNext) {
			// gotoNextEntry both moves the view and returns the entry to show; the button is
			// disabled whenever hasNextRow was false at the last load.
			loadEntry( parent.gotoNextEntry() );
		}
		
		else if(event.getSource() == btPrev) {
			loadEntry( parent.gotoPrevEntry() );
		}
	}
	
	//Log levels: 0 = error, 1 = warning, 3 = verbose, anything else is informational
	private String getTypeString( int type )
	{
		// Level 2 has no branch of its own and is labelled "Information".
		if( type == 0 )
			return "Error";
		else if( type == 1 )
			return "Warning";
		else if( type == 3 )
			return "Verbose";		
		else
			return "Information";
	}
}
