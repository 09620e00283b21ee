// Stand-in for Google Play services com.google.android.gms.common.images.ImageManager: no remote images here, so loads do nothing.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {
	private ImageManager() {
	}

	public static ImageManager create(Context context) {
		return new ImageManager();
	}

	public void loadImage(ImageView imageView, Uri uri) {
	}
}
