/*
 * Builds the header view shown above or below a pull-to-refresh list. The constructor inflates the
 * header layout into this frame, picks the pull, refreshing and release labels by mode, applies
 * optional colours, background and image from the styled attributes, then calls reset(). The owner
 * then drives it through its states: onPullY(float) tilts the image through a matrix while the
 * user drags, pullToRefresh() and releaseToRefresh() only swap the main label, and refreshing()
 * starts an endless spin and hides the sub text. reset() undoes the spin, the tilt and the hidden
 * sub text, sharing the image matrix and pivot with onPullY.
 */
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

public final class LoadingLayout extends FrameLayout {

    private final ImageView headerImage;
    private final TextView headerText;
    private final TextView subHeaderText;
    /**
     * Reused by every onPullY and reset call; the image uses the MATRIX scale type, so this matrix
     * alone decides how the drawable is placed and turned.
     */
    private final Matrix headerImageMatrix;
    private final Animation rotateAnimation;

    // labels for the pull, refreshing and release states
    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;
    // pivot of the header image rotation
    private float rotationPivotX, rotationPivotY;

    public LoadingLayout(final Context context, final PullToRefreshBase.Mode mode, final TypedArray attrs) {
        super(context);
        // Inflating with this as root attaches the header views to this frame, so the returned
        // group is this layout itself and the lookups below search its children.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.pullToRefreshHeader,
                this);
        headerText = (TextView) header.findViewById(ResourceIds.ViewIds.headerText);
        subHeaderText = (TextView) header.findViewById(ResourceIds.ViewIds.headerSubText);
        headerImage = (ImageView) header.findViewById(ResourceIds.ViewIds.headerImage);

        headerImage.setScaleType(ImageView.ScaleType.MATRIX);
        headerImageMatrix = new Matrix();
        headerImage.setImageMatrix(headerImageMatrix);

        final LinearInterpolator interpolator = new LinearInterpolator();
        // One full turn about the image centre every 600 ms, repeating until reset() clears it. The
        // interpolator is linear, so the speed stays constant.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(600);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        // Only PULL_UP_TO_REFRESH gets the pull-up strings; every other mode falls to the
        // pull-down strings.
        switch (mode) {
        case PULL_UP_TO_REFRESH:
            pullLabel = context.getString(ResourceIds.StringIds.pullUpLabel);
            refreshingLabel = context.getString(ResourceIds.StringIds.pullUpRefreshingLabel);
            releaseLabel = context.getString(ResourceIds.StringIds.pullUpReleaseLabel);
            break;
        default:
            pullLabel = context.getString(ResourceIds.StringIds.pullDownLabel);
            refreshingLabel = context.getString(ResourceIds.StringIds.pullDownRefreshingLabel);
            releaseLabel = context.getString(ResourceIds.StringIds.pullDownReleaseLabel);
            break;
        }

        // The header colour goes to both texts first, so a headerSubTextColor read next overrides
        // it for the sub text only; a null colour list falls back to a fixed colour.
        if (attrs.hasValue(ResourceIds.StyleableIds.headerTextColor)) {
            final ColorStateList colors = attrs.getColorStateList(ResourceIds.StyleableIds.headerTextColor);
            headerText.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
            subHeaderText.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
        }

        if (attrs.hasValue(ResourceIds.StyleableIds.headerSubTextColor)) {
            final ColorStateList colors = attrs.getColorStateList(ResourceIds.StyleableIds.headerSubTextColor);
            subHeaderText.setTextColor(colors != null ? colors : ColorStateList.valueOf(0xFF000000));
        }

        if (attrs.hasValue(ResourceIds.StyleableIds.headerBackground)) {
            final Drawable background = attrs.getDrawable(ResourceIds.StyleableIds.headerBackground);
            if (background != null) {
                ViewUtils.setBackgroundCompat(this, background);
            }
        }

        // A missing attribute and one that resolves to null both end in the default image below.
        Drawable imageDrawable = null;
        if (attrs.hasValue(ResourceIds.StyleableIds.headerDrawable)) {
            imageDrawable = attrs.getDrawable(ResourceIds.StyleableIds.headerDrawable);
        }

        // If we don't have a user defined drawable, load the default
        if (imageDrawable == null) {
            imageDrawable = context.getResources().getDrawable(ResourceIds.DrawableIds.defaultHeaderImage);
        }

        // Set Drawable, and save half its width/height as rotation pivot
        headerImage.setImageDrawable(imageDrawable);
        // The pivot is the centre of the drawable's own size, e.g. a 48 by 32 px image turns about
        // (24, 16), so onPullY rotates it in place.
        rotationPivotX = imageDrawable.getIntrinsicWidth() / 2f;
        rotationPivotY = imageDrawable.getIntrinsicHeight() / 2f;

        // Starts in the pull state, with the sub text shown only if it already has text.
        reset();
    }

    public final void pullToRefresh() {
        headerText.setText(wrapHtmlLabel(pullLabel));
    }

    /**
     * Refreshing state: the spin starts and the sub text is hidden until the next reset().
     */
    public final void refreshing() {
        headerText.setText(wrapHtmlLabel(refreshingLabel));

        // The spin runs on the view, apart from the image matrix, so any tilt left by onPullY
        // stays under it until reset().
        headerImage.startAnimation(rotateAnimation);

        subHeaderText.setVisibility(View.GONE);
    }

    public final void releaseToRefresh() {
        headerText.setText(wrapHtmlLabel(releaseLabel));
    }

    public final void reset() {
        headerText.setText(wrapHtmlLabel(pullLabel));

        headerImage.setVisibility(View.VISIBLE);
        headerImage.clearAnimation();

        // Drops any rotation left by onPullY(float), so the image starts upright again.
        headerImageMatrix.reset();
        headerImage.setImageMatrix(headerImageMatrix);

        // Visibility follows the current sub text, so text set elsewhere shows again after
        // refreshing() hid it.
        if (TextUtils.isEmpty(subHeaderText.getText())) {
            subHeaderText.setVisibility(View.GONE);
        } else {
            subHeaderText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates the header image according to the pull progress
     * 
     * @param scale
     *            pull progress, one unit turns the image by 90 degrees
     */
    public final void onPullY(float scale) {
        // setRotate replaces the whole matrix rather than adding to it, so each call sets an
        // absolute angle: scale 0.5 gives 45 degrees, scale 2 gives 180.
        headerImageMatrix.setRotate(scale * 90, rotationPivotX, rotationPivotY);
        headerImage.setImageMatrix(headerImageMatrix);
    }

    private CharSequence wrapHtmlLabel(String label) {
        // In the layout editor the raw label is shown; at run time it is parsed as HTML, so labels
        // may carry markup while plain text passes through.
        if (!isInEditMode()) {
            return Html.fromHtml(label);
        }
        return label;
    }

}
