/*
 * An editable text pane mixes plain text with embedded function panels, and reads and writes that
 * content as a DynamicString token list of Strings and AppliedFunction objects. loadPane turns
 * tokens into document text and panels, and getDynamicString walks the document's element tree to
 * rebuild the tokens, using lastIndex as a shared scan cursor. Right-clicks build a popup whose
 * items route through actionPerformed to insert, cut, copy, paste, clear or edit functions.
 * Function-panel cut and copy record the panel in cutPanel, which paste consults before the text
 * clipboard. Dropped text is inserted with spacing, and dropped tree nodes from TClipboard become
 * new embedded functions.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBCreateFunction;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMenu;
import com.dravilin.rb.gui.control.RBMenuItem;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionParam;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.AppliedFunctionParam;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.CauseField;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.util.Helper;
import com.dravilin.util.TClipboard;
import com.dravilin.util.Trace;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class RBEmbedPane extends JTextPane implements ActionListener, MouseListener, FocusListener, DropTargetListener
{

    /**
     * The cause, variable lists and connection are only passed on to the function editor and the
     * result set frame, never read directly here.
     */
    protected Cause              cause;
    protected LinkedList         globalVariables;
    protected LinkedList         localVariables;
    protected TsunamiConn        tcon;
    /**
     * Always a JDialog or a JFrame, set by the matching constructor, and later cast by instanceof
     * checks when a child dialog is opened.
     */
    protected Window             parent;
    /**
     * Document offset up to which text has been turned into tokens. getTokenList resets it to 0
     * and processElement moves it past each embedded panel.
     */
    protected int                lastIndex;
    /**
     * When true, insertObject empties the pane before placing the new function. Paste and drop do
     * not check it.
     */
    protected boolean            bSingleObject;
    protected boolean            bDisablePopup;

    /**
     * Set by createField or setWordWrap(false). It keeps the pane at least as wide as its parent
     * and stops it from tracking the viewport width.
     */
    private   boolean            bSingleRow;
    /**
     * Panel recorded by the last function-panel cut or copy. Null means paste falls back to the
     * ordinary text clipboard.
     */
    private   RBFunctionPanel    cutPanel;
    private   DropTarget         dt;
    private   CauseFieldListener causeFieldListener;

    /**
     * These labels are also the action commands that CauseFieldListener compares against, so
     * changing one changes both.
     */
    private   String CAUSEFIELD_LABEL_PRE          = "Pre-update value";

    private   String CAUSEFIELD_LABEL_POST         = "Post-update value";


    /**
     * Constructor for a dialog parent.
     */
    public RBEmbedPane (JDialog parent, Cause cause, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
    {
        this.parent           = parent;
        this.cause            = cause;
        this.globalVariables  = globalVariables;
        this.localVariables   = localVariables;
        this.tcon             = tcon;

        lastIndex = 0;
        bSingleRow = false;

        // Registers this pane as its own drop target, so drop, dragEnter and dragOver below
        // receive drag events.
        dt = new DropTarget(this, this);
        causeFieldListener = new CauseFieldListener();

        // The pane listens to its own mouse events so right-clicks on plain text open the popup.
        // Embedded panels get the same listener in placeObject.
        addFocusListener(this);
        addMouseListener(this);
    }


    /**
     * Constructor for a frame parent.
     */
    public RBEmbedPane (JFrame parent, Cause cause, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon)
    {
        this.parent            = parent;
        this.cause             = cause;
        this.globalVariables   = globalVariables;
        this.localVariables    = localVariables;
        this.tcon              = tcon;

        lastIndex = 0;
        bSingleRow = false;

        // Same setup as the dialog constructor; only the type of parent differs.
        dt = new DropTarget(this, this);
        causeFieldListener = new CauseFieldListener();

        addFocusListener(this);
        addMouseListener(this);
    }

    /**
     * Clear the pane and load it with a new dynamic string.
     */
    public void loadPane (DynamicString dynstr)
    {
        StringBuffer strbuf = new StringBuffer();
        // Tokens are read from a clone of the argument rather than from the argument itself.
        DynamicString dstr  = (DynamicString) dynstr.clone();
        List tokens = dstr.getTokens();
        // Clears any previous content before rebuilding, so calling loadPane twice does not
        // append.
        setText("");
        Document doc = getDocument();

        try
        {
            // Add the tokens one at a time
            Iterator i = tokens.iterator();
            while (i.hasNext())
            {
                Object obj = i.next();
                // Strings are appended at the document end, and functions go in through
                // placeObject as embedded panels. Token types other than these two are skipped.
                if (obj instanceof String)
                    doc.insertString(doc.getLength(), (String)obj, null);
                else if (obj instanceof AppliedFunction)
                    placeObject((AppliedFunction)obj);
            }
            // Caret returns to the start so a single-row field shows the beginning of the content.
            setCaretPosition(0);
        }
        catch (Exception e)
        {
            Trace.exception(e);
        }
    }

    public void loadPane (AppliedFunction at)
    {
        // Wraps the single function in a DynamicString so both overloads share one loading path.
        loadPane(new DynamicString(at));
    }

    /**
     * Insert a new object. Do not insert if canceled.
     */
    public void insertObject ()
    {
        RBCreateFunction cf = null;

        // The function editor needs the owning window, so the parent is cast to whichever of the
        // two types it is.
        if (parent instanceof JDialog)
            cf = new RBCreateFunction(null, null, cause, globalVariables, localVariables, tcon, (JDialog)parent);
        else // it's a JFrame
            cf = new RBCreateFunction(null, null, cause, globalVariables, localVariables, tcon, (JFrame)parent);

        // isChanged false is treated as a cancel, and the pane is left untouched.
        if (cf.isChanged())
        {
            if (bSingleObject)
                setText("");

            AppliedFunction af = cf.getFunction();
            placeObject(af);
        }
    }


    /**
     * Update an object. Do not update if canceled.
     */
    public void updateObject (RBFunctionPanel fp)
    {
        // Edits the function already held by the panel. The panel is refreshed only if the editor
        // reports a change.
        AppliedFunction af = fp.getAppliedFunction();
        RBCreateFunction cf = null;
        if (parent instanceof JDialog)
            cf = new RBCreateFunction(af, cause, globalVariables, localVariables, tcon, (JDialog)parent);
        else // it's a JFrame
            cf = new RBCreateFunction(af, cause, globalVariables, localVariables, tcon, (JFrame)parent);

        if (cf.isChanged())
            fp.update(cf.getFunction());
    }


    /**
     * Return the current text in the text pane.
     */
    public DynamicString getDynamicString ()
    {
        // The result is built fresh from the document on each call, so it reflects every edit made
        // so far.
        return new DynamicString(getTokenList());
    }


    /**
     * Build a list of the tokens that represent the entire document.  Strings
     *  are intermingled with AppliedFunction objects.
     */
    private ArrayList<Object> getTokenList ()
    {
        ArrayList<Object> list = new ArrayList<Object>();
        // Must be reset before the walk, because processElement reads text from lastIndex onward
        // and would otherwise skip text already handled by a previous call.
        lastIndex = 0;

        Document doc = getDocument();
        Element [] elements = doc.getRootElements();
        // Every root element is walked; processElement recurses into the children of each one.
        for (int j = 0; j < elements.length; j++)
            processElement(elements[j], list);


        // Get the last part of the document if it has not been covered
        try
        {
            // Text after the last embedded panel is not emitted by processElement. For "ab[P]cd"
            // with the panel at offset 2, the walk yields "ab", the function and lastIndex 3; this
            // step then adds "cd" from offset 3.
            if (lastIndex < doc.getLength())
            {
                String s = doc.getText(lastIndex, doc.getLength() - lastIndex);
                if (s.length() > 0)
                    list.add(s);
            }
        }
        catch (Exception ex)
        {
            Trace.exception(ex);
        }

        return list;
    }


    /**
     * Recursive function that processes individual document elements.
     */
    private void processElement (Element e, ArrayList list)
    {
        // insertComponent stores the panel as an attribute of a one-character element, so scanning
        // attribute values is how embedded panels are found.
        AttributeSet set = e.getAttributes();
        Enumeration en = set.getAttributeNames();
        while (en.hasMoreElements())
        {
            Object attributeName = en.nextElement();
            Object obj = set.getAttribute(attributeName);

            // Any JPanel attribute value is assumed to hold an RBLabel as its first child, with
            // the AppliedFunction as that label's value.
            if (obj instanceof JPanel)
            {
                JPanel panel = (JPanel)obj;
                RBLabel label = (RBLabel)panel.getComponent(0);
                AppliedFunction at = (AppliedFunction)label.getValue();

                try
                {
                    Document doc = e.getDocument();
                    // Text between the previous panel (or the start) and this panel's placeholder
                    // becomes one String token ahead of the function. Adjacent panels yield an
                    // empty string, which is not added.
                    String s = doc.getText(lastIndex, e.getStartOffset() - lastIndex);

                    if (s.length() > 0)
                        list.add(s);

                    list.add(at);
                }
                catch (Exception ex)
                {
                    ex.getMessage();
                }

                // Skips the single placeholder character so it never appears in the next text
                // token.
                lastIndex = e.getStartOffset()+1;
            }
        }

        // Depth-first recursion over children keeps tokens in document order, because lastIndex
        // only moves forward.
        int count = e.getElementCount();
        for (int i = 0; i < count; i++)
            processElement(e.getElement(i), list);
    }


    /**
     * Return true if any character from the text area is a letter.
     */
    public boolean containsCharacters ()
    {
        // Cheap exit that avoids building the token list for an empty pane.
        if (isEmpty())
            return false;

        Iterator i = getTokenList().iterator();

        while (i.hasNext())
        {
            Object obj = i.next();
            // Only text tokens are checked, so a pane holding just functions, or text such as "12
            // + 3", returns false, while "a1" returns true.
            if (obj instanceof String)
            {
                String str = (String)obj;
                for (int j = 0; j < str.length(); j++)
                    if (Character.isLetter(str.charAt(j)))
                        return true;
            }
        }

        return false;
    }


    /**
     * Return true if the text pane has zero text length.
     */
    public boolean isEmpty ()
    {
        // An embedded panel occupies one placeholder character, so a pane holding only a function
        // is not empty.
        if (getText().length() > 0)
            return false;
        return true;
    }


    /**
     * Return a read-only version of the given DynamicString
     */
    public static JComponent getReadOnlyComponent (DynamicString str)
    {
        List tokens = str.getTokens();
        // A lone text token becomes one opaque label instead of a panel with a single child.
        if (tokens.size() == 1 && tokens.get(0) instanceof String)
        {
            RBLabel label = new RBLabel(Helper.HTMLEncode((String)tokens.get(0)));
            label.setOpaque(true);
            return label;
        }

        // Left-aligned flow with zero gaps keeps labels and function labels flush, like running
        // text. An empty token list yields an empty panel.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Add the tokens one at a time
        Iterator i = tokens.iterator();
        while (i.hasNext())
        {
            Object obj = i.next();
            if (obj instanceof AppliedFunction)
            {
                AppliedFunction af = (AppliedFunction)obj;
                panel.add(RBFunctionPanel.formLabel(af));
            }
            else
            {
                String text = (String)obj;
                panel.add(new RBLabel(Helper.HTMLEncode(text)));
            }
        }

        return panel;
    }


    /**
     * Place the object at caret position
     */
    protected void placeObject (AppliedFunction at)
    {
        // JTextPane refuses insertComponent on a non-editable pane. Editing is enabled briefly and
        // then the previous state is restored, so read-only panes can still be loaded.
        boolean bEditable = isEditable();

        if (!bEditable)
            setEditable(true);

        // Each panel keeps a reference to this pane and shares its mouse listener, so right-clicks
        // on the panel also go through mouseReleased and addPopup.
        RBFunctionPanel panel = new RBFunctionPanel(at, this);
        panel.addMouseListener(this);
        // The panel goes in at the current caret position, replacing any selected text.
        insertComponent(panel);
        panel.setLocation(new Point(0, 0));

        if (!bEditable)
            setEditable(false);
    }


    /**
     * Remove the fuction panel from the text pane.
     */
    protected void removeObject (RBFunctionPanel fp)
    {
        // Mirrors placeObject: the editable flag is restored once removal finishes, whatever it
        // was before.
        boolean bEditable = isEditable();

        if (!bEditable)
            setEditable(true);

        // The document is taken from the pane the panel reports, then searched from its default
        // root for the panel's placeholder offset.
        JTextPane pane = fp.getPane();
        try
        {
            // This removes exactly the one placeholder character that carries the panel.
            Document doc = pane.getDocument();
            doc.remove(findPanelOffset(doc.getDefaultRootElement(), fp), 1);
        }
        catch (Exception e)
        {
            Trace.exception(e);
        }

        if (!bEditable)
            setEditable(false);
    }


    /**
     * Return the document offset of the placeholder carrying the given panel, or -1.
     */
    private int findPanelOffset (Element e, Object panel)
    {
        // Matches by object identity, so an equal but different panel is never found.
        AttributeSet set = e.getAttributes();
        Enumeration en = set.getAttributeNames();
        while (en.hasMoreElements())
        {
            if (set.getAttribute(en.nextElement()) == panel)
                return e.getStartOffset();
        }

        // Depth-first search returns the first matching descendant's start offset, or -1 when no
        // element carries the panel.
        for (int i = 0; i < e.getElementCount(); i++)
        {
            int offset = findPanelOffset(e.getElement(i), panel);
            if (offset >= 0)
                return offset;
        }
        return -1;
    }


    /**
     * Add a popup menu to the object.  The source parameter determines which
     *  menu items are enabled/disabled based on what was right-clicked.
     */
    protected void addPopup(int x, int y, Container source)
    {
        // Set only when a text pane was clicked with nothing selected. A click on a function panel
        // leaves it false, so Cut, Copy and Clear act on that whole panel.
        boolean bNull = false;

        if (source instanceof JTextPane)
        {
            String str = ((JTextPane)source).getSelectedText();
            if (str == null)
                bNull = true;
        }

        JPopupMenu pMenu = new JPopupMenu();

        JMenuItem i_item = new JMenuItem("Insert Object", RBResourceManager.getImageResource("function.gif"));
        i_item.addActionListener(this);
        pMenu.add(i_item);
        pMenu.addSeparator();

        if(source instanceof RBFunctionPanel)
        {
            // add pre and post-update value to embed pane
            // this option applies to the Copy function that has one cause field
            RBFunctionPanel fp = (RBFunctionPanel)source;
            AppliedFunction af = fp.getAppliedFunction();
            // The Pre/Post submenu is offered only for the Copy function with exactly one input,
            // and only when that input's type is 1, whose value is a CauseField.
            if(af.getFunction().getName().equals("Copy") && af.getAllInputs().size()==1)
            {
                AppliedFunctionInput input = (AppliedFunctionInput)(af.getAllInputs().iterator().next());
                if(input.getType() == 1)
                {
                    CauseField causeFiled = (CauseField)input.getValue();
                    JMenu valueMenu = new RBMenu("Pre/Post value");

                    JRadioButtonMenuItem jitem = new JRadioButtonMenuItem(CAUSEFIELD_LABEL_PRE);

                    // Both radio items carry the same input, function and panel as client
                    // properties, so the shared CauseFieldListener can act without any other
                    // state.
                    jitem.putClientProperty("TSU_AFI", input);
                    jitem.putClientProperty("TSU_AF", af);
                    jitem.putClientProperty("TSU_FP", fp);

                    jitem.addActionListener(causeFieldListener);
                    valueMenu.add(jitem);

                    JRadioButtonMenuItem jitem2 = new JRadioButtonMenuItem(CAUSEFIELD_LABEL_POST);
                    jitem2.addActionListener(causeFieldListener);

                    jitem2.putClientProperty("TSU_AFI", input);
                    jitem2.putClientProperty("TSU_AF", af);
                    jitem2.putClientProperty("TSU_FP", fp);

                    // Add the menu items to the list and set the proper radio button
                    valueMenu.add(jitem2);
                    // opID stays null for a cause whose type is not "DB". Both choices then remain
                    // enabled and neither is preselected.
                    String opID = null;
                    if(cause.getType() == "DB")
                    {
                        TriggeredCause triggeredCause = (TriggeredCause)cause;
                        opID = triggeredCause.getOperationType();
                    }
                    // For "INS" only the post value is selected, and for "DEL" only the pre value.
                    // In both cases both items are disabled so the choice cannot change. For "UPD"
                    // the selection mirrors the input's current pre flag.
                    if("INS".equals(opID))
                    {
                        jitem2.setSelected(true);
                        jitem.setEnabled(false);
                        jitem2.setEnabled(false);
                    }
                    else if("DEL".equals(opID))
                    {
                        jitem.setSelected(true);
                        jitem.setEnabled(false);
                        jitem2.setEnabled(false);
                    }
                    else if("UPD".equals(opID))
                    {
                        // look at the pre flag
                        if(input.isPre())
                        {
                            jitem.setSelected(true);
                        }
                        else
                        {
                            jitem2.setSelected(true);
                        }
                    }
                    // add the value menu to the pop up
                    pMenu.add(valueMenu);
                    pMenu.addSeparator();
                }
            }
        }

        // Each RBMenuItem carries the clicked source, which actionPerformed reads back to tell a
        // function-panel action from a text action.
        RBMenuItem item = new RBMenuItem("Cut", source);
        item.addActionListener(this);
        if (bNull) item.setEnabled(false);
        pMenu.add(item);

        item = new RBMenuItem("Copy", source);
        item.addActionListener(this);
        if (bNull) item.setEnabled(false);
        pMenu.add(item);

        item = new RBMenuItem("Paste", source);
        item.addActionListener(this);
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Paste is disabled only when the system clipboard reports no contents, even though paste
        // may use cutPanel instead.
        if (clip.getContents(null) == null) item.setEnabled(false);
        pMenu.add(item);

        item = new RBMenuItem("Clear", source);
        item.addActionListener(this);
        if (bNull) item.setEnabled(false);
        pMenu.add(item);

        pMenu.addSeparator();

        // Select All is created without a source, so its action always runs with no function
        // panel.
        item = new RBMenuItem("Select All");
        item.addActionListener(this);
        pMenu.add(item);

        // Properties is offered only for a function panel and opens the editor through
        // updateObject.
        if (source instanceof RBFunctionPanel)
        {
            pMenu.addSeparator();
            item = new RBMenuItem("Properties...", source);
            item.addActionListener(this);
            pMenu.add(item);
        }
        // The menu is shown relative to the clicked component, because x and y come from that
        // component's own mouse event.
        pMenu.show(source, x, y);
    }


    /**
     * Handle a cut either from a menu or from a function panel.
     */
    public void cut (RBFunctionPanel fp)
    {
        // Cutting a panel removes it from the document but keeps a reference, so a later paste can
        // place a clone of its function.
        if (fp != null)
        {
            cutPanel = fp;
            removeObject(fp);
        }
        else
        {
            // Clearing cutPanel makes the next paste use the system clipboard text that super.cut
            // placed there.
            cutPanel = null;
            super.cut();
        }
    }


    /**
     * Handle a copy either from a menu or from a function panel.
     */
    public void copy (RBFunctionPanel fp)
    {
        // Copying a panel only records it; the document is unchanged.
        if (fp != null)
            cutPanel = fp;
        else
        {
            cutPanel = null;
            super.copy();
        }
    }


    /**
     * Handle a paste from a menu or from a function panel.
     */
    public void paste ()
    {
        if (cutPanel != null)
        {
            // Places a clone rather than the recorded panel's own function. cutPanel stays set, so
            // repeated pastes each add another clone at the caret.
            placeObject((AppliedFunction)cutPanel.getAppliedFunction().clone());
        }
        else
        {
            super.paste();
        }
    }


    /**
     * Handle a clear either from a menu or from a function Panel.
     */
    public void clear (RBFunctionPanel fp)
    {
        if (fp != null)
            removeObject(fp);
        else
        {
            try
            {
                Document doc = getDocument();
                // Removes the selected range directly. An empty selection removes zero characters.
                doc.remove(getSelectionStart(), getSelectionEnd() - getSelectionStart());
            }
            catch (Exception ex)
            {
                Trace.exception(ex);
            }
        }
    }

    public void setSingleObject (boolean bSingleObject)
    {
        this.bSingleObject = bSingleObject;
    }


    public void setDisablePopup (boolean bDisablePopup)
    {
        this.bDisablePopup = bDisablePopup;
    }


    /**
     * In single-row mode the width never drops below the parent's. A request of 200 wide inside a
     * 438-wide parent is raised to 438.
     */
    public void setSize (Dimension d)
    {
        // check if watching out for minimum width
        if (bSingleRow && d.width < getParent().getSize().width)
            d.width = getParent().getSize().width;
        super.setSize(d);
    }


    public boolean getScrollableTracksViewportWidth ()
    {
        // Returning false in single-row mode lets the pane grow wider than the viewport instead of
        // being squeezed and wrapped.
        if (bSingleRow)
            return false;
        return super.getScrollableTracksViewportWidth();
    }


    public void setWordWrap (boolean bEnabled)
    {
        // Word wrap and single-row mode are opposites, so this flag is stored inverted.
        bSingleRow = !bEnabled;
    }

    /*
     * ActionListener interface methods
     */
    public void actionPerformed(ActionEvent e)
    {
        // Commands are the menu item labels, so the string comparisons below must match the labels
        // used in addPopup.
        String id = e.getActionCommand();
        RBFunctionPanel fp = null;

        if (e.getSource() instanceof RBMenuItem)
        {
            RBMenuItem item = (RBMenuItem)e.getSource();
            Object obj = item.getValue();

            // fp stays null for text actions and for items without a panel source, which selects
            // the text branch of cut, copy and clear.
            if (obj instanceof RBFunctionPanel)
                fp = (RBFunctionPanel)obj;
        }


        if(id.equals("Insert Object"))
        {
            insertObject();
        }
        else if(id.equals("Cut"))
        {
            cut(fp);
        }
        else if(id.equals("Copy"))
        {
            copy(fp);
        }
        else if(id.equals("Paste"))
        {
            paste();
        }
        else if(id.equals("Clear"))
        {
            clear(fp);
        }
        else if(id.equals("Select All"))
        {
            selectAll();
        }
        else if (id.equals("Properties..."))
        {
            updateObject(fp);
        }
    }


    /*
     * FocusListener interface methods
     */
    public void focusLost (FocusEvent e)
    {
    }


    public void focusGained (FocusEvent e)
    {
    }


    /*
     * MouseListener interface methods
     */
    public void mousePressed(MouseEvent e)
    {
    }


    public void mouseReleased(MouseEvent e)
    {
        // Only an exact right-button modifier mask opens the popup. A release with any other mask
        // over a function panel opens that panel's editor instead.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) // right-click
        {
            // Focus moves to the pane first, so the menu's text actions act on this pane's
            // selection.
            requestFocus();
            addPopup(e.getX(), e.getY(), (Container)e.getSource());
        }
        else
        {
            if (e.getSource() instanceof RBFunctionPanel)
            {
                RBFunctionPanel fp = (RBFunctionPanel)e.getSource();
                updateObject(fp);
            }
        }
    }


    public void mouseClicked(MouseEvent e)
    {
    }


    public void mouseEntered(MouseEvent e)
    {
    }


    public void mouseExited(MouseEvent e)
    {
    }


    /**
     * Takes an RB pane and places it inside a scrollable container that will
     *  display a single line of text.
     */
    public JScrollPane createField ()
    {
        // Turns on the minimum-width and no-viewport-tracking behaviour used by setSize and
        // getScrollableTracksViewportWidth.
        bSingleRow = true;

        // Add a character listener that will stop input of ENTER characters.
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                char c = e.getKeyChar();
                // Consuming Enter keeps the field from starting a second line of text.
                if (c == KeyEvent.VK_ENTER)
                    e.consume();
            }
        });


        // Put pane inside a scroll pane
        JPanel noWrapPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The zero-gap FlowLayout wrapper lets the pane keep its own preferred size instead of
        // being stretched to the viewport.
        noWrapPanel.add(this);
        JScrollPane sp = new JScrollPane(noWrapPanel);

        // With both scroll bars disabled, the field shows a fixed window onto the pane.
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // The pane's preferred width is far larger than the 438-pixel visible width, so text stays
        // on one row rather than wrapping.
        setPreferredSize(new Dimension(5000, 25));
        sp.setPreferredSize(new Dimension(438, 25));
        sp.setBorder(LineBorder.createGrayLineBorder());

        return sp;
    }


    /**
     * Called when an item has been dropped.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        Transferable tr = dtde.getTransferable();

        // Text drops are inserted as text. Any other drop is treated as a tree node taken from
        // TClipboard.
        if (tr != null && dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            try
            {
                String text = (String)tr.getTransferData(DataFlavor.stringFlavor);

                // The drop must be accepted before insertion, and is completed with
                // dropComplete(true) on success.
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                // Get the caret location
                int location = viewToModel(dtde.getLocation());
                // viewToModel returns -1 when the point maps to no position; the text then goes at
                // the document start.
                if (location == -1)
                    location = 0; // drop location was empty place on rbfunctionpane

                // Place the text at the caret location
                if (location > 0 && !(getDocument().getText(location-1, 1)).equals(" "))
                    text = " " + text;
                // Adds a space on either side unless one is already there. In "ab cd", dropping
                // "x" at offset 2 gives " x", making "ab x cd" with the caret at 4.
                if (location == getDocument().getLength() || !(getDocument().getText(location, 1)).equals(" "))
                    text = text + " ";
                getDocument().insertString(location, text, null);
                setCaretPosition(location + text.length());

                dtde.dropComplete(true);
                return;
            }
            catch (IOException ioe)
            {
                // Exception processing methods will handle this
            }
            catch (UnsupportedFlavorException ufe)
            {
                // Exception processing methods will handle this
            }
            catch (BadLocationException ble)
            {
                // Exception processing methods will handle this
            }

            // Reached only when reading or inserting the text threw one of the caught exceptions.
            dtde.rejectDrop();
        }
        else // object is non-textual
        {
            try
            {
                int action = dtde.getDropAction();

                // The dragged item is read from the shared TClipboard, and only its first entry is
                // used.
                ArrayList contents = TClipboard.getInstance().getContents();
                RBMutableTreeNode sourceNode = (RBMutableTreeNode)contents.get(0);
                Object sourceValue = sourceNode.getValue();

                Function function = null;
                AppliedFunction af = null;

                // When a function is dropped, we will ask the user to set parameters
                //  while the others will drop mindlessly (with exceptions for result sets).
                dtde.rejectDrop();
                // A type-12 node's value is itself the Function to apply. Every other node is
                // wrapped in the system "Copy" function.
                if (sourceNode.getType() == 12)
                    function = (Function)sourceNode.getValue();
                else function = tcon.getSystemFunction("Copy");

                af = new AppliedFunction(function);

                if(sourceNode.getType() == 12)
                {
                    // Allow the user to set parameters, if any exist
                    if (function.getMaxInputs() > 0)
                    {
                        // A function that takes inputs opens the editor. Cancelling it returns
                        // without placing anything.
                        RBCreateFunction cf = null;
                        if (parent instanceof JDialog)
                            cf = new RBCreateFunction(function, cause, globalVariables, localVariables, tcon, (JDialog)parent);
                        else
                            cf = new RBCreateFunction(function, cause, globalVariables, localVariables, tcon, (JFrame)parent);

                        if (!cf.isChanged())
                            return;

                        af = cf.getFunction();
                    }
                    else
                    {
                        // No parameters can be set for this function.  Use defaults.
                        Iterator i = function.getFunctionParams().values().iterator();
                        // Each declared parameter gets its default value, so the placed function
                        // has a complete parameter set.
                        while (i.hasNext())
                        {
                            FunctionParam fp = (FunctionParam)i.next();
                            af.getAppliedFunctionParams().add(new AppliedFunctionParam(fp, fp.getDefaultValue()));
                        }
                    }
                }
                else if(sourceNode.getType() == 16)
                {
                    // A type-16 node's Column becomes a cause-field input. For a "DB" cause whose
                    // operation is "DEL", the input is set to the pre-update value.
                    AppliedFunctionInput ati = AppliedFunctionInput.createCauseFieldInput(new CauseField((Column)sourceNode.getValue()));
                    // a deleted row only has a pre-update value
                    if (cause.getType() == "DB" && ((TriggeredCause)cause).getOperationType().equals("DEL"))
                        ati.setPre(true);
                    af.getAllInputs().add(ati);
                }
                else if(sourceNode.getType() == 30)
                {
                    AppliedResultSet ars = null;
                    ResultVariable result = (ResultVariable)sourceNode.getValue();

                    // A type-30 node holds a ResultVariable. It becomes a result-set input only
                    // when its result set exists and is assigned; otherwise it becomes a plain
                    // result input.
                    if(result.getResultSet() != null && result.getResultSet().isAssigned())
                    {
                        // Reserved results are applied directly. Other results open the result set
                        // frame, and a null return means cancel, so nothing is placed.
                        if (result.isReserved())
                            ars = new AppliedResultSet(result);
                        else
                        {
                            if (parent instanceof JDialog)
                            {
                                ars = RBMediator.getInstance().launchResultSetFrame (
                                    (JDialog)parent, result, cause, globalVariables, localVariables, tcon);
                            }
                            else   // it is a JFrame
                            {
                                ars = RBMediator.getInstance().launchResultSetFrame (
                                    (JFrame)parent, result, cause, globalVariables, localVariables, tcon);
                            }

                            if (ars == null)
                                return;
                        }
                        af.getAllInputs().add(AppliedFunctionInput.createResultSetInput(ars));
                    }
                    else
                        af.getAllInputs().add(AppliedFunctionInput.createResultInput(result));
                }

                dtde.getDropTargetContext().dropComplete(true);
                // Placed at the caret, which dragOver has kept under the pointer.
                placeObject(af);
                repaint();
            }
            catch (Exception e)
            {
                // Any failure while building the function is traced and the drop is rejected,
                // leaving the document as it was.
                Trace.exception(e);
                dtde.rejectDrop();
            }
        }
    }


    /**
     * Called when something enters.
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
        // Taking focus on entry lets the caret be seen while dragOver moves it.
        requestFocus();
    }


    /**
     * Called when something exits.
     */
    public void dragExit(DropTargetEvent dte)
    {
    }


    /**
     * Called when something drags around in the rbfunctionpane.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
        // The caret follows the pointer so it marks where a drop will insert.
        setCaretPosition(viewToModel(dtde.getLocation()));
    }


    /**
     * Called when something changes from a move to a copy or something.
     */
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }


    /*
     ********************************************************
     * The action listener to listen cause field menu click
     * there will be two choices: pre-updated value, post-updated value
     ********************************************************
     */

    class CauseFieldListener implements ActionListener
    {
        /*
         * update the cause field input condition, change the displayed string
         */
        public void actionPerformed(ActionEvent event)
        {
            // Only the Pre/Post radio items register this listener, so the source always carries
            // the three client properties set in addPopup.
            JRadioButtonMenuItem source = (JRadioButtonMenuItem) event.getSource();
            AppliedFunctionInput input = (AppliedFunctionInput) source.getClientProperty("TSU_AFI");
            RBFunctionPanel fp = (RBFunctionPanel)source.getClientProperty("TSU_FP");
            AppliedFunction af = (AppliedFunction)source.getClientProperty("TSU_AF");

            // reset the input condition, get value from pre/post value 
            // action command
            if(event.getActionCommand().equals(CAUSEFIELD_LABEL_POST))
            {
                // A menu item's action command defaults to its label, so the labels alone decide
                // which flag value is set.
                input.setPre(false);
            }
            else if(event.getActionCommand().equals(CAUSEFIELD_LABEL_PRE))
            {
                input.setPre(true);
            }

            // update the cause field input
            fp.update(af);

        }

    }

} // end of RBEmbedPane class
