package com.dravilin.rb.gui;

public class MappingCellEditor {
}
