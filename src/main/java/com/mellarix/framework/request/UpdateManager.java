/*
 * Runs the app-update flow. checkUpdate sends a version request through an UpdateChecker, and a
 * receiver registered in the constructor routes results by request id: the checker's id or the APK
 * download URL, which doubles as the download's id. For a newer version, silent mode shows a
 * force-update dialog; otherwise startUpdate downloads on Wi-Fi or asks first. A finished download
 * launches installation. Dialogs and requests sit in fields so dismissAll can cancel them, and
 * release unregisters the receiver.
 */
package com.mellarix.framework.request;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.mellarix.framework.R;
import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.entity.UpdateApkInfo;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.utils.AppUpdater;
import com.mellarix.framework.utils.DisplayUtils;

public class UpdateManager extends Loggable {

    private Context context;
    /**
     * Parsed reply of the last check. Its download URL is also the request id of the APK download,
     * which is how the listener recognises download events.
     */
    private UpdateApkInfo apkInfo;

    private String updateUrl;

    private Dialog confirmDialog;
    private ProgressDialog progressDialog;
    private Toast toast;
    private Dialog warningDialog;
    private ProgressDialog loadingDialog;
    private Dialog forceUpdateDialog;
    private Dialog infoDialog;
    private Dialog errorDialog;
    /**
     * Starts as true in the constructor. When set, the check shows no loading, info or error
     * dialogs, and a newer version is offered through the force-update dialog.
     */
    private boolean silent;
    private UpdateChecker checker;
    private AppUpdater.Callback callback;

    private HttpResultBroadReceiver resultReceiver;

    /**
     * Each callback first checks for the checker's id, then compares with the download URL; ids
     * matching neither are ignored.
     */
    private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {
        @Override
        public void onCancel(String requestId, HttpResult httpResult) {
            if (RequestSession.isSameRequest(checker, requestId)) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            } else if (apkInfo != null && apkInfo.getDownloadUrl().equals(requestId)) {
                dismissProgress();
            }
        }

        @Override
        public void onFailure(String requestId, HttpResult httpResult) {
            // A failed check closes the loading dialog and shows the error dialog unless silent. A
            // failed download closes the progress dialog and then shows it.
            if (RequestSession.isSameRequest(checker, requestId)) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
                if (silent) {
                    return;
                }
            } else if (apkInfo != null && apkInfo.getDownloadUrl().equals(requestId)) {
                dismissProgress();
            } else {
                return;
            }
            showErrorDialog();
        }

        @Override
        public void onSuccess(String requestId, String responseContent,
                              HttpResult httpResult) {
            if (RequestSession.isSameRequest(checker, requestId)) {
                // apkInfo is replaced even when parsing gives null, which also stops later
                // download ids from matching.
                apkInfo = UpdateChecker.parseUpdateInfo(responseContent);
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
                if (apkInfo != null) {
                    boolean hasNewVersion = false;
                    // Only a strictly greater server version code counts. Installed 12 against
                    // server 13 starts the update path; 12 against 12 shows the info dialog when
                    // not silent.
                    if (DisplayUtils.getVersionCode(context) < apkInfo.getVersionCode()) {
                        hasNewVersion = true;
                        if (silent) {
                            showForceUpdateDialog();
                        } else {
                            startUpdate();
                        }
                    }
                    if (!silent && !hasNewVersion) {
                        showInfoDialog();
                    }
                } else if (!silent) {
                    showErrorDialog();
                }

            } else if (apkInfo != null && apkInfo.getDownloadUrl().equals(requestId)) {
                dismissProgress();
                // The download was stored at getSavePath, so that path goes to the installer.
                DisplayUtils.installApk(context, apkInfo.getSavePath());
            }
        }

        @Override
        public void onProgress(String requestId, long totalSize, long finishedSize,
                               HttpResult httpResult) {
            if (RequestSession.isSameRequest(checker, requestId)) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            } else if (apkInfo != null && apkInfo.getDownloadUrl().equals(requestId)) {
                if (progressDialog != null) {
                    // Example: 512 of 2048 bytes finished gives (512 * 100) / 2048 = 25.
                    // Multiplying first keeps integer division from truncating to 0.
                    int percent = (int) ((finishedSize * 100L) / totalSize);
                    progressDialog.setProgress(percent);
                }
            }
        }

        @Override
        public void onStart(String requestId, HttpResult httpResult) {
            if (RequestSession.isSameRequest(checker, requestId)) {
                if (!silent) {
                    // Silent checks run without a loading dialog; the other callbacks only close
                    // it if present.
                    showLoading();
                }
            } else if (apkInfo != null && apkInfo.getDownloadUrl().equals(requestId)) {
                if (progressDialog != null) {
                    progressDialog.setProgress(0);
                }
            }
        }

    };

    public UpdateManager(Context context, String updateUrl) {
        this.context = context;
        this.updateUrl = updateUrl;
        this.silent = true;
        // Registering here means results are received from construction until release.
        registerReceiver();
    }

    //下载的线程取消
    private void cancelDownload() {
        if (apkInfo != null) {
            // The download was sent with its URL as request id, so cancelling by that URL reaches
            // it without the UrlRequest instance.
            RequestSession.cancelById(apkInfo.getDownloadUrl());
        }
    }

    private void dismissAll() {
        // The checker and the download are cancelled before their dialogs close. checkUpdate runs
        // this before clearing apkInfo, because cancelDownload needs the old download URL.
        cancelChecker();
        cancelDownload();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        dismissProgress();
        if (null != forceUpdateDialog) {
            forceUpdateDialog.cancel();
            forceUpdateDialog = null;
        }
        if (null != confirmDialog) {
            confirmDialog.cancel();
            confirmDialog = null;
        }
        if (null != warningDialog) {
            warningDialog.cancel();
            warningDialog = null;
        }
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (null != infoDialog) {
            infoDialog.cancel();
            infoDialog = null;
        }
        if (null != errorDialog) {
            errorDialog.cancel();
            errorDialog = null;
        }
    }

    private void unregisterReceiver() {
        logDebug("UpdateManager unregisterHttpResultBroadReceiver()");
        if (resultReceiver != null) {
            resultReceiver.unregister();
            resultReceiver = null;
        }
    }

    private void showToast(String message) {
        // One Toast is reused with only its text changed, so repeated back presses update a single
        // toast.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();

    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void startDownload() {
        if (apkInfo == null) {
            return;
        }
        String downloadUrl = apkInfo.getDownloadUrl();
        UrlRequest urlRequest = new UrlRequest(context);
        // Using the download URL as the id lets the listener and cancelDownload find this request.
        // setRequestId also cancels the id this new session generated.
        urlRequest.setRequestId(downloadUrl);
        // The send happens only when cancel reports false for that id.
        if (!urlRequest.cancel()) {
            urlRequest.sendUrlToPathSimple(downloadUrl, apkInfo.getSavePath());
        }
    }

    private void registerReceiver() {
        logDebug("UpdateManager registerHttpResultBroadReceiver()");
        if (resultReceiver == null) {
            resultReceiver = new HttpResultBroadReceiver(context,
                    resultListener);
            resultReceiver.register();
        }
    }


    private void showDownloadConfirm() {
        String message = context.getString(R.string.str_can_update);
        if (apkInfo != null) {
            // The string resource is a format pattern filled with the new version name; without
            // apkInfo the raw pattern is shown.
            message = String.format(message, apkInfo.getVersionName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.str_alert));
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                        showProgressAndDownload();
                    }

                }
        );
        builder.setNegativeButton(context.getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }
        );
        confirmDialog = builder.create();
        // Each dialog here sets the application window type before show.
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        confirmDialog.show();
    }

    private void startUpdate() {
        if (apkInfo == null) {
            return;
        }
        // Off Wi-Fi the user must confirm first; on Wi-Fi the download starts without asking.
        if (!DisplayUtils.isWifiConnected(context)) {
            showDownloadConfirm();
            return;
        }
        showProgressAndDownload();
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.str_alert));
        builder.setMessage(context.getString(R.string.str_update_error));
        builder.setPositiveButton(context.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                    }
                }
        );
        errorDialog = builder.create();
        errorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        errorDialog.show();
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.str_alert));
        builder.setMessage(context.getString(R.string.str_has_new_version));
        builder.setPositiveButton(context.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                    }
                }
        );
        infoDialog = builder.create();
        infoDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        infoDialog.show();
    }

    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.str_alert));
        builder.setMessage(context.getString(R.string.str_please_check_net));
        builder.setPositiveButton(context.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                    }
                }
        );
        warningDialog = builder.create();
        warningDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        warningDialog.show();
    }

    private void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.str_alert));
        builder.setMessage(context.getString(R.string.str_must_update_to_start));
        builder.setPositiveButton(context.getString(R.string.str_upgrade_immediately),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                        // Accepting goes through the normal update path, so off Wi-Fi a confirm
                        // dialog still follows.
                        startUpdate();
                    }
                }
        );
        builder.setNegativeButton(context.getString(R.string.str_quit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        // A dismiss through this button does not fire the cancel listener below.
                        // The callback therefore hears onDismiss here, and onCancel only when the
                        // dialog is cancelled, for example by back.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        forceUpdateDialog = builder.create();
        forceUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        forceUpdateDialog.show();
    }


    private void showProgressAndDownload() {
        // Drops any previous progress dialog so only one is tracked.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        // The dialog is not cancelable, and the key listener consumes back to show a toast. The
        // cancel button is therefore the only way this dialog stops the download.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(context.getString(R.string.str_download_file_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(context.getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int mode) {
                        dialog.dismiss();
                        // Cancels by the download URL, matching the id startDownload set.
                        cancelDownload();
                    }
                }
        );
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showToast(context
                            .getString(R.string.str_keep_on_loading_after_quit));
                    return true;
                }
                return false;
            }
        });
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        progressDialog.show();
        // The dialog exists before the download starts, so onStart and onProgress can update it.
        startDownload();
    }

    private void cancelChecker() {
        if (checker != null) {
            checker.cancelRequest();
            checker = null;
        }
    }

    public void setCallback(AppUpdater.Callback callback) {
        this.callback = callback;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void checkUpdate() {
        // Clears any earlier run first, including its pending check and download.
        dismissAll();
        // A null or empty URL stops here, after the cleanup.
        if (updateUrl == null || updateUrl.length() <= 0) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            if (!silent) {
                showWarningDialog();
            }
            return;
        }
        // Clearing apkInfo keeps late events for an earlier download URL from matching.
        apkInfo = null;
        cancelChecker();
        checker = new UpdateChecker(context);
        checker.requestUpdate(updateUrl);
    }

    protected void showLoading() {
        // Reused across checks; a null field means a callback already cancelled it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setMessage(context.getString(R.string.str_loading));
        loadingDialog.show();
    }

    /**
     * Cancels all work and dialogs, then unregisters the receiver so no further results reach this
     * manager.
     */
    public void release() {
        dismissAll();
        unregisterReceiver();
    }

}
