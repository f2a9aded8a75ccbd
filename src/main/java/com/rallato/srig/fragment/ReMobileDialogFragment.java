/*
 * Dialog that edits a mobile number. It prefills an EditText with the mobile fragment argument
 * and, on confirm, passes a non-blank, changed value to the OnMobileChangeListener. The listener
 * must be set with setOnMobileChangeListener, or a confirmed change goes nowhere.
 */
package com.rallato.srig.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.rallato.srig.utils.Utils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 功能：修改手机号
 */
@EFragment
public class ReMobileDialogFragment extends DialogFragment {

	public interface OnMobileChangeListener {
		void onMobileChange(String mobile);
	}

	@FragmentArg
	String mobile;

	private OnMobileChangeListener mOnMobileChangeListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("修改手机号");
		;

		final EditText et = new EditText(getActivity());
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		et.setSingleLine();
		et.setText(mobile);

		// Only "+" and digits can be typed, at most 16 characters.
		et.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });

		if (mobile != null) {
			// Puts the cursor after the prefilled number; skipped when no number was passed in.
			Selection.setSelection(et.getEditableText(), mobile.length());
		}

		builder.setView(et);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = et.getText().toString();
				// A value of only spaces counts as empty. The toast shows, but the dialog still
				// closes, as AlertDialog buttons dismiss by default.
				if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
					Utils.showToastShort(getActivity(), "手机号码不能为空！");
				} else {
					// Text equal to the original argument closes the dialog with no callback; the
					// raw text, untrimmed, is what gets reported.
					if (!TextUtils.isEmpty(text) && text.trim().length() != 0
							&& !text.equals(mobile)) {
						if (mOnMobileChangeListener != null) {
							mOnMobileChangeListener.onMobileChange(text);
						}
					}
				}
			}
		});
		return builder.create();
	}

	public void setOnMobileChangeListener(OnMobileChangeListener l) {
		mOnMobileChangeListener = l;
	}
}
