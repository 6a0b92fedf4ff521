package com.dravilin.rb.gui.pane;

import javax.swing.JPanel;

public abstract class RBWizardPane extends JPanel {
    protected String name;
    protected boolean bVisited;
    public RBWizardPane(String name) {
        this.name = name;
        bVisited = false;
    }
    /**
     * The name doubles as the wizard's CardLayout key, so it must be unique within one wizard.
     */
    public final String getName() {
        return name;
    }
    public final boolean getVisited() {
        return bVisited;
    }
    public final void setVisited(boolean bVisited) {
        this.bVisited = bVisited;
    }
    /**
     * Returning false makes Next stay on the previous page rather than skip this one.
     */
    public boolean showing() { // default is always to show
        return true;
    }
    public boolean validateInput() { // default it's ok to advance to next page
        return true;
    }
    public abstract void firstShown(); // called before shown() is called, but only once!
    public abstract void shown(); // typically, this is where you would set keyboard focus
}
