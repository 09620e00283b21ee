// Stand-in for the Fabric SDK's FabricContext: a kit's own Context.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class FabricContext extends ContextWrapper {
	FabricContext(Context base, String componentName, String componentPath) {
		super(base);
	}
}
