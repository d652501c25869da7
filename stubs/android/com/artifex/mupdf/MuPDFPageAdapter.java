/*
 * Stand-in for MuPDF's page adapter (com.artifex.mupdf): one MuPDFPageView per page of the core.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuPDFPageView pageView = convertView instanceof MuPDFPageView ? (MuPDFPageView) convertView
                : new MuPDFPageView(mContext, mCore);
        pageView.setPage(position, mCore.getPageSize(position));
        return pageView;
    }
}
