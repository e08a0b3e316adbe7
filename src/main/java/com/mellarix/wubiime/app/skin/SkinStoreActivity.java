/*
 * Skin store screen with two tabs: a grid of locally saved custom skins and a list of online
 * skins. Online skins are requested through a SkinDownloader; its responses arrive via
 * HttpResultBroadReceiver, are parsed on a worker thread by SkinLoadTask and handed to
 * ActivityHandler, which pairs them into SkinState rows for SkinStoreAdapter. Confirming a skin in
 * SkinPreviewDialog downloads the archive to downloadPath, and a matching receiver message saves,
 * unzips and applies it, then reloads the skin in SkinManager. Long presses on custom skins apply
 * or delete them through the DAO, the settings stores and the skin folders.
 */
package com.mellarix.wubiime.app.skin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UrlRequest;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.CustomSkinAdapter;
import com.mellarix.wubiime.app.adapter.SkinStoreAdapter;
import com.mellarix.wubiime.app.dao.CustomSkinDao;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.download.SkinDownloader;
import com.mellarix.wubiime.app.entity.CustomSkin;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.SkinState;
import com.mellarix.wubiime.app.util.Navigator;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SkinStoreActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	
	private MessageDialog loadingDialog;
	
	private TabHost tabHost;
	private XListView listView;
	private GridView gridView;
	private CustomSkinDao skinDao;
	private String downloadPath;
	private String customSkinDir;
	private CustomSkinAdapter customAdapter;
	private SoftInputDialog inputDialog;
	private PointRefresh refreshView;
	private CustomSkin selectedSkin;
	/**
	 * Index of the shown tab, 0 for the local grid and 1 for online; it survives recreation
	 * through the saved instance state and defaults to the online tab.
	 */
	private int currentPager = 1;
	private String[] dialogItems;
	private SkinManager imeService;
	private SkinDownloader skinDownloader;
	private ActivityHandler handler;
	private SkinPreviewDialog previewDialog;
	private ImeSettings settings;
	private SundriesSettings configStore;
	private SkinStoreAdapter onlineAdapter;
	/**
	 * Set by adapterListener: true means the row's first skin (getSkin) was chosen, false its
	 * second (getBackupSkin); download results are matched against that side only.
	 */
	private boolean isOnlineTab;
	private String currentSkinId;
	private List<CustomSkin> customSkins;
	private List<SkinState> onlineSkins;
	private HttpResultBroadReceiver resultReceiver;
	
	private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener() {
		
		@Override
		public void onRefresh() {
			requestOnlineSkins();
		}
		
	};
	
	private HttpResultBroadReceiver.HttpResultCallback receiverListener = new HttpResultBroadReceiver.HttpResultCallback() {
		
		@Override
		public void onHttpProgress(String requestId, long totalSize, long downSize,
				HttpResult result) {
			
			
			
		}
		
		@Override
		public void onHttpResult(String result, HttpResult downloader) {
			
			
			
		}
		
		@Override
		public void onHttpMessage(String requestId, String msgType, HttpResult reseult) {
			
			// When isSameRequest is true for this id, msgType is passed to SkinLoadTask as the list
			// source.
			if (RequestSession.isSameRequest(skinDownloader, requestId)) {
				
				new Thread(new SkinLoadTask(msgType)).start();
				
			} else {
				
				// Any other request id is a skin download keyed by its URL, as set in
				// startDownload; the first row whose chosen side has that URL is applied, and no
				// match does nothing.
				for (int i=0; i<onlineSkins.size(); i++) {
					
					SkinState skins = onlineSkins.get(i);
					
					if (skins != null) {
						
						DownloadSkin skin = null;
						
						if (isOnlineTab) {
							skin = skins.getSkin();
						} else {
							skin = skins.getBackupSkin();
						}
						
						if (skin != null) {
							
							if (requestId.equals(skin.getDownloadUrl())) {
								
								applyDownloadedSkin(skin);
								return;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}

		@Override
		public void onHttpSuccess(String requestId, HttpResult result) {
			
			// Every outcome stops the refresh indicator; for requests other than the skin list it
			// also closes the loading dialog and shows the i25 toast when the id belongs to a
			// listed skin.
			stopRefresh();
			
			if (!RequestSession.isSameRequest(skinDownloader, requestId)) {
				
				dismissDialog(loadingDialog);
				checkSkinExists(requestId);
				
			}
			
		}

		@Override
		public void onHttpFailure(String requestId, HttpResult result) {
			
			// Same handling as onHttpSuccess, so success and failure look alike to the user here.
			stopRefresh();
			
			if (!RequestSession.isSameRequest(skinDownloader, requestId)) {
				
				dismissDialog(loadingDialog);
				checkSkinExists(requestId);
				
			}
			
		}
		
	};
	
	/**
	 * The grid's last cell is the empty CustomSkin added by loadCustomSkins. Tapping it
	 * opens SkinResActivity, and any other cell opens that skin in the editor. The store closes
	 * either way.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (position == (customSkins.size() - 1)) {
				Navigator.openActivity(context, SkinResActivity.class);
			} else {
				CustomSkin skin = customSkins.get(position);
				Navigator.openSkinCustom(context, skin);
			}
			
			finish();
			
		}
		
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The final cell is the add entry and gets no menu; returning true consumes the long
			// press either way, so no item click follows.
			if (position != (customSkins.size() - 1)) {
				
				selectedSkin = customSkins.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.i24));
				builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 applies the selected skin and opens the keyboard dialog, item 1
						// deletes it; the order matches dialogItems built in initData.
						switch (which) {
						case 0:
							saveCustomSkin();
							showInputDialog();
							break;
						case 1:
							deleteCustomSkin();
							break;
						default:
							break;
						}
					}
					
				});
				builder.create().show();
				
			}
			
			return true;
		}
		
	};
	
	private SkinStoreAdapter.OnStoreActionListener adapterListener = new SkinStoreAdapter.OnStoreActionListener() {
		
		@Override
		public void onStoreAction(int position, boolean isOnlineTab) {
			
			if (position < 0 || position > onlineSkins.size()) return;
			
			SkinState skins = onlineSkins.get(position);
			
			if (skins != null) {
				
				DownloadSkin skin = isOnlineTab? skins.getSkin(): skins.getBackupSkin();
				// Remembers which skin of the row was picked, before the preview opens.
				SkinStoreActivity.this.isOnlineTab = isOnlineTab;
				
				if (skin != null) {
					showPreviewDialog(skin);
				}
				
			}
			
		}
		
	};
	
	/**
	 * The download URL doubles as the request id, which is how onHttpMessage later finds the skin.
	 * An existing non-empty file at the target path is installed directly; this skips
	 * applyDownloadedSkin, so the DAO record and the downloader removal happen only after a
	 * network download.
	 */
	private void startDownload(DownloadSkin skin) {
		
		if (previewDialog != null) {
			previewDialog.dismiss();
		}
		
		showLoading();
		String requestId = skin.getDownloadUrl();
		UrlRequest downloader = new UrlRequest(context);
		downloader.setRequestId(requestId);
		
		// downloadPath is shared state read later by applyDownloadedSkin and extractSkin, so a
		// newer startDownload replaces it.
		downloadPath = skin.getSkinFilePath(requestId);
		
		if (StringUtils.isBlank(downloadPath)) {
			dismissDialog(loadingDialog);
			showToast(context.getString(R.string.i59));
			return;
		}
		
		File newFile = new File(downloadPath);
		double fileSize = FileUtils.getFileSize(downloadPath, 0x01);
		
		if (newFile.exists() && fileSize > 0) {
			
			installSkin(skin);
			
		} else {
			
			// The fetch to downloadPath starts only when cancel() on the new request returns
			// false.
			if (!downloader.cancel()) {
				downloader.sendUrlToPathSimple(requestId, downloadPath);
			}
			
		}
		
	}
	
	/**
	 * The skin type is "Download_" plus the text after the last separator, so ".../abc.zip" gives
	 * "Download_abc.zip". The key is the name and key joined with "_", the skin name the name and
	 * version.
	 */
	private void saveDownloadedSkin(DownloadSkin skin, String skinPath) {
		
		int index = skinPath.lastIndexOf(File.separator);
		String fileName = skinPath.substring(1 + index);
		
		settings.setSkinPath(skin.getPreviewUrl());
		configStore.setSkinType("Download_" + fileName);
		
		settings.setSkinMode(3);
		settings.setSkinKey(skin.getName() + "_" + skin.getKey());
		settings.setSkinName(skin.getName() + "_" + skin.getVersion());
		
	}
	
	/**
	 * Saves the download with its local file path, removes it from the downloader by key, then
	 * installs it.
	 */
	private void applyDownloadedSkin(DownloadSkin skin) {
		
		DownloadSkinDao dao = new DownloadSkinDao(context);
		// Relies on downloadPath still holding the path that startDownload chose for this skin.
		skin.setLocalPath(downloadPath);
		dao.saveSkin(skin);
		skinDownloader.removeDownload(skin.getKey());
		installSkin(skin);
		
	}
	
	/**
	 * Wipes the whole skin folder under the app's files directory, custom skins included, before
	 * unzipping. The loading dialog closes on both outcomes; only a successful extract reloads the
	 * skin in SkinManager, opens the input dialog for trying it and refreshes the list.
	 */
	private void installSkin(DownloadSkin skin) {
		
		clearSkinDir();
		boolean extracted = extractSkin(skin);
		
		dismissDialog(loadingDialog);
		if (!extracted) {
			showToast(context.getString(R.string.i25));
			return;
		}
		imeService.loadSkin();
		showInputDialog();
		
		onlineAdapter.notifyDataSetChanged();
		
	}
	
	private void showPreviewDialog(final DownloadSkin skin) {
		
		// One preview dialog is reused; its listener is replaced on every call, so confirm
		// downloads the skin shown last.
		if (previewDialog == null) {
			previewDialog = new SkinPreviewDialog(context, R.style.MyDialog);
		}
		
		previewDialog.setTitle(skin.getName());
		previewDialog.loadImage(skin.getPreviewUrl());
		previewDialog.setButtonListener(new SkinPreviewDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int which) {
				startDownload(skin);
				previewDialog.dismiss();
			}
			
		});
		
		previewDialog.show();
		
	}
	
	/**
	 * Settings are reset first. They are rewritten for this skin only if unzip reports success, so
	 * a failure or exception leaves them reset and returns false.
	 */
	private boolean extractSkin(DownloadSkin skin) {
		
		// Unzips into skin/downloadSkin/ inside the folder that installSkin has just cleared.
		String skinSaveDir = context.getFilesDir().getAbsolutePath() + "/skin/downloadSkin/";
		
		ImeSettings.resetSettings(context);
		
		try {
			
			boolean isSuccess = FileUtils.unzip(downloadPath, skinSaveDir);
			
			if (isSuccess) {
				saveDownloadedSkin(skin, downloadPath);
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * Same lookup as onHttpMessage, keyed on the request id; a match shows the i25 toast, the same
	 * message installSkin shows when extraction fails, and no match is silent.
	 */
	private void checkSkinExists(String skinId) {
		
		for (int i=0; i<onlineSkins.size(); i++) {
			
			SkinState skins = onlineSkins.get(i);
			
			if (skins != null) {
				
				DownloadSkin skin = null;
				
				if (isOnlineTab) {
					
					skin = skins.getSkin();
					
				} else {
					
					skin = skins.getBackupSkin();
					
				}
				
				if (skin != null) {
					
					if (skinId.equals(skin.getDownloadUrl())) {
						
						showToast(context.getString(R.string.i25));
						return;
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Rebuilds customSkins from the DAO, keyed by the current skin id, and appends one empty
	 * CustomSkin as the last cell, so the list is never empty: two saved skins give size 3 with
	 * the add cell at index 2. A new adapter is made each time and reaches the grid only through
	 * showCustomSkins.
	 */
	private void loadCustomSkins() {
		
		customSkins.clear();
		List<CustomSkin> skins = skinDao.loadCustomSkins(settings.getCurrentSkinId());
		
		if (skins != null && skins.size() > 0) {
			customSkins.addAll(skins);
		}
		
		CustomSkin skin = new CustomSkin();
		customSkins.add(customSkins.size(), skin);
		
		customAdapter = new CustomSkinAdapter(customSkins, context);
		
	}
	
	/**
	 * Attaches the adapter built by loadCustomSkins to the grid, so call it after that
	 * method. It does nothing before the first build.
	 */
	private void showCustomSkins() {
		
		if (customAdapter == null) return;
		gridView.setAdapter(customAdapter);
		customAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Delete custom skin
	 */
	private void deleteCustomSkin() {
		
		// The grid is rebuilt only when the DAO row was removed, but the skin's files are deleted
		// either way.
		if (skinDao.removeCustomSkin(selectedSkin.getId())) {
			loadCustomSkins();
			showCustomSkins();
		}
		
		FileUtils.deleteFile(selectedSkin.getSkinDir());
		currentSkinId = settings.getCurrentSkinId();
		String skinKey = selectedSkin.getSkinKey();
		
		// If the deleted skin is the active one, the copied custom files in the app folder and on
		// external storage are removed, and the keyboard falls back to skin type Default with mode
		// 1.
		if (skinKey.equals(currentSkinId)) {
			
			String skinDir = context.getFilesDir() + "/skin/customSkin/";
			FileUtils.deleteDir(new File(skinDir));
			FileUtils.deleteFile(customSkinDir + skinKey);
			
			configStore.setSkinType("Default");
			settings.setSkinMode(1);
			
		}
		
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive;
	 * messages arriving after it is gone are dropped. What 0 reports a failed load, and what 1
	 * carries the parsed list from SkinLoadTask.
	 */
	private static class ActivityHandler extends Handler {
		
		WeakReference<SkinStoreActivity> activityRef;
		
		ActivityHandler(SkinStoreActivity activity) {
			activityRef = new WeakReference<SkinStoreActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			SkinStoreActivity activity = activityRef.get();
			
			if (activity == null) return;
			
			switch (msg.what) {
			
			case 0:
				activity.stopRefresh();
				activity.showToast(activity.context.getString(R.string.i60));
				break;
				
			case 1:
				activity.stopRefresh();
				try {
					
					@SuppressWarnings("unchecked")
					List<DownloadSkin> skins = (List<DownloadSkin>) msg.obj;
					
					if (skins != null && skins.size() > 0) {
						
						// Old rows are cleared only when a non-empty list arrives, so a null or
						// empty result keeps the rows already shown.
						activity.onlineSkins.clear();
						
						// two skins share one list row
						for (int i=0; i<skins.size(); i++) {
							
							SkinState skin = new SkinState();
							skin.setSkin(skins.get(i));
							// ++i here plus i++ in the loop header steps by two: five skins give
							// rows (0,1), (2,3) and (4) alone, three rows in all; rows where
							// hasNoSkin is true are dropped.
							int next = ++i;
							
							if (next < skins.size()) {
								skin.setBackupSkin(skins.get(i));
							}
							
							if (!skin.hasNoSkin()) {
								activity.onlineSkins.add(skin);
							}
							
						}
						
					}
					
				} catch (ClassCastException exception) {
					activity.showToast(activity.context.getString(R.string.i61));
				}
				
				// Runs after both a success and a cast failure, so the list or the refresh view
				// always matches the rows.
				activity.updateListVisibility();
				break;
				
			}
			
		}
		
	}
	
	/**
	 * Parses the list off the main thread and posts the result through handler, so ActivityHandler
	 * touches views on the thread where the handler was created; any exception becomes message 0.
	 */
	class SkinLoadTask implements Runnable {
		
		private String skinUrl;
		
		public SkinLoadTask(String requestUrl) {
			skinUrl = requestUrl;
		}
		
		@Override
		public void run() {
			
			try {
				
				ArrayList<DownloadSkin> skins = new ArrayList<DownloadSkin>();
				DownloadSkin.loadSkinList(context, skinUrl, skins);
				Message msg = handler.obtainMessage();
				msg.obj = skins;
				msg.what = 1;
				handler.sendMessage(msg);
				
			} catch (Exception exception) {
				handler.sendEmptyMessage(0);
			}
			
		}
		
	}
	
	/**
	 * Apply the selected custom skin
	 */
	private void saveCustomSkin() {
		
		// Default skins are ignored. Files are copied before the settings are written and the grid
		// is rebuilt, then SkinManager reloads the skin from them.
		if (selectedSkin.isDefault()) return;
		
		copyCustomBackground();
		saveCustomSettings();
		loadCustomSkins();
		showCustomSkins();
		imeService.loadSkin();
		
	}
	
	private void copyCustomBackground() {
		
		// Creates or empties files/skin/customSkin/ and clears the stored custom settings before
		// copying in the skin's portrait background and preview images. The file names are
		// appended straight to getSkinDir, so that path is expected to end with a separator.
		File file = new File(context.getFilesDir() + "/skin/customSkin/");
		
		if (!file.exists()) {
			file = FileUtils.createDir(file.getPath());
		} else {
			FileUtils.clearDir(file);
		}
		
		ImeSettings.clearCustomSettings(context);
		
		String skinDir = selectedSkin.getSkinDir();
		String path = file.getPath();
		
		String portPath = path + "/custom_background_portrait.jpg";
		String previewPath = path + "/cutom_preview.jpg";
		
		FileUtils.copyFile(skinDir + "custom_background_portrait.jpg", portPath);
		FileUtils.copyFile(skinDir + "cutom_preview.jpg", previewPath);
		
	}
	
	/**
	 * The lists must exist before loadCustomSkins and SkinStoreAdapter use them.
	 */
	private void initData() {
		
		imeService = SkinManager.getInstance(context);
		skinDao = new CustomSkinDao(context);
		// Registered here, so the receiver is listening when onCreate sends the first list
		// request.
		initReceiver();
		
		handler = new ActivityHandler(this);
		
		customSkins = new ArrayList<CustomSkin>();
		onlineSkins = new ArrayList<SkinState>();
		
		// External-storage copy of custom skins; deleteCustomSkin removes files here by skin key.
		customSkinDir = FileUtils.getSdcardPath() + "/WuBi/skin/customSkin/";
		
		dialogItems = new String[] { context.getString(R.string.i53),
										context.getString(R.string.i2) };
		
		settings = ImeSettings.getInstance(context);
		configStore = SundriesSettings.getInstance(context);
		
		onlineAdapter = new SkinStoreAdapter(context, onlineSkins);
		onlineAdapter.setListener(adapterListener);
		
		loadCustomSkins();
		
	}
	
	/**
	 * Clear all skin files
	 */
	private void clearSkinDir() {
		
		File file = new File(context.getFilesDir()
										+ "/skin/");
		
		// Creates the folder when it is missing, otherwise empties it; downloadSkin and customSkin
		// both live beneath it.
		if (!file.exists()) {
			
			FileUtils.createDir(file.getPath());
			
		} else {
			
			FileUtils.clearDir(file);
			
		}
		
	}
	
	private void initTabs() {
		
		tabHost = (TabHost) findViewById(R.id.store_tabhost);
		tabHost.setup();
		
		View localTab = LayoutInflater.from(context).inflate(R.layout.tab_menu_item, null);
		TextView localTitle = (TextView) localTab.findViewById(R.id.tabTitle);
		localTitle.setText(context.getString(R.string.i36));
		// The tab tags "loacl" and "online" are compared in onTabChanged, so both places must use
		// the same strings.
		tabHost.addTab(tabHost.newTabSpec("loacl")
							 . setContent(R.id.local_filelist)
							 . setIndicator(localTab));
		
		View onlineTab = LayoutInflater.from(context).inflate(R.layout.tab_menu_item, null);
		TextView onlineTitle = (TextView) onlineTab.findViewById(R.id.tabTitle);
		onlineTitle.setText(context.getString(R.string.i37));
		tabHost.addTab(tabHost.newTabSpec("online")
							 . setContent(R.id.online_layout)
							 . setIndicator(onlineTab));
		
		// The saved page is selected before the listener is attached, so this first selection does
		// not run onTabChanged.
		tabHost.setCurrentTab(currentPager);
		tabHost.setOnTabChangedListener(this);
		
	}
	
	private void initViews() {
		
		initTabs();
		listView = (XListView) findViewById(R.id.online_list);
		listView.setDividerHeight(0x1C);
		listView.setSelector(new ColorDrawable(0x00));
		// The list's own pull gestures are off; refreshing goes through PointRefresh instead.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		gridView = (GridView) findViewById(R.id.local_grid);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setSelector(new ColorDrawable(0x00));
		
		refreshView = (PointRefresh) findViewById(R.id.pointRefreshView);
		refreshView.setListener(refreshListener);
		
		if (onlineAdapter != null) {
			listView.setAdapter(onlineAdapter);
			onlineAdapter.notifyDataSetChanged();
		}
		
		showCustomSkins();
		
	}
	
	private void initReceiver() {
		
		// One receiver is reused; onDestroy unregisters it.
		if (resultReceiver == null) {
			resultReceiver = new HttpResultBroadReceiver(context, receiverListener);
		}
		resultReceiver.register();
		
	}
	
	private void saveCustomSettings() {
		
		int id = selectedSkin.getId();
		
		// The skin type encodes the id, so id 7 gives Custom_7; the other values are copied from
		// the selected skin as they are.
		configStore.setCustomSkinId(id);
		configStore.setSkinType("Custom_" + id);
		
		settings.setInputMode(selectedSkin.getInputMode());
		settings.setSkinMode(selectedSkin.getSkinMode());
		settings.setSkinKey(selectedSkin.getSkinKey());
		settings.setSkinPath(selectedSkin.getPreviewPath());
		settings.setFontScale(selectedSkin.getFontScale());
		settings.setColorScheme(selectedSkin.getColorScheme());
		settings.setSkinDir(selectedSkin.getSkinDir());
		
	}
	
	private void stopRefresh() {
		if (refreshView.getVisibility() == View.VISIBLE) {
			refreshView.stopRefresh();
		}
	}
	
	private void requestOnlineSkins() {
		// One SkinDownloader is kept for the activity's life; its request id is how the receiver
		// callbacks tell list responses from skin downloads.
		if (skinDownloader == null) {
			skinDownloader = new SkinDownloader(context);
		}
		skinDownloader.fetchSkins();
	}
	
	private void updateListVisibility() {
		// Exactly one of the two views is shown: rows present show the list, and no rows show
		// PointRefresh so the user can retry.
		if (onlineSkins.size() > 0) {
			onlineAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new MessageDialog(context, R.style.MyDialog);
		}
		loadingDialog.show();
	}
	
	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public void showInputDialog() {
		if (inputDialog == null) {
			// Anchored to the tab host so the dialog can watch its layout changes for the soft
			// keyboard closing.
			inputDialog = new SoftInputDialog(context, R.style.MyDialog, tabHost);
		}
		inputDialog.show();
	}
	
	private void unregisterReceiver() {
		if (resultReceiver != null) {
			resultReceiver.unregister();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.skin_store_activity);
		// Order matters: initData builds the lists, adapters and receiver that the request and the
		// views use, and the refresh animation starts only when no online rows exist yet.
		initData();
		requestOnlineSkins();
		initViews();
		updateListVisibility();
		if (refreshView.getVisibility() == View.VISIBLE) {
			refreshView.startRefresh();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		dismissDialog(inputDialog);
		dismissDialog(previewDialog);
		dismissDialog(loadingDialog);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the restored page is applied by onResume rather than by
		// initTabs.
		currentPager = savedInstanceState.getInt("CurrentPager");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// The local page is rebuilt from the DAO on each resume to pick up skins changed
			// elsewhere; exceptions are only printed.
			if (currentPager == 0) {
				loadCustomSkins();
				showCustomSkins();
			} else if (currentPager == 1) {
				onlineAdapter.notifyDataSetChanged();
			}
			tabHost.setCurrentTab(currentPager);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("CurrentPager", currentPager);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("loacl")) {
			currentPager = 0;
			// Size 1 means only the add cell is present, so an empty local tab opens
			// SkinResActivity and closes the store.
			if (customSkins.size() == 1) {
				Navigator.openActivity(context, SkinResActivity.class);
				finish();
			}
		} else if (tabId.equals("online")) {
			currentPager = 1;
		}
	}
	
}
