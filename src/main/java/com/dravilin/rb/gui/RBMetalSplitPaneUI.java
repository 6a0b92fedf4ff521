/*
 * Metal split-pane delegate whose only change is the divider, built as RBMetalSplitPaneDivider;
 * createUI gives Swing a new instance for each split pane.
 */
package com.dravilin.rb.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalSplitPaneUI;

public class RBMetalSplitPaneUI extends MetalSplitPaneUI {
    
    public RBMetalSplitPaneUI() {
    	super();
    }
    
    public static ComponentUI createUI(JComponent c) {
        return new RBMetalSplitPaneUI();
    }
    
    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new RBMetalSplitPaneDivider(this);
    }
}
