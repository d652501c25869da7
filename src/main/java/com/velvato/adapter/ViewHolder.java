/*
 * Caches each list item's child views in a SparseArray stored as the item view's tag. Repeated
 * lookups of the same id skip findViewById after the first call.
 */
package com.velvato.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 用于适配器类中的ViewHolder模型，方便获取listview中的View对象
 */
public class ViewHolder {

	/**
	 * 通过viewHolder获取控件
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// A null lookup result is stored too, but get returns null for it, so the next call
			// searches again.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
