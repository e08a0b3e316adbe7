/*
 * Middle step of the reset: reads the code the user received, checks it locally, and passes it
 * with the "AccountType" extra to ResetPasswordActivity under request code 2. The hint shows the
 * account that the previous screen saved in SundriesSettings. When the reset screen returns
 * RESULT_OK, this screen sets RESULT_OK and finishes, which lets the account screen finish in
 * turn.
 */
package com.mellarix.wubiime.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.account.SundriesSettings;

/**
 * 密码重置验证码输入
 * 
 */
public class RestPasswordVerifiCodeActivity extends BaseActivity {

	/**
	 * 账号类型 1手机 2邮箱
	 **/
	private String			accountType;
	private EditText		codeInput;
	private Button			nextButton;
	private TextView		errorText, accountHint;
	private SundriesSettings	settings;

	private void initData() {
		// Comes from the extra set by ResetPasswordAccountActivity and is passed on unchanged.
		this.accountType = getIntent().getStringExtra("AccountType");
		this.setBackButtonFinish();
		// 设置标题栏背景
		this.setTitleBarBackground(R.drawable.base_title_bg);
		this.setTitleBarText(context.getString(R.string.reset_password_title));
		this.setTitleColor(context.getResources().getColor(R.color.black_title_color));
		this.settings = SundriesSettings.getInstance(this.context);
	}

	private void initViews() {
		this.codeInput = (EditText) this.findViewById(R.id.reset_input_account_verificationcode);
		this.errorText = (TextView) this.findViewById(R.id.rest_verifi_code_error_text);
		this.accountHint = (TextView) this.findViewById(R.id.rest_verifi_code_hint_text);
		// The account written to settings by the account screen's sendCode.
		String text = settings.getUserAccount();
		this.accountHint.setText(StringUtils.formatString(this.context, R.string.reset_input_verificationcode_hint, text));

		this.nextButton = (Button) this.findViewById(R.id.reset_verifi_code_next_btn);
		this.nextButton.setOnClickListener(this.nextClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_verificationcode);
		this.initData();
		this.initViews();
	}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															switch (v.getId()) {
																case R.id.reset_verifi_code_next_btn:
																	goToReset();
																	break;
																default:
																	break;
															}
														}
													};

	/**
	 * Checks the code field. Blank gives the cannot-null message; illegal characters or a trimmed
	 * length below 4 give the illegal message; for example " ab1 " trims to 3 characters and
	 * fails. Returns true only when both checks pass.
	 */
	private boolean unregisterReceiver() {
		String verifiCodeStr = this.codeInput.getText().toString();
		int errorResId = 0;
		if (StringUtils.isBlank(verifiCodeStr)) {
			errorResId = R.string.str_reset_account_verifidede_cannot_null;
		} else if (DisplayUtils.hasIllegalChars(verifiCodeStr) || verifiCodeStr.trim().length() < 4) {
			errorResId = R.string.str_reset_account_verifidede_illegal;
		} else {
			return true;
		}
		this.showError(errorResId);
		return false;
	}

	private void showError(int errorResId) {
		this.errorText.setVisibility(View.VISIBLE);
		this.errorText.setText(this.context.getString(errorResId));
	}

	private void goToReset() {
		// This text is forwarded as "verificationcode". ResetPasswordActivity needs it non-blank
		// to wire its submit button.
		String verifiCodeStr = this.codeInput.getText().toString();
		if (unregisterReceiver()) {
			Intent intent = new Intent(this.context, ResetPasswordActivity.class);
			intent.putExtra("verificationcode", verifiCodeStr);
			intent.putExtra("AccountType", this.accountType);
			this.startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				// Passes the reset screen's success back to the account screen.
				if (RESULT_OK == resultCode) {
					Intent intent = new Intent();
					this.setResult(RESULT_OK, intent);
					this.finish();
				}
				break;
			default:
				break;
		}
	}

}
