/*
 * Shows one pension contribution record per list row: a year-and-month heading, then the
 * contribution time, fee attribute, arrival date, amounts and employer name. Data enters through
 * setData or addAll, which both notify the list view. getView reuses or inflates the row, and
 * getItemView fills it from mListData. Empty text fields show 暂无数据.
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
import com.velvato.query.models.PensionPaymentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 缴费明细 adapter
 */

public class PensionPaymentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows, indexed by list position. The list starts empty, setData replaces it and
     * addAll appends to it.
     */
    private List<PensionPaymentEntity> mListData;

    public PensionPaymentAdapter(Context mContext) {
        this.context = mContext;
        mListData = new ArrayList<>();
    }

    public void clear(){
        // The list view is not notified of the change; a refresh comes only when the caller
        // triggers one.
        mListData.clear();
    }

    /**
     * 更新数据
     */
    public void setData(List<PensionPaymentEntity> rows){
        // The adapter keeps the caller's list itself, so clear and addAll then change that list. A
        // null list gives a count of zero.
        this.mListData = rows;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addAll(List<PensionPaymentEntity> rows){
        mListData.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null?mListData.size():0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if(position >= mListData.size()){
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
        // A recycled row is reused unchanged, and getItemView writes every field on it for the new
        // position.
        View view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_more_payment_details, null) : convertView;
        return getItemView(position, view);
    }

    private View getItemView(int position, View view) {
        // Each element and its JFAAE002 are used directly, so both must be non-null.
        PensionPaymentEntity bean = mListData.get(position);
        TextView tv_payment_year = ViewHolder.get(view, R.id.tv_payment_year);
        // JFAAE002 is split into year and month, so 201912 becomes 2019年度12月. The value needs at
        // least four characters.
        if (!bean.getJFAAE002().equals("")){
            tv_payment_year.setText(bean.getJFAAE002().substring(0, 4) + "年度" + bean.getJFAAE002().substring(4) + "月");
        }else {
            tv_payment_year.setText("暂无数据");
        }
        ((TextView) ViewHolder.get(view, R.id.tv_payment_JFAAE002)).setText(getContentFromBean(bean.getJFAAE002()));//缴费时间
        ((TextView) ViewHolder.get(view, R.id.tv_payment_AAA115)).setText(getContentFromBean(bean.getAAA115()));//费款属性
        ((TextView) ViewHolder.get(view, R.id.tv_payment_AAE003)).setText(getContentFromBean(bean.getAAE003()));//到账日期
        ((TextView) ViewHolder.get(view, R.id.tv_payment_AAE180)).setText(getContentFromBean(bean.getAAE180()));//应到帐金额
        ((TextView) ViewHolder.get(view, R.id.tv_payment_AIC041)).setText(getContentFromBean(bean.getAIC041()));//单位缴费部分
        ((TextView) ViewHolder.get(view, R.id.tv_payment_AIC045)).setText(getContentFromBean(bean.getAIC045()));//个人缴费部分
        ((TextView) ViewHolder.get(view, R.id.tv_payment_BAE152)).setText(getContentFromBean(bean.getBAE152()));//参保单位名称
        return view;
    }
    private String getContentFromBean(String content) {
        // An empty value becomes the placeholder. A null value makes equals throw, so the getters
        // must not return null.
        return content.equals("")?"暂无数据":content;
    }
}
