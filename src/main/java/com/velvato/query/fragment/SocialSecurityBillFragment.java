/*
 * Shows a list of records fetched from the server in a ListView bound to a
 * SocialSecurityBillAdapter. onCreateView builds the list and submits getSbzdBaseInfoTask. That
 * task opens a progress dialog in onBegin, then builds and sends a GetSbzdListRequest from stored
 * config values in doBackground. In onSuccess it hands the response's data list, unchanged, to the
 * adapter. mContext is set in onAttach and used at every step; the error paths cast it to
 * BaseActivity, and onAttach runs before onCreateView, so it is set before the task is submitted.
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
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.List;

public class SocialSecurityBillFragment extends Fragment {

    private List<SocialSecurityEntity> datas;
    private String[] titles = new String[]{"参保信息", "缴费明细", "待遇明细"};

    private Context mContext;

    private ListView mListView;
    private SocialSecurityBillAdapter mAdapter;
    private ProgressDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_security_bill, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mAdapter = new SocialSecurityBillAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Submits when the task was never submitted or its last run has finished, so recreating
        // the view while a run is still in progress does not queue a second request.
        if (!getSbzdBaseInfoTask.isSubmited()||getSbzdBaseInfoTask.isFinished()){
            TaskManager.getManager().submit(getSbzdBaseInfoTask);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Starts as an empty response rather than null, and doBackground replaces it only when the
     * server call returns, so after a failed call it still holds the previous object.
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
                // The timestamp is the StringUtil.getTime value passed through
                // AndroidDes.encryptDES with ConfigUtil.mobileCode, so the request carries it
                // encrypted rather than as plain text.
                String time = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
                request.setTimestamp(time);
                getSbzdBaseInfoResponse = ServerManager.getManager(mContext).getSbzdBaseInfo(request);
            }catch (Exception e){
                e.printStackTrace();
                // doBackground runs off the UI thread, so closing the dialog and showing the tip
                // are posted with runOnUiThread; an OnlineException supplies its detail message,
                // and any other exception its getMessage text.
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
            // Also reached after the catch, so a failed request still returns RESULT_SUCCESS; the
            // error has already been shown by the posted runnable.
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            Logger.e("关闭了");
            try {
                if (getSbzdBaseInfoResponse != null) {
                datas = getSbzdBaseInfoResponse.getData();
                SocialSecurityEntity entity = new SocialSecurityEntity();
                mAdapter.setData(datas);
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

        // ProgressDialog.show creates and shows a new dialog on each call, and the field keeps
        // only the latest one.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", message);
    }

    public void stopLoading() {
        // The isShowing check makes a second call do nothing, for example after the error runnable
        // has already cancelled the dialog.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }
}
