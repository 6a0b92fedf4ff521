package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 *	Simple label which sets the font and colour
 *	of its text using HTML
 */
public class RBLabel extends JLabel
{
	/**
	 * Only stored here and handed back by getValue; the label itself never reads it.
	 */
	private Object value;		// optional
	private Color color;
	private boolean bShowIconOnly;

	//************
	//	Constructors
	//************

	/**
	 *	Shows an icon and text in the label font.
	 */
	public RBLabel(String text, Icon icon)
	{
		// The three-argument constructor sets no font, so the font and colour are applied here.
		this(text, icon, null);
		setFont(RelationshipBuilder.labelFont);
		this.setForeground(Color.black);
	}

	public RBLabel(String text, Icon icon, Object value)
	{
		super(text, icon, JLabel.LEFT);
		this.value = value;
	}

	public RBLabel(JLabel label, Object value)
	{
		super(label.getText(), label.getIcon(), label.getHorizontalAlignment());
		this.value = value;
	}

	public RBLabel(String text)
	{
		// The chained constructor already wraps the text in a black HTML font.
		this(text, Color.black);
		this.setForeground(Color.black);
	}

	public RBLabel(String text, Color color)
	{
		super(formString(text, color));
		// The font is set after super, so it applies to the wrapped HTML text.
		setFont(RelationshipBuilder.labelFont);
	}

	public RBLabel(String text, Object value)
	{
		super(text);
		this.value = value;
	}

	public RBLabel(Icon icon, Object value)
	{
		super(icon);
		this.value = value;
	}
	
	//	show only the icon, not any text -- defaults to false
	public boolean showIconOnly() { return bShowIconOnly; }
	public void setShowIconOnly(boolean bShowIconOnly)
	{
		this.bShowIconOnly = bShowIconOnly;
	}
	

	//	associated value
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }

	//************
	//	Text
	//************
	public void setColor(Color color)
	{
		this.color = color;
		setText(formString(unwrap(getText()), color));
		repaint();
	}

	public void setHTMLText(String text)
	{
		this.setText(formString(text, Color.BLACK));
	}

	/**
	 *	Here we force the text to use the label font
	 *	and the given colour by wrapping it in HTML.
	 */
	private static String formString(String message, Color color)
	{
		// Each channel becomes hex text. padZero widens only an exact "0". Example: Color(255, 0,
		// 128) gives "ff0080".
		String sColor = padZero(Integer.toHexString(color.getRed()))+
						padZero(Integer.toHexString(color.getGreen()))+
						padZero(Integer.toHexString(color.getBlue()));
		// The message is inserted unescaped, so markup such as <br> in the text takes effect.
		return ("<html><font color=" + sColor +
				" face=\"" + RelationshipBuilder.s_labelFont +
				"\" size=3>" + message + "</font></html>");
	}

	private static String padZero(String text)
	{
		if ("0".equals(text))
			return "00";
		else
			return text;
	}

	private static String unwrap(String text)
	{
		String head = "\" size=3>";
		String tail = "</font></html>";
		if (text != null && text.startsWith("<html><font color=") && text.endsWith(tail))
		{
			int start = text.indexOf(head);
			if (start >= 0 && start + head.length() <= text.length() - tail.length())
				return text.substring(start + head.length(), text.length() - tail.length());
		}
		return text;
	}
}
