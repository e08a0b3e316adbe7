/*
 * Shows the login layout and sends clicks on two of its text views to one shared listener, which
 * only reads the clicked view's id. The HTTP message callback passes straight to BaseActivity.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.wubiime.R;

public class TmpActivity extends BaseActivity {
    private TextView firstTextView;
    private TextView secondTextView;
    /**
     * One listener serves both text views, so v.getId() is what tells them apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    protected void onHttpMessage(String tag, String message, HttpResult result) {
        super.onHttpMessage(tag, message, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The cast to TextView also accepts a Button under this id, since Button extends TextView.
        firstTextView = (TextView) findViewById(R.id.login_button_login);
        firstTextView.setOnClickListener(clickListener);
        secondTextView = (TextView) findViewById(R.id.tmp_text);
        secondTextView.setOnClickListener(clickListener);

        ImageView image = (ImageView) findViewById(R.id.tmp_image);
    }
}
