/*
 * Shows a list of members that the caller passes in the intent extras under
 * Constants.SELECT_DATA_KEY. Tapping a row returns that member's userid under Constants.MEMBER_ID
 * with RESULT_OK and closes the screen. initView reads the extras into list before giving the list
 * to the inner adapter. The adapter binds each item's name, position, phone and head image into
 * the inner ViewHolder.
 */
package com.dalrerel.cloudcoach.client.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientSendBackItem
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

open class ClientDetailSendBackSelectMemberActivity : BaseActivity() {
    /**
     * Filled only by getData. It stays empty when the extras or the key are missing.
     */
    val list = ArrayList<ClientSendBackItem.Item>()
    /**
     * Created on first use in initView, after the activity exists, because it needs this as its
     * context.
     */
    private val adapter by lazy { Adapter(this) }
    override fun getLayoutId(): Int {
        return R.layout.ch_client_detail_select_send_back_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "选择要更换的负责人"
        // Runs before setDataList so the adapter receives the already filled list.
        getData()
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.memberList)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.memberList).adapter = adapter
       adapter.setDataList(list)
    }
    private fun getData(){
        val bundle=this.intent.extras
        if (bundle!=null){
            val data=bundle.getSerializable(Constants.SELECT_DATA_KEY)
            if (data!=null){
                // Unchecked cast, so a value under this key that is not a list throws here.
                data as ArrayList<ClientSendBackItem.Item>
                list.addAll(data)
            }
        }
    }
    inner class Adapter(context: Context) : BaseAdapter<ClientSendBackItem.Item>(context) {

        override fun getViewHolder(view: View): BaseViewHolder {
            return ViewHolder(view)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_client_send_back_select_member_list_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val dataList = dataList
            // A null item leaves the row's texts empty, and its tap returns a null id.
            val item = dataList?.get(position)
            val cacheViewHolder = holder as ViewHolder
            cacheViewHolder.contactName?.text = item?.realname
            cacheViewHolder.contactPosition?.text = item?.position_name
            cacheViewHolder.contactPhone?.text = item?.phone
            PhotoManager.instance.setGroupImage(
                context as Context,
                cacheViewHolder.protraitImage!!,
                HeadUtils.getHeadUrl(item?.head)
            )
            // The listener is set again on each bind, so a recycled row reports the item now shown
            // in it.
            cacheViewHolder.itemLayout?.setOnClickListener {
                selectMember(item?.userid)
            }
        }
    }

    /**
     * Fields are nullable because findViewById returns null when the row layout lacks the id.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        var protraitImage: ImageView? = view.findViewById(R.id.protraitImage)
        var contactName: TextView? = view.findViewById(R.id.contactName)
        var contactPosition: TextView? = view.findViewById(R.id.contactPosition)
        var contactPhone: TextView? = view.findViewById(R.id.contactPhone)
        var itemLayout: ConstraintLayout? = view.findViewById(R.id.itemLayout)
    }

    /**
     * Puts the id into a result bundle, even when it is null, then finishes so the caller gets it
     * in its result callback.
     */
    private fun selectMember(userid:String?){
        val intent=Intent()
        val bundle=Bundle()
        bundle.putString(Constants.MEMBER_ID,userid)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
