package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.SystemsLogEntry;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.DependencyMatch;
import com.dravilin.rbservice.model.template.HttpDependency;
import com.dravilin.rbservice.model.template.KeyValueFunctionDependency;
import com.dravilin.rbservice.model.template.LdapDependency;
import com.dravilin.rbservice.model.template.ScheduleDependency;
import com.dravilin.rbservice.model.template.TemplateDependency;
import com.dravilin.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * This class compares two properties (at a specific index) of two row object arrays
 * that are used in the tables. Used by table sorting methods.
 * 
 */
public class TableIndexComparator implements Comparator {
	/**
	 * The table column index that this comparator compares
	 */
	protected int column;
	/**
	 * Whether sort index in ascending order.
	 */
	protected boolean isAscent;
	
	/**
	 * Constructor.
	 * @param column int.
	 * @param isAscent boolean.
	 */
	public TableIndexComparator(int column, boolean isAscent) {
		this.column = column;
		this.isAscent = isAscent;
	}
	
	/**
	 * Universal comparator. Casts the values at the compared column
	 * of both row vectors to their actual types and compares them.
	 * @param o1 first row vector
	 * @param o2 second row vector
	 * @return positive or negative value depending on comparison.
	 */
	public int compare(Object o1, Object o2) {
		// A row shorter than the column counts as equal. Only the first row's length is checked.
		if (this.column >= ((Vector)o1).size()) {
			return 0;
		}
		
		Object d1 = ((Vector)o1).elementAt(this.column);
		Object d2 = ((Vector)o2).elementAt(this.column);
		
		// Descending order comes from swapping the operands, so every fixed -1 or 1 below is
		// reversed as well.
		if (!this.isAscent) {
			Object temp = d1;
			d1 = d2;
			d2 = temp;
		}

		// If the both items are JLabels and their text fields are
		// empty, then compare their icons. The icons will be sorted
		// depending upon their names
		if (d1 instanceof JLabel && d2 instanceof JLabel) {
			JLabel label1 = (JLabel) d1;
			JLabel label2 = (JLabel) d2;
			
			boolean bothTextsEmpty = Helper.isEmpty(label1.getText()) && Helper.isEmpty(label2.getText());
			boolean bothHaveImages = label1.getIcon() != null && label2.getIcon() != null;
			
			if (bothTextsEmpty && bothHaveImages) {
				// Unlabeled icons are ordered by their toString text, ignoring case.
				return label1.getIcon().toString().compareToIgnoreCase(label2.getIcon().toString());
			}
		}

		// Check if one item is a String, and the other is a datasource
		if (d1 instanceof String && d2 instanceof Datasource) {
			return -1;
		}
		
		if (d1 instanceof Datasource && d2 instanceof String) {
			return 1;
		}
		
		// Check if one item is a JLabel, and the other is a datasource
		if (d1 instanceof JLabel && d2 instanceof Datasource) {
			return -1;
		}
		
		if (d1 instanceof Datasource && d2 instanceof JLabel) {
			return 1;
		}
		
		// Check if one item is a String and the other is a DependencyMatch
		if (d1 instanceof String && d2 instanceof DependencyMatch) {
			return -1;
		}
		
		if (d1 instanceof DependencyMatch && d2 instanceof String) {
			return 1;
		}
		
		// Check if both are datasource matches, and compare their datasources
		if (d1 instanceof DependencyMatch && d2 instanceof DependencyMatch) {
			DependencyMatch dp1 = (DependencyMatch) d1;
			DependencyMatch dp2 = (DependencyMatch) d2;
			
			// The match object must be a Datasource, or this cast throws ClassCastException.
			Datasource ds1 = (Datasource) dp1.getObject();
			Datasource ds2 = (Datasource) dp2.getObject();

			return compare(ds1.getName(), ds2.getName());
		}
		
		// Compare as Strings
		if (d1 instanceof String) {
			// The other value must also be a String, or this cast throws ClassCastException.
			return compare((String) d1, (String) d2);
		}
		// Compare if object implements Comparable interface
		if (d1 instanceof Comparable && !(d1 instanceof Boolean)) {
			return ((Comparable) d1).compareTo(d2);
		}
		// Compare boolean values
		if (d1 instanceof Boolean) {
			return compare(d2.toString(), d1.toString());
		}
		// Compare label texts
		if (d1 instanceof JLabel) {
			return compare((JLabel) d1, (JLabel) d2);
		}
		// Compare CauseLogEntry's 
		if (d1 instanceof CauseLogEntry) {
			return compare((CauseLogEntry) d1, (CauseLogEntry) d2);
		}
		// Compare SystemsLogEntry's 
		if (d1 instanceof SystemsLogEntry) {
			return compare((SystemsLogEntry) d1, (SystemsLogEntry) d2);
		}
		// Compare TemplateDependency objects
		if (d1 instanceof TemplateDependency) {
			// Create a sort order for each class
			HashMap sortOrder = new HashMap();
			// Databases come first
			sortOrder.put(DatabaseDependency.class, "1");
			// LDAP is second
			sortOrder.put(LdapDependency.class, "2");
			// HTTP is third
			sortOrder.put(HttpDependency.class, "3");
			// Key/value data functions are fourth
			sortOrder.put(KeyValueFunctionDependency.class, "4");
			// Schedule dependencies are last
			sortOrder.put(ScheduleDependency.class, "5");
			
			// This needs the exact same class; two different subclasses are ranked by the sort
			// order map instead.
			if (d1.getClass() == d2.getClass()) {
				if (d1 instanceof DatasourceDependency) {
					// If these are datasource dependencies, compare them
					// by the datasource name and the cause flag
					DatasourceDependency dep1 = (DatasourceDependency) d1;
					DatasourceDependency dep2 = (DatasourceDependency) d2;
					
					// The cause flag is appended as text, so for equal names "Xfalse" sorts before
					// "Xtrue".
					return compare(dep1.getName() + dep1.isCause(), dep2.getName() + dep2.isCause());
				} else if (d1 instanceof KeyValueFunctionDependency) {
					// If these are key/value function dependencies, 
					// compare them by the user function name
					return compare(((KeyValueFunctionDependency) d1).getUserFunction().getName(), 
					((KeyValueFunctionDependency) d2).getUserFunction().getName());
				} else {
					// Equal objects, equal sort order
					return 0;
				}
			} else {
				// Compare their sort orders
				return compare((String) sortOrder.get(d1.getClass()), (String) sortOrder.get(d2.getClass()));
			}
		}
		// Compare datasources
		if (d1 instanceof Datasource) {
			// Datasources are grouped by general type and then ordered by name. Different types
			// are compared as decimal strings, so "1" sorts before "3".
			if (((Datasource) d1).getDatasourceType().getGeneralType() == 
					((Datasource) d2).getDatasourceType().getGeneralType()) {
				return compare(((Datasource) d1).getName(), ((Datasource) d2).getName());
			}
			return compare("" + ((Datasource) d1).getDatasourceType().getGeneralType(), "" + ((Datasource) d2).getDatasourceType().getGeneralType());
		}
		// Compare the text for JCheckBoxes
		if (d1 instanceof JCheckBox) {
			// A null second value puts the checkbox after it.
			if (d2 != null) {
				return compare(((JCheckBox) d1).getText(), ((JCheckBox) d2).getText());
			}
			return 1;
		}
		// Any other instance
		return 0;
	}
	
	/**
	 * Compares two String objects by either as dates or alphabetically.
	 * @param s1
	 * @param s2
	 * @return positive or negative comparison value.
	 */
	public int compare(String s1, String s2) {
		// Both strings must parse as dates, or the pair is compared as text without case. Two
		// timestamps from different years compare by year here, not by their leading month digits.
		try {
			// Compare as a date
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

			Date date1 = format.parse(s1);
			Date date2 = format.parse(s2);
			return date1.compareTo(date2);
		} catch (Exception e) {
			// Else, compare this String alphabetically
			return s1.toUpperCase().compareTo(s2.toUpperCase());
		}
	}
	
	/**
	 * Compares two labels by their text values
	 * @param o1
	 * @param o2
	 * @return comparison result
	 */
	public int compare(JLabel o1, JLabel o2) {
		// A label with null text sorts before one that has text.
		if (o1.getText() == null && o2.getText() == null) {
			return 0;
		} else if (o1.getText() == null && o2.getText() != null) {
			return -1;
		} else if (o1.getText() != null && o2.getText() == null) {
			return 1;
		}
		
		String s1 = o1.getText().toUpperCase();
		String s2 = o2.getText().toUpperCase();
		return s1.compareTo(s2);
	}
	
	/**
	 * Compares two cause log entries by their status fields
	 * @param o1
	 * @param o2
	 * @return positive or negative comparison value.
	 */
	public int compare(CauseLogEntry o1, CauseLogEntry o2) {
		// Log entries are ordered by their numeric status.
		Integer i1 = new Integer(o1.getStatus());
		Integer i2 = new Integer(o2.getStatus());

		return i1.compareTo(i2);
	}
	
	/**
	 * Compares two system entries by their type
	 * @param o1
	 * @param o2
	 * @return positive or negative comparison value.
	 */
	public int compare(SystemsLogEntry o1, SystemsLogEntry o2) {
		Integer i1 = new Integer(o1.getType());
		Integer i2 = new Integer(o2.getType());

		return i1.compareTo(i2);
	}
}
