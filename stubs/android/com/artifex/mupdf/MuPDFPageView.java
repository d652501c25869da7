/*
 * Stand-in for MuPDF's page view (com.artifex.mupdf): shows one page as the placeholder the core
 * draws, with the signatures of the page drawn over it by the SDK's verifier, and passes taps on
 * the page to the verifier.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.quasadex.pdf.seal.verify.PDFSealVerifier;

public class MuPDFPageView extends View implements MuPDFView {
    private final MuPDFCore mCore;
    private int mPageNumber;
    /** Page size in points. */
    private PointF mPageSize = new PointF(1, 1);
    /** Pixels per point at the page's original (fit) scale. */
    private float mSourceScale = 1.0f;

    public MuPDFPageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
    }

    public void setPage(int page, PointF size) {
        mPageNumber = page;
        mPageSize = size;
        requestLayout();
        invalidate();
    }

    PointF getPageSizeInPoints() {
        return mPageSize;
    }

    void setSourceScale(float scale) {
        mSourceScale = scale;
    }

    @Override
    public Point getPageSize() {
        return new Point((int) (mPageSize.x * mSourceScale), (int) (mPageSize.y * mSourceScale));
    }

    @Override
    public int getCurrentPage() {
        return mPageNumber;
    }

    @Override
    public RectF getRealRect(RectF viewRect) {
        return new RectF(viewRect.left / mSourceScale, viewRect.top / mSourceScale,
                viewRect.right / mSourceScale, viewRect.bottom / mSourceScale);
    }

    /** A tap at (x, y) in this view: true when it hit a signature, whose menu the verifier then shows. */
    public boolean passClickEvent(float x, float y) {
        float ratio = getWidth() > 0 ? getWidth() / mPageSize.x : mSourceScale;
        return PDFSealVerifier.getInstance(getContext()).tapOnSignature(mPageNumber, new PointF(x / ratio, y / ratio));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap page = mCore.drawPage(mPageNumber, getWidth(), getHeight());
        canvas.drawBitmap(page, 0, 0, null);
        PDFSealVerifier.getInstance(getContext()).drawSignatureOnPageView(mPageNumber, this, getWidth() / mPageSize.x, canvas);
    }
}
