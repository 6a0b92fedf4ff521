/*
 * Modal dialog that creates a new FTP file-transfer action or edits an existing one. A constructor
 * stores the action, cause, variable lists and connection, then init builds a one-tab form and
 * fills it from the action or with defaults, and setVisible blocks until the dialog is disposed.
 * On OK, verifyFields checks the required entries, a name is taken from the action or asked for,
 * and process copies the form into the action. Callers read getAction and isChanged afterwards.
 * Focus events on the two embed panes track which one Insert Object writes into.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.JNumericTextField;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.effect.FileTransferAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class RBFileTransferFrame extends JDialog
    implements ActionListener, FocusListener
{

    /**
     * Connection handed to both embed panes and used in process to read the server's from-address
     * for anonymous logins and to retry after an expired session.
     */
    private TsunamiConn tcon;
    private RBTextField tfHost;
    private RBTextField tfUser;
    private JNumericTextField tfPort;
    private RBPasswordField tfPassword;
    private RBRadioButton rbBinary, rbAscii;
    private RBRadioButton rbPassive, rbActive;
    private RBCheckBox cbAppend, cbCreate, cbAnon;
    private RBEmbedPane fileDestPane;
    private RBEmbedPane contentPane;
    private JButton btOk, btCancel, btInsertObject;
    /**
     * True when the dialog was opened with a null action; process then builds a new
     * FileTransferAction instead of updating the given one, and OK prompts for a name.
     */
    private boolean bNew;
    /**
     * Becomes true only after OK completes; Cancel sets it false, and closing the window leaves
     * the default false.
     */
    private boolean bChanged;
    private JTabbedPane tabbedPane;
    /**
     * Set by any typed character in the password field; process uses it to choose between the
     * field text and realPassword.
     */
    private boolean bPasswordModified;
    /**
     * Password of the edited action, kept aside because the field only shows an eight-space
     * placeholder.
     */
    private String realPassword;
    /**
     * Filled in actionPerformed before process runs, which copies it into the action.
     */
    private String name;
    /**
     * Embed pane that last gained focus, starting as the destination pane; Insert Object writes
     * into it.
     */
    private RBEmbedPane curPane;

    /**
     * Null for a new action until process creates one; Cancel sets it back to null.
     */
    private FileTransferAction action;
    private Cause cause;
    private LinkedList globalVariables, localVariables;

    /**
     * Dialog owned by another dialog; the body matches the JFrame-owned constructor.
     */
    public RBFileTransferFrame(JDialog parent, FileTransferAction action, Cause cause,
        LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
    {
        // Modal, so the later setVisible call does not return until the dialog is disposed; the
        // title is the same when editing.
        super(parent, "New FTP Action", true);
        this.tcon = tcon;

        this.action = action;
        this.cause = cause;
        this.globalVariables = globalVariables;
        this.localVariables = localVariables;
        // A null action means create mode; otherwise the stored password is remembered before the
        // form replaces it with a placeholder.
        if (action == null)
            this.bNew = true;
        else {
            this.bNew = false;
            this.realPassword = action.getPassword();
        }
        setSize(650, 530);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(parent);
        // init reads bNew and action, so both must be set first, and the components must exist
        // before the dialog is shown.
        init();
        // Blocks here until OK or Cancel disposes the dialog, so the caller can read getAction and
        // isChanged right after constructing.
        setVisible(true);
    }

    /**
     * Same steps as the dialog-owned constructor, for a frame owner.
     */
    public RBFileTransferFrame(JFrame parent, FileTransferAction action, Cause cause,
    LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
    {
        super(parent, "New FTP Action", true);
        this.tcon = tcon;

        this.action = action;
        this.cause = cause;
        this.globalVariables = globalVariables;
        this.localVariables = localVariables;
        if (action == null)
            bNew = true;
        else {
            this.bNew = false;
            this.realPassword = action.getPassword();
        }
        setSize(650, 530);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(parent);
        init();
        setVisible(true);
    }

    /**
     * Builds the Properties tab (connection fields, mode radio buttons, option check boxes,
     * destination and contents panes) plus the OK/Cancel row, then loads values. Called once by
     * each constructor.
     */
    public void init()
    {
        getContentPane().setLayout(new BorderLayout());

        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel mainPane = new JPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

        // Gridbag layout so the labels and fields line up
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        // Rows 0 to 3 pair a right-aligned label in column 0 with a field spanning columns 1 and
        // 2; only the field column takes extra width (weightx 1.0) and stretches horizontally.
        GridBagConstraints l_gbcHost = new GridBagConstraints(0, 0,
            1, 1,
            0.0, 0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 2), 0, 0);
        GridBagConstraints r_gbcHost = new GridBagConstraints(1, 0,
            2, 1,
            1.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 1, 0, 2), 0, 0);
        GridBagConstraints l_gbcPort = new GridBagConstraints(0, 1,
            1, 1,
            0.0, 0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 2), 0, 0);
        GridBagConstraints r_gbcPort = new GridBagConstraints(1, 1,
            2, 1,
            1.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 1, 0, 2), 0, 0);
        GridBagConstraints l_gbcUser = new GridBagConstraints(0, 2,
            1, 1,
            0.0, 0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 2), 0, 0);
        GridBagConstraints r_gbcUser = new GridBagConstraints(1, 2,
            2, 1,
            1.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 1, 0, 2), 0, 0);
        GridBagConstraints l_gbcPassword = new GridBagConstraints(0, 3,
            1, 1,
            0.0, 0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 2), 0, 0);
        GridBagConstraints r_gbcPassword = new GridBagConstraints(1, 3,
            2, 1,
            1.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 1, 0, 2), 0, 0);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel label = new JLabel("Host");
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        labelPanel.add(label);
        tfHost = new RBTextField(20);
        panel.add(tfHost);
        fieldsPanel.add(labelPanel, l_gbcHost);
        fieldsPanel.add(panel, r_gbcHost);

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        label = new JLabel("Port");
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        labelPanel.add(label);
        tfPort = new JNumericTextField(10);
        panel.add(tfPort);
        fieldsPanel.add(labelPanel, l_gbcPort);
        fieldsPanel.add(panel, r_gbcPort);

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        label = new JLabel("Username");
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        labelPanel.add(label);
        tfUser = new RBTextField(20);
        panel.add(tfUser);
        cbAnon = new RBCheckBox("Anonymous");
        // Ticking Anonymous clears and disables the username and puts the placeholder in the
        // password; unticking re-enables the username without restoring its text. process replaces
        // the password for anonymous logins anyway.
        cbAnon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbAnon.isSelected()) {
                    tfUser.setText("");
                    tfUser.setEnabled(false);
                    tfPassword.setText("        ");
                } else
                    tfUser.setEnabled(true);
            }
        });
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(cbAnon);
        fieldsPanel.add(labelPanel, l_gbcUser);
        fieldsPanel.add(panel, r_gbcUser);

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        label = new JLabel("Password");
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        labelPanel.add(label);
        tfPassword = new RBPasswordField(20);
        // Only keyTyped matters; setText calls from code fire no key events, so loading the
        // placeholder leaves bPasswordModified false.
        tfPassword.addKeyListener(new KeyListener() {
        public void keyTyped(KeyEvent e) {
            bPasswordModified = true;
        };
        public void keyPressed(KeyEvent e) { };
        public void keyReleased(KeyEvent e) {
        }
        });
        panel.add(tfPassword);
        fieldsPanel.add(labelPanel, l_gbcPassword);
        fieldsPanel.add(panel, r_gbcPassword);

        mainPane.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
        mainPane.add(fieldsPanel);
        mainPane.add(Box.createRigidArea(new Dimension(0, 10)));

        JPanel radioPanel = new JPanel(new BorderLayout());
        JPanel topRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rbBinary = new RBRadioButton("Binary");
        topRadioPanel.add(rbBinary);
        rbAscii = new RBRadioButton("ASCII");
        topRadioPanel.add(rbAscii);
        // Each ButtonGroup makes its pair mutually exclusive: Binary/ASCII for transfer type,
        // Active/Passive for connection mode.
        ButtonGroup group = new ButtonGroup();
        group.add(rbBinary);
        group.add(rbAscii);

        JPanel bottomRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rbActive = new RBRadioButton("Active");
        bottomRadioPanel.add(rbActive);
        rbPassive = new RBRadioButton("Passive");
        bottomRadioPanel.add(rbPassive);
        group = new ButtonGroup();
        group.add(rbPassive);
        group.add(rbActive);

        radioPanel.add(topRadioPanel,BorderLayout.NORTH);
        radioPanel.add(bottomRadioPanel,BorderLayout.CENTER);
        mainPane.add(radioPanel);
        mainPane.add(Box.createRigidArea(new Dimension(0, 5)));

        // 2nd sub-panel: check-boxes
        JPanel cbPanel = new JPanel(new BorderLayout());
        JPanel cbTopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cbAppend = new RBCheckBox("Append To File (if it already exists)");
        cbTopPanel.add(cbAppend);
        mainPane.add(cbPanel);
        JPanel cbBottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cbCreate = new RBCheckBox("Create Directory (if it does not exist)");
        cbBottomPanel.add(cbCreate);
        cbPanel.add(cbTopPanel, BorderLayout.NORTH);
        cbPanel.add(cbBottomPanel, BorderLayout.CENTER);
        mainPane.add(cbPanel);

        mainPane.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel filePanel = new JPanel(new BorderLayout());
        JPanel fileDestPanel = new JPanel(new BorderLayout());
        fileDestPanel.add(new RBLabel("Remote Destination (ex. /documents/joe/mydocument.txt)"),
        BorderLayout.NORTH);
        // Both embed panes get the same cause, variable lists and connection so inserted objects
        // can refer to them; the dialog listens for focus to update curPane.
        fileDestPane = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
        fileDestPane.addFocusListener(this);
        curPane = fileDestPane;
        JScrollPane sp = new JScrollPane(fileDestPane);
        // The destination pane is held to a single 25-pixel-high line, while the contents pane
        // below only has a minimum height.
        sp.setPreferredSize(new Dimension(600, 25));
        sp.setMinimumSize(new Dimension(600, 25));
        sp.setMaximumSize(new Dimension(600, 25));
        fileDestPanel.add(sp, BorderLayout.CENTER);

        final JPanel contentsPanel = new JPanel(new BorderLayout());
        JPanel lblPanel = new JPanel();
        lblPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        lblPanel.add(new RBLabel("Contents"));
        contentsPanel.add(lblPanel, BorderLayout.NORTH);
        contentPane = new RBEmbedPane(this, cause, globalVariables, localVariables, tcon);
        contentPane.addFocusListener(this);
        sp = new JScrollPane(contentPane);
        sp.setPreferredSize(new Dimension(600, 60));
        sp.setMinimumSize(new Dimension(600, 60));
        contentsPanel.add(sp, BorderLayout.CENTER);
        JPanel insertPanel = new JPanel();
        // Routed to actionPerformed, which inserts into whichever embed pane last had focus.
        btInsertObject = new JButton("Insert Object...", RBResourceManager.getImageResource("function.gif"));
        btInsertObject.setToolTipText("Embed Cause Field Or Tsunami Function");
        btInsertObject.setMargin(new Insets(1, 0, 1, 0));
        btInsertObject.addActionListener(this);
        insertPanel.add(btInsertObject);

        contentsPanel.add(insertPanel, BorderLayout.SOUTH);

        filePanel.add(fileDestPanel,BorderLayout.NORTH);
        filePanel.add(contentsPanel,BorderLayout.CENTER);
        mainPane.add(filePanel);

        btOk = new JButton("OK");
        btCancel = new JButton("Cancel");
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        buttonPanel.add(btOk);
        buttonPanel.add(btCancel);
        // OK and Cancel both go through actionPerformed, which tells them apart by event source.
        btOk.addActionListener(this);
        btCancel.addActionListener(this);

        tabbedPane.addTab("Properties", mainPane);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Data entry
        if (!bNew) {
            tfHost.setText(action.getHostname());
            tfPort.setText("" + action.getPort());
            // A username of "anonymous" in any letter case ticks the check box and leaves the
            // username field empty and disabled.
            if(action.getUsername().equalsIgnoreCase("anonymous")) {
                cbAnon.setSelected(true);
                tfUser.setEnabled(false);
            }else {
                tfUser.setText(action.getUsername());
            }
            // Eight spaces show that a password exists without revealing it; unless a key is
            // typed, process keeps realPassword.
            tfPassword.setText("        ");
            if (action.isAscii())
                rbAscii.setSelected(true);
            else
                rbBinary.setSelected(true);
            if (action.isPassive())
                rbPassive.setSelected(true);
            else
                rbActive.setSelected(true);
            cbAppend.setSelected(action.isAppendFile());
            cbCreate.setSelected(action.isCreateDirectory());
            // The stored dynamic strings are loaded back into the embed panes, the reverse of the
            // getDynamicString calls in process.
            contentPane.loadPane(action.getContents());
            fileDestPane.loadPane(action.getFileDest());
        } else {
            // New actions default to port 21, the standard FTP control port, with binary transfer
            // and active mode.
            tfPort.setText("21");
            rbBinary.setSelected(true);
            rbActive.setSelected(true);
        }
    }

    /**
     * Returns false when host, port, destination or contents is empty. Username and password are
     * not checked. Text is compared untrimmed, so a field holding only spaces counts as filled.
     */
    private boolean verifyFields()
    {
        if (tfHost.getText().equals(""))
            return false;
        if (tfPort.getText().equals(""))
            return false;
        if (fileDestPane.getText().equals(""))
            return false;
        if (contentPane.getText().equals(""))
            return false;
        return true;
    }

    public void actionPerformed(ActionEvent event)
    {
        event.getActionCommand();
        // Cancel nulls the action and clears bChanged, so the caller sees null from getAction even
        // when an existing action was passed in.
        if (event.getSource() == btCancel) {
        action = null;
        bChanged = false;
            dispose();
        }else if(event.getSource() == btOk) {
            if (verifyFields()) {
                // Editing keeps the action's existing name. A new action asks for one, offering
                // "Transfer file to <host>" as the default; cancelling that prompt returns null
                // and leaves the dialog open with nothing saved.
                if (!bNew)
                    name = action.getName();
                else {
                    name = "Transfer file to " + tfHost.getText().trim();
                    name = (String)JOptionPane.showInputDialog(this,
                        "Enter a name to assign to this Action",
                        "Enter Name",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        name);
                    if (name == null)
                        return;
                }
                // process must run before bChanged is set and the dialog disposed, because it
                // reads name and the form controls.
                process();
                bChanged = true;
                dispose();
            }else
                RBOptionPane.showMessageDialog(this, "Required Fields Incomplete", "Incomplete", JOptionPane.ERROR_MESSAGE);
        }else if (event.getSource() == btInsertObject) {
            // Inserts into the pane that last had focus, then returns focus to it so typing
            // continues there.
            curPane.insertObject();
            curPane.requestFocus();
        }
    }

    /**
     * Gathers the form into the action, either updating the existing object in place or
     * constructing a new one and storing it in the action field.
     */
    private void process()
    {
        boolean bPassive = rbPassive.isSelected();
        boolean bAscii = rbAscii.isSelected();
        String password;
        // A new action, or one whose password field had a key typed in it, takes the field text
        // trimmed. Otherwise the password loaded at construction is kept. Keys that type no
        // character, such as Tab or arrows, do not count; the eight-space placeholder trims to an
        // empty string.
        if (bNew || bPasswordModified)
            password = new String(tfPassword.getPassword()).trim();
        else
            password = realPassword;

        // Anonymous FTP needs no real credentials;
        // the server's from-address is sent in the password field.

        String user;
        // For anonymous logins the password becomes the server property Email::FromAddress. If
        // that lookup fails with an authorization or unexpected error, the password chosen above
        // stays.
        if(cbAnon.isSelected()) {
            user = "anonymous";
            try {
                password = tcon.getServerProperties().get("Email::FromAddress").getValue();
            } catch(AuthorizationException ae) {
                RBException.handleAuthorizationException(ae);
            } catch(ExpiredSessionException ee) {
                // When the handler restores the session, process starts over from the top and this
                // call returns at once so the action is not written twice. Otherwise the earlier
                // password is kept.
                if(RBException.handleExpiredSessionException(ee, tcon)) {
                    process(); // try again
                    return;
                }
            } catch(UnexpectedException ue) {
                RBException.handleGlobalError(ue);
            }

        }else {
            user = tfUser.getText().trim();
        }
        // Edit mode updates the caller's object in place, so a caller holding the same reference
        // sees the changes.
        if (!bNew) {
            action.setName(name);
            action.setContents(contentPane.getDynamicString());
            action.setPassive(bPassive);
            action.setAscii(bAscii);
            action.setHostname(tfHost.getText().trim());
            // The port text is trimmed before parsing; verifyFields only made sure it is not
            // empty.
            action.setPort(Integer.parseInt(tfPort.getText().trim()));
            action.setUsername(user);
            action.setPassword(password);
            action.setFileDest(fileDestPane.getDynamicString());
            action.setCreateDirectory(cbCreate.isSelected());
            action.setAppendFile(cbAppend.isSelected());
        } else {
            action = new FileTransferAction(name,
                0,
                contentPane.getDynamicString(),
                bPassive,
                bAscii,
                tfHost.getText().trim(),
                Integer.parseInt(tfPort.getText().trim()),
                user,
                password,
                fileDestPane.getDynamicString(),
                cbCreate.isSelected(),
                cbAppend.isSelected());
        }
    }

    /**
     * After the dialog closes: the saved or new action after OK, null after Cancel, and the
     * original argument (null in create mode) if the window was closed another way.
     */
    public FileTransferAction getAction()
    {
        return action;
    }

    /**
     * True only when OK saved the form.
     */
    public boolean isChanged()
    {
        return bChanged;
    }

    public void focusLost(FocusEvent e) { }
    /**
     * Only the two embed panes register this listener, so the source is always one of them and the
     * cast holds.
     */
    public void focusGained(FocusEvent e)
    {
        curPane = (RBEmbedPane)e.getSource();
    }

    /**
     * Opens an empty create-mode dialog with no cause, variables or connection, owned by a dialog
     * on a bare frame.
     */
    public static void main(String args[])
    {
        JFrame f = new JFrame();
        new RBFileTransferFrame(new JDialog(f), null, null, null, null, null);
    }

}
