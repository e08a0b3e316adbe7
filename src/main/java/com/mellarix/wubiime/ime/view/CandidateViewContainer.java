/*
 * Candidate bar of the input method. It inflates candidate_main and shows either a default panel
 * or a scrolling candidate strip. It also drives three lazily built popups: a multi-column
 * candidate list over the input view, a composing-text popup, and a cloud-input entry popup. The
 * state field records which mode is shown; the show methods set it, and the toggle button and its
 * icon branch on it. User actions go to one CandidateListener. Scale, font size and separator
 * visibility changes arrive through listener objects kept in fields. The view always measures
 * itself to the screen width and the skin's candidate height.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarix.framework.utils.ActiveLexiconList;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.account.ImeSettingInfo;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.m.ScaleNotifier;
import com.mellarix.wubiime.ime.widget.CandidateLinearLayout;
import com.mellarix.wubiime.ime.widget.ScrollCandidateView;

public class CandidateViewContainer extends LinearLayout
{

	/**
	 * 1 is the default panel (showDefaultState), 2 is candidates with composing text
	 * (showCandidates), and 3 is candidates only (showCandidatesOnly); onToggle, updateToggleIcon
	 * and showInputChars read it.
	 */
	private int state;
	private CandidateLinearLayout candidateLayout;
	private LinearLayout candidateScroll;

	/** 上翻页 */
	private ImageView pageUpView;
	/** 下翻页 */
	private ImageView pageDownView;
	/** 扩展 */
	private ImageView expandView;
	private ImageView specialView;
	/** 滚动选字 */
	private ScrollCandidateView scrollCandidateView;

	/**
	 * Carries the skin's divider drawable as its background, with the skin type applied as alpha.
	 */
	private View backgroundView;

	/**
	 * Its icon and its click result both depend on state and on whether candidates is non-empty.
	 */
	private ImageView toggleView;
	/** 候选背景与上方背景的分割线 */
	private View separatorView;

	/**
	 * The current list, shared by the strip and the popup; it is null in the default state.
	 */
	private String[] candidates;
	/** 弹出式候选 */
	private MultiColumnPopup candidatePopup;

	private ComposingPopup inputCharsPopup;

	private com.mellarix.wubiime.ime.m.ImeScaleManager scaleManager;

	private ImeSettingInfo settingsStore;

	/** 皮肤 */
	private SkinManager skin;
	/** 输入法尺寸设置 */
	private ImeDimensions config;

	private TextView indicatorText;

	private EntryDialog spellPopup;

	/**
	 * Set only by showCandidates and forwarded with every candidate selection.
	 */
	private boolean wordMode;

	/**
	 * Anchor and size source for the candidate popup; until it is set, showCandidatePopup does
	 * nothing.
	 */
	private InputViewContainer inputView;

	/**
	 * May be null; every callback site checks it before use.
	 */
	private CandidateListener listener;

	private Context context;

	/**
	 * Forwards action code 1 for page up, 2 for page down, 4 for expand and 3 for special; the
	 * toggle button is handled locally by onToggle.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.candidate_page_up:
					if(CandidateViewContainer.this.listener != null) {
						CandidateViewContainer.this.listener.onActionClick(1, v, CandidateViewContainer.this);
					}
					break;
				case R.id.candidate_page_down:
					if(CandidateViewContainer.this.listener != null) {
						CandidateViewContainer.this.listener.onActionClick(2, v, CandidateViewContainer.this);
					}
					break;
				case R.id.candidate_expand:
					// The first expand click clears the add-new-item flag and hides the indicator,
					// so it is not shown again.
					if(CandidateViewContainer.this.settingsStore.isAddNewItem()) {
						CandidateViewContainer.this.settingsStore.setAddNewItem(false);
						CandidateViewContainer.this.indicatorText.setVisibility(View.INVISIBLE);
					}

					if(CandidateViewContainer.this.listener != null) {
						CandidateViewContainer.this.listener.onActionClick(4, v, CandidateViewContainer.this);
					}
					break;
				case R.id.candidate_special:
					if(CandidateViewContainer.this.listener != null) {
						CandidateViewContainer.this.listener.onActionClick(3, v, CandidateViewContainer.this);
					}
					break;
				case R.id.candidate_toggle:
					CandidateViewContainer.this.onToggle();
					break;
			}
		}
	};
	private ScrollCandidateView.OnCandidateListener candidateClickListener = new ScrollCandidateView.OnCandidateListener() {
		@Override
		public void onCandidateSelected(int position, String candidate, boolean selected) {
			if(CandidateViewContainer.this.listener != null) {
				CandidateViewContainer.this.listener.onCandidateSelected(position, candidate, selected, CandidateViewContainer.this.wordMode);
			}
		}

	};
	/**
	 * Popup selections are forwarded with selected set to false; closing the popup is reported as
	 * onFinish.
	 */
	private MultiColumnPopup.MultiColumnListener candidatePopupListener = new MultiColumnPopup.MultiColumnListener() {
		@Override
		public void onColumnSelected(int position, String candidate, boolean isLongClick) {

			if(CandidateViewContainer.this.listener != null) {
				CandidateViewContainer.this.listener.onCandidateSelected(position, candidate, false, CandidateViewContainer.this.wordMode);
			}
		}

		@Override
		public void onClose() {
			if(CandidateViewContainer.this.listener != null) {
				CandidateViewContainer.this.listener.onFinish();
			}
		}

	};

	/**
	 * Kept in a field because ImeScaleManager holds it only weakly. A change reapplies the skin
	 * background and requests layout, so onMeasure reads the skin height again.
	 */
	private ImeScaleManager.ScaleObserver scaleListener = new ImeScaleManager.ScaleObserver() {
		@Override
		public void onScaleChanged(float scale) {
			LogUtils.logInfoMessage("tester", "Candidate onChangeImeHeightRatio");
			CandidateViewContainer.this.updateBackground();
			CandidateViewContainer.this.requestLayout();
		}
	};
	private EntryDialog.OnEntryListener spellSelectListener = new EntryDialog.OnEntryListener() {
		@Override
		public void onEntrySelected(WordGroup entry) {

			if(CandidateViewContainer.this.listener != null) {
				CandidateViewContainer.this.listener.onCloudInput(entry);
			}
		}
	};

	/**
	 * Held in a field for as long as this view lives, since it is registered with ImeSettings by
	 * reference.
	 */
	private ScaleNotifier.ScaleListener fontSizeListener = new ScaleNotifier.ScaleListener() {
		@Override
		public void onScaleChanged(float scale) {
			if(CandidateViewContainer.this.scrollCandidateView != null) {
				CandidateViewContainer.this.scrollCandidateView.setTextFontSize(scale);
			}
		}
	};

	public CandidateViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public CandidateViewContainer(Context context) {
		super(context);
		this.init(context);
	}


	/**
	 * Does nothing without an input view or with an empty list. The popup is sized to the input
	 * view's width and its height minus the spell popup background height, and placed that far
	 * down. For example, an 1080x800 input view with a 120 height measures to 1080x680 at (0,120).
	 * If the popup is already showing, it is moved rather than shown again.
	 */
	private void showCandidatePopup(long delayMillis) {

		if(this.inputView == null || this.candidates == null || this.candidates.length <= 0) {
			return;
		}

		if(this.candidatePopup == null) {
			this.candidatePopup = new MultiColumnPopup(this.context, this.inputView, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
		}
		this.candidatePopup.measureContent(this.inputView.getWidth(), this.inputView.getHeight() - this.skin.getSpellPopBgHeight());
		// The loading indicator follows the auto-candidate setting.
		this.candidatePopup.setLoadingVisibility(ImeSettings.getInstance(this.context).isAutoCandidate());
		this.candidatePopup.setTextList(this.candidates);
		this.candidatePopup.setListener(this.candidatePopupListener);
		int[] location = new int[]{0, 0 + this.skin.getSpellPopBgHeight()};
		if(!this.candidatePopup.isShowing()) {
			this.candidatePopup.showAtLocationDelayed(delayMillis, location);
		} else {
			this.candidatePopup.updatePositionDelayed(delayMillis, location, -1, -1);
		}

	}

	/**
	 * A null entry is ignored. The popup and its selection listener are set up once and then
	 * reused.
	 */
	private void showSpellPopup(WordGroup entry, long delayMillis) {
		if(entry == null) {
			return;
		}

		if(this.spellPopup == null) {
			this.spellPopup = new EntryDialog(this.context, this, MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
			this.spellPopup.setEntryListener(this.spellSelectListener);
		}

		this.spellPopup.updateIfChanged();
		Drawable bg = this.skin.getPopBackground();
		if(bg != null) {
			this.spellPopup.setContainerBackground(bg);
		}

		LogUtils.logInfoMessage("tester", "mSkin.getSpellPopPosit() = " + this.skin.getSpellPopBgHeight());
		this.spellPopup.setEntry(entry);
		this.spellPopup.measureContent(this.getWidth() / 2, this.getHeight() - this.skin.getSpellPopBgHeight());
		// Right-aligned: x is this view's width minus the content width, and y is the background
		// height minus the popup height. For example, width 1080, content 400, popup 200 and
		// background 120 give (680,-80).
		int[] location = new int[]{this.getWidth() - this.spellPopup.getContentWidth(), 0 - this.spellPopup.getHeight() + this.skin.getSpellPopBgHeight()};
		if(!this.spellPopup.isShowing()) {
			this.spellPopup.showAtLocationDelayed(delayMillis, location);
		} else {
			this.spellPopup.updatePositionDelayed(delayMillis, location, this.spellPopup.getWidth(), this.spellPopup.getHeight());
		}

	}

	/**
	 * Uses the same vertical rule as the spell popup but is left-aligned at x 0. The caller
	 * showInputChars filters out calls where before, composing and after are all null.
	 */
	private void showInputCharsPopup(String before, String composing, String after, int candidateCount, long delayMillis) {
		if(this.inputCharsPopup == null) {
			this.inputCharsPopup = new ComposingPopup(this.context, this, MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
		}

		Drawable bg = this.skin.getPopBackground();
		if(bg != null) {
			this.inputCharsPopup.setContainerBackground(bg);
		}

		LogUtils.logInfoMessage("tester", "mSkin.getSpellPopPosit() = " + this.skin.getSpellPopBgHeight());

		this.inputCharsPopup.setComposing(before, composing, after, candidateCount);
		this.inputCharsPopup.measureContent(this.getWidth() / 2, this.getHeight() - this.skin.getSpellPopBgHeight());
		int[] location = new int[]{0, 0 - this.inputCharsPopup.getHeight() + this.skin.getSpellPopBgHeight()};
		if(!this.inputCharsPopup.isShowing()) {
			this.inputCharsPopup.showAtLocationDelayed(delayMillis, location);
		} else {
			this.inputCharsPopup.updatePositionDelayed(delayMillis, location, this.inputCharsPopup.getWidth(), this.inputCharsPopup.getHeight());
		}

	}

	private void registerFontSizeListener() {
		ImeSettings settings = ImeSettings.getInstance(this.context);
		if(settings != null) {
			settings.addFontSizeListener(this.fontSizeListener);
		}
	}

	private BooleanNotifier.BooleanListener visibilityListener = new BooleanNotifier.BooleanListener() {
		@Override
		public void onChanged(boolean visible) {
			CandidateViewContainer.this.setSeparatorVisible(visible);
		}

	};

	private void registerVisibilityListener() {
		ImeSettings settings = ImeSettings.getInstance(this.context);
		if(settings != null) {
			settings.addVisibilityListener(this.visibilityListener);
		}
	}

	/**
	 * A zero delay; before the popup exists there is nothing to dismiss.
	 */
	private void dismissCandidatePopup() {
		if(this.candidatePopup == null) {
			return;
		}

		this.candidatePopup.dismissDelayed(0L);
	}

	private void dismissSpellPopup() {
		if(this.spellPopup == null) {
			return;
		}

		this.spellPopup.dismissDelayed(0L);
	}

	private void dismissInputCharsPopup() {
		if(this.inputCharsPopup == null) {
			return;
		}

		this.inputCharsPopup.dismissDelayed(0L);
	}

	/**
	 * Uses the same three cases as updateToggleIcon. With candidates in state 2 it opens the
	 * popup. With candidates in state 3 it returns to default and reports onReset. Otherwise,
	 * including state 2 with an empty list, it reports onBack.
	 */
	private void onToggle() {
		if(this.candidates != null && this.candidates.length > 0 && this.state == 2) {
			this.showCandidatePopup(0L);
		} else if(this.candidates != null && this.candidates.length > 0 && this.state == 3) {
			this.showDefaultState();
			if(this.listener != null) {
				this.listener.onReset();
			}
		} else if(this.listener != null) {
			this.listener.onBack();
		}

	}

	/**
	 * The null check covers a scale callback that arrives before inflation, since init registers
	 * the scale listener first.
	 */
	private void updateBackground() {
		if(this.candidateLayout == null) {
			return;
		}

		// For a custom skin, only the alpha of the existing background changes, and only when the
		// portrait bitmap loads and the skin type is not -1; the skin type value itself is used as
		// the alpha.
		if(this.skin.isCustomSkin()) {
			if(this.skin.loadPortraitBitmap() != null) {
				int alpha = this.skin.getSkinType();
				if(alpha != -1) {
					this.candidateLayout.getBackground().setAlpha(alpha);
				}
			}
		} else if(this.skin.isDownloadSkin()) {
			// For a downloaded skin, the candidate bitmap sets the layout's height and background,
			// and the content rect supplies the padding. Other skins are left untouched.
			Bitmap backgroundBitmap = this.skin.getCandidateBitmap();
			if(backgroundBitmap != null) {
				this.candidateLayout.setHeight(backgroundBitmap.getHeight());
				this.candidateLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), backgroundBitmap));
				Rect dimen = this.skin.getContentAreaRect();
				if(dimen != null) {
					this.candidateLayout.setPadding(dimen.left, dimen.top, dimen.right, dimen.bottom);
				}
			}
		}

	}

	private void updateToggleIcon() {
		if(this.candidates != null && this.candidates.length > 0 && this.state == 2) {
			this.toggleView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.candiate_function, 6));
		} else if(this.candidates != null && this.candidates.length > 0 && this.state == 3) {
			this.toggleView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.sidebar_icons, 6));
		} else {
			this.toggleView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.sidebar_icons_fun_1, 6));
		}

	}

	public void reset() {
		this.showDefaultState();
	}

	/**
	 * Order matters: popups and toggle handling assume the views are found here, and
	 * showDefaultState needs scrollCandidateView, candidateScroll and toggleView to be assigned
	 * first.
	 */
	public void init(Context context) {
		this.context = context;
		this.skin = SkinManager.getInstance(context);
		this.config = ImeDimensions.getInstance(this.context);
		//注册监听
		this.scaleManager = ImeScaleManager.getInstance(this.context);
		this.scaleManager.addWeakListener(this.scaleListener);
		this.settingsStore = ImeSettingInfo.getInstance(this.context);

		View view = LayoutInflater.from(this.context).inflate(R.layout.candidate_main, this, true);
		this.candidateLayout = (CandidateLinearLayout) view.findViewById(R.id.candidate_layout);
		this.updateBackground();
		this.candidateScroll = (LinearLayout) view.findViewById(R.id.candidate_scroll);
		// 2 is View.OVER_SCROLL_NEVER.
		this.candidateScroll.setOverScrollMode(2);

		this.pageUpView = (ImageView) view.findViewById(R.id.candidate_page_up);
		this.pageUpView.setOnClickListener(this.buttonClickListener);
		this.pageUpView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.candidate_page_up, 6));
		this.pageDownView = (ImageView) view.findViewById(R.id.candidate_page_down);
		this.pageDownView.setOnClickListener(this.buttonClickListener);
		this.pageDownView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.candidate_page_down, 6));
		this.expandView = (ImageView) view.findViewById(R.id.candidate_expand);
		this.expandView.setOnClickListener(this.buttonClickListener);
		this.expandView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.candidate_expand, 6));
		this.indicatorText = (TextView) this.findViewById(R.id.candidate_expand_text);
		// The indicator shows only when ActiveLexiconList.enabled is set and the add-new-item flag
		// is on.
		if(ActiveLexiconList.enabled && this.settingsStore.isAddNewItem()) {
			this.indicatorText.setVisibility(View.VISIBLE);
		}

		this.specialView = (ImageView) view.findViewById(R.id.candidate_special);
		this.specialView.setOnClickListener(this.buttonClickListener);
		this.specialView.setImageDrawable(this.skin.createDrawableFromResource(R.drawable.candidate_special, 6));

		this.scrollCandidateView = (ScrollCandidateView) view.findViewById(R.id.candidate_view);
		this.scrollCandidateView.setListener(this.candidateClickListener);
		// This is a resource default only. It is overwritten below by the configured font size
		// when ImeSettings is available.
		this.scrollCandidateView.setTextFontSize(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.candidate_text_size));
		this.scrollCandidateView.setTextSpace(ResourceUtils.getDimensionPixelSize(this.context, R.dimen.candidate_text_space));
		this.scrollCandidateView.setTextColor(this.skin.getTextColor(4));
		this.scrollCandidateView.setSelectedTextColor(this.skin.getTextColor(5));
		this.scrollCandidateView.setHightLightBgColor(this.skin.getBgColor(14));
		Typeface tf = this.skin.getTypeface();
		if(tf != null) {
			this.scrollCandidateView.setTypeface(tf);
		}

		int textSizeId = R.dimen.candidate_text_size;
		// This resource value is kept only when ImeSettings is unavailable.
		float fontSize = ResourceUtils.getDimension(this.context, textSizeId);
		ImeSettings imeConfig = ImeSettings.getInstance(this.context);
		if(imeConfig != null) {
			fontSize = imeConfig.getFontSize();
		}

		this.scrollCandidateView.setTextFontSize(fontSize);
		this.toggleView = (ImageView) view.findViewById(R.id.candidate_toggle);
		this.toggleView.setOnClickListener(this.buttonClickListener);
		this.backgroundView = this.findViewById(R.id.candidate_bg);
		Drawable divider = this.skin.getCandidateViewDivider();
		if(divider != null) {
			this.backgroundView.setBackgroundDrawable(divider);
		}

		// The same skin-type alpha rule as in updateBackground; -1 leaves the background as it is.
		int alpha = this.skin.getSkinType();
		if(alpha != -1) {
			this.backgroundView.getBackground().setAlpha(alpha);
		}

		this.separatorView = findViewById(R.id.candidate_line);
		// Sets the initial visibility from the auto-candidate setting; later changes arrive
		// through visibilityListener.
		this.setSeparatorVisible(ImeSettings.getInstance(this.context).isAutoCandidate());

		this.showDefaultState();

		this.registerFontSizeListener();
		this.registerVisibilityListener();
	}

	public void showInputChars(String before, String composing, String after, int candidateCount) {
		// Runs only in state 2 and only when at least one of the three text parts is non-null.
		if(this.state != 2 || before == null && composing == null && after == null) {
			return;
		}

		this.showInputCharsPopup(before, composing, after, candidateCount, 0L);

	}
	/**
	 * state is set to 2 before showInputChars, which checks it. An open popup gets the new list at
	 * once. The default panel is hidden, the strip is shown and the spell popup is dismissed; the
	 * composing popup stays up.
	 */
	public void showCandidates(String before, String composing, String after, String[] candidates, boolean autoSelect, int candidateCount, boolean wordMode) {
		this.state = 2;
		this.wordMode = wordMode;
		this.candidates = candidates;
		if(this.candidatePopup != null && this.candidatePopup.isShowing()) {
			this.candidatePopup.setTextList(this.candidates);
		}

		this.showInputChars(before, composing, after, candidateCount);

		this.candidateScroll.setVisibility(View.GONE);
		this.scrollCandidateView.setCandidates(this.candidates, autoSelect, wordMode);
		this.scrollCandidateView.setVisibility(View.VISIBLE);
		this.updateToggleIcon();
		this.dismissSpellPopup();
	}

	public void showCandidateList(String composing, String[] candidates, boolean autoSelect, int candidateCount, boolean wordMode) {
		// The composing text goes in as after with before and composing null, so showInputChars
		// still runs.
		this.showCandidates(null, null, composing, candidates, autoSelect, candidateCount, wordMode);
	}

	public void setSeparatorVisible(boolean visible) {
		if(visible) {
			this.separatorView.setVisibility(View.VISIBLE);
		} else {
			this.separatorView.setVisibility(View.GONE);
		}

	}

	/**
	 * Closes all three popups and shows the strip without auto-selection. The wordMode field keeps
	 * its last value and still goes out with selections.
	 */
	public void showCandidatesOnly(String[] candidates) {
		this.state = 3;
		this.candidates = candidates;
		this.dismissCandidatePopup();
		this.dismissInputCharsPopup();
		this.dismissSpellPopup();
		this.candidateScroll.setVisibility(View.GONE);
		this.scrollCandidateView.setCandidates(this.candidates, false, false);
		this.scrollCandidateView.setVisibility(View.VISIBLE);
		this.updateToggleIcon();
	}

	/**
	 * Clearing candidates makes the next toggle click report onBack.
	 */
	public void showDefaultState() {
		this.state = 1;
		this.candidates = null;
		this.dismissCandidatePopup();
		this.dismissInputCharsPopup();
		this.dismissSpellPopup();
		this.scrollCandidateView.setVisibility(View.GONE);
		this.candidateScroll.setVisibility(View.VISIBLE);
		this.updateToggleIcon();
	}

	public int getSate() {
		return this.state;
	}

	public String getSelectedText() {
		return this.scrollCandidateView.getSelectedText();
	}

	public MultiColumnPopup getmCandidatePopupWindow() {
		return this.candidatePopup;
	}

	public ComposingPopup getmInputCharsPopupWindow() {
		return this.inputCharsPopup;
	}

	/**
	 * The candidate popup, once created, gets the key first; the view handles it only when the
	 * popup does not consume it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(this.candidatePopup != null && this.candidatePopup.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(this.candidatePopup != null && this.candidatePopup.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = this.config.getScreenWidth();
		int height = this.skin.getCandidateBgHeight();
		LogUtils.logInfoMessage("tester", "candidate onMeasure  measuredHeight = " + height);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setCandidateViewContainerListener(CandidateViewContainer.CandidateListener listener) {
		this.listener = listener;
	}

	public void setCloudInputText(WordGroup entry) {
		this.showSpellPopup(entry, 0L);
	}

	public void setInputViewContainer(InputViewContainer inputView) {
		this.inputView = inputView;
	}

	/**
	 * A popup given here is reused by showCandidatePopup, which still assigns its own listener on
	 * each show.
	 */
	public void setmCandidatePopupWindow(MultiColumnPopup popup) {
		this.candidatePopup = popup;
	}

	public void setmInputCharsPopupWindow(ComposingPopup popup) {
		this.inputCharsPopup = popup;
	}

	/**
	 * The action codes passed to onActionClick are 1 for page up, 2 for page down, 3 for special
	 * and 4 for expand.
	 */
	public interface CandidateListener {
		void onCandidateSelected(int position, String candidate, boolean selected, boolean wordMode);

		void onBack();

		void onCloudInput(WordGroup entry);

		void onReset();

		void onActionClick(int action, View view, CandidateViewContainer container);

		void onFinish();
	}
}
