/*
 * Shows a dialog with one single-line text box prefilled from topic. On the positive button, a
 * non-blank entry is trimmed and passed to the registered OnTopicChangeListener, while a blank
 * entry only raises a short toast. The topic field is filled from fragment arguments by
 * ReTopicQunDialogFragment_ before the dialog is built.
 */
package com.rallato.srig.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;

import com.rallato.srig.utils.Utils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 功能：输入群组名称
 */
@EFragment
public class ReTopicQunDialogFragment extends DialogFragment {

	/**
	 * Receives the confirmed name, already trimmed and never blank.
	 */
	public interface OnTopicChangeListener {
		void onTopicChange(String topic);
	}

	/**
	 * Filled from the "topic" argument by the subclass. It stays null if none was given, in which
	 * case the box starts empty.
	 */
	@FragmentArg
	String topic;

	/**
	 * The only link to the host; without it, confirmed input goes nowhere.
	 */
	private OnTopicChangeListener mOnTopicChangeListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("群组名称");

		final EditText et = new EditText(getActivity());
		et.setSingleLine();
		et.setText(topic);
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

		// Puts the cursor after the prefilled text. The null check is needed because
		// topic.length() would throw when no topic was passed.
		if (topic != null) {
			Selection.setSelection(et.getEditableText(), topic.length());
		}

		builder.setView(et);
		// A null listener on the negative button just closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = et.getText().toString();
				// Whitespace-only input such as "   " counts as blank. Otherwise "  abc " reaches
				// the listener as "abc". If no listener is set, a valid entry is dropped without
				// notice.
				if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
					Utils.showToastShort(getActivity(), "群组名称不能为空！");
				} else if (mOnTopicChangeListener != null) {
					mOnTopicChangeListener.onTopicChange(text.trim());
				}
			}
		});
		return builder.create();
	}

	/**
	 * Must be set by the host before the user confirms; the value is held only in this field.
	 */
	public void setOnTopicChangeListener(OnTopicChangeListener l) {
		mOnTopicChangeListener = l;
	}
}
