/*
 * Lists the injury-insurance (工伤) 权益单 rows through a GSQYDViewAdapter inside a pull-to-refresh
 * list. Creating the view and pulling down both submit the single getQydTask instance. That task
 * requests list type "2" with a DES-encrypted timestamp and turns each returned Qyd into a map
 * keyed year, username, unitname and cbdate. Separately, EventBus "updateQyd" events can replace
 * the adapter data. The fragment registers with EventBus in onAttach and unregisters in onDestroy.
 */
package com.velvato.rightsandinterests.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.rightsandinterests.adapter.GSQYDViewAdapter;
import com.velvato.service.ServerManager;
import com.velvato.service.entity.Qyd;
import com.velvato.service.request.GetQydListRequest;
import com.velvato.service.response.GetQydListResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.MainEvent;
import com.velvato.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权益单 工伤
 */
public class GongshangProfFragment extends Fragment {
	private Context mContext;
	private PullToRefreshListView listView;
	private GSQYDViewAdapter qydViewAdapter;
	private TextView tv_none;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
		// Registration is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quanyidan, container, false);
		tv_none = (TextView) view.findViewById(R.id.tv_none);
		listView = (PullToRefreshListView) view.findViewById(R.id.qydlist);
		
		qydViewAdapter = new GSQYDViewAdapter(mContext);
		listView.setAdapter(qydViewAdapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The same task instance is reused; it is submitted again only when it is not
				// running or has finished.
				if (!getQydTask.isRunning() || getQydTask.isFinished()) {
					TaskManager.getManager().submit(getQydTask);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		// A load is started each time the view is created, before any pull.
		if (!getQydTask.isRunning() || getQydTask.isFinished()) {
			TaskManager.getManager().submit(getQydTask);
		}

		return view;
	}

	// 刷新权益单数据
	public void onEventMainThread(MainEvent event) {
		// EventBus delivers this on the main thread. A null or empty list only shows an alert, and
		// the adapter keeps its old rows.
		if (event.tag.equals("updateQyd")) {
			listItems = (ArrayList<HashMap<String, Object>>) event.object;
			if (listItems != null && listItems.size() > 0) {
				qydViewAdapter.setData(listItems);
			} else {
				((BaseActivity) mContext).alertError("暂无数据");
			}
		}
	}

	/**
	 * The last list shown, written by both the event handler and the task.
	 */
	ArrayList<HashMap<String, Object>> listItems = null;
	/**
	 * Created as a field initializer, so the task exists before onCreateView first checks or
	 * submits it.
	 */
	Task getQydTask = new Task() {

		private GetQydListResponse response;

		@Override
		protected void onBegin() {
			super.onBegin();
			try {
				((BaseActivity) mContext).startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected int doBackground() throws Exception {
			try {
				GetQydListRequest request = new GetQydListRequest();
				String idcard = ConfigUtil.getString(mContext,
						"config", "idcard");
				String personid = ConfigUtil.getString(mContext,
						"config", "personid");
				request.setSocialno(idcard);
				request.setType("2");
				request.setChannel(ConfigUtil.CHANNEL);
				// The timestamp is encrypted with ConfigUtil.mobileCode as the key before it is
				// sent.
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));
				request.setPersionid(personid);
				response = ServerManager.getManager(mContext).getQydList(
						request);
			} catch (final Exception e) {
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
							listView.onRefreshComplete();
							((BaseActivity) mContext).showErrorTip(((OnlineException) e)
									.getDetailMessage());
						}
					});

				} else {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							((BaseActivity) mContext).showErrorTip(e.getMessage());
						}
					});
				}
			}
			// Returns RESULT_SUCCESS even after a caught exception; response then keeps whatever
			// it held before, which is null on the first run.
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			((BaseActivity) mContext).stopLoading();
			listView.onRefreshComplete();
			// A null response shows an alert and the tv_none view. Otherwise each Qyd becomes one
			// map, and an empty data list leaves the adapter empty with tv_none hidden.
			if (response != null) {
				List<Qyd> list = response.getData();
				int size = list.size();
				ArrayList<HashMap<String, Object>> listInfo = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < size; i++) {
					HashMap<String, Object> itemInfo = new HashMap<String, Object>();
					itemInfo.put("year", list.get(i).getYear());
					itemInfo.put("username", list.get(i).getUsername());
					itemInfo.put("unitname", list.get(i).getUnitname());
					itemInfo.put("cbdate", list.get(i).getCbdate());
					listInfo.add(itemInfo);
				}
				listItems = listInfo;
				qydViewAdapter.setData(listItems);
				tv_none.setVisibility(View.GONE);
			} else {
				((BaseActivity) mContext).alertError("暂无数据");
				tv_none.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onException(Exception e) {
			((BaseActivity) mContext).stopLoading();
			listView.onRefreshComplete();
			if (e instanceof OnlineException) {
				((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
			} else {
				((BaseActivity) mContext).showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the bus from holding this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
