/*
 * Walks the first-run screens. The guide copies the lexicon, offers input-method settings and the
 * agreement, and lets the user go on only once the agreement box is ticked and this input method
 * is the default. The intro pager leads to the home tabs. A change of default input method is
 * simulated by writing the secure setting, sending the change broadcast and idling the main
 * looper. Each test starts with fresh singletons and a newly built guide.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The input-method guide with its agreement, and the intro pager with the home screen it leads
 * to.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Written as the default input method so the guide sees this input method as chosen.
     */
    private static final String THIS_IME = "com.mellarix.wubiime/.ime.GuangSuImeService";

    private GuideSelectIme guide;

    @Before
    public void setUp() {
        Waits.freshSingletons();
        guide = Robolectric.buildActivity(GuideSelectIme.class).setup().get();
    }

    @Test
    public void guideInstallsLexiconAndOpensSettingsAndTreaty() {
        // First run: the lexicon is copied on a worker thread behind the progress dialog.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The copy leaves a dict directory in the app's files dir, and the manager no longer asks
        // for another copy.
        assertTrue(new File(guide.getFilesDir(), "dict").isDirectory());
        assertFalse(LexiconManager.getInstance(guide).needsLexiconCopy());

        guide.findViewById(R.id.button_setting).performClick();
        // The settings button opens the system input-method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(guide).getNextStartedActivity().getAction());

        guide.findViewById(R.id.text_view_treaty).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        // The treaty screen is built from the intent the guide started, so whatever that intent
        // carries reaches the screen.
        TreatyActivity treaty = Robolectric.buildActivity(TreatyActivity.class, next).setup().get();
        String text = ((TextView) treaty.findViewById(R.id.treadyTv)).getText().toString();
        // The agreement text starts with its title.
        assertTrue(text.startsWith("天天五笔用户协议"));
    }

    @Test
    public void guideGoesOnOnlyWithAgreementOnceThisImeIsDefault() {
        Button next = guide.findViewById(R.id.button_goto);

        // Choosing this input method refreshes the buttons; the box then enables "go on".
        makeDefault();
        // Once this input method is the default, the settings button is disabled and the picker
        // button shows the select-input-method text.
        assertFalse(guide.findViewById(R.id.button_setting).isEnabled());
        assertEquals(guide.getString(R.string.select_input_method),
                ((Button) guide.findViewById(R.id.button_picker)).getText().toString());
        // Still off, because the box is not yet ticked.
        assertFalse(next.isEnabled());
        ((CheckBox) guide.findViewById(R.id.check_box_agree_treaty)).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Going on also finishes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideGoesOnByItselfWhenAgreedBeforeChoosingTheIme() {
        ((CheckBox) guide.findViewById(R.id.check_box_agree_treaty)).setChecked(true);
        // The agreement alone does not enable going on.
        assertFalse(guide.findViewById(R.id.button_goto).isEnabled());
        makeDefault();
        // Becoming the default with the box already ticked starts the settings screen with no
        // click.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introPagerLeadsToHomeTabs() {
        StartAnimationActivity intro = Robolectric.buildActivity(StartAnimationActivity.class)
                .setup().get();
        ViewPager pager = intro.findViewById(R.id.guidePages);
        // Six pages, so index 5 is the last one.
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(5);
        // Idling lets the page change settle before the search for its button.
        shadowOf(Looper.getMainLooper()).idle();
        // The first button found depth-first is taken as the start button.
        findButton(pager).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intro finishes as it opens the home screen.
        assertTrue(intro.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager tabs = home.findViewById(R.id.view_pager);
        assertEquals(4, tabs.getAdapter().getCount());
        home.findViewById(R.id.ll_fragment_layout3).performClick();
        // The third tab's view selects page index 2, since pages count from 0.
        assertEquals(2, tabs.getCurrentItem());
    }

    private void makeDefault() {
        Settings.Secure.putString(guide.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, THIS_IME);
        // The broadcast makes the guide re-read the default; idling the looper delivers it before
        // the next check.
        guide.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start button, which only the intro's last page has. */
    private static Button findButton(View view) {
        // Depth-first in child order; returns null when no Button is under the view.
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
