/*
 * Drives a picker for choosing departments and members to share with. The loaders fetch the
 * department tree into allDataList, and one of them also fills allMemberList. Each loader marks
 * the entries the caller had already selected, then passes the top-level departments to
 * ShareMemberView. loadSub and goBack move through the tree by pushing and popping department ids
 * on parentList. checkClick flips an item's check state and updates ancestor departments on a
 * background thread. getSelectData and getSelectPartData reduce the checked entries so that a
 * checked department stands for its checked descendants.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.annotation.SuppressLint
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.ShareMemberPartResultView
import com.dalrerel.cloudcoach.comm.view.ShareMemberResultView
import com.dalrerel.cloudcoach.comm.view.ShareMemberView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class MemberShareViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Flat list of every loaded node: departments, plus members when a loader adds them. All tree
     * lookups filter this list by parent id.
     */
    private val allDataList = ArrayList<CommShareModel>()
    /**
     * Holds members only. loadCreatPeopleData fills it when canSelectMember is true, and
     * getMemberList reads it.
     */
    private val allMemberList = ArrayList<ShareMemberModel>()
    /**
     * Preselected items, keyed by getKey. A loaded node whose key is found here starts out
     * checked.
     */
    private val selectedData = HashMap<String, CommShareModel>()
    /**
     * Navigation stack of department ids. The last entry is the department whose children are on
     * screen, and an empty stack means the top level.
     */
    private val parentList = ArrayList<String>()
    var canSelectDept = true
    var canSelectMember = true
    var isDep_member: String? = ""

    companion object {
        const val METHOD = "pp.user.dep_list"
        const val NEW_METHOD = "pp.user.dep_list_2"
        const val METHOD_ALL = "pp.user.dep_list_all"
        const val NEW_METHOD_AUTH = "pp.user.dep_list_2_new"
    }

    /**
     * Prefixing the class name keeps a department and a member with the same id apart. For
     * example, id "5" gives different keys for a ShareDepartmentModel and a ShareMemberModel.
     */
    private fun getKey(model: CommShareModel): String {
        return model.javaClass.name + model.id
    }

    private fun initSelected(list: ArrayList<CommShareModel>) {
        list.forEach {
            val key = getKey(it)
            selectedData[key] = it
        }
    }

    fun canBack(): Boolean {
        return parentList.isNotEmpty()
    }

    fun checkClick(item: CommShareModel) {
        // The loading dialog shown here is dismissed in setDepartmentCheckStatus's _onNext, after
        // the ancestor updates finish.
        LoadingDialog.getInstance(context).show()
        item.isCheck = !item.isCheck
        setDepartmentCheckStatus(item)
    }

    /**
     * 设置有选中的节点部门
     */
    private fun setDepartmentCheckStatus(item: CommShareModel) {
        val view = this.view as ShareMemberView
        // The ancestor walk runs on a new thread, while the dialog dismissal and onCheckChange run
        // on the main thread.
        Observable.just(item)
            .map {
                val parentId = getParentId(item)
                if (!item.isCheck) {    //全选就父级全选
                    setParentCheckWithSub(parentId)
                } else {    //只要有不选中就父级不选中
                    setParentUnCheck(parentId)
                }
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<Any>() {
                override fun _onNext(t: Any?) {
                    LoadingDialog.getInstance(context).dismiss()
                    view.onCheckChange()
                }

                override fun _onError(msg: String?) {
                }
            })
    }

    private fun getParentId(item: CommShareModel): String {
        // Members hang under departmentid and departments under parentid. A null parent id becomes
        // an empty id.
        return when (item) {
            is ShareMemberModel -> item.departmentid ?: ""
            is ShareDepartmentModel -> item.parentid ?: ""
            else -> ""
        }
    }

    //先选中子集
    private fun setSubChecked(parentId: String, isCheck: Boolean) {
        // Recurses depth-first through every descendant in allDataList. Recursion ends at nodes
        // that no item names as its parent, and members take part only if they were added to
        // allDataList.
        val tempList = allDataList.filter {
            getParentId(it) == parentId
        }
        tempList.forEach {
            it.isCheck = isCheck
            setSubChecked(it.id, isCheck)
        }
    }

    //取消选中后对父级所有都不选中
    private fun setParentUnCheck(parentId: String) {
        // Finds the department whose id equals parentId, unchecks it, and continues with that
        // department's own parent until no department matches.
        val tempList = allDataList.filter {
            it is ShareDepartmentModel && it.id == parentId
        }
        tempList.forEach {
            it.isCheck = false
            setParentUnCheck(getParentId(it))
        }
    }

    //选中一个对父级判断，全选中即选中，不全选不选中
    private fun setParentCheckWithSub(parentId: String) {
        // all() on an empty child list returns true, so a department with no listed children
        // becomes checked. For example, children A checked and B unchecked give false.
        val isCheckAll = getSubList(parentId).all {
            it.isCheck
        }
        // Applies the result to the matching department and repeats one level up, so a single
        // change can ripple to the top.
        val tempList = allDataList.filter {
            it is ShareDepartmentModel && it.id == parentId
        }
        tempList.forEach {
            it.isCheck = isCheckAll
            setParentCheckWithSub(getParentId(it))
        }
    }

    /**
     * Pops before reading, so the list shown is the new top's children, or the top-level
     * departments once the stack is empty. parentList must not be empty here, or pop throws;
     * canBack reports this.
     */
    fun goBack() {
        pop()
        val view = this.view as ShareMemberView
        // No scheduler is set, so the map and the callbacks run synchronously on the calling
        // thread.
        Observable.just("").map {
            if (parentList.size == 0) {
                getTopList()
            } else {
                getSubList(getTopKey())
            }
        }.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    fun loadSub(parentId: String) {
        val view = this.view as ShareMemberView
        Observable.just(parentId).map {
            // The id is pushed before the list is built, so goBack can return from this level.
            push(parentId)
            val tempList = getSubList(parentId)
            tempList.forEach {
                if (it is ShareDepartmentModel) {
                    // whether_del becomes 0 for a department that has sub-departments, or members
                    // when members are selectable. It becomes 1 for an empty leaf.
                    val hasDepSub = getSubList(it.id).isNotEmpty()
                    val hasMember = canSelectMember && getMemberList(it.id).isNotEmpty()
                    if (hasDepSub || hasMember) {
                        it.whether_del = 0
                    } else {
                        it.whether_del = 1
                    }
                }
            }
            tempList
        }.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun loadNewData(selectedList: ArrayList<CommShareModel>) {
        val map = HashMap<String, Any?>()
        map["token"] = token
        val view = this.view as ShareMemberView
        // doPostNoDialog may return null, in which case nothing is requested and the view gets no
        // callback.
        doPostNoDialog(NEW_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            initSelected(selectedList)
            // The response is serialized back to JSON and then parsed as a list of
            // ShareDepartmentModel.
            val json = JSONExtension.toJSONString(it)
            Log.d("*****************", json)
            val topList = JSONExtension.parseArray(json, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(topList)
            allDataList.addAll(allMemberList)
            allDataList.forEach {
                if (selectedData.containsKey(getKey(it))) {
                    it.isCheck = true
                    if (it is ShareDepartmentModel) {
                    }
                }
            }
            Observable.just(getTopList())
        }?.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun loadData(selectedList: ArrayList<CommShareModel>) {
        val map = HashMap<String, Any?>()
        map["token"] = token
        val view = this.view as ShareMemberView
        doPostNoDialog(NEW_METHOD_AUTH, JSONExtension.toJSONString(map))?.flatMap {
            // selectedData is filled before the marking loop, so the caller's preselected entries
            // are matched by getKey.
            initSelected(selectedList)
            val json = JSONExtension.toJSONString(it)
            Log.d("*****************", json)
            val topList = JSONExtension.parseArray(json, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(topList)
            allDataList.forEach {
                if (selectedData.containsKey(getKey(it))) {
                    it.isCheck = true
                    if (it is ShareDepartmentModel) {
                        // A preselected department also checks all of its descendants present in
                        // allDataList.
                        setSubChecked(it.id, true)
                    }
                }
            }
            Observable.just(getTopList())
        }?.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun loadCreatPeopleData(selectedList: ArrayList<CommShareModel>) {
        val map = HashMap<String, Any?>()
        map["token"] = token
        val view = this.view as ShareMemberView
        // Unlike the other loaders, this one flattens each department's member list into
        // allMemberList and appends those members to allDataList. This lets members take part in
        // check propagation.
        doPostNoDialog(METHOD_ALL, JSONExtension.toJSONString(map))?.flatMap {
            initSelected(selectedList)
            val json = JSONExtension.toJSONString(it)
            Log.d("*****************", json)
            val topList = JSONExtension.parseArray(json, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(topList)
            allDataList.forEach {
                if (it is ShareDepartmentModel && canSelectMember) {

                    // A department whose member list is null is skipped through return@forEach.
                    allMemberList.addAll(it.member
                        ?: return@forEach)
                }
            }
            allDataList.addAll(allMemberList)
            allDataList.forEach {
                if (selectedData.containsKey(getKey(it))) {
                    it.isCheck = true
                    if (it is ShareDepartmentModel) {
                        setSubChecked(it.id, true)
                    }
                }
            }
            Observable.just(getTopList())
        }?.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>?) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    private fun getTopList(): List<CommShareModel> {
        val list = ArrayList<CommShareModel>()
        // Top-level nodes are departments with top == 1, so members never appear here.
        val topList = allDataList.filter { it is ShareDepartmentModel && it.top == 1 }
        list.addAll(topList)
        return list
    }

    private fun getMemberList(parentId: String): List<ShareMemberModel> {
        return allMemberList.filter {
            it.departmentid == parentId
        }
    }

    /**
     * Sub-departments come first, followed by the department's members when canSelectMember is
     * true.
     */
    private fun getSubList(parentId: String): List<CommShareModel> {
        val list = ArrayList<CommShareModel>()
        val subList = allDataList.filter {
            getParentId(it) == parentId && it is ShareDepartmentModel
        }
        list.addAll(subList)
        if (canSelectMember) {
            list.addAll(getMemberList(parentId))
        }
        return list
    }

    private fun push(key: String?) {
        // null is pushed as an empty entry, so the stack depth still matches the number of levels
        // entered.
        parentList.add(key ?: "")
    }

    private fun pop() {
        parentList.removeAt(parentList.size - 1)
    }

    /**
     * parentList must not be empty, or the index is -1 and the call throws.
     */
    private fun getTopKey(): String {
        return parentList[parentList.size - 1]
    }

    @SuppressLint("CheckResult")
    fun getSelectData() {
        val view = baseView as ShareMemberResultView
        Observable.just(1).map {
            //选中所有的子数据
            val checkedList = allDataList.filter { it.isCheck }
            //去除子部门
            val versionList = ArrayList<CommShareModel>()
            checkedList.forEach {
                // The placeholders give versionList the same size as checkedList, which
                // Collections.copy requires. The copy then replaces them with references to the
                // checked items.
                versionList.add(CommShareModel())
            }
            Collections.copy(versionList, checkedList)
            versionList.forEach {
                // Each checked item clears the checked descendants found in the list, so only the
                // highest checked nodes survive. For example, department D with checked members m1
                // and m2 yields just [D].
                setSubUnCheck(it.id, versionList)
            }
            val lastList = ArrayList<CommShareModel>()
            versionList.forEach {
                if (it.isCheck) {
                    lastList.add(it)
                }
            }
            lastList
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<ArrayList<CommShareModel>>() {
                override fun _onNext(t: ArrayList<CommShareModel>?) {
                    view.onSelectSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onSelectFail(msg)
                }
            })
    }

    /**
     * Performs the same reduction as getSelectData but reports through
     * ShareMemberPartResultView.onPartSelectSuccess.
     */
    fun getSelectPartData() {
        val view = baseView as ShareMemberPartResultView
        Observable.just(1).map {
            //选中所有的子数据
            val checkedList = allDataList.filter { it.isCheck }
            //去除子部门
            val versionList = ArrayList<CommShareModel>()
            checkedList.forEach {
                versionList.add(CommShareModel())
            }
            Collections.copy(versionList, checkedList)
            versionList.forEach {
                setSubUnCheck(it.id, versionList)
            }
            val lastList = ArrayList<CommShareModel>()
            versionList.forEach {
                if (it.isCheck) {
                    lastList.add(it)
                }
            }
            lastList
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<ArrayList<CommShareModel>>() {
                override fun _onNext(t: ArrayList<CommShareModel>?) {
                    view.onPartSelectSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onSelectFail(msg)
                }
            })
    }

    private fun setSubUnCheck(parentId: String, checkedList: List<CommShareModel>) {
        // Searches only the given list, so the walk stops at a descendant that is not in it. If D
        // is checked, its sub-department E is unchecked, and E's member m is checked, m stays in
        // the result.
        val tempList = checkedList.filter {
            (it is ShareDepartmentModel && it.parentid == parentId) || (it is ShareMemberModel && it.departmentid == parentId)
        }
        tempList.forEach {
            it.isCheck = false
            setSubUnCheck(it.id, checkedList)
        }
    }

}
