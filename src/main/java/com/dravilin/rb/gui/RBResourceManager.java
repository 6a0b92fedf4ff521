package com.dravilin.rb.gui;

import com.dravilin.util.ResourceHashMap;
import com.dravilin.util.Trace;

import javax.swing.ImageIcon;

/**
 * Manages and caches image resources.
 */
public class RBResourceManager {
    // Hash map with image/icon resources
    private static ResourceHashMap<String, ImageIcon> imageHash = new ResourceHashMap<String, ImageIcon>(50);

    /**
     * Get an image resource - image hash will cache image information.
     */
    public static ImageIcon getImageResource(String imageName) {
        // Icons are cached by file name, so each image is loaded once per name.
        ImageIcon icon = imageHash.get(imageName);
        if (icon == null) {
            try {
                // Names resolve under /images on the classpath, for example "report_header.gif"
                // becomes /images/report_header.gif.
                icon = new ImageIcon((RBResourceManager.class).getResource("/images/" + imageName));
            } catch (Exception e) {
                // On failure the error is logged and icon stays null, which is what callers get
                // back.
                Trace.error("Error loading image '" + imageName + "'");
            }
            imageHash.put(imageName, icon);
        }
        return icon;
    }
}
