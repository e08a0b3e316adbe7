/*
 * Drives the settings screens under Robolectric by tapping list rows and checkboxes, then reads
 * each stored value back twice: through SettingActivity's static getters and through the
 * keyboard-side singletons (ImeSettings, CloudSettings and the skin ImeSettings). setUp clears the
 * cached singletons before building a fresh hub, so each test's stores bind to that test's
 * application. Rows are found by the itemId they were added with, not by list position. position
 * maps an itemId to an adapter index, skipping entries that are not ItemListAdapter.BaseItem, and
 * click, check, nextName and open are built on it. open is public so other tests can reach screens
 * through the hub.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.lexicon.CityListActivity;
import com.mellarix.wubiime.app.lexicon.CommonLexiconActivity;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.view.FontSizeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The settings hub and the screens its rows open: each row opens its screen, and each switch or
 * choice is stored where the keyboard's settings classes read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The hub every test starts from; deeper screens are reached by chaining open calls.
     */
    private SettingActivity hub;

    @Before
    public void setUp() {
        // The stores are process-wide singletons; each test starts them on its own application.
        Waits.freshSingletons();
        // setup() runs create, start and resume, so the list adapter is filled before rows are
        // counted or clicked.
        hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void hubRowsOpenTheirScreens() {
        // rowCount ignores spacer and separator entries, so 7 counts only clickable items,
        // whatever their adapter positions.
        assertEquals(7, rowCount(hub));
        assertEquals(ImeSettingActivity.class, open(hub, 0).getClass());
        assertEquals(ImeKeyboardSettingsActivity.class, open(hub, 1).getClass());
        assertEquals(ImeLexiconSettingActivity.class, open(hub, 2).getClass());
        assertEquals(LoginActivity.class, open(hub, 3).getClass());
        assertEquals(ImeHelpAdviceSettingActivity.class, open(hub, 4).getClass());
        // Row 5 is not opened here: resetRestoresDefaults shows it brings up a confirmation dialog
        // rather than starting a screen.
        Activity about = open(hub, 6);
        assertEquals("版本 1.1.301",
                ((TextView) about.findViewById(R.id.text_view_version)).getText().toString());
    }

    @Test
    public void inputSettingsStoreEachChoice() {
        ImeSettingActivity screen = (ImeSettingActivity) open(hub, 0);
        assertEquals(7, rowCount(screen));
        assertEquals(CloudImeSeetingActivity.class, open(screen, 0).getClass());
        assertEquals(ImeDvancedSettingActivity.class, open(screen, 5).getClass());
        // Row 6 is checked only by the started intent's class name, so that screen is never built.
        assertEquals(ImeCustomLeixconActivity.class.getName(), nextName(screen, 6));

        // Association mode: "关闭联想" is value -1, which turns prediction off.
        click(screen, 1);
        // clickOnItem(2) picks the third entry of the list dialog, which stores the association
        // mode read back on the next two lines.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(-1, SettingActivity.getAssociationMode(screen));
        // The keyboard's ImeSettings must agree with SettingActivity, showing that the choice
        // lands where the keyboard reads it.
        assertEquals(-1, ImeSettings.getInstance(screen).getAssociationMode());

        // Input mode: "纯五笔" turns the pinyin mix off; opening the dialog clears the hub's mark.
        assertTrue(CloudSettings.getInstance(screen).isEnabled());
        // Cloud input is on by default; choosing item 1 in the input-mode dialog also turns it
        // off.
        click(screen, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(SettingActivity.isWubiPinyinMix(screen));
        assertFalse(CloudSettings.getInstance(screen).isEnabled());
        // Back on the hub, row 0 drops its mark.
        assertTrue(mark(hub));
        // Delivers the return from ImeSettingActivity to the hub; even a RESULT_CANCELED return is
        // enough for the hub to refresh row 0.
        shadowOf(hub).receiveResult(new Intent(hub, ImeSettingActivity.class),
                Activity.RESULT_CANCELED, null);
        assertFalse(mark(hub));

        // Each check toggles a switch once from its default, so here both values go from off to
        // on.
        check(screen, 3);
        assertTrue(SettingActivity.isSpaceSelectsPrediction(screen));
        assertTrue(ImeSettings.getInstance(screen).isSpaceSelectsPrediction());
        check(screen, 4);
        assertTrue(SettingActivity.isTraditionalChinese(screen));
        assertTrue(ImeSettings.getInstance(screen).isTraditionalChinese());
    }

    @Test
    public void cloudInputSwitchesFollowSmartMode() {
        CloudImeSeetingActivity screen = (CloudImeSeetingActivity) open(open(hub, 0), 0);
        assertEquals(3, rowCount(screen));
        // Row 0 starts on, so one tap stores mobile-data cloud as off.
        check(screen, 0);
        assertFalse(SettingActivity.isCloudOnMobileData(screen));
        assertFalse(ImeSettings.getInstance(screen).isCloudOnMobileData());
        // Turning smart mode on forces both network switches on, including the one just turned
        // off.
        check(screen, 2);
        assertTrue(SettingActivity.isSmartMode(screen));
        assertTrue(SettingActivity.isCloudOnMobileData(screen));
        assertTrue(SettingActivity.isCloudOnAnyNetwork(screen));
        assertTrue(ImeSettings.getInstance(screen).isCloudSmartMode());
    }

    @Test
    public void keyboardSettingsStoreEachSwitch() throws Exception {
        ImeKeyboardSettingsActivity screen = (ImeKeyboardSettingsActivity) open(hub, 1);
        assertEquals(4, rowCount(screen));
        check(screen, 0);
        assertTrue(SettingActivity.isKeyVibrateEnabled(screen));
        // Switching vibration on opens the vibration and key-sound options.
        Field popup = ImeKeyboardSettingsActivity.class.getDeclaredField("popup");
        popup.setAccessible(true);
        assertTrue(((PopupWindow) popup.get(screen)).isShowing());
        check(screen, 1);
        assertFalse(SettingActivity.isKeySoundEnabled(screen));
        check(screen, 2);
        // Row 2 defaults to "2" (see resetRestoresDefaults); one tap stores "3".
        assertEquals("3", SettingActivity.getKeyPopupMode(screen));
        assertEquals("3", ImeSettings.getInstance(screen).getKeyPopupMode());
        // Row 3 is a plain click rather than a checkbox, and it opens the font size dialog.
        click(screen, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FontSizeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advancedSwitchesReachTheReaders() {
        ImeDvancedSettingActivity screen = (ImeDvancedSettingActivity) open(open(hub, 0), 5);
        assertEquals(8, rowCount(screen));
        // Taps each of the 8 switches once; check asserts the checkbox is visible, so every row
        // here must carry one.
        for (int itemId = 0; itemId < 8; itemId++) {
            check(screen, itemId);
        }
        // Every row starts at its default and has been switched once.
        assertFalse(SettingActivity.isUniqueCodeCommit(screen));
        assertFalse(SettingActivity.isFifthCodeCommit(screen));
        assertFalse(SettingActivity.isClearEmptyCode(screen));
        assertFalse(SettingActivity.isStepTipsEnabled(screen));
        // The only row that ends true, which means it is the only one that starts off.
        assertTrue(SettingActivity.isWubiCodeOnPinyin(screen));
        assertFalse(SettingActivity.isGbkEnabled(screen));
        assertFalse(SettingActivity.isPunctuationCommit(screen));
        assertFalse(SettingActivity.isAutoMakeWord(screen));
        assertFalse(ImeSettings.getInstance(screen).isGbkEnabled());
    }

    @Test
    public void everyDictionaryIsSelected() {
        // Holds with no interaction at all; assertArrayEquals compares element by element, so the
        // order matters too.
        assertArrayEquals(new String[]{"wubi", "pinyin", "english"},
                ImeSettings.getInstance(hub).getSelectedDictionaries());
    }

    @Test
    public void helpRowsOpenPagesAndStoreTheExperiencePlan() {
        ImeHelpAdviceSettingActivity screen = (ImeHelpAdviceSettingActivity) open(hub, 4);
        assertEquals(4, rowCount(screen));
        // Row 0 starts no app screen; it fires an ACTION_VIEW intent for the help page.
        Intent help = shadowOf(click(screen, 0)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/guide", help.getDataString());
        assertEquals(SuggestActivity.class, open(screen, 1).getClass());
        assertEquals(TreatyActivity.class, open(screen, 3).getClass());
        // The experience plan starts on; one tap stores false.
        check(screen, 2);
        assertFalse(SettingActivity.isUserExperienceProgram(screen));
    }

    @Test
    public void lexiconRowsOpenTheirScreens() {
        ImeLexiconSettingActivity screen = (ImeLexiconSettingActivity) open(hub, 2);
        assertEquals(4, rowCount(screen));
        // Only the target class names are compared; these screens are not built.
        assertEquals(ImeContansSettingActivity.class.getName(), nextName(screen, 0));
        assertEquals(CommonLexiconActivity.class.getName(), nextName(screen, 1));
        assertEquals(CityListActivity.class.getName(), nextName(screen, 2));
        // Row 3 only asks for confirmation here; LexiconDownloadTest confirms the same dialog to
        // clear downloaded lexicons.
        click(screen, 3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void resetRestoresDefaults() {
        // Moves each tracked value away from its default first, so the reset shows on every one of
        // them.
        SettingActivity.setAssociationMode(hub, -1);
        SettingActivity.setTraditionalChinese(hub, true);
        SettingActivity.setKeyPopupMode(hub, "3");
        SettingActivity.setInputMode(hub, 1);
        SettingActivity.setKeyVibrateEnabled(hub, true);
        // The skin store has the same simple name as the keyboard ImeSettings, so it is named in
        // full.
        com.mellarix.wubiime.app.settings.ImeSettings skin =
                com.mellarix.wubiime.app.settings.ImeSettings.getInstance(hub);
        skin.setSkinType(3);
        skin.setSkinName("blue_7");

        // Hub row 5 asks for confirmation; after the positive button is pressed, the test pumps
        // the main looper until the success toast appears, and only then reads the values.
        click(hub, 5);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> hub.getString(R.string.reset_succeeded)
                .equals(ShadowToast.getTextOfLatestToast()));

        // Defaults after reset: association 0, popup mode "2", pinyin mix on, vibration off, skin
        // type 1 named "default".
        assertEquals(0, SettingActivity.getAssociationMode(hub));
        assertFalse(SettingActivity.isTraditionalChinese(hub));
        assertEquals("2", SettingActivity.getKeyPopupMode(hub));
        assertTrue(SettingActivity.isWubiPinyinMix(hub));
        assertFalse(SettingActivity.isKeyVibrateEnabled(hub));
        assertEquals(0, ImeSettings.getInstance(hub).getAssociationMode());
        assertEquals(1, skin.getSkinType());
        assertEquals("default", skin.getSkinName());
    }

    /** Rows that are items, not spacers or separators. */
    private static int rowCount(BaseItemListActivity screen) {
        ListView list = screen.findViewById(R.id.comm_list_view);
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adds 1 only for BaseItem entries; for example, 9 adapter entries that include 2
            // spacers give 7.
            rows += list.getAdapter().getItem(i) instanceof ItemListAdapter.BaseItem ? 1 : 0;
        }
        return rows;
    }

    /** Whether the hub's row 0 shows its right-hand mark. */
    private static boolean mark(SettingActivity hub) {
        ListView list = hub.findViewById(R.id.comm_list_view);
        // Row 0 must be a DetailItem, and its iconVisible flag is the mark the row shows.
        return ((ItemListAdapter.DetailItem) list.getAdapter().getItem(position(list, 0)))
                .iconVisible;
    }

    /**
     * Returns the first adapter index whose BaseItem has this itemId; ids and positions differ
     * because spacers also take positions.
     */
    private static int position(ListView list, int itemId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ItemListAdapter.BaseItem
                    && ((ItemListAdapter.BaseItem) item).itemId == itemId) {
                return i;
            }
        }
        // A missing id fails the test as an assertion rather than an index error.
        throw new AssertionError("no row " + itemId);
    }

    /** Clicks the row that was added with itemId, as a tap on the list does. */
    private static Activity click(BaseItemListActivity screen, int itemId) {
        ListView list = screen.findViewById(R.id.comm_list_view);
        int position = position(list, itemId);
        // getView with a null convertView builds a new row, and performItemClick passes the
        // position as both the position and the id, as a real tap on the list would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // Returns the screen so callers can read the intent it started through its shadow.
        return screen;
    }

    /** Taps the checkbox of the row that was added with itemId. */
    private static void check(BaseItemListActivity screen, int itemId) {
        ListView list = screen.findViewById(R.id.comm_list_view);
        View row = list.getAdapter().getView(position(list, itemId), null, list);
        CheckBox box = row.findViewById(R.id.item_new_list_check);
        // Fails here when the row has no visible switch, instead of clicking a hidden box.
        assertEquals(View.VISIBLE, box.getVisibility());
        // performClick toggles the box and fires its listener, as a tap does.
        box.performClick();
    }

    private static String nextName(BaseItemListActivity screen, int itemId) {
        Intent next = shadowOf(click(screen, itemId)).getNextStartedActivity();
        // Null means the row started no activity.
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /** Clicks the row and starts the screen it asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity screen, int itemId) {
        // The cast fails with ClassCastException unless screen is a BaseItemListActivity.
        Intent next = shadowOf(click((BaseItemListActivity) screen, itemId)).getNextStartedActivity();
        assertNotNull(next);
        try {
            // The class is loaded from the intent's component, and T is unchecked, so a caller's
            // wrong type fails only where the result is used.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            // Building with next gives the new screen the intent's extras.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
