package com.dravilin.rb.gui;

import com.dravilin.util.SwingWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class ProgressBlinker extends JComponent
{
	/**
	 * Also drives getPreferredSize, so changing it resizes the component.
	 */
	private static int SQUARE_LENGTH = 6;
	private static final int ARC_RADIUS = 2;
	private static final int NUM_SQUARES = 3;
	private static final Color[] SQUARE_COLORS = { 	new Color(102, 204, 51), 
													new Color(255, 204, 0), 
													new Color(102, 153, 204) };

	// Time between redraws (in ms)
	private static final int SLEEP_INTERVAL = 250;

	// Thread that triggers periodic repaints
	SwingWorker blinkerThread;

	// Track the time when the blinker started
	private long startTime = 0;

	// Starts worker thread
	public synchronized void start()
	{
		// Until start() sets this, paint treats elapsed time as 0 and lights the first square.
		startTime = System.currentTimeMillis();
		blinkerThread = new SwingWorker()
		{
			public Object construct()
			{
				// Infinitely redraw
				while (true)
				{
					repaint();
					try
					{
						// A 250 ms sleep gives four repaints a second, so a new lit square shows
						// within a quarter second of each second boundary.
						Thread.currentThread().sleep(SLEEP_INTERVAL);
					}
					catch (InterruptedException ex)
					{
						// Interruption from stop() is the only way the loop ends.
						return null;
					}
				}
			}
		};

		blinkerThread.start();
	}

	/**
	 * Determine the preferred size for this progress blinker
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// Width is spacing between blocks plus width
		int width = 5 * SQUARE_LENGTH + 2;

		// Height is just one square
		int height = SQUARE_LENGTH + 2;

		// Construct and return
		return new Dimension(width, height);
	}

	// Stop the thread
	public synchronized void stop()
	{
		blinkerThread.interrupt();
	}

	// Draws the squares, highlighting the one for the current second
	@Override
	public void paint(Graphics g)
	{
		// Fill the active square with its color, then draw the gray outline of every square
		for (int i = 0; i < NUM_SQUARES; i++)
		{
			// Compute seconds since the process started
			long secondsElapsed = (startTime == 0) ? 0 : (System.currentTimeMillis() - startTime) / 1000;
			// One square is lit per elapsed second, cycling: at 7 s, 7 % 3 = 1 lights the second
			// square.
			if (i == secondsElapsed % NUM_SQUARES)
			{
				// Colorfill the square
				g.setColor(SQUARE_COLORS[i % SQUARE_COLORS.length]);
				// The x step is two square lengths, leaving a gap one square wide; i = 2 gives x =
				// 24.
				g.fillRoundRect(2 * SQUARE_LENGTH * i, 0, SQUARE_LENGTH, SQUARE_LENGTH, ARC_RADIUS, ARC_RADIUS);
			}
			// Draw the outline of the rounded square over it
			g.setColor(Color.GRAY);
			g.drawRoundRect(2 * SQUARE_LENGTH * i, 0, SQUARE_LENGTH, SQUARE_LENGTH, ARC_RADIUS, ARC_RADIUS);
		}
	}
}
