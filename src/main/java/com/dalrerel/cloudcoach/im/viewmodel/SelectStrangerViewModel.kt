/*
 * Searches users by keyword on the server, keeps the result in allList and shows it through the
 * inner Adapter, while filter narrows that list locally by realname. Selection lives in two maps
 * keyed by userid: checkedUser, toggled by row taps, and fixedUser, whose rows always show checked
 * and ignore taps. Each toggle is reported to the single SelectedChanged listener. In singledMode
 * checkboxes are hidden and every tap is reported as an add without being recorded. loadData has
 * to finish before filter has anything to search.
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
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SelectStrangerViewModel(context: Context) : ViewModel(context) {
    companion object {
        /**
         * Compared with User.type in getView: FRIENDS shows the relation icon disabled, FANS shows
         * it enabled, and any other type hides it.
         */
        private const val FRIENDS = 1
        private const val FANS = 2
        private const val MINE_FANS = 3
        private const val STRANGER = 4   // 陌生人
        /**
         * Method name sent to retrofitModule.post together with the JSON body built in loadData.
         */
        private const val GET_STRANGE_METHOD = "tcp.im.search_user"
    }

    /**
     * Must be non-null once rows are bound, because getView and the row click handler unwrap it
     * with !!.
     */
    internal var singledMode: Boolean? = false

    /**
     * Holds one listener at a time; addSelectedChanged replaces any earlier one.
     */
    private var selectedChanged: SelectedChanged? = null
    /**
     * Keys are userid strings; rows whose userid is here show a ticked checkbox.
     */
    val checkedUser = HashMap<String, User>()
    /**
     * Rows whose userid is a key here show checked and do nothing when tapped.
     */
    val fixedUser = HashMap<String, User>()
    /**
     * Full result of the last loadData; filter always searches this list, not what the adapter
     * currently shows.
     */
    private val allList = ArrayList<User>()

    internal val adapter = Adapter(context)

    /**
     * Passing null makes the next getView fail on its !! unwrap.
     */
    fun setSingleSelectedMode(singleSelectedMode: Boolean?) {
        this.singledMode = singleSelectedMode
    }

    fun addSelectedChanged(selectedChanged: SelectedChanged?) {
        this.selectedChanged = selectedChanged
    }

    /**
     * Unticks the user by redrawing the rows; unlike a row tap, this does not call
     * selectedChanged.
     */
    fun remove(userId: String?) {
        checkedUser.remove(userId)

        adapter.notifyDataSetChanged()
    }

    /**
     * Starts a fresh search: the old results are dropped before the request, so filter sees an
     * empty list until the response arrives.
     */
    fun loadData(keyword: String?) {
        allList.clear()
        showProcess()
        // Request parameters: app_token only when a token is stored, keyword only when non-null.
        val sb: MutableMap<String, String> = HashMap()
        val accessToken = Im.instance.preference
            ?.accessToken
        if (accessToken != null) {
            sb["app_token"] = accessToken
        }
        if (keyword != null) {
            sb["keyword"] = keyword
        }
        val jsonString: String = JSONExtension.toJSONString(sb)
        // retrofitModule has to be set before this runs, since it is unwrapped with !!.
        val mRequest = Im.instance.retrofitModule!!.post(GET_STRANGE_METHOD, jsonString)
        // The map turns each response into a String: empty means success and allList is filled,
        // anything else is the message to show.
        mRequest
                .map { response: Response<*>? ->
                    if (response == null) {
                        return@map context.getString(R.string.server_error)
                    }
                    // Code 1 is the only code handled as success; any other becomes "error:" plus
                    // msg.
                    if (response.code == 1) {
                        try {
                            // data is expected to be a map whose "list" entry is re-serialised and
                            // parsed into User objects; a failed cast or parse lands in the catch.
                            val res = response.data as Map<*, *>?
                            val list = JSONExtension.parseArray(
                                JSONExtension.toJSONString(res?.get("list")),
                                User::class.java
                            )
                            // A null parse result leaves allList empty, so the screen shows an
                            // empty list rather than an error.
                            if (list != null) {
                                allList.addAll(list)
                            }
                            ""
                        } catch (e: Exception) {
                            e.message
                        }
                    } else {
                        "error:" + response.msg
                    }
                }
                .onErrorReturn { throwable: Throwable -> throwable.message ?: context.getString(R.string.server_error) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    // Runs on the main thread. Example: a response with code 0 and msg "busy"
                    // arrives as "error:busy" and is toasted; a successful one arrives as "" and
                    // the list is shown.
                    override fun onNext(s: String?) {
                        hideProcess()
                        if (TextUtils.isEmpty(s)) {
                            adapter.setList(allList)
                        } else {
                            ToastUtils.alert(context, s)
                        }
                    }

                    // Upstream errors are already turned into strings by onErrorReturn, so they
                    // arrive through onNext instead of here.
                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Filters locally on a new thread. Example: keyword "ia" keeps a user named "Lian"; the match
     * is case-sensitive, and an empty or null keyword restores the full allList.
     */
    fun filter(keyWord: String?) {
        Observable.just(keyWord)
            .map { s ->
                if (TextUtils.isEmpty(s)) {
                    return@map allList
                }

                val select = ArrayList<User>()
                allList.forEach {
                    val realName = it.realname
                    // A null realname counts as -1, so it never matches a non-empty keyword.
                    if ((realName?.indexOf(s.toString()) ?: -1) != -1) {
                        select.add(it)
                    }
                }
                select
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<User>> {
                override fun onSubscribe(d: Disposable) {}
                // Errors are dropped, leaving the adapter's current list as it was.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun onNext(list: List<User>) {
                    adapter.setList(list)
                }
            })
    }

    inner class Adapter : AbstractAdapter<User> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listData: List<User>) : super(context, listData)

        /**
         * Reuses convertView when given, taking its ViewHolder from the view tag; otherwise
         * inflates a row and stores a new holder in the tag.
         */
        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView != null) {
                holder = convertView.tag as ViewHolder
            } else {
                convertView = layoutInflater.inflate(R.layout.select_user_item, null)
                holder = ViewHolder(convertView)
                convertView?.tag = holder
            }

            val user = list[i]
            holder.name?.text = user.realname
            context?.let {
                PhotoManager.setUserHead(it, holder.defaultHead, user.avater)
            }

            if (singledMode!!) {
                holder.checkbox?.visibility = View.GONE
            } else {
                holder.checkbox?.visibility = View.VISIBLE
            }
            // Set on every bind from the two maps, so a recycled row never keeps the checkbox
            // state of the user it showed before.
            holder.checkbox?.isChecked =
                checkedUser.containsKey(user.userid) || fixedUser.containsKey(user.userid)
            if (user.type == FRIENDS) {
                holder.relationStatus?.visibility = View.VISIBLE
                holder.relationStatus?.isEnabled = false
            } else if (user.type == FANS) {
                holder.relationStatus?.visibility = View.VISIBLE
                holder.relationStatus?.isEnabled = true
            } else {
                holder.relationStatus?.visibility = View.GONE
            }

            // The user is stored in the row's tag so the click handler reads the user currently
            // bound, not one captured by an earlier bind of a recycled view.
            holder.root?.tag = user
            holder.root?.setOnClickListener { v ->
                val user = v.tag as User
                if (fixedUser.containsKey(user.userid)) {
                    return@setOnClickListener
                }
                // In single mode nothing is stored in checkedUser, so tapping the same user again
                // reports onAdd again.
                if (singledMode!!) {
                    selectedChanged?.onAdd(user)
                } else {
                    // Multi mode toggles: first tap adds the user and calls onAdd, the next tap
                    // removes it and calls onRemove.
                    if (!checkedUser.containsKey(user.userid)) {
                        checkedUser[user.userid.toString()] = user
                        selectedChanged?.onAdd(user)
                    } else {
                        checkedUser.remove(user.userid)
                        selectedChanged?.onRemove(user)
                    }
                }
                // Redraws all rows so the checkboxes reflect the changed checkedUser.
                this.notifyDataSetChanged()
            }
            return convertView
        }
    }

    /**
     * Listener told when a row tap adds or removes a user.
     */
    interface SelectedChanged {
        fun onAdd(user: User)

        fun onRemove(user: User)
    }

    /**
     * Finds the row's views once when it is inflated; getView keeps it in the view's tag for
     * reuse.
     */
    class ViewHolder(convert: View) {
        var relationStatus: ImageView? = null
        var defaultHead: ImageView? = null
        var headContainer: FrameLayout? = null
        var name: TextView? = null
        var root: View? = null
        var checkbox: CheckBox? = null

        init {
            relationStatus = convert.findViewById(R.id.relationStatus)
            defaultHead = convert.findViewById(R.id.defaultHead)
            headContainer = convert.findViewById(R.id.head_container)
            name = convert.findViewById(R.id.name)
            root = convert.findViewById(R.id.root)
            checkbox = convert.findViewById(R.id.checkbox)
        }
    }
}
