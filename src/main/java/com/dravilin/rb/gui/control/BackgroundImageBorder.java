package com.dravilin.rb.gui.control;

public class BackgroundImageBorder implements java.io.Serializable {
}
