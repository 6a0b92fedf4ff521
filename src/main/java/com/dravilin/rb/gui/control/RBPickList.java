package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class for displaying a set of single-selected items in two windows for user selection.
 * <p>
 * The user may select items from the left-hand window and display them in the right-hand window
 * or deselect items from the right hand-window and display them in the left-hand window.
 * </p>
 * <p>
 * Buttons are provided to perform the following actions:
 * <ul>
 * <li> &gt;&gt; - Display all items in the right-hand window
 * <li> &gt; - Display the selected items in the right-hand window
 * <li> &lt; - Display the selected items in the left-hand window
 * <li> &lt;&lt; - Display all items in the left-hand window
 * </ul>
 * </p>
 */
public class RBPickList extends JPanel implements ListSelectionListener, ListDataListener
    {
    /**
     * Manages which items may be selected from the set of items that can be selected.
     */
    public interface SelectionManager
        {
        /**
         * Returns true if the passed-in <code>item</code> is allowable by this selection
         * manager. </p></bb>Default implementation of this interface always returns true.
         */
        public boolean selectionAllowed( Object item );
        }

    /**
     * Used until selectionManager is replaced, and allows every item.
     */
    private class DefaultSelectionManager implements SelectionManager
        {
        public boolean selectionAllowed( Object item )
            {
                return true;
            }
        }

    /**
     * The source list keeps every item. Adding copies an item into the destination without
     * removing it from the source.
     */
    protected JList source, destination;
    protected PickListModel sourceModel, destinationModel;
    /**
     * Consulted only when items are added to the destination (add, add all, setSelectedItems).
     * Removal and setSourceItems ignore it.
     */
    protected SelectionManager selectionManager = new DefaultSelectionManager( );
    private JButton addAll, add, remove, removeAll;
    private JPanel buttonPanel;
    private String sourceHeader, destinationHeader;

    /**
     * setAction copies the action's empty name and its icon onto the button. After that, enabled
     * state is pushed by updateButtons, because the actions compute isEnabled without firing
     * change events.
     */
    private class PrettyButton extends RBButton
        {
        public PrettyButton( String toolTipText, Action action, ImageIcon icon, ImageIcon rolloverIcon, ImageIcon pressedIcon, ImageIcon disabledIcon )
            {
            super( icon );
            this.setAction( action );

            this.setToolTipText( toolTipText );
            this.setVerticalTextPosition( AbstractButton.BOTTOM );
            this.setHorizontalTextPosition( AbstractButton.CENTER );
            this.setFocusPainted( false );
            this.setRolloverEnabled( true );
            this.setContentAreaFilled( false );
            this.setBorderPainted( false );
            this.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
            // A null icon leaves Swing's default for that state, such as the grayed icon derived
            // for the disabled state.
            if( pressedIcon!=null )
                {
                this.setPressedIcon( pressedIcon );
                }
            if( rolloverIcon!=null )
                {
                this.setRolloverIcon( rolloverIcon );
                }
            if( disabledIcon!=null )
                {
                this.setDisabledIcon( disabledIcon );
                }
            }
        }

    /**
     * Creates a pick-list GUI with no source or destination header and no source items.
     */
    public RBPickList( )
        {
        this( null, null, null );
        }
    
    /**
     * Creates a pick-list GUI with the passed-in source and destination headers and no source pick-list items.
     * @param sourceHeader displayed at the top of the source pick-list
     * @param destinationHeader displayed at the top of the destination pick-list
     */
    public RBPickList( String sourceHeader, String destinationHeader )
        {
        this(sourceHeader, destinationHeader, null);
        }
        
    /**
     * Creates a pick-list GUI with the passed-in source and destination headers and the passed-in <code>sourceObjects</code>.
     * @param sourceHeader displayed at the top of the source pick-list
     * @param destinationHeader displayed at the top of the destination pick-list
     * @param sourceObjects - an iterable of objects to display for selection in the source pick-list; an empty source pick-list may be provided
     * by passed-in null for this parameter.
     */
    public RBPickList( String sourceHeader, String destinationHeader, Iterable sourceObjects )
        {
            this.sourceHeader = sourceHeader;
            this.destinationHeader = destinationHeader;

            // init creates the models and lists, so it must run before setSourceItems. A null
            // sourceObjects leaves the source empty.
            this.init( );
            if( sourceObjects!=null )
                {
                this.setSourceItems( sourceObjects );
                }
        }
    
    public void init( )
        {
            // Lists and buttons must exist before the panels that hold them are built. buttonPanel
            // must also be assigned before the list panels, whose preferred width reads it.
            this.initLists( );
            this.initButtons( );

            this.buttonPanel = new JPanel( );

            BoxLayout buttonPanelLayout = new BoxLayout( this.buttonPanel, BoxLayout.Y_AXIS );
            this.buttonPanel.setLayout( buttonPanelLayout );
            this.buttonPanel.add( this.addAll );
            // Each rigid area is a 5-pixel vertical gap between buttons.
            this.buttonPanel.add( Box.createRigidArea( new Dimension( 0, 5 ) ) );
            this.buttonPanel.add( this.add );
            this.buttonPanel.add( Box.createRigidArea( new Dimension( 0, 5 ) ) );
            this.buttonPanel.add( this.remove );
            this.buttonPanel.add( Box.createRigidArea( new Dimension( 0, 5 ) ) );
            this.buttonPanel.add( this.removeAll );
            this.buttonPanel.add( Box.createRigidArea( new Dimension( 0, 5 ) ) );
            this.buttonPanel.setOpaque( false );

            BoxLayout layout = new BoxLayout( this, BoxLayout.X_AXIS );
            this.setLayout( layout );

            JPanel sourcePanel = buildListPanel( sourceHeader, this.source );
            this.add( sourcePanel );
            // This gap and the one after the button panel are the two 5-pixel gaps that make up
            // the 10 subtracted in buildListPanel.
            this.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );

            this.add( this.buttonPanel );
            this.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );

            JPanel destinationPanel = buildListPanel( destinationHeader, this.destination );
            this.add( destinationPanel );
            this.setOpaque( false );
        }

    public void initLists( )
        {
            this.sourceModel = new PickListModel( );
            // Both models report to this pick list, so every data change re-evaluates the buttons.
            this.sourceModel.addListDataListener( this );
            this.source = new JList( this.sourceModel );
            this.source.addListSelectionListener( this );

            this.destinationModel = new PickListModel( );
            this.destinationModel.addListDataListener( this );
            this.destination = new JList( this.destinationModel );
            this.destination.addListSelectionListener( this );

            RBListCellRenderer renderer = new RBListCellRenderer( );
            // One renderer instance is shared by both lists.
            this.setCellRenderer( renderer );
        }

    public void initButtons( )
        {
            this.addAll = new PrettyButton( "Add all", new AddAllAction( ),
                                            RBResourceManager.getImageResource( "move_all.gif" ),
                                            RBResourceManager.getImageResource( "move_all_select.gif" ),
                                            RBResourceManager.getImageResource( "move_all_click.gif" ),
                                            RBResourceManager.getImageResource( "move_all_disable.gif" ) );
            this.add = new PrettyButton( "Add selected item", new AddAction( ),
                                         RBResourceManager.getImageResource( "move_single.gif" ),
                                         RBResourceManager.getImageResource( "move_single_select.gif" ),
                                         RBResourceManager.getImageResource( "move_single_click.gif"),
                                         RBResourceManager.getImageResource( "move_single_disable.gif" ) );
            this.remove = new PrettyButton( "Remove selected item", new RemoveAction( ),
                                            RBResourceManager.getImageResource( "remove_single.gif" ),
                                            RBResourceManager.getImageResource( "remove_single_select.gif" ),
                                            RBResourceManager.getImageResource( "remove_single_click.gif" ),
                                            RBResourceManager.getImageResource( "remove_single_disable.gif" ) );
            this.removeAll = new PrettyButton( "Remove all", new RemoveAllAction( ),
                                               RBResourceManager.getImageResource( "remove_all.gif" ),
                                               RBResourceManager.getImageResource( "remove_all_select.gif" ),
                                               RBResourceManager.getImageResource( "remove_all_click.gif" ),
                                               RBResourceManager.getImageResource( "remove_all_disable.gif" ) );
        }

    private JPanel buildListPanel( String header, JList list )
        {
            JPanel listPanel = new JPanel( )
            {
                @Override
                public Dimension getPreferredSize( )
                {
                    int height = super.getPreferredSize( ).height;
                    // Each list panel asks for half of the width left after the button panel and
                    // both gaps, e.g. (410 - 40 - 10) / 2 = 180. It follows the pick list's
                    // current size, so it only settles after layout.
                    int width = ( RBPickList.this.getWidth( ) - RBPickList.this.buttonPanel.getWidth( ) - 10 ) / 2;

                    return new Dimension( width, height );
                }
            };
            BoxLayout listPanelLayout = new BoxLayout( listPanel, BoxLayout.Y_AXIS );
            listPanel.setLayout( listPanelLayout );

            if( header!=null )
                {
                final JLabel headerLabel = new JLabel( header );
                // Maximum height is clamped to the label's preferred height, so BoxLayout gives
                // spare vertical space to the scroll pane instead of the header.
                JPanel headerPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) )
                {
                    @Override
                    public Dimension getMaximumSize( )
                    {
                        int width = super.getMaximumSize( ).width;
                        // Measures headerLabel, which holds the same text as the label added
                        // below.
                        int height = headerLabel.getPreferredSize( ).height;

                        return new Dimension( width, height );
                    }
                };
                headerPanel.add( new JLabel( header ) );
                headerPanel.setOpaque( false );
                listPanel.add( headerPanel );
                }

            listPanel.add( new JScrollPane( list ) );

            listPanel.setOpaque( false );

            return listPanel;
        }
    
    /**
     * Overridden <code>JPanel.setEnabled()</code> method to provide enabling/disabling of the pick list buttons when the containing panel
     * is enabled/disabled.
     */
    @Override
    public void setEnabled( boolean enabled )
        {
        // Disabling turns all four buttons off. Enabling does not turn them all on; it asks each
        // action whether it applies.
        super.setEnabled( enabled );
        source.setEnabled( enabled );
        destination.setEnabled( enabled );

        if( !enabled )
            {
            this.addAll.setEnabled( false );
            this.add.setEnabled( false );
            this.remove.setEnabled( false );
            this.removeAll.setEnabled( false );
            }
        else
            {
            this.updateButtons( );
            }
        }

    public void setCellRenderer( ListCellRenderer renderer )
        {
        this.source.setCellRenderer( renderer );
        this.destination.setCellRenderer( renderer );
        }
    
    /**
     * Sets the passed-in selection model on both pick-list GUI components.
     * @param selectionModel - the selection model shared by the source and destination lists
     */
    public void setSelectionModel( ListSelectionModel selectionModel )
        {
        // With one shared model, a selected index is selected in both lists at once.
        this.source.setSelectionModel( selectionModel );
        this.destination.setSelectionModel( selectionModel );
        }

    /**
     * Assigns the set of items to be selectable from the left-side list box (source pick-list items).</p>
     * Defaults to maintaining the current selection; i.e. currently selected items that are still present in the
     * <code>sourceItems</code> remain selected.
     * @param sourceItems - an iterable of items to populate the pick list with
     * @see #setSelectedItems(Iterable)
     * @see #setSourceItems(Iterable, boolean)
     */
    public void setSourceItems( Iterable sourceItems )
        {
        this.setSourceItems( sourceItems, true );
        }

    /**
     * Assigns the set of items to be selectable from the left-side list box (source pick-list items) and maintains currently selected items
     * if the <code>maintainSelection</code> parameter is true; otherwise any currently selected items are deselected.
     * 
     * @param sourceItems - an iterable of items to populate the pick list with
     * @param maintainSelection - true to maintain the selection of the previously-selected <code>sourceItems</code> that are still present in
     * the current <code>sourceItems</code>; false otherwise
     * @see #setSourceItems(Iterable)
     * @see #setSelectedItems(Iterable)
     */
    public void setSourceItems( Iterable sourceItems, boolean maintainSelection )
        {
        if( maintainSelection )
            {
            // Remove any selected items from the selected items list that are no long present in the passed-in sourceItems
            // to account for selected items becoming "unselected", instead of merely remaining visible in the source items list
            // but no longer being a part of the selectable items:
            Set<?> currentlySelectedItems = this.getSelectedItems( );
            // Filled before destinationModel.clear(), because currentlySelectedItems is the
            // destination model's live set and that call empties it. Kept items follow the order
            // of sourceItems.
            Set newSelectedItems = new LinkedHashSet( );
            // sourceItems is iterated here and again at the end, so it must be re-iterable. A
            // one-shot iterable would leave the source empty.
            for( Object item : sourceItems )
                {
                // Only membership is checked here, not the selection manager.
                if( currentlySelectedItems.contains( item ) )
                    {
                    newSelectedItems.add( item );
                    }
                }
            this.destinationModel.clear( );
            this.destinationModel.addItems( newSelectedItems );
            }
        else
            {
            this.destinationModel.clear( );
            }
                
        // Replacing the source drops items added earlier through addSourceItem or setSelectedItems
        // unless they appear in sourceItems.
        this.sourceModel.clear( );
        this.sourceModel.addItems( sourceItems );
        }
    
    /**
     * Adds the passed-in <code>item</code> to the source pick-list.
     */
    public void addSourceItem( Object item )
        {
        // Duplicates are ignored by the model's set.
        this.sourceModel.addItem( item );
        }
    
    /**
     * Adds the passed-in <code>items</code> to the source pick-list.
     */
    public void addSourceItems( Iterable items )
        {
        this.sourceModel.addItems( items );
        }

    /**
     * Retrieves the currently selected pick-list items.
     */
    public LinkedHashSet getSelectedItems( )
        {
        // Returns the model's live set, not a copy. Changing it bypasses the model's events and
        // the button updates.
        return this.destinationModel.getItems( );
        }
    
    /**
     * Assigns the passed-in <code>items</code> allowed by the selection manager to be currently-selected items. </p>
     * Implicitly adds those items to the source pick-list if they don't already exist.
     * 
     * @see #setSourceItems(Iterable)
     */
    public void setSelectedItems( Iterable items )
        {
        // Disallowed items are dropped entirely. Allowed ones are added to the source if missing
        // and become the whole destination.
        Set allowableItems = new LinkedHashSet( );
        for( Object item : items )
            {
            if( this.selectionManager.selectionAllowed( item ) )
                {
                allowableItems.add( item );
                }
            }
        this.sourceModel.addItems( allowableItems );
        this.destinationModel.clear( );
        this.destinationModel.addItems( allowableItems );
        }

    public void valueChanged( ListSelectionEvent e )
        {
        // Selection and data changes in either list all funnel into one button refresh.
        this.updateButtons( );
        }

    public void contentsChanged( ListDataEvent e )
        {
        this.updateButtons( );
        }

    public void intervalAdded( ListDataEvent e )
        {
        this.updateButtons( );
        }

    public void intervalRemoved( ListDataEvent e )
        {
        this.updateButtons( );
        }

    public void updateButtons( )
        {
            this.updateButton( this.addAll );
            this.updateButton( this.add );
            this.updateButton( this.remove );
            this.updateButton( this.removeAll );
        }
    
    private void updateButton(AbstractButton button)
    	{
    	// Buttons with no action are left as they are.
    	if(button.getAction()==null)
    		return;
    	// Pushes the action's computed state, since these actions never fire an enabled-property
    	// change.
    	button.setEnabled(this.isEnabled() && button.getAction().isEnabled());
    	}

    class AddAllAction extends AbstractAction
        {
        public AddAllAction( )
            {
                super( "", RBResourceManager.getImageResource( "move_all.gif" ) );
            }

        public void actionPerformed( ActionEvent event )
            {
                Set allowableItems = new LinkedHashSet( );
                // Items already in the destination are ignored by its set, so repeating Add all
                // changes nothing.
                for( Object item : RBPickList.this.sourceModel.getItems( ) )
                    {
                    if( RBPickList.this.selectionManager.selectionAllowed( item ) )
                        {
                        allowableItems.add( item );
                        }
                    }
                RBPickList.this.destinationModel.addItems( allowableItems );
            }

        @Override
        public boolean isEnabled( )
            {
            // Enabled whenever the source has items, even if all of them are already selected or
            // disallowed.
            return RBPickList.this.sourceModel.getSize( ) > 0;
            }
        }

    class AddAction extends AbstractAction
        {
        public AddAction( )
            {
                super( "", RBResourceManager.getImageResource( "move_single.gif" ) );
            }

        public void actionPerformed( ActionEvent event )
            {
                Set allowableItems = new LinkedHashSet( );
                // Only the selected source items that the selection manager allows are added.
                for( Object item : RBPickList.this.source.getSelectedValues( ) )
                    {
                    if( RBPickList.this.selectionManager.selectionAllowed( item ) )
                        {
                        allowableItems.add( item );
                        }
                    }
                RBPickList.this.destinationModel.addItems( allowableItems );
            }

        @Override
        public boolean isEnabled( )
            {
            // Enabled while at least one source row is selected.
            return RBPickList.this.source.getSelectedIndices( ).length > 0;
            }
        }

    class RemoveAction extends AbstractAction
        {
        public RemoveAction( )
            {
                super( "", RBResourceManager.getImageResource( "remove_single.gif" ) );

            }

        public void actionPerformed( ActionEvent event )
            {
            // Removes only from the destination, so the items stay in the source and can be added
            // again.
            RBPickList.this.destinationModel.removeItems( RBPickList.this.destination.getSelectedValues( ) );
            }

        @Override
        public boolean isEnabled( )
            {
            return RBPickList.this.destination.getSelectedIndices( ).length > 0;
            }
        }

    class RemoveAllAction extends AbstractAction
        {
        public RemoveAllAction( )
            {
                super( "", RBResourceManager.getImageResource( "remove_all.gif" ) );
            }

        public void actionPerformed( ActionEvent event )
            {
            RBPickList.this.destinationModel.clear( );
            }

        @Override
        public boolean isEnabled( )
            {
            // Enabled while the destination holds any item.
            return RBPickList.this.destinationModel.getSize( ) > 0;
            }
        }

    /**
     * List model over an insertion-ordered set, so it holds no duplicates and new items are
     * appended at the end. Index access goes through an array snapshot that is rebuilt lazily
     * after any change.
     */
    class PickListModel extends AbstractListModel
        {
        private LinkedHashSet data = new LinkedHashSet( );
        private Object dataArray[] = null;

        public PickListModel( )
            {
            }

        public PickListModel( Iterable iterable )
            {
            this( );
            this.addItems( iterable );
            }

        public void addItems( Object[] items )
            {
            for( Object item : items )
                {
                this.addItem( item );
                }
            }

        public void addItems( Iterable iterable )
            {
            for( Object item : iterable )
                {
                this.addItem( item );
                }
            }

        public void addItem( Object item )
            {
            if( !this.data.add( item ) )
                {
                return;
                }
            this.invalidateArray( );
            // A new item always lands last in a LinkedHashSet, so the added interval is the last
            // index.
            this.fireIntervalAdded( this, this.getSize( ) - 1, this.getSize( ) - 1 );
            }

        public void removeItems( Iterable iterable )
            {
            for( Object item : iterable )
                {
                this.removeItem( item );
                }
            }

        public void removeItems( Object[] items )
            {
            for( Object item : items )
                {
                this.removeItem( item );
                }
            }

        public void removeItem( Object item )
            {
            this.refreshArray( );
            int index = Arrays.asList( this.dataArray ).indexOf( item );
            if( !this.data.remove( item ) )
                {
                return;
                }
            this.invalidateArray( );
            this.fireIntervalRemoved( this, index, index );
            }

        public void clear( )
            {
            // An empty model returns early, so no removal event with index -1 is fired.
            if( this.getSize( ) == 0 )
                {
                return;
                }

            // Captured before clearing. For example, 3 items give a removal event for indices 0 to
            // 2.
            int oldSize = this.getSize( );

            this.data.clear( );
            this.invalidateArray( );
            this.fireIntervalRemoved( this, 0, oldSize - 1 );
            }

        public LinkedHashSet getItems( )
            {
            // Returns the live set, not a copy.
            return this.data;
            }

        public int getSize( )
            {
            return this.data.size( );
            }

        public Object getElementAt( int index )
            {
            this.refreshArray( );
            // index must lie between 0 and getSize() - 1. After refreshArray the snapshot matches
            // the set.
            return this.dataArray[index];
            }

        private void invalidateArray( )
            {
            this.dataArray = null;
            }

        private void refreshArray( )
            {
            if( this.dataArray==null )
                {
                this.dataArray = this.data.toArray( );
                }
            }
        }
    }
