package com.dravilin.rb.gui.control;

public class RBBevelBorder implements java.io.Serializable {
}
