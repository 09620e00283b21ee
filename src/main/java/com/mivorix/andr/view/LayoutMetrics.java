/*
 * Plain holder of package-private size, scale, padding, count and offset values for laying out
 * cards, with no methods and every field starting at zero. Code in the same package reads and
 * writes the fields directly.
 */
package com.mivorix.andr.view;

public final class LayoutMetrics {
    int width;
    int height;
    int columns;
    int rows;
    float scaleX;
    float scaleY;
    int minWidth;
    int minHeight;
    float offsetX;
    float offsetY;
    int maxWidth;
    int maxHeight;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    float density;
    int gravityX;
    int gravityY;
    int maxCardWidth;
    int maxCardsPerLine;
    int lineCount;
    int firstLineCount;
    int lastLineCount;
    int zoneWidth;
    int zoneHeight;
    int cardWidth;
    int cardHeight;
    float firstLineMid;
    float lastLineMid;
    int overlapStep;
    int cardSpacing;
    int leftOffset;
    int selectOffset;
    int minOffset;
    int firstLineTop;
    int lastLineTop;
}
