/*
 * Gates the app's "add" actions on permission rows kept in a local ORMLite table of
 * AuthTableEntity rows. saveData replaces that table with one row per explain entry of a list of
 * AuthDataEntity models. queryAuth, both hasAuth overloads and queryAllAddAuth read the table
 * back, and each treats a value of exactly "1" as granted. handleAuth maps a screen class to a
 * permission key and shows or hides one control on that screen. All reads and writes go through
 * DataManager.instance, so until saveData has stored rows every check reports no permission and
 * the controls handleAuth touches are hidden.
 */
package com.dalrerel.cloudcoach.manager

import android.text.TextUtils
import android.view.View
import com.j256.ormlite.android.AndroidDatabaseConnection
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientConactsListActivity
import com.dalrerel.cloudcoach.client.activity.ClientListActivity
import com.dalrerel.cloudcoach.client.activity.ClientListHomeReportActivity
import com.dalrerel.cloudcoach.client.activity.ClientOpenListActivity
import com.dalrerel.cloudcoach.client.activity.ClientProjectActivity
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.client.fragment.ClientFollowUpRecordFragment
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity
import com.dalrerel.cloudcoach.clue.activity.ClueListGroupManageActivity
import com.dalrerel.cloudcoach.clue.activity.ClueListHomeReportActivity
import com.dalrerel.cloudcoach.clue.activity.ClueOpenListActivity
import com.dalrerel.cloudcoach.clue.fragment.ClueListFragment
import com.dalrerel.cloudcoach.comm.model.AuthDataEntity
import com.dalrerel.cloudcoach.comm.model.AuthTableEntity
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity
import com.dalrerel.cloudcoach.contact.activity.ContactProjectActivity
import com.dalrerel.cloudcoach.contact.fragment.ContactFollowUpRecordFragment
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisPeopleDetailNewActivity
import com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectContactsActivity
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity
import com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity
import com.dalrerel.cloudcoach.project.activity.ProjectSelectContactActivity
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectBaseFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpRecordFragment
import com.dalrerel.cloudcoach.schedule.activity.ScheduleListActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity
import com.dalrerel.cloudcoach.visit.fragment.ClientVisitListFragment
import com.dalrerel.cloudcoach.visit.fragment.ContactVisitListFragment
import com.dalrerel.cloudcoach.visit.fragment.HomeVisitListFragment
import com.dalrerel.cloudcoach.visit.fragment.ProjectVisitListFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitListFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitSummaryEditFragment
import java.sql.SQLException

/**
 * Process-wide singleton that holds no permission state in memory apart from the class-to-key map;
 * every check queries the database again, so changes stored by saveData are seen at once.
 */
class AuthManager {

    companion object {
        /**
         * Java-facing accessor that returns the same lazily built instance as the instance
         * property.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * SYNCHRONIZED lazy builds exactly one AuthManager even when several threads touch it
         * first. The JvmName rename is needed because the property's default Java getter would
         * also be named getInstance and clash with the function above.
         */
        @get:JvmName("instanceValue") val instance: AuthManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AuthManager()
        }

        //客户
        const val CLIENT_ADD_KEY = "jurisdiction_client_add"

        //联系人
        const val CONTACT_ADD_KEY = "jurisdiction_contact_add"

        //商机
        const val PROJECT_ADD_KEY = "jurisdiction_project_add"

        // 咨询
        const val CONSULT_ADD_KEY = "jurisdiction_project_consult"

        //拜访
        const val VISIT_ADD_KEY = "jurisdiction_visit_add"

        //日程
        const val SCHEDULE_ADD_KEY = "jurisdiction_schedule_add"

        //关注
        const val FOLLOW_ADD_KEY = "jurisdiction_follow_add"

        // 线索域新增
        const val CLUE_ADD_KEY = "jurisdiction_clue_add"
        // 线索分组管理添加
        const val CLUE_GROUP_ADD_KEY = "jurisdiction_clue_grouping_add"

        //客户合并
        const val CLIENT_MERGE_KEY = "jurisdiction_client_merge"
    }

    /**
     * Keys are simple class names, so two classes with the same simple name in different packages
     * would share one entry. A class missing from this map is ignored by handleAuth.
     */
    private val authDataKey: HashMap<String, String> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        hashMapOf<String, String>().apply {
            //项目 添加
            put(ProjectListHomeReportActivity::class.java.simpleName, PROJECT_ADD_KEY)
            put(ProjectListActivity::class.java.simpleName, PROJECT_ADD_KEY)
            put(ProjectBaseFragment::class.java.simpleName, PROJECT_ADD_KEY)
            put(SelectProjectActivity::class.java.simpleName, PROJECT_ADD_KEY)
            put(ClientProjectActivity::class.java.simpleName, PROJECT_ADD_KEY)
            put(ContactProjectActivity::class.java.simpleName, PROJECT_ADD_KEY)
            //客户添加
            put(ClientListActivity::class.java.simpleName, CLIENT_ADD_KEY)
            put(ClientListHomeReportActivity::class.java.simpleName, CLIENT_ADD_KEY)
            put(ClientOpenListActivity::class.java.simpleName, CLIENT_ADD_KEY)
            put(SelectedClientListActivity::class.java.simpleName, CLIENT_ADD_KEY)
            put(ScheduleSelectedClientActivity::class.java.simpleName, CLIENT_ADD_KEY)
            //联系人添加
            put(ContactListActivity::class.java.simpleName, CONTACT_ADD_KEY)
            put(ClientConactsListActivity::class.java.simpleName, CONTACT_ADD_KEY)
            // ContactProjectActivity was already put with PROJECT_ADD_KEY above; this later put
            // replaces it, so that screen is checked against CONTACT_ADD_KEY.
            put(ContactProjectActivity::class.java.simpleName, CONTACT_ADD_KEY)
            put(ProjectSelectContactActivity::class.java.simpleName, CONTACT_ADD_KEY)
            put(ProjectFollowSelectContactsActivity::class.java.simpleName, CONTACT_ADD_KEY)
            //拜访添加
            put(VisitListFragment::class.java.simpleName, VISIT_ADD_KEY)
            put(HomeVisitListFragment::class.java.simpleName, VISIT_ADD_KEY)
            put(ProjectAnalysisPeopleDetailNewActivity::class.java.simpleName, VISIT_ADD_KEY)
            put(VisitSummaryEditFragment::class.java.simpleName, VISIT_ADD_KEY)
            put(ClientVisitListFragment::class.java.simpleName, VISIT_ADD_KEY)
            put(ContactVisitListFragment::class.java.simpleName, VISIT_ADD_KEY)
            put(ProjectVisitListFragment::class.java.simpleName, VISIT_ADD_KEY)
            // 线索添加
            put(ClueListActivity::class.java.simpleName, CLUE_ADD_KEY)
            put(ClueListFragment::class.java.simpleName, CLUE_ADD_KEY)
            put(ClueListHomeReportActivity::class.java.simpleName, CLUE_ADD_KEY)
            put(ClueOpenListActivity::class.java.simpleName, CLUE_ADD_KEY)
            // The group-management screen uses its own grouping key, not the general clue add key.
            put(ClueListGroupManageActivity::class.java.simpleName, CLUE_GROUP_ADD_KEY)
            //日程添加
            put(ScheduleListActivity::class.java.simpleName, SCHEDULE_ADD_KEY)

            // All three follow-up record fragments share one follow permission.
            put(ProjectFollowUpRecordFragment::class.java.simpleName, FOLLOW_ADD_KEY)
            put(ClientFollowUpRecordFragment::class.java.simpleName, FOLLOW_ADD_KEY)
            put(ContactFollowUpRecordFragment::class.java.simpleName, FOLLOW_ADD_KEY)
        }
    }

    /**
     * 获取所有 添加权限
     */
    fun queryAllAddAuth(): Map<String, String> {
        // Only these six keys are read; clue, clue grouping, follow and merge keys are never part
        // of the result.
        val keys = arrayListOf<String>().apply {
            add(PROJECT_ADD_KEY)
            add(CLIENT_ADD_KEY)
            add(CONTACT_ADD_KEY)
            add(VISIT_ADD_KEY)
            add(SCHEDULE_ADD_KEY)
            add(CONSULT_ADD_KEY)
        }
        // One IN query fetches the rows for all six keys, whatever their value.
        val list = DataManager.instance.getClassDao(AuthTableEntity::class.java)
            .queryBuilder().where().`in`("key", keys).query()
        val data = hashMapOf<String, String>()
        list.forEach {
            // Only granted rows are copied, so every value in the returned map is "1". Example:
            // stored rows project="1" and client="0" give {jurisdiction_project_add="1"}. A row
            // with a null key is stored under "".
            if (it.value == "1") {
                data[it.key ?: ""] = it.value ?: ""
            }
        }
        return data
    }

    /**
     * 绑定页面 集合
     */
    fun handleAuth(clazz: Class<*>, rootView: View?) {
        // An unmapped class, or one mapped to an empty key, returns before the view is touched.
        val key = authDataKey[clazz.simpleName]
        if (TextUtils.isEmpty(key)) {
            return
        }
        // key is String? here, so this resolves to the single nullable-key hasAuth, not the vararg
        // overload. GONE rather than INVISIBLE also removes the control from layout, so it cannot
        // be tapped.
        val visibility = if (hasAuth(key)) View.VISIBLE else View.GONE
        //兼容无权限下 点击无效果
        when {
            clazz == SelectProjectActivity::class.java || clazz == ProjectBaseFragment::class.java
                    || clazz == ProjectListActivity::class.java || clazz == ProjectListHomeReportActivity::class.java
                    || clazz.kotlin == SelectProjectActivity::class -> {
                // The safe calls make a null rootView, or a layout without this id, a silent
                // no-op.
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ClientProjectActivity::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ScheduleSelectedClientActivity::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ContactListActivity::class.java
                    || clazz == ClientConactsListActivity::class.java
                    || clazz == ProjectFollowSelectContactsActivity::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ProjectSelectContactActivity::class.java -> {
                // This screen gates its save button instead of the camera view.
                rootView?.findViewById<View>(R.id.tv_save)?.visibility = visibility
            }
            clazz == ClueListFragment::class.java || clazz == ClueListActivity::class.java
                    || clazz == ClueListHomeReportActivity::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ClueOpenListActivity::class.java -> {
                // The open clue list also gates tv_save rather than vw_soft_camera.
                rootView?.findViewById<View>(R.id.tv_save)?.visibility = visibility
            }
            clazz == ClueListGroupManageActivity::class.java -> {
                // Controlled by CLUE_GROUP_ADD_KEY through the map entry for this class.
                rootView?.findViewById<View>(R.id.btnAddGroup)?.visibility = visibility
            }
            clazz == VisitListFragment::class.java || clazz == HomeVisitListFragment::class.java -> {
                // The visit list screens expose adding through a floating action button.
                rootView?.findViewById<View>(R.id.fab)?.visibility = visibility
            }
            clazz == VisitSummaryEditFragment::class.java -> {
                // In the visit summary editor the right-hand title action is the gated control.
                rootView?.findViewById<View>(R.id.tv_title_right)?.visibility = visibility
            }
            clazz == ProjectAnalysisPeopleDetailNewActivity::class.java -> {
                rootView?.findViewById<View>(R.id.rly_project_info_add)?.visibility = visibility
            }
            clazz == ClientVisitListFragment::class.java || clazz == ContactVisitListFragment::class.java
                    || clazz == ProjectVisitListFragment::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ScheduleListActivity::class.java -> {
                // The schedule list gates its right-hand title action instead of a camera view.
                rootView?.findViewById<View>(R.id.tv_title_right)?.visibility = visibility
            }
            clazz == SelectedClientListActivity::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ProjectFollowUpRecordFragment::class.java || clazz == ContactFollowUpRecordFragment::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
            clazz == ClientFollowUpRecordFragment::class.java -> {
                rootView?.findViewById<View>(R.id.vw_soft_camera)?.visibility = visibility
            }
        }
    }

    /**
     *  权限 校验
     */
    fun hasAuth(key: String?): Boolean {
        // A null key is replaced before the query. Only an exact stored value of "1" returns true;
        // a missing row gives a null entity and so false.
        val authEntity = queryAuth(key ?: "")
        return "1" == authEntity?.value
    }

    /**
     * 查询权限
     */
    fun queryAuth(key: String): AuthTableEntity? {
        // queryForFirst gives the first matching row or null. If a key is stored twice, only that
        // first row decides the result.
        return DataManager.instance.getClassDao(AuthTableEntity::class.java)
            .queryBuilder().where().eq("key", key).queryForFirst()
    }

    /**
     * 存在内容 为权限
     */
    fun hasAuth(vararg key: String): Boolean {
        // The vararg values are copied into a list for the IN clause.
        val keys = arrayListOf<String>()
        for (k in key) {
            keys.add(k)
        }
        // Counts rows whose key is any of the given keys and whose value is "1". Example:
        // hasAuth(CLIENT_ADD_KEY, CONTACT_ADD_KEY) is true if either one is granted.
        val count = DataManager.instance.getClassDao(AuthTableEntity::class.java)
            .queryBuilder().where()
            .`in`("key", keys).and().eq("value", "1").countOf()
        return count > 0L
    }

    /**
     * 保存数据到库
     */
    fun saveData(data: List<AuthDataEntity>?): String? {
        // The writable database is wrapped in an ORMLite connection so that the delete and all
        // inserts share one savepoint.
        val localDB = DataManager.instance.writableDatabase
        val con = AndroidDatabaseConnection(localDB, true)
        // The savepoint is taken and auto-commit switched off before any write, so a failure can
        // undo the delete together with the partial inserts.
        val savePoint = con.setSavePoint("start")
        con.isAutoCommit = false
        try {
            // Ids are numbered 1, 2, 3… across all models in list order. Example: models with 3
            // and 2 explain entries get ids "1" to "5"; rows stored earlier are cleared first, so
            // only the rows from this list remain.
            var auth = 0
            // A null list leaves the stored rows untouched, while an empty list clears them and
            // writes nothing.
            if (data != null) {
                DataManager.instance.getClassDao(AuthTableEntity::class.java)?.deleteBuilder()?.delete()
            }
            data?.forEach {
                val model = it.model
                // A model with no explain list is skipped and uses up no ids.
                val explain = it.explain ?: return@forEach
                explain.forEach { ex ->
                    auth += 1
                    val entity = AuthTableEntity()
                    entity.id = auth.toString()

                    entity.model = model
                    entity.explain = ex.explain
                    entity.value = ex.value
                    entity.key = ex.key
                    // The DAO is fetched again for every entry. If it is null, return@forEach
                    // leaves only the inner lambda, so just this entry is skipped and its id is
                    // left unused.
                    val dao = DataManager.instance.getClassDao(AuthTableEntity::class.java)
                        ?: return@forEach
                    // createOrUpdate matches on id. Because the table was cleared first, each call
                    // inserts a new row.
                    dao.createOrUpdate(entity)
                }
            }
            // Makes the delete and all inserts lasting in one step; nothing is saved before this
            // point.
            con.commit(savePoint)
        } catch (e: SQLException) {
            e.printStackTrace()
            con.rollback(savePoint)
            // On failure the table returns to its state at the savepoint. The method then returns
            // the exception message, which may be null, while success returns "".
            return e.message
        }
        return ""
    }

}
