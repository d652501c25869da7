/*
 * Backs a social-security bill list whose rows come in three kinds, told apart by each
 * SocialSecurityEntity's mark. getItemViewType compares that mark with the titles array and maps
 * it to a Type value. getView uses that value to pick one of four layouts and fills the
 * insured-info, payment or treatment fields. The payment and treatment rows also get a "more" link
 * that starts PensionPaymentActivity or PensionTreatmentActivity. titles[i] must map to the Type
 * whose value is i, and getViewTypeCount counts the enum, so every type returned stays in range.
 */
package com.velvato.query.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.R;
import com.velvato.adapter.ViewHolder;
import com.velvato.query.activities.PensionPaymentActivity;
import com.velvato.query.activities.PensionTreatmentActivity;
import com.velvato.query.models.SocialSecurityEntity;

import java.util.ArrayList;
import java.util.List;

//社保账单列表适配器
public class SocialSecurityBillAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the rows. setData stores the caller's list object itself, so later addAll or clear
     * calls change that list.
     */
    private List<SocialSecurityEntity> mListData;
    /**
     * Marks compared with each entity's mark; index 0, 1 and 2 must equal the value of the
     * matching Type, so reordering either side breaks the mapping.
     */
    private String[] titles = {"参保信息", "缴费明细", "待遇明细"};
    /**
     * getView sets this to the type of the most recently bound row (0, 1 or 2); the fallback
     * branch leaves it as it was.
     */
    private int pageType = 0;

    /**
     * Row kinds; each value equals its ordinal, and ListView needs every type to lie in 0 to
     * getViewTypeCount()-1.
     */
    public enum Type {
        InsuredInfo(0),     //参保信息
        PaymentDetails(1),  //缴费明细
        TreatmentDetails(2),  //待遇明细
        NotData(3);         //没获取到数据

        private int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public SocialSecurityBillAdapter(Context context) {
        this.context = context;
        mListData = new ArrayList<SocialSecurityEntity>();
    }

    /**
     * Empties the current list in place without calling notifyDataSetChanged.
     */
    public void clear() {
        mListData.clear();
    }

    public void setData(List<SocialSecurityEntity> mListData){
        this.mListData = mListData;
        notifyDataSetChanged();
    }
    public void addAll(List<SocialSecurityEntity> mListData) {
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
        // A position at or past the end returns null instead of throwing.
        if (position >= mListData.size()) {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not stay with an entity when the list changes.
        return position;
    }

    /**
     * 按条目的标记返回条目类型，取值为Type中的值
     */
    @Override
    public int getItemViewType(int position) {
        //参保信息
        if (isInsuredInfo(position)) {
            // The checks run in title order and the first match wins; a mark of 缴费明细 fails the
            // first test and yields 1, while a mark matching no title, including null, falls
            // through to NotData (3).
            Log.e("hebca", "getItemViewType: 参保信息");
            return Type.InsuredInfo.type;
        }
        //缴费明细
        if (isPaymentDetails(position)) {
            Log.e("hebca", "getItemViewType: 缴费明细");
            return Type.PaymentDetails.type;
        }
        //待遇明细
        if (isTreatmentDetails(position)) {
            Log.e("hebca", "getItemViewType: 待遇明细");
            return Type.TreatmentDetails.type;
        }
        Log.e("hebca", "getItemViewType: 无数据");
        return Type.NotData.type;
    }

    /**
     * True only when the row's mark equals the title exactly; equals is called on the constant
     * title, so a null mark gives false rather than throwing.
     */
    private boolean isTreatmentDetails(int position) {
        if (!titles[2].equals(mListData.get(position).getMark())) {
            return false;
        }
        return true;
    }

    private boolean isPaymentDetails(int position) {
        if (!titles[1].equals(mListData.get(position).getMark())) {
            return false;
        }
        return true;
    }

    private boolean isInsuredInfo(int position) {
        if (!titles[0].equals(mListData.get(position).getMark())) {
            return false;
        }
        return true;
    }

    /**
     * 条目布局类型的总数量
     */
    @Override
    public int getViewTypeCount() {
        // Returns 4, which covers every value getItemViewType can give, so the list keeps a
        // separate pool of recycled views for each layout.
        return Type.values().length;
    }

    /**
     * 按条目类型创建并填充子View，再经getItemView返回
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialSecurityEntity bean = mListData.get(position);
        if (bean != null) {
                // The list only hands back a recycled view of the same type, so a non-null
                // convertView in each branch already has that branch's layout and is refilled
                // rather than inflated.
                int viewType = getItemViewType(position);
                if (viewType == Type.InsuredInfo.getType()) {
                    pageType = 0;
                    convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_insured_info, null) : convertView;

                    TextView tv_data0 = ViewHolder.get(convertView, R.id.tv_insureinfo_data0);
                    // Each insured-info field goes through getContentFromBean, so every getter
                    // here must return a non-null string.
                    tv_data0.setText(getContentFromBean(bean.getIdentify()));

                    TextView tv_data1 = ViewHolder.get(convertView, R.id.tv_insureinfo_data1);
                    tv_data1.setText(getContentFromBean(bean.getUnitname()));

                    TextView tv_data2 = ViewHolder.get(convertView, R.id.tv_insureinfo_data2);
                    tv_data2.setText(getContentFromBean(bean.getInsured_date()));

                    TextView tv_data3 = ViewHolder.get(convertView, R.id.tv_insureinfo_data3);
                    tv_data3.setText(getContentFromBean(bean.getRegiste_date()));

                    TextView tv_data4 = ViewHolder.get(convertView, R.id.tv_insureinfo_data4);
                    tv_data4.setText(getContentFromBean(bean.getPayment_status()));

                    TextView tv_data5 = ViewHolder.get(convertView, R.id.tv_insureinfo_data5);
                    tv_data5.setText(getContentFromBean(bean.getPay_monthnum()));

                    TextView tv_data6 = ViewHolder.get(convertView, R.id.tv_insureinfo_data6);
                    tv_data6.setText(getContentFromBean(bean.getArr_monthnum()));

                    TextView tv_data7 = ViewHolder.get(convertView, R.id.tv_insureinfo_data7);
                    tv_data7.setText(getContentFromBean(bean.getRetire_date()));

                    TextView tv_data8 = ViewHolder.get(convertView, R.id.tv_insureinfo_data8);
                    tv_data8.setText(getContentFromBean(bean.getTreat_status()));

                    TextView tv_data9 = ViewHolder.get(convertView, R.id.tv_insureinfo_data9);
                    tv_data9.setText(getContentFromBean(bean.getIssue_institution()));

                    TextView tv_data10 = ViewHolder.get(convertView, R.id.tv_insureinfo_data10);
                    tv_data10.setText(getContentFromBean(bean.getIssue_account()));

                } else if (viewType == Type.PaymentDetails.getType()) {
                    pageType = 1;
                    Log.e("hebca", "getView: 缴费明细");
                    // Payment rows inflate item_treatment_details, so the ids looked up below must
                    // exist in that layout.
                    convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_treatment_details, null) : convertView;

                    TextView tv_more = ViewHolder.get(convertView, R.id.tv_treatment_more);
                    // A new listener is set on every bind and replaces the one from the row's
                    // earlier use; it starts PensionPaymentActivity through the adapter's context.
                    tv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PensionPaymentActivity.class);
                            intent.putExtra("id", "");
                            context.startActivity(intent);
                        }
                    });

                    TextView tv_JFAAE002 = ViewHolder.get(convertView, R.id.tv_JFAAE002);       //缴费年月
                    tv_JFAAE002.setText(getContentFromBean(bean.getJFAAE002()));

                    TextView tv_AAA115 = ViewHolder.get(convertView, R.id.tv_AAA115);           //缴费工资
                    tv_AAA115.setText(getContentFromBean(bean.getAAA115()));

                    TextView tv_AAE003 = ViewHolder.get(convertView, R.id.tv_AAE003);           //缴费基数
                    tv_AAE003.setText(getContentFromBean(bean.getAAE003()));

                    TextView tv_AAE180 = ViewHolder.get(convertView, R.id.tv_AAE180);           //缴费比例%
                    tv_AAE180.setText(getContentFromBean(bean.getAAE180()));

                    TextView tv_AIC041 = ViewHolder.get(convertView, R.id.tv_AIC041);           //单位缴费
                    tv_AIC041.setText(getContentFromBean(bean.getAIC041()));

                    TextView tv_AIC045 = ViewHolder.get(convertView, R.id.tv_AIC045);           //个人缴费
                    tv_AIC045.setText(getContentFromBean(bean.getAIC045()));

                    TextView tv_BAE152 = ViewHolder.get(convertView, R.id.tv_BAE152);           //费用类型
                    tv_BAE152.setText(getContentFromBean(bean.getBAE152()));

                } else if (viewType == Type.TreatmentDetails.getType()) {
                    pageType = 2;
                    Log.e("hebca", "getView: 待遇明细");
                    // Treatment rows inflate item_payment_details, whose tv_payment_more link
                    // starts PensionTreatmentActivity in the same way.
                    convertView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_payment_details, null) : convertView;
                    TextView tv_more = ViewHolder.get(convertView, R.id.tv_payment_more);
                    tv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PensionTreatmentActivity.class);
                            intent.putExtra("id", "");
                            context.startActivity(intent);
                        }
                    });

                    TextView tv_DYAAE002 = ViewHolder.get(convertView, R.id.tv_DYAAE002);       //待遇发放年月
                    tv_DYAAE002.setText(getContentFromBean(bean.getDYAAE002()));

                    TextView tv_BAC466 = ViewHolder.get(convertView, R.id.tv_BAC466);           //本月应发数
                    tv_BAC466.setText(getContentFromBean(bean.getBAC466()));

                    TextView tv_AIC240 = ViewHolder.get(convertView, R.id.tv_AIC240);           //其中：基本养老金
                    tv_AIC240.setText(getContentFromBean(bean.getAIC240()));

                    TextView tv_AIC242 = ViewHolder.get(convertView, R.id.tv_AIC242);           //个人账户养老金
                    tv_AIC242.setText(getContentFromBean(bean.getAIC242()));

                    TextView tv_AIC241 = ViewHolder.get(convertView, R.id.tv_AIC241);           //过渡性养老金
                    tv_AIC241.setText(getContentFromBean(bean.getAIC241()));

                    TextView tv_AIC245 = ViewHolder.get(convertView, R.id.tv_AIC245);           //医疗保险费
                    tv_AIC245.setText(getContentFromBean(bean.getAIC245()));

                    TextView tv_AIC244 = ViewHolder.get(convertView, R.id.tv_AIC244);           //护理补贴
                    tv_AIC244.setText(getContentFromBean(bean.getAIC244()));

                    TextView tv_AIC250 = ViewHolder.get(convertView, R.id.tv_AIC250);           //残疾抚恤金
                    tv_AIC250.setText(getContentFromBean(bean.getAIC250()));

                    TextView tv_AIC256 = ViewHolder.get(convertView, R.id.tv_AIC256);           //丧葬抚恤金
                    tv_AIC256.setText(getContentFromBean(bean.getAIC256()));

                    TextView tv_BAC468 = ViewHolder.get(convertView, R.id.tv_BAC468);           //代扣款合计
                    tv_BAC468.setText(getContentFromBean(bean.getBAC468()));

                // 其他类型显示无数据的布局
                } else {
                    // Rows whose mark matches no title get the layout from getItemResource, and no
                    // fields are filled.
                    convertView = convertView == null ? LayoutInflater.from(context).inflate(getItemResource(), null) : convertView;
                }
        } else {
            // For a null entry only a toast is shown, and convertView is passed on unchanged.
            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
        }
        // Every branch ends here; getItemView returns the view it is given, so this is the row the
        // list shows.
        return getItemView(position, convertView);
    }

    //从bean中获取内容，判断是否为空
    private String getContentFromBean(String str){
        // Expects a non-null string because equals is called on it; only the exact empty string
        // becomes 暂无数据.
        if(str.equals(""))
            str = "暂无数据";
        return str;
    }

    /**
     * 直接返回子View
     */
    private View getItemView(int position, View convertView) {
        // Returns the view unchanged; all binding has already happened in getView.
        return convertView;
    }

    /**
     * The NotData layout, used only by the fallback branch of getView.
     */
    public int getItemResource() {
        return R.layout.item_not_data;
    }
}
