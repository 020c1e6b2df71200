/*
 * Gathers app-wide helpers into one stateless singleton: simple dialogs, the post-login start-up
 * step, many navigation shortcuts, version lookups and saving the signed-in user's profile. Most
 * members build a Bundle from ids or flags and hand it, with a target Activity class and an
 * animation pair, to ActivityUtils.startActivity, so keys written here must match what each screen
 * reads. startMain reads the access token from Preference and needs it stored first; saveUserInfo
 * writes profile fields into that same Preference store. The two weekly dispatchers map a
 * statistic key to a list screen and add the matching id key to a caller-supplied Bundle.
 */
package com.dalrerel.cloudcoach.manager

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.activity.ContractDetailActivity
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceClientDetailActivity
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceDetailActivity
import com.dalrerel.cloudcoach.business.payment.activity.PaymentDetailActivity
import com.dalrerel.cloudcoach.business.receivable.activity.ReceivableDetailActivity
import com.dalrerel.cloudcoach.business.writeoff.activity.WriteoffDetailActivity
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideDetailActivity
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity
import com.dalrerel.cloudcoach.client.activity.ClientListHomeReportActivity
import com.dalrerel.cloudcoach.client.activity.ClientOpenDetailActivity
import com.dalrerel.cloudcoach.clue.activity.ClueDetailActivity
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity
import com.dalrerel.cloudcoach.clue.activity.ClueOpenDetailActivity
import com.dalrerel.cloudcoach.clue.activity.StationMessageDetailActivity
import com.dalrerel.cloudcoach.coach.activity.CoachDetailActivity
import com.dalrerel.cloudcoach.coach.activity.CreateCoachActivity
import com.dalrerel.cloudcoach.coach.activity.EditCoachActivity
import com.dalrerel.cloudcoach.contact.activity.ContactDetailActivity
import com.dalrerel.cloudcoach.contact.activity.ContactDetailManyClientsActivity
import com.dalrerel.cloudcoach.contact.model.ContactClientItem
import com.dalrerel.cloudcoach.home.activity.AnnounceMessageDetailActivity
import com.dalrerel.cloudcoach.home.activity.MainActivity
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.login.activity.LoginActivity
import com.dalrerel.cloudcoach.member.activity.MemberDetailActivity
import com.dalrerel.cloudcoach.person.model.PersonalAllDataItem
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisPeopleDetailActivity
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisPeopleDetailNewActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity
import com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity
import com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailActivity
import com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailUnEidtActivity
import com.dalrerel.cloudcoach.project.activity.ProjectPeopleEditActivity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity
import com.dalrerel.cloudcoach.res.activity.ResExpertDetailActivity
import com.dalrerel.cloudcoach.res.activity.ResMessageDetailActivity
import com.dalrerel.cloudcoach.res.activity.ResourceItemDetailActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleDetailActivity
import com.dalrerel.cloudcoach.task.activity.TaskDetailActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLIENT
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLIENT_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLIENT_IDS
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLOCK_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLUE_IDS
import com.dalrerel.cloudcoach.utils.Constants.Companion.COACH_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.COACH_STATUS
import com.dalrerel.cloudcoach.utils.Constants.Companion.CONTACT_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.CONTACT_NAME
import com.dalrerel.cloudcoach.utils.Constants.Companion.DATA_KEY
import com.dalrerel.cloudcoach.utils.Constants.Companion.FOLLOW_UP_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.FROM_AUDIT
import com.dalrerel.cloudcoach.utils.Constants.Companion.ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.LOGIC_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.MESSAGE_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.MESSAGE_TYPE
import com.dalrerel.cloudcoach.utils.Constants.Companion.PHONE
import com.dalrerel.cloudcoach.utils.Constants.Companion.PROJECT_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.PROJECT_IDS
import com.dalrerel.cloudcoach.utils.Constants.Companion.PROJECT_NAME
import com.dalrerel.cloudcoach.utils.Constants.Companion.RECEIVABLE_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.RESOURCE_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.ROLE_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.SEND_CONTENT
import com.dalrerel.cloudcoach.utils.Constants.Companion.SEND_NAME
import com.dalrerel.cloudcoach.utils.Constants.Companion.SEND_TEXT
import com.dalrerel.cloudcoach.utils.Constants.Companion.SEND_TIME
import com.dalrerel.cloudcoach.utils.Constants.Companion.TASK_ID
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.activity.HomeVisitListActivity
import com.dalrerel.cloudcoach.visit.activity.VisitDetailActivity
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryDetailActivity
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryListActivity
import com.dalrerel.cloudcoach.weekly.activity.WeekTaskDetailActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyStatisticsFollowUpActivity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity

import java.util.ArrayList

/**
 * Holds no fields of its own, so calls can come from any screen in any order; the only shared
 * state it touches lives in Preference and the Im and CloudApplication singletons.
 */
object AppManager {

    /**
     * Shows a one-button dialog with a fixed title and the given message; a null message becomes
     * an empty body rather than the text "null". Closing it has no side effect, unlike
     * showSaveSuccess.
     */
    fun showSaveFailMessage(context: Context?, message: String?) {
        MaterialDialog.Builder(context!!).title("保存失败")
                .content(message ?: "")
                .positiveText("我知道了").build()
                .show()
    }

    /**
     * Same one-button dialog as showSaveFailMessage but with the general prompt title, for plain
     * notices; a null message again shows as an empty body.
     */
    fun showCommDialogMessage(context: Context?, message:String?){
        MaterialDialog.Builder(context!!).title("提示信息")
                .content(message?: "")
                .positiveText("我知道了").build()
                .show()
    }

    /**
     * Shows a fixed success message, and pressing the button finishes the screen that opened it,
     * so a form page closes once the user acknowledges the save.
     */
    fun showSaveSuccess(context: Context?) {
        MaterialDialog.Builder(context!!).title("提示信息")
                .content("保存成功")
                .positiveText("我知道了")
                .onPositive { dialog, which ->
                    if (context is Activity) {
                        context.finish()
                    }
                }
                .build()
                .show()
    }


    /**
     * Starts the instant-messaging layer with the stored token and only then decides where to go:
     * MainActivity on success, LoginActivity on failure. The result arrives in a callback, so this
     * returns before any screen changes.
     */
    fun startMain(context: Context){
        // Reads whatever token Preference currently holds, so the login flow has to have saved it
        // before calling this.
        val token = Preference.getInstance(context).accessToken
        Im.getInstance().init(context,token,object :CallBack<Any?>{
            override fun onSuccess(data: Any?) {
                Log.d("**","AppManager.onSuccess")
                // Registers the app-level message callback before MainActivity opens, so messages
                // that arrive once the main screen is up have a handler.
                CloudApplication.getInstance().regMessageCallBack()
                ActivityUtils.startActivity(MainActivity::class.java)
                // Finishing the calling Activity keeps it out of the back stack, so Back from the
                // main screen does not return to the splash or login page; the failure branch does
                // the same.
                if (context is Activity) {
                    context.finish()
                }
            }

            override fun onFail(message: String?) {
                // Shows the failure text from the messaging layer before going back to login; the
                // user's token is not cleared here.
                ToastUtils.alert(context, message)
                ActivityUtils.startActivity(LoginActivity::class.java)
                if (context is Activity) {
                    context.finish()
                }
            }

        })

    }

    /**
     * Opens the coach editor with an existing coach's id and status plus its project.
     * gotoCreateCoach opens a different screen with placeholder values for the same keys.
     */
    fun gotoModifyCoach(projectId:String?,projectName:String?, coachId:String?,coachStatus:String?){
        val bundle = Bundle()
        bundle.putString(Constants.PROJECT_ID,projectId)
        bundle.putString(Constants.COACH_ID,coachId)
        bundle.putString(Constants.COACH_STATUS,coachStatus)
        bundle.putString(Constants.PROJECT_NAME,projectName)
        ActivityUtils.startActivity(bundle,EditCoachActivity::class.java,0,0)
    }
    /**
     * Passes the client id under the shared ID key with the right-slide animation pair; a String
     * is Serializable, so putSerializable stores the same value putString would.
     */
    fun gotoClientDetail(clientId:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,clientId)
        ActivityUtils.startActivity(bundle, ClientDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left)
    }

    /**
     * Contract, invoice, payment and write-off detail helpers below all follow one pattern: the
     * record id goes under ID, and 0 is passed for both animation resources instead of the sliding
     * pair.
     */
    fun gotoContractDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,id)
        ActivityUtils.startActivity(bundle, ContractDetailActivity::class.java, 0,
                0)
    }

    fun gotoInvoiceDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,id)
        ActivityUtils.startActivity(bundle, InvoiceDetailActivity::class.java, 0,
                0)
    }

    fun gotoInvoiceClientDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,id)
        ActivityUtils.startActivity(bundle, InvoiceClientDetailActivity::class.java, 0,
                0)
    }

    fun gotoPaymentDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,id)
        ActivityUtils.startActivity(bundle, PaymentDetailActivity::class.java, 0,
                0)
    }
    fun gotoWriteoffDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,id)
        ActivityUtils.startActivity(bundle, WriteoffDetailActivity::class.java, 0,
                0)
    }
    /**
     * Same payload as gotoClientDetail but opens the open-detail client screen; the two differ
     * only in target class.
     */
    fun gotoClientDetailOpen(clientId:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID,clientId)
        ActivityUtils.startActivity(bundle, ClientOpenDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left)
    }

    /**
     * Returns at once when contactId is null or "", since TextUtils.isEmpty is true for both, so
     * no contact screen opens without an id. clientId may be null and is still stored.
     */
    fun gotoContactDetail(contactId:String?,clientId: String?){
        if(TextUtils.isEmpty(contactId)){
            return
        }
        val bundle = Bundle()
        bundle.putString(ID, contactId)
        bundle.putString(CLIENT_ID, clientId)
        ActivityUtils.startActivity(bundle, ContactDetailActivity::class.java,R.anim.in_from_right,
                R.anim.out_to_left)

    }

    /**
     * Overload without a client id: the CLIENT_ID key is simply absent from the Bundle, which the
     * contact screen sees as null.
     */
    fun gotoContactDetail(contactId:String?){
        if(TextUtils.isEmpty(contactId)){
            return
        }
        val bundle = Bundle()
        bundle.putString(ID, contactId)
        ActivityUtils.startActivity(bundle, ContactDetailActivity::class.java,R.anim.in_from_right,
                R.anim.out_to_left)

    }

    /**
     * Uses putString rather than putSerializable for the id; both store the same String under ID.
     */
    fun gotoVisitDetail(visitId: String?) {
        val bundle = Bundle()
        bundle.putString(ID, visitId)
        ActivityUtils.startActivity(bundle, VisitDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left)

    }
    /**
     * Sends the id under TASK_ID, not ID, to TaskDetailActivity, matching the Activity-taking
     * gotoTaskDetail overload below; the single-argument gotoTaskDetail opens a different, weekly
     * task screen.
     */
    fun gotoNewTaskDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(TASK_ID, id)
        ActivityUtils.startActivity(
                bundle,
                TaskDetailActivity::class.java,
                0,
                0
        )

    }
    /**
     * Passes a summary id under ID to the weekly summary list screen without any animation.
     */
    fun gotoSummeryList(summery_id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, summery_id)
        ActivityUtils.startActivity(
                bundle,
                WeekSummeryListActivity::class.java,
                0,
                0
        )
    }
    /**
     * Same summary id payload but opens the detail screen with the right-slide animation.
     */
    fun gotoSummeryDetail(summery_id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, summery_id)
        ActivityUtils.startActivity(
                bundle,
                WeekSummeryDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left
        )
    }

    /**
     * Variant for entries opened from the message list: adds MESSAGE_ID next to the summary id, so
     * the detail screen can tell which message led there.
     */
    fun messageListgotoSummeryDetail(summery_id:String?,message_id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, summery_id)
        bundle.putSerializable(MESSAGE_ID, message_id)
        ActivityUtils.startActivity(
                bundle,
                WeekSummeryDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left
        )
    }

    /**
     * Despite sharing a name with the Activity-taking overload, this one opens
     * WeekTaskDetailActivity and uses the ID key; choose the overload by the target wanted, not
     * just by the argument count.
     */
    fun gotoTaskDetail(id:String?){
        val bundle = Bundle()
        bundle.putString(ID, id)
        ActivityUtils.startActivity(
                bundle,
                WeekTaskDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Opens the recommend home screen with no extras at all.
     */
    fun gotoRecommendList() {
        ActivityUtils.startActivity(RecommendHomeActivity::class.java, 0, 0)
    }

    /**
     * Hands a contact with several clients to its own screen: phone numbers go in as a string list
     * and the client items as a Serializable ArrayList, so ContactClientItem has to stay
     * Serializable for this put to work.
     */
    fun gotoContacDetailManyClients(
            contactId:String?,
            contactName: String?,
            phoneList: ArrayList<String>?,
            clientList: ArrayList<ContactClientItem>?
    ) {
        val bundle = Bundle()
        bundle.putString(CONTACT_ID, contactId)
        bundle.putString(CONTACT_NAME, contactName)
        bundle.putStringArrayList(PHONE, phoneList)
        bundle.putSerializable(CLIENT, clientList)
        ActivityUtils.startActivity(
                bundle,
                ContactDetailManyClientsActivity::class.java,
                0,
                0
        )

    }

    /**
     * Builds the role detail request from four separate strings; the New variant below sends the
     * whole project bean instead.
     */
    fun gotoProjectAnalysisRoleDetail(projectId:String?,
                                      projectName:String?,
                                      logicId:String?,roleId:String?
    ){

        val bundle = Bundle()
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(LOGIC_ID, logicId)
        bundle.putString(ROLE_ID, roleId)
        bundle.putString(PROJECT_NAME, projectName)
        ActivityUtils.startActivity(
                bundle,
                ProjectAnalysisPeopleDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * A null isHistory is stored as false under the literal key "is_view_history", so the
     * receiving screen always finds a boolean. The whole ProjectDetailBean goes in as
     * Serializable, so that class has to stay Serializable.
     */
    fun gotoProjectAnalysisRoleDetailNew(projectDetailData: ProjectDetailBean?,
                                         roleId:String?,
                                         isHistory:Boolean?
    ){

        val bundle = Bundle()
        bundle.putString(ROLE_ID, roleId)
        bundle.putSerializable(DATA_KEY, projectDetailData)
        bundle.putBoolean("is_view_history",isHistory?:false)
        ActivityUtils.startActivity(
                bundle,
                ProjectAnalysisPeopleDetailNewActivity::class.java,
                0,
                0
        )
    }

    /**
     * Opens member detail with the id under ID and no animation.
     */
    fun gotoMemberDetail(id:String?){
        val bundle = Bundle()
        bundle.putString(ID, id)
        ActivityUtils.startActivity(
                bundle, MemberDetailActivity::class.java,
                0, 0
        )

    }

    /**
     * Reuses the coach keys with the placeholder value "0" for both COACH_ID and COACH_STATUS, so
     * the create screen receives the same keys the editor reads, with no real coach behind them.
     */
    fun gotoCreateCoach(projectId:String?,projectName:String?){
        val bundle = Bundle()
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(COACH_ID, "0")
        bundle.putString(COACH_STATUS, "0")
        bundle.putString(PROJECT_NAME, projectName)
        ActivityUtils.startActivity(
                bundle, CreateCoachActivity::class.java,
                0, 0
        )

    }

    /**
     * Uses the ActivityUtils overload with an explicit Activity, so the new screen launches from
     * the given one; gotoReourceDetail below sends the same payload without that argument.
     */
    fun gotoResourceDetail(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(RESOURCE_ID, id)
        ActivityUtils.startActivity(bundle, activity, ResourceItemDetailActivity::class.java, 0, 0)
    }

    /**
     * Stores the receivable id under its own RECEIVABLE_ID key rather than ID.
     */
    fun gotoReceivableDetail(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(RECEIVABLE_ID, id)
        ActivityUtils.startActivity(bundle, activity, ReceivableDetailActivity::class.java, 0, 0)
    }

    /**
     * Same target and TASK_ID key as gotoNewTaskDetail, but launched from the given Activity.
     */
    fun gotoTaskDetail(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(TASK_ID, id)
        ActivityUtils.startActivity(bundle, activity,
                TaskDetailActivity::class.java, 0, 0)
    }

    /**
     * Adds FROM_AUDIT with value "1" beside the project id, which is what separates the audit
     * entry from a plain gotoProjectDetail call to the same screen.
     */
    fun gotoProjectDetailFromAudit(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        bundle.putSerializable(FROM_AUDIT, "1")
        ActivityUtils.startActivity(
                bundle,activity,
                ProjectDetailActivity::class.java,
                0,
                0
        )
    }
    /**
     * Same audit payload as gotoProjectDetailFromAudit, but without an Activity argument, for
     * callers such as message handlers that do not have one.
     */
    fun messageGotoProjectDetailFromAudit(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        bundle.putSerializable(FROM_AUDIT, "1")
        ActivityUtils.startActivity(
                bundle,
                ProjectDetailActivity::class.java,
                0,
                0
        )
    }
    /**
     * Plain project detail launched from a given Activity with the right-slide animation and no
     * extra flags.
     */
    fun gotoProjectDetail(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        ActivityUtils.startActivity(
                bundle,activity,
                ProjectDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left
        )
    }

    /**
     * Adds MESSAGE_TYPE set to "followUp" to the project detail request, so the screen can open on
     * its follow-up content.
     */
    fun gotoProjectDetailShowFollow(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        bundle.putSerializable(MESSAGE_TYPE, "followUp")
        ActivityUtils.startActivity(
                bundle,activity,
                ProjectDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left
        )
    }

    /**
     * Thin pass-through to ActivityUtils, so callers close screens through this object as well.
     */
    fun finishActivity(activity: Activity){
        ActivityUtils.finishActivity(activity)
    }


    /**
     * Opens the project check screen from the given Activity with the id under PROJECT_ID.
     */
    fun gotoProjectCheckDetail(activity:Activity,id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        ActivityUtils.startActivity(
                bundle, activity,
                ProjectCheckDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Same payload as gotoProjectCheckDetail for callers without an Activity.
     */
    fun messageGotoProjectCheckDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        ActivityUtils.startActivity(
                bundle,
                ProjectCheckDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Open-pool clue detail without animation; gotoClueDetail below opens the owned-clue screen
     * with the slide animation.
     */
    fun gotoClueOpenDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                ClueOpenDetailActivity::class.java,
                0,
                0
        )
    }
    fun gotoClueDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                ClueDetailActivity::class.java, R.anim.in_from_right,
                R.anim.out_to_left
        )
    }

    /**
     * Carries the whole station message (sender, time, text and content) in the Bundle instead of
     * an id, so the detail screen shows exactly these four strings.
     */
    fun gotoStationDetail(name:String?,time:String?,text:String?,content:String?){
        val bundle = Bundle()
        bundle.putSerializable(SEND_NAME, name)
        bundle.putSerializable(SEND_TIME, time)
        bundle.putSerializable(SEND_TEXT, text)
        bundle.putSerializable(SEND_CONTENT, content)
        ActivityUtils.startActivity(
                bundle,
                StationMessageDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Announcement detail gets only its id under ID.
     */
    fun gotoAnnounceDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                AnnounceMessageDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Project detail without an Activity argument and without animation, unlike the two-argument
     * overload that slides in.
     */
    fun gotoProjectDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(PROJECT_ID, id)
        ActivityUtils.startActivity(
                bundle,
                ProjectDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Sends the person id under ID along with project and client ids; the UnEidt variant below
     * sends the identical Bundle to a read-only screen.
     */
    fun gotoProjectPeopleDetail(activity: Activity,peopleId:String?,projectId:String?,clientId: String?){
        val bundle = Bundle()
        bundle.putString(ID, peopleId)
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(CLIENT_ID, clientId)
        ActivityUtils.startActivity(bundle,activity, ProjectPeopleDetailActivity::class.java, 0, 0)
    }
    /**
     * Identical keys to gotoProjectPeopleDetail, so choosing between the two is the only thing
     * deciding whether editing is offered.
     */
    fun gotoProjectPeopleDetailUnEidt(activity: Activity,peopleId:String?,projectId:String?,clientId: String?){
        val bundle = Bundle()
        bundle.putString(ID, peopleId)
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(CLIENT_ID, clientId)
        ActivityUtils.startActivity(bundle,activity, ProjectPeopleDetailUnEidtActivity::class.java, 0, 0)
    }
    /**
     * Opens the people editor with no ID key, which is how this call differs from gotoModifyPeople
     * on the same screen.
     */
    fun gotoAddPeople(activity: Activity,projectId:String?,clientId:String?){
        val bundle = Bundle()
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(CLIENT_ID, clientId)
        ActivityUtils.startActivity(bundle,activity, ProjectPeopleEditActivity::class.java, 0, 0)
    }

    /**
     * Adds the person id under ID to the editor request, so the screen edits an existing person
     * instead of adding one.
     */
    fun gotoModifyPeople(activity: Activity,projectId:String?,peopleId:String?,clientId:String?){
        val bundle = Bundle()
        bundle.putString(PROJECT_ID, projectId)
        bundle.putString(ID, peopleId)
        bundle.putString(CLIENT_ID, clientId)
        ActivityUtils.startActivity(bundle,activity, ProjectPeopleEditActivity::class.java, 0, 0)
    }

    /**
     * Coach detail view with the coach id under the generic ID key, not COACH_ID.
     */
    fun gotoViewCoachDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                CoachDetailActivity::class.java,
                0,
                0
        )
    }


    /**
     * Schedule detail with the id under ID and no animation.
     */
    fun gotoScheduleDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(bundle, ScheduleDetailActivity::class.java, 0, 0)
    }

    /**
     * Resource message detail; compare gotoReourceDetail below, which uses RESOURCE_ID and another
     * screen.
     */
    fun gotoResDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                ResMessageDetailActivity::class.java,
                0,
                0
        )
    }


    /**
     * Same key and target as gotoResourceDetail, without an explicit Activity.
     */
    fun gotoReourceDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(RESOURCE_ID, id)
        ActivityUtils.startActivity(
                bundle,
                ResourceItemDetailActivity::class.java,
                0,
                0
        )
    }


    /**
     * Expert detail with the expert id under ID.
     */
    fun gotoExpertDetail(id:String?){
        val bundle = Bundle()
        bundle.putSerializable(ID, id)
        ActivityUtils.startActivity(
                bundle,
                ResExpertDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Mixes putSerializable for CLOCK_ID with putString for MESSAGE_ID; both store plain Strings.
     */
    fun gotoClockApproveDetail(id:String?,message_id:String?) {
        val bundle = Bundle()
        bundle.putSerializable(CLOCK_ID, id)
        bundle.putString(MESSAGE_ID, message_id)
        ActivityUtils.startActivity(
                bundle,
                WorkOutsideDetailActivity::class.java,
                0,
                0
        )
    }

    /**
     * Returns the installed versionCode of this app, or 0 when the context is null or the package
     * lookup throws NameNotFoundException, so callers comparing versions see 0 as "unknown".
     * Example: an installed versionCode of 42 returns 42.
     */
    fun getVersionCodeLocal(context: Context?): Int {
        var appVersionCode = 0
        try {
            if (context != null) {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val packetInfo = packageManager.getPackageInfo(context.packageName, 0)
                    if (packetInfo != null) {
                        appVersionCode = packetInfo.versionCode
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Still holds 0 here whenever a guard failed or the exception was caught.
        return appVersionCode
    }


    /**
     * Maps a weekly statistics key to a list screen, adding ids under the key that screen reads,
     * then starts it with the caller's Bundle. Example: key "add_client" with ids "12" puts
     * CLIENT_IDS="12" and opens ClientListHomeReportActivity. A null or unknown key matches no
     * branch, so nothing opens and the Bundle is left as it was.
     */
    fun gotoWeeklyRransformationRateListMethod(key:String?,ids:String?,bundle:Bundle){
        when(key) {
            "project_win_rate" -> {
                // Six keys (project_win_rate, transform_clue_pro, add_project, update_project,
                // project_promotion, project_stage_change) share this same PROJECT_IDS route to
                // the project list; only the counted statistic differs.
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "transform_client_count" -> {
                bundle.putString(CLIENT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ClientListHomeReportActivity::class.java, 0, 0
                )
            }
            "transform_clue_count" -> {
                bundle.putString(CLUE_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ClueListActivity::class.java, 0, 0
                )
            }
            "transform_clue_pro" -> {
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_client" -> {
                bundle.putString(CLIENT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ClientListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_project" -> {
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_followup" -> {
                // Follow-up ids use FOLLOW_UP_ID and a dedicated follow-up screen, not one of the
                // generic list screens.
                bundle.putString(FOLLOW_UP_ID, ids)
                ActivityUtils.startActivity(
                        bundle,
                        WeeklyStatisticsFollowUpActivity::class.java, 0, 0
                )
            }
            "update_project" -> {
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "project_promotion" -> {
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "project_stage_change" -> {
                bundle.putString(PROJECT_IDS, ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "week_visit" -> {
                // Visit ids go under DATA_KEY instead of a named ids key, because the visit list
                // screen reads that key.
                bundle.putString(DATA_KEY, ids)
                ActivityUtils.startActivity(
                        bundle,
                        HomeVisitListActivity::class.java, 0, 0
                )

            }
        }
    }


    /**
     * Per-member version of the weekly dispatch: instead of a ready ids string, it reads the id
     * field that matches the key from the member's statistics item. Only six keys are handled; the
     * transform keys, project_stage_change and week_visit open nothing here.
     */
    fun gotoWeeklyMemberListMethod(key:String?,item: WeeklyStatisticsDepItemEntity?,bundle: Bundle){
        when(key) {
            "project_win_rate" -> {
                // A null item stores null under the key, so the list screen still opens but
                // receives no ids.
                bundle.putString(PROJECT_IDS, item?.this_week_project_win_rate_ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_client" -> {
                bundle.putString(CLIENT_IDS, item?.client_newly_ids)
                ActivityUtils.startActivity(
                        bundle,
                        ClientListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_project" -> {
                bundle.putString(PROJECT_IDS, item?.this_week_add_project_ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "add_followup" -> {
                bundle.putString(FOLLOW_UP_ID, item?.this_week_add_followup_ids)
                ActivityUtils.startActivity(
                        bundle,
                        WeeklyStatisticsFollowUpActivity::class.java, 0, 0
                )
            }
            "update_project" -> {
                bundle.putString(PROJECT_IDS, item?.this_week_update_project_ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }
            "project_promotion" -> {
                bundle.putString(PROJECT_IDS, item?.this_week_project_promotion_ids)
                ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java, 0, 0
                )
            }

        }
    }


    /**
     * String counterpart of getVersionCodeLocal: returns versionName, or "0" when the context is
     * null, the package lookup fails or versionName itself is null.
     */
    fun getVersionCodeLocalName(context: Context?): String {

        var appVersionCode = "0"
        try {
            if (context != null) {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val packetInfo = packageManager.getPackageInfo(context.packageName, 0)
                    if (packetInfo != null) {
                        appVersionCode = packetInfo.versionName?:"0"
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appVersionCode
    }

    /**
     * Copies the fetched profile into Preference so later screens can read it without another
     * request; a null profile leaves every stored value as it was.
     */
    fun saveUserInfo(context: Context?,userData:PersonalAllDataItem?){
        userData?:return
        // Null profile strings are saved as "" so Preference never holds null for these fields.
        Preference.getInstance(context).userName = userData.realname?:""
        Preference.getInstance(context).userHead = userData.head?:""
        Preference.getInstance(context).email = userData.login_email?:""
        Preference.getInstance(context).userPhone = userData.login_mobile?:""
        Preference.getInstance(context).userPhone = userData.login_mobile?:""
        // Only the exact string "1" counts as true; "0", null or any other value stores false.
        // is_root sets isManager, while is_manager sets isDeptManager.
        Preference.getInstance(context).isManager = userData.is_root == "1"
        Preference.getInstance(context).isDeptManager = userData.is_manager == "1"
        Preference.getInstance(context).departmentId = userData.dep_id?:""


    }

}
