/*
 * Stand-in for MuPDF's reader view (com.artifex.mupdf): shows the current page of its adapter,
 * fitted to the view and zoomed by a scale, moves between pages, and reports taps, motion and long
 * presses through the protected methods subclasses override. Rendering is the plain placeholder
 * of MuPDFPageView.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

public class MuPDFReaderView extends AdapterView<Adapter> implements Runnable, GestureDetector.OnGestureListener {
    private Adapter mAdapter;
    private int mCurrent;
    private View mChild;
    private float mScale = 1.0f;
    private int mXScroll;
    private int mYScroll;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    public MuPDFReaderView(Activity activity) {
        super(activity);
        mScroller = new Scroller(activity);
        mGestureDetector = new GestureDetector(activity, this);
    }

    protected void onMoveToChild(int pageIndex) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onTapSignatureArea() {
    }

    protected void onDocMotion() {
    }

    protected void onTapLongPress(int x, int y) {
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        mChild = null;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        if (mAdapter != null && 0 <= i && i < mAdapter.getCount()) {
            mCurrent = i;
            onMoveToChild(i);
            mXScroll = 0;
            mYScroll = 0;
            if (mChild != null) {
                mAdapter.getView(mCurrent, mChild, this);
            }
            requestLayout();
            invalidate();
        }
    }

    public View getDisplayedView() {
        if (mChild == null && mAdapter != null && mAdapter.getCount() > 0) {
            mChild = mAdapter.getView(mCurrent, null, this);
            addViewInLayout(mChild, 0, generateDefaultLayoutParams(), true);
        }
        return mChild;
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    public void clearReaderView() {
        removeAllViewsInLayout();
        mChild = null;
        mAdapter = null;
    }

    /** Pages are drawn at once here. */
    public boolean isPageDrawFinished() {
        return true;
    }

    /** A point of this view mapped to the displayed page view at its original scale. */
    public Point getRealLoc(Point point) {
        View child = getDisplayedView();
        if (child == null) {
            return null;
        }
        return new Point((int) ((point.x - child.getLeft()) / mScale), (int) ((point.y - child.getTop()) / mScale));
    }

    public float getCurrentScale() {
        return mScale;
    }

    public Rect getCurrentView() {
        View child = getDisplayedView();
        return child == null ? new Rect() : new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
    }

    public void restoreView(float scale, Rect rect) {
        mScale = scale;
        if (rect != null) {
            mXScroll = rect.left;
            mYScroll = rect.top;
        }
        requestLayout();
    }

    public Scroller getmScroller() {
        return mScroller;
    }

    public void resumePageScale() {
        mScale = 1.0f;
        mXScroll = 0;
        mYScroll = 0;
        requestLayout();
    }

    @Override
    public void run() {
        if (mScroller.computeScrollOffset()) {
            post(this);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getDisplayedView();
        if (child instanceof MuPDFPageView) {
            MuPDFPageView page = (MuPDFPageView) child;
            PointF size = page.getPageSizeInPoints();
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            float fit = (w > 0 && h > 0) ? Math.min(w / size.x, h / size.y) : 1.0f;
            page.setSourceScale(fit);
            child.measure(MeasureSpec.makeMeasureSpec((int) (size.x * fit * mScale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (size.y * fit * mScale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getDisplayedView();
        if (child == null) {
            return;
        }
        int w = right - left;
        int h = bottom - top;
        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        mXScroll = cw <= w ? (w - cw) / 2 : Math.max(w - cw, Math.min(mXScroll, 0));
        mYScroll = ch <= h ? (h - ch) / 2 : Math.max(h - ch, Math.min(mYScroll, 0));
        child.layout(mXScroll, mYScroll, mXScroll + cw, mYScroll + ch);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mScroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = getDisplayedView();
        if (child instanceof MuPDFPageView
                && ((MuPDFPageView) child).passClickEvent(e.getX() - child.getLeft(), e.getY() - child.getTop())) {
            onTapSignatureArea();
        } else {
            onTapMainDocArea();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mXScroll -= (int) distanceX;
        mYScroll -= (int) distanceY;
        requestLayout();
        onDocMotion();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        onTapLongPress((int) e.getX(), (int) e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                moveToNext();
            } else {
                moveToPrevious();
            }
            onDocMotion();
        }
        return true;
    }
}
