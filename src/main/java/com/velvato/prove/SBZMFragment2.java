/*
 * Fragment listing social-insurance proof categories. A tap sets type and calls apply. For pension
 * (1) or work injury (2), and only with unit type code "11" or "50", apply submits
 * checkIsApplyTask. Every other case shows a toast. The task reads stored identity values, sends a
 * check request with a DES-encrypted timestamp, and stores the response. onSuccess then opens
 * SBZMActivity with the type when the response has data. mContext is set in onAttach and is cast
 * to BaseActivity throughout, so the host activity must be one.
 */
package com.velvato.prove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.prove.activities.SBZMActivity;
import com.velvato.service.ServerManager;
import com.velvato.service.request.CheckIsApplyRequest;
import com.velvato.service.response.CheckIsApplyResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

public class SBZMFragment2 extends Fragment implements View.OnClickListener {

	private Context mContext;

	private TextView tvtitle;
	/**
	 * 0失业证明 1 养老证明 2 工伤证明
	 */
	private int type = 0;

	/**
	 * 检测是否已申请的响应
	 */
	private CheckIsApplyResponse response;

	/**
	 * One reusable task instance. apply resubmits it only if it was never submitted or has
	 * finished, so repeated taps do not run overlapping checks.
	 */
	Task checkIsApplyTask = new Task() {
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
		protected int doBackground() {
			try {

				// The social number, person id and unit type code are read from the "config" store
				// on each run, so they reflect the current login.
				String socialno = ConfigUtil.getString(mContext, "config",
						"idcard");
				String personid = ConfigUtil.getString(mContext, "config",
						"personid");
				String unittypecode = ConfigUtil.getString(
						mContext.getApplicationContext(), "config",
						"unittypecode");
				CheckIsApplyRequest request = new CheckIsApplyRequest();
				request.setSocialno(socialno);
				request.setPersionid(personid);
				// Reads the type field set by onClick before apply, sent as a decimal string, e.g.
				// 2 becomes "2".
				request.setType("" + type);
				request.setChannel(ConfigUtil.CHANNEL);
				// The timestamp is sent DES-encrypted with ConfigUtil.mobileCode as the key.
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));
				request.setUnittypecode(unittypecode);
				response = ServerManager.getManager(mContext).checkIfApply(
						request);

			} catch (Exception e) {
				// Errors are reported to the user on the UI thread from here. The method still
				// returns RESULT_SUCCESS afterwards.
				e.printStackTrace();
				((BaseActivity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((BaseActivity) mContext).stopLoading();
						((BaseActivity) mContext).showErrorTip(e.getMessage());
					}
				});

			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			((BaseActivity) mContext).stopLoading();
			// A null response and a response without data each end in a toast. Only hasdata opens
			// the proof screen, passing type under the "type" extra.
			if (response != null) {
				if (response.isHasdata()) {
					Intent intent = new Intent(mContext, SBZMActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					Toast.makeText(mContext.getApplicationContext(),
							"" , Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				 Toast.makeText(getActivity(),
				 "", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onException(Exception e) {
			((BaseActivity) mContext).stopLoading();
			// For OnlineException the detail message is shown instead of getMessage().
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

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sbzm, container, false);
		tvtitle = (TextView) view.findViewById(R.id.tv_title);
		tvtitle.setText("");

		view.findViewById(R.id.sbzm_yanglao_ll).setOnClickListener(this);
		view.findViewById(R.id.sbzm_yiliao_ll).setOnClickListener(this);
		view.findViewById(R.id.sbzm_shiye_ll).setOnClickListener(this);
		view.findViewById(R.id.sbzm_gongshang_ll).setOnClickListener(this);
		view.findViewById(R.id.sbzm_shengyu_ll).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Returns early when StringUtil.isDClick() is true, so such taps trigger nothing.
		if (StringUtil.isDClick()) {
			return;
		}
		// Work injury maps to 2 and pension to 1. Maternity, unemployment and medical all map to
		// 0, so only the first two can pass apply's check.
		switch (v.getId()) {
		case R.id.sbzm_gongshang_ll:// 工伤保险
			type = 2;
			apply(type);
			break;
		case R.id.sbzm_shengyu_ll:// 生育保险
			type = 0;
			apply(type);
			break;
		case R.id.sbzm_shiye_ll:// 失业保险
			type = 0;
			apply(type);
			break;
		case R.id.sbzm_yanglao_ll:// 养老保险
			type = 1;
			apply(type);
			break;
		case R.id.sbzm_yiliao_ll:// 医疗保险
			type = 0;
			apply(type);
			break;
		}
	}

	private void apply(int type) {
		String unitTypeCode = ConfigUtil.getString(
				mContext.getApplicationContext(), "config", "unittypecode");
		// Trace: type 1 with unit code "50" submits the task, while type 0 always shows the toast.
		// The stored unit code must be non-null, since equals is called on it.
		if (type == 1 || type == 2) {// 养老和工伤
			if (unitTypeCode.equals("11") || unitTypeCode.equals("50")) {
				if (!checkIsApplyTask.isSubmited()
						|| checkIsApplyTask.isFinished())
					TaskManager.getManager().submit(checkIsApplyTask);
			} else {
				Toast.makeText(mContext.getApplicationContext(),
						"", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext.getApplicationContext(),
					"", Toast.LENGTH_SHORT).show();
		}

	}
}
