/*
 * Builds a settings-style list from mixed item objects kept in one list: factory methods append
 * items, getItemViewType sorts each into one of four view types, and getView creates or recycles a
 * matching view. Normal rows use the BaseItem chain, where ImageItem adds images, DetailItem adds
 * detail text and a right icon, and CheckItem and LinkItem add a checkbox or link text; BadgeItem
 * is a separate branch. Update methods find an item by itemId, change its fields in place and call
 * notifyDataSetChanged. Checkbox clicks from every row go through one shared listener that reads
 * the item from the checkbox tag.
 */
package com.mellarix.wubiime.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.framework.utils.ResourceBitmapLoader;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.base.BaseListAdapter;
import com.mellarix.wubiime.app.base.ItemViews.ItemViewHolder;
import com.mellarix.wubiime.app.listener.CheckBoxListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 该列表提供以下几种项：
 * <li>列表项——可带标题、图标、副标题、链接文字和复选框
 * <li>分隔条
 * <li>带文字的分隔条
 * <li>空白格子
 */
public class ItemListAdapter extends BaseListAdapter {

    /**
     * 分隔条，组件={@link SeparatorItem}
     */
    private static final int ITEM_TYPE_SEPARATOR = 0;

    /**
     * 带文字的分隔条，组件={@link TextSeparatorItem}
     */
    private static final int ITEM_TYPE_TEXT_SEPARATOR = 1;

    /**
     * 空白格子，组件={@link SpacerItem}
     */
    private static final int ITEM_TYPE_SPACE = 2;

    /**
     * 普通列表项，组件={@link BaseItem}及其子类
     */
    private static final int ITEM_TYPE_LIST = 3;

    /**
     * 总共列表Item的种类
     */
    private static final int ITEM_TYPE_COUNT = 4;

    /**
     * Holds SpacerItem, SeparatorItem, TextSeparatorItem and BaseItem subclass objects in display
     * order; an index here is the row position used by getItem and getView.
     */
    protected List<Object> items = new ArrayList<Object>();
    /**
     * Optional; when set, it hears about each checkbox click after the item's checked flag has
     * been updated.
     */
    protected CheckBoxListener checkListener;
    /**
     * One listener object shared by all checkbox rows; it tells rows apart only by the CheckItem
     * that getView stores as each checkbox's tag.
     */
    protected View.OnClickListener checkClickListener;

    /**
     * @param context 上下文，用于取得资源
     */
    public ItemListAdapter(Context context) {
        super(context);
        checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClicked(v);
            }
        };
    }

    /**
     * Runs for any click on a row checkbox: it copies the box's new state into the CheckItem from
     * its tag, tells checkListener and redraws the list once. In selection mode every CheckItem is
     * unchecked first, without a redraw, and only then is the clicked one set, so at most one
     * stays checked; the reverse order would clear the click just made.
     */
    private void onCheckBoxClicked(View v) {
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            CheckItem checkItem = (CheckItem) v.getTag();
            if (isSelectionMode()) {
                clearCheckedItems(false);
            }
            checkItem.checked = checkBox.isChecked();
            if (checkListener != null) {
                checkListener.onCheckChanged(checkItem.itemId, checkBox);
            }
            notifyDataSetChanged();
        }
    }

    //
    // List item factory methods
    //

    public void addSpacer() {
        items.add(new SpacerItem());
    }

    public void addLinkItem(String title, String titleText,
            String subTitleText, String imageText, int itemId, int style) {
        // Creates a DetailItem, not a LinkItem, whose second image name is btn_web_gos; getView
        // loads that name through ResourceBitmapLoader because it does not start with http:, so
        // these rows show it as their second image when the load succeeds. The imageText argument
        // becomes the first image name.
        items.add(new DetailItem(title, titleText, subTitleText, imageText,
                "btn_web_gos", itemId, style));
    }

    public void addItem(String title, String titleText,
            String subTitleText, String imageText, int itemId, int style) {
        addLinkItem(title, titleText, subTitleText, imageText, itemId, style);
    }

    /**
     * 检查列表
     * @param title 标题
     * @param titleText 标题文字
     * @param subTitleText 副标题文字
     * @param imageText 图片#1
     * @param itemId 唯一标识Item
     * @param style 背景样式
     * @param checked 是否选中
     * @param backgroundRes 背景图
     */
    public void addCheckItem(String title, String titleText,
            String subTitleText, String imageText, int itemId, int style,
            boolean checked, int backgroundRes) {
        // Rows added this way are clickable; addCheckItemWithClickable lets the caller choose.
        items.add(new CheckItem(title, titleText, subTitleText, imageText,
                itemId, style, checked, backgroundRes));
    }
    
    /**
     * 检查列表
     * @param title 标题
     * @param titleText 标题文字
     * @param subTitleText 副标题文字
     * @param imageText 图片#1
     * @param itemId 唯一标识Item
     * @param style 背景样式
     * @param checked 是否选中
     * @param backgroundRes 背景图
     * @param clickable 是否支持点击
     */
    public void addCheckItemWithClickable(String title, String titleText,
            String subTitleText, String imageText, int itemId, int style,
            boolean checked, int backgroundRes, boolean clickable) {
        items.add(new CheckItem(title, titleText, subTitleText, imageText,
                itemId, style, checked, backgroundRes, clickable));
    }

    public void updateItem(int itemId, String title, String titleText, String subTitleText) {
        // Passes null as link text, which updateItemDetails skips, so any existing link keeps its
        // value.
        updateItemDetails(itemId, title, titleText, subTitleText, null);
    }

    /**
     * A null argument leaves its field untouched, and only the first BaseItem with a matching
     * itemId is changed; the search stops there even if nothing was set. titleText goes to
     * badgeText on a BadgeItem and to titleText on a DetailItem, subTitleText applies only to a
     * DetailItem, and linkText only to a LinkItem and only when non-empty. For example, (7, null,
     * "On", null, null) on a DetailItem with itemId 7 sets its titleText to On and redraws; all
     * nulls redraw nothing.
     */
    public void updateItemDetails(int itemId, String title, String titleText, String subTitleText, String linkText) {
        boolean isChanged = false;
        for (int i = 0; i < items.size(); ++i) {
            Object object = items.get(i);
            if (object instanceof BaseItem) {
                BaseItem item = (BaseItem) object;
                if (item.itemId == itemId) {
                    if (title != null) {
                        // A title change alone sets isChanged, so the row is redrawn.
                        item.title = title;
                        isChanged = true;
                    }
                    if (item instanceof BadgeItem) {
                        BadgeItem bitem = (BadgeItem) item;
                        if (titleText != null) {
                            bitem.badgeText = titleText;
                            isChanged = true;
                        }
                    } else if (item instanceof DetailItem) {
                        DetailItem ditem = (DetailItem) item;
                        if (titleText != null) {
                            ditem.titleText = titleText;
                            isChanged = true;
                        }
                        if (subTitleText != null) {
                            ditem.subtitleText = subTitleText;
                            isChanged = true;
                        }
                        if (ditem instanceof LinkItem && !TextUtils.isEmpty(linkText)) {
                            LinkItem litem = (LinkItem) ditem;
                            litem.link = linkText;
                            isChanged = true;
                        }
                    }
                    if (isChanged) {
                        notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Only DetailItems and their subclasses are searched; iconVisible starts false, so the right
     * icon stays hidden until this is called with true. An unknown itemId changes nothing and does
     * not redraw.
     */
    public void setItemIconVisible(int itemId, boolean visible) {
        for (int i = 0; i < items.size(); ++i) {
            Object object = items.get(i);
            if (object instanceof DetailItem) {
                DetailItem item = (DetailItem) object;
                if (item.itemId == itemId) {
                    item.iconVisible = visible;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }
    
    /**
     * 设置CheckItem的状态
     * @param itemId 
     * @param checked 开关状态
     * @param clickable 是否支持点击
     */
    public void setCheckItemState(int itemId, boolean checked, boolean clickable) {
        // Sets both flags on the first CheckItem with this itemId and redraws; getView then
        // applies checked to the checkbox and clickable to the whole row view. An unknown itemId
        // changes nothing.
        for (int i = 0; i < items.size(); ++i) {
            Object object = items.get(i);
            if (object instanceof CheckItem) {
                CheckItem item = (CheckItem) object;
                if (item.itemId == itemId) {
                    item.checked = checked;
                    item.clickable = clickable;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Like setCheckItemState, keeping whether the item is clickable. An itemId that belongs to no
     * CheckItem changes nothing.
     */
    public void setItemChecked(int itemId, boolean checked) {
        for (int i = 0; i < items.size(); ++i) {
            Object object = items.get(i);
            if (object instanceof CheckItem && ((CheckItem) object).itemId == itemId) {
                setCheckItemState(itemId, checked, ((CheckItem) object).clickable);
                return;
            }
        }
    }

    //
    // Makes the list a selection list, i.e. ensures only one item at a time is
    // checked.
    //
    protected boolean isSelectionMode() {
        return false;
    }

    public void setCheckListener(CheckBoxListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setCheckBoxListener(CheckBoxListener checkListener) {
        setCheckListener(checkListener);
    }

    /**
     * Unchecks every CheckItem in the list; onCheckBoxClicked passes false because it redraws once
     * itself after setting the clicked item.
     */
    public void clearCheckedItems(boolean notify) {
        for (int i = 0; i < items.size(); ++i) {
            Object object = items.get(i);
            if (object instanceof CheckItem) {
                CheckItem item = (CheckItem) object;
                item.checked = false;
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addDivider() {
        items.add(new SeparatorItem());
    }

    /**
     * Opens a group of rows with a separator, as addDivider does.
     */
    public void addSection() {
        addDivider();
    }

    public void clearItems() {
        // Removes all items without calling notifyDataSetChanged, so an attached list keeps its
        // old rows until that call is made.
        items.clear();
    }

    //
    // BaseAdapter interface
    //

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not itemId values; lookups by the caller's key go through the
        // item's own itemId.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // TextSeparatorItem extends SeparatorItem, so the subclass test has to sit inside the
        // separator test, or text separators would be drawn as plain ones. Anything that is
        // neither a separator nor a spacer is typed as a list row, and getView then casts it to
        // BaseItem.
        Object object = getItem(position);
        if (object instanceof SeparatorItem) {
            if (object instanceof TextSeparatorItem) {
                return ITEM_TYPE_TEXT_SEPARATOR;
            }
            return ITEM_TYPE_SEPARATOR;
        }
        if (object instanceof SpacerItem) {
            return ITEM_TYPE_SPACE;
        }
        return ITEM_TYPE_LIST;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final int itemType = getItemViewType(position);

        // ITEM_TYPE_SEPARATOR
        if (itemType == ITEM_TYPE_SEPARATOR) {
            // A separator holds no item data, so a recycled separator view is returned unchanged;
            // a new one is a bare full-width View whose height comes from separator_height.
            if (view == null) {
                view = new View(context);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, resources.getDimensionPixelSize(R.dimen.separator_height)));
            }
            return view;
        }

        // ITEM_TYPE_TEXT_SEPARATOR
        if (itemType == ITEM_TYPE_TEXT_SEPARATOR) {
            if (view == null) {
                // The cast requires the root of item_text_separator to be a TextView; the text is
                // set on every call because a recycled view still holds the previous row's text.
                view = (TextView) inflater.inflate(R.layout.item_text_separator, null);
            }
            TextSeparatorItem textSeparator = (TextSeparatorItem) getItem(position);
            ((TextView) view).setText(textSeparator.text);
            return view;
        }

        // ITEM_TYPE_SPACE
        if (itemType == ITEM_TYPE_SPACE) {
            if (view == null) {
                // A spacer is a bare View with the spacer background and, unlike a separator, no
                // layout parameters of its own.
                view = new View(context);
                view.setBackgroundResource(R.drawable.item_bg_spacer);
            }
            return view;
        }

        // ITEM_TYPE_LIST default below

        BaseItem listItem = (BaseItem) getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_new_list, null);
            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.titleView = (TextView) view
                    .findViewById(R.id.item_new_list_titleText);
            viewHolder.firstImage = (ImageView) view
                    .findViewById(R.id.item_new_list_image);
            viewHolder.secondImage = (ImageView) view
                    .findViewById(R.id.item_new_list_secondImage);
            viewHolder.linkView = (TextView) view
                    .findViewById(R.id.item_new_list_linkText);
            viewHolder.iconView = (ImageView) view
                    .findViewById(R.id.item_new_list_rightIcon);
            viewHolder.detailTitleView = (TextView) view
                    .findViewById(R.id.item_new_list_titleText_detail);
            viewHolder.subtitleView = (TextView) view
                    .findViewById(R.id.item_new_list_subtitle);
            viewHolder.badgeView = (TextView) view
                    .findViewById(R.id.item_new_list_badge);
            viewHolder.checkBox = (CheckBox) view
                    .findViewById(R.id.item_new_list_check);
            view.setTag(viewHolder);
        }

        // Styles 0 to 3 pick the row background; any other value sets none, so a recycled view
        // keeps the background of the row it showed before.
        int style = listItem.style;
        if (style == 1) {
            view.setBackgroundResource(R.drawable.item_bg);
        } else if (style == 2) {
            view.setBackgroundResource(R.drawable.item_bg_check);
        } else if (style == 3) {
            view.setBackgroundResource(R.drawable.item_bg_two_row);
        } else if (style == 0) {
            view.setBackgroundResource(R.drawable.item_bg_normal);
        }
        ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
        viewHolder.reset();

        String titleText = listItem.title;
        // Title Text
        if (titleText != null) {
            viewHolder.titleView.setText(titleText);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.badgeView.setVisibility(View.GONE);
        }
        if (listItem instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) listItem;
            // 不以http:开头的图片地址按本地资源名加载，并缓存到Item中
            if (imageItem.firstImageUrl != null 
                    && !imageItem.firstImageUrl.startsWith("http:")) {
                // Each image is loaded from resources at most once per item and cached in the
                // item, so later binds of the same row skip the load; a failed load leaves the
                // bitmap null and is tried again on the next bind.
                if (imageItem.firstBitmap == null) {
                    Bitmap bitmap = ResourceBitmapLoader.loadBitmapByName(context,
                            imageItem.firstImageUrl);
                    if (bitmap != null) {
                        imageItem.firstBitmap = bitmap;
                    }
                }
            }
            if (imageItem.secondImageUrl != null 
                    && !imageItem.secondImageUrl.startsWith("http:")) {
                if (imageItem.secondBitmap == null) {
                    Bitmap bitmap = ResourceBitmapLoader.loadBitmapByName(context,
                            imageItem.secondImageUrl);
                    if (bitmap != null) {
                        imageItem.secondBitmap = bitmap;
                    }
                }
            }
            // An image view is made visible only when a bitmap exists for it; an address that
            // starts with http: never gets a bitmap in this method.
            if (imageItem.firstBitmap != null) {
                viewHolder.firstImage.setImageBitmap(imageItem.firstBitmap);
                viewHolder.firstImage.setVisibility(View.VISIBLE);
            } else {
                String imageURL = imageItem.firstImageUrl;
                if (imageURL != null) {
                    imageURL.startsWith("http:");
                }
            }

            if (imageItem.secondBitmap != null) {
                viewHolder.secondImage.setImageBitmap(imageItem.secondBitmap);
                viewHolder.secondImage.setVisibility(View.VISIBLE);
            } else {
                String secondImageURL = imageItem.secondImageUrl;
                if (secondImageURL != null) {
                    secondImageURL.startsWith("http:");
                }
            }

            // Detail title and subtitle are shown only when non-empty; the right icon follows
            // iconVisible and is skipped when the layout has no such view.
            if (imageItem instanceof DetailItem) {
                DetailItem detailItem = (DetailItem) listItem;
                // detail
                String detailText = detailItem.titleText;
                String subTitleText = detailItem.subtitleText;
                boolean setIconVisible = detailItem.iconVisible;

                if (!TextUtils.isEmpty(detailText)) {
                    viewHolder.detailTitleView.setText(detailText);
                    viewHolder.detailTitleView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(subTitleText)) {
                    viewHolder.subtitleView.setText(subTitleText);
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                }
                if (viewHolder.iconView != null) {
                    viewHolder.iconView.setVisibility(setIconVisible ? View.VISIBLE : View.GONE);
                }
            }

            if (imageItem instanceof CheckItem) {
                CheckItem checkItem = (CheckItem) imageItem;
                // A check row hides the second image even when one was loaded, and stores the item
                // as the checkbox tag so the shared checkClickListener can find it. The box state
                // is set from checked on every bind, so a recycled box does not keep another row's
                // state; clickable is applied to the whole row view, not the checkbox.
                viewHolder.secondImage.setVisibility(View.GONE);
                viewHolder.checkBox.setTag(listItem);
                viewHolder.checkBox.setOnClickListener(checkClickListener);
                viewHolder.checkBox.setBackgroundResource(checkItem.backgroundRes);
                viewHolder.checkBox.setChecked(checkItem.checked);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                view.setClickable(checkItem.clickable);
            }

            if (imageItem instanceof LinkItem) {
                LinkItem linkItem = (LinkItem) imageItem;
                String linkText = linkItem.link;
                // Only LinkItem objects carry link text; a null link skips the link view.
                if (linkText != null) {
                    viewHolder.linkView.setText(linkText);
                    viewHolder.linkView.setVisibility(View.VISIBLE);
                }
            }
        } else if (listItem instanceof BadgeItem) {
            // BadgeItem is not an ImageItem, so its images are never loaded; showBadge controls
            // the badge view, while badgeText is written to the link view.
            BadgeItem badgeItem = (BadgeItem) listItem;
            if (badgeItem.showBadge) {
                viewHolder.badgeView.setVisibility(View.VISIBLE);
            }
            String badgeText = badgeItem.badgeText;
            if (badgeText != null) {
                viewHolder.linkView.setText(badgeText);
                viewHolder.linkView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants: the list view keeps recycled views per type,
        // and getItemViewType has to return a value from 0 up to this count minus one.
        return ITEM_TYPE_COUNT;
    }

    /**
     * The fifth constructor argument is passed on as the second image name, which getView loads
     * like the first.
     */
    public class DetailItem extends ImageItem {
        public String titleText;
        public String subtitleText;
        public boolean iconVisible;

        public DetailItem(String title, String titleText, String subtitleText,
                String imageUrl, String urlToIncludeLinkItemHere, int itemId, int style) {
            super(title, imageUrl, urlToIncludeLinkItemHere, itemId, style);
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.iconVisible = false;
        }
    }

    /**
     * Has only a no-argument constructor that leaves title, images, itemId and style null or zero,
     * so link and the other public fields have to be set after creation.
     */
    public class LinkItem extends DetailItem {
        public String link;

        protected LinkItem() {
            super(null, null, null, null, null, 0, 0);
        }
    }

    /**
     * checked, clickable and backgroundRes are package-private, so outside this package they
     * change through the adapter's methods; backgroundRes becomes the checkbox background, and
     * both constructors pass null as the second image name.
     */
    public class CheckItem extends DetailItem {
        boolean checked;
        boolean clickable;
        int backgroundRes;

        public CheckItem(String title, String titleText,
                String subTitleText, String imageText, int itemId, int style,
                boolean checked, int backgroundRes) {
            super(title, titleText, subTitleText, imageText, null, itemId, style);
            setState(checked, backgroundRes, true);
        }
        
        public CheckItem(String title, String titleText,
                String subTitleText, String imageText, int itemId, int style,
                boolean checked, int backgroundRes, boolean clickable) {
            super(title, titleText, subTitleText, imageText, null, itemId, style);
            setState(checked, backgroundRes, clickable);
        }

        private void setState(boolean checked, int backgroundRes, boolean clickable) {
            this.checked = checked;
            this.backgroundRes = backgroundRes;
            this.clickable = clickable;
        }
    }

    /**
     * Keeps the second image name and its cached bitmap next to the first pair held in BaseItem;
     * getView fills secondBitmap on the first bind.
     */
    public class ImageItem extends BaseItem {
        public Bitmap secondBitmap;
        public String secondImageUrl;

        public ImageItem(String title, String imageURL, String secondImageURL,
                int itemId, int style) {
            super(title, imageURL, itemId, style);
            this.secondImageUrl = secondImageURL;
        }
    }

    /**
     * Fields start null, zero and false; title, itemId, showBadge and badgeText have to be set
     * after creation.
     */
    public class BadgeItem extends BaseItem {
        public boolean showBadge;
        public String badgeText;

        protected BadgeItem() {
            super(null, null, 0, 0);
        }
    }

    /**
     * itemId is the caller's key for the update methods and should be unique, since each update
     * stops at the first match; style picks one of four backgrounds in getView.
     */
    public class BaseItem {
        public String title;
        public int itemId;
        public int style;
        public Bitmap firstBitmap;
        public String firstImageUrl;

        public BaseItem(String title, String firstImageURL, int itemId, int style) {
            this.setBase(title, itemId, style);
            this.firstImageUrl = firstImageURL;
        }

        private void setBase(String title, int itemId, int style) {
            this.title = title;
            this.itemId = itemId;
            this.style = style;
        }
    }

    public class SpacerItem {

    }

    /**
     * Denotes that an item should act as a divider in between items.
     */
    public class SeparatorItem {

    }

    public class TextSeparatorItem extends SeparatorItem {
        CharSequence text;

        protected TextSeparatorItem() {
        }
    }

}
