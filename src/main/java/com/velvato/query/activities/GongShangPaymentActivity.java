/*
 * Shows a paged, pull-to-refresh list of payment records for the identity stored in the "config"
 * preferences. One reusable Task fetches a page and leaves the reply in paymentResponse. onSuccess
 * then either replaces the list (type "0" on the first load, "1" on a refresh or date query) or
 * appends to it (type "2" for the next page). The pull-down, pull-up and date callbacks set the
 * refresh state, pagenum and type before submitting the task, and the task reads those fields
 * back, so they must be set first.
 */
package com.velvato.query.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.query.adapter.GongsPaymentAdapter;
import com.velvato.query.models.GongshangPaymentEntity;
import com.velvato.query.services.GetGongsPaymentResponse;
import com.velvato.query.services.GetPaymentRequest;
import com.velvato.service.ServerManager;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GongShangPaymentActivity extends BaseActivity implements View.OnClickListener {
    private TextView back;
    private GetGongsPaymentResponse paymentResponse;
    private PullToRefreshListView pullListView;
    private GongsPaymentAdapter adapter;
    /**
     * Selects how onSuccess treats a reply. "0" is the first load and "1" is a refresh or date
     * query, and both replace the list. "2" is load-more, which appends.
     */
    private String type = "0";
    /**
     * Kept in step with the adapter: both are cleared and filled together in onSuccess.
     */
    private List<GongshangPaymentEntity> mListData = new ArrayList<>();
    private int pagesize = 2;
    /**
     * 1-based page number sent in the request. Pull-up increments it before the request, and a
     * failed load-more takes the increment back.
     */
    private int pagenum = 1;
    /**
     * Page count derived from the last reply's total. Pulling up past it sends no request.
     */
    private int pageCount = 1;
    /**
     * A single Task instance serves every load. Callers submit it only if it has not been
     * submitted or has finished, so a gesture during a running load does not submit it twice.
     */
    Task getGongsPaymentTask = new Task() {
        protected void onBegin() {
            super.onBegin();
            // A failure to show the loading dialog is printed and kept inside onBegin.
            try {
                ((BaseActivity)mContext).startLoading("加载中，请稍候...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected int doBackground() throws Exception {
            try {
                // Fills the request from stored identity values and the current paging fields. The
                // reply goes into paymentResponse for onSuccess to read.
                GetPaymentRequest paymentRequest = new GetPaymentRequest();
                String idCard = ConfigUtil.getString(mContext, "config", "idcard");
                String personId = ConfigUtil.getString(mContext, "config", "personid");
                paymentRequest.setSocialno(idCard);
                // The request type is always "2", no matter what the activity's type field holds;
                // that field only drives list handling.
                paymentRequest.setType("2");
                paymentRequest.setQrydate(getDateStr());
                paymentRequest.setPagenum(pagenum);
                paymentRequest.setPersionid(personId);
                paymentRequest.setChannel(ConfigUtil.CHANNEL);
                // The current time from StringUtil.getTime is DES-encrypted with
                // ConfigUtil.mobileCode before it is sent as the timestamp.
                paymentRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
                        ConfigUtil.mobileCode));
                paymentResponse = ServerManager.getManager(mContext).getGongsPayment(paymentRequest);
                // processDateStr gets true after a successful fetch; the catch block passes false.
                processDateStr(true);

            }
            catch (final Exception e) {
                processDateStr(false);
                e.printStackTrace();
                ((BaseActivity)mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseActivity)mContext).stopLoading();
                    }
                });

                if (e instanceof OnlineException) {
                    ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                            ((BaseActivity)mContext).showErrorTip(((OnlineException)e).getDetailMessage());
                        }
                    });
                } else {
                    ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                            ((BaseActivity)mContext).showErrorTip(e.getMessage());
                        }
                    });

                }
                // A failed load-more undoes the pagenum++ from onPullUpToRefresh, so the next pull
                // asks for the same page again. Example: page 3 fails and pagenum goes back to 2.
                if (getRefreshState() == TYPE_LOADMORE) {
                    pagenum--;
                    return RESULT_ERROR;
                }
                // A failed date query drops the reply and falls through to RESULT_SUCCESS, so
                // onSuccess empties the list instead of keeping the previous date's rows. Any
                // other failed load returns RESULT_ERROR and leaves the shown rows alone.
                if (getRefreshState() == TYPE_QUERY) {
                    paymentResponse = null;
                } else {
                    return RESULT_ERROR;
                }
            }
            return RESULT_SUCCESS;
        }

        protected void onSuccess() {
            ((BaseActivity)mContext).stopLoading();
            pullListView.onRefreshComplete();
            // paymentResponse is null only when no reply has been stored, or after a failed date
            // query cleared it.
            if (paymentResponse != null) {
                List<GongshangPaymentEntity> payments = paymentResponse.getData();
                // Counts ten records per page. Total 25 gives 3, total 30 gives 3, and total 0
                // gives 1, so page 1 still counts. parseInt throws if total is not a decimal
                // integer string.
                int total = Integer.parseInt(paymentResponse.getTotal());
                if (total == 0 || total % 10 != 0) {
                    pageCount = total / 10 + 1;
                } else {
                    pageCount = total / 10;
                }
                // Replacing loads clear both lists and scroll to the top. They also set the mode
                // back to BOTH, since reaching the last page may have turned pull-up off.
                if ("0".equals(type) || "1".equals(type)) {
                    adapter.clear();
                    mListData.clear();
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    pullListView.getRefreshableView().setSelection(0);
                }
                mListData.addAll(payments);
                adapter.addAll(payments);
                if (getRefreshState() == TYPE_QUERY){
                    pullListView.getRefreshableView().setSelection(0);
                }
            } else {
                // When there is no reply, only a replacing load shows the "no data" alert.
                // Load-more stays silent.
                if ("0".equals(type) || "1".equals(type)) {
                    alertError("暂无数据");
                }
            }
            // Redraws the emptied adapter, so nothing from the old date stays on screen.
            if (getRefreshState() == TYPE_QUERY && paymentResponse == null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onException(Exception e) {
            pullListView.onRefreshComplete();
            if (e instanceof OnlineException){
                ((BaseActivity)mContext).showErrorTip(((OnlineException)e).getDetailMessage());
            }  else {
                ((BaseActivity)mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_pension_payment);
        initViews();
        isSearch = true;
    }

    /**
     * Called from initLayout. initContent needs pullListView to be set here before it attaches the
     * adapter.
     */
    private void initViews(){
        pullListView = (PullToRefreshListView)findViewById(R.id.refresh_lv_data);
    }

    @Override
    protected void initContent() {
        super.initContent();
        initTitle("社保账单");
        back = (TextView) findViewById(R.id.iv_back);
        back.setVisibility(View.VISIBLE);
        back.setCompoundDrawablePadding(8);
        back.setOnClickListener(this);
        adapter = new GongsPaymentAdapter(this);
        pullListView.setAdapter(adapter);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 as a replacing load (type "1").
                setRefreshState(TYPE_REFRESH);
                pagenum = 1;
                type = "1";
                if (!getGongsPaymentTask.isSubmited() || getGongsPaymentTask.isFinished()) {
                    TaskManager.getManager().submit(getGongsPaymentTask);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshState(TYPE_LOADMORE);
                type = "2";
                // pagenum moves forward before the check. Past pageCount, no request is sent;
                // after 1000 ms the animation ends, pull-up is turned off through PULL_FROM_START,
                // and an end-of-list alert appears. Example: with pageCount 3, pagenum goes from 3
                // to 4 and the alert shows.
                pagenum++;
                if (pagenum > pageCount) {
                    pullListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            alertError("已经到底了！");
                        }
                    }, 1000);
                } else {
                    // Turns pull-up on again for a page still in range before the request is
                    // submitted.
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    if (!getGongsPaymentTask.isSubmited() || getGongsPaymentTask.isFinished()) {
                        TaskManager.getManager().submit(getGongsPaymentTask);
                    }
                }
            }
        });
        // First load, with type still "0" and pagenum at its default of 1.
        if (!getGongsPaymentTask.isSubmited() || getGongsPaymentTask.isFinished()) {
            TaskManager.getManager().submit(getGongsPaymentTask);
        }
        setDateSelectedInf(new DateSelectedInf() {
            @Override
            public void onDateSelected(String date) {
                // Choosing a date reloads from page 1 as a replacing load. TYPE_QUERY makes a
                // failure clear the list.
                setRefreshState(TYPE_QUERY);
                pagenum = 1;
                type = "1";
                if (!getGongsPaymentTask.isSubmited() || getGongsPaymentTask.isFinished()) {
                    TaskManager.getManager().submit(getGongsPaymentTask);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            confirmQuit = false;
            animationQuit = true;
            backOrConfirmQuit();
        }
    }
}
