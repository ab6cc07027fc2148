/*
 * Shows a dialog anchored to the bottom with NumberPickers for a year and month, or for a year,
 * month and day, and reports the choice through OnDateChangedListener when the select view is
 * clicked. The chosen values live in mYear, mMonth and mDay, which each picker's change listener
 * updates before it rewrites the header text. JudgeMonth links the pickers by resetting the day
 * picker's range for the current month and year whenever either changes. shareDialog must run
 * before JudgeMonth or any listener, since it creates the pickers and the month lists they read.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.tools.numberpicker.NumberPicker;

import java.util.Arrays;
import java.util.List;

public class DatePickerUtil {

	/** The callback used to indicate the user is done filling in the date. */
	public interface OnDateChangedListener {
		void onDateTimeChanged(int year, int month, int day);
	}

	// 当前选中的年月日
	private int mDay;
	/**
	 * The month is one-based, 1 to 12, matching the month picker's range and the value passed to
	 * the callback.
	 */
	private int mMonth;
	private int mYear;
	private Context context;
	private Dialog dialog;
	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;
	private TextView dateText;
	private TextView dateSelect;
	/**
	 * Month numbers are kept as strings because JudgeMonth matches String.valueOf(mMonth) against
	 * them; a month in neither array takes the February branch.
	 */
	private static String[] MONTHS_BIG = { "1", "3", "5", "7", "8", "10", "12" };
	private static String[] MONTHS_LITTLE = { "4", "6", "9", "11" };
	private List<String> listBig;
	private List<String> listLittle;

	public DatePickerUtil(Context context) {
		this.context = context;
	}

	/**
	 * This stays null until setOnDateChangedListener is called, and onDateChanged then does
	 * nothing.
	 */
	private OnDateChangedListener mOnDateChangedListener;

	/* 计算年对应的月 */
	private NumberPicker.OnValueChangeListener iOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// These two listeners serve the two-argument dialog: they keep the day picker's range
			// current but write only the year and month into the header.
			mYear = mYearSpinner.getValue();
			JudgeMonth();
			dateText.setText(mYear + "年" + mMonth + "月" );

		}
	};

	private NumberPicker.OnValueChangeListener iOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMonth = mMonthSpinner.getValue();
			JudgeMonth();
			dateText.setText(mYear + "年" + mMonth + "月" );
		}
	};
	
	/**
	 * In the two-argument form the day picker and its label are hidden and mDay is not assigned,
	 * so the callback receives whatever mDay already holds, which is 0 on a fresh instance.
	 */
	public void shareDialog(int year,int month){
		this.mYear = year;
		this.mMonth = month;
		listBig = Arrays.asList(MONTHS_BIG);
		listLittle = Arrays.asList(MONTHS_LITTLE);
		dialog = new Dialog(context, R.style.FullScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewDialog = inflater.inflate(R.layout.date_dialog, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);// 显示在底部
		dialog.addContentView(viewDialog, params);
		dialog.show();
		dialog.getWindow().setLayout(Common.getWidth(context),
				LayoutParams.WRAP_CONTENT);
		// The back key dismisses the dialog, and returning false leaves the key event unconsumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		// Both dialog forms look up the same three picker ids, so the layout must contain the day
		// picker even when it is hidden.
		mYearSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_year);
		mMonthSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_month);
		mDaySpinner = (NumberPicker) viewDialog.findViewById(R.id.np_day);

		dateText = (TextView) viewDialog.findViewById(R.id.date_text);
		dateSelect = (TextView) viewDialog.findViewById(R.id.date_select);

		mDaySpinner.setVisibility(View.GONE);
		((TextView) viewDialog.findViewById(R.id.date_dialog_day))
				.setVisibility(View.GONE);

		dateText.setText(mYear + "年" + mMonth + "月");

		mYearSpinner.setMinValue(1900);
		mYearSpinner.setMaxValue(2050);
		mYearSpinner.setValue(mYear);
		mYearSpinner.setOnValueChangedListener(iOnYearChangedListener);

		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setValue(mMonth);
		mMonthSpinner.setOnValueChangedListener(iOnMonthChangedListener);

		// This also sets the hidden day picker's range, since JudgeMonth always writes to
		// mDaySpinner.
		JudgeMonth();

		dateSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback reads the fields rather than the pickers, so it gets the last
				// values the change listeners stored.
				onDateChanged();
				DatePickerUtil.this.dialog.dismiss();
			}
		});
	}

	public void shareDialog(int year, int month, int day) {
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		listBig = Arrays.asList(MONTHS_BIG);
		listLittle = Arrays.asList(MONTHS_LITTLE);
		dialog = new Dialog(context, R.style.FullScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewDialog = inflater.inflate(R.layout.date_dialog, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);// 显示在底部
		dialog.addContentView(viewDialog, params);
		dialog.show();
		dialog.getWindow().setLayout(Common.getWidth(context),
				LayoutParams.WRAP_CONTENT);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		mYearSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_year);
		mMonthSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_month);
		mDaySpinner = (NumberPicker) viewDialog.findViewById(R.id.np_day);

		dateText = (TextView) viewDialog.findViewById(R.id.date_text);
		dateSelect = (TextView) viewDialog.findViewById(R.id.date_select);

		dateText.setText(mYear + "年" + mMonth + "月" + mDay + "日");

		mYearSpinner.setMinValue(1900);
		mYearSpinner.setMaxValue(2050);
		mYearSpinner.setValue(mYear);
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setValue(mMonth);
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

		// The month's range is set before the day value is applied, so the day picker already has
		// that month's bounds when mDay is assigned.
		JudgeMonth();

		mDaySpinner.setValue(mDay);
		mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);

		dateSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDateChanged();
				DatePickerUtil.this.dialog.dismiss();
			}
		});
	}

	/* 计算月对应的日 */
	private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mYear = mYearSpinner.getValue();
			JudgeMonth();
			// mDay is read back from the picker after JudgeMonth so that the stored day follows
			// what the picker shows once its maximum has changed, for example when moving from 31
			// March to February.
			mDay = mDaySpinner.getValue();

			dateText.setText(mYear + "年" + mMonth + "月" + mDay + "日");

		}
	};

	private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMonth = mMonthSpinner.getValue();
			JudgeMonth();
			mDay = mDaySpinner.getValue();
			dateText.setText(mYear + "年" + mMonth + "月" + mDay + "日");
		}
	};

	private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mDay = mDaySpinner.getValue();
			dateText.setText(mYear + "年" + mMonth + "月" + mDay + "日");
		}
	};

	/**
	 * Months in MONTHS_BIG get 31 days and those in MONTHS_LITTLE get 30. Any other month gets 29
	 * when mYear is divisible by 4 and 28 otherwise, so year 1996 month 2 gives 29 and year 1997
	 * month 2 gives 28.
	 */
	private void JudgeMonth() {
		if (listBig.contains(String.valueOf(mMonth))) {
			mDaySpinner.setMaxValue(31);
			mDaySpinner.setMinValue(1);
		} else if (listLittle.contains(String.valueOf(mMonth))) {
			mDaySpinner.setMaxValue(30);
			mDaySpinner.setMinValue(1);
		} else {
			if (mYear % 4 == 0) {
				mDaySpinner.setMaxValue(29);
				mDaySpinner.setMinValue(1);
			} else {
				mDaySpinner.setMaxValue(28);
				mDaySpinner.setMinValue(1);
			}
		}
	}

	/**
	 * Set the callback that indicates the 'Set' button has been pressed.
	 * 
	 * @param callback
	 *            the callback, if null will do nothing
	 */
	public void setOnDateChangedListener(OnDateChangedListener callback) {
		mOnDateChangedListener = callback;
	}

	/**
	 * When a listener is set it receives the current field values; otherwise the selection is
	 * dropped.
	 */
	private void onDateChanged() {
		if (mOnDateChangedListener != null) {
			mOnDateChangedListener.onDateTimeChanged(mYear, mMonth, mDay);
		}
	}
}
