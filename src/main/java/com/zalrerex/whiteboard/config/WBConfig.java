package com.zalrerex.whiteboard.config;

/**
 * Board settings shared by the board view, its tools and its drawables.
 */
public class WBConfig {
    /**
     * Logical board size: drawables keep their coordinates on an 800x600 board and are scaled to
     * the view when drawn.
     */
    public static final int BOARD_WIDTH = 800;
    public static final int BOARD_HEIGHT = 600;

    /**
     * Size of the board view in px, kept by the view; tools use it to tell when a stroke leaves
     * the board.
     */
    public static int fabricViewWidth;
    public static int fabricViewHeight;

    /**
     * Hosts tried in turn for picture URLs that name no host.
     */
    public static String[] hostGroup = new String[0];
}
