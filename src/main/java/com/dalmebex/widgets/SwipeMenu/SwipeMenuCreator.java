/*
 * Single-method callback interface that receives a SwipeMenu instance.
 */
package com.dalmebex.widgets.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
