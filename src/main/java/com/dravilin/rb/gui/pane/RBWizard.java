/*
 * Provides a modal, fixed-size page wizard: subclasses register RBWizardPane pages with addPage,
 * which stacks them in a CardLayout keyed by each page's name. Back and Next route through
 * actionPerformed, which checks the current page's input before nextPage advances and then
 * rewrites the title with a step count, while prevPage steps back. The shared index field is the
 * position of the visible card and decides which navigation buttons are enabled. Cancel and the
 * window close box both ask dialogClosing for confirmation, and Finish calls the overridable
 * finish.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public abstract class RBWizard
    extends RBDialog implements ActionListener {

  protected JFrame parent;
  /**
   * Position in pages of the card on display; nextPage and prevPage keep it in step with the
   * CardLayout.
   */
  protected int index;
  /**
   * Pages in the order added, holding RBWizardPane instances; cards uses each page's name as its
   * card key.
   */
  protected Vector pages;
  protected JPanel nav;
  protected JPanel cards;
  protected JLabel textTopMessage, textBottomMessage;
  protected JPanel headerPanel, cardsWrapper, wizardWrapper, leftInfoPanel, mainWrapper;
  protected String title;
  protected boolean includeLeftInfoPane;

  public JButton next, back, cancel, finish;
  /**
   * Source of the last Back or Next event handled by actionPerformed; Cancel and Finish have their
   * own listeners and do not set it.
   */
  public Object lastSource;

  public RBWizard(JFrame parent, String title, ImageIcon icon) {
    this(parent, title, icon, false);
  }
  public RBWizard(JFrame parent, String title, ImageIcon icon, boolean includeLeftInfoPane) {
    super(parent, title, true); // modal dialog
    this.title = title;
    this.parent = parent;
    this.includeLeftInfoPane = includeLeftInfoPane;
    setSize(600, 540);
    setLocationRelativeTo(parent);
    setResizable(false);
    // Closing the window does nothing by itself, so the windowClosing listener below can ask for
    // confirmation first.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    textTopMessage = new JLabel("");
    textTopMessage.setForeground(Color.black);
    textBottomMessage = new JLabel("");
    textBottomMessage.setForeground(Color.black);
    textBottomMessage.setFont(RelationshipBuilder.labelFont);

    index = 0;
    pages = new Vector();
    cards = new JPanel();
    cards.setLayout(new CardLayout());
    addWindowListener(new WindowAdapter() {
       public void windowClosing(WindowEvent evt) {
         if(dialogClosing()) {
           dispose();
         }
       }
    });

    // NAVIGATION PANEL
    // ---------------------------------------------------------------------
    nav = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    nav.add(Box.createRigidArea(new Dimension(50, 0)));
    cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(dialogClosing()) {
          dispose();
        }
      }
    });
    nav.add(cancel);
    nav.add(Box.createRigidArea(new Dimension(2, 0)));
    back = new JButton("<Back");
    back.addActionListener(this);
    // Starts disabled because the wizard opens on the first page.
    back.setEnabled(false);
    nav.add(back);
    next = new JButton("Next>");
    next.addActionListener(this);
    nav.add(next);
    nav.add(Box.createRigidArea(new Dimension(2, 0)));
    finish = new JButton("Finish");
    finish.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        finish();
      }
    });
    nav.add(finish);
    // ---------------------------------------------------------------------
    JPanel lowerPanel = new JPanel(new BorderLayout());
    JPanel sepPanel = new JPanel(new BorderLayout());
    sepPanel.add(new JSeparator(), BorderLayout.CENTER);
    sepPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    lowerPanel.add(sepPanel, BorderLayout.NORTH);
    lowerPanel.add(nav, BorderLayout.CENTER);

    // header panel
    JLabel image = new JLabel(icon);
    JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    textPanel.add(image);
    textPanel.add(new JLabel("   "));
    JPanel messagePanel = new JPanel(new BorderLayout());
    messagePanel.setBackground(Color.white);
    messagePanel.add(textTopMessage, BorderLayout.CENTER);
    messagePanel.add(textBottomMessage, BorderLayout.SOUTH);
    textPanel.add(messagePanel);

    textPanel.setBackground(Color.white);
    // insets: top, left, bottom, right
    textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 0));
    headerPanel = new JPanel(new BorderLayout());
    headerPanel.add(textPanel, BorderLayout.CENTER);

    headerPanel.add(new JSeparator(), BorderLayout.SOUTH);

    leftInfoPanel = new JPanel();
    mainWrapper = new JPanel(new BorderLayout());
    mainWrapper.add(headerPanel, BorderLayout.NORTH);
    mainWrapper.add(cards, BorderLayout.CENTER);
    mainWrapper.add(lowerPanel, BorderLayout.SOUTH);

    wizardWrapper = new JPanel(new BorderLayout());
    // Without the flag the left panel is never placed, and setInfoPanel later ignores any
    // replacement.
    if(includeLeftInfoPane) {
      wizardWrapper.add(leftInfoPanel, BorderLayout.WEST);
    }
    wizardWrapper.add(mainWrapper, BorderLayout.CENTER);

    getContentPane().add(wizardWrapper);
    // Enter triggers Next until the last page, where nextPage makes Finish the default instead.
    getRootPane().setDefaultButton(next);
  }
  /**
   * Swaps the WEST component only when the wizard was built with the left pane; otherwise the call
   * has no effect and the field keeps the empty panel.
   */
  public void setInfoPanel(JPanel leftInfoPanel) {
    if(this.includeLeftInfoPane) {
      wizardWrapper.remove(this.leftInfoPanel);
      wizardWrapper.add(leftInfoPanel, BorderLayout.WEST);
      this.leftInfoPanel = leftInfoPanel;
    }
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
  /**
   * Returns true only when the user answers Yes; any other answer, including closing the
   * confirmation box, keeps the wizard open.
   */
  public boolean dialogClosing() {
    int result = RBOptionPane.showConfirmDialog(this,
                                                "Are you sure you want to cancel this wizard?",
                                                "Cancel Confirmation",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
    if(result == JOptionPane.YES_OPTION) {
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
   * Adding the second page disables Finish, which nextPage re-enables on the last page, so a
   * single-page wizard keeps Finish usable. The first page gets firstShown and shown at once but
   * its visited flag stays false, which is harmless because nextPage only checks pages after index
   * 0.
   */
  protected final void addPage(RBWizardPane pane) {
    cards.add(pane, pane.getName());
    pages.add(pane);
    // With more than one page, Finish waits until the last page is reached.
    if(pages.size() == 2) {
      finish.setEnabled(false);
    }
    if(pages.size() == 1) { // first page added
      pane.firstShown();
      pane.shown();
    }
  }
  // advances to the next page if it is showing; returns -1 when already on the last page
  protected int nextPage() {
    CardLayout cardLayout = (CardLayout)cards.getLayout();
    if(index + 1 == pages.size()) {
      return -1;
    }
    // get next page
    RBWizardPane pane = (RBWizardPane)pages.elementAt(index + 1);

    // A page whose showing() is false is not skipped: the wizard stays put and returns the current
    // index, so Next does nothing until that page agrees to show.
    if(pane.showing()) {
      ++index;
    } else {
      return index;
    }

    cardLayout.show(cards, pane.getName());

    // finish mode
    if((index + 1) == pages.size()) {
      next.setEnabled(false);
      finish.setEnabled(true);
      finish.requestFocus();
      getRootPane().setDefaultButton(finish);
    } else {
      next.requestFocus();
    }

    back.setEnabled(true);

    // pane.firstShown() has not been called yet
    if(!pane.getVisited()) {
      pane.firstShown();
      pane.setVisited(true);
    }
    pane.shown(); // shown
    return index;
  }
  // goes back one page; returns -1 when already on the first page
  protected int prevPage() {
    CardLayout cardLayout = (CardLayout)cards.getLayout();
    if((index - 1) < 0) {
      return -1;
    }
    // get prev page
    RBWizardPane pane = (RBWizardPane)pages.elementAt(--index);

    cardLayout.show(cards, pane.getName());

    // Back is disabled only when the decremented index has reached the first page.
    if((index - 1) < 0) {
      back.setEnabled(false);
    }

    next.setEnabled(true);
    getRootPane().setDefaultButton(next);
    next.requestFocus();

    // Going back can never land on the last page, so Finish goes off and Next becomes the default
    // again.
    finish.setEnabled(false);
    pane.shown(); // shown
    return index;
  }
  public void actionPerformed(ActionEvent e) {
    this.lastSource = e.getSource();
    if(e.getSource() == next) {
      // Next only advances when the page currently shown accepts its input; a refusal leaves index
      // and buttons unchanged.
      RBWizardPane page = (RBWizardPane)pages.elementAt(index);
      if(!page.validateInput()) {
        // there's an error on this page - stop it from advancing
      } else {
        nextPage();
      }
    } else if(e.getSource() == back) {
      prevPage();
    }
    // The title is recomputed after every Back or Next, even when the page did not change.
    // Example: four pages at index 2 gives " - [step 2 of 3]"; the first page shows the bare
    // title.
    if(index == 0) {
      this.setTitle(title);
    } else {
      // the first page is not counted as a step
      this.setTitle(title + " - [step " + (index) + " of " + (pages.size()-1) + "]");
    }
  }
}
