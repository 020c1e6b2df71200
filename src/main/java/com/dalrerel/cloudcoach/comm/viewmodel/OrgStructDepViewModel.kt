/*
 * Loads an organisation tree of departments and members through posted requests, keeps it in
 * memory and hands an OrgView one department level at a time. loadData and loadAuthData first post
 * the member search, then fetch the tree, map department ids to names, stamp each member with its
 * department name and pick a start department. loadSubData fills the shared currData with the
 * child departments and members of one parent. Each child department gets a recursive head count.
 * loadSub and back push and pop ids on levelData, while filter either searches names or resets to
 * the start level.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.annotation.SuppressLint
import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.model.OrgEntity.MemberListEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class OrgStructDepViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val METHOD_AUTH = "pp.member.dep_member_all_list_new"
        const val METHOD = "pp.user.manager_dep_member_list_android"
        const val LIST_METHOD = "pp.member.search_member"
    }
    /**
     * Whole parsed tree; stays null until a load or setData succeeds, and every lookup below then
     * yields null lists.
     */
    private var allData: OrgEntity? = null
    /**
     * Value of parentid that marks a top-level department.
     */
    var rootId = "0"

    /**
     * Start department of the current view; back shows it once levelData is empty.
     */
    private var firstId: String? = null

    //record level,when we click the sub,then we add,when we back then we delete
    private var levelData = ArrayList<String>()

    private var allList = ArrayList<MemberListEntity>()
    private var allDepList = ArrayList<OrgEntity.DepListEntity>()

    //部门id到部门名称的映射
    val depData = hashMapOf<String, String>()
    var name: String? = null
    /**
     * When true, the start level is the first top-level department; when false, it is the tree's
     * dep_id.
     */
    var isLoadAllData = true
    /**
     * Becomes null when the response has no member_list.
     */
    var memberCount: Int? = 0

    /**
     * One instance reused for every level: each loadSubData call overwrites its lists, so an
     * OrgEntity already passed to the view changes with later loads.
     */
    private var currData = OrgEntity()
    /**
     * Posts the member search with the token, parses the reply as Member objects and rebuilds
     * allList, copying id, name and head into MemberListEntity items.
     */
    private fun underMembers(): Observable<Any>? {
        val map: HashMap<String, Any?> = HashMap()
        map["token"] = token
        return doPostNoDialog(LIST_METHOD, JSONExtension.toJSONString(map))
            ?.map { data ->
                JSONExtension.parseArray(JSONExtension.toJSONString(data), Member::class.java)?.let {
                    allList.clear()
                    it.forEach { user ->
                        val item = MemberListEntity()
                        item.userid = user.id
                        item.realname = user.name
                        item.head = user.head
                        allList.add(item)
                    }
                }
            }
    }
    /**
     * Runs the member search, then the tree request, then builds the start level; only after the
     * search emits does the tree post start.
     */
    @SuppressLint("CheckResult")
    fun loadData() {
        val view = baseView as OrgView
        val map: HashMap<String, Any?> = HashMap()
        map["token"] = token
        // Navigation restarts from the start level, so earlier drill-down ids are dropped.
        levelData.clear()
        underMembers()?.flatMap {
            doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
        }?.flatMap {
            // The response is serialised again so it can be parsed as OrgEntity.
            val value = JSONExtension.toJSONString(it)
            allData = JSONExtension.parseObject(value, OrgEntity::class.java)
            //add dept group function
            allData?.dep_list?.forEach { dep ->
                depData[dep.id ?: ""] = dep.name ?: ""
            }
            // For example, a member with departmentid "7" gets the name stored under key "7", or
            // null when no department has that id.
            allData?.member_list?.forEach { member->
                member.deptName = depData[member.departmentid]
            }
            //获取总人数
            memberCount = allData?.member_list?.size
            Log.d("*********", value)
            // currData is emitted only to keep the chain going; the next step reads allData.
            Observable.just(currData)
        }?.flatMap {
            // For example, top-level departments A (id "5") and B (id "9") give name A's name and
            // firstId "5"; with no top-level departments, firstId falls back to dep_id.
            val list = allData?.dep_list?.filter { it.parentid == rootId }
            firstId = rootId
            if(isLoadAllData){//首次加载取一级部门
                if (list?.isNotEmpty() == true) {
                    name = list[0].name
                    firstId = list[0].id
                } else {
                    firstId = allData?.dep_id
                }
            } else {
                firstId = allData?.dep_id
            }
            loadSubData(firstId)
        }?.subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun loadAuthData() {
        val view = baseView as OrgView
        val map: HashMap<String, Any?> = HashMap()
        map["token"] = token
        levelData.clear()
        underMembers()?.flatMap {
            doPostNoDialog(METHOD_AUTH, JSONExtension.toJSONString(map))
        }?.flatMap {
            val value = JSONExtension.toJSONString(it)
            allData = JSONExtension.parseObject(value, OrgEntity::class.java)
            //add dept group function
            allData?.dep_list?.forEach { dep ->
                depData[dep.id ?: ""] = dep.name ?: ""
            }
            allData?.member_list?.forEach { member->
                member.deptName = depData[member.departmentid]
            }
            //获取总人数
            memberCount = allData?.member_list?.size
            Log.d("*********", value)
            Observable.just(currData)
        }?.flatMap {
            val list = allData?.dep_list?.filter { it.parentid == rootId }
            firstId = rootId
            if(isLoadAllData){//首次加载取一级部门
                if (list?.isNotEmpty() == true) {
                    name = list[0].name
                    firstId = list[0].id
                } else {
                    firstId = allData?.dep_id
                }
            } else {
                firstId = allData?.dep_id
            }
            loadSubData(firstId)
        }?.subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Shows a tree supplied by the caller without posting anything; the start level is always
     * rootId, and depData, memberCount and levelData are left as they were.
     */
    fun setData(data: OrgEntity?) {
        val view = baseView as OrgView
        Observable.just(data).map {
            firstId = rootId
            allData = data
            currData
        }.flatMap {
            loadSubData(rootId)
        }.subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }


    /**
     * Computes the level synchronously on the calling thread and wraps the filled currData in an
     * Observable.
     */
    private fun loadSubData(parentId: String?): Observable<OrgEntity> {
        val depData = allData?.dep_list?.filter { it.parentid == parentId }
        val memberData = allData?.member_list?.filter { it.departmentid == parentId }
        val deptName = allData?.dep_list?.filter { it.id == parentId }
        // Members get the parent department's name, or an empty string when parentId matches no
        // department (for example rootId).
        var deptNames: String? = if (deptName.isNullOrEmpty()) "" else deptName[0].name
        memberData?.forEach{
            it.deptName = deptNames
        }
        //遍历添加子部门人数
        depData?.forEach {
            it.memberCount = getMemberCount(it.id)
        }
        currData.dep_list = depData
        currData.member_list = memberData
        return Observable.just(currData)
    }

    /**
     * Adds the department's own members to the counts of all departments below it. For example,
     * dept 1 with 2 members, child 2 with 3 members and grandchild with 1 member gives 6. A cycle
     * in parentid links would recurse without end.
     */
    private fun getMemberCount(depId: String?):Int {
        var membersCount = 0
        val memberData = allData?.member_list?.filter { it.departmentid == depId }
        //先添加本部门成员人数
        membersCount += memberData?.size?:0
        val depData = allData?.dep_list?.filter { it.parentid == depId }
        if(!depData.isNullOrEmpty()) {
            depData.forEach {
                //递归添加子部门成员人数
                membersCount += getMemberCount(it.id)
            }
        }
        return membersCount
    }

    /**
     * 判断是否是第一级
     */
    fun isRootLevel(): Boolean? {
        // True only while no sub level has been opened through loadSub.
        return levelData.isEmpty()
    }

    @SuppressLint("CheckResult")
    fun loadSub(parentId: String?) {
        val view = baseView as OrgView
        // A null id is pushed as an empty string, which later matches no parentid.
        levelData.add(parentId ?: "")
        // loadSubData has already run on the caller's thread before subscribe, so the new thread
        // only carries the emission, which is then delivered on the main thread.
        loadSubData(parentId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun back() {
        // Pops the level being shown. For example, [5, 12] becomes [5] and level 5 is shown; [5]
        // becomes empty and firstId is shown.
        if (levelData.isNotEmpty()) levelData.removeAt(levelData.size - 1)
        val parentId = if (levelData.isNotEmpty())  levelData[levelData.size - 1] else firstId
        val view = baseView as OrgView
        loadSubData(parentId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun filter(keyWord: String?) {
        val view = baseView as OrgView
        Observable.just(keyWord ?: "").map {
            // An empty keyword rebuilds the start level the same way as loadData and empties
            // levelData.
            val data = if( TextUtils.isEmpty(keyWord) ) {
                levelData.clear()
                val list = allData?.dep_list?.filter { it.parentid == rootId }
                firstId = rootId
                if(isLoadAllData){//首次加载取一级部门
                    if (list?.isNotEmpty() == true) {
                        name = list[0].name
                        firstId = list[0].id
                    } else {
                        firstId = allData?.dep_id
                    }
                } else {
                    firstId = allData?.dep_id
                }
                loadSubData(firstId)
                currData
            } else {
                // Search results go into a new OrgEntity, so currData still holds the last browsed
                // level.
                val searchData = OrgEntity()
                val list = allData?.member_list?.filter { it.realname?.contains(keyWord ?: "") ?: false  }
                searchData.member_list = list

                val depList = allData?.dep_list?.filter { it.name?.contains(keyWord ?: "") ?: false }
                searchData.dep_list = depList
                searchData.dep_list?.forEach {
                    // Matched departments show their full recursive head count, as in a normal
                    // level.
                    it.memberCount = getMemberCount(it.id)
                }
                searchData
            }
            data
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(object : RxSubscriber<OrgEntity>() {
            override fun _onNext(t: OrgEntity?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

}
