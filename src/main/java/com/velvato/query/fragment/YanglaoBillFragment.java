/*
 * Fetches one person's records from the server and lists them as three titled rows through a
 * YanglaoBillAdapter. onCreateView reads unittypecode from config, binds the list and submits
 * getSbzdBaseInfoTask. The task shows a progress dialog and sends a GetSbzdListRequest that also
 * carries personid and type "1". In onSuccess it splits the first returned record into three
 * SocialSecurityEntity rows marked titles[0], titles[1] and titles[2], or shows tv_none when the
 * response is null. mContext comes from onAttach, is used by every step and is cast to
 * BaseActivity for error tips.
 */
package com.velvato.query.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hebca.crypto.enroll.OnlineException;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.query.adapter.YanglaoBillAdapter;
import com.velvato.query.models.SocialSecurityEntity;
import com.velvato.service.ServerManager;
import com.velvato.service.request.GetSbzdListRequest;
import com.velvato.service.response.GetSbzdBaseInfoResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class YanglaoBillFragment extends Fragment {

    private List<SocialSecurityEntity> datas;
    private String[] titles = new String[]{"参保信息", "缴费明细", "待遇明细"};

    private Context mContext;
    private String unittypecode;

    private ListView mListView;
    private TextView  tv_none;
    private YanglaoBillAdapter mAdapter;
    private ProgressDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here on the UI thread rather than in doBackground; mContext is already set because
        // onAttach precedes onCreateView.
        unittypecode = ConfigUtil.getString(mContext, "config", "unittypecode");
        View view = inflater.inflate(R.layout.fragment_social_security_bill, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_list);
        tv_none=(TextView) view.findViewById(R.id.tv_none);
        mAdapter = new YanglaoBillAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Skips submission only while a submitted run has not yet finished, so recreating the view
        // does not queue a second request.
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
     * Initialised to an empty response, not null, and overwritten only when getSbzdBaseInfo
     * returns, so after a failed call the previous value stays.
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
                String personid = ConfigUtil.getString(mContext, "config", "personid");
                // Concatenating with the empty string logs a missing personid as the text "null".
                Log.e("persionid",""+personid);
                GetSbzdListRequest request = new GetSbzdListRequest();
                request.setPersionid(personid);
                request.setSocialno(socialno);
                request.setUnittypecode(unittypecode);
                request.setChannel(ConfigUtil.CHANNEL);
                // The timestamp from StringUtil.getTime is sent encrypted by AndroidDes.encryptDES
                // with ConfigUtil.mobileCode.
                String time = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
                request.setTimestamp(time);
                request.setType("1");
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
            // Returned after the catch too, so the result is RESULT_SUCCESS whether or not the
            // request went through.
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            Logger.e("关闭了");
            try {
                if (getSbzdBaseInfoResponse != null) {
                    // Every row is built from data.get(0) alone, so any later records are ignored.
                    // If data is null or empty, the first get throws and the catch below prints
                    // it. The adapter and tv_none then stay as they were.
                    List<SocialSecurityEntity> data = getSbzdBaseInfoResponse.getData();
                SocialSecurityEntity entity = new SocialSecurityEntity();
                // First row, marked titles[0], holds the identity, unit, date, payment, treatment
                // and issue fields of the record.
                entity.setMark(titles[0]);
                entity.setIdentify(data.get(0).getIdentify());
                entity.setUnitname(data.get(0).getUnitname());
                entity.setInsured_date(data.get(0).getInsured_date());
                entity.setRegiste_date(data.get(0).getRegiste_date());
                entity.setPayment_status(data.get(0).getPayment_status());
                entity.setPay_monthnum(data.get(0).getPay_monthnum());
                entity.setArr_monthnum(data.get(0).getArr_monthnum());
                entity.setRetire_date(data.get(0).getRetire_date());
                entity.setTreat_status(data.get(0).getTreat_status());
                entity.setIssue_institution(data.get(0).getIssue_institution());
                entity.setIssue_account(data.get(0).getIssue_account());
                // Second row, marked titles[1], takes the seven fields from JFAAE002 through
                // BAE152 of the same record.
                SocialSecurityEntity entity1 = new SocialSecurityEntity();
                entity1.setMark(titles[1]);
                entity1.setJFAAE002(data.get(0).getJFAAE002());
                entity1.setAAA115(data.get(0).getAAA115());
                entity1.setAAE003(data.get(0).getAAE003());
                entity1.setAAE180(data.get(0).getAAE180());
                entity1.setAIC041(data.get(0).getAIC041());
                entity1.setAIC045(data.get(0).getAIC045());
                entity1.setBAE152(data.get(0).getBAE152());
                // Third row, marked titles[2], takes the thirteen fields from DYAAE002 through
                // AIC263_2.
                SocialSecurityEntity entity2 = new SocialSecurityEntity();
                entity2.setMark(titles[2]);
                entity2.setDYAAE002(data.get(0).getDYAAE002());
                entity2.setBAC466(data.get(0).getBAC466());
                entity2.setAIC240(data.get(0).getAIC240());
                entity2.setAIC242(data.get(0).getAIC242());
                entity2.setAIC241(data.get(0).getAIC241());
                entity2.setAIC245(data.get(0).getAIC245());
                entity2.setAIC244(data.get(0).getAIC244());
                entity2.setAIC250(data.get(0).getAIC250());
                entity2.setAIC256(data.get(0).getAIC256());
                entity2.setBAC468(data.get(0).getBAC468());
                entity2.setBIE062(data.get(0).getBIE062());
                entity2.setBAZ506(data.get(0).getBAZ506());
                entity2.setAIC263_2(data.get(0).getAIC263_2());
                // A fresh list is built on each call, so the adapter is given exactly these three
                // rows in title order.
                datas = new ArrayList<>();
                datas.add(entity);
                datas.add(entity1);
                datas.add(entity2);
                mAdapter.setData(datas);
            }else {
                // Reached only for a null response; an empty data list throws above instead and
                // never gets here.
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

        // Each call creates and shows a new ProgressDialog, and the field keeps only the latest
        // one.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", message);
    }

    public void stopLoading() {
        // The null check covers a call made before any dialog was opened, and isShowing makes a
        // repeat call after the error runnable do nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }
}
