/*
 * An editable combo box that selects the first String item starting with the typed text, ignoring
 * case, while its list is open, and that steps through items with the mouse wheel. Releasing a
 * right-click on the text field opens a Cut/Copy/Paste/Clear/Select All menu, and each item calls
 * back into actionPerformed by its label. The combo listens to its own editor's mouse and focus
 * events, and list cells with null values show defaultText.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class RBComboBox extends JComboBox implements FocusListener, MouseListener, ActionListener {

	/**
	 * The combo's own editor component, cached in the constructor; the cast there requires the
	 * look and feel to supply a JTextField editor.
	 */
	protected JTextField editor;
	/**
	 * Shown in place of null list values; it stays null until set, so those cells show no text
	 * until then.
	 */
	protected String defaultText;

	public RBComboBox() {
		setEditable(true);
		setRenderer(new DefaultComboTextRenderer());
		this.setPreferredSize(new Dimension(220, 23));
		this.setMinimumSize(new Dimension(220, 23));

		editor = (JTextField) getEditor().getEditorComponent();
		editor.setFont(RelationshipBuilder.labelFont);
		// The listeners go on the text field, not the combo, so clicks and focus changes there
		// reach mousePressed, mouseReleased and focusLost.
		editor.addMouseListener(this);
		editor.addFocusListener(this);

		initSelectionListeners();
	}

	public RBComboBox(String defaultText) {
		this();
		setDefaultText(defaultText);
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	// Private methods ========================================================

	private void initSelectionListeners() {
		// select item starting with as you're typing
		getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				// Acts only while the list is open; keys without a character, such as arrows or
				// Shift, report CHAR_UNDEFINED and are ignored.
				if (isEditable() && isPopupVisible()) {
					char ch = evt.getKeyChar();
					if (ch != KeyEvent.CHAR_UNDEFINED) {
						selectItemStartingWith();
					}
				}
			}
		});
		// Move the caret to the end of the typed text when the popup opens.
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				if (isEditable()) {
					JTextComponent comp = (JTextComponent) getEditor().getEditorComponent();
					// Casts the editor item to String; the caret index is its length, so "abc"
					// puts the caret after the third character.
					String s = (String) getEditor().getItem();
					int selIdx = s.length();
					comp.setCaretPosition(selIdx);
				}
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			public void popupMenuCanceled(PopupMenuEvent event) {
			}
		});
		// scroll through the items with the mouse wheel
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.getWheelRotation() > 0) {
					// Wheel down is skipped at the last item, otherwise it moves by the rotation
					// and clamps: with 5 items, index 3 and rotation 3 gives 6, clamped to 4. With
					// no selection (-1) and rotation 1 it selects index 0.
					if (getSelectedIndex() + 1 != getItemCount()) {
						int newIndex = getSelectedIndex() + e.getWheelRotation();
						if (getItemCount() <= newIndex)
							newIndex = getItemCount() - 1;
						setSelectedIndex(newIndex);
					}
				} else {
					// Wheel up is skipped at index 0 or with no selection, and clamps at 0: index
					// 1 with rotation -3 gives -2, clamped to 0.
					if (getSelectedIndex() > 0) {
						int newIndex = getSelectedIndex() + e.getWheelRotation();
						if (newIndex < 0)
							newIndex = 0;
						setSelectedIndex(newIndex);
					}
				}
			}
		});
	}

	/**
	 * Items longer than the typed text are cut to its length before comparing, so "ab" matches
	 * "Abc", while a shorter item such as "a" never matches "ab"; non-String items are skipped and
	 * the first match wins.
	 */
	private void selectItemStartingWith() {
		if (!(getEditor().getItem() instanceof String))
			return;
		String textToMatch = (String) getEditor().getItem();
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (!(item instanceof String)) {
				continue;
			}
			String itemText = (String) item;
			if (itemText.length() > textToMatch.length()) {
				itemText = itemText.substring(0, textToMatch.length());
			}
			if (itemText.equalsIgnoreCase(textToMatch)) {
				setSelectedIndex(i);
				// setSelectedIndex puts the full item text in the editor, so the typed text is
				// written back to keep what the user has entered.
				getEditor().setItem(textToMatch);
				return;
			}
		}
	}

	protected void addPopup(int x, int y, Container source) {
		boolean bTextHighlighted = false;
		String str = editor.getText();
		// Cut and Copy are enabled whenever the field holds any text, whether or not any of it is
		// selected.
		if (str != null && str.length() > 0) {
			bTextHighlighted = true;
		}
		JPopupMenu pMenu = new JPopupMenu();
		JMenuItem item = new RBMenuItem("Cut");
		// Each item's action command is its label, which actionPerformed dispatches on.
		item.addActionListener(this);
		if (!isEditable() || !bTextHighlighted) {
			item.setEnabled(false);
		}
		pMenu.add(item);
		item = new RBMenuItem("Copy");
		item.addActionListener(this);
		if (!bTextHighlighted) {
			item.setEnabled(false);
		}
		pMenu.add(item);
		item = new RBMenuItem("Paste");
		item.addActionListener(this);

		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste needs an editable combo and non-null system clipboard contents.
		if (!isEditable() || clip.getContents(null) == null) {
			item.setEnabled(false);
		}
		pMenu.add(item);
		item = new RBMenuItem("Clear");
		item.addActionListener(this);
		if (!isEditable()) {
			item.setEnabled(false);
		}
		pMenu.add(item);
		pMenu.addSeparator();
		item = new RBMenuItem("Select All");
		item.addActionListener(this);
		pMenu.add(item);
		pMenu.show(source, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		// Every event, menu ones included, first goes through JComboBox's own handling before the
		// label dispatch.
		super.actionPerformed(e);
		String id = e.getActionCommand();
		if (id.equals("Cut")) {
			editor.cut();
		} else if (id.equals("Copy")) {
			editor.copy();
		} else if (id.equals("Paste")) {
			editor.paste();
		} else if (id.equals("Clear")) {
			editor.setText("");
		} else if (id.equals("Select All")) {
			editor.selectAll();
		}
	}

	public void mousePressed(MouseEvent e) {
		// Any button press focuses the text field, so the menu actions work on it.
		editor.requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
		// An exact match, so a right-click with Shift or another modifier held opens no menu; the
		// menu appears at the click point within the text field.
		if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
			addPopup(e.getX(), e.getY(), editor);
			return;
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Only a permanent focus loss clears the highlight and moves the caret to the start; a
		// temporary loss keeps the selection.
		if (!e.isTemporary()) {
			editor.select(0, 0);
		}
	}

	// CLASSES --------------------------------------------------------------

	class DefaultComboTextRenderer extends RBListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel renderedCell = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			// Null values show defaultText; all other values keep the base renderer's output.
			if (value == null) {
				renderedCell.setText(defaultText);
			}
			return renderedCell;
		}
	}

}
