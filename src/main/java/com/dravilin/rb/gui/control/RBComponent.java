/*
 * Common contract for controls that report an int type and an Object value.
 */
package com.dravilin.rb.gui.control;

public interface RBComponent {
    
    public int getType();
    public Object getValue();
    
}
