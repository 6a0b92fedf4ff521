/*
 * Collects a username and password for a connection and logs in through it. It can also log in
 * without showing anything, when the connection already holds a user and has auto-login turned on.
 * The constructor builds the widgets, tries the automatic login, and then either closes at once on
 * success or shows the dialog. The Login button, also triggered by Enter, calls login with the
 * hashed password. login opens the connection through RBMediator, calls tcon.login and records
 * success in loginOK, which callers read through isLoginOK.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.BackgroundImageBorder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthenticationException;
import com.dravilin.rbservice.exception.InactiveUserException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LoginDialog extends RBDialog {

    private TsunamiConn tcon;
    private JButton login;
    private JButton cancel;
    private JCheckBox rememberMe;
    private RBTextField username;
    private RBPasswordField password;
    private boolean loginOK;

    public LoginDialog(JFrame parent, TsunamiConn tcon) {
        // The connection alias in the title tells the user which connection the login is for.
        super(parent, "Log into Tsunami - " + tcon.getAlias(), true);

        // store connection
        this.tcon = tcon;

        // build
        init();

        // dialog properties
        setSize(350, 240);
        setLocationRelativeTo(parent);

        // check if we can log in automatically
        checkAutoLogin();

        // make visible
        if (loginOK) {
            dispose();
        } else {
            setVisible(true);
        }
    }

    private void checkAutoLogin()
    {
        User user = tcon.getUser();
        if(user != null && tcon.isAutoLogin())
        {
            // The stored password is passed without hashing again, while the button path hashes
            // the typed text, so the stored value must already be in the form tcon.login expects.
            login(user.getName(), user.getPassword(), true);
        }
    }

    private void init() {
        // layout
        getContentPane().setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // widgets
        JLabel usernameLabel = new JLabel("Username:");
        JLabel passwordLabel = new JLabel("Password:");
        rememberMe = new JCheckBox("Save my login info");
        rememberMe.setBackground(RelationshipBuilder.dialogPanelColor);
        username = new RBTextField();
        username.setMaxLength(50);
        password = new RBPasswordField();
        password.setMaxLength(50);
        login = new JButton("Login");
        login.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // The username is passed untrimmed, and only the emptiness check in login trims
                // it. The password, unlike in the password dialogs, is not trimmed before hashing.
                login(username.getText(), Boutros.getOneWayHash(new String(password.getPassword())), rememberMe.isSelected());
            }
        });
        cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Cancel closes without setting loginOK, so isLoginOK then returns false.
                dispose();
            }
        });

        // set the default button, so enter logs in
        getRootPane().setDefaultButton(login);

        // login panel
        JPanel loginPanel = new JPanel();
        // Columns are a 10-pixel margin, 75 for labels, the rest for fields, and a 10-pixel
        // margin. Rows are a 10 top margin, 25 username, 5 gap, 25 password, 5 gap, 20 checkbox
        // and 5 bottom, matching the "col,row" cells below.
        double size[][] = {{10, 75, TableLayout.FILL, 10}, {10, 25, 5, 25, 5, 20, 5}};
        loginPanel.setLayout(new TableLayout(size));
        loginPanel.setBackground(RelationshipBuilder.dialogPanelColor);

        loginPanel.add(usernameLabel, "1,1");
        loginPanel.add(username, "2,1");
        loginPanel.add(passwordLabel, "1,3");
        loginPanel.add(password, "2,3");
        loginPanel.add(rememberMe, "2,5");

        // header panel
        BackgroundImageBorder border = new BackgroundImageBorder(RBResourceManager.getImageResource("login_header.gif").getImage());
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        headerPanel.setBorder(border);
        // The 52 by 52 rigid area gives the header panel its height, since the image is drawn as a
        // border and not as a child.
        headerPanel.add(Box.createRigidArea(new Dimension(52, 52)));

        // wrapper panel
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setBorder(BorderFactory.createEtchedBorder());
        wrapperPanel.add(headerPanel, BorderLayout.NORTH);
        wrapperPanel.add(loginPanel, BorderLayout.CENTER);

        // button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonPanel.add(login);
        buttonPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        buttonPanel.add(cancel);

        // arrange
        mainPanel.add(wrapperPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // show
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    private void login(String userStr, String passStr, boolean saveLoginInfo) {
        // validate input
        if (userStr.trim().length() == 0) {
            RBOptionPane.showMessageDialog(this, "Please enter a username!", "Login failed", JOptionPane.ERROR_MESSAGE);
            username.requestFocus();
            return;
        }

        // initiate connection
        if(!RBMediator.getInstance().getRB().open(tcon))
        {
            // this ends unsuccessful
            return;
        }

        try {
            // attempt login
            tcon.login(userStr, passStr);

            // store login options
            if (rememberMe.isSelected()) {
                // An unchecked box leaves the connection's auto-login setting as it was.
                tcon.setAutoLogin(true);
            }

            // loginOK is set before dispose. In the automatic path the constructor sees it and
            // closes instead of showing the dialog.
            loginOK = true;
            dispose();

            // successful login
        } catch (AuthenticationException e) {
            // Bad credentials and a locked account clear both fields. License and unexpected
            // errors keep the entries so the user can try again.
            RBOptionPane.showMessageDialog(this, "The username / password combination you provided is invalid!", "Login failed", JOptionPane.ERROR_MESSAGE);
            password.setText("");
            username.setText("");
            username.requestFocus();

        } catch (InactiveUserException e) {
            RBOptionPane.showMessageDialog(this, "This account has been locked out! Please contact administrator for further assistance.", "Login failed", JOptionPane.ERROR_MESSAGE);
            password.setText("");
            username.setText("");
            username.requestFocus();

        } catch (LicenseException e) {
            RBOptionPane.showMessageDialog(this, "Could not log into '" + tcon.getAlias() + "' because your license has expired!", "Login error", JOptionPane.ERROR_MESSAGE);
            Trace.warn("LicenseException: " + e.getMessage());

        } catch (UnexpectedException e) {
            RBOptionPane.showMessageDialog(this, "An error occured during login attempt. Please contact support!", "Login error", JOptionPane.ERROR_MESSAGE);
            Trace.exception(e);
        }
    }

    /**
     * This is true only after tcon.login returned without an exception in this dialog.
     */
    public boolean isLoginOK() {
        return loginOK;
    }
}
