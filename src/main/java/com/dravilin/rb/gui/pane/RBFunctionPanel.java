/*
 * Shows one applied function as a small inline panel holding an icon label, with an underline and
 * hover feedback. The constructor and update both build the label through the static formLabel,
 * which chooses the text and icon from the function name and its inputs. Entering the panel turns
 * the label blue and shows a hand cursor, and exiting restores the default colour and cursor.
 * paint draws the underline in the label's current colour, so the line follows the hover state.
 * The AppliedFunction and the JTextPane passed in are kept for callers to read back.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

class RBFunctionPanel extends JPanel implements MouseListener
{
	//Data members
	private AppliedFunction at;
	private RBLabel label;
	private JTextPane pane;
	/**
	 * Resting text colour of the label and underline, restored by mouseExited after hover turns
	 * them blue.
	 */
	private static final Color defaultColor = new Color(117, 153, 208);

	public RBFunctionPanel(AppliedFunction at, JTextPane pane)
	{
		this.at = at;
		this.pane = pane;

		label = formLabel(at);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(label);

		setOpaque(false);

		// The panel is three pixels wider than its label, and its height is fixed at 15 here,
		// while update uses the label's own height instead.
		setPreferredSize(new Dimension(label.getPreferredSize().width + 3, 15));
		setMaximumSize(new Dimension(label.getPreferredSize().width + 3, 15));
		setAlignmentY(0.9f);

		addMouseListener(this);
	}

	/**
	 * Text is the function name unless a special case below matches. Copy shows its first input's
	 * alias, with an icon chosen by that input's type. Add, Subtract, Multiply and Divide with
	 * exactly two inputs show the two aliases joined by the operator, so Add over aliases "a" and
	 * "b" reads "a + b". With any other input count they fall back to the plain name.
	 */
	public static RBLabel formLabel(AppliedFunction at)
	{
		int childCount = at.getAllInputs().size();
		boolean bHasNestedFunc = false;

		Function function = null;
		List<AppliedFunctionInput> allInputs = null;
		String text = null;
		Icon icon = null;

		function = at.getFunction();
		allInputs = at.getAllInputs();
		text = function.getName();

		icon = RBResourceManager.getImageResource("function.gif");
		// The cast requires getImageResource to return an ImageIcon, here and again when the final
		// icon is rescaled to 14x14.
		icon = new ImageIcon(((ImageIcon)icon).getImage().getScaledInstance(14, 14, Image.SCALE_DEFAULT));

		if (function.getName().equals("Copy") && !bHasNestedFunc)
		{
			// Copy reads the first input without checking the count, so a Copy with no inputs
			// throws here.
			AppliedFunctionInput input = allInputs.get(0);
			text = input.getAlias();

			if (input.getType() == 1)
			{
				if (input.isPre())
					icon = RBResourceManager.getImageResource("effect_causefield_pre.gif");
				else
					icon = RBResourceManager.getImageResource("effect_causefield.gif");
			}
			else if (input.getType() == 5
				|| input.getType() == 2)
			{
				icon = RBResourceManager.getImageResource("result.gif");
			}
			else if (input.getType() == 0)
				icon = RBResourceManager.getImageResource("effect_value_custom.gif");
		}
		else if (function.getName().equals("Add") && childCount == 2 && !bHasNestedFunc)
		{
			AppliedFunctionInput input = allInputs.get(0);
			String firstAlias = input.getAlias();

			input = allInputs.get(1);
			String secondAlias = input.getAlias();
			text = firstAlias + " + " + secondAlias;
		}
		else if (function.getName().equals("Subtract") && childCount == 2 && !bHasNestedFunc)
		{
			AppliedFunctionInput input = allInputs.get(0);
			String firstAlias = input.getAlias();

			input = allInputs.get(1);
			String secondAlias = input.getAlias();
			text = firstAlias + " - " + secondAlias;
		}
		else if (function.getName().equals("Multiply") && childCount == 2 && !bHasNestedFunc)
		{
			AppliedFunctionInput input = allInputs.get(0);
			String firstAlias = input.getAlias();

			input = allInputs.get(1);
			String secondAlias = input.getAlias();
			text = firstAlias + " * " + secondAlias;
		}
		else if (function.getName().equals("Divide") && childCount == 2 && !bHasNestedFunc)
		{
			AppliedFunctionInput input = allInputs.get(0);
			String firstAlias = input.getAlias();

			input = allInputs.get(1);
			String secondAlias = input.getAlias();
			text = firstAlias + " / " + secondAlias;
		}

		// Every icon picked above, including one loaded unscaled in the Copy branch, is scaled to
		// 14x14 here before being put on the label.
		icon = new ImageIcon(((ImageIcon)icon).getImage().getScaledInstance(14, 14, Image.SCALE_DEFAULT));

		RBLabel label = new RBLabel(text, icon, at);
		label.setOpaque(false);
		label.setForeground(defaultColor);
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		label.setVerticalTextPosition(SwingConstants.TOP);

		return label;
	}

	/**
	 * Swaps in a new applied function and rebuilds the label from scratch. The size is recomputed
	 * from the new label, and invalidate plus repaint make the new width take effect.
	 */
	public void update(AppliedFunction at)
	{
		this.at = at;
		removeAll();

		label = formLabel(at);

		add(label);

		setPreferredSize(new Dimension(
			label.getPreferredSize().width + 3,
			label.getPreferredSize().height));
		setMaximumSize(new Dimension(
			label.getPreferredSize().width + 3,
			label.getPreferredSize().height));

		invalidate();
		repaint();
	}

	public AppliedFunction getAppliedFunction()
	{
		return at;
	}

	public JTextPane getPane()
	{
		return pane;
	}

	public void paint(Graphics g)
	{
		super.paint(g);

		g.setColor(label.getForeground());
		// Drawn after super.paint so the line sits over the children. It starts at x=20 and runs
		// to the right edge along the bottom pixel row.
		g.drawLine(20, getHeight() - 1, getWidth(), getHeight() - 1);
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		label.setForeground(Color.blue);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e)
	{
		label.setForeground(defaultColor);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
