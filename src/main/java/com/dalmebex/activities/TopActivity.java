package com.dalmebex.activities;

/**
 * Base of the root screens of the start flow (cover, welcome, main), which have no back button
 * in a title bar.
 */
public class TopActivity extends BaseFragmentActivity {
}
