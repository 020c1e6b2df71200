/*
 * Lets the user pick one or more conversations from a list and reports each pick to a
 * SelectedChanged listener. loadData fetches the list from GroupManager on a new thread, then on
 * the main thread stores it in allList and shows it in the adapter. filter narrows that stored
 * list by title in the same threaded way. Each row reads selectedList and isSingleSelect when it
 * is drawn, and row clicks change selectedList, so both must change only on the main thread.
 * setSingleSelectedMode empties the selection whenever the mode changes.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.AbstractAdapter
import com.dalrerel.cloudcoach.im.db.GroupManager
import com.dalrerel.cloudcoach.im.listener.SelectedChanged
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation

open class SelectConversationViewModel(context: Context): ViewModel(context) {

    var adapter     = Adapter(context)
    private var selectedChanged     : SelectedChanged? = null
    var isSingleSelect              = true
        private set
    open var groupId                = ""
    private val groupManager        = GroupManager(context)
    /**
     * Keyed by targetId, so two conversations with the same targetId share one checked state and
     * one slot.
     */
    open val selectedList           = HashMap<String, Conversation>()
    /**
     * Filled only by loadData; filter searches this list rather than what the adapter currently
     * shows.
     */
    protected var allList: MutableList<Conversation> = ArrayList()

    /**
     * A null argument throws at the !! operator. Clearing the selection stops picks made in one
     * mode from carrying into the other, and the refresh shows or hides every checkbox. The
     * listener is not told about the entries that were cleared.
     */
    fun setSingleSelectedMode( isSingleSelect: Boolean? ){
        this.isSingleSelect = isSingleSelect!!
        selectedList.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns the live map, so changes made by the caller also change what the rows show as
     * checked.
     */
    fun getSelectedList(): MutableMap<String, Conversation> {
        return selectedList
    }

    fun addSelectedChanged(selectedChanged: SelectedChanged?){
        this.selectedChanged = selectedChanged
    }

    fun filter( keyWord: String?){

        // Copied on the calling thread before the work moves to a new thread, so a later loadData
        // does not change the list being searched.
        val snapshot = ArrayList(allList)
        Observable
            .just(keyWord)
            .map { s ->
                if (TextUtils.isEmpty(s)) snapshot else {
                    val temp = ArrayList<Conversation>()
                    for (conversation in snapshot){
                        // Case-sensitive substring match. A null title counts as empty, so it
                        // matches only when the keyword is empty, and an empty keyword is handled
                        // above anyway. For example, "Run" matches "Running club" but not "running
                        // club".
                        if ((conversation.conversationTitle ?: "").indexOf(s?: "") != -1){
                            temp.add(conversation)
                        }
                    }
                    temp
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<Conversation>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(conversations: List<Conversation>) {
                    adapter.setList(conversations)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })

    }

    /**
     * The map steps run on a new thread because of subscribeOn, and onNext runs on the main
     * thread, so allList and the adapter are only changed there.
     */
    open fun loadData(){
        Observable.just(1)
            .map { groupManager.loadList() }
            .map {
                val group = getGroup(groupId)
                val parentid = group?.parentid
                // The filtered result is not used; the full list is passed on
                it?.filter {item ->

                    item.targetId.equals(parentid, ignoreCase = true)
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<Conversation>?> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(conversations: List<Conversation>?) {
                    allList.clear()
                    // A null result leaves allList empty, so a later filter finds nothing.
                    allList.addAll(conversations.orEmpty())
                    adapter.setList(conversations)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })

    }

    class ViewHolder(view: View){
        /**
         * Each cast throws if the inflated layout lacks the id or has a view of another type
         * there.
         */
        var head        : ImageView? = view.findViewById<View>(R.id.head) as ImageView
        var name        : TextView? = view.findViewById<View>(R.id.name) as TextView
        var otherName   : TextView? = view.findViewById<View>(R.id.otherName) as TextView
        var root        : View? = view.findViewById<View>(R.id.root) as View
        var checked     : CheckBox? = view.findViewById<View>(R.id.checked) as CheckBox
    }

    inner class Adapter: AbstractAdapter<Conversation>{
        constructor(context: Context) : super(context)
        constructor(context: Context, listData: List<Conversation>) : super(context, listData)

        override fun getView(i: Int, v: View?, vg: ViewGroup?): View? {

            val holder: ViewHolder
            val contentView: View?
            if (v != null ){
                contentView = v
                holder = contentView .tag as ViewHolder
            }else{
                contentView = layoutInflater.inflate(R.layout.select_conversation_item, null)
                holder = ViewHolder(contentView)
                contentView.tag = holder
            }

            val item = list[i]
            holder .name        ?.text = item.conversationTitle
            context             ?.let {
                PhotoManager.getInstance().setGroupImage(it, holder.head, item.portraitUrl)
            }
            holder .checked      ?. isChecked = selectedList.containsKey(item.targetId)
            val visibility = if (isSingleSelect) View.GONE else View.VISIBLE
            holder .checked      ?. visibility = visibility
            // The click handler reads the conversation from this tag, so a recycled row acts on
            // the item it is now showing.
            holder .root         ?. tag = item
            holder .root         ?. setOnClickListener {
                val conversation = it.tag as Conversation
                // In single mode a click replaces the previous pick and sends onAdd again even if
                // the same row is clicked twice. The checkboxes are hidden in this mode, so no
                // refresh follows.
                if (isSingleSelect){
                    selectedList.clear()
                    selectedList[conversation.targetId] = conversation
                    selectedChanged?.onAdd(conversation)
                }else{

                    if (selectedList.containsKey(conversation.targetId)){
                        selectedList.remove(conversation.targetId)
                        selectedChanged?.onRemove(conversation)
                    }else{

                        // The check runs before the add, so at eight picks a ninth is still
                        // accepted and at nine the toast is shown. The cap is nine.
                        if (selectedList.size > 8){
                            ToastUtils.alert(context, "最多选择9个群组")
                            return@setOnClickListener
                        }

                        selectedList[conversation.targetId] = conversation
                        selectedChanged?.onAdd(conversation)
                    }
                    notifyDataSetChanged()
                }
            }
            // The else branch is needed because a recycled row may still show the label from an
            // earlier ThemeConversation.
            if( item is ThemeConversation ){
                holder.otherName?.visibility = View.VISIBLE
                holder.otherName?.text = "所属群组:${item.groupName}"
            }else{
                holder.otherName?.visibility = View.GONE
            }
            return contentView
        }
    }

}
