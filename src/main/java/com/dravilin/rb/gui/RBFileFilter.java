/*
 * Lets a file chooser show directories and files ending in ".trt"; the suffix check is
 * case-sensitive.
 */
package com.dravilin.rb.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RBFileFilter extends FileFilter {

	public boolean accept(File f) {
		return (f.getName().endsWith(".trt")||f.isDirectory());
	}
		
	public String getDescription() {
		return "Tsunami Rule Templates (*.trt)";
	}

}
