/*
 * Shows a non-cancelable, centred dialog with the permission protocol text, in which every
 * occurrence of the two bracketed document titles becomes a tappable link to its URL from
 * Constants. Agreeing posts Event.ContinueApp on the default EventBus and stores
 * "permission_value" as "1" in Preference. Disagreeing posts Event.QuitApp. Both buttons dismiss
 * the dialog first. Tapped links open WAppActivity with the URL instead of using the URLSpan
 * default.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.activity.WAppActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

class PermissionProtocolDialog(context: Context) : Dialog(context) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val inflater = LayoutInflater.from(getContext())
    val v = inflater.inflate(R.layout.ch_permission_protocol_dialog, null)
    val disagreeButton = v.findViewById<View>(R.id.disagreeButton)
    val agreeButton = v.findViewById<View>(R.id.agreeButton)
    val txtContent = v.findViewById<TextView>(R.id.txtContent)
    val ss = SpannableString(context.resources.getString(R.string.permission_protocol))
    setLink(ss, "《用户协议》", Constants.XY_URL)
    setLink(ss, "《隐私政策》", Constants.SYS_URL)
    // Back presses and taps outside the dialog are ignored, so the user must pick one of the two
    // buttons.
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    txtContent.text = ss
    // LinkMovementMethod is what makes the spans respond to taps.
    txtContent.movementMethod = LinkMovementMethod.getInstance()
    disagreeButton.setOnClickListener {
      dismiss()
      EventBus.getDefault().post(Event.QuitApp())
    }

    agreeButton.setOnClickListener {
      dismiss()
      EventBus.getDefault().post(Event.ContinueApp())
      Preference.getInstance(context).put("permission_value", "1");
    }
    setContentView(v)
    val dialogWindow = window
    dialogWindow?.setGravity(Gravity.CENTER)
    val lp = dialogWindow?.getAttributes()
    // Stretches the window to full screen width; the attributes are read, changed and then written
    // back.
    lp?.width = WindowManager.LayoutParams.MATCH_PARENT
    dialogWindow?.setAttributes(lp)
  }

  private fun setLink(ss: SpannableString,
                      content: String,
                      url: String) {
    // The title is compiled as a regular expression and every match is linked; if there is no
    // match, the text is left unchanged.
    val matcher = Pattern.compile(content).matcher(ss)
    while (matcher.find()) {
      ss.setSpan(URLSpanNoUnderline(context, url), matcher.start(), matcher.end(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
  }


  //去掉下划线
  class URLSpanNoUnderline(context: Context, url: String) : URLSpan(url) {

    var ctx: Context = context

    /**
     * Keeps URLSpan's link styling but removes its underline.
     */
    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      ds.isUnderlineText = false
    }

    /**
     * Replaces URLSpan's default handling: the URL is opened in WAppActivity under the "url"
     * extra, with 0 passed for both animation arguments.
     */
    override fun onClick(widget: View) {
      val text = url
      openWeb(text)
      Log.d("*******", text)
    }

    private fun openWeb(url: String) {
      val bundle = Bundle()
      bundle.putString("url", url)
      ActivityUtils.startActivity(bundle, WAppActivity::class.java, 0, 0)
    }
  }
}
