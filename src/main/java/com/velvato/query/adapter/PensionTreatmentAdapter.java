/*
 * Shows a list of PensionTreatmentEntity records, one row per entity. Callers fill the adapter
 * with setData or addAll, and each call notifies the list. getView then reuses or inflates an
 * item_more_treatment_details row and passes it to getItemView, which copies each string field of
 * the bean into its TextView. Empty strings are shown as 暂无数据 by getContentFromBean, and mListData
 * is the only state these members share.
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
import com.velvato.query.models.PensionTreatmentEntity;

import java.util.ArrayList;
import java.util.List;

public class PensionTreatmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the rows. It starts as an empty list from the constructor, but setData swaps in the
     * caller's own list object, so later addAll or clear calls change that caller's list.
     */
    private List<PensionTreatmentEntity> mListData = null;

    public PensionTreatmentAdapter(Context context) {
        this.context = context;
        mListData = new ArrayList<PensionTreatmentEntity>();
    }

    /**
     * Empties the current list in place; unlike setData and addAll it does not call
     * notifyDataSetChanged.
     */
    public void clear() {
        mListData.clear();
    }

    public void setData(List<PensionTreatmentEntity> mListData){
        this.mListData = mListData;
        notifyDataSetChanged();
    }
    public void addAll(List<PensionTreatmentEntity> mListData) {
        this.mListData.addAll(mListData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Covers a list set to null through setData, in which case the row count is 0.
        if (mListData != null) {
            return mListData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still reaches List.get.
        if (position >= mListData.size()) {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an id does not follow its entity when the list changes.
        return position;
    }

    /**
     * 使用getItemView方法获取并填充子View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so only a null convertView is inflated; with a
        // null parent the inflated root gets no layout params from the list.
        View view = (convertView == null) ? LayoutInflater.from(context).inflate(R.layout.item_more_treatment_details,null) : convertView;
        return getItemView(position, view);
    }

    /**
     * 为子View填充待遇数据并返回
     */
    private View getItemView(int position, View convertView) {
        PensionTreatmentEntity bean = mListData.get(position);
        if (bean != null) {

            TextView tv_year = ViewHolder.get(convertView, R.id.tv_treatment_year);
            // The year line splits DYAAE002 after its fourth character, so "201803" becomes
            // "2018年度03月"; a non-empty value needs at least four characters for substring(0,4),
            // and an empty one shows 暂无数据.
            if(!bean.getDYAAE002().equals(""))
                tv_year.setText(bean.getDYAAE002().substring(0,4)+"年度"+bean.getDYAAE002().substring(4)+"月");
            else
                tv_year.setText("暂无数据");

            TextView tv_DYAAE002 = ViewHolder.get(convertView, R.id.tv_treatment_DYAAE002);
            // The same DYAAE002 value is also shown unchanged here, or as 暂无数据 when empty.
            tv_DYAAE002.setText(getContentFromBean(bean.getDYAAE002()));

            TextView tv_BAC466 = ViewHolder.get(convertView, R.id.tv_treatment_BAC466);
            tv_BAC466.setText(getContentFromBean(bean.getBAC466()));

            TextView tv_AIC240 = ViewHolder.get(convertView, R.id.tv_treatment_AIC240);
            tv_AIC240.setText(getContentFromBean(bean.getAIC240()));

            TextView tv_AIC242 = ViewHolder.get(convertView, R.id.tv_treatment_AIC242);
            tv_AIC242.setText(getContentFromBean(bean.getAIC242()));

            TextView tv_AIC241 = ViewHolder.get(convertView, R.id.tv_treatment_AIC241);
            tv_AIC241.setText(getContentFromBean(bean.getAIC241()));

            TextView tv_AIC245 = ViewHolder.get(convertView, R.id.tv_treatment_AIC245);
            tv_AIC245.setText(getContentFromBean(bean.getAIC245()));

            TextView tv_AIC244 = ViewHolder.get(convertView, R.id.tv_treatment_AIC244);
            tv_AIC244.setText(getContentFromBean(bean.getAIC244()));

            TextView tv_AIC250 = ViewHolder.get(convertView, R.id.tv_treatment_AIC250);
            tv_AIC250.setText(getContentFromBean(bean.getAIC250()));

            TextView tv_AIC256 = ViewHolder.get(convertView, R.id.tv_treatment_AIC256);
            tv_AIC256.setText(getContentFromBean(bean.getAIC256()));

            TextView tv_BAC468 = ViewHolder.get(convertView, R.id.tv_treatment_BAC468);
            tv_BAC468.setText(getContentFromBean(bean.getBAC468()));

        }
        // Returns the view that was filled; for a null bean a recycled row keeps the text from its
        // previous use.
        return convertView;
    }

    //从bean中获取内容，判断是否为空
    private String getContentFromBean(String str){
        // Expects a non-null string because equals is called on it; only the exact empty string is
        // replaced, so whitespace passes through as is.
        if(str.equals(""))
            str = "暂无数据";
        return str;
    }
}
