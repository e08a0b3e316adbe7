/*
 * Exercises the custom-word screen through its list listeners and add dialog, and checks the
 * results in the engine and in the list's items. The row with itemId 0 opens the add dialog, and
 * itemId 1 is the row that appears once a word is added. Typing the word fills the code field, so
 * the tests set the code after the word. Refused inputs leave the dialog open and the engine
 * without custom words.
 */
package com.mellarix.wubiime.app;

import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.install;
import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.ime.lexicon.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Custom words on ImeCustomLeixconActivity, added with the code filled from the word, listed,
 * found by the Wubi query, deleted; and the checks of the add dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWordScreenTest {

    private LexiconOperation engine;
    private ImeCustomLeixconActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        // The engine is reset and installed before the activity is built, so the screen starts
        // against it.
        EngineTestSupport.reset();
        engine = install();
        activity = Robolectric.buildActivity(ImeCustomLeixconActivity.class).setup().get();
        listView = (ListView) activity.findViewById(R.id.activity_custom_word_listview);
    }

    @Test
    public void addedWordIsListedFoundAndDeleted() {
        Dialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.dialog_other_addlexicon_edit_word)).setText("五笔字型");
        EditText code = (EditText) dialog.findViewById(R.id.dialog_other_addlexicon_edit_code);
        // The code field was filled from the word alone; the test never typed it.
        assertEquals("gtpg", code.getText().toString());
        dialog.findViewById(R.id.dialog_other_addlexicon_btn_ok).performClick();

        // The new word is the first Wubi candidate for its code.
        assertEquals("五笔字型", engine.queryWb("gtpg", true)[0]);
        // The added row's title joins word and code with an equals sign.
        assertEquals("五笔字型=gtpg", rowTitle(1));

        // Long-pressing the added row asks for confirmation before deleting.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, rowPosition(1), 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main thread finish the deletion before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, engine.queryWb("gtpg", true).length);
        // -1 means no row with itemId 1 is left in the list.
        assertEquals(-1, rowPosition(1));
    }

    @Test
    public void blankWordBlankCodeAndEqualsSignAreRefused() {
        Dialog dialog = openAddDialog();
        EditText word = (EditText) dialog.findViewById(R.id.dialog_other_addlexicon_edit_word);
        EditText code = (EditText) dialog.findViewById(R.id.dialog_other_addlexicon_edit_code);

        // Both fields are still empty here, so the blank-word check fires first.
        dialog.findViewById(R.id.dialog_other_addlexicon_btn_ok).performClick();
        assertEquals(activity.getString(R.string.lexicon_word_not_null), ShadowToast.getTextOfLatestToast());

        word.setText("abc");
        // Set after the word, so any code filled from "abc" is wiped and only the code check
        // fails.
        code.setText("");
        dialog.findViewById(R.id.dialog_other_addlexicon_btn_ok).performClick();
        assertEquals(activity.getString(R.string.lexicon_code_unvaliable), ShadowToast.getTextOfLatestToast());

        word.setText("中国");
        // An equals sign in the code is refused, and the toast names the rejected code.
        code.setText("kh=lg");
        dialog.findViewById(R.id.dialog_other_addlexicon_btn_ok).performClick();
        assertEquals(activity.getString(R.string.lexicon_word_unvaliable, "kh=lg"), ShadowToast.getTextOfLatestToast());

        assertEquals(0, list(engine.queryCustomWord()).size());
        assertTrue(dialog.isShowing());
        // The rejected entry does not show up as a candidate under the code's letters either.
        assertFalse(list(engine.queryWb("khlg", true)).contains("kh=lg"));
    }

    private Dialog openAddDialog() {
        // The row is found by itemId, so the click reaches the add row wherever it sits.
        listView.getOnItemClickListener().onItemClick(listView, null, rowPosition(0), 0);
        // The add dialog is the latest dialog Robolectric saw shown.
        return ShadowDialog.getLatestDialog();
    }

    /** The list position of the row added with itemId, or -1. */
    private int rowPosition(int itemId) {
        for (int i = 0; i < listView.getCount(); i++) {
            Object item = listView.getItemAtPosition(i);
            if (item instanceof ItemListAdapter.BaseItem && ((ItemListAdapter.BaseItem) item).itemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    private String rowTitle(int itemId) {
        // Assumes the row exists; the title is read only after a word was added.
        return ((ItemListAdapter.BaseItem) listView.getItemAtPosition(rowPosition(itemId))).title;
    }
}
