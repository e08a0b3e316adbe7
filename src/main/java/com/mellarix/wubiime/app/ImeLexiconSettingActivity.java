/*
 * Shows a four-row lexicon settings list and routes taps on it. The first row opens
 * ImeContansSettingActivity. The next two rows open download screens, but only when the network is
 * available. The last row asks for confirmation before it clears the local lexicon folder.
 * Clearing runs on a worker thread that deletes the folder, asks the native lexicon engine to
 * reload it, and then posts message 2 to the handler, which closes the progress indicator and
 * shows a toast. The confirmation dialog is kept in a field so onDestroy can cancel it.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.lexicon.CityListActivity;
import com.mellarix.wubiime.app.lexicon.CommonLexiconActivity;

import java.io.File;

public class ImeLexiconSettingActivity extends BaseItemListActivity{
    /**
     * Last confirmation built by showClearConfirm, held so onDestroy can cancel it if the activity
     * goes away while it is still showing.
     */
    private Dialog dialog;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the one
     * building the activity, so handleMessage may touch the UI even though the message comes from
     * clearLexicon's worker thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            // 2: the lexicon folder has been cleared
            if(msg.what == 2){
                dismissProgress();
                showToast(getString(R.string.toast_clear_success));
            }
        }
    };

    private void showClearConfirm(int flag){
        String title = context.getString(R.string.confirm);
        String body = context.getString(R.string.ime_toast_clear_prompt);

        // This local builder shadows the dialog field; the Dialog it creates is what gets stored
        // in the field below.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(body);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation is dismissed before clearing starts, so it is gone by the time
                // the progress indicator appears.
                dialog.dismiss();
                clearLexicon();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.dialog = dialog.create();
        // The window type is set to an ordinary application window before the dialog is shown.
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        this.dialog.show();
    }

    private void clearLexicon(){
        // Progress is shown on the calling thread; only message 2 from the worker dismisses it.
        showProgress(getString(R.string.progress_clearing));
        // File deletion and the engine reload both run off the calling thread.
        new Thread(new Runnable(){

            @Override
            public void run() {
                // The same path, trailing slash included, is used both for deletion and for
                // reloadCellDict.
                String path = FileUtils.getRootPath() + "/WuBi/lexicon/";
                if(!StringUtils.isBlank(path)){
                    FileUtils.deleteFile(new File(path));
                    // The engine reads the now empty folder again, which drops the cleared words.
                    LexiconOperation lexiconOperation = LexiconOperation.peekInstance();
                    // peekInstance can give null; the files are still deleted then, but no reload
                    // is requested.
                    if (lexiconOperation != null) {
                        lexiconOperation.reloadCellDict(path);
                    }
                }
                // Sent whether or not a reload happened, so the progress indicator is dismissed
                // once the thread reaches this point.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, ItemListAdapter.BaseItem item, int position, long id) {
        // Stays null only on paths that return early, so transferTo below is always handed a
        // class.
        Class<?> transferClass = null;
        switch (position) {
            case 0:
                transferClass = ImeContansSettingActivity.class;
                break;

            case 1:
                // Positions 1 and 2 are the download rows; with no network a toast is shown and
                // nothing opens.
                if(!DisplayUtils.isNetworkAvailable(context)){
                    showToast(context.getResources().getString(R.string.login_no_net));
                    return;
                }
                transferClass = CommonLexiconActivity.class;
                break;

            case 2:
                if(!DisplayUtils.isNetworkAvailable(context)){
                    showToast(context.getResources().getString(R.string.login_no_net));
                    return;
                }
                transferClass = CityListActivity.class;
                break;

            case 3:
                // Position 3 only opens the confirmation; clearing itself starts from its Yes
                // button.
                showClearConfirm(2);
                return;

            default:
                return;
        }

        transferTo(transferClass);
    }

    @Override
    protected void buildItems() {
        super.setTitleBarText(context.getString(R.string.cloud_setting_lexicon));
        super.setBackButtonFinish();

        // Titles are read by index, so this array needs at least four entries or the lines below
        // throw.
        String[] itemTitles = context.getResources().getStringArray(R.array.ime_setting_sync_dic_titles);

        itemAdapter.addSection();
        // The fifth arguments 0 to 3 line up with the positions switched on in onItemClick.
        itemAdapter.addItem(itemTitles[0], null, null, "ic_comm_contans", 0, 1);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[1], null, null, "ic_comm_download", 1, 3);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[2], null, null, "ic_comm_city", 2, 3);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[3], context.getString(R.string.cloud_setting_dic_clear), null, "ic_comm_clear", 3, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A confirmation still open at destroy time is cancelled with the activity, and the field
        // is cleared so it is not cancelled twice.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }


}
