/*
 * Modal, fixed-size wizard dialog that shows one RBWizardPane at a time in a CardLayout, under a
 * header for instructions and above a Back / Next / Cancel row. Subclasses register panes in order
 * with addPage. index is the position of the shown pane in pages, and nextPage and prevPage keep
 * index, the visible card and the button states in step. Next asks the current pane to
 * validateInput and the following pane whether it is showing; on the last pane the same button
 * reads Finish and calls finish.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.pane.RBWizardPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class RBWizardNew extends RBDialog implements ActionListener {
    protected JFrame parent;
    protected TsunamiConn tcon;

    /**
     * Zero-based position of the visible pane in pages; only nextPage and prevPage move it.
     */
    protected int index;
    protected Vector<RBWizardPane> pages;

    protected JPanel nav;
    protected JPanel cards;

    protected JLabel textTopMessage;

    protected JLabel textBottomMessage;

    protected JPanel headerPanel;
    protected JPanel cardsWrapper;
    protected JPanel wizardWrapper;
    protected JPanel leftInfoPanel;
    protected JPanel mainWrapper;
    protected String title;

    public JButton next;
    public JButton back;
    public JButton cancel;
    /**
     * Set before any validation or paging runs, so code called from actionPerformed can read which
     * button was pressed.
     */
    public Object lastSource;

    protected Font font = new Font("Verdana", Font.PLAIN, 12);

    public RBWizardNew(JFrame parent, String title, TsunamiConn tcon) {
        super(parent, title, true);
        this.title = title;
        this.parent = parent;
        this.tcon = tcon;

        this.setSize(600, 540);

        this.setLocationRelativeTo(parent);
        this.setResizable(false);
        // The Cancel button calls dispose only after dialogClosing gets a Yes.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        textTopMessage = new JLabel("");
        textTopMessage.setForeground(Color.black);

        textBottomMessage = new JLabel("");
        textBottomMessage.setForeground(Color.black);
        textBottomMessage.setFont(RelationshipBuilder.labelFont);

        index = 0;
        pages = new Vector<RBWizardPane>();
        cards = new JPanel();
        cards.setLayout(new CardLayout());

        nav = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        nav.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));

        //create the buttons
        nav.add(Box.createRigidArea(new Dimension(50, 0)));

        cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (dialogClosing()) {
                    dispose();
                }
            }
        });

        back = new JButton("Back");
        back.addActionListener(this);
        back.setEnabled(false);
        nav.add(back);
        nav.add(Box.createRigidArea(new Dimension(5, 0)));

        //this next button might say "finish" sometimes, so we carefully place it on the screen
        next = new JButton("Next");
        next.addActionListener(this);
        next.setMaximumSize(new Dimension(73, 26));
        next.setMinimumSize(new Dimension(73, 26));
        // Pinning minimum, maximum and preferred size to 73x26 keeps the button the same size
        // whether it reads Next or Finish, so the right-aligned row does not shift.
        next.setPreferredSize(new Dimension(73, 26));

        nav.add(next);
        nav.add(Box.createRigidArea(new Dimension(10, 0)));
        nav.add(cancel);
        nav.add(Box.createRigidArea(new Dimension(10, 0)));

        JPanel lowerPanel = new JPanel(new BorderLayout());
        JPanel sepPanel = new JPanel(new BorderLayout());
        sepPanel.add(new JSeparator(), BorderLayout.CENTER);
        sepPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        lowerPanel.add(sepPanel, BorderLayout.NORTH);
        lowerPanel.add(nav, BorderLayout.CENTER);

        //add the part that appears on the header background image concerning the
        //specific instructions
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setOpaque(false);
        messagePanel.add(textTopMessage, BorderLayout.CENTER);
        messagePanel.add(textBottomMessage, BorderLayout.SOUTH);

        BackgroundImageBorder border = new BackgroundImageBorder(RBResourceManager.getImageResource("wizard_header.gif").getImage());
        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textPanel.setBorder(border);

        // Pushes the messages 100 pixels right and keeps the header at least 74 pixels tall even
        // when both messages are empty.
        textPanel.add(Box.createRigidArea(new Dimension(100, 74)));
        textPanel.add(messagePanel);

        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(textPanel, BorderLayout.CENTER);
        headerPanel.add(new JSeparator(), BorderLayout.SOUTH);
        leftInfoPanel = new JPanel();

        //here we add the whole shebang
        mainWrapper = new JPanel(new BorderLayout());
        mainWrapper.add(headerPanel, BorderLayout.NORTH);
        mainWrapper.add(cards, BorderLayout.CENTER);
        mainWrapper.add(lowerPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainWrapper);
        // Enter triggers Next, which on the last pane means Finish.
        this.getRootPane().setDefaultButton(next);
    }

    public void hideHeaderPanel() {
        mainWrapper.remove(headerPanel);
    }

    public void showHeaderPanel() {
        mainWrapper.add(headerPanel, BorderLayout.NORTH);
    }

    public void finish() {
        this.dispose();
    }

    public boolean dialogClosing() {
        int result = RBOptionPane.showConfirmDialog(this, "Are you sure you want to cancel this wizard?", "Cancel Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    public void setHeader(String message) {
        textTopMessage.setText(message);
    }

    public void setDescription(String message) {
        textBottomMessage.setText(message);
    }

    /**
     * Panes are keyed in the CardLayout by getName(), so each needs a distinct name for the right
     * card to show. The first pane gets firstShown and shown here because no navigation ever
     * arrives at it.
     */
    protected final void addPage(RBWizardPane pane) {
        cards.add(pane, pane.getName());
        pages.add(pane);

        if (pages.size() == 1) {
            pane.firstShown();
            pane.shown();
        }

        updateTitle();
    }

    /**
     * Does nothing when pageNumber is at or past the page count; otherwise later panes shift down
     * one position in pages.
     */
    protected void removePage(int pageNumber) {
        if (pages.size() > pageNumber) {
            cards.getLayout().removeLayoutComponent(pages.get(pageNumber));
            pages.remove(pages.get(pageNumber));
        }
    }

    /**
     * Returns -1 on the last pane, the unchanged index when the next pane's showing() refuses,
     * else the new index. Example: three panes and index 1 move to index 2, and since 2 + 1 equals
     * 3 the button becomes Finish.
     */
    protected int nextPage() {
        CardLayout c1 = (CardLayout) cards.getLayout();

        if (index + 1 == pages.size()) {
            return -1;
        }

        //get the section that we are showing next,
        //if the showing() returns false, then we don't switch views
        RBWizardPane pane = pages.elementAt(index + 1);

        if (!pane.showing()) {
            return index;
        }

        index++;
        c1.show(cards, (pane).getName());

        //on the last page the next button becomes the finish button
        if (index + 1 == pages.size()) {
            next.setText("Finish");
        } else {
            next.requestFocus();
        }

        back.setEnabled(true);

        // firstShown runs once per pane, guarded by its visited flag; shown runs on every arrival.
        if (!pane.getVisited()) {
            pane.firstShown();
            pane.setVisited(true);
        }
        pane.shown();

        return index;
    }

    /**
     * Returns -1 on the first pane. Otherwise it steps back without asking the target pane, calls
     * only its shown, and resets the label, since an earlier pane is never the last.
     */
    protected int prevPage() {
        CardLayout c1 = (CardLayout) cards.getLayout();

        if (index - 1 < 0) {
            return -1;
        }

        //get the pane prior to the one we are currently on
        RBWizardPane pane = pages.elementAt(--index);
        c1.show(cards, pane.getName());

        //if the previous index is 0, we don't want to go any further back
        //so we disable it
        if (index - 1 < 0) {
            back.setEnabled(false);
        }

        next.setEnabled(true);

        //since we are go back a page, the next button will definitely say "next"
        next.requestFocus();
        next.setText("Next");
        pane.shown();

        return index;
    }

    public void actionPerformed(ActionEvent e) {
        RBWizardPane page;
        lastSource = e.getSource();

        if (e.getSource() == next) {
            page = pages.elementAt(index);

            //the page is a subclass of wizard pane, we needed to have
            //a way to see if it was valid or not
            if (next.getText().equals("Next") && page.validateInput()) {
                nextPage();
            } else {
                if (next.getText().equals("Finish") && page.validateInput()) {
                    finish();
                }
            }
        } else if (e.getSource() == back) {
            prevPage();
        }
        updateTitle();
    }

    /**
     * Example: title Import, index 0 and four panes give Import - [step 1 of 4].
     */
    protected void updateTitle() {
        this.setTitle(title + " - [step " + (index + 1) + " of " + pages.size() + "]");
    }
}
