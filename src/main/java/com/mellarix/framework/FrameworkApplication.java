package com.mellarix.framework;

import android.app.Activity;
import android.app.Application;

import com.mellarix.framework.http.frame.HttpRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架的 {@link Application}，记录当前存活的 Activity<br>
 * BaseActivity and BasePreferenceActivity add themselves in onCreate and remove themselves in
 * onDestroy. It also starts the HTTP engine, so that RequestSession finds it.
 */
public class FrameworkApplication extends Application {

    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        HttpRequestManager.getInstance(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
