/*
 * Settings panel overlay for the keyboard: a two-page ViewPager of grid items with a row of page
 * dots under it. Item clicks arrive through pageActionCallback. On the first page they toggle
 * traditional characters or sound in place, hand three options to the caller's
 * SettingsActionListener, or open the skin screen; second-page items start activities. Toggles
 * write SettingActivity, change the item icon and notify the grid adapters, and leave the popup
 * open, while the listener and skin cases dismiss it. A touch interceptor dismisses the popup on
 * one specific touch.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.ImeCustomLeixconActivity;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.app.SuggestActivity;
import com.mellarix.wubiime.app.skin.SkinHomeActivity;
import com.mellarix.wubiime.ime.GuangSuImeService;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.adapter.SettingPageViewAdapter;
import com.mellarix.wubiime.ime.entity.GridViewItemInfo;
import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;

import java.util.List;

public class ImeSettingsPopup extends BaseOverlayWindow {
	private SkinManager settings;
    private ImeDimensions imeHost;
    private ViewPager pager;
    /**
     * Sizes both the dots array and the adapter, so selectDot's position and the pager's page
     * index stay in the same range.
     */
    private int pageCount = 2;
    private ImageView dot = null;
    private ImageView[] dots;
    private ViewGroup dotContainer;
    private SettingPageViewAdapter pageAdapter;
    /**
     * May be null; first-page items 1 to 3 then only dismiss the popup.
     */
    public SettingsActionListener listener;
    private SettingPageViewAdapter.OnPageActionListener pageActionCallback = new SettingPageViewAdapter.OnPageActionListener() {
        @Override
        public void onFirstItemClick(int index) {
            // index is the item position in the first grid. Cases 0 and 5 return early, so the
            // popup stays open to show the new icon; cases 1 to 4 break to the dismiss below; any
            // other index returns without dismissing.
            switch (index) {
                case 0:
                	// Flips the stored value, so false becomes true, and uses the new value for
                	// the icon.
                	boolean traditionalChinese = !SettingActivity.isTraditionalChinese(context);
                	SettingActivity.setTraditionalChinese(context, traditionalChinese);
                	updateFirstIcon(traditionalChinese);
                	pageAdapter.firstAdapter.notifyDataSetChanged();
                	return;
                case 1:
                	{
                		if (listener != null) {
                            listener.onOptionOne();
                        }
                	}
                	break;
                case 2:
                	{
                		if (listener != null) {
                            listener.onOptionTwo();
                        }
                	}
                	break;
                case 3:
                	{
                		if (listener != null) {
                            listener.onOptionThree();
                        }
                	}
                	break;
                case 4:
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // context that is not an Activity.
                    Intent intent = new Intent(context, SkinHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 5:
                	{
                		// Turning sound off also hides both pages through
                		// setContentVisible(false), and turning it on shows them again.
                		// ImeSettings is told the new value as well. Both adapters are notified
                		// because updateLastIcon edits the first-page list.
                		boolean soundEnable = !SettingActivity.isSoundEnabled(context);
                		SettingActivity.setSoundEnabled(context, soundEnable);
                		ImeSettings.getInstance(context).notifyVisibilityChanged(soundEnable);
                		updateLastIcon(soundEnable);
                		pageAdapter.secondAdapter.notifyDataSetChanged();
                        pageAdapter.firstAdapter.notifyDataSetChanged();
                        setContentVisible(soundEnable);
                	} 
                    return;
                default:
                    return;
            }
            ImeSettingsPopup.this.dismiss();
        }

        @Override
        public void onSecondItemClick(int index) {
            // Second-page clicks never dismiss the popup. Index 2 goes through the input service
            // rather than startActivity, and does nothing when the service is null.
            Intent intent = null;
            switch (index) {
                case 0:
                    intent = new Intent(context, ImeCustomLeixconActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(context, SuggestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 2:
                    GuangSuImeService imeService = (GuangSuImeService) imeHost.getInputService();
                    if (imeService != null) {
                    	imeService.launchActivity(SettingActivity.class, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only an ACTION_DOWN at exactly (0,0) dismisses the popup and consumes the event;
            // every other event returns false and goes on to normal handling.
            int action  = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (x == 0 && y == 0 && action  == MotionEvent.ACTION_DOWN) {
                ImeSettingsPopup.this.dismiss();
                return true;
            }
            return false;
        }
    };
	public ImeSettingsPopup(Context context, View anchor, int widthSpec, int heightSpec) {
		super(context, anchor, widthSpec, heightSpec);
        //设置点击 PopupWindow 以外区域时窗口消失
        setOutsideTouchable(true);
        setTouchInterceptor(outsideTouchListener);

        initViews();
	}
	/**
	 * Marks dots[position] focused and every other dot blurred. A position outside 0 to
	 * pageCount-1 throws ArrayIndexOutOfBoundsException.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[position].setBackgroundResource(R.drawable.shape_dot_focus);
            if (position != i) {
            	dots[i].setBackgroundResource(R.drawable.shape_dot_blur);
            }
        }
	}
	/**
	 * Keeps the dots in step with the visible page; only onPageSelected moves the focus.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int positionOffset) {
        }
    }
	/**
	 * Does nothing if the adapter's first-page list is null; otherwise it swaps the icon to match
	 * the new value.
	 */
	private void updateFirstIcon(boolean traditionalChinese) {
        // Item 0 of the first page is the traditional-character toggle.
        List<GridViewItemInfo> items = pageAdapter.firstItems;
        if (items == null) {
            return;
        }
        items.get(0).setIconResId(traditionalChinese ? R.drawable.ic_haptic : R.drawable.ic_haptic2);
    }
	/**
	 * Changes the icon of item 5 in the first-page list, the sound toggle handled by case 5 of
	 * onFirstItemClick; it returns early when secondItems is null.
	 */
	private void updateLastIcon(boolean soundEnabled) {
        if (pageAdapter.secondItems == null) {
            return;
        }
        pageAdapter.firstItems.get(5).setIconResId(soundEnabled ? R.drawable.ic_power_on : R.drawable.ic_power);
    }
	/**
	 * The skin's background bitmap, if any, replaces the layout background; with none, the
	 * layout's own background stays.
	 */
	private void initViews() {
        settings = SkinManager.getInstance(context);
        SundriesSettings.getInstance(context);
        imeHost = ImeDimensions.getInstance(context);

        FrameLayout frameLayout = (FrameLayout) headerView.findViewById(R.id.popup_root);
        Bitmap background = settings.getBackgroundBitmap();
        if (background != null) {
            frameLayout.setBackgroundDrawable(new BitmapDrawable(background));
        }
        dots = new ImageView[pageCount];
        pageAdapter = new SettingPageViewAdapter(context, pageCount);
        pager = (ViewPager) headerView.findViewById(R.id.settings_pager);
        pager.setOnPageChangeListener(new PageChangeListener());
        pageAdapter.setPageListener(pageActionCallback);
        pager.setAdapter(pageAdapter);

        dotContainer = (ViewGroup) headerView.findViewById(R.id.dot_container);

        View dotSpacer = null;
        for (int i = 0; i < pageCount; i++){
            dot = new ImageView(context);
            dotSpacer  = new View(context);

            // Dots and spacers are 20 px on screens at least 600 wide and 12 px otherwise, so a
            // width of 720 gives 20x20 dots with 20 px side padding. Each dot is followed by a
            // spacer, so two pages add four children to the container.
            if (imeHost.getScreenWidth() >= 600){
                dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                dot.setPadding(20, 0, 20, 0);

                dotSpacer.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            } else {
                dot.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
                dot.setPadding(12, 0, 12, 0);

                dotSpacer.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
            }

            dots[i] = dot;
            dotContainer.addView(dots[i]);
            dotContainer.addView(dotSpacer);
        }

        // The pager starts on page 0, so the first dot is focused to match.
        selectDot(0);
    }
	/**
	 * Shows or hides both grid pages together, and returns early if the adapter does not exist
	 * yet.
	 */
	public void setContentVisible(boolean enabled) {
        if (pageAdapter == null) {
            return;
        }
        if (enabled) {
        	pageAdapter.firstPage.setVisibility(View.VISIBLE);
        	pageAdapter.secondPage.setVisibility(View.VISIBLE);
        } else {
        	pageAdapter.firstPage.setVisibility(View.GONE);
        	pageAdapter.secondPage.setVisibility(View.GONE);
        }
    }
	public void setListener(SettingsActionListener listener) {
        this.listener = listener;
    }
	
	/**
	 * Callbacks for first-page items 1, 2 and 3; the popup dismisses itself after each one.
	 */
	public interface SettingsActionListener {
		void onOptionOne();
		void onOptionTwo();
	    void onOptionThree();
	}
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_ime_settings, null);
	}
}
