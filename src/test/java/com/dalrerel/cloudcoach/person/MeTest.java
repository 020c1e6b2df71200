package com.dalrerel.cloudcoach.person;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.VoiceMemosActivity;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.member.activity.MemberDetailActivity;
import com.dalrerel.cloudcoach.person.activity.AboutUsActivity;
import com.dalrerel.cloudcoach.person.activity.CloseAccountActivity;
import com.dalrerel.cloudcoach.person.activity.FeedbackActivity;
import com.dalrerel.cloudcoach.person.activity.MineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The Me tab of the main screen and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private TestSession session;
    private View me;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        me = main.getSupportFragmentManager().findFragmentByTag("main3").requireView();
        TextView name = me.findViewById(R.id.personName);
        waitUntil("my card", () -> "Tester".contentEquals(name.getText()));
    }

    @After
    public void stop() {
        session.stop();
    }

    /** My card opens my member profile: my name and phone, and my achievements in 万: this year's payments against my
     *  target, this month's against the month's target in the month bars, and my contract with what it brought (a payment
     *  as the receivable's 回款 form posts it); its 项目 tab my projects' amount in 万 and each project's client, and as signed
     *  (已签单) what the funnel's last stage holds, and as forecast the amount at its stage's win rate. */
    @Test
    public void myCardOpensMyProfile() throws Exception {
        String id = com.dalrerel.cloudcoach.utils.Preference.Companion.getInstance(session.app).getUserId();
        String month = java.time.LocalDate.now().getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
        session.call("pp.index.target_oneself_save", "{\"userid\":\"" + id + "\",\"planamount\":\"50\",\"" + month + "_planamount\":\"40\"}");
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Pump order\",\"amount\":\"42\",\"client_id\":\"" + client + "\"}").path("project_id").asText();
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\",\"proid\":\"" + project + "\"}]}");
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();  // the receivable's 回款 form posts the day so, and the project, not the contract
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"isapprove\":\"1\",\"payment_type\":\"3\",\"payment_mode\":\"1\",\"payment_note\":\"\",\"proid\":\""
                + project + "\",\"payment_num\":\"HK-1\",\"client_id\":\"" + client + "\",\"paymentmoney\":\"20.000000\",\"payment_date\":\"" + today + "\"}]}");
        me.findViewById(R.id.infoView).performClick();
        MemberDetailActivity detail = session.open(MemberDetailActivity.class, nextStarted(session.app));
        TextView phone = detail.findViewById(R.id.textPhone);
        waitUntil("the profile", () -> phone.getText().toString().endsWith("13800000000"));
        assertEquals("Tester", ((TextView) detail.findViewById(R.id.textName)).getText().toString());
        assertEquals("邮箱：", ((TextView) detail.findViewById(R.id.textEmail)).getText().toString());
        assertEquals("50万", ((TextView) detail.findViewById(R.id.target)).getText().toString());
        assertEquals("20万", ((TextView) detail.findViewById(R.id.percentage)).getText().toString());
        assertEquals("40%", ((TextView) detail.findViewById(R.id.gap)).getText().toString());
        ShadowWebView bars = shadowOf((WebView) TestSession.first(detail.findViewById(R.id.chartView), WebView.class));
        waitUntil("the month bars", () -> bars.getLastLoadDataWithBaseURL() != null);
        assertTrue(bars.getLastLoadDataWithBaseURL().data.contains("50.0]"));  // this month's 20万 against its 40万
        RecyclerView contracts = detail.findViewById(R.id.timeView);
        waitUntil("my contract", () -> contracts.getAdapter().getItemCount() == 1);
        assertEquals("Alpha成功签单，合同额30万，实现业绩20万", ((TextView) TestSession.rowView(contracts, 0).findViewById(R.id.textContent)).getText().toString());
        detail.findViewById(R.id.projectButton).performClick();
        TextView amount = detail.findViewById(R.id.textProjectAmount);
        TestSession.waitRunning("my projects' amount", () -> "合同额：42万".contentEquals(amount.getText()));  // drawn 500 ms after the tab shows
        assertEquals("已签单：0万", ((TextView) detail.findViewById(R.id.textProjectSignBill)).getText().toString());  // the project sits in the funnel's first stage
        assertEquals("合同额：4万", ((TextView) detail.findViewById(R.id.textProjectForecasts)).getText().toString());  // its 42万 at the stage's 10% win rate
        RecyclerView projects = detail.findViewById(R.id.memberProjectListView);
        assertEquals("Acme Trading", ((TextView) TestSession.rowView(projects, 0).findViewById(R.id.clientName)).getText().toString());
    }

    /** My profile → 修改 → 个人资料 → 姓名: the new name is saved and shown. */
    @Test
    public void myNameIsChangedInMyProfile() throws Exception {
        MineActivity mine = answerInMyProfile(R.id.name_person_detail, "Tess");
        TextView name = mine.findViewById(R.id.edit_name_modify);
        waitUntil("the new name", () -> "Tess".contentEquals(name.getText()));
        assertEquals("Tess", session.call("pp.user.loginer_message", "{}").path("realname").asText());
    }

    /** My profile → 修改 → 个人资料 → 邮箱: the new email is saved. */
    @Test
    public void myEmailIsChangedInMyProfile() throws Exception {
        answerInMyProfile(R.id.emial_person_detail, "tess@example.com");
        waitUntil("the save", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("tess@example.com", session.call("pp.user.loginer_message", "{}").path("email").asText());
    }

    /** Me → 语音备忘: my memo with its name, deleted from the server on confirmation. */
    @Test
    public void aVoiceMemoIsListedAndDeleted() throws Exception {
        session.call("pp.index.record_add", "{\"intitle\": \"Call notes\", \"label\": \"Idea\"}");
        me.findViewById(R.id.voiceMemos).performClick();
        VoiceMemosActivity memos = session.open(VoiceMemosActivity.class, nextStarted(session.app));
        RecyclerView list = memos.findViewById(R.id.voiceMemosList);
        waitUntil("the memo row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Call notes的语音备忘录", ((TextView) row.findViewById(R.id.voiceTitle)).getText().toString());
        row.findViewById(R.id.voiceDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row to go", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, session.call("pp.index.record_list", "{}").size());
    }

    /** About → feedback: the text reaches the server. */
    @Test
    public void feedbackIsSent() throws Exception {
        me.findViewById(R.id.aboutUs).performClick();
        session.open(AboutUsActivity.class, nextStarted(session.app)).findViewById(R.id.aboutUsFeedback).performClick();
        FeedbackActivity feedback = session.open(FeedbackActivity.class, nextStarted(session.app));
        ((EditText) feedback.findViewById(R.id.suggestions)).setText("Add dark mode");
        feedback.findViewById(R.id.rightButton).performClick();
        waitUntil("the feedback to be sent", feedback::isFinishing);
        assertEquals("Add dark mode", session.call("pp.feedback.list", "{}").get(0).path("suggestions").asText());
    }

    /** Close account: the request is accepted and the account's session ends. */
    @Test
    public void theAccountIsClosed() throws Exception {
        me.findViewById(R.id.closeAccountView).performClick();
        CloseAccountActivity close = session.open(CloseAccountActivity.class, nextStarted(session.app));
        TextView apply = close.findViewById(R.id.applyButton);
        waitUntil("the account state", () -> "申请注销".contentEquals(apply.getText()));
        apply.performClick();
        waitUntil("the account to be closed", () -> {
            try {
                session.call("pp.user.loginer_message", "{}");
                return false;
            } catch (Exception | AssertionError refused) {
                return true;
            }
        });
    }

    /** Log out: confirmed, the login screen again. */
    @Test
    public void logOutLeadsToTheLoginScreen() throws Exception {
        me.findViewById(R.id.exitBtn_person).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** My profile → 修改 → 个人资料 → the given row: its dialog answered and submitted. */
    private MineActivity answerInMyProfile(int row, String answer) throws Exception {
        me.findViewById(R.id.infoView).performClick();
        session.open(MemberDetailActivity.class, nextStarted(session.app)).findViewById(R.id.rightButton).performClick();
        MineActivity mine = session.open(MineActivity.class, nextStarted(session.app));
        mine.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(answer);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return mine;
    }
}
