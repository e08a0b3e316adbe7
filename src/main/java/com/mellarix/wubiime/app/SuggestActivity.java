/*
 * Lets the user type a suggestion and send it through SuggestPresenter, then reacts to
 * BaseActivity's HTTP callbacks. The presenter is created on the first tap of the send button and
 * kept in a field. Each callback compares that field with the incoming tag to pick out this
 * screen's requests. When a message arrives, the text goes to the presenter, and a success toast
 * appears only when handleResponse accepts it.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.util.ObjectUtil;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.presenter.SuggestPresenter;

public class SuggestActivity extends BaseActivity {

    /**
     * This field stays null until the first send tap. It is then reused for later sends, so
     * responses keep matching the same object.
     */
    private SuggestPresenter presenter;
    private EditText contentInput;

    /**
     * Only the send button is checked here. Clicks from any other view do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.suggest_send) {
                if (presenter == null) {
                    presenter = new SuggestPresenter(context);
                }
                // An empty text gives no parameters, and the request is then not sent.
                if (!presenter.send(contentInput.getText().toString())) {
                    showToast(getString(R.string.suggest_empty));
                }
            }
        }
    };

    /**
     * This watcher is registered on the input, but all three of its callbacks are empty, so typing
     * changes nothing until send is tapped.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initViews(){
        contentInput = (EditText) findViewById(R.id.suggest_content);
        contentInput.addTextChangedListener(textWatcher);
        Button sendButton = (Button) findViewById(R.id.suggest_send);
        sendButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        setTitleBarText(context.getString(R.string.suggest_title));
        setBackButtonFinish();
        initViews();
    }

    @Override
    protected void onHttpSuccess(String tag, HttpResult result) {
        // Each HTTP callback acts only when the tag and presenter match according to
        // ObjectUtil.isEqual; responses for other tags are ignored. This one ends a request
        // that got no answer.
        if (ObjectUtil.isEqual(presenter, tag)) {
            dismissProgress();
        }
    }

    @Override
    protected void onHttpFailure(String tag, HttpResult result) {
        if (ObjectUtil.isEqual(presenter, tag)) {
            dismissProgress();
        }
    }

    @Override
    protected void onHttpResult(String tag, HttpResult result) {
        // For a matched tag this result callback shows the loading indicator, while the success,
        // failure and message callbacks dismiss it.
        if (ObjectUtil.isEqual(presenter, tag)) {
            showLoading();
        }
    }

    @Override
    protected void onHttpMessage(String tag, String message, HttpResult result) {
        if (ObjectUtil.isEqual(presenter, tag)) {
            dismissProgress();
            // If handleResponse returns false, no toast is shown, and the progress indicator has
            // already been dismissed.
            if (presenter.handleResponse(message)) {
                showToast(getString(R.string.suggest_success));
            }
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
