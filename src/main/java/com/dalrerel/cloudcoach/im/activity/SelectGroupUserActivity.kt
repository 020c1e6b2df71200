/*
 * Lets the user pick one member of a group conversation and hands that member back to the calling
 * screen as the activity result. onCreate reads the Conversation from the intent, then loadData
 * queries the local GroupUser table on a background thread for that group's members other than the
 * current user, converts them to User and, on the main thread, adds them to allUserList and shows
 * them. Every edit of the search box cancels the previous filter run and filters a snapshot of
 * allUserList by name. Tapping a row returns that User under SELECT_USER_KEY with RESULT_OK and
 * closes the screen.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.AbstractAdapter
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import java.sql.SQLException

/**
 * 群发布的消息，选择需要提醒的群成员
 */
class SelectGroupUserActivity : BaseActivity() {

    private var title:TextView? = null

    /**
     * Full, unfiltered member list. It only ever grows, in loadData's onNext, and filter() works
     * on copies of it so the list can be rebuilt when the keyword is cleared.
     */
    private val allUserList = mutableListOf<User>()
    private var adapter:Adapter? = null
    /**
     * Set by getData from the launch extras. Its targetId is the group id that loadData queries.
     */
    private var conversation:Conversation? = null
    /**
     * Subscription of the latest filter run, kept so the next keystroke can cancel it before its
     * older result reaches the adapter.
     */
    private var filterDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.select_group_user_layout);
        setStatusBar()
        // Must run before loadData, which reads conversation.targetId.
        getData()
        title = findViewById(R.id.title) as TextView?
        if (title != null) {
            title!!.text = "选择要提醒的人"
        }

        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.INVISIBLE

        // Created before loadData so the main-thread onNext has an adapter to fill. Every call
        // goes through adapter?., so results arriving while it is null would be dropped.
        adapter = Adapter(this)
        findViewById<ListView>(R.id.list)?.adapter = adapter
        loadData()

        findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {

                }

                override fun onTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                ) {

                }

                override fun afterTextChanged(editable: Editable) {

                    // The clear button is shown only while the box holds text.
                    var visible = View.VISIBLE
                    if (editable.toString().isEmpty()) {
                        visible = View.GONE
                    }
                    findViewById<ImageView>(R.id.deleteButton)?.visibility = visible
                    // An empty keyword makes filter() restore the whole member list.
                    filter(editable.toString())
                }

            }
        )
        onClick()
    }

    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            // If the key is absent, conversation stays null and the group id falls back to an
            // empty string.
            conversation = extras.getParcelable(Constants.CONVERSATION) as Conversation?
        }

    }

    private fun loadData() {

        val groupId = conversation?.targetId ?: ""
        Observable.just(groupId)
                .map {
                    // Runs on a new thread because of subscribeOn. The query excludes the current
                    // user's own row, so they are never offered as a choice.
                    try {
                        // The !! calls throw NullPointerException when no preference or database
                        // manager is available. That is not a SQLException, so it reaches onError,
                        // which ignores it, and the list stays empty.
                        val preferenceHelper = Im.instance.getPreference()!!
                        val selfId = preferenceHelper.userId

                        val list = mutableListOf<GroupUser>()
                        val dataBaseHelper = Im.instance.getDataBaseManager()!!
                        val groupUserDao = dataBaseHelper.getDao(GroupUser::class.java)
                        val queryBuilder =
                                groupUserDao.queryBuilder().where().eq("groupid", it)
                                        .and()
                                        .ne("userId", selfId)
                        val objectList = queryBuilder.query()
                        // Only objects that really are GroupUser are kept from the query result.
                        for (obj in objectList) {
                            if (obj is GroupUser) {
                                list.add(obj)
                            }
                        }
                        list
                    } catch (ex: SQLException) {
                        ex.printStackTrace()
                        mutableListOf<GroupUser>()
                    }


                }
                .map {
                    // Converted users are also appended to allUserList in onNext, on the main
                    // thread; it is the base that filter() searches.
                    val list = ConvertUtils.GroupUserToUser(this, it)
                    list
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<List<User>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: List<User>) {
                        // Observable.just emits once, so this runs a single time. The users are
                        // appended to the search base and also become the visible list.
                        allUserList.addAll(t)
                        adapter?.setList(t)
                    }

                    override fun onError(e: Throwable) {

                    }

                })

    }

    /**
     * 搜索结果
     */
    private fun filter(keyWord: String) {

        // Cancelling here means the earlier run's onNext never fires, so a slower, older search
        // cannot overwrite newer results.
        filterDisposable?.dispose()
        // Snapshot taken on the main thread, where allUserList is filled.
        val users = allUserList.toList()
        Observable.just(keyWord)
                .map {

                    // An empty keyword returns the whole snapshot unchanged.
                    if (TextUtils.isEmpty(keyWord)) {
                        return@map users
                    }

                    val list = mutableListOf<User>()
                    for (item in users) {
                        var removeFlag = true
                        // Case-sensitive substring match. Keyword "an" on realname "Dan" gives
                        // index 1 and keeps the user, while a null realname yields -1 and drops
                        // the user.
                        if ((item.realname?.indexOf(keyWord) ?: -1) != -1) {
                            removeFlag = false
                        }

                        if (!removeFlag) {
                            list.add(item)
                        }
                    }
                    list
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<List<User>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Saved so the next call to filter() can dispose this run.
                        filterDisposable = d
                    }

                    override fun onNext(t: List<User>) {
                        adapter?.setList(t)
                    }

                    override fun onError(e: Throwable) {

                    }

                })

    }

    private fun onClick() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener({
            finish()
        })

        findViewById<ImageView>(R.id.deleteButton)?.setOnClickListener(
            {
                findViewById<EditText>(R.id.editSearch)?.setText("")
            }
        )
    }

    /**
     * An inner class, so rows can call setSelectResult and use the activity as context for loading
     * avatars.
     */
    inner private class Adapter : AbstractAdapter<User> {

        constructor(_context: Context) : super(_context)

        constructor(_context: Context, _list: List<User>) : super(
                _context,
                _list
        )

        override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {

            var rowView: View? = null
            var holder: ViewHolder? = null
            // A recycled row already carries its ViewHolder in its tag. A new row is inflated and
            // tagged with a fresh holder.
            if (convertView != null) {
                rowView = convertView
                holder = convertView.tag as ViewHolder
            } else {
                rowView = layoutInflater.inflate(R.layout.select_group_user_item, null)
                holder = ViewHolder(rowView)
                rowView?.tag = holder
            }
            val model = this.list[position]
            holder.name?.text = model.realname
            PhotoManager.setUserHead(this@SelectGroupUserActivity, holder.head, model.avater)

            // The bound User is stored on the row itself, and the listener reads it back from the
            // tag. A recycled row therefore returns the user it currently shows.
            holder.root?.setTag(model)
            holder.root?.setOnClickListener() {

                val item = it.getTag() as User
                setSelectResult(item)
            }

            return rowView ?: View(context)
        }

    }

    /**
     * Caches the three child views of a row. The casts throw if the item layout lacks any of these
     * ids.
     */
    internal class ViewHolder(view: View) {
        var head: ImageView? = null
        var name: TextView? = null
        var root: View? = null
         init {
            this.head = view.findViewById(R.id.head) as ImageView
            this.name = view.findViewById(R.id.name) as TextView
            this.root = view.findViewById(R.id.root) as View
        }
    }

    /**
     * putSerializable requires User to be Serializable. The caller reads it back from the result
     * extras with SELECT_USER_KEY.
     */
    private fun setSelectResult(user: User?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(SELECT_USER_KEY,user)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        val SELECT_USER = 678
        val SELECT_USER_KEY = "select_user_key"
    }

}
