/*
 * Hosts five social security bill pages in a ViewPager, with a row of five tab labels above it.
 * onCreateView finds the views, wires label clicks, builds the pages and then jumps to
 * childFragmentPosition. Clicking a label selects its page, and each page change recolours the
 * labels. The label order in textViews, the fragment order in initPages and the indexes in onClick
 * must stay aligned.
 */
package com.velvato.query.fragment;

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

public class QueryFragment extends Fragment implements View.OnClickListener {
    private TextView tvBirth;
    private TextView tvInjuryOnJob;
    private TextView tvUnemployment;
    private TextView tvMedicalTreatment;
    private TextView tvPension;
    private TextView ivBack;
    private TextView tvTitle;
    private ViewPager vpList;
    private List<TextView> textViews;
    private Context mContext;
    private SocialSecurityPageAdapter adapter;
    /**
     * Index of the currently highlighted label; it starts at 0 to match the pager's first page.
     */
    private int prePage =0;

    // 打开时默认显示的子页面位置
    private int childFragmentPosition = 0;

    public int getChildFragmentPosition() {
        return childFragmentPosition;
    }

    /**
     * The value is read only in onCreateView, so this must be called before the view is created to
     * take effect.
     */
    public void setChildFragmentPosition(int childFragmentPosition) {
        this.childFragmentPosition = childFragmentPosition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public QueryFragment() {
        // 空白的构造方法供系统重新创建fragment时调用
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query_list, container, false);
        initViews(view);
        initEvents();
        initPages();
        // Called after the adapter and the page listener are set, so a start position other than 0
        // goes through onPageSelected and highlights its label.
        vpList.setCurrentItem(childFragmentPosition);

        return view;
    }


    private void initEvents() {
        tvPension.setOnClickListener(this);
        tvMedicalTreatment.setOnClickListener(this);
        tvUnemployment.setOnClickListener(this);
        tvInjuryOnJob.setOnClickListener(this);
        tvBirth.setOnClickListener(this);
    }

    private void initPages() {

        // List positions 0 to 4 are the page indexes; they must match the label order in textViews
        // and the numbers used in onClick.
        List<Fragment> list = new ArrayList<>();
        list.add(new YanglaoBillFragment());
        list.add(new YiliaoBillFragment());
        list.add(new ShiyeBillFragment());
        list.add(new GongshangBillFragment());
        list.add(new ShengyuBillFragment());


        // getChildFragmentManager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        adapter = new SocialSecurityPageAdapter(getChildFragmentManager(), list);
        vpList.setAdapter(adapter);
        vpList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to page 3 greys textViews[0], colours textViews[3]
                // blue and stores 3 in prePage for the next change.
                textViews.get(prePage).setTextColor(getResources().getColor(R.color.text_gray));
                textViews.get(position).setTextColor(getResources().getColor(R.color.background_bluecolor));
                prePage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("社保账单");
        ivBack = (TextView) view.findViewById(R.id.iv_back);
        vpList = (ViewPager) view.findViewById(R.id.vp_list);
        tvPension = (TextView) view.findViewById(R.id.tv_pension);
        tvMedicalTreatment = (TextView) view.findViewById(R.id.tv_medical_treatment);
        tvUnemployment = (TextView) view.findViewById(R.id.tv_unemployment);
        tvInjuryOnJob = (TextView) view.findViewById(R.id.tv_injury_onjob);
        tvBirth = (TextView) view.findViewById(R.id.tv_birth);
        // Filled in the same order as the pages in initPages, which onPageSelected relies on when
        // it indexes by position.
        textViews = new ArrayList<>();
        textViews.add(tvPension);
        textViews.add(tvMedicalTreatment);
        textViews.add(tvUnemployment);
        textViews.add(tvInjuryOnJob);
        textViews.add(tvBirth);
    }

    @Override
    public void onClick(View v) {
        // Each label maps to a fixed page index, and any other view id is ignored; setCurrentItem
        // then fires onPageSelected, which updates the highlight.
        switch (v.getId()) {
            case R.id.tv_pension:
                vpList.setCurrentItem(0);
                break;
            case R.id.tv_medical_treatment:
                vpList.setCurrentItem(1);
                break;
            case R.id.tv_unemployment:
                vpList.setCurrentItem(2);
                break;
            case R.id.tv_injury_onjob:
                vpList.setCurrentItem(3);
                break;
            case R.id.tv_birth:
                vpList.setCurrentItem(4);
                break;
        }
    }
}
