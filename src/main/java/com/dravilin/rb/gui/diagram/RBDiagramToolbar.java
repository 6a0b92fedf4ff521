/*
 * Builds a row of six icon buttons for a diagram frame and forwards each click to that frame. Each
 * button is made through newButton, which registers this toolbar as its listener and adds the
 * button, so actionPerformed tells buttons apart by comparing the event source with the stored
 * fields.
 */
package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.gui.RBResourceManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** 
 * 
 * The tool bar with the controls of a diagram frame.
 * 
 */
public class RBDiagramToolbar extends JToolBar implements ActionListener
{

	/** References to controls */
	protected JButton Save, Print, Filter, Rearrange,
	 ZoomIn, ZoomOut;

	protected RBDiagramFrame frame;

	public
	 RBDiagramToolbar(RBDiagramFrame frame)
	{
		super("Diagram Frame Controls");
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		// init may run before frame is assigned, because the frame is only read later, when a
		// button is clicked.
		init();
		this.frame = frame;
	}

	/**
	 * Each newButton call appends to the toolbar, so this call order sets the left-to-right order
	 * of the buttons.
	 */
	protected void init()
	{
		Save = newButton(RBResourceManager.getImageResource("edit_save.gif"));
		Print = newButton(RBResourceManager.getImageResource("edit_print.gif"));
		Filter = newButton(RBResourceManager.getImageResource("console_filter.gif"));
		Rearrange = newButton(RBResourceManager.getImageResource("diagram_arrange.gif"));
		ZoomIn = newButton(RBResourceManager.getImageResource("edit_zoomin.gif"));
		ZoomOut = newButton(RBResourceManager.getImageResource("edit_zoomout.gif"));

		
	}

	/** Only for buttons with pure text */
	protected JButton newButton(String title)
	{
		JButton button = new JButton(title);
		button.addActionListener(this);
		add(button);
		return button;
	}

	/** Only for images */
	protected JButton newButton(Icon i)
	{
		JButton button = new JButton(i);
		button.addActionListener(this);
		add(button);
		return button;
	}

	/**
	 * An identity check against the fields picks one frame call; for Save, the result of process
	 * is ignored here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == Save)
		{
			frame.process();
		}
		else if(e.getSource() == Print)
		{
			frame.print();
		}
		else if(e.getSource() == Filter)
		{
			frame.launchFilter();
		}
		else if(e.getSource() == Rearrange)
		{
			frame.rearrange();
		}
		else if(e.getSource() == ZoomIn)
		{
			frame.zoomIn();
		}
		else if(e.getSource() == ZoomOut)
		{
			frame.zoomOut();
		}
	}
}
