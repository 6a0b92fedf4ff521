/*
 * A modal dialog that lists every table of one datasource with its schema as owner, and opens a
 * table's properties from a double-click or a right-click Properties menu. The constructor first
 * connects the datasource when its status is not 1. It then builds the table model and rows, the
 * popup and the layout, in that order, and blocks in setVisible. Each row's first cell is an
 * RBLabel that carries its Table object, so later actions recover the Table from column 0 of the
 * selected row. One inner listener handles mouse events on the grid, the OK button and the
 * Properties menu item.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.table.TablePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableListDialog extends RBDialog {
    
    private RelationshipBuilder parent;
    private TsunamiConn tcon;
    private Datasource ds;
    
    private JScrollPane scroll;
    private JPopupMenu popup;
    private JMenuItem propertiesItem;
    private JButton btOk;
    private RBTableListEventListener listener;
    
    private JTable table;
    private RBTableModel model;
    
    public TableListDialog( RelationshipBuilder parent, TsunamiConn tcon, Datasource ds ) {
        
        // The title is built from ds before any field is set, so a null datasource fails here.
        super( parent, "Table List for - " + ds.getName(), true );

        // Initialize local variables
        this.tcon = tcon;
        this.ds = ds;
        this.parent = parent;
        
        // Connect to datasource if required
        try {
            
            // A status of 1 is taken as already connected. Any other value makes the mediator
            // connect, and its result is assigned to the constructor parameter.
            if( ds.getStatus() != 1 ) {
                
                ds = RBMediator.getInstance().connectDatasource( tcon, ds );
            }
        } catch( Exception e ) {
            
            // A failed connection only shows an error and logs it. The dialog is still built, and
            // initTable still asks the connection for this datasource's tables.
            RBOptionPane.showMessageDialog( this, "Could not connect to datasource: " + ds.getName(), "Connection Failure", JOptionPane.ERROR_MESSAGE );
            Trace.exception( e );
        }
        
        // Configure dialog
        setSize( 450, 300 );
        setLocationRelativeTo( parent );
        
        scroll = new JScrollPane();
        scroll.setBackground( Color.white );
        
        // The listener must exist before initTable, initPopup and init. They register it on the
        // grid, the Properties item and the OK button respectively.
        listener = new RBTableListEventListener();
        // initTable must run before init, because init wraps the JTable it creates in the scroll
        // pane.
        initTable();
        initPopup();
        init();
        
        setVisible( true );
    }
    
    /**
     * Initiailzes the table with all of the table names and owners for this
     * datasource
     */
    public void initTable() {
        
        String[] columns = { "Table", "Owner" };
        
        // Create the model
        model = new RBTableModel( new Class[] {
            RBLabel.class, String.class } );
        model.setColumnIdentifiers( columns );
        
        // Create the Table
        table = new JTable( model );
        table.addMouseListener( listener );
        table.setRowHeight( table.getRowHeight() + 1 );
        // Column reordering is off, so column 0 stays the label column that launchProperties
        // reads.
        table.getTableHeader().setReorderingAllowed( false );
        
        // Create the sort buttons
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        // One renderer instance is shared by every header column and is also handed to the header
        // listener, so all columns draw their sort state from the same object.
        TableColumnModel columnModel = table.getColumnModel();
        
        // Set the sort buttons for all of the columns
        for( int index = 0; index < table.getColumnCount(); index++ ) {
            TableColumn tableColumn = columnModel.getColumn( index );
            
            tableColumn.setHeaderRenderer( renderer );
        }
        
        // Set the selection model
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // With single selection, getSelectedRow in launchProperties names exactly the one row the
        // user picked.
        lsm.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.setSelectionModel( lsm );
        
        // Set the cell renderer
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        // Cells whose column class is JLabel use the project renderer, and the grid lines are
        // turned off.
        table.setDefaultRenderer( JLabel.class, tcr );
        table.setShowGrid( false );
        
        table.getTableHeader().addMouseListener( new RBHeaderListener( table.getTableHeader(), renderer ) );
        
        // Add the tables names to the table
        try {
            
            // Rows are added in the iteration order of the returned map's values. One row is added
            // per table: an RBLabel with the name, table icon and Table, followed by the schema.
            Collection<Table> tables = tcon.getTablesByDatabase( ds ).values();
            for( Iterator i = tables.iterator(); i.hasNext(); ) {
                
                Table t = ( Table )i.next();
                
                Vector data = new Vector();
                
                RBLabel nameLabel = new RBLabel( t.getName(), RBResourceManager.getImageResource( "table.gif" ), t );
                data.add( nameLabel );
                data.add( t.getSchema() );
                
                model.addRow( data );
            }
            
        } catch( AuthorizationException e ) {
            
            // For authorization and unexpected errors the handler is called and the list stays as
            // filled so far.
            RBException.handleAuthorizationException( e );
            
        } catch( ExpiredSessionException e ) {
            
            // When the handler reports the session restored, initTable runs again from the start.
            // This replaces the model and JTable before init lays them out.
            if( RBException.handleExpiredSessionException( e, tcon ) ) {
                
                initTable();
            }
        } catch( UnexpectedException e ) {
            
            RBException.handleGlobalError( e );
        }
    }
    
    /**
     * The popup has a single Properties item, handled by the shared listener.
     */
    private void initPopup() {
        
        popup = new JPopupMenu();
        
        propertiesItem = new JMenuItem( "Properties" );
        propertiesItem.addActionListener( listener );
        popup.add( propertiesItem );
    }
    
    /**
     * Lay out the GUI objects on the dialog
     */
    public void init() {

        getContentPane().setLayout( new BorderLayout() );
        
        // Create the scroll pane
        scroll = new JScrollPane( table );
        // The header is set explicitly as the scroll pane's column header. The table sits at the
        // top of the dialog and the OK button at the bottom.
        scroll.setColumnHeaderView( table.getTableHeader() );
        scroll.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
        scroll.getViewport().setBackground( Color.white );
        scroll.setPreferredSize( new Dimension( 320, 230 ) );
        
        // Add the scroll pane to the panel
        JPanel tablePanel = new JPanel( new BorderLayout() );
        tablePanel.add( scroll, BorderLayout.CENTER );
        tablePanel.setPreferredSize( new Dimension( 320, 230 ) );
        tablePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        
        // Setup the OK button
        JPanel bottomPane = new JPanel();
        btOk = new JButton( "OK" );
        btOk.addActionListener( listener );
        bottomPane.add( btOk );
        
        // OK is the default button, so Enter closes the dialog.
        getRootPane().setDefaultButton( btOk );
        
        // Add everything to this panel
        getContentPane().add( tablePanel, BorderLayout.NORTH );
        getContentPane().add( bottomPane, BorderLayout.SOUTH );
    }
    
    /////////////////////////////////////////////////////
    // Listener for table mouse events and button/menu actions
    /////////////////////////////////////////////////////
    
    class RBTableListEventListener implements MouseListener, ActionListener {
        
        /**
         * Selects the row under the mouse, so a right-click picks its row before the popup appears
         * and Properties acts on it. A point outside any row gives -1 and is ignored. An already
         * selected row is kept with addSelectionInterval, and any other row replaces the
         * selection.
         */
        private void selectClickedRow( MouseEvent e ) {
            
            int row = table.rowAtPoint( e.getPoint() );
            if( row >= 0 ) {
                
                DefaultListSelectionModel lsm = ( DefaultListSelectionModel )table.getSelectionModel();
                if( table.isRowSelected( row ) ) {
                    
                    lsm.addSelectionInterval( row, row );
                } else {
                    
                    table.setRowSelectionInterval( row, row );
                }
            }
        }
        
        private void checkPopup( MouseEvent e ) {
            
            // Both press and release call this, because platforms differ on which of the two
            // events is the popup trigger.
            if( e.isPopupTrigger() ) {
                
                popup.show( table, e.getX(), e.getY() );
            }
        }
        
        private void launchProperties() {
            
            // Reads the RBLabel in column 0 of the selected row and takes back the Table stored in
            // it by initTable.
            RBLabel label = ( RBLabel )model.getValueAt( table.getSelectedRow(), 0 );
            // This local Table shadows the outer JTable field for the rest of the method.
            Table table = ( Table )label.getValue();
            
            // Launch the dialog
            TablePropertiesAction action = new TablePropertiesAction();
            action.simulateActionPerformed( tcon, table );
        }
        
        public void actionPerformed( ActionEvent e ) {
            
            // Sources are compared by identity against the OK button and the Properties menu item.
            if( e.getSource() == btOk ) {
                
                dispose();
                
            } else if( e.getSource() == propertiesItem ) {
                
                launchProperties();
            }
        }

        public void mouseClicked( MouseEvent e ) {
            
            selectClickedRow( e );
            // Modifiers must not equal exactly BUTTON3_MASK. A plain left double-click opens the
            // properties, while a right double-click does not.
            if( e.getModifiers() != InputEvent.BUTTON3_MASK && e.getClickCount() == 2 ) {
                
                launchProperties();
            }
        }
        
        public void mouseEntered( MouseEvent e ) { }
        public void mouseExited( MouseEvent e ) { }
        
        /**
         * Every press and release reselects the row under the pointer before checking for the
         * popup trigger.
         */
        public void mousePressed( MouseEvent e ) {
            
            selectClickedRow( e );
            checkPopup( e );
        }
        public void mouseReleased( MouseEvent e ) {
            
            selectClickedRow( e );
            checkPopup( e );
        }
    }
}
