/*
 * Holds static, mutable settings and shared state for the whole application. The config loader
 * replaces the window bounds, toolbar point, flags and paths from the file, and the saver writes
 * them back.
 */
package com.dravilin.rb;

import com.dravilin.rbservice.model.Rule;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Container class for globals available to the RB
 */
public class Global {
	// the maximum instant message length
	public static final int MAX_IM_LENGTH = 100;

	// varaibles
	public static boolean bCloseProgressMonitorOnCompletion = false;
	public static boolean showTips = false;
	public static boolean cancelExit = false;
	public static boolean ignoreExpiredSession = false;
	/**
	 * Stays null unless the config has an exec element, and the saver skips it while null.
	 */
	public static String exec = null;
	public static Dimension resolution = new Dimension(0, 0);

	// storage for copied and cut rules
	public static Map<Integer, Rule> ruleClipBoard = new LinkedHashMap<Integer, Rule>();
	public static Map<Integer, Rule> rulesToBeCut = new LinkedHashMap<Integer, Rule>();
	public static String lastRuleClipBoardApplianceID = null;

	// configuration variables that are updated by the config file parser
	public static Rectangle rbWindowRectangle = new Rectangle(40, 40, 800, 600);
	/**
	 * Computed once from rbWindowRectangle's initial 800x600, giving 760x530, so it must stay
	 * declared after that field; later changes to rbWindowRectangle don't update it.
	 */
	public static Rectangle consoleFrameRectangle = new Rectangle(15, 15, Global.rbWindowRectangle.width - 40,
			Global.rbWindowRectangle.height - 70);
	public static Rectangle logViewerRectangle = new Rectangle(45, 45, 800, 550);
	public static Rectangle ruleFrameRectangle = new Rectangle(45, 45, 870, 750);
	/**
	 * Also fixed at class load: 800 + 40 - 50 = 790 and 40 + 50 = 90.
	 */
	public static Point ruleFrameToolbarPoint = new Point(Global.rbWindowRectangle.width + Global.rbWindowRectangle.x -
			50, Global.rbWindowRectangle.y + 50);
	public static boolean ruleFrameToolbarAdvanced = false;
	public static String logViewerRefreshValue = new String("15 seconds");
	/**
	 * Resolved against the working directory at class load and ends with a separator.
	 */
	public static String lastTemplateDirectory = new File("").getAbsolutePath() + File.separator + "templates" +
			File.separator;

	/**
	 * Disallow instantiation
	 */
	private Global() {
	}
}
