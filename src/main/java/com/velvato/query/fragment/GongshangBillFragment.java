/*
 * Loads one person's social security bill in the background and shows it as three titled rows in a
 * list. On view creation the fragment submits a Task. Its onBegin opens a progress dialog. Its
 * doBackground builds a request from the id card, unit type code and person id stored under
 * "config" and calls the server. Its onSuccess splits the first returned record into three
 * entities for the adapter. The response passes from doBackground to onSuccess through a shared
 * field, and every result path closes the dialog through stopLoading.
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
import com.velvato.query.adapter.GongshangBillAdapter;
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

public class GongshangBillFragment extends Fragment {
    //社保账单查询
    private Context mContext;
    private GongshangBillAdapter mAdapter;
    /**
     * Rebuilt on each successful load as exactly three entries, in titles order.
     */
    private List<SocialSecurityEntity> datas;
    private ListView mListView;
    private TextView tv_none;
    /**
     * Row labels in display order; onSuccess reads indexes 0 to 2, so this array needs at least
     * three entries.
     */
    private String[] titles = {"参保明细", "事故明细", "待遇明细",};
    private ProgressDialog mLoadingDialog;
    /**
     * Written in doBackground and read in onSuccess. It starts as a non-null empty response, and a
     * failed call leaves the previous value in place, so onSuccess reaches its null branch only
     * when the server call itself returned null.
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

                // These values are read from the "config" store on every run, so a change there
                // takes effect on the next submission.
                String idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String unittypecode = ConfigUtil.getString(mContext, "config", "unittypecode");
                String personid = ConfigUtil.getString(mContext, "config", "personid");

                GetSbzdListRequest sbzdRequest = new GetSbzdListRequest();

                sbzdRequest.setPersionid(personid);
                sbzdRequest.setSocialno(idcard);
                sbzdRequest.setUnittypecode(unittypecode);
                sbzdRequest.setType("2");

                sbzdRequest.setChannel(ConfigUtil.CHANNEL);

                // The timestamp is the current time string from StringUtil.getTime, passed through
                // AndroidDes.encryptDES with ConfigUtil.mobileCode before sending.
                sbzdRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));

                getSbzdBaseInfoResponse = ServerManager.getManager(mContext).getSbzdBaseInfo(sbzdRequest);

            } catch (final Exception e) {
                // Failures are handled here rather than propagated. The dialog close and error tip
                // are posted with runOnUiThread because they touch views, and an OnlineException
                // supplies its detail message instead of getMessage. The host activity must be a
                // BaseActivity for these casts.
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
                if (getSbzdBaseInfoResponse != null) {

                    // Only the first record is read; an empty list makes get(0) throw, which the
                    // catch below prints, leaving the adapter's current rows unchanged.
                    List<SocialSecurityEntity> data = getSbzdBaseInfoResponse.getData();

                    // The first record is split into three entities, each carrying a different
                    // subset of its fields and a mark from titles, so one record yields three list
                    // rows labelled titles[0], titles[1] and titles[2] in that order.
                    SocialSecurityEntity entity = new SocialSecurityEntity();
                    entity.setMark(titles[0]);
                    entity.setAAC001(data.get(0).getAAC001());
                    entity.setAAC003(data.get(0).getAAC003());
                    entity.setAAC004(data.get(0).getAAC004());
                    entity.setAAC002(data.get(0).getAAC002());
                    entity.setAAC009(data.get(0).getAAC009());
                    entity.setAAC010(data.get(0).getAAC010());
                    entity.setAAE007(data.get(0).getAAE007());
                    entity.setAAE006(data.get(0).getAAE006());
                    entity.setAAC012(data.get(0).getAAC012());

                    SocialSecurityEntity entity1 = new SocialSecurityEntity();
                    entity1.setMark(titles[1]);
                    entity1.setALC020(data.get(0).getALC020());
                    entity1.setALC027(data.get(0).getALC027());
                    entity1.setALC026(data.get(0).getALC026());
                    entity1.setALC030(data.get(0).getALC030());
                    entity1.setALC031(data.get(0).getALC031());
                    entity1.setALC033(data.get(0).getALC033());
                    entity1.setALA040(data.get(0).getALA040());


                    SocialSecurityEntity entity2 = new SocialSecurityEntity();
                    entity2.setMark(titles[2]);

                    entity2.setAAE002(data.get(0).getAAE002());
                    entity2.setALC112(data.get(0).getALC112());
                    entity2.setALC114(data.get(0).getALC114());
                    entity2.setALCA12(data.get(0).getALCA12());
                    entity2.setALCA05(data.get(0).getALCA05());
                    entity2.setALCA06(data.get(0).getALCA06());
                    entity2.setALCA08(data.get(0).getALCA08());
                    entity2.setALC111(data.get(0).getALC111());
                    entity2.setALCA33(data.get(0).getALCA33());
                    entity2.setALCA04(data.get(0).getALCA04());
                    entity2.setALC113(data.get(0).getALC113());
                    entity2.setALCA17(data.get(0).getALCA17());
                    entity2.setALCA16(data.get(0).getALCA16());
                    entity2.setALCA15(data.get(0).getALCA15());

                    // A fresh list replaces the previous one, so reloading does not accumulate
                    // rows.
                    datas = new ArrayList<>();
                    datas.add(entity);
                    datas.add(entity1);
                    datas.add(entity2);

                    mAdapter.setData(datas);

                } else {
                    // Reached only when the server call returned null; otherwise tv_none keeps
                    // whatever visibility the layout gave it.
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

        // Submits only if the task was never submitted or has already finished, so recreating the
        // view while a load is in flight does not queue the same task twice.
        if (!getSbzdBaseInfoTask.isSubmited() || getSbzdBaseInfoTask.isFinished()) {
            TaskManager.getManager().submit(getSbzdBaseInfoTask);
        }
        // mContext comes from onAttach, which the framework runs before onCreateView.
        mAdapter = new GongshangBillAdapter(mContext);
        mListView.setAdapter(mAdapter);



        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialog, the config reads, the adapter and the BaseActivity casts.
        this.mContext = context;
    }


    /**
     * 显示Progress Dialog对话框
     */
    public void startLoading(String msg) {
        // ProgressDialog.show creates and displays the dialog at once; each call replaces the
        // reference, so stopLoading only reaches the most recent dialog.
        mLoadingDialog = ProgressDialog.show(mContext, "提示", msg);
    }

    /**
     * 停止显示Progress Dialog对话框
     */
    public void stopLoading() {
        // mLoadingDialog stays null until startLoading has shown a dialog. The isShowing check
        // makes repeated calls from the error and success paths harmless.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

}
