/*
 * Shows a date picker titled with year and month only, hides the day column when the platform
 * exposes it under the system id named day, and updates the title on every change.
 */
package com.velvato.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 只选择年月的日期对话框（隐藏“日”）
 */
public class YMDatePickerDialog extends DatePickerDialog {

	public YMDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		setTitle(year, monthOfYear);
		// 隐藏“日”的选择框
		View day = getDatePicker().findViewById(
				Resources.getSystem().getIdentifier("day", "id", "android"));
		// On layouts without that view findViewById returns null, and the day column stays
		// visible.
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(year, month);
	}

	private void setTitle(int year, int monthOfYear) {
		// monthOfYear is zero-based, so 0 becomes 1月 and 11 becomes 12月.
		setTitle(year + "年" + (monthOfYear + 1) + "月");
	}
}
