/*
 * Loads the keyboard layouts through SoftKeyboardCache at a fixed 1000 by 400 size and checks them
 * through the keys they expose. The tests cover which codes each layout offers across row ids,
 * which labels and codes the toggle states select, and which key mapToKey returns for a point.
 * load fails the test when no keyboard comes back. states builds letter-mode ToggleStates from
 * toggle ids and a row id, and codes gathers key codes under three row ids in turn. Setting toggle
 * states changes what mapToKey returns, so each probe follows the setToggleStates it relies on.
 */
package com.mellarix.wubiime.ime.widget.softkeyboardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mellarix.wubiime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard XML read through SoftKeyboardCache and KeyboardLoader, as SoftKeyboardView loads
 * it, with the toggle states the input handlers build.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SoftKeyboard load(int xmlId) {
        // The same id is passed for both layout arguments, and the 1000 by 400 size fixes the
        // pixel coordinates every mapToKey probe below relies on.
        SoftKeyboard keyboard = SoftKeyboardCache.getInstance().loadSoftKeyboard(xmlId, xmlId, 1000, 400, context);
        assertNotNull("keyboard " + Integer.toHexString(xmlId), keyboard);
        return keyboard;
    }

    private ToggleStates states(int rowIdResId, int... stateResIds) {
        // Toggle ids are added in the order given, which matters because a key matching several of
        // them shows the one added last.
        ToggleStates states = new ToggleStates(context);
        states.setLetterMode(true);
        for (int id : stateResIds) {
            states.addToggleStateId(id);
        }
        states.setRowId(rowIdResId);
        return states;
    }

    /** Codes of the keys shown under each of the three row ids. */
    private Set<Integer> codes(SoftKeyboard keyboard) {
        Set<Integer> codes = new HashSet<>();
        // Keys can differ per row id, so the codes are the union of what is shown under each of
        // the three ids; a layout passes if a key appears under any of them.
        for (int rowId : new int[] {R.string.skb_row_id_en, R.string.skb_row_id_uri, R.string.skb_row_id_emailaddress}) {
            keyboard.setToggleStates(states(rowId));
            for (int i = 0; i < keyboard.getRowCount(); i++) {
                SoftKeyboard.KeyRow row = keyboard.getKeyRow(i);
                // A row index with no row is skipped rather than failing the test.
                if (row != null) {
                    for (SoftKey key : row.keys) {
                        codes.add(key.getCode());
                    }
                }
            }
        }
        return codes;
    }

    private static void assertHas(Set<Integer> codes, int... wanted) {
        for (int code : wanted) {
            assertTrue("code " + code + " in " + codes, codes.contains(code));
        }
    }

    @Test
    public void everyKeyboardTheHandlersLoadHasTheirKeys() {
        // The 26 consecutive codes from 29 up to 54, one per letter key.
        int[] letters = new int[26];
        for (int i = 0; i < 26; i++) {
            letters[i] = 29 + i;
        }
        int[] phoneKeys = {-5, -6, -7, -8, -9, -10, -11, -12};
        for (int id : new int[] {R.xml.skbl_wubi_qwerty, R.xml.skbl_wubi_qwerty_horizontal_screen}) {
            Set<Integer> codes = codes(load(id));
            assertHas(codes, letters);
            assertHas(codes, 0, 67, 66, 62, 76, 56, 77, -15, -4, -2, -1, -14);
        }
        for (int id : new int[] {R.xml.skbl_english_qwerty, R.xml.skbl_english_qwerty_horizontal_screen}) {
            Set<Integer> codes = codes(load(id));
            assertHas(codes, letters);
            assertHas(codes, 0, 67, 66, 62, 55, 76, 77, -15, -17, -4, -2, -1);
        }
        for (int id : new int[] {R.xml.skbl_pinyin_qwerty, R.xml.skbl_pinyin_qwerty_horizontal_screen}) {
            Set<Integer> codes = codes(load(id));
            assertHas(codes, letters);
            assertHas(codes, -16, 67, 66, 62);
        }
        // The numeral keys are split over a main and a bottom layout, so the two sets are merged
        // before checking; the nine-key layouts below are checked the same way.
        Set<Integer> numbers = codes(load(R.xml.skbl_arabic_numerals));
        numbers.addAll(codes(load(R.xml.skbl_arabic_numerals_bottom)));
        assertHas(numbers, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 67, 66, 62, -3, 0);
        Set<Integer> pinyin9 = codes(load(R.xml.skbl_pinyin_9_path));
        pinyin9.addAll(codes(load(R.xml.skbl_pinyin_9_path_bottom)));
        assertHas(pinyin9, phoneKeys);
        assertHas(pinyin9, 67, 66, 62, -1, -2, -4);
        Set<Integer> english9 = codes(load(R.xml.skbl_english_9_path));
        english9.addAll(codes(load(R.xml.skbl_english_9_path_bottom)));
        assertHas(english9, phoneKeys);
        assertHas(english9, 8, 67, 66, 62, -15, -17, -1, -2, -4);
        assertHas(codes(load(R.xml.skbl_bihua)), 0, 67, 66, 62, -3);
    }

    @Test
    public void toggleStatesPickTheRowAndTheLabels() {
        SoftKeyboard keyboard = load(R.xml.skbl_wubi_qwerty);
        // What WubiInputHandler asks in a URI field after shift, with the "go" action.
        ToggleStates shifted = states(R.string.skb_row_id_uri, R.string.skb_toggle_upper, R.string.skb_toggle_enter_go);
        shifted.setUpperCase(true);
        keyboard.setToggleStates(shifted);
        assertTrue(keyboard.getToggleStates().isUpperCase());
        // With the uri row and upper case set, the top-left key reads "Q", the shift key reads
        // "大写" and the action key reads "前往"; the plain state below turns these into "q", "小写" and
        // "换行".
        assertEquals("Q", keyboard.mapToKey(50, 50).getLabel());
        assertEquals("大写", keyboard.mapToKey(50, 250).getLabel());
        assertEquals(76, keyboard.mapToKey(450, 350).getCode());
        assertEquals("前往", keyboard.mapToKey(900, 350).getLabel());

        ToggleStates plain = states(R.string.skb_row_id_en, R.string.skb_toggle_lower);
        plain.setUpperCase(false);
        keyboard.setToggleStates(plain);
        assertEquals("q", keyboard.mapToKey(50, 50).getLabel());
        assertEquals("小写", keyboard.mapToKey(50, 250).getLabel());
        SoftKey comma = keyboard.mapToKey(450, 350);
        // In the en row the same bottom-row spot holds a comma key with code 0, where the uri row
        // had code 76.
        assertEquals(0, comma.getCode());
        assertEquals("，", comma.getLabel());
        assertEquals("换行", keyboard.mapToKey(900, 350).getLabel());

        // A key with several of the states shows the one added last.
        SoftKeyboard english9 = load(R.xml.skbl_english_9_path);
        english9.setToggleStates(states(R.string.skb_row_id_en, R.string.skb_toggle_upper, R.string.skb_toggle_lower));
        assertEquals("小写", english9.mapToKey(900, 200).getLabel());
    }

    @Test
    public void mapToKeyHitsTheKeyUnderThePoint() {
        SoftKeyboard keyboard = load(R.xml.skbl_english_qwerty);
        keyboard.setToggleStates(states(R.string.skb_row_id_en));
        // The probes treat the 400-pixel height as four 100-pixel rows, y 0 to 99 being the top
        // row.
        SoftKey q = keyboard.mapToKey(0, 0);
        assertEquals(45, q.getKeyCode());
        assertEquals("1", q.getText());
        assertEquals(29, keyboard.mapToKey(50, 100).getCode());
        // The second row's keys run from x 50 to 949, so both ends are probed one pixel inside: 50
        // gives 29 and 949 gives 40.
        assertEquals(40, keyboard.mapToKey(949, 199).getCode());
        // The half-key margins of the second row hold no key.
        assertNull(keyboard.mapToKey(49, 150));
        SoftKey delete = keyboard.mapToKey(999, 250);
        assertEquals(67, delete.getCode());
        assertTrue(delete.isRepeatable());
        // The last pixel row, y 399, still falls on the bottom row's code 62 key.
        assertEquals(62, keyboard.mapToKey(600, 399).getCode());
        // The "." key: code 0, its text "." for the hold list, no balloon.
        SoftKey dot = keyboard.mapToKey(800, 350);
        assertEquals(".", dot.keyText);
        assertFalse(dot.isPopupEnabled() || dot.isCharacterKey());

        // Keys refit to the view size they are drawn at.
        keyboard.setSize(500, 200);
        // At 500 by 200 every size is halved, so a key 100 wide becomes 50 and the point (300,
        // 199) lands on the same code 62 key that (600, 399) hit before.
        assertEquals(50, keyboard.mapToKey(10, 10).getWidth());
        assertEquals(62, keyboard.mapToKey(300, 199).getCode());
    }
}
