package com.dravilin.util;

import com.dravilin.rb.Global;

import java.awt.Component;
import java.awt.Dimension;

/**
 * ScreenSizeUtil
 *
 * Collection of utils to ease dealing with different screen sizes
 */
public class ScreenSizeUtil {

    private ScreenSizeUtil() {}

    /** Sets the size of the component based on the software resolution settings.
     * At a resolution width of 800 the height is fixed to 550; otherwise the
     * given height is used.
     *
     * @param component component whose size will be set.
     * @param width width of the component
     * @param height height of the component when at high resolution
     */
    public static void setComponentSize(Component component, int width, int height) {

    	// Only a width of exactly 800 forces the height, and the width is never changed: (600,
    	// 700) gives 600x550 there and 600x700 otherwise.
    	if (Global.resolution.width == 800)
            component.setSize(width, 550);
        else
            component.setSize(width, height);

    }

    /** Sets the size of the component based on the software resolution settings.
     * At a resolution width of 800 the height is fixed to 550; otherwise the
     * given height is used.
     *
     * @param component component whose size will be set.
     * @param size dimension to set the component's size to (when at high resolution)
     */
    public static void setComponentSize(Component component, Dimension size) {
    	setComponentSize(component, size.width, size.height);
    }

}
