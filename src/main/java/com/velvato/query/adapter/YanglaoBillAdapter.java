/*
 * Feeds a list of SocialSecurityEntity rows into an adapter view, drawing each row as one of four
 * layouts. getItemViewType compares each entity's mark with the three strings in titles to pick a
 * type code. getView inflates a layout for that type, or reuses the recycled one, and fills its
 * text views through getContentFromBean, which puts a placeholder in place of empty values. On
 * each bind a unit type code read from the "config" store changes some labels, shows or hides
 * sections, and decides whether the "more" links appear; those links open the payment or treatment
 * activity. setData replaces the list and addAll appends to it, and both notify the view.
 */
package com.velvato.query.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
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
import com.velvato.query.activities.PensionPaymentActivity;
import com.velvato.query.activities.PensionTreatmentActivity;
import com.velvato.query.models.SocialSecurityEntity;
import com.velvato.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class YanglaoBillAdapter extends BaseAdapter {

	/**
	 * 列表数据源
	 */
	private List<SocialSecurityEntity> mListData;

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 列表数据源标记
	 */
	private String[] titles = {"参保信息","缴费明细","待遇明细"};

	/**
	 * Set to 0, 1 or 2 whenever a row of that type is filled.
	 */
	private int pageType = 0;

	/**
	 * The codes 0 to 3 are what getItemViewType returns, and getViewTypeCount returns the number
	 * of constants, so every code stays below that count as the view recycler requires. A new
	 * constant raises the count without further edits.
	 */
	public enum Type {
		InsuredInfo(0), PaymentDetails(1), TreatmentDetails(2), NotData(3);

		private int type = 0;

		Type(int type) {
			this.type = type;
		}

		/**
		 * Returns the code given to the constructor, for example 2 for TreatmentDetails.
		 */
		public int getType() {
			return this.type;
		}
	}

	public YanglaoBillAdapter(Context context) {
		super();
		this.context = context;
		mListData = new ArrayList<SocialSecurityEntity>();
	}

	/**
	 * Empties the list in place without calling notifyDataSetChanged, so the list redraws only
	 * after a later setData, addAll or another notify.
	 */
	public void clear() {
		mListData.clear();
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it reach the
	 * adapter too. After setData(null), getCount returns 0, but clear and addAll would throw
	 * NullPointerException.
	 */
	public void setData(List<SocialSecurityEntity> data) {
		mListData = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list is current, which may be the one passed to setData.
	 */
	public void addAll(List<SocialSecurityEntity> data) {
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Guards against a list set to null through setData; the empty case also returns 0.
		if (null != mListData) {
			return mListData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null; a negative position goes straight to List.get and
		// throws.
		if (position >= mListData.size()) {
			return null;
		}
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Checks run in title order. A mark that matches none of the three strings, null included
		// because equals(null) is false, falls through to NotData. Each helper reads
		// mListData.get(position), so the position must be in range.
		if (isInsuredInfo(position)) {
			Log.e("hebca","getItemViewType: 参保信息");
			return Type.InsuredInfo.getType();
		}
		if (isPaymentDetails(position)) {
			Log.e("hebca","getItemViewType: 缴费明细");
			return Type.PaymentDetails.getType();
		}
		if (isTreatmentDetails(position)) {
			Log.e("hebca","getItemViewType: 待遇明细");
			return Type.TreatmentDetails.getType();
		}
		Log.e("hebca","getItemViewType: 无数据");
		return Type.NotData.getType();
	}

	private boolean isTreatmentDetails(int position) {
		return titles[2].equals(mListData.get(position).getMark());
	}

	private boolean isPaymentDetails(int position) {
		return titles[1].equals(mListData.get(position).getMark());
	}

	private boolean isInsuredInfo(int position) {
		return titles[0].equals(mListData.get(position).getMark());
	}

	@Override
	public int getViewTypeCount() {
		// Returns 4, one view type for each Type constant.
		return Type.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Read again on every bind, so a changed setting applies to rows drawn later. The
		// comparisons below use "11".equals, which also works when the code is null.
		String unitTypeCode = ConfigUtil.getString(context,"config","unittypecode");
		// Throws for a position outside the list, so the list must not shrink without a notify.
		final SocialSecurityEntity entity = mListData.get(position);
		// A null entry shows a toast and returns convertView unchanged. When no recycled view
		// exists, that return value is null.
		if (entity != null) {
				// A row is inflated only when there is no view to reuse, and filled on every call.
				int type = this.getItemViewType(position);
				if (type == Type.InsuredInfo.getType()) {
					pageType = 0;
					// 参保信息
					view = convertView == null ? LayoutInflater.from(context).inflate(
							R.layout.item_insured_info, null) : convertView;
					// This row's first value comes from the stored person id, not from the entity,
					// and the row is made visible on each bind.
					ViewHolder.get(view, R.id.rl_assistant_location_011).setVisibility(View.VISIBLE);;
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data011))
							.setText(getContentFromBean(ConfigUtil.getString(context,"config","personid")));

					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data0))
							.setText(getContentFromBean(entity.getIdentify()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data1))
							.setText(getContentFromBean(entity.getUnitname()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data2))
							.setText(getContentFromBean(entity
									.getInsured_date()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data3))
							.setText(getContentFromBean(entity
									.getRegiste_date()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data4))
							.setText(getContentFromBean(entity
									.getPayment_status()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data5))
							.setText(getContentFromBean(entity
									.getPay_monthnum()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data6))
							.setText(getContentFromBean(entity
									.getArr_monthnum()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data7))
							.setText(getContentFromBean(entity
									.getRetire_date()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data8))
							.setText(getContentFromBean(entity
									.getTreat_status()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data9))
							.setText(getContentFromBean(entity
									.getIssue_institution()));
					((TextView) ViewHolder.get(view, R.id.tv_insureinfo_data10))
							.setText(getContentFromBean(entity
									.getIssue_account()));
				} else if (type == Type.PaymentDetails.getType()) {
					pageType = 1;
					// 缴费明细
					Log.e("hebca","getView: 缴费明细");
					// Payment rows use the item_treatment_details layout and its tv_treatment_*
					// ids.
					view = convertView == null ? LayoutInflater.from(context).inflate(
							R.layout.item_treatment_details, null) : convertView;
					TextView title = ViewHolder.get(view, R.id.tv_treatment_title);
					// A code of "11" gives the short title. Any other code, null included, gives
					// the longer one.
					if ("11".equals(unitTypeCode)) {
						title.setText("缴费明细");
					}else{
						title.setText("基本养老保险缴费明细");
					}
					TextView more = ViewHolder.get(view, R.id.tv_treatment_more);
					// A new listener is set on every bind and replaces the one left by an earlier
					// row on a recycled view. The Intent's "id" extra is constant and never taken
					// from the entity.
					more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,PensionPaymentActivity.class);
							intent.putExtra("id","");
							context.startActivity(intent);
						}
					});
                    ((TextView) ViewHolder.get(view, R.id.tv_JFAAE002))
                            .setText(getContentFromBean(entity.getJFAAE002()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AAA115))
                            .setText(getContentFromBean(entity.getAAA115()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AAE003))
                            .setText(getContentFromBean(entity.getAAE003()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AAE180))
                            .setText(getContentFromBean(entity.getAAE180()));
					((TextView) ViewHolder.get(view, R.id.tv_AIC041))
                            .setText(getContentFromBean(entity.getAIC041()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC045))
                            .setText(getContentFromBean(entity.getAIC045()));
                    ((TextView) ViewHolder.get(view, R.id.tv_BAE152))
                            .setText(getContentFromBean(entity.getBAE152()));
                    // Same id as more above, so the link that has the listener is the view hidden
                    // here.
                    TextView tv_more = ViewHolder.get(view, R.id.tv_treatment_more);
                    View view_assistant_butie = ViewHolder.get(view, R.id.view_assistant_butie);
                    PercentRelativeLayout rl_assistant_location_butie = ViewHolder.get(
                            view, R.id.rl_assistant_location_butie);
                    // Unlike the label checks, this only tests whether a code is stored at all:
                    // any value, "11" included, shows the link and the subsidy row, and a null
                    // code hides them.
                    if (unitTypeCode != null) {
                        tv_more.setVisibility(View.VISIBLE);
                        view_assistant_butie.setVisibility(View.VISIBLE);
                        rl_assistant_location_butie.setVisibility(View.VISIBLE);
                    } else {
                        tv_more.setVisibility(View.GONE);
                        view_assistant_butie.setVisibility(View.GONE);
                        rl_assistant_location_butie.setVisibility(View.GONE);
                    }

				} else if (type == Type.TreatmentDetails.getType()) {
					pageType = 2;
					// 待遇明细
					Log.e("hebca","getView: 待遇明细");
					// Treatment rows use the item_payment_details layout and its tv_payment_* ids.
					view = convertView == null ? LayoutInflater.from(context).inflate(
							R.layout.item_payment_details, null) : convertView;

					final TextView tvTreatmentMore = ViewHolder.get(view,
							R.id.tv_payment_more);
					tvTreatmentMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,PensionTreatmentActivity.class);
							intent.putExtra("id","");
							context.startActivity(intent);
						}
					});
					((TextView) ViewHolder.get(view, R.id.tv_DYAAE002))
							.setText(getContentFromBean(entity.getDYAAE002()));
					TextView monthyljine = ViewHolder.get(view, R.id.tv_payment_jine);
					// Picks the monthly amount label from the unit type code, in the same way as
					// the payment title.
					if ("11".equals(unitTypeCode)) {
						monthyljine.setText("月发养老金");
					}else{
						monthyljine.setText("月发待遇总额");
					}
					((TextView) ViewHolder.get(view, R.id.tv_BAC466))
							.setText(getContentFromBean(entity.getBAC466()));
					((TextView) ViewHolder.get(view, R.id.tv_AIC240))
                            .setText(getContentFromBean(entity.getAIC240()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC242))
                            .setText(getContentFromBean(entity.getAIC242()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC241))
                            .setText(getContentFromBean(entity.getAIC241()));
                    // The yearly heading also switches on "11", with null taking the second text.
                    TextView tv_payment_head_sumyearmoney = ViewHolder.get(view, R.id.tv_payment_head_sumyearmoney);
					if ("11".equals(unitTypeCode)) {
						tv_payment_head_sumyearmoney.setText("离休退休退职金");
					}else{
						tv_payment_head_sumyearmoney.setText("基本退休费");
					}
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC245))
                            .setText(getContentFromBean(entity.getAIC245()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC244))
                            .setText(getContentFromBean(entity.getAIC244()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC250))
                            .setText(getContentFromBean(entity.getAIC250()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC256))
                            .setText(getContentFromBean(entity.getAIC256()));
                    ((TextView) ViewHolder.get(view, R.id.tv_BAC468))
                            .setText(getContentFromBean(entity.getBAC468()));
                    ((TextView) ViewHolder.get(view, R.id.tv_BIE062))
                            .setText(getContentFromBean(entity.getBIE062()));
                    ((TextView) ViewHolder.get(view, R.id.tv_BAZ506))
                            .setText(getContentFromBean(entity.getBAZ506()));
                    ((TextView) ViewHolder.get(view, R.id.tv_AIC263_2))
                            .setText(getContentFromBean(entity.getAIC263_2()));
					TextView more = ViewHolder.get(view, R.id.tv_payment_more);
					// Each section is a pair: a divider view plus its PercentRelativeLayout row.
					// The five, six, jijine, sumyearmoney and allmoney pairs are fetched but left
					// at whatever visibility they already have.
					View view_assistant_four = ViewHolder.get(view, R.id.view_assistant_four);
                    PercentRelativeLayout rl_assistant_location_five = ViewHolder.get(
                            view, R.id.rl_assistant_location_five);

                    View view_assistant_five = ViewHolder.get(view, R.id.view_assistant_five);
                    PercentRelativeLayout rl_assistant_location_six = ViewHolder.get(
                            view, R.id.rl_assistant_location_six);

					View view_assistant_jijine = ViewHolder.get(view, R.id.view_assistant_jijine);
					PercentRelativeLayout rl_assistant_location_jijine = ViewHolder.get(
							view, R.id.rl_assistant_location_jijine);

					View view_assistant_sumyearmoney = ViewHolder.get(view, R.id.view_assistant_sumyearmoney);
					PercentRelativeLayout rl_assistant_location_sumyearmoney = ViewHolder.get(
							view, R.id.rl_assistant_location_sumyearmoney);

					View view_assistant_yearlixi = ViewHolder.get(view, R.id.view_assistant_yearlixi);
					PercentRelativeLayout rl_assistant_location_yearlixi = ViewHolder.get(
							view, R.id.rl_assistant_location_yearlixi);

					View view_assistant_allmoney = ViewHolder.get(view, R.id.view_assistant_allmoney);
					PercentRelativeLayout rl_assistant_location_allmoney = ViewHolder.get(
							view, R.id.rl_assistant_location_allmoney);

					View view_assistant_year_total = ViewHolder.get(view, R.id.view_assistant_year_total);
					PercentRelativeLayout rl_assistant_location_year_total = ViewHolder.get(
							view, R.id.rl_assistant_location_year_total);
					//待发统筹外项目
					View view_assistant_daifatongchouwaixiangmu = ViewHolder.get(view, R.id.view_assistant_daifatongchouwaixiangmu);
					PercentRelativeLayout rl_assistant_location_daifatongchouwaixiangmu = ViewHolder.get(
							view, R.id.rl_assistant_location_daifatongchouwaixiangmu);
					//月发职业年金
					View view_assistant_yuefazhiyenianjin = ViewHolder.get(view, R.id.view_assistant_yuefazhiyenianjin);
					PercentRelativeLayout rl_assistant_location_yuefazhiyenianjin = ViewHolder.get(
							view, R.id.rl_assistant_location_yuefazhiyenianjin);
					View view_assistant_butuifajine = ViewHolder.get(view, R.id.view_assistant_butuifajine);
					PercentRelativeLayout rl_assistant_location_butuifajine = ViewHolder.get(view,R.id.rl_assistant_location_butuifajine);

					// With "11", the yearly interest and year total sections show and the other
					// three hide; any other code, null included, does the reverse. Both branches
					// set all five toggled pairs, so a recycled row never carries visibility from
					// an earlier bind.
					if ("11".equals(unitTypeCode)){
						view_assistant_yearlixi.setVisibility(View.VISIBLE);
						rl_assistant_location_yearlixi.setVisibility(View.VISIBLE);
						view_assistant_year_total.setVisibility(View.VISIBLE);
						rl_assistant_location_year_total.setVisibility(View.VISIBLE);

						view_assistant_daifatongchouwaixiangmu.setVisibility(View.GONE);
						rl_assistant_location_daifatongchouwaixiangmu.setVisibility(View.GONE);
						view_assistant_yuefazhiyenianjin.setVisibility(View.GONE);
						rl_assistant_location_yuefazhiyenianjin.setVisibility(View.GONE);
						view_assistant_butuifajine.setVisibility(View.GONE);
						rl_assistant_location_butuifajine.setVisibility(View.GONE);
					}else{
						view_assistant_yearlixi.setVisibility(View.GONE);
						rl_assistant_location_yearlixi.setVisibility(View.GONE);
						view_assistant_year_total.setVisibility(View.GONE);
						rl_assistant_location_year_total.setVisibility(View.GONE);
						//待发
						view_assistant_daifatongchouwaixiangmu.setVisibility(View.VISIBLE);
						rl_assistant_location_daifatongchouwaixiangmu.setVisibility(View.VISIBLE);
						//月发
						view_assistant_yuefazhiyenianjin.setVisibility(View.VISIBLE);
						rl_assistant_location_yuefazhiyenianjin.setVisibility(View.VISIBLE);


						view_assistant_butuifajine.setVisibility(View.VISIBLE);
						rl_assistant_location_butuifajine.setVisibility(View.VISIBLE);
					}

				} else {
					// NotData rows inflate the layout from getItemResource and show no entity
					// fields.
					view = convertView == null ? LayoutInflater.from(context).inflate(
							getItemResource(), null) : convertView;
				}
		} else {
			// Shown on every bind of a null entry, so scrolling past it again repeats the toast.
			Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
			view = convertView;
		}
		// getItemView returns the view unchanged.
		return getItemView(position, view);
	}

	/**
	 * Public, so a subclass can give a different layout for rows with no matching mark.
	 */
	public int getItemResource() {
		return R.layout.item_not_data;
	}

	private View getItemView(int position, View convertView) {
		return convertView;
	}

	/**
	 * Null or zero-length input returns the placeholder: null gives "暂无数据". A single space is not
	 * empty and is returned as it is, so blank-looking values still show.
	 */
	private String getContentFromBean(String str) {
		if (TextUtils.isEmpty(str)) {
			return "暂无数据";
		}
		if (str.equals("")) {
			return "暂无数据";
		}
		return str;
	}
}
