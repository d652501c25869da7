/*
 * Shows a mixed work-injury insurance list in one list view. Each SocialSecurityEntity's mark
 * string is compared with the titles array to pick a template: insured person info, payment
 * details or treatment details. A row whose mark matches none of them gets an empty-data layout.
 * getItemViewType and getViewTypeCount tell the list view how many templates exist, so it hands
 * back a recycled row only for a row of the same type. getView then inflates or reuses that
 * template and fills its fields. Both detail templates carry a "more" link that opens the full
 * payment or treatment list screen.
 */
package com.velvato.query.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.R;
import com.velvato.adapter.ViewHolder;
import com.velvato.query.activities.GongShangPaymentActivity;
import com.velvato.query.activities.GongshangTreatmentActivity;
import com.velvato.query.models.SocialSecurityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 工伤列表数据适配器
 */
public class GongshangBillAdapter extends BaseAdapter {

    private Context context;
    private int pageType = 0; //列表类型 0-参保信息 1-事故明细 2-待遇明细
    /**
     * Backing rows, indexed by list position. The list starts empty, setData replaces it wholesale
     * and addAll appends to it.
     */
    private List<SocialSecurityEntity> mListData;
    /**
     * The marks are checked in this order, and indexes 0, 1 and 2 match Type values InsuredInfo,
     * AccidentDetails and TreatmentDetails. Reordering the array changes which template each row
     * gets.
     */
    private String[] titles = {"参保明细","事故明细","待遇明细"}; //当前列表标题
    public GongshangBillAdapter(Context mContext) {
        this.context = mContext;
        mListData = new ArrayList<>();
    }

    public void clear(){
        // The list view does not learn of the change until the caller triggers a refresh.
        mListData.clear();
    }

    /**
     * 更新数据
     */
    public void setData(List<SocialSecurityEntity> rows){
        // The adapter keeps the caller's list itself, so clear and addAll later change that list.
        // A null list makes getCount report zero rows.
        this.mListData = rows;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addAll(List<SocialSecurityEntity> rows){
        mListData.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size():0;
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

    /**
     * Tests the mark against titles[0], then titles[1], then titles[2], and returns the first
     * match. A mark that matches none, or a null mark, gives NotData (3). For example, the mark
     * 事故明细 fails the first test, matches titles[1] and returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        //根据当前item的标记确定显示模板类型
        if (isInsuredInfo(position)){
            //参保信息
            Log.e("hebca","getItemViewType: 参保信息");
            return Type.InsuredInfo.getType();
        }else if (isAccidentDetails(position)){
            //事故明细
            Log.e("hebca","getItemViewType: 事故明细");
            return Type.AccidentDetails.getType();
        } else if (isTreatmentDetails(position)){
            //待遇明细信息
            Log.e("hebca","getItemViewType: 待遇明细");
            return Type.TreatmentDetails.getType();
        }
        Log.e("hebca","getItemViewType: 无数据");
        return Type.NotData.getType();
    }

    /**
     * 是否是待遇明细类型
     * @param position 当前列表位置
     * @return true 是当前类型，否则false
     */
    private boolean isTreatmentDetails(int position) {
        // The constant is the receiver of equals, so a null mark just gives false rather than
        // throwing.
        return titles[2].equals(mListData.get(position).getMark());
    }

    /**
     * 是否是事故明细类型
     * @param position 当前列表位置
     * @return true 是当前类型，否则false
     */
    private boolean isAccidentDetails(int position) {
        return titles[1].equals(mListData.get(position).getMark());
    }

    /**
     * 是否是参保信息类型
     * @param position 当前列表位置
     * @return true 是当前类型，否则false
     */
    private boolean isInsuredInfo(int position) {
        return titles[0].equals(mListData.get(position).getMark());
    }

    /**
     * There are four Type constants, so the list view keeps four recycling pools. This count must
     * stay above every value getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    /**
     * Row template ids given to the list view. Each constant's number is what getItemViewType
     * returns and what the cases in getView switch on.
     */
    public enum Type {
        InsuredInfo(0),//参保信息
        AccidentDetails(1),//事故明细
        TreatmentDetails(2),// 待遇明细
        NotData(3);//无任何数据

        private int type;

        Type(int value) {
            this.type = value;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Picks the template from the row's mark, inflates it only when no recycled view came in, and
     * then writes the entity's fields into it. Since the list view only passes back a view of the
     * same type, a reused convertView already has the right layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialSecurityEntity bean = mListData.get(position);
        // A null entry skips all binding. It shows a toast and returns convertView unchanged.
        if (bean != null) {
                // The case labels are the raw numbers of Type: 0 insured info, 1 payment details,
                // 2 treatment details. Any other value falls to the empty layout.
                switch (getItemViewType(position)){
                    case 0:
                        //参保信息
                        pageType = 0;
                        convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_gongs_insured_info, null) : convertView;
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC001)).setText(getContentFromBean(bean.getAAC001()));//社保卡号
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC003)).setText(getContentFromBean(bean.getAAC003()));//姓名
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC004)).setText(getContentFromBean(bean.getAAC004()));//性别
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC002)).setText(getContentFromBean(bean.getAAC002()));//身份证
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC009)).setText(getContentFromBean(bean.getAAC009()));//单位名称
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC010)).setText(getContentFromBean(bean.getAAC010()));//单位编号
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAE007)).setText(getContentFromBean(bean.getAAE007()));//个人状态
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAE006)).setText(getContentFromBean(bean.getAAE006()));//单位状态
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAC012)).setText(getContentFromBean(bean.getAAC012()));//参加工作时间
                        break;
                    case 1:
                        //事故明细
                        pageType = 1;
                        Log.e("hebca","getView: 事故明细");
                        // Payment detail rows have a "more" link that opens
                        // GongShangPaymentActivity. Each bind sets a new listener, which replaces
                        // the one left on a recycled view.
                        convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_gongs_accident_details, null) : convertView;
                        ((TextView) ViewHolder.get(convertView, R.id.tv_gongs_treatment_more)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到事故更多
                                Intent intent = new Intent(context, GongShangPaymentActivity.class);
                                intent.putExtra("id","");
                                context.startActivity(intent);
                            }
                        });
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC020)).setText(getContentFromBean(bean.getALC020()));
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC027)).setText(getContentFromBean(bean.getALC027()));//实收金额
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC026)).setText(getContentFromBean(bean.getALC026()));//应收金额
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC030)).setText(getContentFromBean(bean.getALC030()));//单位缴费部分
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC031)).setText(getContentFromBean(bean.getALC031()));//个人缴费部分
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC033)).setText(getContentFromBean(bean.getALC033()));//缴费类型
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALA040)).setText(getContentFromBean(bean.getALA040()));//参保地
                        break;
                    case 2:
                        //待遇明细历史支付信息
                        pageType = 2;
                        Log.e("hebca","getView: 待遇明细");
                        // Treatment detail rows have a "more" link that opens
                        // GongshangTreatmentActivity.
                        convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_gongs_treatment_details, null) : convertView;
                        ((TextView) ViewHolder.get(convertView, R.id.tv_gongs_payment_more)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到待遇更多
                                Intent intent = new Intent(context, GongshangTreatmentActivity.class);
                                intent.putExtra("id","");
                                context.startActivity(intent);
                            }
                        });
                        ((TextView) ViewHolder.get(convertView, R.id.tv_AAE002)).setText(getContentFromBean(bean.getAAE002()));//年份
                        // An AAB019 of exactly 是 shows ALBA34 labelled 伤残保健金. Any other value, or
                        // an empty or null one, shows ALC112 labelled 伤残津贴. Both views are always
                        // written, so a recycled row cannot keep the previous label.
                        if (!TextUtils.isEmpty(bean.getAAB019())){
                            if ("是".equals(bean.getAAB019())){
                                ((TextView) ViewHolder.get(convertView, R.id.tv_ALC112)).setText(getContentFromBean(bean.getALBA34()));//历史支付工伤保险金
                                ((TextView) ViewHolder.get(convertView, R.id.tv_payment_jine)).setText("伤残保健金");
                            }else {
                                ((TextView) ViewHolder.get(convertView, R.id.tv_payment_jine)).setText("伤残津贴");
                                ((TextView) ViewHolder.get(convertView, R.id.tv_ALC112)).setText(getContentFromBean(bean.getALC112()));//历史支付工伤保险金
                            }
                        }else {
                            ((TextView) ViewHolder.get(convertView, R.id.tv_payment_jine)).setText("伤残津贴");
                            ((TextView) ViewHolder.get(convertView, R.id.tv_ALC112)).setText(getContentFromBean(bean.getALC112()));//历史支付工伤保险金
                        }
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC114)).setText(getContentFromBean(bean.getALC114()));//历史支付护理费
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA12)).setText(getContentFromBean(bean.getALCA12()));//丧葬补助金
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA05)).setText(getContentFromBean(bean.getALCA05()));//一次性工亡补助金
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA06)).setText(getContentFromBean(bean.getALCA06()));//一次性伤残补助金
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA08)).setText(getContentFromBean(bean.getALCA08()));//伤残津贴
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC111)).setText(getContentFromBean(bean.getALC111()));//历史领取工伤保险金月数
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA33)).setText(getContentFromBean(bean.getALCA33()));//生活护理费
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA04)).setText(getContentFromBean(bean.getALCA04()));//一次性就业补助金
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALC113)).setText(getContentFromBean(bean.getALC113()));//已领取签壹伤残津贴月数
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA17)).setText(getContentFromBean(bean.getALCA17()));//失业保险待遇终止月数
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA16)).setText(getContentFromBean(bean.getALCA16()));//失业保险待遇领取月数
                        ((TextView) ViewHolder.get(convertView, R.id.tv_ALCA15)).setText(getContentFromBean(bean.getALCA15()));//已领取失业保险金月数
                        break;
                    // NotData rows get the layout from getItemResource, and none of their fields
                    // are bound.
                    default:
                        //没有数据显示空布局
                        convertView = convertView == null ? LayoutInflater.from(context).inflate(getItemResource(), null) : convertView;
                        break;
                }
        } else {
            Toast.makeText(context,"暂无数据",Toast.LENGTH_SHORT).show();
        }
        // getItemView returns its view untouched, so the result is the view bound above.
        return getItemView(position, convertView);
    }

    private String getContentFromBean(String content) {
        // Null and empty values both become 暂无数据, so the entity getters may return null here.
        if (TextUtils.isEmpty(content)){
            return "暂无数据";
        }
        return content.equals("") ? "暂无数据" : content;
    }

    /**
     * Returns the view it is given. It adds no binding to what getView has done.
     */
    private View getItemView(int position, View view) {
        return view;
    }

    public int getItemResource() {
        // Layout used for rows whose mark matches no title.
        return R.layout.item_not_data;
    }
}
