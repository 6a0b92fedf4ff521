/*
 * Shows an about box with two tabs. The version tab draws the release number over a logo used as a
 * background border, and the release notes tab shows text built from rel_notes.xml. init builds
 * both panels and then shows the dialog. getRelNotesPanel loads the XML through the shared
 * XMLGenerator and reports load or parse failures with a message box and a trace warning.
 * parseReleaseNotes flattens the resulting element tree into indented plain text.
 */
package com.dravilin.rb.gui.console;

import com.dravilin.rb.XMLGenerator;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.BackgroundImageBorder;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Element;
import org.jdom.JDOMException;

public class AboutDialog extends RBDialogNew{

    public AboutDialog(JFrame parent){
        super(parent, "About Relationship Builder", null, true, true, true);
        // Size and location are set before init because init makes the dialog visible as its last
        // step.
        setSize(451,368);
        setResizable(false);
        setLocationRelativeTo(parent);
        init();
    }

    private void init()
    {
        JPanel aboutPanel = new RBPanel();
        aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));
        Image image = RBResourceManager.getImageResource("logo.gif").getImage();

        String version = "Release Number: " + RBMediator.getInstance().getRB().getRelease().getReleaseNumber();
        JPanel versionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        versionPanel.setOpaque(false);
        // The 110-pixel-wide rigid area indents the release label from the left edge.
        versionPanel.add(Box.createRigidArea(new Dimension(110, 10)));
        versionPanel.add(new RBLabel(version));

        // This 190-pixel vertical spacer pushes the version line down the panel, over the area
        // covered by the background image.
        aboutPanel.add(Box.createRigidArea(new Dimension(10, 190)));
        aboutPanel.add(versionPanel);

        JPanel relNotesPanel = getRelNotesPanel();

        addTab("Version", aboutPanel);
        addTab("Release Notes", relNotesPanel);

        // The logo is painted by the panel's border rather than by a child component, so the
        // spacer and version label sit on top of it.
        aboutPanel.setBorder(new BackgroundImageBorder(image));
        setVisible(true);
    }

    private JPanel getRelNotesPanel()
    {
        JPanel releaseNotesPanel = new RBPanel(new BorderLayout());

        // This stays null when any of the three exceptions is caught; parseReleaseNotes then
        // returns null and the text area below is created with no text.
        Element release_notes = null;
        //load the xml file
        try
        {
            // The relative file name is resolved against the process working directory.
            release_notes = XMLGenerator.getInstance().build(new FileInputStream("rel_notes.xml"));
        }
        catch(FileNotFoundException e)
        {
            RBOptionPane.showMessageDialog(this, "Could not find rel_notes.xml file!", "File Error",
                    JOptionPane.ERROR_MESSAGE);
            Trace.warn("Error loading release notes file: " + e.getMessage());
        }
        catch(IOException e)
        {
            RBOptionPane.showMessageDialog(this, "Could not load rel_notes.xml file!", "File Error",
                    JOptionPane.ERROR_MESSAGE);
            Trace.warn("Error loading release notes file: " + e.getMessage());
        }
        catch(JDOMException e)
        {
            RBOptionPane.showMessageDialog(this, "Could not parse rel_notes.xml file!",
                    "File Error", JOptionPane.ERROR_MESSAGE);
            Trace.warn("Error parsing release notes file: " + e.getMessage());
        }

        JTextArea text = new JTextArea(parseReleaseNotes(release_notes));
        text.setBackground(Color.WHITE);
        text.setAutoscrolls(true);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(true);
        // Moving the caret to position 0 makes the scroll pane open at the top of the notes rather
        // than at the end.
        text.setCaretPosition(0);
        text.setEditable(false);

        releaseNotesPanel.add(new JScrollPane(text), BorderLayout.CENTER);

        return releaseNotesPanel;
    }

    /**
     * Expects a root whose children are releases carrying a "number" attribute, each of which
     * holds note elements. For example, one release numbered 2.1 with one note "Fixed X" yields
     * "\nRelease: 2.1\n   * Fixed X\n\n". A missing attribute prints as "Release: null".
     */
    private String parseReleaseNotes(Element elem)
    {
        if(elem == null)
            return null;

        StringBuffer buf = new StringBuffer();

        Iterator releaseIterator = elem.getChildren().iterator();
        buf.append("\n");
        //iterate releases
        while(releaseIterator.hasNext())
        {
            Element release = (Element)releaseIterator.next();
            buf.append("Release: " + release.getAttributeValue("number") + "\n");
            //now iterate release notes
            Iterator noteIterator = release.getChildren().iterator();
            while(noteIterator.hasNext())
            {
                Element note = (Element)noteIterator.next();
                buf.append("   * " + note.getText() + "\n");
            }
            buf.append("\n");
        }


        return buf.toString();
    }

}
