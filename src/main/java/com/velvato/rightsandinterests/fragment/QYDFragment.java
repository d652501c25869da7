/*
 * Builds the "社保权益单" screen: a ViewPager of five insurance-type 权益单 fragments with a row of five
 * tab TextViews. Tab index i, page i and textViews index i all refer to the same type, so the
 * three orders must stay aligned. Clicking a tab moves the pager, and a page change recolours the
 * old and new tabs. initViews must run before initEvents and initPages because both use the views
 * it looks up. The value set through setChildFragmentPosition before the view is created picks the
 * first page shown.
 */
package com.velvato.rightsandinterests.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvato.R;
import com.velvato.query.adapter.SocialSecurityPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class QYDFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private ViewPager vpList;
	private TextView tvTitle;
	private TextView ivBack;
	private TextView tvPension;
	private TextView tvMedicalTreatment;
	private TextView tvUnemployment;
	private TextView tvInjuryOnJob;
	private TextView tvBirth;
	private SocialSecurityPageAdapter adapter;

	private List<TextView> textViews;
	/**
	 * Index of the tab currently coloured as selected; it starts at 0 to match the pager's first
	 * page.
	 */
	private int prePage = 0;

	/**
	 * The page shown when the view is created; setting it later only takes effect the next time
	 * the view is created.
	 */
	private int rightchildFragmentPosition = 0;

	public int getRightChildFragmentPosition() {
		return rightchildFragmentPosition;
	}

	public void setChildFragmentPosition(int rightchildFragmentPosition) {
		this.rightchildFragmentPosition = rightchildFragmentPosition;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right_list, container, false);
		initViews(view);
		initEvents();
		initPages();
		// This runs after the page-change listener is added, so a non-zero position also recolours
		// the tabs through onPageSelected.
		vpList.setCurrentItem(rightchildFragmentPosition);
		return view;
	}

	/**
	 * 注册点击事件
	 */
	private void initEvents() {
		tvPension.setOnClickListener(this);
		tvMedicalTreatment.setOnClickListener(this);
		tvUnemployment.setOnClickListener(this);
		tvInjuryOnJob.setOnClickListener(this);
		tvBirth.setOnClickListener(this);
	}

	/**
	 * 页卡切换
	 */
	private void initPages() {
		// Insertion order fixes the page indexes 0 to 4 used by onClick and textViews.
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new YanglaoProfFragment());
		list.add(new YiliaoProfFragment());
		list.add(new ShiyeProfFragment());
		list.add(new GongshangProfFragment());
		list.add(new ShengyuProfFragment());
		adapter = new SocialSecurityPageAdapter(getChildFragmentManager(), list);
		vpList.setAdapter(adapter);
		vpList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// For example, moving from page 0 to page 3 turns tab 0 gray and tab 3 blue, then
				// sets prePage to 3.
				textViews.get(prePage)
						.setTextColor(getResources().getColor(R.color.text_gray));
				textViews.get(position)
						.setTextColor(getResources().getColor(R.color.background_bluecolor));
				prePage = position;
			}
		});
	}

	/**
	 * 初始化变量
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		tvTitle = ((TextView) view.findViewById(R.id.tv_title));
		tvTitle.setText("社保权益单");
		ivBack = (TextView) view.findViewById(R.id.iv_back);
		vpList = (ViewPager) view.findViewById(R.id.vp_right_list);
		tvPension = (TextView) view.findViewById(R.id.tv_right_pension);
		tvMedicalTreatment = (TextView) view
				.findViewById(R.id.tv_right_medical_treatment);
		tvUnemployment = (TextView) view.findViewById(R.id.tv_right_unemployment);
		tvInjuryOnJob = (TextView) view.findViewById(R.id.tv_right_injury_onjob);
		tvBirth = (TextView) view.findViewById(R.id.tv_right_birth);
		// Same order as the pages in initPages.
		textViews = new ArrayList<TextView>();
		textViews.add(tvPension);
		textViews.add(tvMedicalTreatment);
		textViews.add(tvUnemployment);
		textViews.add(tvInjuryOnJob);
		textViews.add(tvBirth);
	}

	@Override
	public void onClick(View view) {
		// Each tab id selects its fixed page index; any other id is ignored.
		switch (view.getId()) {
		case R.id.tv_right_pension:
			vpList.setCurrentItem(0);
			break;
		case R.id.tv_right_medical_treatment:
			vpList.setCurrentItem(1);
			break;
		case R.id.tv_right_unemployment:
			vpList.setCurrentItem(2);
			break;
		case R.id.tv_right_injury_onjob:
			vpList.setCurrentItem(3);
			break;
		case R.id.tv_right_birth:
			vpList.setCurrentItem(4);
			break;
		default:
			break;
		}
	}
}
