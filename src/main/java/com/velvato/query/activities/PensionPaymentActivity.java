/*
 * Fetches pension payment records from ServerManager one page at a time and shows them in a
 * pull-to-refresh list. The first load, a pull-down and a date pick all restart at page 1, and
 * each pull-up asks for the next page until pageCount is passed. Every request runs through the
 * single getPensionPaymentTask. The listeners and the task share pagenum, type and
 * paymentResponse: doBackground stores the reply and onSuccess reads it. The refresh state set
 * before each submit decides how a failed request is handled.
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
import com.velvato.query.adapter.PensionPaymentAdapter;
import com.velvato.query.models.PensionPaymentEntity;
import com.velvato.query.services.GetPaymentRequest;
import com.velvato.query.services.GetPensionPaymentResponse;
import com.velvato.service.ServerManager;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PensionPaymentActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView back;
	private PullToRefreshListView pullListView;
	private PensionPaymentAdapter adapter;
	/**
	 * Tells onSuccess how to merge a page. "0" (first load) and "1" (pull-down or date pick)
	 * replace the list, and "2" (pull-up) appends to it.
	 */
	private String type = "0";
	private List<PensionPaymentEntity> mListData = new ArrayList<PensionPaymentEntity>();

	private int pagesize = 2;
	/**
	 * 1-based page sent with each request; onSuccess recomputes pageCount from the server total.
	 */
	private int pagenum = 1;
	private int pageCount = 1;
	/**
	 * Written by doBackground and read by onSuccess; null means there are no rows to add.
	 */
	private GetPensionPaymentResponse paymentResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_pension_payment);
		initViews();
		isSearch=true;
	}

	private void initViews() {
		pullListView = (PullToRefreshListView) findViewById(R.id.refresh_lv_data);
	}

	@Override
	protected void initContent() {
		super.initContent();
		initTitle("社保账单");
		back = (TextView) findViewById(R.id.iv_back);
		back.setVisibility(View.VISIBLE);
		back.setCompoundDrawablePadding(8);
		back.setOnClickListener(this);
		adapter = new PensionPaymentAdapter(this);
		pullListView.setAdapter(adapter);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						setRefreshState(TYPE_REFRESH);
						pagenum = 1;
						type = "1";
						// Submits only when the task is not yet submitted or has finished, so a
						// pull during a running request starts no second one.
						if (!getPensionPaymentTask.isSubmited()
								|| getPensionPaymentTask.isFinished()) {
							TaskManager.getManager().submit(
									getPensionPaymentTask);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setRefreshState(TYPE_LOADMORE);
						type = "2";

						// The page is advanced before the bound check. With pageCount 3, a pull-up
						// from page 3 makes pagenum 4 and takes the stop branch.
						pagenum += 1;
						if (pagenum > pageCount) {
							// After 1000 ms the pull indicator closes and the mode drops to
							// PULL_FROM_START, which turns pull-up off until onSuccess restores
							// BOTH for a type "0" or "1" reply.
							pullListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									pullListView.onRefreshComplete();
									pullListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									alertError("已经到底了！");
								}
							}, 1000);
							return;
						}

						pullListView.setMode(PullToRefreshBase.Mode.BOTH);

						if (!getPensionPaymentTask.isSubmited()
								|| getPensionPaymentTask.isFinished()) {
							TaskManager.getManager().submit(
									getPensionPaymentTask);
						}

					}
				});

		// First load, sent while type is still "0".
		if (!getPensionPaymentTask.isSubmited()
				|| getPensionPaymentTask.isFinished()) {
			TaskManager.getManager().submit(getPensionPaymentTask);
		}
		setDateSelectedInf(new DateSelectedInf() {
			@Override
			public void onDateSelected(String date) {
				// Under TYPE_QUERY a failed request still reaches onSuccess, with a null reply
				// that empties the list.
				setRefreshState(TYPE_QUERY);
				pagenum = 1;
				type = "1";
				if (!getPensionPaymentTask.isSubmited()
						|| getPensionPaymentTask.isFinished()) {
					TaskManager.getManager().submit(getPensionPaymentTask);
				}
			}
		});
	}

	Task getPensionPaymentTask = new Task() {
		protected void onBegin() {
			super.onBegin();
			try {
				((BaseActivity) mContext).startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		protected int doBackground() throws Exception {
			try {

				GetPaymentRequest paymentRequest = new GetPaymentRequest();
				String socialCardNo = ConfigUtil.getString(mContext, "config",
						"idcard");
				String personId = ConfigUtil.getString(mContext, "config",
						"personid");
				paymentRequest.setSocialno(socialCardNo);
				String typeCode = ConfigUtil.getString(
						mContext.getApplicationContext(), "config",
						"unittypecode");
				// The request type is always "1"; the type field only steers how onSuccess merges
				// the reply.
				paymentRequest.setType("1");
				paymentRequest.setQrydate(getDateStr());
				paymentRequest.setPagenum(pagenum);
				paymentRequest.setPersionid(personId);
				paymentRequest.setUnittypecode(typeCode);
				paymentRequest.setChannel(ConfigUtil.CHANNEL);
				// StringUtil.getTime is encrypted with AndroidDes.encryptDES under
				// ConfigUtil.mobileCode and sent as the timestamp.
				String time = AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode);
				paymentRequest.setTimestamp(time);

				paymentResponse = ServerManager.getManager(mContext)
						.getPensionPayment(paymentRequest);


				processDateStr(true);
			} catch (final Exception e) {
				// e is final so the UI-thread runnables below can read it. Every failure stops
				// loading, ends the pull and shows the OnlineException detail or the plain
				// message.
				processDateStr(false);
				e.printStackTrace();
				((BaseActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						((BaseActivity) mContext).stopLoading();
					}
				});
				if (e instanceof OnlineException) {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pullListView.onRefreshComplete();
							((BaseActivity) mContext)
									.showErrorTip(((OnlineException) e)
											.getDetailMessage());
						}
					});

				} else {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pullListView.onRefreshComplete();
							((BaseActivity) mContext).showErrorTip(e
									.getMessage());
						}
					});

				}
				// A failed pull-up steps pagenum back, so the next pull-up asks for the same page
				// again.
				if (getRefreshState() == TYPE_LOADMORE) {
					pagenum -= 1;
					return RESULT_ERROR;
				}
				// A failed date query clears the reply and returns RESULT_SUCCESS, so onSuccess
				// empties the list. Any other failure returns RESULT_ERROR.
				if (getRefreshState() == TYPE_QUERY) {
					paymentResponse = null;
				} else {
					return RESULT_ERROR;
				}

			}
			return RESULT_SUCCESS;
		};

		protected void onSuccess() {
			((BaseActivity) mContext).stopLoading();
			pullListView.onRefreshComplete();
			if (paymentResponse != null) {
				List<PensionPaymentEntity> payments = paymentResponse.getData();

				int total = Integer.parseInt(paymentResponse.getTotal());

				// A total of 25 gives 25 / 10 + 1 = 3 pages, 20 gives 2, and 0 gives 1.
				if (total != 0 && total % 10 == 0) {// 整除
					pageCount = total / 10;
				} else {
					pageCount = total / 10 + 1;
				}

				// Replacing replies drop the old rows and scroll to the top; type "2" replies skip
				// this and are appended.
				if ("0".equals(type) || "1".equals(type)) {
					adapter.clear();
					mListData.clear();
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
					pullListView.getRefreshableView()
							.setSelection(0);

				}

				mListData.addAll(payments);
				adapter.addAll(payments);
				if (getRefreshState() == TYPE_QUERY) {
					pullListView.getRefreshableView()
							.setSelection(0);
				}
			} else {
				if ("0".equals(type) || "1".equals(type)) {
					alertError("暂无数据");
				}
			}
			// Only a date query with a null reply clears the adapter and redraws the empty list.
			if (getRefreshState() == TYPE_QUERY) {
				if(paymentResponse == null){
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
			}

		};

		protected void onException(Exception e) {
			pullListView.onRefreshComplete();
			if (e instanceof OnlineException) {
				((BaseActivity) mContext).showErrorTip(((OnlineException) e)
						.getDetailMessage());
			} else {
				((BaseActivity) mContext).showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			confirmQuit = false;
			animationQuit = true;
			backOrConfirmQuit();
			break;

		default:
			break;

		}

	}

}
