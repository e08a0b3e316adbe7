/*
 * Screen listing the downloadable skins of one category, fetched page by page, with each row
 * holding two skins. List responses are parsed on a worker thread and posted back through a weakly
 * held handler, which replaces or appends rows. One result receiver gets both list and download
 * results and tells them apart by request id; a download's id is the skin's download URL. Picking
 * a skin opens a preview; confirming downloads the package or reuses a non-empty file already
 * there. Then the skin directory is cleared, the package unzipped and recorded in settings, the
 * skin reloaded and page 1 refetched.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UrlRequest;
import com.mellarix.framework.utils.DateUtils;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.framework.widget.PointRefresh;
import com.mellarix.framework.widget.XListView;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.DownloadSkinAdapter;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.PagingGetListHttpExtendParam;
import com.mellarix.wubiime.app.entity.SkinState;
import com.mellarix.wubiime.app.request.SkinListRequest;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.app.util.Navigator;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多皮肤界面
 */
public class MoreSkinActivity extends BaseActivity {
	private TextView titleView;
	private TextView storeButton;
	private XListView skinListView;
	private PointRefresh emptyRefresh;
	private LinearLayout footerLayout;
	private int categoryType;
	private int categoryId;
	private String skinTitle;
	private DownloadSkin downloadSkin;
	private SkinListRequest skinListRequest;
	/**
	 * Shared with the adapter and changed only in the handler, on the main thread.
	 */
	private List<SkinState> skinItems;
	private SkinHandler uiHandler;
	private DownloadSkinAdapter skinAdapter;
	/**
	 * Set only from the page number of a handled response; load-more requests this value plus one.
	 */
	private int currentPage;
	private ImeSettings skinCacheConfig;
	private SundriesSettings imeSettings;
	private SkinManager skinManager;
	/**
	 * Selects which skin of a row (main or backup) download results are matched against. It is set
	 * on each item tap and read when a result arrives.
	 */
	private boolean isUserSkinMode = false;
	private SkinPreviewDialog skinOptionsDialog;
	private SoftInputDialog inputDialog;
	private MessageDialog downloadDialog;
	/**
	 * Path of the most recent download, written in startDownload and read by the success branch
	 * and moveSkinFiles.
	 */
	private String downloadPath;
	private HttpResultBroadReceiver resultReceiver;

	private View.OnClickListener storeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_more_skin_title:
					Navigator.openActivity(context, SkinStoreActivity.class);
					finish();
					break;
			}
		}
	};

	private HttpResultBroadReceiver.HttpResultCallback resultListener = new HttpResultBroadReceiver.HttpResultCallback() {

		@Override
		public void onFailure(String requestId, HttpResult httpResult) {
			// A list-request failure stops the refresh indicator; any other id is treated as a
			// failed skin download.
			if (RequestSession.isRequest(skinListRequest, requestId)) {
				showToast(context.getString(R.string.get_skin_error));
				stopRefresh();
			} else {
				onDownloadFailed(requestId);
			}

		}

		// Scans rows for the skin whose download URL equals the request id and stops at the first
		// match; if nothing matches, nothing happens.
		private void onDownloadFailed(String requestId) {
			for (int i = 0; i < skinItems.size(); i++) {
				SkinState skinState = skinItems.get(i);
				if (skinState != null) {
					DownloadSkin item = isUserSkinMode ? skinState.getSkin() : skinState.getBackupSkin();
					if (item != null && requestId.equals(item.getDownloadUrl())) {
						//关闭下载对话框
						dismissDialog(downloadDialog);
						showToast(context.getString(R.string.skin_download_end));
						break;
					}
				}
			}
		}

		@Override
		public void onProgress(String requestId, long loaded, long total, HttpResult httpResult) {
		}

		@Override
		public void onStart(String requestId, HttpResult httpResult) {
		}

		@Override
		public void onSuccess(String requestId, String response, HttpResult httpResult) {
			if (RequestSession.isRequest(skinListRequest, requestId)) {

				// The page index comes from the request's extend param; if that is null the
				// response is dropped.
				PagingGetListHttpExtendParam pagingGetListHttpParam = (PagingGetListHttpExtendParam) httpResult
						.getExtendParam();
				if (pagingGetListHttpParam != null) {
					int page = pagingGetListHttpParam.getPageIndex();
					// Parsing runs off the main thread; results come back to SkinHandler as a
					// message.
					Runnable runner = new SkinListFetcher(response, page);
					Thread thread = new Thread(runner);
					thread.start();
				}
			} else {
				// A non-list success is a finished download, matched to its skin by download URL.
				for (int i = 0; i < skinItems.size(); i++) {
					SkinState skinState = skinItems.get(i);
					if (skinState != null) {
						DownloadSkin skin = isUserSkinMode ? skinState.getSkin() : skinState.getBackupSkin();
						//判断是否为同一个皮肤
						if (skin != null && requestId.equals(skin.getDownloadUrl())) {
							DownloadSkinDao dao = new DownloadSkinDao(context);
							// The local path is stored with the skin record, and the server is
							// told the skin was downloaded.
							skin.setLocalPath(downloadPath);
							dao.save(skin);
							skinListRequest.notifyDownloaded(skin.getServerId());
							//显示对话框，提示皮肤应用中
							showDownloadDialog();
							//应用皮肤
							applySkin(skin);
							// Only the first matching skin is handled.
							break;
						}
					}
				}
			}
		}

		@Override
		public void onCancel(String requestId, HttpResult httpResult) {
			// A cancelled list request only stops the refresh; a cancelled download is handled
			// like a failure.
			if (RequestSession.isRequest(skinListRequest, requestId)) {
				stopRefresh();
			} else {
				onDownloadFailed(requestId);
			}
		}
	};

	private PointRefresh.RefreshListener refreshListener = new PointRefresh.RefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh on the empty view and on the list both reload from page 1.
			loadPage(1);
		}
	};
	private XListView.IXListViewListener loadMoreListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			loadPage(1);
		}

		@Override
		public void onLoadMore() {
			// Asks for the page after the last one handled, for example page 3 after page 2.
			loadPage(MoreSkinActivity.this.currentPage + 1);
		}
	};
	private DownloadSkinAdapter.OnItemActionListener skinClickListener = new DownloadSkinAdapter.OnItemActionListener() {
		@Override
		public void onItemAction(int position, boolean isUserMode) {
			if (position >= 0 && position <= skinItems.size()) {
				SkinState skinState = skinItems.get(position);
				if (skinState != null) {
					DownloadSkin skin = isUserMode ? skinState.getSkin() : skinState.getBackupSkin();
					// Recorded before the preview opens so that later download results are matched
					// against the same side of the row.
					isUserSkinMode = isUserMode;
					if (skin != null) {
						showSkinOptions(skin);
					}
				}
			}
		}
	};

	/**
	 * 关闭Dialog窗口
	 *
	 * @param dialog
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示皮肤预览面板
	 *
	 * @param skin
	 */
	private void showSkinOptions(final DownloadSkin skin) {
		// The dialog is created once and reused; the button listener is replaced on each call so
		// it captures the skin just tapped.
		if (skinOptionsDialog == null) {
			skinOptionsDialog = new SkinPreviewDialog(context, R.style.message_dialog);
		}
		skinOptionsDialog.setServerId(skin.getServerId());
		skinOptionsDialog.setTitle(skin.getName());
		skinOptionsDialog.setButtonListener(new SkinPreviewDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(int position) {
				//下载并应用皮肤
				startDownload(skin);
				//隐藏皮肤预览面板
				dismissDialog(skinOptionsDialog);
			}
		});
		skinOptionsDialog.show();
	}

	/**
	 * 开始皮肤的下载
	 *
	 * @param skin
	 */
	private void startDownload(DownloadSkin skin) {
		dismissDialog(skinOptionsDialog);
		showDownloadDialog();

		// The download URL doubles as the request id, which is how the result callbacks find the
		// skin again.
		String skinId = skin.getDownloadUrl();
		UrlRequest request = new UrlRequest(context);
		request.setRequestId(skinId);
		//生成对应的保存路径
		downloadPath = skin.getSavePath(skinId);
		// An empty save path is reported as unavailable storage, and no download starts.
		if (downloadPath.isEmpty()) {
			showToast(context.getString(R.string.storage_unavailable));
			dismissDialog(downloadDialog);
			return;
		}
		//判断是是否已经下载 且 皮肤包是否有效
		File file = new File(downloadPath);
		// A file that exists but has zero size is treated as not downloaded and is fetched again.
		double fileSize = FileUtils.getFileSize(downloadPath, 1);
		if (file.exists() && fileSize > 0f) {
			applySkin(skin);
		} else if (!request.isRunning()) {
			request.download(skinId, downloadPath);
		}
	}


	/**
	 * 应用皮肤
	 */
	private void applySkin(DownloadSkin skin) {
		//清除皮肤目录
		clearSkinCache();
		// Settings are re-initialised after the skin directory is wiped and before the new package
		// is unpacked.
		ImeSettings.init(context);
		//迁移皮肤
		boolean skinMoved = moveSkinFiles(skin);
		//关闭皮肤应用Dialog
		dismissDialog(downloadDialog);
		// If unzipping fails the user gets a toast, and the skin is neither reloaded nor the list
		// refreshed.
		if (!skinMoved) {
			showToast(context.getString(R.string.skin_download_end));
			return;
		}
		// The skin is reloaded only after saveSkinRecord has written the new settings.
		skinManager.loadSkin();
		//刷新当前界面数据
		loadPage(1);
		//显示提示栏目
		showInputDialog();
	}

	/**
	 * 移动皮肤文件到资源文件目录下
	 *
	 * @param skin
	 * @return whether the skin was unzipped and recorded
	 */
	private boolean moveSkinFiles(DownloadSkin skin) {
		// Uses the shared downloadPath, so it must still hold this skin's package path.
		String fileName = downloadPath;
		/*移动下载文件到自定目录下*/
		try {
			// Skin settings change only when the unzip succeeds; exceptions are printed and
			// swallowed.
			if (FileUtils.unzip(fileName, context.getFilesDir().getAbsolutePath() + "/skin/downloadSkin/")) {
				saveSkinRecord(skin, fileName);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 缓存对于的皮肤包
	 *
	 * @param skin
	 * @param fileName
	 */
	private void saveSkinRecord(DownloadSkin skin, String fileName) {
		// Takes the text after the last separator, for example "/a/b/x.zip" becomes "x.zip",
		// stored as "Download_x.zip".
		String skinFile = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
		// Name and version are joined with an underscore, and the skin id is the server id and
		// local id joined the same way.
		skinCacheConfig.setSkinName(skin.getName() + "_" + skin.getVersion());
		// The skin home shows the preview of the download skin in use from the skin path.
		skinCacheConfig.setSkinPath(skin.getPreviewUrl());
		imeSettings.setSkinFile("Download_" + skinFile);
		skinCacheConfig.setSkinType(3);
		skinCacheConfig.setSkinId(skin.getServerId() + "_" + skin.getId());
	}

	/**
	 * 加载皮肤列表
	 *
	 * @param page
	 */
	private void loadPage(int page) {

		// The previous list request is cancelled, so only the newest one matches skinListRequest
		// in the callbacks.
		if (skinListRequest != null) {
			skinListRequest.cancel();
		}
		skinListRequest = new SkinListRequest(context);
		skinListRequest.requestList(page, categoryId);
	}

	/**
	 * 异步解析皮肤列表数据
	 */
	class SkinListFetcher implements Runnable {
		private String response;
		private int page;

		public SkinListFetcher(String response, int page) {
			this.response = response;
			this.page = page;
		}

		@Override
		public void run() {
			try {
				// The category skin from the intent is used as the parser; the parsed skins go
				// into dst.
				ArrayList<DownloadSkin> dst = new ArrayList<DownloadSkin>();
				downloadSkin.parseList(response, dst);
				Message msg = uiHandler.obtainMessage();
				msg.arg1 = page;
				msg.obj = dst;
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				// Any parsing exception is reported as message 0, the load-error case.
				uiHandler.sendEmptyMessage(0);
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTitleBar(false);
		setContentView(R.layout.activity_more_skin);
		initData();
		loadPage(1);
		initViews();
		updateView();
		if (emptyRefresh.getVisibility() == View.VISIBLE) {
			emptyRefresh.startRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseReceiver();
		dismissDialog(skinOptionsDialog);
		dismissDialog(downloadDialog);
		dismissDialog(inputDialog);
	}

	private static class SkinHandler extends Handler {
		/**
		 * A weak reference lets a destroyed activity be collected while messages are still queued;
		 * late messages are then dropped.
		 */
		WeakReference<MoreSkinActivity> activityRef;

		SkinHandler(MoreSkinActivity activity) {
			activityRef = new WeakReference<MoreSkinActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MoreSkinActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					//皮肤列表加载时，出现异常
					activity.stopRefresh();
					activity.showToast(activity.context.getString(R.string.get_skin_error));
					break;
				case 1:
					//皮肤列表解析完成
					activity.stopRefresh();
					try {
						@SuppressWarnings("unchecked")
						List<DownloadSkin> dst = (List<DownloadSkin>) msg.obj;
						if (dst != null) {

							// The page number travels in arg1 from SkinListFetcher.
							activity.currentPage = msg.arg1;
							// Page 1 replaces the list and stamps the refresh time; any other page
							// appends.
							if (activity.currentPage == 1) {
								activity.skinItems.clear();
								activity.skinCacheConfig.setRefreshTime(System.currentTimeMillis());
							}
							if (dst != null) {
								// Skins are paired into rows: indexes 0 and 1 form row 1, and 2
								// and 3 form row 2. With 5 skins the third row holds only a main
								// skin, giving 3 rows.
								for (int i = 0; i < dst.size(); i++) {
									SkinState state = new SkinState();
									state.setSkin(dst.get(i));
									if (i + 1 < dst.size()) {
										state.setBackupSkin(dst.get(i + 1));
										i += 1;
									}
									// Rows with no skin at all are not added.
									if (!state.hasNoSkin()) {
										activity.skinItems.add(state);
									}
								}
							}
							// Fewer than 10 parsed skins is taken as the last page, so load-more
							// is disabled. For example, 7 skins turns it off.
							if (dst.size() < 10) {
								activity.skinListView.setPullLoadEnable(false);
							} else {
								activity.skinListView.setPullLoadEnable(true);
							}

						}
					} catch (ClassCastException e) {
						activity.showToast(activity.context
								.getString(R.string.illegal_data));
					}
					// Runs in every case so that list and empty views match the current rows.
					activity.updateView();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 注销结果广播接收器
	 */
	private void releaseReceiver() {
		// Unregisters the receiver but keeps the reference.
		if (resultReceiver != null) {
			resultReceiver.unregister();
		}
	}

	/**
	 * 显示底部提示对话框
	 */
	public void showInputDialog() {
		if (inputDialog == null) {
			// The dialog is created once, anchored with footerLayout.
			inputDialog = new SoftInputDialog(context, R.style.message_dialog, footerLayout);
		}
		inputDialog.show();
	}

	/**
	 * 停止刷新状态
	 */
	private void stopRefresh() {
		// Only the indicator that is currently visible is stopped.
		if (skinListView.getVisibility() == View.VISIBLE) {
			skinListView.stopRefresh();
		}
		if (emptyRefresh.getVisibility() == View.VISIBLE) {
			emptyRefresh.stopRefresh();
		}
	}

	private void initData() {
		// The receiver is registered first so it catches the result of the page-1 request made in
		// onCreate.
		initReceiver();
		Intent intent = getIntent();
		if (intent != null) {
			//获取当前父级分类的名称类型
			DownloadSkin skin = intent.getParcelableExtra("download_skin");
			downloadSkin = skin;
			if (downloadSkin != null) {
				categoryId = skin.getCategoryId();
				skinTitle = downloadSkin.getCategoryName();
			}
		}
		// Paging restarts at page 1 with an empty row list each time the screen is created.
		currentPage = 1;
		skinItems = new ArrayList<SkinState>();
		uiHandler = new SkinHandler(this);
		skinCacheConfig = ImeSettings.getInstance(context);
		imeSettings = SundriesSettings.getInstance(context);
		skinManager = SkinManager.getInstance(context);
	}

	/**
	 * 清除所有的缓存皮肤信息
	 */
	private void clearSkinCache() {
		// Creates the skin directory if it is missing; otherwise its contents are removed through
		// FileUtils.deleteFiles.
		File directory = new File(context.getFilesDir() + "/skin/");
		if (!directory.exists()) {
			FileUtils.createDirectory(directory.getPath());
		} else {
			FileUtils.deleteFiles(directory);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the skin store and finishes this screen; the event is still passed to the
		// base class.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Navigator.openActivity(context, SkinStoreActivity.class);
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		storeButton = (TextView) findViewById(R.id.tv_more_skin_title);
		storeButton.setOnClickListener(storeClickListener);
		//设置下划线
		storeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//抗锯齿
		storeButton.getPaint().setAntiAlias(true);
		titleView = (TextView) findViewById(R.id.tv_title_more_skin);
		skinListView = (XListView) findViewById(R.id.skin_more_list_view);
		skinListView.setXListViewListener(loadMoreListener);
		skinAdapter = new DownloadSkinAdapter(context, skinItems);
		skinAdapter.setListener(skinClickListener);
		skinListView.setAdapter(skinAdapter);
		// Load-more stays off until a response of at least 10 skins arrives.
		skinListView.setPullLoadEnable(false);
		skinListView.setDividerHeight(28);
		skinListView.setCacheColorHint(0);
		skinListView.setEnabled(false);
		emptyRefresh = (PointRefresh) findViewById(R.id.more_skin_refresh);
		emptyRefresh.setListener(refreshListener);
		footerLayout = (LinearLayout) findViewById(R.id.skin_more_list_footer);
	}

	private void initReceiver() {
		// The receiver object is created once, and register is called on each call.
		if (resultReceiver == null) {
			resultReceiver = new HttpResultBroadReceiver(context, resultListener);
		}
		resultReceiver.register();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		if (downloadDialog == null) {
			downloadDialog = new MessageDialog(context, R.style.message_dialog);
		}
		downloadDialog.show();

	}

	private void updateView() {
		// With at least one row the list and title are shown; otherwise only the empty-state
		// refresh view is visible.
		if (skinItems.size() > 0) {
			titleView.setVisibility(View.VISIBLE);
			storeButton.setVisibility(View.VISIBLE);
			if (!StringUtils.isBlank(skinTitle)) {
				titleView.setText(skinTitle);
			}
			skinAdapter.notifyDataSetChanged();
			skinListView.setVisibility(View.VISIBLE);
			long time = skinCacheConfig.getRefreshTime();
			// A refresh time of 0 means no page 1 has loaded yet, so no time is shown.
			if (time > 0) {
				skinListView.setRefreshTime(DateUtils.formatTime(context, time, true));
			}

			emptyRefresh.setVisibility(View.GONE);
		} else {
			skinListView.setVisibility(View.GONE);
			emptyRefresh.setVisibility(View.VISIBLE);
		}
	}

}
