/*
 * Strips every match of a regular expression from an EditText's text as it changes, and puts the
 * cursor back where it was, moved left by the number of characters removed.
 */
package com.rallato.srig.custom.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入过滤：删除输入框中所有匹配正则的字符
 */
public class MyRegExWather implements TextWatcher {

	private EditText editText;
	private String regex;

	public MyRegExWather(EditText editText, String regex) {
		this.editText = editText;
		this.regex = regex;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = text.replaceAll(regex, "");
		if (!filtered.equals(text)) {
			// 光标停在原位置减去被删掉的字符数
			int cursor = editText.getSelectionEnd() - (text.length() - filtered.length());
			// setText runs this watcher again on the filtered text; the equality check above ends
			// that loop once a pass removes nothing more.
			editText.setText(filtered);
			// The cursor was read before setText, which moves it; example: typing "a" into "123"
			// with regex [^0-9] leaves end 4, one character removed, so the cursor lands at 3,
			// clamped to the new length.
			editText.setSelection(Math.max(0, Math.min(cursor, filtered.length())));
		}
	}
}
