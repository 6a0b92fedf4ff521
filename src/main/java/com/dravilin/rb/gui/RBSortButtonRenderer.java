package com.dravilin.rb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that draws each column header as a button. The pressed column is drawn pushed
 * in, and the sorted column shows an arrow for its direction. RBHeaderListener drives it.
 */
public class RBSortButtonRenderer extends JButton implements TableCellRenderer {
	/**
	 * Sort states of a view column: NONE until sorted, then DOWN (descending) or UP (ascending).
	 */
	private static final int NONE = 0;
	private static final int DOWN = 1;
	private static final int UP = 2;

	private static final Icon downIcon = new ArrowIcon(true);
	private static final Icon upIcon = new ArrowIcon(false);

	private Map<Integer, Integer> states = new HashMap<Integer, Integer>();
	private int pushedColumn = -1;
	/**
	 * Model index of the column last sorted, -1 while none is.
	 */
	private int lastSortColumn = -1;

	public RBSortButtonRenderer() {
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(SwingConstants.LEFT);
		setFocusPainted(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
		}
		switch (getState(column)) {
			case DOWN:
				setIcon(downIcon);
				break;
			case UP:
				setIcon(upIcon);
				break;
			default:
				setIcon(null);
		}
		boolean pushed = (column == pushedColumn);
		getModel().setPressed(pushed);
		getModel().setArmed(pushed);
		return this;
	}

	public void setPressedColumn(int col) {
		pushedColumn = col;
	}

	/**
	 * Marks the column as the sorted one. A column not sorted before, or sorted descending, turns
	 * ascending; an ascending one turns descending. Every other column loses its state.
	 */
	public void setSelectedColumn(int col) {
		if (col < 0) {
			return;
		}
		int state = (getState(col) == UP) ? DOWN : UP;
		states.clear();
		states.put(col, state);
	}

	public int getState(int col) {
		Integer state = states.get(col);
		return (state == null) ? NONE : state.intValue();
	}

	public int getLastSortColumn() {
		return lastSortColumn;
	}

	public void setLastSortColumn(int lastSortColumn) {
		this.lastSortColumn = lastSortColumn;
	}

	/**
	 * Small triangle pointing down or up.
	 */
	private static class ArrowIcon implements Icon {
		private static final int SIZE = 8;
		private boolean down;

		ArrowIcon(boolean down) {
			this.down = down;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color color = UIManager.getColor("controlDkShadow");
			g.setColor(color != null ? color : Color.darkGray);
			int top = y + 2;
			int bottom = y + SIZE - 2;
			int[] xs = { x, x + SIZE / 2, x + SIZE };
			int[] ys = down ? new int[] { top, bottom, top } : new int[] { bottom, top, bottom };
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}
	}
}
