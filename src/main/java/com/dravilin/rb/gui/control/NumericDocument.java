package com.dravilin.rb.gui.control;

public class NumericDocument {
}
