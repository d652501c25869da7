/*
 * Shows rows of maps with the String keys year, username, unitname and cbdate. Tapping a row's
 * detail text or its layout submits a PdfUrlTask. The task asks the server, in the background, for
 * the PDF address for that row's year using the stored idcard and personid. On success it opens
 * ViewQydInfo with the url, filename, year and type "2". The Context must be a BaseActivity for
 * the loading and error UI. The map, url, filename and year fields are shared by all rows, so the
 * latest response or binding overwrites the earlier one.
 */
package com.velvato.rightsandinterests.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hebca.crypto.enroll.OnlineException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.ViewQydInfo;
import com.velvato.service.ServerManager;
import com.velvato.service.request.GetPdfUrlRequest;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 权益单列表的适配器
 */
public class GSQYDViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	/**
	 * setData adopts the caller's list without copying, so clear and addAll change that same list.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private String filename;
	private String url;
	private String year;
	private Context mContext;
	/**
	 * Server response from the most recent PdfUrlTask, read later in its onSuccess.
	 */
	private Map<String,String> map;
	/** 构造函数 */
	public GSQYDViewAdapter(Context context) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		listItems = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void clear() {
		listItems.clear();
	}


	
	public void setData(ArrayList<HashMap<String, Object>> list) {
		listItems = list;
		notifyDataSetChanged();
	}
	
	public void addAll(ArrayList<HashMap<String, Object>> list) {
		listItems.addAll(list);
		notifyDataSetChanged();
	}



	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int i) {
		return listItems.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The value must be non-null; an empty string becomes the placeholder text.
	 */
	private String getContentFromBean(String s){
		if(s.equals("")){
			return "暂无数据";
		}else{
			return s;
		}
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// Views are inflated once and their children cached in a ListItemView tag for reuse.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取列表项视图结构
			convertView = listContainer.inflate(R.layout.item_gongs_quanyidan, null);
			listItemView.rl_assistant_location_one=(PercentRelativeLayout)convertView.findViewById(R.id.rl_assistant_location_one);
			// 获取控件对象
			listItemView.year = (TextView) convertView.findViewById(R.id.tv_gongs_qyd_year);	
			listItemView.detail = (TextView) convertView.findViewById(R.id.tv_gongs_qyd_detail);
			listItemView.name = (TextView) convertView.findViewById(R.id.tv_gongs_qyd_name);
			listItemView.unitname = (TextView) convertView.findViewById(R.id.tv_gongs_qyd_unitname);
			listItemView.cbdate = (TextView) convertView.findViewById(R.id.tv_gongs_qyd_cbriqi);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		year=getContentFromBean((String) listItems.get(position).get("year"));
		// For a year of "2019", the label built here shows 2019 inside the browse-rights-statement
		// text.
		if(!year.equals("暂无数据")){
			listItemView.year.setText("浏览"+listItems.get(position).get("year")+"年度权益单");
		}else {
			listItemView.year.setText("暂无数据");
		}
		listItemView.name.setText(getContentFromBean((String) listItems.get(position).get("username")));
		listItemView.unitname.setText(getContentFromBean((String) listItems.get(position).get("unitname")));
		listItemView.cbdate.setText(getContentFromBean((String) listItems.get(position).get("cbdate")));
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//获取权益单PDF地址
				PdfUrlTask task=new PdfUrlTask(position);
				// Each click builds a new task, so this check runs on a fresh instance.
				if(!task.isSubmited()||task.isFinished()){
					TaskManager.getManager().submit(task);
				}
			}
		});

		// Gives the whole row layout the same action as the detail text.
		listItemView.rl_assistant_location_one.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			//获取权益单PDF地址
			PdfUrlTask task=new PdfUrlTask(position);
			if(!task.isSubmited()||task.isFinished()){
				TaskManager.getManager().submit(task);
			}
		}
	});

		return convertView;
	}


	public class PdfUrlTask extends Task {
		private int position;
		public PdfUrlTask(int position) {
			this.position = position;
		}
		@Override
		protected void onBegin() {
			super.onBegin();
			// Any exception here, including a failed cast to BaseActivity, is printed and ignored.
			try {
				((BaseActivity) mContext).startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected int doBackground() throws Exception {
			try {
				String idcard = ConfigUtil.getString(mContext, "config","idcard");
				String personid = ConfigUtil.getString(mContext, "config","personid");
				GetPdfUrlRequest request = new GetPdfUrlRequest();
				request.setSocialno(idcard);
				// Type "2" is also passed to ViewQydInfo in onSuccess.
				request.setType("2");
				request.setPersonid(personid);
				request.setYear((String) listItems.get(position).get("year"));
				request.setTimestamp(ConfigUtil.getTime());
				request.setChannel(ConfigUtil.CHANNEL);
				// Stored in the shared map field so that onSuccess can read it.
				map = ServerManager.getManager(mContext).getPdfUrl(request);

			} catch (final Exception e) {
				e.printStackTrace();
				((BaseActivity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActivity)mContext).stopLoading();
					}
				});
				// OnlineException errors show their detail message; all other errors show
				// getMessage.
				if (e instanceof OnlineException) {
					((BaseActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity)mContext).showErrorTip(((OnlineException) e).getDetailMessage());
						}
					});
				} else {
					((BaseActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity)mContext).showErrorTip(e.getMessage());
						}
					});
				}
				// Returned after the loading indicator is stopped and the error tip is queued on
				// the UI thread.
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			((BaseActivity)mContext).stopLoading();
			// A null map gives empty strings; a missing key gives null.
			url= map!=null?map.get("url"):"";
			filename=map!=null?map.get("filename"):"";

			Intent intent = new Intent(mContext, ViewQydInfo.class);
			intent.putExtra("filename", filename);
			intent.putExtra("url",url );
			intent.putExtra("year", (String) listItems.get(position).get("year"));
			intent.putExtra("type", "2");
			mContext.startActivity(intent);

		}
		@Override
		protected void onException(Exception e) {
			((BaseActivity)mContext).stopLoading();
			if (e instanceof OnlineException) {
				((BaseActivity)mContext).showErrorTip(((OnlineException) e).getDetailMessage());
			} else {
				((BaseActivity)mContext).showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}

	}


	/**
	 * Child views cached per row view through setTag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView year;
		public TextView cbdate;
		public TextView detail;
		public TextView name;
		public TextView unitname;
		public PercentRelativeLayout rl_assistant_location_one;
	}

}
