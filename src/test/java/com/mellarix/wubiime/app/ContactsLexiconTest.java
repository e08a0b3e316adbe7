/*
 * Drives the contacts lexicon through two screens against a test engine seeded with three contact
 * names, and checks each step by querying the engine directly. Both tests follow the same order.
 * First they import and wait for the background import to land. Then they clear, answering the
 * confirm dialog no and then yes. Last they tick the switch and look for the broadcast. The
 * helpers find list rows by item id rather than position, answer the latest alert dialog and flush
 * the main looper, and walk the view tree for the visible checkbox.
 */
package com.mellarix.wubiime.app;

import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.install;
import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.lexicon.ContactsLexiconActivity;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.lexicon.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts lexicon on ImeContansSettingActivity and ContactsLexiconActivity: import the
 * contacts' names as candidates, clear them, switch the lexicon on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLexiconTest {

    /**
     * The engine installed for this test; assertions query it rather than the screens.
     */
    private LexiconOperation engine;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the engine is installed and before the contacts are seeded, so each
        // test builds on its own setup.
        EngineTestSupport.reset();
        engine = install();
        // Three names are seeded; the import is checked by looking up the first two under their
        // Wubi codes.
        EngineTestSupport.contacts("王小明", "李华", "Tom");
    }

    @Test
    public void settingsScreenImportsClearsAndSwitchesOn() throws Exception {
        ImeContansSettingActivity activity = Robolectric.buildActivity(ImeContansSettingActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.comm_list_view);

        clickRow(listView, 0);
        awaitCandidate("gije", "王小明");
        assertTrue(list(engine.queryWb("sbwx", true)).contains("李华"));
        // After the three seeded contacts are imported the stored contact version reads 3;
        // clearing later sets it to -1.
        assertEquals(3, SettingsStore.getInstance(activity).getContactVersion());

        // Answering no first proves the dialog gates the clear, since the name is still found
        // afterwards.
        clickRow(listView, 1);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(list(engine.queryWb("gije", true)).contains("王小明"));
        clickRow(listView, 1);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(list(engine.queryWb("gije", true)).contains("王小明"));
        assertEquals(-1, SettingsStore.getInstance(activity).getContactVersion());

        // Clicking the switch row's checkbox both stores the flag and sends the broadcast checked
        // below.
        visibleCheckBox(listView).performClick();
        assertTrue(SettingsStore.getInstance(activity).isContactsLexiconEnabled());
        assertBroadcastSent();
    }

    @Test
    public void contactsScreenImportsClearsAndSwitchesOn() throws Exception {
        ContactsLexiconActivity activity = Robolectric.buildActivity(ContactsLexiconActivity.class).setup().get();

        // Same flow on the dedicated screen, where import and clear are buttons instead of list
        // rows.
        activity.findViewById(R.id.contact_import_btn).performClick();
        awaitCandidate("gije", "王小明");

        activity.findViewById(R.id.contact_clear_btn).performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(list(engine.queryWb("gije", true)).contains("王小明"));
        activity.findViewById(R.id.contact_clear_btn).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(list(engine.queryWb("gije", true)).contains("王小明"));

        ((CheckBox) activity.findViewById(R.id.contact_usred_cbx)).performClick();
        // This screen's checkbox sets the user-dictionary flag, not the contacts flag that the
        // settings screen sets.
        assertTrue(SettingsStore.getInstance(activity).isUserDictEnabled());
        assertBroadcastSent();
    }

    /** The import runs on its own thread; waits up to five seconds for the name to come back. */
    private void awaitCandidate(String code, String name) throws InterruptedException {
        // Stops early once the name appears; if 100 rounds pass without it, the assert after the
        // loop fails the test.
        for (int i = 0; i < 100 && !list(engine.queryWb(code, true)).contains(name); i++) {
            Thread.sleep(50);
        }
        assertTrue(list(engine.queryWb(code, true)).contains(name));
    }

    /** Clear asks first: only the dialog's OK clears. */
    private static void answerLatestDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs the work the button click posted, so the engine reflects the
        // answer before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView listView, int itemId) {
        for (int i = 0; i < listView.getCount(); i++) {
            Object item = listView.getItemAtPosition(i);
            // Rows that are not BaseItem are skipped, and itemId is the adapter's own id, so the
            // match still holds if the row order changes.
            if (item instanceof ItemListAdapter.BaseItem && ((ItemListAdapter.BaseItem) item).itemId == itemId) {
                // Passes no view and the position again as the id.
                listView.performItemClick(null, i, i);
                return;
            }
        }
        // An unknown id fails the test at once instead of clicking the wrong row.
        throw new AssertionError("no row " + itemId);
    }

    /** The switch row's checkbox: every row has one, only the check row shows it. */
    private static CheckBox visibleCheckBox(View view) {
        // Depth-first: the first visible CheckBox in child order wins, and hidden ones are passed
        // over.
        if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = visibleCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible checkbox is found anywhere under the given view.
        return null;
    }

    private static void assertBroadcastSent() {
        boolean sent = false;
        // Every broadcast the application sent during the test is checked; a single one with the
        // expected action is enough.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "WNWB_BROADCAST_ACTION_USER_UER_IME".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
