// Stand-in for the Fabric SDK's kit context type (letter name as h.java names it): a kit's own Context.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class d extends ContextWrapper {
	d(Context base, String componentName, String componentPath) {
		super(base);
	}
}
