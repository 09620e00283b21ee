package com.mivorix.andr.view;

import android.widget.FrameLayout;

/**
 * Layout of a card of the human hand: the top margins for a playable, an unplayable and a
 * selected card, and whether the card sits on the first of two lines.
 */
public class PresidentCardLayoutParams extends FrameLayout.LayoutParams {
    int enabledTopMargin;
    int disabledTopMargin;
    int selectedTopMargin;
    boolean firstLine;

    public PresidentCardLayoutParams(int width, int height) {
        super(width, height);
    }
}
