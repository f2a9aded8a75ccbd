/*
 * Second registration step, which receives the PostInfo built by RegisterFragment and adds the
 * company data to it. Tapping the trade field fetches the industry list once and offers it in a
 * picker; the choice fills the field and postInfo.business. The next button checks that a name and
 * a trade are set, marks the flow as "create" and submits the registration. A non-null response
 * opens RegisterSuccessFragment with the same PostInfo. A second chain, checkCompanyCode then
 * checkMailExist, also ends in next(), but only after the company code is found and the email is
 * not yet taken.
 */
package com.rallato.srig.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：加入公司
 */
@EFragment(R.layout.fragment_join_company)
public class JoinCompanyFragment extends BaseFragment {

	/**
	 * Shared registration record that is read from the arguments and passed on unchanged in
	 * identity to the success screen, with companyName, business and joinOrCreate filled in here.
	 */
	private PostInfo postInfo;
	/**
	 * Industry names in the order the server map gives them, and the source of the picker's items.
	 */
	private List<String> tradeList = null;
	/**
	 * Maps each industry name back to the key it had in the server's map, so a picked name can be
	 * turned into the value stored in postInfo.business.
	 */
	private HashMap<String, String> tradeMap = null;

	@ViewById
	EditText edtCompanyName;
	@ViewById
	TextView txtCompanyTrade;
	@ViewById
	LinearLayout lltCreateCompany;

	public JoinCompanyFragment() {

		this.fragmentTag = "JoinCompanyFragment";
		this.fragmentTitle = "创建企业";
	}

	@AfterViews
	void afterViews() {

		// Needs a PostInfo in the arguments under "postInfo", as RegisterFragment.next() supplies.
		postInfo = (PostInfo) getArguments().get("postInfo");
	}
	
	private void initTest(){
		
		edtCompanyName.setText("翻滚的小乌龟");
		LogUtils.showI(postInfo.uuid);
	}

	@Click(R.id.txtCompanyTrade)
	void onCompanyTradeClick() {

		// Both collections stay null until the first tap, and again after a failed request; once
		// the list has arrived it is reused and no second request is sent.
		if (tradeList == null && tradeMap == null) {

			// Allocated here rather than in the handler because the handler appends to both.
			tradeList = new ArrayList<String>();
			tradeMap = new HashMap<String, String>();

			getTradeList();
		} else {

			showTradeList();
		}
	}

	@Click(R.id.btnJoinCompanyNext)
	void onJoinCompanyNext() {

		String companyName = getText(edtCompanyName);
		String companyTrade = getText(txtCompanyTrade);

		// Checks stop at the first failure, so only one toast shows; companyName is stored only
		// when both fields pass.
		if (!isNotNil(companyName)) {

			showToast("请输入企业名称");
		} else if (!isNotNil(companyTrade)) {

			showToast("请选择行业");
		} else {

			postInfo.companyName = companyName;

			createCompany();
		}

	}

	private void createCompany() {

		// RegisterSuccessFragment picks its welcome text from this value.
		postInfo.joinOrCreate = "create";
		doRegister();
	}

	private void joinCompany() {

		checkCompanyCode();
	}

	private void doRegister() {

		showProgressDialog("请稍侯", "正在提交注册信息…");

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Dismissed before the result is inspected, so the progress dialog closes on
				// success and on failure alike.
				dismissProgressDialog();

				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance()
						.getResponse(msg, JoinCompanyFragment.this);

				// Only a non-null result moves on; otherwise the user stays on this screen and can
				// submit again.
				if (map != null) {

					next();
				}
			}
		};

		Request.getInstance().doRegister(postInfo, handler);
	}

	private void checkMailExist() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance()
						.getResponse(msg, JoinCompanyFragment.this);

				if (map != null) {

					if (!(Boolean) map.get("data")) { // 邮箱不存在

						next();
					} else { // 邮箱已存在

						showToast(map.get("msg").toString());
					}
				}
			}
		};

		Request.getInstance().ifEmailCodeExist(postInfo.email, handler);
	}

	private void checkCompanyCode() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance()
						.getResponse(msg, JoinCompanyFragment.this);

				if (map != null) {

					// Only an existing company code leads on to the email check, so next() runs
					// only after both lookups succeed.
					if ((Boolean) map.get("data")) { // true，表示公司代码存在

						checkMailExist();
					} else {

						showToast(map.get("msg").toString());
					}
				}
			}
		};

		Request.getInstance().ifCompanyCodeExist(postInfo.companyCode, handler);
	}

	private void getTradeList() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				HashMap<String, Object> map = Response
						.getInstance()
						.getResponse(msg, JoinCompanyFragment.this);

				if (map != null) {

					// The "data" entry is read as a LinkedHashMap, so its iteration order is the
					// order of the picker. Example: {"01":"IT","02":"Retail"} gives tradeList
					// ["IT","Retail"] and tradeMap {IT→01, Retail→02}.
					LinkedHashMap<String, String> linkMap = (LinkedHashMap<String, String>) map
							.get("data");

					Iterator<Entry<String, String>> iterator = linkMap
							.entrySet().iterator();

					while (iterator.hasNext()) {

						Entry<String, String> entry = iterator.next();

						// If two keys share one name, the list shows that name twice but tradeMap
						// keeps only the later key.
						tradeMap.put(entry.getValue(), entry.getKey());

						tradeList.add(entry.getValue());
					}

					showTradeList();
				} else {

					// Reset to null so that the next tap on the trade field sends the request
					// again.
					tradeList = null;
					tradeMap = null;
				}
			}
		};

		Request.getInstance().getIndustrList(handler);
	}

	private void showTradeList() {

		new AlertDialog.Builder(getActivity())
				.setTitle("请选择行业")
				.setItems(tradeList.toArray(new String[0]),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int point) {

								dialog.dismiss();

								String tradeName = tradeList.get(point);

								// The field turns black once an industry has been chosen.
								txtCompanyTrade
										.setTextColor(getResources().getColor(
												R.color.black));

								txtCompanyTrade.setText(tradeName);
								// Stores the server key, not the shown name; with the example
								// above, picking "IT" sets business to "01".
								postInfo.business = tradeMap.get(tradeName);
							}
						}).create().show();
	}

	private void next() {
		
		// The PostInfo goes on as a serializable argument under the same "postInfo" key that the
		// success screen reads.
		RegisterSuccessFragment fragment = RegisterSuccessFragment_.builder()
				.build();

		Bundle b = new Bundle();

		b.putSerializable("postInfo", postInfo);

		fragment.setArguments(b);

		addFragment(fragment);

	}
}
