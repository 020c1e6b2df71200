/*
 * Confirms whether a group being created is open or private and returns the choice to the caller.
 * The right button calls setSelectOpennear, which stores 1 if openRadio is checked and 0 otherwise
 * under Constants.OPENEAR, sets RESULT_OK and finishes. Back just finishes without setting a
 * result.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.widget.ClickImageView

 class SetGroupOpennessActivity : BaseActivity(){

     private var title:TextView? = null
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_set_group_openness);
        title = findViewById(R.id.title) as TextView?
        setStatusBar()
        title?.setText("创建群组")

        findViewById<TextView>(R.id.rightButton)?.visibility = View.VISIBLE
         findViewById<ClickImageView>(R.id.add)?.visibility = View.GONE
         findViewById<TextView>(R.id.rightButton)?.text = "确定"

         val promptBuilder = StringBuilder()
                 .append("<b>提示：</b>")
                 .append("若您设置为【开放】,则企业成员可查找到该群组，并申请加入;")
                 .append("若您设置为【私享】则企业内部其他成员无法查找到该群，仅能通过扫描群二维码加入。")
                 // Html.fromHtml turns the <b> tag into bold text in the prompt.
                 findViewById<TextView>(R.id.promptTv)?.setText(Html.fromHtml(promptBuilder.toString()))
         onClick()
    }

     fun onClick() {

         findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
             finish()
         }
         findViewById<TextView>(R.id.rightButton)?.setOnClickListener {
             setSelectOpennear()
         }
     }

     /**
      * The default argument is evaluated when the button is tapped, so it reflects the current
      * radio state. An unchecked openRadio gives 0, and the !! throws if the layout has no
      * openRadio.
      */
     private fun setSelectOpennear(open:Int = if (findViewById<RadioButton>(R.id.openRadio)?.isChecked!!) 1 else 0) {
         val intent = Intent()
         val bundle = Bundle()
         bundle.putInt(Constants.OPENEAR,open)
         intent.putExtras(bundle)
         setResult(Activity.RESULT_OK, intent)
         finish()
     }
}
