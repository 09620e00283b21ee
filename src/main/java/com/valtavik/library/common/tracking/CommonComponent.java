package com.valtavik.library.common.tracking;

/**
 * Usage tracking component of the application, created once by the Application
 * (AbstractGameApplication.getComponent). No tracking service is reached: it keeps the tracking id
 * and whether the current screen is in the foreground.
 */
public class CommonComponent {

	public static CommonComponent instance;

	private static String trackingId;

	private boolean resumed;

	public static void setTrackingId(String id) {
		trackingId = id;
	}

	public void pause() {
		resumed = false;
	}

	public void resume() {
		resumed = true;
	}
}
