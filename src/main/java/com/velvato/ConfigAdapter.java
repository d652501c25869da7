/*
 * Feeds a settings ListView from a list of maps, each keyed by "title". getView inflates
 * config_item only when no recycled row is offered and caches its widgets in a ListItemView stored
 * as the row tag. It then sets the title and, depending on that title, shows either the switch or
 * the arrow. The adapter reads the caller's list directly, so the row count and row contents
 * follow whatever that list holds at each call.
 */
package com.velvato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述: 设置 listview 适配器
 */
public class ConfigAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;

	/**
	 * Holder kept as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	public final class ListItemView {
		public ImageView iv_arrow_right;
		public TextView tv_name;
		public CheckBox cb_switch;
	}

	private boolean[] hasChecked;

	public ConfigAdapter(Context context, ArrayList<HashMap<String, Object>> listItems) {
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
		// The id is the position itself, so row 3 always has id 3 whatever item sits there.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.config_item, null);

			// 获取控件对象
			listItemView.iv_arrow_right = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.cb_switch = (CheckBox) convertView.findViewById(R.id.cb_switch);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled row already carries the holder set on its first inflation.
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置功能名称
		listItemView.tv_name.setText((String) listItems.get(position).get("title"));

		// 设置箭头图片
		ImageView iv_arrow_right = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
		// 设置 CheckBox
		CheckBox cb_switch = (CheckBox) convertView.findViewById(R.id.cb_switch);



		// Exactly two titles show the switch, and the listener is cleared first so a listener left
		// on a recycled row is not fired for this item; any other title shows the arrow instead.
		if ("社保证明提醒".equals((String) listItems.get(position).get("title"))) {
			cb_switch.setOnCheckedChangeListener(null);
			cb_switch.setVisibility(View.VISIBLE);

		}  else if ("权益单提醒".equals((String) listItems.get(position).get("title"))) {
			cb_switch.setOnCheckedChangeListener(null);
			cb_switch.setVisibility(View.VISIBLE);
		}
		else {
			iv_arrow_right.setVisibility(View.VISIBLE);

		}
		return convertView;
	}

}
