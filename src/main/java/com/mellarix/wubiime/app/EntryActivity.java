package com.mellarix.wubiime.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.app.service.GuardService;
import com.mellarix.wubiime.app.util.ImeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class EntryActivity.
 */
public class EntryActivity extends BaseActivity {

    private CloudSettings recordStore;

    /**
     * Flag indicate exit page.
     */
    private boolean exiting;

    /**
     * Handler, use to post the jump job.
     */
    private Handler handler;

    /**
     * Jump runnable.
     */
    private Runnable jumpTask;

    /**
     * Instantiates a new entry activity.
     */
    public EntryActivity() {

        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // which is the main thread, so jumpTask runs on the UI thread.
        handler = new Handler();
        jumpTask = new Runnable() {

            @Override
            public void run() {

                // A back press sets exiting, so a jump already queued does nothing.
                if (!exiting) {
                    openNextScreen();
                    finish();
                }
            }
        };
    }

    /**
     * An empty result array means the request was cancelled, so it does not count as granted.
     */
    private boolean allGranted(int[] grantResults) {
        if(grantResults.length == 0) {
            return false;
        }
        for(int name: grantResults) {
            if(name == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the missing permissions, or records the first launch when all are granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {

        // Holds only the permissions not granted yet. An empty list means nothing needs to be
        // requested.
        List<String> stringList = new ArrayList<>();

        if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            stringList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            stringList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stringList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(stringList.size() == 0) {

            recordStore = CloudSettings.getInstance(context);

            // A first launch time of 0 means it was never recorded, so this block runs at most
            // once per install.
            if(recordStore != null && recordStore.getFirstLaunchTime()==0) {

                recordStore.setFirstLaunchTime(System.currentTimeMillis());

                FileUtils.createDirectory(FileUtils.getStorageRootPath()+"/WuBi/");
            }
        } else {
            String[] permissions = new String[stringList.size()];
            stringList.toArray(permissions);
            // Request code 1024 must match the check in onRequestPermissionsResult.
            requestPermissions(permissions, 1024);
        }
    }

    /**
     * Opens the settings page if this input method is the default one, otherwise the guide page.
     */
    private void openNextScreen() {

        Class<?> jumpTo;

        // The component string must match the declared service name, or this check never succeeds.
        if (ImeUtils.isDefaultInputMethod(context, "com.mellarix.wubiime/.ime.GuangSuImeService")) {
            //to setting activity.
            jumpTo = SettingActivity.class;

        } else {
            //to guide activity.
            jumpTo = GuideSelectIme.class;
        }

        transferTo(jumpTo);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mellarix.framework.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasTitleBar(false);
        setContentView(R.layout.activity_entry);

        exiting = false;

        // The guard service keeps the sync, record and contacts receivers and the cloud-key timer.
        GuardService.start(context);

        // Runtime permission checks exist only from API 23 on. Below that only the first-launch
        // step runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        } else {
            recordStore = CloudSettings.getInstance(context);
            if(recordStore != null && recordStore.getFirstLaunchTime()==0) {
                recordStore.setFirstLaunchTime(System.currentTimeMillis());
                FileUtils.createDirectory(FileUtils.getStorageRootPath()+"/WuBi/");
            }
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Removes a pending jump so it cannot run after the activity is destroyed.
        handler.removeCallbacks(jumpTask);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            exiting = true;
            handler.removeCallbacks(jumpTask);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        // A new jump is posted 500 ms after every resume. Back press, onPause and onDestroy remove it.
        handler.postDelayed(jumpTask, 500);
    }

    @Override
    protected void onPause() {

        super.onPause();

        handler.removeCallbacks(jumpTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code, any denial or a cancelled request (empty results) goes to the
        // else branch. That branch opens the app's details page and finishes the activity.
        if(requestCode == 1024 && allGranted(grantResults)) {

            recordStore = CloudSettings.getInstance(context);

            if(recordStore != null && recordStore.getFirstLaunchTime()==0) {

                recordStore.setFirstLaunchTime(System.currentTimeMillis());

                // Same first-launch step as in requestMissingPermissions; keep the two in sync.
                FileUtils.createDirectory(FileUtils.getStorageRootPath()+"/WuBi/");
            }


        } else {
            //没有权限
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                    Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:"+getPackageName()));
            startActivity(intent);

            finish();

        }

    }
}
