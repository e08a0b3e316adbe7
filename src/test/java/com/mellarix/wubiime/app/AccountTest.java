/*
 * Exercises the account screens end to end. Each test starts a StubServer for the sign-in
 * requests, drives the real activities by typing into fields and clicking buttons, and follows
 * screen changes through the intents Robolectric records. The stub also exposes what a user would
 * read: AccountRoutes.sentCode gives the SMS code for a number, and AccountRoutes.captchaOf gives
 * the picture captcha for the request manager's cookie. Replies arrive asynchronously, so each
 * step after a network click waits with Waits.until on something visible: button text, the login
 * flag or a started intent.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpRequestManager;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.stub.server.AccountRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.lexicon.SynchronousLexiconActivity;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Register, log in and reset the password through the account screens, against the server
 * stand-in's sign-in paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13912345678";

    private StubServer server;
    private SundriesSettings settings;

    /**
     * freshSingletons is called before the server starts and the settings are fetched, and again
     * after the server stops. Each test's settings object is therefore the one obtained after that
     * call.
     */
    @Before
    public void setUp() {
        Waits.freshSingletons();
        server = StubServer.start();
        settings = SundriesSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void registerThenLogInWithRightPasswordOnly() {
        // 账号与同步 on the hub opens the login screen, and its register button the sign-up.
        LoginActivity first = loginFromHub();
        first.findViewById(R.id.login_btn_register).performClick();
        // The sign-up screen reached from the login screen registers and leaves the user logged
        // in, with the phone number as the account.
        register(next(first, RegisteredActivity.class), PHONE, "secret1");
        assertTrue(settings.isLoggedIn());
        assertEquals(PHONE, settings.getUserAccount());

        LoginActivity login = loginFromHub();
        // A new login screen shows the registered account already filled in.
        assertEquals(PHONE, text(login, R.id.login_et_account));
        Intent next = logIn(login, PHONE, "secret2");
        // A wrong password starts no screen and shows the password error on the login screen.
        assertNull(next);
        assertEquals(login.getString(R.string.user_password_error), text(login, R.id.login_tv_error));

        next = logIn(login, PHONE, "secret1");
        // The right password opens the lexicon sync screen.
        assertEquals(SynchronousLexiconActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginChecksFieldsBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.login_et_account, "not-an-account");
        set(login, R.id.login_et_password, "secret1");
        login.findViewById(R.id.login_btn_login).performClick();
        // There is no wait after the click, so the format error must be set during the click
        // itself, before any request.
        assertEquals(login.getString(R.string.validation_invalid_email), text(login, R.id.login_tv_error));

        set(login, R.id.login_et_account, PHONE);
        set(login, R.id.login_et_password, "pass word");
        login.findViewById(R.id.login_btn_login).performClick();
        // Once the account passes, a password containing a space is refused with the password
        // message.
        assertEquals(login.getString(R.string.validation_invalid_password), text(login, R.id.login_tv_error));
    }

    @Test
    public void registerRefreshesCaptchaCountsDownAndRefusesWrongSmsCode() {
        RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        String first = captcha();
        // Tapping the picture fetches a new captcha; the wait ends once the stub holds a different
        // one for the cookie.
        activity.findViewById(R.id.iv_captcha).performClick();
        Waits.until(() -> !first.equals(captcha()));
        requestSmsCode(activity, PHONE);
        // After a code is sent, the button is disabled and counts down, its text ending with the
        // countdown suffix.
        assertFalse(activity.findViewById(R.id.btn_send_code).isEnabled());
        assertTrue(text(activity, R.id.btn_send_code).endsWith("秒后重新获取"));
        set(activity, R.id.et_password, "secret1");
        set(activity, R.id.et_captcha, "000000".equals(AccountRoutes.sentCode(PHONE)) ? "111111" : "000000");
        // The SMS field was given a code sure to differ from the one sent: 111111 when the sent
        // code is 000000, otherwise 000000.
        activity.findViewById(R.id.btn_submit).performClick();
        // Waits for the code-format tip, then checks that the user was not logged in.
        Waits.until(() -> activity.getString(R.string.cpatcha_format_error_tip).equals(text(activity, R.id.tv_error_tip)));
        assertFalse(settings.isLoggedIn());
    }

    @Test
    public void resetPasswordThenLogInWithNewOne() {
        // Registers first through the helper so there is an account to reset.
        register(PHONE, "secret1");

        LoginActivity login = loginFromHub();
        login.findViewById(R.id.login_btn_reset).performClick();
        ResetPasswordAccountActivity step1 = next(login, ResetPasswordAccountActivity.class);
        // The account step arrives with the phone number already in its account field.
        assertEquals(PHONE, text(step1, R.id.reset_account_edit));
        set(step1, R.id.input_account_verificationcode, captcha());
        step1.findViewById(R.id.reset_account_next_btn).performClick();
        // The SMS code is sent and the phone user gets the screen to type it in.
        Waits.until(() -> shadowOf(step1).peekNextStartedActivity() != null);
        RestPasswordVerifiCodeActivity step2 = next(step1, RestPasswordVerifiCodeActivity.class);
        set(step2, R.id.reset_input_account_verificationcode, AccountRoutes.sentCode(PHONE));
        // The step's code field now holds the SMS code the stub sent, typed in as the user would
        // read it.
        step2.findViewById(R.id.reset_verifi_code_next_btn).performClick();

        ResetPasswordActivity step3 = next(step2, ResetPasswordActivity.class);
        set(step3, R.id.new_password, "newpass9");
        set(step3, R.id.confirm_password, "newpass9");
        step3.findViewById(R.id.reset_pwd_submit_btn).performClick();
        Waits.until(step3::isFinishing);
        // Success finishes the last step with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());

        // Back on the login screen the old password is refused and the new one works.
        assertNull(logIn(login, PHONE, "secret1"));
        // The same login screen from before the reset is reused; the old password is refused and
        // the new one opens the sync screen.
        assertEquals(SynchronousLexiconActivity.class.getName(),
                logIn(login, PHONE, "newpass9").getComponent().getClassName());
    }

    @Test
    public void resetRefusesWrongCode() {
        register(PHONE, "secret1");
        // Opens the last reset step directly with the extras the flow would pass, carrying a code
        // 9999 that the server is expected to reject.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("verificationcode", "9999").putExtra("AccountType", "1");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        set(activity, R.id.new_password, "newpass9");
        set(activity, R.id.confirm_password, "newpass9");
        activity.findViewById(R.id.reset_pwd_submit_btn).performClick();
        // The rejection appears in the error field, and the screen stays open.
        Waits.until(() -> activity.getString(R.string.str_reset_account_verifidede_illegal)
                .equals(text(activity, R.id.reset_password_account_error)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetAnswerAfterTheScreenClosedIsIgnored() {
        register(PHONE, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("verificationcode", "9999").putExtra("AccountType", "1");
        ActivityController<ResetPasswordActivity> screen = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup();
        set(screen.get(), R.id.new_password, "newpass9");
        set(screen.get(), R.id.confirm_password, "newpass9");
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        boolean[] answered = {false};
        // A separate receiver that overrides only onHttpMessage tells the test when the reset
        // reply has arrived.
        new HttpResultBroadReceiver(RuntimeEnvironment.getApplication(), new HttpResultBroadReceiver.HttpResultCallback() {
            @Override
            public void onHttpMessage(String requestId, String content, HttpResult result) {
                answered[0] = true;
            }
        }).register();
        screen.get().findViewById(R.id.reset_pwd_submit_btn).performClick();
        // The screen is paused, stopped and destroyed while the request is out, so the reply lands
        // after it is gone.
        screen.pause().stop().destroy();
        Waits.until(() -> answered[0]);
        // The error field stays empty, so the destroyed screen did not act on the reply.
        assertEquals("", text(screen.get(), R.id.reset_password_account_error));
    }

    @Test
    public void loginWithServerDownGivesButtonBack() {
        // Stopping the stub first makes the login request fail to connect.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.login_et_account, PHONE);
        set(login, R.id.login_et_password, "secret1");
        login.findViewById(R.id.login_btn_login).performClick();
        // The loading text appears during the click, before any reply.
        assertEquals(login.getString(R.string.login_loading), text(login, R.id.login_btn_login));
        Waits.until(() -> login.getString(R.string.login).equals(text(login, R.id.login_btn_login)));
        // Once the button is back to its login text, no screen has been started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithServerDownGivesButtonBack() {
        server.stop();
        RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        set(activity, R.id.et_account, PHONE);
        set(activity, R.id.et_password, "secret1");
        set(activity, R.id.et_captcha, "123456");
        activity.findViewById(R.id.btn_submit).performClick();
        // The submit button is disabled while the request is out; once the request fails it comes
        // back enabled with its register text, and the user stays logged out.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        Waits.until(() -> activity.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(activity.getString(R.string.register_text), text(activity, R.id.btn_submit));
        assertFalse(settings.isLoggedIn());
    }

    /** Registers through RegisteredActivity: picture captcha, SMS code, then submit. */
    static void register(String phone, String password) {
        // Builds a fresh sign-up screen and runs the full registration on it.
        register(Robolectric.buildActivity(RegisteredActivity.class).setup().get(), phone, password);
    }

    private static void register(RegisteredActivity activity, String phone, String password) {
        // et_code takes the picture captcha when the SMS code is requested, and et_captcha takes
        // the SMS code on submit.
        requestSmsCode(activity, phone);
        set(activity, R.id.et_password, password);
        set(activity, R.id.et_captcha, AccountRoutes.sentCode(phone));
        activity.findViewById(R.id.btn_submit).performClick();
        SundriesSettings settings = SundriesSettings.getInstance(activity);
        // Blocks in Waits.until until the settings report a login.
        Waits.until(settings::isLoggedIn);
    }

    private static void requestSmsCode(RegisteredActivity activity, String phone) {
        set(activity, R.id.et_account, phone);
        set(activity, R.id.et_code, captcha());
        activity.findViewById(R.id.btn_send_code).performClick();
        // Waits until the stub has recorded an SMS code for that number.
        Waits.until(() -> AccountRoutes.sentCode(phone) != null);
    }

    /** The login screen as the hub's 账号与同步 row opens it. */
    private static LoginActivity loginFromHub() {
        return SettingsTest.open(Robolectric.buildActivity(SettingActivity.class).setup().get(), 3);
    }

    /** Starts the screen that this one asked for, as the system would. */
    private static <T extends Activity> T next(Activity screen, Class<T> type) {
        // Consumes the next started intent and checks its target class, then builds that screen
        // from the intent so its extras reach it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The picture captcha the app was shown, as the user reads it. */
    private static String captcha() {
        String[] text = new String[1];
        // Polls until the stub holds a captcha for the request manager's current cookie; the array
        // carries the value out of the lambda, which cannot assign a local.
        Waits.until(() -> (text[0] = AccountRoutes.captchaOf(HttpRequestManager.getInstance().getCookie())) != null);
        return text[0];
    }

    /** Logs in and returns the screen that opens, or null when none does. */
    private static Intent logIn(LoginActivity login, String account, String password) {
        set(login, R.id.login_et_account, account);
        set(login, R.id.login_et_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The wait ends when the button text is back to login (a refused login) or the screen is
        // finishing (a successful one). The started intent, if any, is then consumed and returned.
        Waits.until(() -> login.getString(R.string.login).equals(text(login, R.id.login_btn_login))
                || login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Casts to EditText, so the id must name an editable field.
     */
    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditText included.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
