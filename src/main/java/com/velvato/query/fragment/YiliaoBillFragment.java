/*
 * Displays records from the server in a ListView through a SocialSecurityBillAdapter, with tv_none
 * made visible as soon as the view is built. onCreateView inflates the layout and binds the
 * adapter. The getSbzdBaseInfoTask field carries the fetch flow: it opens a progress dialog in
 * onBegin and sends a GetSbzdListRequest built from stored config in doBackground. In onSuccess it
 * passes the response's data list straight to the adapter. mContext comes from onAttach, is used
 * by all of these steps and is cast to BaseActivity for error tips.
 */
package com.velvato.query.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hebca.crypto.enroll.OnlineException;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.query.adapter.SocialSecurityBillAdapter;
import com.velvato.query.models.SocialSecurityEntity;
import com.velvato.service.ServerManager;
import com.velvato.service.request.GetSbzdListRequest;
import com.velvato.service.response.GetSbzdBaseInfoResponse;
import com.velvato.task.Task;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.List;

public class YiliaoBillFragment extends Fragment {

    private List<SocialSecurityEntity> datas;
    private String[] titles = new String[]{"参保信息", "缴费明细", "待遇明细"};

    private Context mContext;

    private ListView mListView;
    private TextView tv_none;
    private SocialSecurityBillAdapter mAdapter;
    private ProgressDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_security_bill, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_list);
        tv_none=(TextView) view.findViewById(R.id.tv_none);
        // Set visible before any data arrives; onSuccess sets it visible again for a null
        // response, and no code in this class hides it.
        tv_none.setVisibility(View.VISIBLE);
        mAdapter = new SocialSecurityBillAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Starts as an empty response, not null, and is overwritten only when getSbzdBaseInfo returns,
     * so a failed call leaves the earlier value in place.
     */
    GetSbzdBaseInfoResponse getSbzdBaseInfoResponse =  new GetSbzdBaseInfoResponse();
    Task getSbzdBaseInfoTask = new Task() {
        @Override
        protected void onBegin() {
            super.onBegin();
            try {

                startLoading("加载中，请稍候...");
                Logger.e("弹窗了");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                String socialno = ConfigUtil.getString(mContext, "config", "idcard");
                String unittypecode = ConfigUtil.getString(mContext, "config", "unittypecode");

                GetSbzdListRequest request = new GetSbzdListRequest();
                request.setSocialno(socialno);
                request.setUnittypecode(unittypecode);
                request.setChannel(ConfigUtil.CHANNEL);
                // The timestamp from StringUtil.getTime is encrypted by AndroidDes.encryptDES with
                // ConfigUtil.mobileCode before it is set on the request.
                String time = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
                request.setTimestamp(time);
                getSbzdBaseInfoResponse = ServerManager.getManager(mContext).getSbzdBaseInfo(request);
            }catch (Exception e){
                e.printStackTrace();
                // The catch runs on the background thread, so closing the dialog and showing the
                // error tip are posted with runOnUiThread; an OnlineException shows its detail
                // message, and other exceptions their getMessage text.
                if(e instanceof OnlineException){
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Logger.e("关闭了");
                            ((BaseActivity)mContext).showErrorTip(((OnlineException) e).getDetailMessage());
                        }
                    });

                }else {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Logger.e("关闭了");
                            ((BaseActivity)mContext).showErrorTip(e.getMessage());
                        }


                    });
                }
            }
            // Also reached after the catch, so the method returns RESULT_SUCCESS whether or not
            // the call succeeded; the error has already been shown.
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            Logger.e("关闭了");
            try {
                if (getSbzdBaseInfoResponse != null) {
                    // The data list goes to the adapter as returned, with no reshaping, so a null
                    // list is passed on as null.
                    datas = getSbzdBaseInfoResponse.getData();
                SocialSecurityEntity entity = new SocialSecurityEntity();
                entity.setMark(titles[0]);
                mAdapter.setData(datas);
            }else {
                tv_none.setVisibility(View.VISIBLE);
            }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onException(Exception e) {
            stopLoading();
            Logger.e("关闭了");
            if(e instanceof OnlineException){
                ((BaseActivity)mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            }else {
                ((BaseActivity)mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();

        }
    };


    public void startLoading(String message) {

        // Each call shows a new ProgressDialog, and the field keeps only the latest one.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", message);
    }

    public void stopLoading() {
        // The isShowing check makes a second call do nothing once the error runnable has already
        // cancelled the dialog.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }
}
