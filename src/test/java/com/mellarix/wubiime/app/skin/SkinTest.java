package com.mellarix.wubiime.app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mellarix.framework.utils.FileUtils;
import com.mellarix.stub.server.SkinRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.Waits;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.Skin;
import com.mellarix.wubiime.ime.ImeTestHarness;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.lexicon.EngineTestSupport;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Skins downloaded from the store and made from a picture show in the skin home
 * grid, applying one changes the colours SkinManager hands out, deleting one removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    /** Text colour of the "ocean" skin.xml of the server stand-in. */
    private static final int OCEAN_TEXT = 0xFF0D47A1;

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Waits.freshSingletons();
        for (String name : new String[] {"com.mellarix.wubiime.ime.SkinManager", "com.mellarix.wubiime.ime.ImeDimensions",
                "com.mellarix.wubiime.ime.m.ImeScaleManager", "com.mellarix.wubiime.app.settings.ImeSettings"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storeDownloadAppliesSkinAndEachListMarksIt() throws Exception {
        ActivityController<SkinHomeActivity> controller = homeFromKeyboard();
        SkinHomeActivity home = controller.get();
        SkinStoreActivity store = storeFrom(controller);
        ListView list = (ListView) store.findViewById(R.id.online_list);
        Waits.until(() -> list.getVisibility() == View.VISIBLE);
        // rows: (ocean, more of category 1), (night, more of category 2)
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.apply_button).getVisibility());
        row.findViewById(R.id.download_mask).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cfBtn).performClick();

        SundriesSettings settings = SundriesSettings.getInstance(store);
        Waits.until(() -> "Download_ocean.zip".equals(settings.getSkinType()));
        assertEquals(OCEAN_TEXT, SkinManager.getInstance(store).getTextColor(0));
        assertTrue(new File(store.getFilesDir(), "skin/downloadSkin/skin.xml").exists());
        List<DownloadSkin> saved = new DownloadSkinDao(store).findAll();
        assertEquals(1, saved.size());
        assertEquals("ocean", saved.get(0).getName());
        // The row on screen now marks the skin in use.
        Waits.until(() -> list.findViewById(R.id.store_active_mark) != null
                && list.findViewById(R.id.store_active_mark).getVisibility() == View.VISIBLE);

        // Back on the skin home, the grid lists and marks the download.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<Skin> skins = gridSkins(home);
        assertEquals(3, skins.size());
        // The grid in its scroll view is laid out wide enough for every skin.
        GridView grid = (GridView) home.findViewById(R.id.skin_grid);
        assertTrue(grid.getWidth() >= skins.size() * grid.getColumnWidth());
        assertEquals(3, skins.get(2).getType());
        assertTrue(marked(home, 2));
        assertFalse(marked(home, 0));

        // Back to the default skin from the home grid: the colours and the mark change back.
        apply(home, 0);
        assertEquals("Default", SundriesSettings.getInstance(home).getSkinType());
        assertNotEquals(OCEAN_TEXT, SkinManager.getInstance(home).getTextColor(0));
        assertTrue(marked(home, 0));
        assertFalse(marked(home, 2));
        // And to the downloaded one again.
        apply(home, 2);
        assertEquals(OCEAN_TEXT, SkinManager.getInstance(home).getTextColor(0));
        assertTrue(marked(home, 2));
    }

    @Test
    public void moreSkinsPageDownloadsAndReportsIt() throws Exception {
        // The store's first row ends with the "more" cell of category 1.
        SkinStoreActivity store = storeFrom(homeFromKeyboard());
        ListView storeList = (ListView) store.findViewById(R.id.online_list);
        Waits.until(() -> storeList.getVisibility() == View.VISIBLE);
        storeList.getAdapter().getView(storeList.getHeaderViewsCount(), null, storeList)
                .findViewById(R.id.apply_button).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MoreSkinActivity.class.getName(), intent.getComponent().getClassName());
        MoreSkinActivity more = Robolectric.buildActivity(MoreSkinActivity.class, intent).setup().get();
        ListView list = (ListView) more.findViewById(R.id.skin_more_list_view);
        Waits.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.container_item_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cfBtn).performClick();
        Waits.until(() -> SkinRoutes.downloadCount("2") == 1);
        assertEquals("forest", new DownloadSkinDao(more).findAll().get(0).getName());
        assertEquals("Download_forest.zip", SundriesSettings.getInstance(more).getSkinType());
        assertEquals(0xFF1B5E20, SkinManager.getInstance(more).getTextColor(0));
        // The reloaded list marks forest, the row's second skin, as the one in use.
        Waits.until(() -> list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.active_mark_2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void customSkinFromCameraPictureIsMadeAppliedAndDeleted() throws Exception {
        // The keyboard's panel opens the skin home; its second cell makes a skin from a photo.
        ActivityController<SkinHomeActivity> controller = homeFromKeyboard();
        SkinHomeActivity home = controller.get();
        GridView grid = (GridView) home.findViewById(R.id.skin_grid);
        grid.performItemClick(null, 1, 1);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        controller.pause().stop();
        writePicture(FileUtils.getSdcardPath() + "/WuBi/image/custom_background_src.jpg");
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.rotate_left).performClick();
        cropper.findViewById(R.id.btnConfirmSkinCustom).performClick();
        Intent editor = shadowOf(cropper).getNextStartedActivity();
        assertEquals(SkinCustomAcitivity.class.getName(), editor.getComponent().getClassName());

        // The preview shows the picture under the frame, and the overlay's bar at the bottom.
        SkinCustomAcitivity custom = Robolectric.buildActivity(SkinCustomAcitivity.class, editor).setup().get();
        ImageView preview = (ImageView) custom.findViewById(R.id.skiniv_preview);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int picture = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4);
        int bar = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 5 / 6);
        assertTrue(Color.red(picture) > Color.blue(picture) && Color.blue(bar) > Color.red(bar));
        // Dragging the transparency slider to its end makes the frame opaque: the picture fades.
        SeekBar alpha = (SeekBar) custom.findViewById(R.id.skin_sb_alpha);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            alpha.dispatchTouchEvent(MotionEvent.obtain(now, now, action, alpha.getWidth() - 1, alpha.getHeight() / 2f, 0));
        }
        Bitmap faded = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertNotEquals(picture, faded.getPixel(faded.getWidth() / 2, faded.getHeight() / 4));
        custom.findViewById(R.id.skiniv_star_ic).performClick();
        custom.findViewById(R.id.skin_save_btn).performClick();
        Waits.until(custom::isFinishing);

        // Back on the home screen, it offers the new skin once; accepting applies it.
        controller.restart().resume();
        confirm();
        List<Skin> skins = gridSkins(home);
        assertEquals(3, skins.size());
        SundriesSettings settings = SundriesSettings.getInstance(home);
        assertEquals("Custom_" + skins.get(2).getId(), settings.getSkinType());
        SkinManager.getInstance(home).loadSkin();
        // style 4 is the yellow text colour
        assertEquals(home.getResources().getColor(R.color.skb_custom_textColor_yellow), SkinManager.getInstance(home).getTextColor(0));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        confirm();
        assertEquals(2, gridSkins(home).size());
        assertEquals("Default", settings.getSkinType());
    }

    @Test
    public void downloadSkinWithoutContentAreaGetsItsCandidateBackground() throws Exception {
        // A downloaded skin whose candidate background has stretch borders but no content area.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin/downloadSkin");
        writePicture(new File(dir, "cand_bg.jpg").getPath());
        FileOutputStream out = new FileOutputStream(new File(dir, "skin.xml"));
        out.write(("<Skin><Candidate on=\"1\"><CandidateBg height=\"60\" stretch=\"0\">cand_bg.jpg</CandidateBg>"
                + "<CandidateBgImgStretchAreaPadding l=\"2\" t=\"2\" r=\"2\" b=\"2\" /></Candidate></Skin>").getBytes("UTF-8"));
        out.close();
        SundriesSettings.getInstance(RuntimeEnvironment.getApplication()).setSkinType("Download_bar.zip");
        assertTrue(SkinManager.getInstance(RuntimeEnvironment.getApplication()).getCandidateBitmap().getWidth() > 0);
    }

    @Test
    public void storeWithServerDownShowsRetryView() {
        server.stop();
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class).setup().get();
        Waits.settle();
        assertEquals(View.GONE, store.findViewById(R.id.online_list).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.pointRefreshView).getVisibility());
    }

    /**
     * The system's media scanner: for an app that targets SDK 29 or lower, starting the camera
     * hands the file address of its picture to it.
     */
    public static class MediaScanner extends EngineTestSupport.SystemProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** The skin home as the keyboard's quick-settings panel opens it, with its skin item. */
    private static ActivityController<SkinHomeActivity> homeFromKeyboard() {
        ImeTestHarness ime = new ImeTestHarness();
        ((ViewGroup) ime.openSettingsPage()).getChildAt(4).findViewById(R.id.item_img).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkinHomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SkinHomeActivity.class, intent).setup();
    }

    /** The skin store as the skin home's 皮肤商店 button opens it; the home goes to the background. */
    private static SkinStoreActivity storeFrom(ActivityController<SkinHomeActivity> home) {
        home.get().findViewById(R.id.skin_store_btn).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SkinStoreActivity.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        return Robolectric.buildActivity(SkinStoreActivity.class, intent).setup().get();
    }

    /** Picks the grid's skin at this position and presses 应用. */
    private static void apply(SkinHomeActivity home, int position) {
        ((GridView) home.findViewById(R.id.skin_grid)).performItemClick(null, position, position);
        View button = home.findViewById(R.id.gradient_btn);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** Whether the home grid shows the in-use mark on the skin at this position. */
    private static boolean marked(SkinHomeActivity home, int position) {
        GridView grid = (GridView) home.findViewById(R.id.skin_grid);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.skin_active_mark)
                .getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static List<Skin> gridSkins(SkinHomeActivity home) {
        try {
            Field field = SkinHomeActivity.class.getDeclaredField("skins");
            field.setAccessible(true);
            return (List<Skin>) field.get(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses OK on the dialog on screen; its answer runs on the main looper. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePicture(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
