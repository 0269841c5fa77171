/*
 * Stand-in for the analytics service's page-tracking agent (the served SDK fails under
 * Robolectric). It keeps the chosen mode only; nothing is collected or sent.
 */
package com.umeng.analytics;

public class MobclickAgent {
	public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

	public static PageMode pageMode;

	public static void setPageCollectionMode(PageMode mode) {
		pageMode = mode;
	}
}
