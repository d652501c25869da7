/*
 * Shows one work-injury insurance payment record per list row, with a year-and-month heading and
 * the payment amounts and attributes under it. The rows live in mListData. setData replaces that
 * list and addAll appends to it, and both call notifyDataSetChanged. When a row is needed, getView
 * reuses the recycled view or inflates a new one, then passes it to getItemView to fill. Empty
 * text fields show the placeholder 暂无数据.
 */
package com.velvato.query.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.R;
import com.velvato.adapter.ViewHolder;
import com.velvato.query.models.GongshangPaymentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 工伤保险缴费明细
 */

public class GongsPaymentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows, indexed by list position. The list starts empty, setData replaces it and
     * addAll appends to it.
     */
    private List<GongshangPaymentEntity> mListData;

    public GongsPaymentAdapter(Context mContext) {
        this.context = mContext;
        mListData = new ArrayList<>();
    }

    public void clear() {
        // Does not notify the list view, so the change shows only after the caller triggers a
        // refresh or after the next setData or addAll.
        mListData.clear();
    }

    /**
     * 更新数据
     */
    public void setData(List<GongshangPaymentEntity> rows) {
        // From here the adapter holds the caller's own list, so later clear or addAll calls change
        // that list. A null list makes getCount report zero.
        this.mListData = rows;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addAll(List<GongshangPaymentEntity> rows) {
        mListData.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if (position >= mListData.size()) {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. For a non-null entry, getItemView then writes every
        // field for the new position.
        View view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_more_gongs_accident_details, null) : convertView;
        return getItemView(position, view);
    }

    private View getItemView(int position, View view) {
        GongshangPaymentEntity bean = mListData.get(position);
        if (bean != null) {
            TextView tv_payment_year = ViewHolder.get(view, R.id.tv_payment_year);
            // ALC020 is split as year and month, so 201805 becomes 2018年度05月. It must be non-null
            // and at least four characters long.
            if (!bean.getALC020().equals("")){
                tv_payment_year.setText(bean.getALC020().substring(0, 4) + "年度" + bean.getALC020().substring(4) + "月");
            }else {
                tv_payment_year.setText("暂无数据");
            }
            ((TextView) ViewHolder.get(view, R.id.tv_ALC020)).setText(getContentFromBean(mListData.get(position).getALC020()));
            ((TextView) ViewHolder.get(view, R.id.tv_ALC027)).setText(getContentFromBean(mListData.get(position).getALC027()));//实收金额
            ((TextView) ViewHolder.get(view, R.id.tv_ALC026)).setText(getContentFromBean(mListData.get(position).getALC026()));//应收金额
            ((TextView) ViewHolder.get(view, R.id.tv_ALC030)).setText(getContentFromBean(mListData.get(position).getALC030()));//单位缴费部分
            ((TextView) ViewHolder.get(view, R.id.tv_ALC031)).setText(getContentFromBean(mListData.get(position).getALC031()));//个人缴费部分
            ((TextView) ViewHolder.get(view, R.id.tv_ALC033)).setText(getContentFromBean(mListData.get(position).getALC033()));//缴费类型
            ((TextView) ViewHolder.get(view, R.id.tv_ALA040)).setText(getContentFromBean(mListData.get(position).getALA040()));//参保地
        }
        return view;
    }

    private String getContentFromBean(String content) {
        // An empty value becomes the placeholder. A null value makes equals throw, so every field
        // passed in must be non-null.
        return content.equals("")?"暂无数据":content;
    }
}
