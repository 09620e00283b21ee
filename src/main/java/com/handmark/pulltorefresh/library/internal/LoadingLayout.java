package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavik.library.common.ResourceIds;
import com.valtavik.library.view.ViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Header view for a pull-to-refresh list. It shows a title, an optional sub text and an image that
 * rotates with the pull. All label text is chosen once from the mode given at construction.
 */
public final class LoadingLayout extends FrameLayout {

    private final ImageView a;
    private final TextView c_3;
    private final TextView d_3;
    private final Matrix b_3;
    private final Animation j;

    // labels for the pull, refreshing and release states
    private String e_3;
    private String f;
    private String g_3;
    // pivot of the header image rotation
    private float h_3, i;

    public LoadingLayout(final Context context, final PullToRefreshBase.Mode mode, final TypedArray attrs) {
        super(context);
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.pullToRefreshHeader,
                this);
        c_3 = (TextView) header.findViewById(ResourceIds.ViewIds.headerText);
        d_3 = (TextView) header.findViewById(ResourceIds.ViewIds.headerSubText);
        a = (ImageView) header.findViewById(ResourceIds.ViewIds.headerImage);

        a.setScaleType(ImageView.ScaleType.MATRIX);
        b_3 = new Matrix();
        a.setImageMatrix(b_3);

        final LinearInterpolator interpolator = new LinearInterpolator();
        // One full turn about the image centre every 600 ms, repeating until a() clears it. The
        // interpolator is linear, so the speed stays constant.
        j = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        j.setInterpolator(interpolator);
        j.setDuration(600);
        j.setRepeatCount(Animation.INFINITE);
        j.setRepeatMode(Animation.RESTART);

        // Only PULL_UP_TO_REFRESH gets the pull-up labels; every other mode falls back to the
        // pull-down set.
        switch (mode) {
        case PULL_UP_TO_REFRESH:
            e_3 = context.getString(ResourceIds.StringIds.pullUpLabel);
            f = context.getString(ResourceIds.StringIds.pullUpRefreshingLabel);
            g_3 = context.getString(ResourceIds.StringIds.pullUpReleaseLabel);
            break;
        default:
            e_3 = context.getString(ResourceIds.StringIds.pullDownLabel);
            f = context.getString(ResourceIds.StringIds.pullDownRefreshingLabel);
            g_3 = context.getString(ResourceIds.StringIds.pullDownReleaseLabel);
            break;
        }

        // headerTextColor colours both texts. The headerSubTextColor check runs afterwards, so it
        // overrides the sub text colour when both are set.
        if (attrs.hasValue(ResourceIds.StyleableIds.headerTextColor)) {
            final ColorStateList colors = attrs.getColorStateList(ResourceIds.StyleableIds.headerTextColor);
            c_3.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
            d_3.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
        }

        if (attrs.hasValue(ResourceIds.StyleableIds.headerSubTextColor)) {
            final ColorStateList colors = attrs.getColorStateList(ResourceIds.StyleableIds.headerSubTextColor);
            d_3.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
        }

        if (attrs.hasValue(ResourceIds.StyleableIds.headerBackground)) {
            final Drawable background = attrs.getDrawable(ResourceIds.StyleableIds.headerBackground);
            if (background != null) {
                ViewUtils.setBackgroundCompat(this, background);
            }
        }

        Drawable imageDrawable = null;
        if (attrs.hasValue(ResourceIds.StyleableIds.headerDrawable)) {
            imageDrawable = attrs.getDrawable(ResourceIds.StyleableIds.headerDrawable);
        }

        // If we don't have a user defined drawable, load the default
        if (imageDrawable == null) {
            imageDrawable = context.getResources().getDrawable(ResourceIds.DrawableIds.defaultHeaderImage);
        }

        // Set Drawable, and save half its width/height as rotation pivot
        a.setImageDrawable(imageDrawable);
        // For example, a 48x48 drawable gives a pivot of (24, 24). A drawable with no intrinsic
        // size reports -1, which gives -0.5.
        h_3 = imageDrawable.getIntrinsicWidth() / 2f;
        i = imageDrawable.getIntrinsicHeight() / 2f;

        // Starts in the reset state, so the sub text visibility already matches its content.
        a();
    }

    public final void d() {
        c_3.setText(a(e_3));
    }

    /**
     * Refreshing state: the spin starts and the sub text is hidden until the next a().
     */
    public final void c() {
        c_3.setText(a(f));

        a.startAnimation(j);

        d_3.setVisibility(View.GONE);
    }

    public final void b() {
        c_3.setText(a(g_3));
    }

    public final void a() {
        c_3.setText(a(e_3));

        a.setVisibility(View.VISIBLE);
        a.clearAnimation();

        // Drops any rotation left by a(float), so the image starts upright again.
        b_3.reset();
        a.setImageMatrix(b_3);

        if (TextUtils.isEmpty(d_3.getText())) {
            d_3.setVisibility(View.GONE);
        } else {
            d_3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates the header image according to the pull progress
     * 
     * @param scale
     *            pull progress, one unit turns the image by 90 degrees
     */
    public final void a(float scale) {
        // setRotate replaces the previous rotation rather than adding to it. For example, scale
        // 0.5 gives 45 degrees and scale 2 gives 180.
        b_3.setRotate(scale * 90, h_3, i);
        a.setImageMatrix(b_3);
    }

    private CharSequence a(String label) {
        // Labels may hold HTML markup. In the layout editor the raw string is returned instead.
        if (!isInEditMode()) {
            return Html.fromHtml(label);
        }
        return label;
    }

}
