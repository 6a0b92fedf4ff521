package com.dravilin.rb.gui.dnd;

public class TransferableTreeNode implements java.io.Serializable {
}
