/*
 * Holds an organisation tree of departments and members fetched from the server and hands the view
 * one department level at a time through OrgView.onLoadSuccess or onLoadFail. loadData and
 * loadAuthData first run the member search, then fetch the tree into allData, pick a starting
 * department and pass it to loadSubData. loadSubData fills the shared currData that every result
 * returns. loadSub and back move through levels using the levelData stack, and filter searches
 * names across the whole tree. loadData, loadAuthData or setData has to run first, because the
 * other calls read allData.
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

class OrgStructViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Set to the name of the first top-level department, and only when loading starts there.
     */
    var name: String? = null
    companion object {
        const val METHOD = "pp.member.dep_member_all_list"
        const val METHOD_AUTH = "pp.member.dep_member_all_list_new"
        const val LIST_METHOD = "pp.member.search_member"
    }
    private var allData: OrgEntity? = null
    /**
     * Maps department id to name. Each loaded tree adds to it and nothing here clears it.
     */
    val depData = HashMap<String, String>()
    /**
     * Stack of department ids opened with loadSub and popped by back. When it is empty, the view
     * is at the starting level.
     */
    private var levelData = ArrayList<String>()
    /**
     * The starting department, which back returns to once the stack runs out.
     */
    private var firstId: String? = null
    /**
     * Every loadSubData call reuses this one instance, so each result the view gets is the same
     * object with its lists replaced.
     */
    private var currData = OrgEntity()
    var memberCount: Int? = 0
    /**
     * Departments whose parentid equals this value count as top-level.
     */
    var rootId = "0"
    /**
     * When true and top-level departments exist, loading starts at the first of them; otherwise it
     * starts at the tree's dep_id.
     */
    var isLoadAllData = true
    private var allList = ArrayList<OrgEntity.MemberListEntity>()
    private var allDepList = ArrayList<OrgEntity.DepListEntity>()

    // Loads all members and keeps them in allList
    private fun underMembers(): Observable<Any?>? {
        val params = HashMap<String, String>().apply {
            put("token", token)
        }
        // The response is serialised back to JSON and parsed as a Member list. If parsing yields
        // null, allList keeps its old contents.
        return doPostNoDialog(LIST_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.parseArray(JSONExtension.toJSONString(it), Member::class.java)?.let { members ->
                allList.clear()
                members.forEach {
                    val entity = OrgEntity.MemberListEntity()
                    entity.userid = it.id
                    entity.realname = it.name
                    entity.head = it.head
                    allList.add(entity)
                }
            }
        }
    }
    fun loadData() {
        val view = baseView as OrgView
        val params = HashMap<String, String>().apply {
            put("token", token)
        }
        levelData.clear()
        // The member search runs first and its value is ignored. If underMembers or doPostNoDialog
        // returns null, the safe calls skip the rest and neither view callback runs.
        underMembers()?.flatMap {
            doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
        }
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                allData = JSONExtension.parseObject(json, OrgEntity::class.java)
                allData?.dep_list?.forEach {
                    // A null id is stored under "" and a null name as "".
                    depData[it.id?: ""] = it.name ?: ""
                }
                allData?.member_list?.forEach {
                    // Members whose departmentid has no entry in depData get a null deptName.
                    it.deptName = depData[it.departmentid]
                }
                // This becomes null when the response has no member_list.
                memberCount = allData?.member_list?.size
                Log.d("*********", json)
                // currData is emitted only to move on to the next step, which ignores it.
                Observable.just(currData)
            }
            ?.flatMap {
                // If dep_list is null, the let receives null and takes the dep_id branch. For
                // example, with rootId "0" and a first child {id "5", name "Sales"}, firstId
                // becomes "5" and name becomes "Sales".
                allData?.dep_list?.filter { it.parentid == rootId  }.let {
                    firstId = rootId
                    if (isLoadAllData && it.isNullOrEmpty().not()) {
                        name = it!![0].name
                        firstId = it[0].id
                    } else {
                        firstId = allData?.dep_id
                    }
                    // The let evaluates to the Observable from loadSubData, so flatMap emits the
                    // starting level.
                    loadSubData(firstId)
                }
            }?.run {
                subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {

                        view.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {

                        view.onLoadFail(msg)

                    }
                })
            }

    }
    fun loadAuthData() {
        val view = baseView as OrgView
        val params = HashMap<String, String>().apply {
            put("token", token)
        }
        levelData.clear()
        // Runs the same chain as loadData, except that the tree request uses METHOD_AUTH.
        underMembers()?.flatMap {
            doPostNoDialog(METHOD_AUTH, JSONExtension.toJSONString(params))
        }
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                allData = JSONExtension.parseObject(json, OrgEntity::class.java)
                allData?.dep_list?.forEach {
                    depData[it.id?: ""] = it.name ?: ""
                }
                allData?.member_list?.forEach {
                    it.deptName = depData[it.departmentid]
                }
                memberCount = allData?.member_list?.size
                Log.d("*********", json)
                Observable.just(currData)
            }
            ?.flatMap {
                allData?.dep_list?.filter { it.parentid == rootId  }.let {
                    firstId = rootId
                    if (isLoadAllData && it.isNullOrEmpty().not()) {
                        name = it!![0].name
                        firstId = it[0].id
                    } else {
                        firstId = allData?.dep_id
                    }
                    loadSubData(firstId)
                }
            }?.run {
                subscribe(object : RxSubscriber<OrgEntity>() {
                    override fun _onNext(t: OrgEntity) {

                        view.onLoadSuccess(t)
                    }

                    override fun _onError(msg: String) {

                        view.onLoadFail(msg)

                    }
                })
            }

    }
    fun setData(data: OrgEntity?) {
        val view = baseView as OrgView
        // Replaces allData with data and always shows the children of rootId, ignoring
        // isLoadAllData. It leaves depData and levelData untouched.
        Observable.just(data).map {
            firstId = rootId
            allData = data
            currData
        }.flatMap {
            loadSubData(rootId)
        }.run {
            subscribe(object : RxSubscriber<OrgEntity>() {
                override fun _onNext(t: OrgEntity) {

                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {

                    view.onLoadFail(msg)

                }
            })
        }
    }
    /**
     * Lists one level: the direct child departments of parentId, each with a recursive member
     * count, and the members whose departmentid equals parentId. If allData is null, both lists
     * become null.
     */
    private fun loadSubData(parentId: String?): Observable<OrgEntity> {
        allData?.dep_list?.filter { it.parentid == parentId }.let {
            var deptName: String? = ""
            // filter builds new lists but keeps the same entity objects, so setting deptName here
            // also changes the members held in allData.
            allData?.member_list?.filter { it.departmentid == parentId }.let {
                allData?.dep_list?.filter {
                    it.id == parentId
                }.let {
                    if (it.isNullOrEmpty().not()) {
                        // If no department has the id parentId, deptName stays "" and the members
                        // get "".
                        deptName = it?.get(0)?.name
                    }
                }
                it?.forEach {
                    it.deptName = deptName
                }

            }
            it?.forEach {
                it.memberCount = getMemberCount(it.id)
            }
            currData.dep_list = it
            currData.member_list = allData?.member_list?.filter { it.departmentid == parentId }
            return Observable.just(currData)
        }
    }

    // Counts the members of a department including all of its sub-departments
    private fun getMemberCount(depId: String?): Int {
        // Example: A has 2 members and child B has 3, and B's child C has 1. That gives B 4 and A
        // 6. Every call rescans both lists for each department below it.
        var i = allData?.member_list?.filter { it.departmentid == depId }?.size?: 0

        allData?.dep_list?.filter { it.parentid == depId }.let {
            it?.forEach {
                i += getMemberCount(it.id)
            }
        }
        return i
    }
    fun isRootLevel(): Boolean? {
        // Returns true when no level opened by loadSub is open.
        return levelData.isEmpty()
    }
    fun loadSub(parentId: String?) {
        val view = baseView as OrgView
        // The id is pushed before loading, with null stored as "".
        levelData.add(parentId ?: "")
        loadSubData(parentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<OrgEntity>() {
                override fun _onNext(t: OrgEntity) {

                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {

                    view.onLoadFail(msg)

                }
            })
    }
    fun back() {
        if (levelData.isNotEmpty())
            levelData.removeAt(levelData.size - 1)
        // Example: the stack [A, B] pops B and shows A, while [A] pops to empty and shows firstId.
        // An empty stack stays empty and shows firstId.
        val id = if (levelData.isNotEmpty())
             levelData[levelData.size - 1]
        else
            firstId

        val view = baseView as OrgView
        loadSubData(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<OrgEntity>() {
                override fun _onNext(t: OrgEntity) {

                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {

                    view.onLoadFail(msg)

                }
            })
    }
    fun filter(keyWord:String?) {
        val view = baseView as OrgView
        Observable.just(keyWord ?: "").map {
            // A null or empty keyword restores the starting level the same way loadData picks it,
            // and empties levelData.
            if (TextUtils.isEmpty(keyWord)) {
                levelData.clear()
                allData?.dep_list?.filter { it.parentid == rootId  }.let {
                    firstId = rootId
                    if (isLoadAllData && it.isNullOrEmpty().not()) {
                        name = it!![0].name
                        firstId = it[0].id
                    } else {
                        firstId = allData?.dep_id
                    }
                    // The Observable returned here is discarded. Only its change to currData
                    // matters, and the next line returns currData.
                    loadSubData(firstId)
                }
                currData
            } else {
                val entity = OrgEntity()
                // Matching is a case-sensitive substring test, and null names never match.
                // Departments from every level can match. The results go into a new OrgEntity, so
                // currData is left unchanged.
                allData?.member_list?.filter { it.realname?.contains(keyWord ?: "") == true }.let {
                    entity.member_list = it
                }
                allData?.dep_list?.filter { it.name?.contains(keyWord ?: "") == true }.let {
                    entity.dep_list = it
                }
                entity.dep_list?.forEach {
                    // Each memberCount covers the department's whole subtree, as in loadSubData.
                    it.memberCount = getMemberCount(it.id)
                }
                entity
            }

        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<OrgEntity>() {
                override fun _onNext(t: OrgEntity) {

                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {

                    view.onLoadFail(msg)

                }
            })
    }
}
