package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.SystemMessageListActivity
import com.dalrerel.cloudcoach.im.db.CommGroupManager
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage

/**
 * The message centre's categories (the system conversations), each with its unread count; a row opens the
 * category's message list.
 */
class SystemMessageFragment : BaseFragment() {
    private val dataList = ArrayList<Conversation>()
    private val counts = HashMap<String, String?>()
    private var recommendContent: String? = null
    private val adapter = Adapter()

    override fun getLayoutId(): Int {
        return R.layout.system_message_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val list = view?.findViewById<ListView>(R.id.list) ?: return
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> open(dataList[position]) }
    }

    fun setDataList(list: List<Conversation>?) {
        dataList.clear()
        list?.let { dataList.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    /** The unread counts per category, as the server gives them; recommendContent is the latest recommendation. */
    fun setMessageListCount(
        project: String?, task: String?, res: String?, invoice: String?, recommend: String?, clue: String?,
        recommendContent: String?, comment: String?, station: String?, client: String?, announce: String?,
        clock: String?, schedule: String?, summery: String?, at: String?
    ) {
        counts[CommGroupManager.SYSTEM_PROJECT_ID] = project
        counts[CommGroupManager.SYSTEM_TASK_ID] = task
        counts[CommGroupManager.SYSTEM_RES_ID] = res
        counts[CommGroupManager.SYSTEM_INVOICE_ID] = invoice
        counts[CommGroupManager.SYSTEM_RECOMMEND_ID] = recommend
        counts[CommGroupManager.SYSTEM_CLUE_ID] = clue
        counts[CommGroupManager.SYSTEM_COMMENT_ID] = comment
        counts[CommGroupManager.SYSTEM_STATION_ID] = station
        counts[CommGroupManager.SYSTEM_CLIENT_ID] = client
        counts[CommGroupManager.SYSTEM_ANNOUNCE_ID] = announce
        counts[CommGroupManager.SYSTEM_CLOCK_ID] = clock
        counts[CommGroupManager.SYSTEM_SCHEDULE_ID] = schedule
        counts[CommGroupManager.SYSTEM_SUMMERY_ID] = summery
        counts[CommGroupManager.SYSTEM_AT_ID] = at
        this.recommendContent = recommendContent
        adapter.notifyDataSetChanged()
    }

    private fun open(conversation: Conversation) {
        val context = requireActivity()
        when (conversation.targetId) {
            CommGroupManager.SYSTEM_PROJECT_ID -> IntentUtils.gotoProjectList(context)
            CommGroupManager.SYSTEM_TASK_ID -> IntentUtils.gotoTaskMessageList(context)
            CommGroupManager.SYSTEM_RES_ID -> IntentUtils.gotoResMessageList(context)
            CommGroupManager.SYSTEM_INVOICE_ID -> IntentUtils.gotoInvoiceList(context)
            CommGroupManager.SYSTEM_RECOMMEND_ID -> IntentUtils.gotoRecommendList(context)
            CommGroupManager.SYSTEM_CLUE_ID -> IntentUtils.gotoClueMessageList(context)
            CommGroupManager.SYSTEM_COMMENT_ID -> IntentUtils.gotoCommentMessageList(context)
            CommGroupManager.SYSTEM_STATION_ID -> IntentUtils.gotoStationMessageList(context)
            CommGroupManager.SYSTEM_CLIENT_ID -> IntentUtils.gotoClientMessageList(context)
            CommGroupManager.SYSTEM_ANNOUNCE_ID -> IntentUtils.gotoAnnounceMessageList(context)
            CommGroupManager.SYSTEM_CLOCK_ID -> IntentUtils.gotoClockMessageList(context)
            CommGroupManager.SYSTEM_SCHEDULE_ID -> IntentUtils.gotoScheduleMessageList(context)
            CommGroupManager.SYSTEM_SUMMERY_ID -> IntentUtils.gotoSummeryMessageList(context)
            CommGroupManager.SYSTEM_AT_ID -> IntentUtils.gotoAtMessageList(context)
            else -> {
                val bundle = Bundle()
                bundle.putParcelable(Constants.CONVERSATION, conversation)
                IntentUtils.startActivity(context, bundle, SystemMessageListActivity::class.java)
            }
        }
    }

    private inner class Adapter : BaseAdapter() {
        override fun getCount() = dataList.size

        override fun getItem(position: Int) = dataList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.system_message_item, parent, false)
            val conversation = dataList[position]
            view.findViewById<TextView>(R.id.name).text = conversation.conversationTitle
            view.findViewById<TextView>(R.id.content).text =
                if (conversation.targetId == CommGroupManager.SYSTEM_RECOMMEND_ID && !recommendContent.isNullOrEmpty() && recommendContent != "null") recommendContent
                else (conversation.latestMessage as? TextMessage)?.content ?: ""
            // The server's count where it gives one, else the local unread count.
            val count = counts[conversation.targetId]?.takeIf { it.isNotEmpty() && it != "null" }
                ?: conversation.unreadMessageCount.toString()
            val countView = view.findViewById<TextView>(R.id.count)
            countView.text = count
            countView.visibility = if (count == "0") View.GONE else View.VISIBLE
            return view
        }
    }
}
