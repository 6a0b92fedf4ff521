package com.dravilin.rb.gui.rule;

public class RuleFrame implements java.io.Serializable {
}
