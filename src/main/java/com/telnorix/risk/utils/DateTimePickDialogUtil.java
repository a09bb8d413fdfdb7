/*
 * Inflates the common_datetime layout and applies any date limits. The positive button writes the
 * chosen date into target and then calls afterSetTime. afterDialogShow runs right after the dialog
 * opens, before the user chooses anything.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telnorix.parentrisk.R;

/**
 * A date picker dialog that writes the chosen day into a TextView as "yyyy年MM月dd日".
 */
public class DateTimePickDialogUtil {

	private Activity activity;

	/**
	 * type 0 picks a date, the only form the screens ask for.
	 */
	public DateTimePickDialogUtil(Activity activity, int type) {
		this.activity = activity;
	}

	/**
	 * minDate and maxDate are in milliseconds; 0 means no limit.
	 */
	public void dateTimePicKDialog(final TextView target, long minDate, long maxDate,
			final DialogListenerInterface listener) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		// A zero skips the limit, so the epoch itself cannot be used as a bound.
		if (minDate != 0) {
			datePicker.setMinDate(minDate);
		}
		if (maxDate != 0) {
			datePicker.setMaxDate(maxDate);
		}
		new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth counts from zero, hence the + 1: month index 2 is written as
						// 03.
						target.setText(String.format("%04d年%02d月%02d日", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						listener.afterSetTime();
					}
				}).setNegativeButton("取消", null).show();
		// Runs as soon as show returns, not when the dialog closes. Cancelling calls nothing on
		// the listener.
		listener.afterDialogShow();
	}

	/**
	 * listener must not be null, because both methods are called on it without a check.
	 */
	public interface DialogListenerInterface {
		void afterSetTime();

		void afterDialogShow();
	}
}
