package com.dravilin.rb.gui;

public class RBSortButtonRenderer implements java.io.Serializable {
}
