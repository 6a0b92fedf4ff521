/*
 * Shows a dialog for choosing a base content type and the two class names that make up a
 * DAVOtherContent. The combo offers a placeholder, the factory's content types and a trailing
 * DAVOtherContent entry. Choosing an entry fills the message-class and content-class fields from
 * folder or non-folder getters, depending on folderMode. OK validates the input through process
 * and sets the changed flag. Callers then check isChanged and read the result from getContent.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVContentFactory;
import com.dravilin.rbservice.model.dav.DAVOtherContent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RBDAVOtherContentFrame extends RBDialog {
    private JDialog parent;
    private JComboBox contentClass;
    private RBTextField contentClassName;
    private RBTextField messageClass;
    private JButton ok;
    private JButton cancel;
    private boolean folderMode;
    private boolean changed;

    /**
     * Everything is built and sized before setVisible(true), so the dialog is complete when shown.
     */
    public RBDAVOtherContentFrame(JDialog parent, DAVOtherContent selectedDAV, boolean folderMode) {
        super(parent, "DAV Other Content", true);
        this.parent = parent;
        this.folderMode = folderMode;
        init(selectedDAV);
        setSize(400, 180);
        setLocationRelativeTo(parent);
        setResizable(false);
        setVisible(true);
    }

    private void init(DAVOtherContent selectedDAV) {
        getContentPane().setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        JLabel contentClassLabel = new JLabel("Base Content Type:");
        JLabel contentClassNameLabel = new JLabel("Base Content Class:");
        JLabel messageClassLabel = new JLabel("Message Class:");
        contentClass = new JComboBox();
        contentClass.setEditable(false);
        contentClass.setRenderer(new RBListCellRenderer());
        // Combo order matters: index 0 is the placeholder string, then the factory's types, and
        // the last index holds a DAVOtherContent, which the editing branch below replaces by
        // position.
        Iterator i = DAVContentFactory.getInstance().getContentTypes().iterator();
        contentClass.addItem("< select base content type >");
        while (i.hasNext()) {
            DAVContent dav = (DAVContent) i.next();
            contentClass.addItem(dav);
        }
        contentClass.addItem(new DAVOtherContent());

        messageClass = new RBTextField();
        messageClass.setMaxLength(150);
        contentClassName = new RBTextField();
        contentClassName.setMaxLength(150);
        contentClassName.setEnabled(false);
        if (selectedDAV != null) {
            if (!selectedDAV.isEmpty()) {
                messageClass.setText(selectedDAV.getMessageClassName());
                // When the existing base is itself a DAVOtherContent, that object replaces the
                // trailing blank entry, so its own class name is kept and edited. Other bases are
                // selected by matching an item already in the combo.
                if (selectedDAV.getContentClass() instanceof DAVOtherContent) {
                    int x = contentClass.getModel().getSize() - 1;
                    contentClass.removeItemAt(x);
                    contentClass.insertItemAt(selectedDAV.getContentClass(), x);
                    contentClass.setSelectedIndex(x);
                    contentClassName.setEnabled(true);
                } else {
                    contentClass.setSelectedItem(selectedDAV.getContentClass());
                }

                if (selectedDAV.getContentClass() != null) {
                    // In folder mode a standard base shows its folder content class name. A
                    // DAVOtherContent base always shows its plain content class name, because that
                    // is the value the user typed.
                    if (folderMode) {
                        if (selectedDAV.getContentClass() instanceof DAVOtherContent) {
                            contentClassName.setText(selectedDAV.getContentClass().getContentClassName());
                        } else {
                            contentClassName.setText(selectedDAV.getContentClass().getFolderContentClassName());
                        }

                    } else {
                        contentClassName.setText(selectedDAV.getContentClass().getContentClassName());
                    }
                }
            }
        }

        // The listener is attached only after the initial selection is made. Preselecting an
        // existing value therefore does not overwrite the loaded message class with the type's
        // defaults.
        contentClass.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (contentClass.getSelectedItem() instanceof DAVContent) {
                    DAVContent dav = (DAVContent) contentClass.getSelectedItem();
                    if (folderMode) {
                        messageClass.setText(dav.getFolderClassName());
                        contentClassName.setText(dav.getFolderContentClassName());
                    } else {
                        messageClass.setText(dav.getMessageClassName());
                        contentClassName.setText(dav.getContentClassName());
                    }
                    // The content class name is editable only for the DAVOtherContent entry; for
                    // standard types it is filled from the type and locked.
                    if (contentClass.getSelectedItem() instanceof DAVOtherContent) {
                        contentClassName.setEnabled(true);
                    } else {
                        contentClassName.setEnabled(false);
                    }
                } else {
                    messageClass.setText(null);
                    contentClassName.setText(null);
                    contentClassName.setEnabled(false);
                }
            }
        });
        ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (process()) {
                    dispose();
                }
            }
        });

        cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });

        getRootPane().setDefaultButton(ok);

        JPanel classPanel = new JPanel();
        // Column widths are 10, 125, fill, 10 and row heights alternate 25-pixel rows with gaps.
        // Constraint "2,3" means the fill column in the second 25-pixel row.
        double[][] size = {{10, 125, TableLayout.FILL, 10},
                                              {10, 25, 5, 25, 5, 25, 5}};
        classPanel.setLayout(new TableLayout(size));
        classPanel.add(contentClassLabel, "1,1");
        classPanel.add(contentClass, "2,1");
        classPanel.add(contentClassNameLabel, "1,3");
        classPanel.add(contentClassName, "2,3");
        classPanel.add(messageClassLabel, "1,5");
        classPanel.add(messageClass, "2,5");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
        buttonPanel.add(ok);
        buttonPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        buttonPanel.add(cancel);

        mainPanel.add(classPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

    }

    /**
     * The checks run in order and stop at the first failure: a real content type must be selected,
     * then non-blank class name, then non-blank message class. Only full success sets changed and
     * lets OK close the dialog.
     */
    private boolean process() {
        if (!(contentClass.getSelectedItem() instanceof DAVContent)) {
            RBOptionPane.showMessageDialog(parent, "Please select a base content type!", "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (contentClassName.getText().trim().length() == 0) {
            RBOptionPane.showMessageDialog(parent, "Please specify a base content class!", "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;

        } else if (messageClass.getText().trim().length() == 0) {
            RBOptionPane.showMessageDialog(parent, "Please specify a message class!", "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Stays false when the user cancels or closes the window, and becomes true only after process
     * accepts the input.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * When the selection is the DAVOtherContent entry, that combo item is updated with the typed
     * class name. A new DAVOtherContent is then returned whose base is the selected item. After
     * isChanged() returns true, process has already ensured the selection is a DAVContent.
     */
    public DAVOtherContent getContent() {
        if (contentClass.getSelectedItem() instanceof DAVOtherContent){
            ((DAVOtherContent)contentClass.getSelectedItem()).setContentClassName(contentClassName.getText());
        }
        return new DAVOtherContent(contentClassName.getText(), messageClass.getText(), (DAVContent) contentClass.getSelectedItem());
    }
}
