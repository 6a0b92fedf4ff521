/*
 * Shows a centred, borderless splash window with the logo and a gray status message drawn near its
 * bottom. Drawing goes through an off-screen image that init creates after the window is shown.
 * paint draws the logo and the message into that image and then copies it to the screen, and
 * setMessage triggers a repaint to show new text.
 */
package com.dravilin.rb.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class RBStartupLogo extends JWindow {
    private String message;
    private String licenseInfo;
    private Image offScreenImage;
    private Image image;
    private Graphics offScreenGraphics;
    private Font font;
    
    public RBStartupLogo(JFrame frame) {
        super(frame);
        this.setSize(420, 252);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centres the window on screen: on a 1920x1080 screen it goes to (750, 414).
        this.setLocation((int) (screenSize.getWidth() - this.getWidth()) / 2, (int) (screenSize.getHeight() - this.getHeight()) / 2);
        getContentPane().setLayout(new BorderLayout());
        ImageIcon icon = RBResourceManager.getImageResource("logo.gif");
        image = icon.getImage();
        JLabel logo = new JLabel(icon);
        getContentPane().add(logo, BorderLayout.CENTER);
        font = new Font("Arial", Font.PLAIN, 10);
        message = "Loading...";
        setVisible(true);
        // init runs after setVisible because createImage returns null for a component that is not
        // yet displayable.
        init();
    }

    public void init() {
        offScreenImage = createImage(420, 252);
        offScreenGraphics = offScreenImage.getGraphics();
    }

    public void setMessage(String message) {
        this.message = message;
        repaint();
    }

    public void setLicenseInfo(String info) {
    	licenseInfo = info;
    }
    
    public void paint(Graphics g) {
        // Nothing is drawn until init has created the off-screen buffer.
        if (offScreenGraphics != null) {
            Font oldFont = offScreenGraphics.getFont();
            offScreenGraphics.setFont(font);
            offScreenGraphics.drawImage(image, 0, 0, this);
            offScreenGraphics.setColor(Color.gray);
            // center message
            offScreenGraphics.drawString(message, 225 - 3 * message.length(), 210);
            offScreenGraphics.setFont(oldFont);
            g.drawImage(offScreenImage, 0, 0, this);
        }
    }

    /**
     * Calls paint directly instead of the default update behaviour.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
