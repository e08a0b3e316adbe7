/*
 * Collects the account (a phone number or an email) and a picture captcha code for a password
 * reset, sends them through SendCodeTask, and opens RestPasswordVerifiCodeActivity when the server
 * replies with status true. onCreate runs initData before initViews because initViews uses the
 * settings and captchaLoader that initData creates. Replies arrive through an
 * HttpResultBroadReceiver that is registered in initData and unregistered in onDestroy, and
 * resultCallback matches each reply against verifyRequest. For phone accounts the next button is
 * disabled and a one-second countdown runs on handler until it ends or an error reply resets the
 * form. A RESULT_OK from the verify-code screen (request code 2) also finishes this screen.
 */
package com.mellarix.wubiime.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarix.framework.image.ImageLoader;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.task.PasswordResetRequest;
import com.mellarix.wubiime.app.task.SendCodeTask;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置邮箱、手机号填写
 * 
 */
public class ResetPasswordAccountActivity extends BaseActivity {

	private EditText				accountInput;
	private Button					nextButton;
	private LinearLayout			errorLayout;
	private RelativeLayout			formLayout;
	private TextView				errorText, hintText;
	/**
	 * Holds the account read from settings, or the typed one after validation; sendCode writes it
	 * back to settings, and the later screens read it from there with getUserAccount.
	 */
	private String					account;
	/**
	 * Set by validateAccount only when the text passes the blank and illegal-character checks.
	 * isPhoneAccount then picks accountType "1" and starts the countdown; otherwise accountType is
	 * "2".
	 */
	private boolean					isPhoneAccount, isEmailAccount;
	private SundriesSettings		settings;
	private EditText				codeInput;
	private ImageView				captchaImage;
	private ImageLoader				captchaLoader;
	private HttpResultBroadReceiver	resultReceiver;

	private PasswordResetRequest	resetRequest;
	/**
	 * Sent to the server with the code and forwarded as the "AccountType" extra, where "1" is
	 * phone and "2" is email.
	 */
	private String					accountType;

	private void initData() {
		this.setBackButtonFinish();
		// 设置标题栏背景
		this.setTitleBarBackground(R.drawable.base_title_bg);
		this.setTitleBarText(context.getString(R.string.reset_password_title));
		this.setTitleColor(context.getResources().getColor(R.color.black_title_color));
		// The receiver is registered before any request can be sent, so every reply for
		// verifyRequest reaches resultCallback.
		this.registerReceiver();
		this.settings = SundriesSettings.getInstance(this.context);
		this.captchaLoader = ImageLoader.getInstance(this.context);
	}

	private void initViews() {
		this.errorLayout = (LinearLayout) this.findViewById(R.id.reset_password_form_errors);
		this.formLayout = (RelativeLayout) this.findViewById(R.id.reset_password_account_layout);

		this.accountInput = (EditText) this.findViewById(R.id.reset_account_edit);
		// Reads settings, so initData must already have run.
		this.fillSavedAccount();
		// Any edit to the account hides the current error message.
		this.accountInput.addTextChangedListener(this.errorClearWatcher);

		this.errorText = (TextView) this.findViewById(R.id.reset_password_account_error);
		this.hintText = (TextView) this.findViewById(R.id.reset_password_account_hint);

		this.nextButton = (Button) this.findViewById(R.id.reset_account_next_btn);
		this.nextButton.setOnClickListener(this.nextClickListener);

		this.captchaImage = (ImageView) this.findViewById(R.id.reset_password_verifi_img);
		this.captchaImage.setOnClickListener(this.captchaClickListener);
		// The cached captcha is dropped before refreshCaptcha loads it, so the first image shown
		// is fetched again rather than taken from the cache.
		this.captchaLoader.clearCache("http://api.example//code/verify");
		this.refreshCaptcha();

		this.codeInput = (EditText) this.findViewById(R.id.input_account_verificationcode);
	}

	private void registerReceiver() {
		// Reuses an existing receiver, so repeated calls register the same object.
		if (this.resultReceiver == null) {
			this.resultReceiver = new HttpResultBroadReceiver(this.context, this.resultCallback);
		}
		this.resultReceiver.register();
	}

	private void fillSavedAccount() {
		// 检查账号
		this.account = this.settings.getUserAccount();
		// A blank saved account leaves the field as the layout defines it.
		if (!StringUtils.isBlank(this.account)) {
			this.accountInput.setText(this.account);
		}
	}

	/**
	 * Returns true only for a non-blank account with no illegal characters that is a phone number
	 * or an email. Every failure returns the result of showError, which is always false, and
	 * leaves that message in errorText.
	 */
	private boolean validateAccount() {
		this.errorText.setText("");
		String account = this.accountInput.getText().toString();
		if (StringUtils.isBlank(account)) {
			return this.showError(R.string.error_field_required);
		} else if (DisplayUtils.hasIllegalChars(account)) {
			return this.showError(R.string.error_invalid_account);
		} else {
			this.isPhoneAccount = DisplayUtils.isPhoneNumber(account);
			this.isEmailAccount = DisplayUtils.isEmail(account);
			if (this.isPhoneAccount || this.isEmailAccount) {
				return true;
			}
			return this.showError(R.string.error_invalid_email);
		}
	}

	/**
	 * A blank code shows the cannot-be-null toast, and a trimmed length below 4 shows the illegal
	 * toast. For example, " 12 " trims to "12", whose length of 2 fails, while "abcd" passes.
	 * Errors appear as toasts, not in errorText.
	 */
	private boolean validateCode(String code) {
		int msgId = 0;
		if (StringUtils.isBlank(code)) {
			msgId = R.string.str_reset_account_verifidede_cannot_be_null;
		} else if (code.trim().length() < 4) {
			msgId = R.string.str_reset_account_verifidede_illegal;
		} else {
			return true;
		}
		this.showToast(this.getString(msgId));
		return false;
	}

	/**
	 * Always returns false, so validators can return it directly as a failed check.
	 */
	private boolean showError(int groupId) {
		this.errorText.setVisibility(View.VISIBLE);
		this.errorText.setText(this.context.getString(groupId));
		return false;
	}

	/**
	 * Does nothing unless the error is visible. When it is, it clears the text and frees its space
	 * with GONE.
	 */
	private void clearError() {
		if (this.errorText.getVisibility() == View.VISIBLE) {
			this.errorText.setText("");
			this.errorText.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示提示信息
	 */
	private void showSentHint(String account) {
		// Puts the account into the sent-hint string and hides the form and the input, so only the
		// hint shows while a phone countdown runs.
		this.hintText.setText(StringUtils.formatString(this.context, R.string.reset_password_hint_sent, account));
		this.formLayout.setVisibility(View.GONE);
		this.accountInput.setVisibility(View.GONE);
		this.hintText.setVisibility(View.VISIBLE);
		this.hintText.setTextColor(Color.GRAY);
	}

	/**
	 * 开始验证
	 */
	private void sendCode() {
		// The account is validated and saved to settings before the captcha code is checked, so a
		// bad code still leaves the new account stored.
		if (this.validateAccount()) {
			this.account = this.accountInput.getText().toString();
			this.settings.setUserAccount(this.account);
			String code = this.codeInput.getText().toString();
			if (!this.validateCode(code)) {
				return;
			}
			if (this.isPhoneAccount) {
				this.accountType = "1";
				// For phones the button is locked and the countdown starts before the server
				// answers. An error reply undoes both through removeCallbacks and resetForm.
				this.nextButton.setEnabled(false);
				this.handler.post(this.countdownTask);
			} else {
				this.accountType = "2";
			}

			// The reply is matched to this request in resultCallback through verifyRequest.
			this.sendVerifyCode(this.account, "" + this.accountType, code);
		}
	}

	/**
	 * Clearing in beforeTextChanged hides the error before the edit is applied.
	 */
	TextWatcher	errorClearWatcher	= new TextWatcher() {

												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count) {
												}

												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after) {
													ResetPasswordAccountActivity.this.clearError();
												}

												@Override
												public void afterTextChanged(Editable s) {
												}
											};

	/**
	 * Runs on status true. Phone accounts also get the sent hint. Both account types open the
	 * verify-code screen under request code 2, which onActivityResult checks.
	 */
	private void onAccountVerified() {
		String account = this.accountInput.getText().toString();
		if (this.isPhoneAccount) {
			this.showSentHint(account);
		}
		Intent intent = new Intent(this.context, RestPasswordVerifiCodeActivity.class);
		intent.putExtra("AccountType", this.accountType);
		this.startActivityForResult(intent, 2);
	}

	/**
	 * The first countdown starts from 10. Each run decrements before it checks, so the button
	 * shows 9 down to 1, and the run that reaches 0 calls resetForm, which sets the count to 30
	 * for the next phone send (29 down to 1).
	 */
	private int	countdownSeconds	= 10;
	/**
	 * Created with the looper of the thread that builds the activity, so countdownTask runs on the
	 * UI thread and may touch views.
	 */
	Handler		handler				= new Handler();
	private Runnable countdownTask = new Runnable() {

										@Override
										public void run() {
											countdownSeconds--;
											if (countdownSeconds > 0) {
												nextButton.setText(StringUtils.formatString(context, R.string.page_foot_resend_noclickable,
														"" + countdownSeconds));
												// While the count is positive, each run queues
												// itself one second later. onDestroy and the error
												// paths remove any queued run.
												handler.postDelayed(countdownTask, 1000);
											} else {
												hintText.setVisibility(View.GONE);
												resetForm();
											}
										}
									};

	/**
	 * Restores the form and the next button and sets the count for the next countdown.
	 */
	private void resetForm() {
		this.formLayout.setVisibility(View.VISIBLE);
		this.accountInput.setVisibility(View.VISIBLE);
		this.nextButton.setEnabled(true);
		this.nextButton.setText(R.string.action_next);
		countdownSeconds = 30;
	}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															switch (v.getId()) {
																case R.id.reset_account_next_btn:
																	// The network is checked first, so sendCode never
																	// runs offline.
																	if (DisplayUtils.isNetworkAvailable(context)) {
																		sendCode();
																	} else {
																		showToast(context.getString(R.string.system_no_network));
																	}
																	break;
																default:
																	break;
															}
														}
													};

	private HttpResultBroadReceiver.HttpResultCallback resultCallback = new HttpResultBroadReceiver.HttpResultCallback() {

																		@Override
																		public void onHttpResult(String showRequestId, HttpResult result) {
																			// Shows the loading state only for verifyRequest's
																			// replies.
																			if (RequestSession.isSameRequest(verifyRequest, showRequestId)) {
																				showLoading();
																			}
																		}

																		@Override
																		public void onHttpProgress(String showRequestId, long current, long totalNum,
																				HttpResult result) {

																		}

																		@Override
																		public void onHttpSuccess(String showRequestId, HttpResult result) {
																			// A match on either request shows the generic
																			// request_error toast here, and the reply body is
																			// handled in onHttpMessage. Only the verifyRequest
																			// branch dismisses the progress.
																			if (RequestSession.isSameRequest(resetRequest, showRequestId)) {
																				showToast(context.getString(R.string.request_error));
																			} else if (RequestSession.isSameRequest(verifyRequest, showRequestId)) {
																				dismissProgress();
																				showToast(context.getString(R.string.request_error));
																			}
																		}

																		@Override
																		public void onHttpFailure(String showRequestId, HttpResult result) {
																			if (RequestSession.isSameRequest(verifyRequest, showRequestId)) {
																				dismissProgress();
																			}
																		}

																		@Override
																		public void onHttpMessage(String showRequestId, String resultStr, HttpResult result) {
																			if (RequestSession.isSameRequest(verifyRequest, showRequestId)) {
																				dismissProgress();
																				// A blank body stops the countdown and restores the
																				// form, so the user can try again.
																				if (StringUtils.isBlank(resultStr)) {
																					showToast(context.getString(R.string.request_error));
																					handler.removeCallbacks(countdownTask);
																					resetForm();
																					return;
																				}
																				try {
																					JSONObject object = new JSONObject(resultStr);
																					// getBoolean throws when "status" is missing or not
																					// a boolean. The catch below then treats the reply
																					// like a blank one.
																					boolean status = object.getBoolean("status");
																					if (RequestSession.isSameRequest(verifyRequest, showRequestId)) {
																						if (status) {
																							onAccountVerified();
																						} else {
																							handleErrorResponse(object);
																						}
																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																					showToast(context.getString(R.string.request_error));
																					handler.removeCallbacks(countdownTask);
																					resetForm();
																				}
																			}
																		}
																	};

	private void sendVerifyCode(String account, String accountType, String code) {
		// Created once on first use and reused, so later replies can be matched to the same object
		// by RequestSession.isSameRequest.
		if (this.verifyRequest == null) {
			this.verifyRequest = new SendCodeTask(this.context);
		}
		this.verifyRequest.send(account, accountType, code);
	}

	/**
	 * err_code 1 or 2 shows the invalid-account text, 3 shows the invalid-code text, and other
	 * codes show nothing. In every case the countdown stops and the form resets. A missing
	 * err_code throws to the catch in onHttpMessage, which also resets the form.
	 */
	private void handleErrorResponse(JSONObject object) throws JSONException {
		int errCode = object.getInt("err_code");

		switch (errCode) {
			case 1:
			case 2:
				this.showError(R.string.error_invalid_email);
				break;
			case 3:
				this.showError(R.string.error_invalid_verifi_code);
				break;
			default:
				break;
		}

		this.handler.removeCallbacks(this.countdownTask);
		this.resetForm();
	}

	private SendCodeTask	verifyRequest;

	/**
	 * Empties the memory and disk copies first, then loads the captcha URL into captchaImage,
	 * passing the bundled identity_authentication bitmap along with it.
	 */
	private void refreshCaptcha() {
		this.clearCaptchaCache();
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.identity_authentication);
		this.captchaLoader.loadImage(this.captchaImage, "http://api.example//code/verify", bmp);
	}

	/**
	 * Tapping the captcha image fetches a new one.
	 */
	private View.OnClickListener captchaClickListener = new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															switch (v.getId()) {
																case R.id.reset_password_verifi_img:
																	refreshCaptcha();
																	break;
																default:
																	break;
															}
														}
													};

	// 清除验证码缓存
	private void clearCaptchaCache() {
		String urlStr = "http://api.example//code/verify";
		this.captchaLoader.clearCache(urlStr);
		// The file at this path under FileUtils.getRootPath() is deleted too, so neither the
		// loader cache nor this disk path still holds the old image.
		String path = FileUtils.getRootPath() + "/WuBi/image/verify";
		FileUtils.deleteFile(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				// RESULT_OK comes back through the verify-code screen once the reset succeeds, and
				// finishing here ends the whole flow.
				if (RESULT_OK == resultCode) {
					this.finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password_account);
		this.initData();
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown runs so they no longer touch this screen's views, and unregisters
		// the receiver only if it was created.
		this.handler.removeCallbacks(this.countdownTask);
		if (this.resultReceiver != null) {
			this.resultReceiver.unregister();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
