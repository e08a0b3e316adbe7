/*
 * Shows an about screen. onCreate sets the layout and the title bar, builds a version string from
 * the app's version name, and writes that string into the version text view.
 */
package com.mellarix.wubiime.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.wubiime.R;

public class AboutActivity extends BaseActivity {

    private TextView versionView;
    private String versionText;

    public AboutActivity() {
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }

    private boolean buildVersionText() {

        // The version name from DisplayUtils is put into the app_version_update format string, so
        // the version appears where that string's placeholder is.
        String version = DisplayUtils.getVersionName(context);
        versionText = String.format(getString(R.string.app_version_update), version);

        return true;
    }

    /**
     * Needs setContentView to have run, and needs versionText to be built by buildVersionText first.
     */
    private void initViews() {
        versionView = (TextView) findViewById(R.id.text_view_version);

        //to set version text;
        versionView.setText(versionText);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitleBarText(context.getString(R.string.about_ime));
        setBackButtonFinish();

        // buildVersionText has to run before initViews, because initViews copies versionText into
        // the view and would show nothing if it were still unset.
        if(!buildVersionText()) {
            finish();
        }

        initViews();

    }
}
