/*
 * Edits one form value described by the MyInput extra and returns it to the caller. The extra
 * supplies the hint, prefilled value, maximum length, line mode and keypad. The confirm button
 * validates the trimmed text against the extra's regex and finishes with it as the result.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.domain.MyInput;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_input)
public class InputActivity extends BaseActivity {

	@Extra
	MyInput input;

	private EditText edtInput;
	private String regex;

	@AfterViews
	void afterViews() {

		// Falls back to the hint when the extra has no title.
		initTitle(isNotNil(input.getTitle()) ? input.getTitle() : input
				.getHint());

		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText(input.getText());
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String returnValue = edtInput.getText().toString().trim();

				boolean canReturn = true;
				// 检查输入内容是否合法
				if (isNotNil(regex)
						&& !CommonMethod.regexMatches(returnValue, regex)) {
					showToast(isNotNil(input.getErrmsg()) ? input.getErrmsg()
							: "输入的内容格式有误");
					canReturn = false;
				}

				if (canReturn) {
					// 刷新主样表单控件
					returnValue = returnValue.replace("\n", "<br>");

					Intent intent = new Intent();
					intent.putExtra("control", input);
					intent.putExtra("param", returnValue);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		edtInput = (EditText) findViewById(R.id.edt_popup_input_edit);
		edtInput.setHint(input.getHint());
		edtInput.setText(input.getValue());
		edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				input.getSize()) });

		if (isNotNil(input.getRegex())) {
			regex = input.getRegex();
		}

		if ("ipt".equals(input.getType())) {// 单行输入
			// 依照输入方式改变输入框属性
			edtInput.setSingleLine(true);
		} else if ("txa".equals(input.getType())) {// 多行输入
			// 依照输入方式改变输入框属性
			ViewGroup.LayoutParams vlpEdtInput = edtInput.getLayoutParams();
			// Multi-line fields take half the screen height, for example 960 px on a 1920 px tall
			// display.
			vlpEdtInput.height = getResources().getDisplayMetrics().heightPixels / 2;
			edtInput.setLayoutParams(vlpEdtInput);
			edtInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edtInput.setGravity(Gravity.TOP);
			edtInput.setSingleLine(false);
			edtInput.setHorizontallyScrolling(false);
		}

		Editable etext = edtInput.getText();
		// Places the cursor after the prefilled text.
		Selection.setSelection(etext, etext.length());

		// 如果是数字键盘
		if ("num".equals(input.getKeypad())) {
			edtInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);// 设置为数字输入类型
			edtInput.setKeyListener(new DigitsKeyListener(false, true)); // 设置输入类型
		}
	}

	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close, including after setResult.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}	
}
