/*
 * Shows a social-security bill screen, made of a list and an empty-data hint, and holds
 * getSbzdBaseInfoTask, which fetches the bill base info from the server. The task's onBegin opens
 * a ProgressDialog. doBackground builds the request from stored config values and calls
 * ServerManager.getSbzdBaseInfo. onSuccess or onException then closes the dialog and updates the
 * view or shows an error tip. mContext is set in onAttach and used by the task, the dialogs and
 * the tips, so the fragment must be attached to a BaseActivity before the task runs.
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
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.List;

public class YiliaoProfFragment extends Fragment {
  
   private Context mContext;
	private List<SocialSecurityEntity> datas;
	private SocialSecurityBillAdapter mAdapter;
	private ProgressDialog mLoadingDialog;	
	private ListView mListView;
	private TextView tv_none;
	/**
	 * Section titles; only titles[0] is read in this fragment, as the mark set in onSuccess.
	 */
	private String[] titles = new String[] {"\u53c2\u4fdd\u4fe1\u606f",
			"\u7f34\u8d39\u660e\u7ec6",
			"\u5f85\u9047\u660e\u7ec6"};
   // 查询基本信息的返回结果
   GetSbzdBaseInfoResponse getSbzdBaseInfoResponse = new GetSbzdBaseInfoResponse();
   /**
    * The hooks of this anonymous Task read and write getSbzdBaseInfoResponse and the view fields,
    * so it is usable only after onAttach and onCreateView have run.
    */
   Task getSbzdBaseInfoTask =new Task(){

   	@Override
   	protected void onBegin() {
   		super.onBegin();
   		try{
   			// startLoading depends on mContext; the surrounding catch keeps a failure there from
   			// escaping onBegin.
   			startLoading("\u52A0\u8F7D\u4E2D\uFF0C\u8BF7\u7A0D\u5019...");
   			Logger.e("\u5F39\u7A97\u4E86");

   		}catch(Exception e){
   			e.printStackTrace();
   		}
   	}

   	@Override
   	protected int doBackground() throws Exception {

   		       try{
					
					String dateTime = null;
					
					// Both values come from the "config" store and are sent exactly as read, with
					// no check for missing keys.
					String socialno = ConfigUtil.getString(mContext, "config", 
							"idcard"); //获取身份证号码
					String unittypecode = ConfigUtil.getString(mContext, "config", 
							"unittypecode"); //在获取下待遇类型
					
					GetSbzdListRequest  getSbzdBaseInfoRequest = new GetSbzdListRequest();
					getSbzdBaseInfoRequest.setSocialno(socialno);
					getSbzdBaseInfoRequest.setUnittypecode(unittypecode);
					getSbzdBaseInfoRequest.setChannel(ConfigUtil.CHANNEL);
					String time = StringUtil.getTime();
					// The timestamp is never sent in plain text: the text from StringUtil.getTime
					// is DES-encrypted with ConfigUtil.mobileCode.
					dateTime = AndroidDes.encryptDES(time, ConfigUtil.mobileCode);
					getSbzdBaseInfoRequest.setTimestamp(dateTime);
					// When the server sends no data, ServerManager returns an empty response
					// object rather than null, so after a normal return this field is non-null.
					getSbzdBaseInfoResponse = ServerManager.getManager(mContext)
							.getSbzdBaseInfo(getSbzdBaseInfoRequest);
			    }catch(final Exception e){
			    	e.printStackTrace();
					// Errors are reported here instead of being thrown. runOnUiThread is used
					// because the dialog and the tip are UI work. An OnlineException supplies its
					// detail message; any other exception supplies getMessage.
					if (e instanceof OnlineException) {
						((BaseActivity) mContext).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								stopLoading();
								Logger.e("\u5173\u95ED\u4E86");
								((BaseActivity) mContext)
										.showErrorTip(((OnlineException) e)
												.getDetailMessage());
							}		    			
						});
					} else {
						((BaseActivity) mContext).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								stopLoading();
								Logger.e("\u5173\u95ED\u4E86");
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
   		stopLoading();
   		Logger.e("\u5173\u95ED\u4E86");
		try{
			if(getSbzdBaseInfoResponse != null){
				getSbzdBaseInfoResponse.getData();
				SocialSecurityEntity socialSecurityEntity = new SocialSecurityEntity();
				socialSecurityEntity.setMark(titles[0]);
				mAdapter.setData(datas);
			}else{
				tv_none.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
   	}

   	@Override
   	protected void onException(Exception e) {
   		stopLoading();
   		Logger.e("\u5173\u95ED\u4E86");
   		// Uses the same split as the catch in doBackground: the detail message for
   		// OnlineException, getMessage for anything else.
   		if (e instanceof OnlineException) {
			((BaseActivity) mContext).showErrorTip(((OnlineException) e)
					.getDetailMessage());
		} else {
			((BaseActivity) mContext).showErrorTip(e.getMessage());
		}
		e.printStackTrace();
					
   	}
   	
   };   
   
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_social_security_bill, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_list);
		// The empty-data hint becomes visible as soon as the view is created; in this fragment
		// only the else branch of onSuccess touches it again.
		tv_none = (TextView) view.findViewById(R.id.tv_none);
		// 直接显示无数据提示
		tv_none.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Used by the task and the dialogs, and later cast to BaseActivity, so the host activity
		// must be a BaseActivity.
		mContext=context;
	}
	/**
	 * 创建进度对话框
	 * @param s 提示内容
	 */
	public void startLoading(String s) {
		// Each call creates and shows a new dialog and replaces the reference, so stopLoading
		// closes only the most recent one.
		mLoadingDialog = ProgressDialog.show(mContext, "\u63D0\u793A", s);
	}
	/**
	 * 关闭进度对话框
	 */
	public void stopLoading() {
		// Requires an earlier startLoading, because mLoadingDialog is null until then; a dialog
		// that is no longer showing is left alone.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
	}
}
