/*
 * Defines a bill page whose list shows the empty-state text from the moment it is created. Its
 * Task, when run, opens a progress dialog in onBegin and sends the stored id card and unit type
 * code to the server in doBackground. In onSuccess it closes the dialog and hands the datas field
 * to the adapter. The server response passes from doBackground to onSuccess through a shared
 * field, and error tips require the host activity to be a BaseActivity.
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

public class ShengyuBillFragment extends Fragment {
    //社保账单查询
    private Context mContext;
    private SocialSecurityBillAdapter mAdapter;
    private List<SocialSecurityEntity> datas;
    private ListView mListView;
    private TextView tv_none;
    /**
     * Row labels indexed by position; onSuccess reads index 0.
     */
    private String[] titles = {"参保信息", "缴费明细", "待遇明细",};
    private ProgressDialog mLoadingDialog;
    /**
     * Shared between doBackground and onSuccess. It starts non-null and is replaced only when the
     * server call returns.
     */
    GetSbzdBaseInfoResponse getSbzdBaseInfoResponse = new GetSbzdBaseInfoResponse();
    Task getSbzdBaseInfoTask = new Task() {


        @Override
        protected void onBegin() {

            super.onBegin();

            // Dialog errors are printed and ignored, so onBegin itself never throws.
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

                // Only the id card and unit type code from the "config" store are set; the
                // request's other fields keep whatever GetSbzdListRequest starts them with.
                String idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String unittypecode = ConfigUtil.getString(mContext, "config", "unittypecode");


                GetSbzdListRequest sbzdRequest = new GetSbzdListRequest();


                sbzdRequest.setSocialno(idcard);
                sbzdRequest.setUnittypecode(unittypecode);

                sbzdRequest.setChannel(ConfigUtil.CHANNEL);

                // The current time string from StringUtil.getTime is passed through
                // AndroidDes.encryptDES with ConfigUtil.mobileCode before it is sent.
                sbzdRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));

                getSbzdBaseInfoResponse = ServerManager.getManager(mContext).getSbzdBaseInfo(sbzdRequest);

            } catch (final Exception e) {
                // Errors are not rethrown. The dialog close and error tip are posted with
                // runOnUiThread because they touch views, and an OnlineException supplies its
                // detail message in place of getMessage.
                e.printStackTrace();

                // 出错时在UI线程关闭弹窗并提示
                if (e instanceof OnlineException) {

                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Logger.e("关闭了");
                            ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
                        }
                    });
                } else {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Logger.e("关闭了");
                            ((BaseActivity) mContext).showErrorTip(e.getMessage());

                        }
                    });
                }


            }

            // Returns RESULT_SUCCESS whether or not the request failed.
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            Logger.e("关闭了");
            try {
                // The null branch is reached only when the server call returned null, because a
                // failed call leaves the field at its previous non-null value.
                if (getSbzdBaseInfoResponse != null) {

                    getSbzdBaseInfoResponse.getData();

                    SocialSecurityEntity entity = new SocialSecurityEntity();
                    entity.setMark(titles[0]);

                    // The adapter receives the datas field as it stands; any exception here is
                    // printed by the catch below.
                    mAdapter.setData(datas);

                } else {
                    tv_none.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onException(Exception e) {
            stopLoading();
            Logger.e("关闭了");
            if (e instanceof OnlineException) {

                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());

            }
            e.printStackTrace();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mContentView = inflater.inflate(R.layout.fragment_social_security_bill, container, false);


        mListView = (ListView) mContentView.findViewById(R.id.lv_list);

        tv_none = (TextView) mContentView.findViewById(R.id.tv_none);
        // The empty-state text is made visible as soon as the view exists, and no code in this
        // class hides it again.
        tv_none.setVisibility(View.VISIBLE);
        // The adapter is built from getActivity, while the dialog and config reads use mContext
        // from onAttach.
        mAdapter = new SocialSecurityBillAdapter(getActivity());
        mListView.setAdapter(mAdapter);





        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the dialog, config reads and BaseActivity casts.
        this.mContext = context;
    }


    /**
     * 显示Progress Dialog对话框
     */
    public void startLoading(String msg) {
        // Shows the dialog immediately and keeps the reference that stopLoading cancels; a second
        // call replaces the reference.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", msg);
    }

    /**
     * 停止显示Progress Dialog对话框
     */
    public void stopLoading() {
        // mLoadingDialog is dereferenced directly, so startLoading must have run first; the
        // isShowing check makes a repeat call after the dialog has closed do nothing.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

}
