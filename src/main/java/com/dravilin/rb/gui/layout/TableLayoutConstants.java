/*
 * Alignment codes plus negative size markers (fill, preferred, minimum) for a table-style layout.
 */
package com.dravilin.rb.gui.layout;

public interface TableLayoutConstants {
	
    int LEFT = 0, TOP = 0, CENTER = 1, FULL = 2, BOTTOM = 3, RIGHT =3;
    double FILL = -1.0, PREFERRED = -2.0, MINIMUM = -3.0;
    int MIN_ALIGN = LEFT, MAX_ALIGN = RIGHT;    
    
    
}
