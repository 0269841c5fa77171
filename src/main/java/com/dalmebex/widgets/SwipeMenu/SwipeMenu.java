package com.dalmebex.widgets.SwipeMenu;

/**
 * The menu that a SwipeMenuCreator fills.
 */
public class SwipeMenu {
}
