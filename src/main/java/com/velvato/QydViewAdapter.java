/*
 * Shows one row per map, binding the String values under "year", "createdate", "allmonth" and
 * "allmoney" into four text views. getView inflates qyditem only when no recycled row is offered
 * and caches its widgets in a ListItemView stored as the row tag. On every call it rebinds all
 * four texts, so a reused row never keeps the previous item's values. The list is the caller's
 * own, so its size at call time sets the row count.
 */
package com.velvato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class QydViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;

	/**
	 * Widget holder kept in the row tag; iv_arrow_right is looked up, but getView never changes
	 * it.
	 */
	public final class ListItemView {
		public TextView qyd_year;
		public TextView qyd_createdate;
		public TextView qyd_allmonth;
		public TextView qyd_allmoney;
		public ImageView iv_arrow_right;
	}

	private boolean[] hasChecked;

	public QydViewAdapter(Context context, ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.qyditem, null);
			// 获取控件对象
			listItemView.qyd_year = (TextView) convertView.findViewById(R.id.qyd_year);
			listItemView.qyd_createdate= (TextView) convertView.findViewById(R.id.qyd_createdate);
			listItemView.qyd_allmonth= (TextView) convertView.findViewById(R.id.qyd_allmonth);
			listItemView.qyd_allmoney = (TextView) convertView.findViewById(R.id.qyd_allmoney);
			listItemView.iv_arrow_right = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each value is cast to String, so a map holding another type under these keys throws
		// ClassCastException here.
		listItemView.qyd_year.setText((String) listItems.get(position).get("year"));
		listItemView.qyd_createdate.setText((String) listItems.get(position).get("createdate"));
		listItemView.qyd_allmonth.setText((String) listItems.get(position).get("allmonth"));
		listItemView.qyd_allmoney.setText((String) listItems.get(position).get("allmoney"));

		return convertView;
	}

}
