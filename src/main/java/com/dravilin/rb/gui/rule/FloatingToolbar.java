package com.dravilin.rb.gui.rule;

public class FloatingToolbar implements java.io.Serializable {
}
