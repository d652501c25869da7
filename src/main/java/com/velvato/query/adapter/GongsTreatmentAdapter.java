/*
 * Shows one work-injury treatment payment record per list row: a year-and-month heading, then the
 * benefit amounts and month counts. Data enters through setData or addAll, which both notify the
 * list view. getView reuses or inflates the row, and getItemView fills it from mListData. One slot
 * holds either a disability health benefit or a disability allowance, and AAB019 picks which label
 * and value go in it. Empty text fields show 暂无数据.
 */
package com.velvato.query.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.R;
import com.velvato.adapter.ViewHolder;
import com.velvato.query.models.GongshangTreatmentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 工伤保险待遇支付明细
 */

public class GongsTreatmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows, indexed by list position. The list starts empty, setData replaces it and
     * addAll appends to it.
     */
    private List<GongshangTreatmentEntity> mListData;

    public GongsTreatmentAdapter(Context mContext) {
        this.context = mContext;
        mListData = new ArrayList<>();
    }

    public void clear() {
        // Leaves the refresh to the caller, since notifyDataSetChanged is not called here.
        mListData.clear();
    }

    /**
     * 更新数据
     */
    public void setData(List<GongshangTreatmentEntity> rows) {
        // The adapter now holds the caller's list itself, so clear and addAll later change that
        // list. A null list makes getCount return zero.
        this.mListData = rows;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addAll(List<GongshangTreatmentEntity> rows) {
        mListData.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null. A negative position still reaches List.get
        // and throws.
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
        // Recycled views are reused unchanged. getItemView rewrites their text for the new
        // position when the entry is non-null.
        View view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_more_gongs_treatment_details, null) : convertView;
        return getItemView(position, view);
    }

    private View getItemView(int position, View view) {
        GongshangTreatmentEntity bean = mListData.get(position);
        if (bean != null) {
            TextView tv_treatment_year = ViewHolder.get(view, R.id.tv_treatment_year);
            // AAE002 is read as year followed by month, so 202103 becomes 2021年度03月. The value
            // must be non-null and have at least four characters.
            if (!bean.getAAE002().equals("")){
                tv_treatment_year.setText(bean.getAAE002().substring(0, 4) + "年度" + bean.getAAE002().substring(4) + "月");
            }else {
                tv_treatment_year.setText("暂无数据");
            }
            ((TextView) ViewHolder.get(view, R.id.tv_AAE002)).setText(getContentFromBean(mListData.get(position).getAAE002()));//年份
            // Only an AAB019 of exactly 是 shows ALBA34 under the label 伤残保健金. Any other value,
            // including empty or null, shows ALC112 under 伤残津贴. Every branch sets both the label
            // and the value, so a recycled row never keeps the previous row's text in this slot.
            if (!TextUtils.isEmpty(mListData.get(position).getAAB019())){
                if ("是".equals(mListData.get(position).getAAB019())){
                    ((TextView) ViewHolder.get(view, R.id.tv_ALC112)).setText(getContentFromBean(mListData.get(position).getALBA34()));//历史支付工伤保险金
                    ((TextView) ViewHolder.get(view, R.id.tv_payment_jine)).setText("伤残保健金");
                }else {
                    ((TextView) ViewHolder.get(view, R.id.tv_payment_jine)).setText("伤残津贴");
                    ((TextView) ViewHolder.get(view, R.id.tv_ALC112)).setText(getContentFromBean(mListData.get(position).getALC112()));//历史支付工伤保险金
                }
            }else {
                ((TextView) ViewHolder.get(view, R.id.tv_payment_jine)).setText("伤残津贴");
                ((TextView) ViewHolder.get(view, R.id.tv_ALC112)).setText(getContentFromBean(mListData.get(position).getALC112()));//历史支付工伤保险金
            }
            ((TextView) ViewHolder.get(view, R.id.tv_ALC114)).setText(getContentFromBean(mListData.get(position).getALC114()));//历史支付护理费
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA12)).setText(getContentFromBean(mListData.get(position).getALCA12()));//丧葬补助金
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA05)).setText(getContentFromBean(mListData.get(position).getALCA05()));//一次性工亡补助金
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA06)).setText(getContentFromBean(mListData.get(position).getALCA06()));//一次性伤残补助金
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA08)).setText(getContentFromBean(mListData.get(position).getALCA08()));//伤残津贴
            ((TextView) ViewHolder.get(view, R.id.tv_ALC111)).setText(getContentFromBean(mListData.get(position).getALC111()));//历史领取工伤保险金月数
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA33)).setText(getContentFromBean(mListData.get(position).getALCA33()));//生活护理费
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA04)).setText(getContentFromBean(mListData.get(position).getALCA04()));//一次性就业补助金
            ((TextView) ViewHolder.get(view, R.id.tv_ALC113)).setText(getContentFromBean(mListData.get(position).getALC113()));//已领取签壹伤残津贴月数
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA17)).setText(getContentFromBean(mListData.get(position).getALCA17()));//失业保险待遇终止月数
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA16)).setText(getContentFromBean(mListData.get(position).getALCA16()));//失业保险待遇领取月数
            ((TextView) ViewHolder.get(view, R.id.tv_ALCA15)).setText(getContentFromBean(mListData.get(position).getALCA15()));//已领取失业保险金月数
        }
        return view;
    }

    private String getContentFromBean(String content) {
        // An empty value becomes the placeholder. A null value makes equals throw, so the entity's
        // getters must not return null.
        return content.equals("")?"暂无数据":content;
    }
}
