// Stand-in for the Crashlytics kit: no crash reporting service here, it records nothing and never throws.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
	public static class Builder {
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}

	public static void log(String message) {
	}

	public static void setString(String key, String value) {
	}

	public static void logException(Throwable throwable) {
	}
}
