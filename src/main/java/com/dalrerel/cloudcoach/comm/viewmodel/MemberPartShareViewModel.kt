/*
 * Drives a drill-down picker over a department tree and its members. One of three loaders posts
 * the token to a server method, flattens the reply into allDataList, marks items already chosen
 * and hands the top-level departments to the ShareMemberView. loadSub and goBack walk the tree
 * with parentList as a stack of entered department ids. checkClick flips one item and adjusts its
 * ancestor departments on a worker thread. getSelectData or getSelectPartData then reduce the
 * checked items to the outermost ones for a result view; all these methods read the same lists, so
 * they return nothing useful until a loader has filled them.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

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

class MemberPartShareViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Flat list of every department and, after loadCreatPeopleData, every member; tree links come
     * from comparing ids through getParentId, not from nesting.
     */
    private val allDataList: ArrayList<CommShareModel> = ArrayList()
    /**
     * Filled only by loadCreatPeopleData when canSelectMember is true, and read by getMemberList.
     */
    private val allMemberList: ArrayList<ShareMemberModel> = ArrayList()
    /**
     * Items chosen before the picker opened, keyed by getKey; initSelected only adds, so entries
     * from an earlier load remain.
     */
    private val selectedData: HashMap<String, CommShareModel> = HashMap()
    /**
     * Stack of department ids entered through loadSub; the last entry is the department whose
     * children are on screen, and an empty stack means the top level.
     */
    private val parentList = ArrayList<String>()
    /**
     * When false, members are left out of sub lists, out of member extraction in
     * loadCreatPeopleData and out of the whether_del check.
     */
    var canSelectMember = true//是否可以选成员
    var canSelectDept = true//是否可以选部门
    var isDep_member = ""

    /**
     * Server method names passed to doPostNoDialog: loadNewData uses NEW_METHOD, loadData uses
     * NEW_METHOD_AUTH and loadCreatPeopleData uses METHOD_ALL.
     */
    companion object {
        const val METHOD = "pp.user.dep_list"
        const val METHOD_ALL = "pp.user.dep_list_all"
        const val NEW_METHOD = "pp.user.dep_list_2"
        const val NEW_METHOD_AUTH = "pp.user.auth_dep_list_android"
    }

    /**
     * Prefixing the runtime class name keeps a department and a member with the same id apart,
     * e.g. id "7" yields different keys for ShareDepartmentModel and ShareMemberModel.
     */
    private fun getKey(commShareModel: CommShareModel): String {
        return commShareModel.javaClass.name + commShareModel.id
    }

    private fun initSelected(list: ArrayList<CommShareModel>) {
        for (item in list) {
            selectedData[getKey(item)] = item
        }
    }

    fun canBack(): Boolean {
        return parentList.size > 0
    }

    /**
     * Flips the item at once and shows the loading dialog; setDepartmentCheckStatus updates
     * ancestors and dismisses it. Descendants of a department are not changed here.
     */
    fun checkClick(item: CommShareModel) {
        LoadingDialog.getInstance(context).show()
        item.isCheck = !item.isCheck
        setDepartmentCheckStatus(item)
    }

    private fun setDepartmentCheckStatus(item: CommShareModel) {
        val view = view as ShareMemberView
        // Runs on a new thread and delivers to the main thread. If the item has just been checked,
        // every ancestor department is cleared; if it has just been cleared, each ancestor becomes
        // checked only when all its children are.
        Observable.just(item).map { _: CommShareModel ->
            val pid = getParentId(item)
            if (!item.isCheck) {
                setParentCheckWithSub(pid)
            } else {
                setParentUnCheck(pid)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<Any>() {
                override fun _onNext(t: Any) {
                    LoadingDialog.getInstance(context).dismiss()
                    view.onCheckChange()
                }

                override fun _onError(msg: String) {
                }
            })
    }

    /**
     * Returns the containing department's id: departmentid for a member, parentid for a
     * department, and an empty string for other types or a null id, so callers compare without
     * null checks.
     */
    private fun getParentId(item: CommShareModel): String {
        val pid = when (item) {
            is ShareMemberModel -> {
                item.departmentid
            }
            is ShareDepartmentModel -> {
                item.parentid
            }
            else -> {
                ""
            }
        }
        return pid ?: ""
    }

    /**
     * Depth first: finds items whose parent id equals pid, sets them, and recurses with each
     * item's own id, so a preselected department shows its whole subtree checked.
     */
    private fun setSubChecked(pid: String, isCheck: Boolean) {
        val subList = allDataList.filter { item -> getParentId(item) == pid }
        for (item in subList) {
            item.isCheck = isCheck
            setSubChecked(item.id, isCheck)
        }
    }

    /**
     * Walks upward, clearing the department whose id matches and continuing with its parent; it
     * stops once no department has the id, as at the top or for an empty id.
     */
    private fun setParentUnCheck(pid: String) {
        val parentList = allDataList.filter { item -> item is ShareDepartmentModel && item.id == pid }
        for (item in parentList) {
            item.isCheck = false
            setParentUnCheck(getParentId(item))
        }
    }

    /**
     * Recomputes a department from its direct children and repeats for each ancestor. all() is
     * true on an empty list, so a department with no children becomes checked. Example: A holds m1
     * checked and m2 unchecked, so A is cleared, then A's parent is recomputed.
     */
    private fun setParentCheckWithSub(pid: String) {
        val isCheck: Boolean = getSubList(pid).all { item -> item.isCheck }
        val parentList =
            allDataList.filter { item -> item is ShareDepartmentModel && item.id == pid }
        for (item in parentList) {
            item.isCheck = isCheck
            setParentCheckWithSub(getParentId(item))
        }
    }

    /**
     * Pops the current department and shows the parent level: the top list if the stack is now
     * empty, else the children of the new last entry. The stack must not be empty, which canBack
     * reports. Example: after loadSub("A") and loadSub("B") the stack is [A, B]; goBack leaves [A]
     * and shows A's children.
     */
    fun goBack() {
        pop()
        val view = view as ShareMemberView
        Observable.just("").map { _: String ->
            if (parentList.size == 0) getTopList() else getSubList(getTopKey())
        }.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)

            }
        })
    }

    /**
     * Records pid on the stack, lists its children, and sets whether_del on each child department
     * to 0 if it has sub departments or selectable members and to 1 if not.
     */
    fun loadSub(pid: String?) {
        val view = view as ShareMemberView
        Observable.just(pid).map { _: String? ->
            push(pid)
            val subList = getSubList(pid)
            subList.forEach { item ->
                if (item is ShareDepartmentModel) {
                    val hasSub = getSubList(item.id).isNotEmpty()
                    val hasMember = canSelectMember && getMemberList(item.id).isNotEmpty()
                    if (hasSub || hasMember) {
                        item.whether_del = 0
                    } else {
                        item.whether_del = 1
                    }
                }
            }
            subList
        }.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Parses the reply as a department list that replaces allDataList. No members are extracted,
     * so allMemberList stays empty and sub lists hold departments only. Preselected items are
     * checked without touching their descendants.
     */
    fun loadNewData(selectedList: ArrayList<CommShareModel>) {
        val param = HashMap<String, Any?>()
        param["token"] = token
        val view = this.view as ShareMemberView
        doPostNoDialog(NEW_METHOD, JSONExtension.toJSONString(param))?.flatMap { t ->
            initSelected(selectedList)
            val string = JSONExtension.toJSONString(t)
            Log.d("*****************", string)
            val list: MutableList<ShareDepartmentModel> =
                JSONExtension.parseArray(string, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(list as Collection<CommShareModel>)
            allDataList.addAll(allMemberList as Collection<CommShareModel>)
            for (item in allDataList) {
                if (selectedData.containsKey(getKey(item))) {
                    item.isCheck = true
                    var isDepar = item is ShareDepartmentModel
                }
            }
            Observable.just(getTopList())
        }?.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Stores departments only; a preselected department also checks every descendant through
     * setSubChecked.
     */
    fun loadData(selectedList: ArrayList<CommShareModel>) {
        val param = HashMap<String, Any?>()
        param["token"] = token
        val view = this.view as ShareMemberView
        doPostNoDialog(NEW_METHOD_AUTH, JSONExtension.toJSONString(param))?.flatMap { t ->
            initSelected(selectedList)
            val string = JSONExtension.toJSONString(t)
            Log.d("*****************", string)
            val list: MutableList<ShareDepartmentModel> =
                JSONExtension.parseArray(string, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(list as Collection<CommShareModel>)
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
            override fun _onNext(t: List<CommShareModel>) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Also copies each department's member list into allMemberList when canSelectMember is true
     * and appends the members to allDataList, so members take part in checking and selection.
     * Preselected departments check their subtree.
     */
    fun loadCreatPeopleData(selectedList: ArrayList<CommShareModel>) {
        val param = HashMap<String, Any?>()
        param["token"] = token
        val view = this.view as ShareMemberView
        doPostNoDialog(METHOD_ALL, JSONExtension.toJSONString(param))?.flatMap { t ->
            initSelected(selectedList)
            val string = JSONExtension.toJSONString(t)
            Log.d("*****************", string)
            val list: MutableList<ShareDepartmentModel> =
                JSONExtension.parseArray(string, ShareDepartmentModel::class.java)
            allDataList.clear()
            allMemberList.clear()
            allDataList.addAll(list as Collection<CommShareModel>)
            for (item in allDataList) {
                if (item is ShareDepartmentModel && canSelectMember) {
                    val member: List<ShareMemberModel>? = item.member
                    if (member != null) {
                        allMemberList.addAll(member as Collection<ShareMemberModel>)
                    }
                }
            }
            allDataList.addAll(allMemberList as Collection<CommShareModel>)
            for (item in allDataList) {
                if (selectedData.containsKey(getKey(item))) {
                    item.isCheck = true
                    if (item is ShareDepartmentModel) {
                        setSubChecked(item.id, true)
                    }
                }
            }
            Observable.just(getTopList())
        }?.subscribe(object : RxSubscriber<List<CommShareModel>>() {
            override fun _onNext(t: List<CommShareModel>) {
                view.onLoadSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }


    /**
     * Root departments are those with top == 1; members are never returned here.
     */
    private fun getTopList(): List<CommShareModel> {
        val result = ArrayList<CommShareModel>()
        val topList = allDataList.filter { model -> model is ShareDepartmentModel && model.top == 1 }
        result.addAll(topList)
        return result
    }

    private fun getMemberList(pid: String?): List<ShareMemberModel> {
        val memberList = allMemberList.filter { member -> member.departmentid == pid }
        return memberList
    }

    /**
     * Direct children of pid: sub departments first, then that department's members when
     * canSelectMember is true.
     */
    private fun getSubList(pid: String?): List<CommShareModel> {
        val result = ArrayList<CommShareModel>()
        val subList = allDataList.filter { model ->
            getParentId(model) == pid && model is ShareDepartmentModel
        }
        result.addAll(subList)
        if (canSelectMember) {
            val memberList = getMemberList(pid)
            result.addAll(memberList)
        }
        return result
    }

    /**
     * Null becomes an empty string, so the stack holds only non-null keys.
     */
    private fun push(key: String?) {
        parentList.add(key ?: "")
    }

    private fun pop() {
        parentList.removeAt(parentList.size - 1)
    }

    private fun getTopKey() = parentList.get(parentList.size - 1)

    /**
     * Runs on a worker thread. Collections.copy needs a destination at least as long as the
     * source, hence the placeholders, and it copies references, so setSubUnCheck clears isCheck on
     * the same objects held in allDataList. Example: A checked, its child department B checked and
     * B's member m1 checked gives [A]; if B were unchecked, m1 would stay in the result.
     */
    fun getSelectData() {
        val baseView = this.baseView as ShareMemberResultView
        Observable.just(1).map {
            val checkedList = allDataList.filter { item -> item.isCheck }
            val copyList = ArrayList<CommShareModel>()
            for (item in checkedList) {
                copyList.add(CommShareModel())
            }
            Collections.copy(copyList, checkedList)
            copyList.forEach { item -> setSubUnCheck(item.id, copyList) }
            val result = copyList.filter { item -> item.isCheck }.toCollection(ArrayList())
            return@map result
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<ArrayList<CommShareModel>>() {
                override fun _onNext(t: ArrayList<CommShareModel>) {
                    baseView.onSelectSuccess(t)
                }

                override fun _onError(msg: String) {
                    baseView.onSelectFail(msg)
                }
            })
    }

    /**
     * Same reduction as getSelectData, but the result goes to onPartSelectSuccess.
     */
    fun getSelectPartData() {
        val baseView = this.baseView as ShareMemberPartResultView
        Observable.just(1).map {
            val checkedList = allDataList.filter { item -> item.isCheck }
            val copyList = ArrayList<CommShareModel>()
            for (item in checkedList) {
                copyList.add(CommShareModel())
            }
            Collections.copy(copyList, checkedList)
            copyList.forEach { item -> setSubUnCheck(item.id, copyList) }
            val result = copyList.filter { item -> item.isCheck }.toCollection(ArrayList())
            return@map result
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<ArrayList<CommShareModel>>() {
                override fun _onNext(t: ArrayList<CommShareModel>) {
                    baseView.onPartSelectSuccess(t)
                }

                override fun _onError(msg: String) {
                    baseView.onSelectFail(msg)
                }
            })
    }

    /**
     * Clears every item in checkedList below pid, descending only through items in that list;
     * departments match by parentid, members by departmentid.
     */
    private fun setSubUnCheck(pid: String, checkedList: List<CommShareModel>) {
        val subList = checkedList.filter { item ->
            return@filter item is ShareDepartmentModel && item.parentid == pid
                    || item is ShareMemberModel && item.departmentid == pid
        }
        subList.forEach { item ->
            item.isCheck = false
            setSubUnCheck(item.id, checkedList)
        }
    }
}
