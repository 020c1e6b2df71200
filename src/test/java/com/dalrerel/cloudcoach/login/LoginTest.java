/*
 * Runs the sign-in flows end to end under Robolectric against a TestSession seeded with users and
 * companies. Each test first builds a session, either through start with its own user fields or
 * through TestSession.logIn, and stop tears it down afterwards. Screens are chained by opening
 * each activity from the intent the previous one started (nextStarted). Asynchronous results are
 * awaited with waitUntil, and server state is checked directly through session.call.
 */
package com.dalrerel.cloudcoach.login;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.ProductInfoLoginConfigActivity;
import com.dalrerel.cloudcoach.home.activity.SuccessfulTipActivity;
import com.dalrerel.cloudcoach.person.activity.ProductAddActivity;
import com.dalrerel.cloudcoach.home.activity.SplashActivity;
import com.dalrerel.cloudcoach.home.activity.WAppActivity;
import com.dalrerel.cloudcoach.login.activity.ExchangeOrgFirstSettingActivity;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.login.activity.ManagerFirstSettingActivity;
import com.dalrerel.cloudcoach.login.activity.RetrievePasswordActivity;
import com.dalrerel.cloudcoach.person.activity.ChangePasswordActivity;
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.utils.Preference;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Assigned at the start of every test; stop dereferences it unconditionally.
     */
    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    /** A seed with a second company and one user: in both companies, or signing in for the first time (is_pass/guide 0). */
    private void start(String userFields) throws Exception {
        // userFields is spliced in as raw JSON members, so callers must pass valid "key": "value"
        // text. The seed stores the MD5 of the password, the same form pp.user.login receives
        // later in aFirstLoginSetsANewPassword.
        session = TestSession.withSeed("{\"company\": [{\"id\": \"2\", \"corpid\": \"2\", \"name\": \"Second Company\"}],"
                + " \"user\": [{\"username\": \"13900000000\", \"password\": \"" + TestSession.md5("secret")
                + "\", \"realname\": \"Ann\", " + userFields + "}]}");
    }

    /** A user in two companies picks the second in the "选择企业" dialog and works in it. */
    @Test
    public void aUserInTwoCompaniesPicksOne() throws Exception {
        // corpids "1,2" puts Ann in two companies, which is what makes sign-in ask her to choose
        // one.
        start("\"corpids\": \"1,2\"");
        session.signIn("13900000000", "secret");
        // The dialog appears only after the sign-in round trip, so it is polled for rather than
        // read at once.
        waitUntil("the company dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two items, one for each company in Ann's corpids.
        assertEquals(2, dialog.getItems().size());
        // The item is selected by name, so the test does not depend on the order the companies are
        // listed in.
        dialog.setSelectedIndex(dialog.getItems().indexOf("Second Company"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        // Besides the navigation, the server itself must report Second Company as the signed-in
        // user's current company.
        assertEquals("Second Company", session.call("pp.user.loginer_message", "{}").path("company").asText());
    }

    /** Me → 切换企业: the other company, and my card shows it. */
    @Test
    public void theMeTabSwitchesCompany() throws Exception {
        start("\"corpids\": \"1,2\"");
        session.signIn("13900000000", "secret");
        // Accepts the dialog with its default selection; the rest of the test expects that
        // selection to be a company other than Second Company.
        waitUntil("the company dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MainActivity main = session.open(MainActivity.class, nextStarted(session.app));
        main.findViewById(R.id.tabMine).performClick();
        // "main3" is the tag under which the Me fragment is found once its tab is tapped;
        // requireView throws if the fragment has no view yet.
        View me = main.getSupportFragmentManager().findFragmentByTag("main3").requireView();
        TextView company = me.findViewById(R.id.companyName);
        waitUntil("my card", () -> company.getText().length() > 0);  // with it the companies the switch offers
        me.findViewById(R.id.changeCompany).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The switch dialog is expected to list Second Company first, the company Ann is not
        // currently in.
        assertEquals("Second Company", dialog.getItems().get(0).toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The card text changes only after the switch request completes, so it is polled until it
        // reads Second Company.
        waitUntil("my card in the other company", () -> "Second Company".contentEquals(company.getText()));
        assertEquals("Second Company", session.call("pp.user.loginer_message", "{}").path("company").asText());
    }

    /** First login: the guide from the server, then a new password, which signs in from then on; the manager goes on to the staff setup. */
    @Test
    public void aFirstLoginSetsANewPassword() throws Exception {
        // is_pass 0 together with guide 0 makes this a first login, which goes to the guide screen
        // instead of the main screen.
        start("\"is_pass\": \"0\", \"guide\": \"0\"");
        session.signIn("13900000000", "secret");
        Intent toGuide = nextStarted(session.app);
        assertEquals(ManagerFirstSettingActivity.class.getName(), toGuide.getComponent().getClassName());
        ManagerFirstSettingActivity guide = session.open(ManagerFirstSettingActivity.class, toGuide);
        TextView content = guide.findViewById(R.id.mangerContent);
        // The guide text is filled in from a server reply, so the test waits until it is
        // non-empty.
        waitUntil("the guide text", () -> content.getText().length() > 0);
        assertEquals("Set up now", ((TextView) guide.findViewById(R.id.startSettingButton)).getText().toString());
        guide.findViewById(R.id.startSettingButton).performClick();

        ChangePasswordActivity change = session.open(ChangePasswordActivity.class, nextStarted(session.app));
        ((EditText) change.findViewById(R.id.ch_textPassword1)).setText("Better#2026");
        ((EditText) change.findViewById(R.id.ch_textPassword2)).setText("Better#2026");
        // Both password fields hold the same value, so saving goes through to the next screen.
        change.findViewById(R.id.ch_saveButton).performClick();
        Intent toStaff = nextStarted(session.app);  // Ann, the company's first user, is its manager (is_root 1)
        assertEquals(DepartmentStaffActivity.class.getName(), toStaff.getComponent().getClassName());
        // In this path the staff screen shows its complete button.
        assertEquals(View.VISIBLE, session.open(DepartmentStaffActivity.class, toStaff).findViewById(R.id.completeButton).getVisibility());
        // Logging in directly with the MD5 of the new password proves that the server stored it.
        assertEquals("13900000000", session.call("pp.user.login",
                "{\"username\": \"13900000000\", \"password\": \"" + TestSession.md5("Better#2026") + "\"}").path("username").asText());
    }

    /** A manager whose company isn't configured yet goes through the setup wizard: departments and staff, products (one added), done, the main screen. */
    @Test
    public void aManagerOfANewCompanyGoesThroughTheWizard() throws Exception {
        // guide 0 without is_pass 0 skips the password guide and leads to the company setup
        // wizard; compare aFirstLoginSetsANewPassword.
        start("\"guide\": \"0\"");
        session.signIn("13900000000", "secret");
        Intent toWizard = nextStarted(session.app);
        assertEquals(ExchangeOrgFirstSettingActivity.class.getName(), toWizard.getComponent().getClassName());
        session.open(ExchangeOrgFirstSettingActivity.class, toWizard).findViewById(R.id.startSettingButton).performClick();
        Intent toStaff = nextStarted(session.app);
        assertEquals(DepartmentStaffActivity.class.getName(), toStaff.getComponent().getClassName());
        // Completing departments and staff moves on to the product configuration screen.
        session.open(DepartmentStaffActivity.class, toStaff).findViewById(R.id.completeButton).performClick();
        ProductInfoLoginConfigActivity products = session.open(ProductInfoLoginConfigActivity.class, nextStarted(session.app));
        // The menu action on the product screen opens the add-product form.
        products.findViewById(R.id.menu).performClick();
        ProductAddActivity add = session.open(ProductAddActivity.class, nextStarted(session.app));
        ((EditText) add.findViewById(R.id.productNameEdit)).setText("Pumps");
        add.findViewById(R.id.typeSelect).performClick();
        add.findViewById(R.id.seveProduct).performClick();
        // The form finishes itself once the save request has returned, so waiting on isFinishing
        // waits for the save.
        waitUntil("the product to be saved", add::isFinishing);
        // The product list from the server must now contain the added name.
        assertTrue(session.call("pp.user.products", "{}").toString().contains("Pumps"));
        products.findViewById(R.id.completeButton).performClick();
        // The success tip's start button is the last wizard step before the main screen.
        session.open(SuccessfulTipActivity.class, nextStarted(session.app)).findViewById(R.id.startUseButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** The agreement link under the login button opens the agreement page. */
    @Test
    public void theAgreementLinkOpensTheAgreement() throws Exception {
        // An empty corpids gives Ann no extra company; this test and the next ones that use it
        // never reach the company chooser.
        start("\"corpids\": \"\"");
        // LoginActivity is opened with no intent, as if launched directly.
        LoginActivity login = session.open(LoginActivity.class, null);
        TextView info = login.findViewById(R.id.txtSysInfo);
        ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class)[0].onClick(info);
        WAppActivity page = session.open(WAppActivity.class, nextStarted(session.app));
        // The WebView's last loaded URL must be exactly the agreement address from Constants.
        assertEquals(Constants.XY_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** "免费开通" opens the account-opening page. */
    @Test
    public void freeTrialOpensThePayPage() throws Exception {
        start("\"corpids\": \"\"");
        session.open(LoginActivity.class, null).findViewById(R.id.freeOpen).performClick();
        WAppActivity page = session.open(WAppActivity.class, nextStarted(session.app));
        // The same check as the agreement link, against the pay address.
        assertEquals(Constants.PAY_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A forgotten password: SMS code, new password, and the new password signs in. */
    @Test
    public void aForgottenPasswordIsReplaced() throws Exception {
        start("\"corpids\": \"\"");
        session.open(LoginActivity.class, null).findViewById(R.id.forgetPasswordButton).performClick();
        RetrievePasswordActivity retrieve = session.open(RetrievePasswordActivity.class, nextStarted(session.app));
        ((EditText) retrieve.findViewById(R.id.textPhone)).setText("13900000000");
        // Requests the SMS code for the typed phone number.
        retrieve.findViewById(R.id.getCodeButton).performClick();
        ((EditText) retrieve.findViewById(R.id.textPassword)).setText("123456");
        ((EditText) retrieve.findViewById(R.id.newPassword)).setText("Fresh#2026");
        ((EditText) retrieve.findViewById(R.id.newPasswordCheck)).setText("Fresh#2026");
        retrieve.findViewById(R.id.nextButton).performClick();
        // The screen closes itself once the reset succeeds, so the test waits for that before
        // signing in again.
        waitUntil("the password to be replaced", retrieve::isFinishing);
        // Signing in with the new password reaching the main screen proves the reset took effect.
        session.signIn("13900000000", "Fresh#2026");
        assertEquals(MainActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** A token the server no longer knows: the next call leads back to the login screen. */
    @Test
    public void anExpiredTokenLeadsToTheLoginScreen() throws Exception {
        session = TestSession.logIn();
        // Overwrites the stored token with one the server does not know, while the rest of the
        // signed-in session stays in place.
        Preference.Companion.getInstance(session.app).setAccessToken("expired");
        session.open(MainActivity.class, null);
        // The first server call from the main screen is rejected, and that rejection is what
        // starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** The launcher again after a login (consent given on the first run): straight to the main screen, whose tiles (from the server) work. */
    @Test
    public void theLauncherWithASavedTokenOpensTheMainScreen() throws Exception {
        session = TestSession.logIn();
        // permission_value "1" records the first-run consent, so the splash screen moves on
        // without asking again.
        Preference.Companion.getInstance(session.app).put("permission_value", "1");
        session.open(SplashActivity.class, null);
        Intent toMain = nextStarted(session.app);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = session.open(MainActivity.class, toMain);
        // The "contact" tile only exists once the main screen has loaded its tiles from the
        // server.
        TestSession.tapTile(main, "contact");
        assertEquals(ContactListActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** Refusal: no password, no sign-in. */
    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        start("\"corpids\": \"\"");
        session.signIn("13900000000", "");
        // The refusal is a toast shown on the login screen itself.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No activity is started, so the empty password never leads away from the login screen.
        assertNull(shadowOf(session.app).getNextStartedActivity());
    }
}
