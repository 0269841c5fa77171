package com.umeng.analytics;

/**
 * Stand-in for the analytics service's page-tracking agent: it keeps the chosen mode only.
 */
public class MobclickAgent {
	public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

	public static PageMode pageMode;

	public static void setPageCollectionMode(PageMode mode) {
		pageMode = mode;
	}
}
