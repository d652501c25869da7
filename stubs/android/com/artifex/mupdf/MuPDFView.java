/*
 * Stand-in for MuPDF's MuPDFView interface (com.artifex.mupdf): a page view and its mapping
 * between view coordinates and page space.
 */
package com.artifex.mupdf;

import android.graphics.Point;
import android.graphics.RectF;

public interface MuPDFView {
    /** Size of the page view at the page's original (fit) scale, in pixels. */
    Point getPageSize();

    int getCurrentPage();

    /** Maps a rectangle in page-view pixels (original scale) to page space (points, top-left origin). */
    RectF getRealRect(RectF viewRect);
}
