/*
 * Shows the user's social insurance summary screen, filling the name, sex, id card and personid
 * fields from the stored "config" preferences. Each insurance icon opens TabMainActivity with
 * selectFragment 1, and every icon except the pension one also sends a childFragmentPosition from
 * 1 to 4 so the opened screen can pick a child page. A Task can fetch fresh details from the
 * server, showing a progress dialog from onBegin until onSuccess or onException. The context saved
 * in onAttach is used for intents, preferences and dialogs, and is cast to BaseActivity to show
 * errors.
 */
package com.velvato.home.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.GetMyVelvatoRequest;
import com.velvato.service.response.GetMyVelvaToResponse;
import com.velvato.setting.activities.activities.SettingActivity;
import com.velvato.tab.TabMainActivity;
import com.velvato.task.Task;
import com.velvato.util.ConfigUtil;

/**
 * 我的社保首页fragment
 */
public class HomeFragment extends Fragment {
    /**
     * Set in onAttach; onCreateView and the task read it, so they must run after the fragment is
     * attached.
     */
    private Context mContext;
    private TextView dzzd_username;
    private TextView dzzd_sex;
    private TextView dzzd_idcard;
    private TextView dzzd_sbcardno;
    private TextView tvtitle;
    private ImageView dzzd_yanglao;
    /**
     * Created by startLoading and cancelled by stopLoading, so startLoading must have run before
     * stopLoading is called.
     */
    private ProgressDialog mLoadingDialog;
    private ImageView dzzd_yiliao;
    private ImageView dzzd_shiye;
    private ImageView dzzd_gongshang;
    private ImageView dzzd_shengyu;
    private String unittypecode;
    private TextView tvPension;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dzzdlayout2, container, false);
        // Hides the title line of the inflated layout on this screen.
        view.findViewById(R.id.title_line).setVisibility(View.GONE);

        tvtitle = ((TextView) view.findViewById(R.id.tv_title));
        tvtitle.setText("我的社保");


        ImageView addsbzm = (ImageView) view.findViewById(R.id.bt_addsbzm);
        addsbzm.setVisibility(View.VISIBLE);
        addsbzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
            }
        });

        dzzd_yanglao = (ImageView) view.findViewById(R.id.dzzd_yanglao);
        dzzd_yanglao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TabMainActivity.class);
                // The pension icon sends no childFragmentPosition, leaving the opened screen to
                // choose its default child page.
                intent.putExtra("selectFragment", 1);
                startActivity(intent);
            }
        });




        tvPension = ((TextView) view.findViewById(R.id.tv_homefragment_pension));
        unittypecode = ConfigUtil.getString(mContext,"config","unittypecode");
        Log.e("wk","unittypecode="+unittypecode);
        // Only the exact code "11" selects the enterprise pension label; null, empty or any other
        // code shows the government and public institution pension label.
        if(unittypecode!=null&&unittypecode.equals("11")){
            tvPension.setText("企业养老");
        }else{
            tvPension.setText("机关事业养老");
        }

        dzzd_yiliao = (ImageView) view.findViewById(R.id.dzzd_yiliao);
        dzzd_yiliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TabMainActivity.class);
                intent.putExtra("selectFragment", 1);
                intent.putExtra("childFragmentPosition", 1);
                startActivity(intent);
            }
        });


        dzzd_shiye = (ImageView) view.findViewById(R.id.dzzd_shiye);
        dzzd_shiye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TabMainActivity.class);
                intent.putExtra("selectFragment", 1);
                intent.putExtra("childFragmentPosition", 2);
                startActivity(intent);
            }
        });

        dzzd_gongshang = (ImageView) view.findViewById(R.id.dzzd_gongshang);
        dzzd_gongshang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TabMainActivity.class);
                intent.putExtra("selectFragment", 1);
                intent.putExtra("childFragmentPosition", 3);
                startActivity(intent);
            }
        });

        dzzd_shengyu = (ImageView) view.findViewById(R.id.dzzd_shengyu);
        dzzd_shengyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TabMainActivity.class);
                intent.putExtra("selectFragment", 1);
                intent.putExtra("childFragmentPosition", 4);
                startActivity(intent);
            }
        });

        dzzd_username = (TextView) view.findViewById(R.id.dzzd_username);
        dzzd_sex = (TextView) view.findViewById(R.id.dzzd_sex);
        dzzd_idcard = (TextView) view.findViewById(R.id.dzzd_idcard);
        dzzd_sbcardno = (TextView) view.findViewById(R.id.dzzd_sbcardno);
        // These fields show whatever is stored under these keys in the config preferences, with no
        // network call.
        dzzd_username.setText(ConfigUtil.getString(mContext,"config","userName"));
        dzzd_sex.setText(ConfigUtil.getString(mContext,"config","sex"));
        dzzd_idcard.setText(ConfigUtil.getString(mContext,"config","idcard"));
        // The card number field dzzd_sbcardno is filled from the personid preference, not from a
        // separate key.
        dzzd_sbcardno.setText(ConfigUtil.getString(mContext,"config","personid"));
        return view;
    }

    /**
     * 获取个人信息
     */
    Task getMysbBaseInfoTask = new Task() {
        // Filled in doBackground and read in onSuccess, carrying the server reply between the two
        // phases.
        private GetMyVelvaToResponse response;


        @Override
        protected void onBegin() {
            super.onBegin();
            // The dialog is opened before the background work, so stopLoading in either outcome
            // has a dialog to cancel.
            startLoading("加载中，请稍候...");

        }

        @Override
        protected int doBackground() throws Exception {
            GetMyVelvatoRequest request = new GetMyVelvatoRequest();
            // The request's socialno is filled from the idcard preference.
            request.setSocialno(ConfigUtil.getString(mContext,"config","idcard"));
            response = ServerManager.getManager(mContext).getMyVelvaToInfo(request);
            // Reports success whenever the call returns; failures reach onException only as thrown
            // exceptions.
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            // Name and id card come from the response, while sex and card number are set to fixed
            // text.
            dzzd_username.setText(response.getName());
            dzzd_sex.setText("男");
            dzzd_idcard.setText(response.getSocialno());
            dzzd_sbcardno.setText("324222");
        }

        @Override
        protected void onException(Exception e) {
            stopLoading();
            // OnlineException is shown through getDetailMessage, and other exceptions through
            // getMessage; both need the host context to be a BaseActivity for the cast to succeed.
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    protected void startLoading(String msg) {
        // ProgressDialog.show creates and displays the dialog at once, and the reference is kept
        // so stopLoading can cancel it.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", msg);
    }

    protected void stopLoading() {
        mLoadingDialog.cancel();
    }

}
