/*
 * Lets a file chooser list folders and files ending in .trt in any letter case, such as RULES.TRT,
 * with a matching description.
 */
package com.dravilin.rb.gui.rule.template;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter accepting directories and Tsunami rule template (.trt) files.
 */
public class TsunamiTemplateFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        if (f.getName().toLowerCase().endsWith(".trt") || f.isDirectory())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public String getDescription()
    {
        return "Tsunami Rule Templates (*.trt)";
    }
}
