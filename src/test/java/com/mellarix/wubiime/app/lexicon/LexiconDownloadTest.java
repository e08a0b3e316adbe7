/*
 * Walks the lexicon download screens against a StubServer and judges each download through the
 * native engine. candidates asks LexiconOperation.queryWb for a code, so a lexicon counts as
 * installed once its words come back. setUp clears singletons, resets the engine's private ready
 * flag by reflection so initLexicon sets it up again, then starts the server; tearDown stops it.
 * The helpers rows, row and click work on data rows only, offsetting by the ListView's header
 * count, because these lists may carry header and footer views.
 */
package com.mellarix.wubiime.app.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.ImeLexiconSettingActivity;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.app.SettingsTest;
import com.mellarix.wubiime.app.Waits;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The lexicon lists load (and page) from the server stand-in, a downloaded lexicon's
 * words become candidates, and clearing the downloaded lexicons removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LexiconDownloadTest {

    private StubServer server;
    private LexiconOperation engine;

    @Before
    public void setUp() throws Exception {
        Waits.freshSingletons();
        // ready is private, so reflection sets it to false; initLexicon, asserted true below, then
        // initializes the engine afresh.
        Field ready = LexiconOperation.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(LexiconOperation.getInstance(), false);
        assertTrue(LexiconManager.getInstance(RuntimeEnvironment.getApplication()).initLexicon());
        // Kept so candidates can query the same engine the downloads install into.
        engine = LexiconOperation.getInstance();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commonLexiconDownloadGivesCandidatesUntilCleared() {
        CommonLexiconActivity common = Robolectric.buildActivity(CommonLexiconActivity.class).setup().get();
        ListView list = (ListView) common.findViewById(R.id.common_lexicon_listview);
        // The list becomes visible only once its data has loaded; with the server down it stays
        // hidden (see listsWithServerDownKeepRetryView).
        Waits.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, rows(list));
        // A baseline: before any download this code does not offer the word.
        assertFalse(candidates("rshh").contains("打卡"));

        // A fresh row view is built for the tap, and its button starts the download of the first
        // lexicon.
        row(list, 0).findViewById(R.id.button).performClick();
        Waits.until(() -> candidates("rshh").contains("打卡"));
        // A newly built row view shows the installed label once the words are in.
        assertEquals(common.getString(R.string.fivemin_lexicon_installed),
                ((Button) row(list, 0).findViewById(R.id.button)).getText().toString());
        // A null latest toast means the download showed no message at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        ImeLexiconSettingActivity hub = Robolectric.buildActivity(ImeLexiconSettingActivity.class).setup().get();
        // Lexicon hub row 3 asks for confirmation, and the positive button clears every downloaded
        // lexicon.
        clickItem(hub, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(() -> !candidates("rshh").contains("打卡"));
        // its files are gone too: the list offers it for download again
        CommonLexiconActivity again = Robolectric.buildActivity(CommonLexiconActivity.class).setup().get();
        ListView newList = (ListView) again.findViewById(R.id.common_lexicon_listview);
        // The new screen loads its list again from the server, so the test waits for both rows.
        Waits.until(() -> rows(newList) == 2);
        assertEquals(common.getString(R.string.fivemin_lexicon_start_download),
                ((Button) row(newList, 0).findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void commonLexiconsDownloadedTogetherBothInstall() {
        CommonLexiconActivity common = Robolectric.buildActivity(CommonLexiconActivity.class).setup().get();
        ListView list = (ListView) common.findViewById(R.id.common_lexicon_listview);
        Waits.until(() -> rows(list) == 2);
        // Both downloads start before either finishes, and both lexicons must install.
        row(list, 0).findViewById(R.id.button).performClick();
        row(list, 1).findViewById(R.id.button).performClick();
        Waits.until(() -> candidates("rshh").contains("打卡") && candidates("gtpg").contains("五笔字型"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesLeadToPagedListWithLoadMore() {
        LexiconPrimaryActivity primary = Robolectric.buildActivity(LexiconPrimaryActivity.class).setup().get();
        ListView categories = (ListView) primary.findViewById(R.id.xlistview);
        // Three categories must load before the third one can be read and tapped.
        Waits.until(() -> rows(categories) == 3);
        // the third category is listed by its description
        assertEquals("古诗词名句", ((TextView) row(categories, 2).findViewById(R.id.tv_title)).getText().toString());
        // click returns the intent the tap started; building the next screen from it carries the
        // chosen category along.
        Intent next = click(primary, categories, 2);

        LexiconSecondaryActivity secondary = Robolectric.buildActivity(LexiconSecondaryActivity.class, next).setup().get();
        ListView subs = (ListView) secondary.findViewById(R.id.xlistview);
        Waits.until(() -> rows(subs) == 1);
        next = click(secondary, subs, 0);

        MoreLexiconActivity more = Robolectric.buildActivity(MoreLexiconActivity.class, next).setup().get();
        // The title joins the classify title with the category and subcategory names, each after
        // ">>".
        assertEquals(secondary.getString(R.string.classify_lexicon_title) + ">>诗词>>唐诗",
                ((TextView) more.findViewById(R.id.title)).getText().toString());
        ListView page = (ListView) more.findViewById(R.id.list);
        // The first page shows 20 rows; load more brings the count to 25, and after that the
        // footer is hidden.
        Waits.until(() -> rows(page) == 20);
        View loadMore = page.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        Waits.until(() -> rows(page) == 25);
        assertEquals(View.GONE, loadMore.getVisibility());

        // Downloads the first lexicon of the page; its word then shows up for the code.
        row(page, 0).findViewById(R.id.button).performClick();
        Waits.until(() -> candidates("jeee").contains("明月"));

        // pulling the list down loads the first page afresh
        pullDown(page);
        // Waits for the count to change from 25, then requires exactly one page again.
        Waits.until(() -> rows(page) != 25);
        assertEquals(20, rows(page));
    }

    @Test
    public void cityLexiconOfProvinceDownloadsAndTitlesLeadBack() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Hub row 2 opens lexicon settings, and its row 2 opens the city list.
        CityListActivity cities = SettingsTest.open(SettingsTest.open(hub, 2), 2);
        ListView provinces = (ListView) cities.findViewById(R.id.listView);
        Waits.until(() -> rows(provinces) == 3);
        // Taps the first province; the intent carries it to CityLexiconActivity.
        Intent next = click(cities, provinces, 0);

        CityLexiconActivity city = Robolectric.buildActivity(CityLexiconActivity.class, next).setup().get();
        // The header ends with the chosen province's name.
        assertEquals(city.getString(R.string.City_lexicon) + "-北京",
                ((TextView) city.findViewById(R.id.tv_headertitle)).getText().toString());
        ListView list = (ListView) city.findViewById(R.id.slide_listview);
        Waits.until(() -> rows(list) == 1);
        // In this list the download action is the row's right-hand view, not a button.
        row(list, 0).findViewById(R.id.tv_right_action).performClick();
        Waits.until(() -> candidates("vlkh").contains("建国路"));
        // One city download brings words under more than one code.
        assertTrue(candidates("wnkh").contains("人民路"));

        // Each screen's back view finishes its activity.
        city.findViewById(R.id.city_lexicon_back).performClick();
        assertTrue(city.isFinishing());
        cities.findViewById(R.id.city_list_back).performClick();
        assertTrue(cities.isFinishing());
    }

    @Test
    public void listsWithServerDownKeepRetryView() {
        server.stop();
        CommonLexiconActivity common = Robolectric.buildActivity(CommonLexiconActivity.class).setup().get();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // settle pumps the looper for half a second instead of waiting on a condition, since
        // nothing should appear; the failed requests still get to report.
        Waits.settle();
        assertEquals(View.GONE, common.findViewById(R.id.common_lexicon_listview).getVisibility());
        assertEquals(View.VISIBLE, common.findViewById(R.id.common_lexicon_refresh_view).getVisibility());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.point_refresh_progress).getVisibility());
    }

    private java.util.List<String> candidates(String code) {
        // queryWb may return null when there are no candidates, and this maps that to an empty
        // list.
        String[] words = engine.queryWb(code, true);
        return words == null ? Arrays.<String>asList() : Arrays.asList(words);
    }

    private static int rows(ListView list) {
        // No adapter yet means no data, so 0; otherwise header and footer views are removed, e.g.
        // 22 entries with one header and one footer give 20.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list down far enough to let it refresh. */
    private static void pullDown(ListView list) {
        // Measuring and laying out at 480x800 gives the list a real size, so the touch events fall
        // inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long time = SystemClock.uptimeMillis();
        // Down at y=100, ten moves of 50 px each down to y=600, then up at y=600: a 500 px drag
        // within 120 ms.
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 50 * i, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A fresh view of data row index, as the list would show it. */
    private static View row(ListView list, int index) {
        // Data row index sits after the header views, so it is offset by their count.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Taps data row index and returns the screen it opens. */
    private static Intent click(Activity screen, ListView list, int index) {
        // The click position includes the headers, as the list's item listener expects.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(row(list, index), position, position);
        // Null if the tap started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void clickItem(ImeLexiconSettingActivity hub, int itemId) {
        ListView list = (ListView) hub.findViewById(R.id.comm_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ItemListAdapter.BaseItem && ((ItemListAdapter.BaseItem) item).itemId == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Running the looper lets the row's dialog show before the caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing id fails the test as an assertion.
        throw new AssertionError("no row " + itemId);
    }
}
