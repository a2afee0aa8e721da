/*
 * Lets the user pick a month and a year with two number pickers, and keeps the choice in mTime as
 * the first day of that month. The constructor copies the initial time and fills the pickers from
 * it. It also wires both pickers to readPickers and then setTitle, so the title follows each
 * scroll. OK reads the pickers once more and hands a copy of mTime to the listener. onCreate sets
 * the first title.
 */
package app.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Dialog that picks a month and a year. The listener hears the picked date once, on OK, and not
 * on Cancel. Without a min or max date the years run from 1970 to 2100.
 */
public class DateSlider extends Dialog {

	protected TextView mTitleText;
	private NumberPicker monthPicker, yearPicker;
	private OnDateSetListener onDateSetListener;
	private Calendar mTime;

	public DateSlider(Context context, int layoutId, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context);
		this.onDateSetListener = l;
		// Cloned so that readPickers never changes the caller's Calendar.
		mTime = (Calendar) initialTime.clone();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);

		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		monthPicker = (NumberPicker) findViewById(R.id.monthPicker);
		yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		// getMonths can hold a thirteenth entry, so only the first 12 names are kept. They match
		// values 0 to 11, the same 0-based numbering Calendar.MONTH uses, so value 0 shows
		// January.
		monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
		monthPicker.setValue(mTime.get(Calendar.MONTH));
		// Only the years of minTime and maxTime bound the picker. Their months and days are
		// ignored, so a maxTime in June still allows December of that year.
		yearPicker.setMinValue(minTime == null ? 1970 : minTime.get(Calendar.YEAR));
		yearPicker.setMaxValue(maxTime == null ? 2100 : maxTime.get(Calendar.YEAR));
		yearPicker.setValue(mTime.get(Calendar.YEAR));

		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				readPickers();
				setTitle();
			}
		};
		monthPicker.setOnValueChangedListener(change);
		yearPicker.setOnValueChangedListener(change);

		((Button) findViewById(R.id.dateSliderOkButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pickers' shown values are read again: setValue does not call onValueChange.
				readPickers();
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		((Button) findViewById(R.id.dateSliderCancelButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void readPickers() {
		// The day is set to 1 before the month so the date can't roll over. With day 31 kept and
		// the month set to February, the lenient Calendar would resolve to early March.
		mTime.set(Calendar.DAY_OF_MONTH, 1);
		mTime.set(Calendar.MONTH, monthPicker.getValue());
		mTime.set(Calendar.YEAR, yearPicker.getValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle();
	}

	/**
	 * Shows the current time in the title; subclasses choose the text.
	 */
	protected void setTitle() {
		if (mTitleText != null)
			mTitleText.setText(String.format("%tF", getTime()));
	}

	/**
	 * Returns a copy, so neither subclasses nor the listener can change the dialog's stored date.
	 */
	protected Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}
}
