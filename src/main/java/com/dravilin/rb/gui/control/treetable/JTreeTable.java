package com.dravilin.rb.gui.control.treetable;

public class JTreeTable implements java.io.Serializable {
}
