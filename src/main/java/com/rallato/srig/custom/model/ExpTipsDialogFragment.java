/*
 * Shows a one-button alert telling the user that this is a trial version that uses demo data and
 * has a time limit.
 */
package com.rallato.srig.custom.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 体验版提示框
 */
public class ExpTipsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity supplies the dialog's context, so the dialog can be built only while the
		// fragment is attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您正在使用体验版，所有数据均为演示数据，体验时间为7小时。");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button only closes the dialog; nothing else happens.
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
