/*
 * A radio-button menu item that carries an integer type, an arbitrary value and a TsunamiConn,
 * exposes them through getters, and can copy them into a plain RBMenuItem. Every constructor
 * delegates to the six-argument one, passing 0 for the type and null for every other argument it
 * doesn't take.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

@SuppressWarnings("serial")
public class RBRadioButtonMenuItem extends JRadioButtonMenuItem implements RBComponent
    {
    private int type;
    private Object value;
    private TsunamiConn tcon;
    
    public RBRadioButtonMenuItem( String label )
        {
        this( label, null, 0, null, null, null );
        }
    
    public RBRadioButtonMenuItem( String label, boolean bSelected )
        {
        this( label, null, 0, null, null, null );
        // Selection is applied after construction and after any action has been set.
        this.setSelected( bSelected );
        }

    public RBRadioButtonMenuItem(String label, Icon icon)
        {
        this( label, icon, 0, null, null, null );
        }
    
    public RBRadioButtonMenuItem( Action action, Icon icon)
        {
        this( null, icon, 0, null, null, action );
        }
    
    public RBRadioButtonMenuItem( Action action )
        {
        this( null, null, 0, null, null, action );
        }
    
    public RBRadioButtonMenuItem( String label, int type )
        {
        this( label, null, type, null, null, null );
        }
    
    public RBRadioButtonMenuItem( String label, int type, Object value, TsunamiConn tcon )
        {
        this( label, null, type, value, tcon, null );
        }
    
    public RBRadioButtonMenuItem( String label, Icon icon, int type, Object value, TsunamiConn tcon, Action action  )
        {
        super( label, icon );
        this.type = type;
        this.value = value;
        this.tcon = tcon;
        if( action!=null )
            {
            // The action's properties are applied after the label and icon given to the
            // superclass, so they can override them.
            this.setAction( action );
            }
        }
    
    public int getType( )
        {
        return this.type;
        }
    
    public Object getValue( )
        {
        return this.value;
        }
    
    /**
     * Returns the connection given at construction, or null for constructors that take none.
     */
    public TsunamiConn getServer( )
        {
        return this.tcon;
        }
    
    /**
     * The copy keeps the text, type, value and connection but not the icon, action or selected
     * state.
     */
    public RBMenuItem getMenuItem( )
        {
        return new RBMenuItem( this.getText( ), this.type, this.value, this.tcon );
        }
    }
