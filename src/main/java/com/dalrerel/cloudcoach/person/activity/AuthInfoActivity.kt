/*
 * Shows authorization details. initView creates AuthInfoViewModel with this activity as its
 * AuthInfoView and asks it to refresh. The result comes back through onLoadComplete, which hands
 * the list to bindData, or through onLoadFail, which shows the message as an alert. bindData fills
 * in the number, the validity period, and the used and remaining values, and getTimeDate turns the
 * two timestamps into dates.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.model.AuthInfoItem
import com.dalrerel.cloudcoach.person.view.AuthInfoView
import com.dalrerel.cloudcoach.person.viewmodel.AuthInfoViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView
import java.text.SimpleDateFormat
import java.util.Date

class AuthInfoActivity : BaseActivity() ,AuthInfoView{
    /**
     * Stays null until initView creates it.
     */
    private var authInfoViewModel:AuthInfoViewModel?=null
    override fun onLoadFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text ="授权信息"
        findViewById<ClickImageView>(R.id.backButton).visibility =View.VISIBLE

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Passing this makes the activity the view that receives onLoadComplete and onLoadFail, so
        // the view model is built before refreshInfo is called.
        authInfoViewModel = AuthInfoViewModel(this)
        authInfoViewModel?.refreshInfo()
    }

    override fun onLoadComplete(item: List<AuthInfoItem>?) {
        bindData(item)
    }

    private fun bindData(item: List<AuthInfoItem>?) {

        // Only the first item is shown. With no item nothing is bound, and a missing
        // begin/end time leaves the time blank.
        val authinfo = item?.firstOrNull() ?: return
        val startDate = authinfo?.begintime?.toLong()
        val endDate = authinfo?.endtime?.toLong()
        findViewById<SmallTextView>(R.id.authNumValue).text = authinfo?.authnum
        // The period is the begin date and the end date joined by an em dash. Both dates use
        // getTimeDate's format.
        findViewById<SmallTextView>(R.id.authTimeValue).text = if (startDate != null && endDate != null) getTimeDate(startDate)+ "—"+ getTimeDate(endDate) else ""
        findViewById<SmallTextView>(R.id.authUseValue).text = authinfo!!.use
        findViewById<SmallTextView>(R.id.authRemainValue).text = authinfo!!.remain.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_auth_info
    }

    private fun getTimeDate(value:Long):String{
        var value = value
        // A ten-digit value is read as seconds and scaled to milliseconds, so 1700000000 becomes
        // 1700000000000. A thirteen-digit value, or any other length, is used unchanged as
        // milliseconds.
        if (value.toString().length == 10) {
            value *= 1000 //秒级时间戳转为毫秒
        }
        val date = Date(value)
        // The pattern writes year, month and day followed by the Chinese unit characters. It
        // formats in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        return sdf.format(date)
    }
}
