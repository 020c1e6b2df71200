/*
 * Lets the user apply to join a group, either with a free-text message or with a group
 * verification code. The group id comes from the intent. swipe toggles between a text fragment and
 * a code fragment, and the field fragment records which one is shown. The send button checks that
 * field to choose between requestAddGroupByText and requestAddGroupByCode on
 * SearchAndAddGroupViewModel.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.CodeVerificationFragment
import com.dalrerel.cloudcoach.im.fragment.TextVerificationFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.viewmodel.SearchAndAddGroupViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

class GroupVerificationActivity: BaseActivity(){
    /**
     * The fragment currently placed in contentView; it is null only until the first swipe.
     */
    private var fragment:Fragment?=null

    private var codeVerificationFragment: CodeVerificationFragment?=null
    private var textVerificationFragment: TextVerificationFragment?=null

    private var title:TextView?=null

    /**
     * A missing key gives an empty string; with no extras at all it stays null.
     */
    private var groupId:String?=null
    private var searchAndAddGroupViewModel:SearchAndAddGroupViewModel?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_verification_layout)
        setStatusBar()
        title=findViewById(R.id.title)
        searchAndAddGroupViewModel= SearchAndAddGroupViewModel(this)
        title?.text="申请加群"
        findViewById<TextView>(R.id.rightButton)?.text="发送"
        findViewById<ClickImageView>(R.id.add)?.visibility= View.GONE
        getData()
        // Called once with no fragment set, so the screen opens on the text form.
        swipe()
        onClick()
    }

    private fun getData(){
        var extra=intent.getExtras()
        if (extra!=null){
            groupId=extra.getString(Constants.GROUP_ID_KEY,"")
        }
    }

    /**
     * Null selects text, text selects code, and code selects text again.
     */
    private fun swipe(){
        if (fragment==null){
            switchToText()
            return
        }
        if (fragment is TextVerificationFragment){
            switchToCode()
        }else{
            switchToText()
        }
    }
    private fun switchToCode(){
        // The link label always offers the other mode.
        findViewById<TextView>(R.id.swipeVerification)?.text="没有群组验证码点这里"
        // Each fragment is created at most once and reused on later toggles, while replace runs on
        // every switch.
        if (codeVerificationFragment==null) {
            codeVerificationFragment= CodeVerificationFragment()
        }
        fragment=codeVerificationFragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentView,fragment!!)
                .commit()
    }
    private fun switchToText(){
        findViewById<TextView>(R.id.swipeVerification)?.text="我有群组验证码点这里"
        if (textVerificationFragment==null){
            textVerificationFragment=TextVerificationFragment()
        }
        fragment=textVerificationFragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentView,fragment!!)
                .commit()
    }

    private fun onClick(){
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<TextView>(R.id.rightButton)?.setOnClickListener(View.OnClickListener {
            // The type of the fragment on screen decides which request is made and whose getText
            // is read.
            var textVerification=fragment is TextVerificationFragment
            if (textVerification){
                searchAndAddGroupViewModel?.requestAddGroupByText(groupId,textVerificationFragment?.getText())
            }else{
                searchAndAddGroupViewModel?.requestAddGroupByCode(groupId,codeVerificationFragment?.getText())
            }
        })
        findViewById<TextView>(R.id.swipeVerification)?.setOnClickListener(View.OnClickListener {
            swipe()
        })
    }



}
