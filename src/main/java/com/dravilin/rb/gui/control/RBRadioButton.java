/*
 * A plain radio button whose no-argument constructor gives it an empty label.
 */
package com.dravilin.rb.gui.control;

import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class RBRadioButton extends JRadioButton
    {
    public RBRadioButton ( )
        {
        this( "" );
        }

    public RBRadioButton ( String label )
        {
        super( label );
        }
    }
