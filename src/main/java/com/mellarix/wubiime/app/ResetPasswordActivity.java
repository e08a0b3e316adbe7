/*
 * Final step of the reset: takes the new password twice and sends it through PasswordResetRequest
 * with the saved account, the verification code and the account type. On success it stores the
 * account, the password and the returned login_id in SundriesSettings and finishes with RESULT_OK.
 * The account is read from settings in initData, and accountType and verifyCode come from the
 * "AccountType" and "verificationcode" extras in initViews, which runs after it. Replies arrive on
 * resultCallback, matched against resetRequest, and the JSON "status" chooses between
 * onResetSuccess and handleErrorResponse.
 */
package com.mellarix.wubiime.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.task.PasswordResetRequest;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新设置密码
 * 
 */
public class ResetPasswordActivity extends BaseActivity {

	private EditText				newPasswordInput, confirmInput;
	private Button					submitButton;
	private TextView				errorText;
	private SundriesSettings		settings;

	private PasswordResetRequest	resetRequest;
	private String					account, verifyCode, accountType;
	/**
	 * Set only after all checks pass, so onResetSuccess stores exactly the password that was sent.
	 */
	private String					newPassword;
	private HttpResultBroadReceiver	resultReceiver;

	private void initData() {
		this.setBackButtonFinish();
		// 设置标题栏背景
		this.setTitleBarBackground(R.drawable.base_title_bg);
		this.setTitleBarText(context.getString(R.string.reset_password_title));
		this.setTitleColor(context.getResources().getColor(R.color.black_title_color));
		// Registered before any request is sent. onDestroy unregisters it.
		this.registerReceiver();
		this.settings = SundriesSettings.getInstance(this.context);
		this.account = settings.getUserAccount();
		this.checkAccount(this.account);
	}

	private void registerReceiver() {
		if (this.resultReceiver == null) {
			this.resultReceiver = new HttpResultBroadReceiver(this.context, this.resultCallback);
		}
		this.resultReceiver.register();
	}

	private void initViews() {
		this.accountType = this.getIntent().getStringExtra("AccountType");
		this.verifyCode = this.getIntent().getStringExtra("verificationcode");
		this.checkAccount(this.account);
		// With a blank code the views are not looked up and no click listener is set, so the
		// submit button does nothing.
		if (StringUtils.isBlank(this.verifyCode)) {
			return;
		}

		this.errorText = (TextView) this.findViewById(R.id.reset_password_account_error);
		this.newPasswordInput = (EditText) this.findViewById(R.id.new_password);
		this.confirmInput = (EditText) this.findViewById(R.id.confirm_password);

		this.submitButton = (Button) this.findViewById(R.id.reset_pwd_submit_btn);
		this.submitButton.setOnClickListener(this.clickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password);
		this.initData();
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.resultReceiver.unregister();
	}

	/**
	 * Each failing check overwrites errorText, so the last failure is the one shown. For example,
	 * password "abc" and confirmation "abd": the trimmed length of 3 is below 6 and sets
	 * error_invalid_account, then the mismatch replaces it with error_enter_password_again. cancel
	 * is true, so no request goes out.
	 */
	private void submit() {
		boolean cancel = false;
		String password = this.newPasswordInput.getText().toString();
		String confirmpassword = this.confirmInput.getText().toString();

		if (StringUtils.isBlank(password) || StringUtils.isBlank(confirmpassword)) {
			cancel = true;
			this.showError(R.string.error_password_required);
		} else if (password.trim().length() < 6) {
			cancel = true;
			this.showError(R.string.error_invalid_account);
		} else if (DisplayUtils.hasIllegalChars(password)) {
			cancel = true;
			this.showError(R.string.error_invalid_password);
		}

		// The confirmation is checked even when the password check has already failed.
		if (StringUtils.isBlank(confirmpassword)) {
			cancel = true;
			this.showError(R.string.error_confirm_input_required);
		} else if (!password.equals(confirmpassword)) {
			cancel = true;
			this.showError(R.string.error_enter_password_again);
		}

		if (!cancel) {
			this.newPassword = password;
			this.sendResetRequest(this.account, this.newPassword, this.verifyCode, this.accountType);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														switch (v.getId()) {
															case R.id.reset_pwd_submit_btn:
																if (DisplayUtils.isNetworkAvailable(context)) {
																	submit();
																} else {
																	showToast(context.getString(R.string.system_no_network));
																}
																break;
															default:
																break;
														}
													}
												};

	private void sendResetRequest(String account, String password, String code, String accountType) {
		// Created once and reused, so resultCallback can match replies against this same object.
		if (this.resetRequest == null) {
			this.resetRequest = new PasswordResetRequest(this.context);
		}
		this.resetRequest.reset(account, password, code, accountType);
	}

	/**
	 * Maps err_code 1, 2 and 3 to messages. Any other code leaves errorText as it was.
	 */
	private void handleErrorResponse(JSONObject object) throws JSONException {
		int errCode = object.getInt("err_code");

		switch (errCode) {
			case 1:
				this.showError(R.string.error_invalid_email);
				break;
			case 2:
				this.showError(R.string.str_reset_account_verifidede_illegal);
				break;
			case 3:
				this.showError(R.string.error_invalid_enter);
				break;

			default:
				break;
		}
	}

	private void onResetSuccess(JSONObject object) throws JSONException {
		// login_id is read before any settings write, so a reply without it throws and stores
		// nothing. The exception is caught in onHttpMessage.
		String loginId = object.getString("login_id");
		this.settings.setUserAccount(this.account);
		this.settings.setUserPassword(this.newPassword);
		this.settings.setLoginId(loginId);
		this.showToast(context.getString(R.string.str_login_success));
		Intent intent = new Intent();
		// The verify-code screen passes this RESULT_OK on, which then finishes the account screen
		// too.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	private boolean showError(int groupId) {
		this.errorText.setVisibility(View.VISIBLE);
		this.errorText.setText(this.context.getString(groupId));
		return false;
	}

	private HttpResultBroadReceiver.HttpResultCallback resultCallback = new HttpResultBroadReceiver.HttpResultCallback() {

																		@Override
																		public void onHttpResult(String showRequestId, HttpResult result) {
																			// Shows the loading state only for resetRequest's
																			// replies.
																			if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																				showLoading();
																			}
																		}

																		@Override
																		public void onHttpProgress(String showRequestId, long current, long totalNum,
																				HttpResult result) {

																		}

																		@Override
																		public void onHttpSuccess(String showRequestId, HttpResult result) {
																			if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																				dismissProgress();
																				showToast(context.getString(R.string.request_error));
																			}
																		}

																		@Override
																		public void onHttpFailure(String showRequestId, HttpResult result) {
																			if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																				dismissProgress();
																			}
																		}

																		@Override
																		public void onHttpMessage(String showRequestId, String resultStr, HttpResult result) {
																			if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																				dismissProgress();
																				// A blank body only shows a toast. The form and
																				// inputs stay as they were for another submit.
																				if (StringUtils.isBlank(resultStr)) {
																					showToast(context.getString(R.string.request_error));
																					return;
																				}
																				try {
																					JSONObject object = new JSONObject(resultStr);
																					// A missing or non-boolean "status" throws into the
																					// catch below, which only prints the trace.
																					boolean status = object.getBoolean("status");
																					if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																						if (status) {
																							onResetSuccess(object);
																						} else {
																							handleErrorResponse(object);
																						}
																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		}
																	};

	private void checkAccount(String account) {
		StringUtils.isBlank(account);
	}

}
