package com.mellarix.wubiime.app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mellarix.framework.utils.FileUtils;
import com.mellarix.stub.server.SkinRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.Waits;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.entity.DownloadSkin;
import com.mellarix.wubiime.app.entity.Skin;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J42–J46 and J19: skins downloaded from the store and made from a picture show in the skin home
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
    public void storeDownloadAppliesSkinAndHomeListsIt() throws Exception {
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class).setup().get();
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

        SkinHomeActivity home = Robolectric.buildActivity(SkinHomeActivity.class).setup().get();
        List<Skin> skins = gridSkins(home);
        assertEquals(3, skins.size());
        assertEquals(3, skins.get(2).getType());

        // Back to the default skin from the home grid: the colours change back.
        GridView grid = (GridView) home.findViewById(R.id.skin_grid);
        grid.performItemClick(null, 0, 0);
        home.findViewById(R.id.gradient_btn).performClick();
        assertEquals("Default", settings.getSkinType());
        assertNotEquals(OCEAN_TEXT, SkinManager.getInstance(store).getTextColor(0));
    }

    @Test
    public void moreSkinsPageDownloadsAndReportsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSkinActivity.class);
        intent.putExtra("download_skin", categoryOf(1));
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
    }

    @Test
    public void customSkinFromCameraPictureIsMadeAppliedAndDeleted() throws Exception {
        // The keyboard has been shown once, so its size is known.
        ImeDimensions.getInstance(RuntimeEnvironment.getApplication()).updateConfiguration(
                RuntimeEnvironment.getApplication().getResources().getConfiguration(), RuntimeEnvironment.getApplication());
        SkinResActivity res = Robolectric.buildActivity(SkinResActivity.class).setup().get();
        res.findViewById(R.id.local_photograph_text).performClick();
        Intent camera = shadowOf(res).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(FileUtils.getSdcardPath() + "/WuBi/image/custom_background_src.jpg");
        shadowOf(res).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(res).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.rotate_left).performClick();
        cropper.findViewById(R.id.btnConfirmSkinCustom).performClick();
        Intent editor = shadowOf(cropper).getNextStartedActivity();
        assertEquals(SkinCustomAcitivity.class.getName(), editor.getComponent().getClassName());

        SkinCustomAcitivity custom = Robolectric.buildActivity(SkinCustomAcitivity.class, editor).setup().get();
        custom.findViewById(R.id.skiniv_star_ic).performClick();
        custom.findViewById(R.id.skin_save_btn).performClick();
        Waits.until(custom::isFinishing);

        // The home screen offers the new skin once; accepting applies it.
        SkinHomeActivity home = Robolectric.buildActivity(SkinHomeActivity.class).setup().get();
        confirm();
        List<Skin> skins = gridSkins(home);
        assertEquals(3, skins.size());
        SundriesSettings settings = SundriesSettings.getInstance(home);
        assertEquals("Custom_" + skins.get(2).getId(), settings.getSkinType());
        SkinManager.getInstance(home).loadSkin();
        // style 4 is the yellow text colour
        assertEquals(home.getResources().getColor(R.color.skb_custom_textColor_yellow), SkinManager.getInstance(home).getTextColor(0));

        GridView grid = (GridView) home.findViewById(R.id.skin_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        confirm();
        assertEquals(2, gridSkins(home).size());
        assertEquals("Default", settings.getSkinType());
    }

    @Test
    public void storeWithServerDownShowsRetryView() {
        server.stop();
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class).setup().get();
        Waits.settle();
        assertEquals(View.GONE, store.findViewById(R.id.online_list).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.pointRefreshView).getVisibility());
    }

    /** The "more" cell of a category as the store list gives it. */
    private static DownloadSkin categoryOf(int categoryId) throws Exception {
        ArrayList<DownloadSkin> skins = new ArrayList<DownloadSkin>();
        DownloadSkin.loadSkinList(RuntimeEnvironment.getApplication(),
                "{\"skins\":[{\"title\":\"更多\",\"category_id\":" + categoryId + ",\"more\":true}]}", skins);
        return skins.get(0);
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
