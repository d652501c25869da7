/*
 * Stand-in for the viewfinder view of the ID-card OCR SDK (com.ui.card), which no registry serves:
 * dims the preview outside a card-shaped frame in the middle of the view, and gives that frame in
 * preview coordinates.
 */
package com.ui.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ViewfinderView1 extends View {

    // An ID card is 85.6 mm by 54 mm.
    private static final float CARD_RATIO = 85.6f / 54f;

    private final Paint paint = new Paint();
    private boolean portrait;
    private int viewW, viewH, previewW, previewH;

    public ViewfinderView1(Context c) {
        super(c);
    }

    public void SetIsPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void SetViewfinderSize(int viewW, int viewH, int previewW, int previewH) {
        this.viewW = viewW;
        this.viewH = viewH;
        this.previewW = previewW;
        this.previewH = previewH;
        invalidate();
    }

    /** The frame in view coordinates: 80% of the short side across, card-shaped, centred. */
    private Rect getFramingRect(int w, int h) {
        int frameW, frameH;
        if (portrait) {
            frameW = w * 8 / 10;
            frameH = (int) (frameW / CARD_RATIO);
        } else {
            frameH = h * 8 / 10;
            frameW = (int) (frameH * CARD_RATIO);
        }
        int left = (w - frameW) / 2;
        int top = (h - frameH) / 2;
        return new Rect(left, top, left + frameW, top + frameH);
    }

    public Rect getFramingRectInPreview() {
        Rect frame = getFramingRect(viewW, viewH);
        if (viewW == 0 || viewH == 0) {
            return frame;
        }
        return new Rect(frame.left * previewW / viewW, frame.top * previewH / viewH,
                frame.right * previewW / viewW, frame.bottom * previewH / viewH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Rect frame = getFramingRect(w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }
}
