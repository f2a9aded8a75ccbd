/*
 * Builds the picker widgets in the constructor from a MyPicker description and reads them back in
 * getPickedValue when confirm is pressed. The type decides which widgets exist: a NumberPicker
 * alone, or a DatePicker, a TimePicker or both. The same type picks the text format through
 * getFormat, which serves both to parse value, min and max and to format the result. parse and
 * toInt turn missing or bad input into null or a default instead of failing.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The native picker a page asks for with callPicker, in the lower part of the screen. Type "date"
 * (yyyy-MM-dd, the default), "time" (HH:mm), "datetime" (yyyy-MM-dd HH:mm) or "num" (a whole
 * number from min to max). The confirm button (labelled with the picker's text) hands
 * {"value":<chosen value>} back to the opening screen through returnFront.
 */
public class PopupWindowPicker extends BasePopupWindow {

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_TIME = "HH:mm";
	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm";

	private final MyPicker picker;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Widgets that the type does not use stay null, and getPickedValue relies on those null
	 * checks.
	 */
	private NumberPicker numberPicker;

	public PopupWindowPicker(Context context, MyPicker picker, int height) {
		super(context);
		this.picker = picker;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_picker, null);
		TextView txtPickerTitle = (TextView) view.findViewById(R.id.txtPickerTitle);
		TextView txtPickerOk = (TextView) view.findViewById(R.id.txtPickerOk);
		TextView txtPickerCancel = (TextView) view.findViewById(R.id.txtPickerCancel);
		LinearLayout lltPickerContent = (LinearLayout) view.findViewById(R.id.lltPickerContent);

		if (picker.getHint() != null) {
			txtPickerTitle.setText(picker.getHint());
		}
		if (picker.getText() != null && picker.getText().length() > 0) {
			txtPickerOk.setText(picker.getText());
		}

		String type = picker.getType();
		if ("num".equals(type)) {
			numberPicker = new NumberPicker(context);
			// Missing or non-numeric bounds fall back to 0 and 100, and the start value falls back
			// to the minimum.
			numberPicker.setMinValue(toInt(picker.getMin(), 0));
			numberPicker.setMaxValue(toInt(picker.getMax(), 100));
			numberPicker.setValue(toInt(picker.getValue(), numberPicker.getMinValue()));
			lltPickerContent.addView(numberPicker);
		} else {
			Calendar calendar = Calendar.getInstance();
			// A value that is empty or does not match the format leaves the calendar at the
			// current moment.
			Date value = parse(picker.getValue(), getFormat());
			if (value != null) {
				calendar.setTime(value);
			}
			// Every type other than time, an unknown one included, gets a date picker, matching
			// getFormat's fallback to yyyy-MM-dd.
			if (!"time".equals(type)) {
				datePicker = new DatePicker(context);
				datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), null);
				// Bounds are parsed with the type's own format, so for datetime a bound given as a
				// date alone does not parse and that limit is not applied.
				Date min = parse(picker.getMin(), getFormat());
				Date max = parse(picker.getMax(), getFormat());
				if (min != null) {
					datePicker.setMinDate(min.getTime());
				}
				if (max != null) {
					datePicker.setMaxDate(max.getTime());
				}
				lltPickerContent.addView(datePicker);
			}
			if ("time".equals(type) || "datetime".equals(type)) {
				timePicker = new TimePicker(context);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
				lltPickerContent.addView(timePicker);
			}
		}

		txtPickerOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				// The value is read before dismiss; if the context does not implement
				// IPopupWindowController the result goes nowhere.
				result.put("value", getPickedValue());
				dismiss();
				if (mContext instanceof IPopupWindowController) {
					((IPopupWindowController) mContext).returnFront(PopupWindowPicker.this.picker, result);
				}
			}
		});
		txtPickerCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		if (height > 0) {
			setHeight(height);
		}
		setShowPosition(Gravity.BOTTOM, 0);
	}

	/** The chosen value in the format of the picker's type. */
	public String getPickedValue() {
		if (numberPicker != null) {
			return String.valueOf(numberPicker.getValue());
		}
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, so the parts the type does not show keep fixed base values
		// and only the shown parts vary.
		calendar.clear();
		if (datePicker != null) {
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
		if (timePicker != null) {
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		}
		// A fixed locale keeps the output in the same pattern the inputs were parsed with,
		// whatever the device language; for time, hour 9 and minute 5 give 09:05.
		return new SimpleDateFormat(getFormat(), Locale.CHINA).format(calendar.getTime());
	}

	private String getFormat() {
		if ("time".equals(picker.getType())) {
			return FORMAT_TIME;
		}
		if ("datetime".equals(picker.getType())) {
			return FORMAT_DATETIME;
		}
		return FORMAT_DATE;
	}

	private static Date parse(String value, String format) {
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	private static int toInt(String value, int defaultValue) {
		try {
			// A null value throws inside the try and is caught like non-numeric text; spaces are
			// trimmed first, so " 12 " gives 12.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
