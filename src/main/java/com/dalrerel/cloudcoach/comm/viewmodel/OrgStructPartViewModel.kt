/*
 * Loads an organisation tree of departments and members from the server and shows it to an OrgView
 * one department at a time. loadData or loadAuthData first runs underMembers, then posts a second
 * request whose parsed result is cached in allData. Every later call (loadSub, back, filter,
 * setData) reads only that cached tree and writes the children of one department into the shared
 * currData. levelData is a stack of the department ids the user has drilled into: loadSub pushes,
 * back pops, and firstId is the starting department that back falls back to. Every path ends in
 * onLoadSuccess or onLoadFail on the view.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class OrgStructPartViewModel(baseView: BaseView) : ViewModel(baseView) {
    private var allData: OrgEntity? = null
    /**
     * Department id to department name, filled by both loaders; a null id is stored under "" and a
     * null name as "".
     */
    val depData = HashMap<String, String>()
    private var firstId: String? = null
    /**
     * Navigation stack of ids opened through loadSub; a null id is pushed as "".
     */
    private var levelData = ArrayList<String?>()
    var name: String? = null
    /**
     * One entity reused for every level shown; loadSubData overwrites its two lists, so the view
     * receives the same object each time.
     */
    private var currData = OrgEntity()
    private var allList = ArrayList<OrgEntity.MemberListEntity>()
    private var allDepList = ArrayList<OrgEntity.DepListEntity>()
    /**
     * Size of member_list from the last server load; null when the response has no member list.
     */
    var memberCount: Int? = 0
    /**
     * parentid value that marks a top-level department; setData shows its children directly.
     */
    var rootId = "0"
    /**
     * When true, loadAuthData and an empty filter start at the first top-level department instead
     * of the server's dep_id.
     */
    var isLoadAllData = true

    fun loadData() {
        val orgView = baseView as OrgView
        val params = HashMap<Any?, Any?>()
        params["token"] = token
        // Cleared so back after a reload cannot return to ids from the previous tree.
        levelData.clear()
        // The member search runs first and the METHOD request is posted only from inside flatMap,
        // so an error in the search stops the chain before the tree is requested.
        underMembers()
                ?.flatMap { doPostNoDialog(METHOD, JSONExtension.toJSONString(params)) }
                ?.flatMap { baseResult ->
                    val json = JSONExtension.toJSONString(baseResult)
                    // The response is written to JSON and read back to turn whatever
                    // doPostNoDialog emits into an OrgEntity.
                    val entity = JSONExtension.parseObject(json, OrgEntity::class.java)
                    allData = entity
                    if (allData?.dep_list != null) {
                        for (depListEntity in allData?.dep_list!!) {
                            depData[depListEntity.id ?: ""] = depListEntity?.name ?: ""
                        }
                    }
                    if (allData?.member_list != null) {
                        for (memberListEntity in allData?.member_list!!) {
                            // Members whose departmentid is not in dep_list get a null deptName.
                            memberListEntity.deptName = depData[memberListEntity.departmentid]
                        }
                    }
                    memberCount = allData?.member_list?.size
                    Log.d("*********", json)
                    // The emitted value only moves the chain on; the next step reads allData
                    // instead.
                    Observable.just(currData)
                }
                ?.flatMap { orgEntity: OrgEntity ->
                    allData?.dep_list?.filter {
                        rootId == it.parentid
                    }
                    // Unlike loadAuthData, this path always starts at the department id given by
                    // the server.
                    firstId = allData?.dep_id
                    loadSubData(firstId)
                }

                ?.subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })
    }


    /**
     * Posts LIST_METHOD and rebuilds allList from the returned members, copying id, name and head.
     * Whether parsing yields null or a list, the map emits Unit; a null result leaves allList
     * untouched.
     */
    private fun underMembers(): Observable<Any?>? {
        val params = HashMap<Any?, Any?>()
        params["token"] = token
        return doPostNoDialog(LIST_METHOD, JSONExtension.toJSONString(params))
                ?.map { member ->
                    val memberList = JSONExtension.parseArray(JSONExtension.toJSONString(member), Member::class.java)//allMember
                            ?: return@map Unit
                    allList.clear()
                    for (memberAuthEntity in memberList) {
                        val memberListEntity = OrgEntity.MemberListEntity()
                        memberListEntity.userid = memberAuthEntity.id
                        memberListEntity.realname = memberAuthEntity.name
                        memberListEntity.head = memberAuthEntity.head
                        allList.add(memberListEntity)
                    }
                }
    }

    /**
     * Same pipeline as loadData but posts METHOD_AUTH and picks the starting department using
     * isLoadAllData.
     */
    fun loadAuthData() {
        val orgView = baseView as OrgView
        val params = HashMap<Any?, Any?>()
        params["token"] = token
        levelData.clear()
        underMembers()
                ?.flatMap { doPostNoDialog(METHOD_AUTH, JSONExtension.toJSONString(params)) }
                ?.flatMap {
                    val json = JSONExtension.toJSONString(it)
                    val entity = JSONExtension.parseObject(json, OrgEntity::class.java)
                    allData = entity
                    if (allData?.dep_list != null) {
                        for (depListEntity in allData?.dep_list!!) {
                            depData[depListEntity.id ?: ""] = depListEntity.name ?: ""
                        }
                    }
                    if (allData?.member_list != null) {
                        for (memberListEntity in allData?.member_list!!) {
                            memberListEntity.deptName = depData[memberListEntity.departmentid]
                        }
                    }
                    memberCount = allData?.member_list?.size
                    Log.d("*********", json)
                    Observable.just(currData)
                }
                ?.flatMap {
                    // Example: with rootId "0" and a department {id "5", parentid "0"}, the view
                    // starts at "5" and name takes that department's name.
                    var orgEntity = allData?.dep_list?.firstOrNull {
                        rootId == it.parentid
                    }

                    firstId = rootId
                    if (isLoadAllData && orgEntity != null){
                        name = orgEntity.name
                        firstId = orgEntity.id
                    } else {
                        firstId = allData?.dep_id
                    }

                    loadSubData(firstId)
                }

                ?.subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })
    }

    /**
     * Shows a tree supplied by the caller instead of fetching one, starting at the children of
     * rootId; firstId is set to rootId so back returns to the top.
     */
    fun setData(data: OrgEntity?) {
        val orgView = baseView as OrgView
        Observable.just(data)
                .map {
                    firstId = rootId
                    allData = data
                    currData
                }
                .flatMap { loadSubData(rootId) }
                .subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })
    }

    /**
     * Picks the direct child departments and members of parentId from allData and stores them in
     * currData. Example: departments A(id "1", parent "0") and B(id "2", parent "1"), members
     * m(dept "1") and n(dept "2"); loadSubData("1") yields departments [B] with memberCount 1 and
     * members [m] with deptName set to A's name. With no allData both lists become null.
     */
    private fun loadSubData(parentId: String?): Observable<OrgEntity> {
        var subDepData = allData?.dep_list?.filter {
            it.parentid == parentId
        }
        var subMemberData = allData?.member_list?.filter {
            it.departmentid == parentId
        }
        val name = (allData?.dep_list?.firstOrNull {
            it.id == parentId
        }).let { if (it != null) it.name else "" }
        if (subMemberData != null) {
            for (memberListEntity in subMemberData) {
                memberListEntity.deptName = name
            }
        }
        if (subDepData != null) {
            for (depListEntity in subDepData) {
                // Counts are recomputed over the whole subtree on every call.
                depListEntity.memberCount = getMemberCount(depListEntity.id)
            }
        }
        currData.dep_list = subDepData
        currData.member_list = subMemberData
        return Observable.just(currData)
    }

    // Counts members of the department and of all its sub-departments.
    private fun getMemberCount(depId: String?): Int {
        // Recurses through parentid links, so it expects them to form a tree. Example: department
        // 1 has 2 members, its child 2 has 3 and 2's child 3 has 1, so getMemberCount("1") returns
        // 2 + 3 + 1 = 6.
        var currDepMemberCount =
                allData?.member_list?.count { depId == (it.departmentid) } ?: 0

        allData?.dep_list?.filter {
            depId == it.parentid
        }?.forEach {
            currDepMemberCount += getMemberCount(it.id)
        }

        return currDepMemberCount
    }

    /**
     * True only when no loadSub level is on the stack; loadData, loadAuthData and an empty filter
     * reset it.
     */
    fun isRootLevel(): Boolean? {
        return levelData.isEmpty()
    }

    /**
     * Pushes parentId onto the stack, then shows that department's children from the cached tree.
     */
    fun loadSub(parentId: String?) {
        val orgView = baseView as OrgView
        parentId?.let {
            levelData.add(it)
        } ?: levelData.add("")
        loadSubData(parentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })
    }

    /**
     * Pops the current level and shows the one below it. With stack [a, b] it shows a; with [a] or
     * an empty stack it shows firstId.
     */
    fun back() {
        if (levelData.isNotEmpty()) {
            levelData.removeAt(levelData.size - 1)
        }
        // This local shadows the rootId property; it holds the department to show, not the
        // top-level marker.
        val rootId: String? = if (levelData.isNotEmpty()) {
            levelData[levelData.size - 1]
        } else {
            firstId
        }
        val orgView = baseView as OrgView

        loadSubData(rootId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })

    }

    fun filter(keyWord: String?) {
        val orgView = baseView as OrgView
        Observable.just(keyWord ?: "")
                .map {
                    // An empty or null keyword returns to the starting department, chosen the same
                    // way as in loadAuthData, and clears the navigation stack.
                    if (TextUtils.isEmpty(keyWord)) {
                        levelData.clear()
                        var orgEntity = allData?.dep_list?.firstOrNull {
                            rootId == it.parentid
                        }

                        firstId = rootId
                        if (isLoadAllData && orgEntity != null){
                            name = orgEntity.name
                            firstId = orgEntity.id
                        } else {
                            firstId = allData?.dep_id
                        }
                        // Refills the shared currData, which the branch then emits.
                        loadSubData(firstId)
                        currData
                    } else {
                        // A fresh entity, so the shared currData keeps the last browsed level.
                        // Matching is a case-sensitive substring test on member realname and
                        // department name across the whole tree, not only the current level.
                        val currData = OrgEntity()
                        val members = allData?.member_list?.filter {
                            it.realname?.contains(keyWord ?: "") ?: false
                        }
                        currData.member_list= members
                        val deps = allData?.dep_list?.filter {
                            it.name?.contains(keyWord ?: "") ?: false
                        }
                        currData.dep_list=deps
                        currData.dep_list?.forEach {
                            // Counts include members of sub-departments, as in the browsing view.
                            it.memberCount = getMemberCount(it.id)
                        }
                        currData
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {
                        orgView.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        orgView.onLoadFail(msg)
                    }
                })
    }

    /**
     * Server method names posted through doPostNoDialog: METHOD by loadData, METHOD_AUTH by
     * loadAuthData and LIST_METHOD by underMembers.
     */
    companion object {
        const val METHOD = "pp.user.auth_dep_member_list_android"
        const val METHOD_AUTH = "pp.member.dep_member_all_list_new"
        const val LIST_METHOD = "pp.member.search_member"
    }
}
