package com.dravilin.rb.gui.layout;

public class TableLayout implements java.io.Serializable {
}
