/*
 * Extends a password field with a right-click popup offering Cut, Copy, Paste, Clear and Select
 * All, and with a length cap kept by an inner document. The field registers itself as its own
 * mouse and focus listener and as the action listener of every popup item. A press takes focus, a
 * right-button release builds a fresh popup, and actionPerformed dispatches on the action command
 * matched against the item labels. The cap applies only after setMaxLength installs the inner
 * document. A permanent focus loss collapses the selection.
 */
package com.dravilin.rb.gui.control;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A <code>JPasswordField</code> with a cut/copy/paste popup menu and a settable maximum length.
 */
@SuppressWarnings("serial")
public class RBPasswordField extends JPasswordField implements ActionListener, MouseListener, FocusListener
    {
    /*
     * Class implementing setMaxLength on the document for this JPasswordField.
     */
    class MaxLengthDocument extends PlainDocument
        {
        /**
         * Upper bound on the total document length in characters; the document refuses any insert
         * that would exceed it.
         */
        private int maxLength;
        
        public MaxLengthDocument( int maxLength )
            {
            this.maxLength = maxLength;
            }
        
        public void setMaxLength( int maxLength )
            {
            this.maxLength = maxLength;
            }
        
        public int getMaxLength()
            {
            return maxLength;
            }
        
        @Override
        public void insertString( int offset, String str, AttributeSet attributeSet ) throws BadLocationException
            {
            // Rejects the whole insertion rather than a truncated part: with a cap of 8 and 6
            // characters present, pasting 3 beeps and inserts nothing, while pasting 2 fills it to
            // exactly 8.
            if( this.getLength() + str.length() > this.maxLength )
                {
                Toolkit.getDefaultToolkit().beep();
                }
            else
                super.insertString( offset, str, attributeSet );
            }
        }
        
    /**
     * Starts with a cap of 0 but is not attached to the field until setMaxLength runs, so before
     * that the field keeps its default, uncapped document.
     */
    private MaxLengthDocument document = new MaxLengthDocument( 0 );

    public RBPasswordField( )
        {
        this.addMouseListener( this );
        this.addFocusListener( this );
        }

    public RBPasswordField( int columns )
        {
        super( columns );
        this.addMouseListener( this );
        this.addFocusListener( this );
        }

    public void setMaxLength( int length )
        {
        this.document.setMaxLength( length );
        // The first call replaces the field's document, so text typed before it is no longer
        // shown; later calls re-set the same instance and keep its text. Lowering the cap never
        // trims text already present.
        this.setDocument( this.document );
        }

    public int getMaxLength( )
        {
        return this.document.getMaxLength( );
        }

    /**
     * Builds a new popup on every call, so each item's enabled state reflects the moment of the
     * click: Cut needs an editable field with a selection, Copy a selection, Paste an editable
     * field and non-null clipboard contents, Clear editability, and Select All is always enabled.
     */
    protected void addPopup( int x, int y, Container source )
        {
        JMenuItem item;
        boolean bTextHighlighted = false;
        if( this.getSelectedText( ) != null && this.getSelectedText( ).length( ) > 0 )
            bTextHighlighted = true;
        JPopupMenu pMenu = new JPopupMenu( );

        item = new RBMenuItem( "Cut" );
        item.addActionListener( this );
        if( !this.isEditable( ) || !bTextHighlighted )
            item.setEnabled( false );
        pMenu.add( item );

        item = new RBMenuItem( "Copy" );
        item.addActionListener( this );
        if( !bTextHighlighted )
            item.setEnabled( false );
        pMenu.add( item );

        item = new RBMenuItem( "Paste" );
        item.addActionListener( this );
        Clipboard clip = Toolkit.getDefaultToolkit( ).getSystemClipboard( );
        if( !this.isEditable( ) || clip.getContents( null ) == null )
            item.setEnabled( false );
        pMenu.add( item );

        item = new RBMenuItem( "Clear" );
        item.addActionListener( this );
        if( !this.isEditable( ) )
            item.setEnabled( false );
        pMenu.add( item );

        pMenu.addSeparator( );

        item = new RBMenuItem( "Select All" );
        item.addActionListener( this );
        pMenu.add( item );

        pMenu.show( source, x, y );
        }

    public void actionPerformed( ActionEvent e )
        {
        String id = e.getActionCommand( );
        if( id.equals( "Cut" ) )
            this.cut( );
        else if( id.equals( "Copy" ) )
            this.copy( );
        else if( id.equals( "Paste" ) )
            this.paste( );
        else if( id.equals( "Clear" ) )
            this.setText( "" );
        else if( id.equals( "Select All" ) )
            this.selectAll( );
        }

    public void mousePressed( MouseEvent e )
        {
        // Takes focus on any button press, before the release that may open the popup.
        this.requestFocus( );
        }

    public void mouseReleased( MouseEvent e )
        {
        // Exact equality means the popup opens only when the right button is the sole modifier; a
        // right-click with Shift or Ctrl held opens nothing.
        if( e.getModifiers( ) == MouseEvent.BUTTON3_MASK )
            {
            this.addPopup( e.getX( ), e.getY( ), (Container) e.getSource( ) );

            return;
            }
        }

    public void mouseClicked( MouseEvent e )
        {
        }

    public void mouseEntered( MouseEvent e )
        {
        }

    public void mouseExited( MouseEvent e )
        {
        }

    public void focusGained( FocusEvent e )
        {
        }

    public void focusLost( FocusEvent e )
        {
        // Temporary focus losses keep the selection; a permanent loss collapses it to an empty
        // selection at offset 0.
        if( !e.isTemporary( ) )
            this.select( 0, 0 );
        }
    }
