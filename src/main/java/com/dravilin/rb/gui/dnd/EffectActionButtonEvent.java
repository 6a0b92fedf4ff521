package com.dravilin.rb.gui.dnd;

public class EffectActionButtonEvent implements java.io.Serializable {
}
