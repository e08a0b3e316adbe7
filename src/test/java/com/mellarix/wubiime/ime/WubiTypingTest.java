package com.mellarix.wubiime.ime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

/**
 * Typing Wubi codes on the soft keyboard of GuangSuImeService, as a user does, through touches on
 * the keyboard view; the candidates come from the lexicon engine's Wubi table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WubiTypingTest {
    private ImeTestHarness ime;

    @Before
    public void setUp() {
        ime = new ImeTestHarness();
    }

    @Test
    public void typingACodeShowsTheEngineCandidates() {
        ime.type("awd");
        // Exact code first, then longer codes with their remaining letters as a hint; GBK is on.
        assertArrayEquals(new String[] {"茯", "葮c", "共有e"}, ime.candidates());
        assertEquals("", ime.text());
    }

    @Test
    public void theGbkSwitchOffLeavesOutCharactersBeyondGb2312() {
        // What 高级设置 › GBK stores when it is switched off.
        SettingActivity.setGbkEnabled(ime.service, false);
        ime.type("awd");
        assertArrayEquals(new String[] {"茯", "共有e"}, ime.candidates());
    }

    @Test
    public void theCodesOfCommonCharactersGiveThem() {
        // 云 and 端 were missing from the first, small table.
        ime.type("fcu");
        assertEquals("云", ime.candidates()[2]);
        ime.tapCandidate(2);
        ime.type("umd");
        ime.tapKey(KeyEvent.KEYCODE_SPACE);
        assertEquals("云端", ime.text());
    }

    @Test
    public void thePanelsTraditionalSwitchGivesTraditionalCandidates() {
        ((ViewGroup) ime.openSettingsPage()).getChildAt(0).findViewById(R.id.item_img).performClick();
        ime.type("khlg");
        assertEquals("中國", ime.text());
    }

    @Test
    public void tappingACandidateCommitsTheWordWithoutItsHint() {
        ime.type("awd");
        ime.tapCandidate(2);
        assertEquals("共有", ime.text());
    }

    @Test
    public void spaceCommitsTheSelectedCandidateAndAssociationsFollow() {
        ime.type("aw");
        ime.tapKey(KeyEvent.KEYCODE_SPACE);
        assertEquals("共", ime.text());
        // Words of the table that start with the committed one.
        assertArrayEquals(new String[] {"和国", "有", "同"}, ime.candidates());
        ime.tapCandidate(1);
        assertEquals("共有", ime.text());
    }

    @Test
    public void aUniqueFourLetterCodeCommitsByItself() {
        ime.type("aawt");
        assertEquals("工作", ime.text());
        // Nothing in the table starts with 工作, so no association is shown.
        assertNull(ime.candidates());
    }

    @Test
    public void enterCommitsTheRawCode() {
        ime.type("aw");
        ime.tapKey(KeyEvent.KEYCODE_ENTER);
        assertEquals("aw", ime.text());
        assertNull(ime.candidates());
    }

    @Test
    public void deleteRemovesTheLastLetterThenTheTextBeforeTheCursor() {
        ime.type("gg");
        ime.tapKey(KeyEvent.KEYCODE_DEL);
        assertEquals("一", ime.candidates()[0]);
        ime.tapKey(KeyEvent.KEYCODE_DEL);
        assertNull(ime.candidates());
        ime.editText.append("ab");
        ime.tapKey(KeyEvent.KEYCODE_DEL);
        assertEquals("a", ime.text());
    }

    @Test
    public void deleteWorksInAnEditorThatGivesNoTextBeforeTheCursor() throws Exception {
        ime.editText.append("ab");
        // Some editors answer getTextBeforeCursor with null; bind one as the system would.
        EditorInfo info = new EditorInfo();
        InputConnection connection = new InputConnectionWrapper(
                ime.editText.onCreateInputConnection(info), false) {
            @Override
            public CharSequence getTextBeforeCursor(int n, int flags) {
                return null;
            }
        };
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime.service, connection, info, true);
        ime.tapKey(KeyEvent.KEYCODE_DEL);
        assertEquals("a", ime.text());
    }

    @Test
    public void aCodeThatMatchesNothingShowsNoCandidatesAndSpaceCommitsNothing() {
        ime.type("zx");
        assertArrayEquals(new String[0], ime.candidates());
        ime.tapKey(KeyEvent.KEYCODE_SPACE);
        assertEquals("", ime.text());
        assertNull(ime.candidates());
    }
}
