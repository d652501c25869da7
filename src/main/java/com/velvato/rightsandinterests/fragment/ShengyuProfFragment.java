/*
 * Shows a list screen that, once its view exists, fetches a base-info response in the background
 * and shows a progress dialog while the fetch runs. onAttach stores the host context, and
 * onCreateView inflates the list layout and submits the fragment's single getSbzdBaseInfoTask to
 * TaskManager. The task opens the dialog in onBegin, builds and sends the request in doBackground,
 * then closes the dialog and updates the adapter and the empty label in onSuccess. The task uses
 * mContext, mLoadingDialog, mAdapter and tv_none, so the fragment must be attached and its view
 * created before those callbacks run, and the host must be a BaseActivity for the casts to
 * succeed.
 */
package com.velvato.rightsandinterests.fragment;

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
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.List;

public class ShengyuProfFragment extends Fragment{

	private Context mContext;
	private List<SocialSecurityEntity> datas;
	private ListView mListView;
	private ProgressDialog mLoadingDialog;
	private SocialSecurityBillAdapter mAdapter;
	private TextView tv_none;
	/**
	 * Row labels; onSuccess reads only the first entry.
	 */
	private String[] titles  = new String[]{"参保信息","缴费明细","待遇明细"};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_social_security_bill, container, false);
		tv_none = (TextView)view.findViewById(R.id.tv_none);
		mListView = (ListView) view.findViewById(R.id.lv_list);
		// Submits only when the task was never submitted or has already finished, so rebuilding
		// the view while a fetch is still pending does not queue it twice.
		if (!getSbzdBaseInfoTask.isSubmited()||getSbzdBaseInfoTask.isFinished()) {
			TaskManager.getManager().submit(getSbzdBaseInfoTask);
		}
		mAdapter = new SocialSecurityBillAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * Starts as an empty response, not null, so the else branch in onSuccess runs only when the
	 * server call itself returns null.
	 */
	GetSbzdBaseInfoResponse getSbzdBaseInfoResponse = new GetSbzdBaseInfoResponse();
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
				// Both request values are read from the "config" store through ConfigUtil.
				String socialno =  ConfigUtil.getString(mContext,"config","idcard");
				String unittypecode = ConfigUtil.getString(mContext,"config","unittypecode");

				GetSbzdListRequest request = new GetSbzdListRequest();
				request.setSocialno(socialno);
				request.setUnittypecode(unittypecode);
				request.setChannel(ConfigUtil.CHANNEL);
				// The current time is sent DES-encrypted, keyed with ConfigUtil.mobileCode.
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));

				getSbzdBaseInfoResponse = ServerManager.getManager(mContext)
						.getSbzdBaseInfo(request);

			} catch (Exception e) {
				// Every failure is caught here, so closing the dialog and showing the tip are
				// posted to the UI thread because this runs off it; the method still returns
				// RESULT_SUCCESS, so onSuccess follows with whatever response the field already
				// held.
				e.printStackTrace();
				// An OnlineException shows its detail message; any other exception shows
				// getMessage().
				if (e instanceof OnlineException) {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							Logger.e("关闭了");
							((BaseActivity) mContext)
									.showErrorTip(((OnlineException) e)
											.getDetailMessage());
						}
					});
				} else {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							Logger.e("关闭了");
							((BaseActivity) mContext)
									.showErrorTip(e.getMessage());
						}
					});
				}
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			// On the error path the dialog is already closed, and the isShowing check turns this
			// second call into a no-op.
			stopLoading();
			Logger.e("关闭了");

			try {
				if(getSbzdBaseInfoResponse != null){
					getSbzdBaseInfoResponse.getData();
					SocialSecurityEntity entity = new SocialSecurityEntity();
					entity.setMark(titles[0]);

					mAdapter.setData(datas);
					tv_none.setVisibility(View.VISIBLE);
				}else{
					tv_none.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				tv_none.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onException(Exception e) {
			stopLoading();
			Logger.e("关闭了");
			if (e instanceof OnlineException) {
				((BaseActivity) mContext)
						.showErrorTip(((OnlineException) e)
								.getDetailMessage());
			} else {
				((BaseActivity) mContext)
						.showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}
	};

	/**
	 * Each call replaces mLoadingDialog, so stopLoading only reaches the most recent dialog.
	 */
	public void startLoading(String message) {
		mLoadingDialog = ProgressDialog.show(mContext, "提示", message);
	}

	/** 关闭进度框 */
	public void stopLoading() {
		// Expects startLoading to have run first, because mLoadingDialog is only assigned there.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
	}

}
