/*
 * Backs a member picker: loadData posts a user search, parses the returned user list into allList
 * and, on success, hands it to the inner Adapter. filter narrows a snapshot of allList by name and
 * pushes the result to the same adapter. Each row's checkbox is derived from checkedUser and
 * fixedUser. A row click updates checkedUser and reports to the single SelectedChanged listener.
 * allList is locked on its own monitor because both loadData and filter touch it on worker
 * threads.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.AbstractAdapter
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SelectMemberViewModel(context: Context) : ViewModel(context) {

    companion object {
        private const val FRIENDS = 1
        private const val FANS = 2
        private const val GET_FRIEND_METHOD = "tcp.im.cloud_coach_search_user"
    }

    private var selectedChanged: SelectedChanged? = null
    /**
     * When true, checkboxes are hidden and a click only fires onAdd, without recording the user in
     * checkedUser.
     */
    private var singleSelectedMode = false

    fun setSingleSelectedMode(singleSelectedMode: Boolean) {
        this.singleSelectedMode = singleSelectedMode
    }

    //选中的用户列表
    val checkedUser = HashMap<String, User>()

    //这几个用户固定在列表中，不需要选中
    val fixedUser = HashMap<String, User>()

    /**
     * Every user parsed by loadData is appended here and nothing clears it; reads and writes go
     * through synchronized(allList).
     */
    private val allList = ArrayList<User>()

    internal val adapter = Adapter(context)

    /**
     * Only the map and the redraw change; unlike a row click, the SelectedChanged listener is not
     * told.
     */
    fun remove(userId: String) {
        checkedUser.remove(userId)
        adapter.notifyDataSetChanged()
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    fun loadData() {
        showProcess()
        val params = HashMap<String, String>()
        Im.instance.preference?.accessToken?.let {
            params["app_token"] = it
        }
        params["type"] = "1"
        params["keyword"] = ""
        val paramJson = JSONExtension.toJSONString(params)
        // The map turns the response into a String. An empty string means allList was filled, and
        // any other text is shown to the user as a toast.
        Im.instance.retrofitModule!!.post(GET_FRIEND_METHOD, paramJson)
            .map<String> {
                it?.run {
                    if (it.code == 1) {
                        try {
                            val data = it.getData() as Map<String, Any?>?
                            val users = JSONExtension.parseArray(
                                JSONExtension.toJSONString(data?.get("user_list")),
                                User::class.java
                            )
                            // The lock keeps this worker-thread append from overlapping the copy
                            // taken in filter.
                            users?.let { synchronized(allList) { allList.addAll(users) } }
                        } catch (e: Exception) {
                            // A cast or parse failure ends the map with the exception's message
                            // instead of updating the list.
                            return@map e.message
                        }
                        return@map ""
                    } else {
                        return@map "error:${it.msg}"
                    }
                } ?: context.getString(R.string.server_error)
            }
            .onErrorReturn { it.message ?: context.getString(R.string.server_error) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // Runs on the main thread; a non-empty value is treated as an error message.
                override fun onNext(t: String) {
                    hideProcess()
                    if (TextUtils.isEmpty(t)) {
                        // The adapter is given allList itself, not a copy.
                        adapter.setList(allList)
                    } else {
                        ToastUtils.alert(context, t)
                    }

                }

                override fun onError(e: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, e.message)
                }
            })
    }

    /**
     * The match is a case-sensitive substring test on realname, so users with a null realname are
     * dropped for any non-empty keyword. For example, "an" keeps "Zhang" and drops "Li".
     */
    fun filter(keyWord: String) {
        Observable.just(keyWord)
            .map {
                // The copy is taken under the lock so the loop below iterates a list that a
                // concurrent addAll cannot change.
                val snapshot = synchronized(allList) { ArrayList(allList) }
                if (TextUtils.isEmpty(it)) {
                    // An empty keyword hands back a copy of allList.
                    return@map snapshot
                }
                val list = ArrayList<User>()
                for (user in snapshot) {
                    if ((user.realname?.indexOf(it) ?: -1) == -1) {
                        continue
                    }
                    list.add(user)
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<MutableList<User>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(list: MutableList<User>) {
                    adapter.setList(list)
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    inner class Adapter : AbstractAdapter<User> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listData: MutableList<User>) : super(
            context,
            listData
        )

        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag, so only new rows pay for
         * inflation and lookups.
         */
        override fun getView(index: Int, view: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var retView: View? = view
            if (view != null) {
                holder = retView?.tag as ViewHolder
            } else {
                retView = layoutInflater.inflate(R.layout.select_user_item, null)
                holder = ViewHolder(retView)
                retView?.tag = holder
            }
            val user = list[index]
            holder.name?.text = user.realname
            (context)?.run {
                PhotoManager.setUserHead(
                    this,
                    holder.defaultHead,
                    user.avater
                )
            }
            holder.checkbox?.visibility = if (singleSelectedMode) View.GONE else View.VISIBLE
            // Fixed users always show as checked, and the next line disables their checkbox.
            holder.checkbox?.isChecked = checkedUser.containsKey(user.userid)
                    || fixedUser.containsKey(user.userid)
            holder.checkbox?.isEnabled = !fixedUser.containsKey(user.userid)
            // The click handler reads the user from this tag, so a recycled row acts on the user
            // it currently shows.
            holder.root?.tag = user
            holder.root?.setOnClickListener {
                val tagUser = it.tag as User
                // Fixed users cannot be toggled.
                if (fixedUser.containsKey(tagUser.userid)) {
                    return@setOnClickListener
                }
                if (!singleSelectedMode) {
                    if (!checkedUser.containsKey(tagUser.userid)) {
                        checkedUser.set(tagUser.userid.toString(), tagUser)
                        selectedChanged?.onAdd(tagUser)
                    } else {
                        checkedUser.remove(tagUser.userid)
                        selectedChanged?.onRemove(tagUser)
                    }
                } else {
                    // In single-select mode a click only reports the choice, and checkedUser is
                    // left unchanged.
                    selectedChanged?.onAdd(tagUser)
                }
                // The redraw refreshes every row's checkbox from the updated maps.
                notifyDataSetChanged()
            }
            return retView!!
        }
    }

    /**
     * onAdd is called after a user is put into checkedUser, or on any click in single-select mode.
     * onRemove is called after a user is removed by a click.
     */
    interface SelectedChanged {
        fun onAdd(user: User)
        fun onRemove(user: User)
    }

    /**
     * Each lookup uses !!, so inflating a layout that lacks any of these ids throws.
     */
    class ViewHolder(view: View) {
        var relationStatus: ImageView? = view.findViewById<ImageView>(R.id.relationStatus)!!
        var defaultHead: ImageView? = view.findViewById<ImageView>(R.id.defaultHead)!!
        var headContainer: FrameLayout? = view.findViewById<FrameLayout>(R.id.head_container)!!
        var name: TextView? = view.findViewById<TextView>(R.id.name)!!
        var root: View? = view.findViewById<View>(R.id.root)!!
        var checkbox: CheckBox? = view.findViewById<CheckBox>(R.id.checkbox)!!
    }
}
