/*
 * A plain text field subclass that adds no state or behavior of its own.
 */
package com.dravilin.rb.gui.control;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class RBResultTextField extends JTextField {

}
