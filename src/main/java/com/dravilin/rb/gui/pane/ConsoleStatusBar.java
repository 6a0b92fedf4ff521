/*
 * Status bar for the console window, with a message label on the left and an update indicator on
 * the right. Each appliance connection first reported through updatesAvailable joins a shared set.
 * That puts the clickable updates label on the right and offers to open the patcher at once.
 * updatesInstalled drops a connection and brings back the blank icon once the set is empty.
 * Clicking the label opens the patcher directly when one appliance is pending, and otherwise asks
 * the user to pick one in an inner chooser.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.TsunamiPatcherDialog;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class ConsoleStatusBar extends JPanel {

    private ConsoleFrame parent;

    private RBLabel messageLabel;
    private JLabel updateImageLabel;
    private JLabel noUpdateImageLabel;

    /**
     * Holds connections with pending updates. HashSet uses TsunamiConn equality, so a repeat
     * report for the same connection is ignored. Only updatesInstalled removes entries.
     */
    private Set<TsunamiConn> updatableAppliances;


    public ConsoleStatusBar(ConsoleFrame parent) {
        this.parent = parent;
        this.updatableAppliances = new HashSet<TsunamiConn>();
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout());
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        messageLabel = new RBLabel("Ready");
        add(messageLabel, BorderLayout.WEST);

        // The label is built here but not added; it appears only when updatesAvailable places it
        // in the east slot.
        initUpdateLabel();

        noUpdateImageLabel = new JLabel(RBResourceManager.getImageResource("blankIcon.gif"));

        add(noUpdateImageLabel, BorderLayout.EAST);
    }


    private void initUpdateLabel() {

        updateImageLabel = new RBLabel("Update(s) available  ", RBResourceManager.getImageResource("updates.gif"));
        updateImageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Trace.debug("Show me some patch shite!");
                showPatcherDialog();
            }


            @Override
            public void mouseEntered(MouseEvent e) {

                // This setCursor belongs to the outer status bar, so the hand cursor covers the
                // whole bar until the pointer leaves the label.
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {

                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }


    public void showPatcherDialog() {
        // With exactly one pending appliance the chooser is skipped. An empty set or several
        // entries fall through to it.
        if (updatableAppliances.size() == 1) {
            TsunamiConn tcon = (TsunamiConn) updatableAppliances.toArray()[0];
            new TsunamiPatcherDialog(RBMediator.getInstance().getRB(), tcon);
        }
        else {
            ApplianceSelectionDialog applianceSelection = new ApplianceSelectionDialog(RBMediator.getInstance().getRB(), updatableAppliances);
            // This is read once the constructor, which shows the dialog, returns. If the
            // placeholder is still chosen the result is null and no patcher opens. With an empty
            // set the placeholder is the only entry.
            TsunamiConn selectedAppliance = applianceSelection.getSelectedApliance();
            if (selectedAppliance != null) {
                new TsunamiPatcherDialog(RBMediator.getInstance().getRB(), selectedAppliance);
            }
        }
    }


    public void updatesAvailable(TsunamiConn tcon) {
        // Only the first report for a connection changes the bar and prompts the user.
        if (!updatableAppliances.contains(tcon)) {
            updatableAppliances.add(tcon);

            //Now add the update label for later viewing.            
            add(updateImageLabel, BorderLayout.EAST);
            // BorderLayout keeps one component per region, so the updates label takes the east
            // slot from the blank icon. revalidate then lays the bar out again.
            revalidate();

            String message = "New Tsunami updates are now available. Would you like to review them now?<br>" + "You can review these updates later by clicking on the updates icon in the console frame.";

            int response = RBOptionPane
                    .showConfirmDialog(RBMediator.getInstance().getRB(), message, "Updates available", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                // This goes back through the mediator to the console frame's status bar instead of
                // calling this instance directly.
                RBMediator.getInstance().getConsoleFrame().getStatusBar().showPatcherDialog();
            }
        }
    }


    public void updatesInstalled(TsunamiConn tcon) {
        //We've now updated the appliance in question. No need to keep it in the set.
        updatableAppliances.remove(tcon);

        // Removing a connection that was never reported changes nothing, but an empty set still
        // puts the blank icon back.
        if (updatableAppliances.size() == 0) {
            //There are no more updates needing to be installed. Show blank icon.
            add(noUpdateImageLabel, BorderLayout.EAST);
            revalidate();
        }
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }


    /**
     * Chooser that lists the updatable connections after a leading placeholder string, and shows
     * itself at the end of construction.
     */
    private class ApplianceSelectionDialog extends RBDialogNew {

        private JFrame parent;
        private RBComboBox appliances;
        private Set<TsunamiConn> availableAppliances;

        public ApplianceSelectionDialog(JFrame parent, Set<TsunamiConn> availableAppliances) {
            super(parent, "Select an appliance to update", null, true, false);
            this.parent = parent;
            this.availableAppliances = availableAppliances;
            initUI();
        }


        private void initUI() {

            appliances = new RBComboBox();
            appliances.setEditable(false);
            appliances.setRenderer(new RBListCellRenderer());
            // Index 0 is this placeholder; validateInput rejects it and getSelectedApliance
            // returns null for it.
            appliances.addItem("Select appliance");

            for (TsunamiConn tempTCon : availableAppliances) {
                appliances.addItem(tempTCon);
            }

            RBPanel wrapper = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            wrapper.add(new JLabel("Available appliances: "));
            wrapper.add(appliances, BorderLayout.CENTER);

            setMainComponent(wrapper);
            setSize(400, 140);
            setLocationRelativeTo(parent);
            setVisible(true);
        }


        @Override
        protected boolean validateInput() {
            // While the placeholder is chosen, this shows an error and returns false.
            if (appliances.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(this, "Please select an appliance", "Invalid Input", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }


        public TsunamiConn getSelectedApliance() {
            Object selected = appliances.getSelectedItem();
            return selected instanceof TsunamiConn ? (TsunamiConn) selected : null;
        }
    }

}
