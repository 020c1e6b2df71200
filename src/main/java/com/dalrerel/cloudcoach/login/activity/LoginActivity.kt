/*
 * Drives the login screen: it checks the agreement box, account and password, then hands the
 * credentials to LoginViewModel, which answers through the LoginView callbacks by routing to the
 * main screen, a first-setting screen, an organisation picker or an error toast. The agreement
 * sentence carries two clickable spans that open WAppActivity with a url, as do the free-open link
 * and the items of the buy-account dialog. A KeyboardLayout listener scrolls the form so the login
 * button stays visible while the soft keyboard is up, and scrolls back to the top when it hides.
 */
package com.dalrerel.cloudcoach.login.activity

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.api.NetModule
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.activity.WAppActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.login.view.LoginView
import com.dalrerel.cloudcoach.login.viewmodel.LoginViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.OrgData
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.KeyboardLayout
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(), LoginView {

    private var textUser: EditText? = null
    private var textPassword: EditText? = null
    private var loginButton: Button? = null
    private var cleanPhoneEdit: ImageView? = null
    private var cleanPsaawordEdit: ImageView? = null
    /**
     * Created in initView and reused for every attempt; the view model calls back into this
     * activity.
     */
    private var loginViewModel: LoginViewModel? = null
    private var rootView: KeyboardLayout? = null
    private var scrollView: View? = null
    /**
     * Opened by the free-open link.
     */
    private var url: String? = Constants.PAY_URL

    /**
     * Each routing callback finishes this activity after starting the next screen, so back does
     * not return to the login form.
     */
    override fun onManagerLoginConfiguration() {
        ActivityUtils.startActivity(ExchangeOrgFirstSettingActivity::class.java)
        finish()
    }

    override fun onManagerFirstLogin() {
        ActivityUtils.startActivity(ManagerFirstSettingActivity::class.java)
        finish()
    }

    /**
     * Leads to the same first-setting screen as onManagerFirstLogin.
     */
    override fun onNormalFirstLogin() {
        ActivityUtils.startActivity(ManagerFirstSettingActivity::class.java)
        finish()
    }

    override fun onSelectOrg(list: List<OrgData>?) {
        // One entry per organisation in the same order as the list, with a null name shown as
        // empty text, so the dialog index maps straight back to the list.
        var orgLi: MutableList<String> = mutableListOf()
        list?.forEach {
            var name = it?.name ?: ""
            orgLi.add(name)
        }

        // Not cancelable, so the user must pick an organisation or press a button to dismiss it.
        val dialog = MaterialDialog.Builder(this)
            .cancelable(false)
            .title("选择企业")
            .items(orgLi)
            .negativeText("取消")
            .positiveText("确定")
            .itemsCallbackSingleChoice(0, { dialog, itemView, which, text ->
                var userId = Preference.getInstance(dialog.context).userId
                // which is the selected index, e.g. picking the second entry passes list[1].id
                // with the stored user id to changeOrg.
                loginViewModel?.changeOrg(userId,list?.get(which)?.id)
                false
            })
            .build()
        dialog.show()
    }

    public override fun initView(savedInstanceState: Bundle?) {

        // Must run before any click can call login or the picker, which use the view model through
        // a safe call.
        loginViewModel= LoginViewModel(this)

        textUser = findViewById(R.id.textUser)
        textPassword = findViewById(R.id.textPassword)
        loginButton = findViewById(R.id.loginButton)
        cleanPhoneEdit = findViewById(R.id.cleanPhoneEdit)
        cleanPsaawordEdit = findViewById(R.id.cleanPsaawordEdit)
        rootView = findViewById(R.id.rootView)
        scrollView = findViewById(R.id.scrollView)

        // Registered before the other listeners.
        addLayoutListener()

        cleanPhoneEdit?.setOnClickListener(OnClickListener { textUser?.setText("") })
        cleanPsaawordEdit?.setOnClickListener(OnClickListener { textPassword?.setText("") })

        // Both titles appear once in this sentence, so each setLink call marks exactly one span.
        var ss = SpannableString("登录即同意《用户协议》和《隐私政策》")
        setLink(ss, "《用户协议》", Constants.XY_URL)
        setLink(ss, "《隐私政策》", Constants.SYS_URL)
        findViewById<TextView>(R.id.txtSysInfo).setText(ss)
        findViewById<TextView>(R.id.txtSysInfo).setMovementMethod(LinkMovementMethod.getInstance())

        loginButton?.setOnClickListener(OnClickListener {
            login()
        })
        findViewById<TextView>(R.id.forgetPasswordButton).setOnClickListener(OnClickListener {
            NetModule.INSTANCE.destroy()
            ActivityUtils.startActivity(RetrievePasswordActivity::class.java, 0, 0)
        })
        findViewById<TextView>(R.id.freeOpen).setOnClickListener(OnClickListener {
            openWeb(url)
        })
        // The keyboard's done key on the password field submits like the login button and consumes
        // the action; other actions fall through.
        textPassword?.setOnEditorActionListener(OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
                return@OnEditorActionListener true
            } else {
                return@OnEditorActionListener false
            }
        })
        textUser?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is shown only while the field has text; INVISIBLE keeps its space
                // in the layout.
                if (s != null && s.length != 0) {
                    cleanPhoneEdit?.setVisibility(View.VISIBLE)
                } else {
                    cleanPhoneEdit?.setVisibility(View.INVISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        textPassword?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length != 0) {
                    cleanPsaawordEdit?.visibility = View.VISIBLE
                } else {
                    cleanPsaawordEdit?.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    public override fun getLayoutId(): Int {
        return R.layout.ch_login_activity;
    }

    override fun onLoginSuccess(data: Any?) {
        AppManager.startMain(getActivity())
    }

    override fun onLoginFail(msg: String?) {
        ToastUtils.alert(this,msg)
    }


    override fun onStart() {
        super.onStart()
    }

    private fun setLink(ss: SpannableString, content: String, url: String) {
        // The search text is used as a regex pattern; the title brackets are not regex symbols, so
        // they match literally and every occurrence gets its own span.
        val matcher = Pattern.compile(content).matcher(ss)
        while (matcher.find()) {
            ss.setSpan(URLSpanNoUnderline(this, url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Opens its url inside the app rather than the default link handling.
     */
    class URLSpanNoUnderline(context: Context, url: String) : URLSpan(url) {
        var ctx: Context? = context

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false //去掉下换线
        }

        /**
         * Replaces the default link action with an in-app WAppActivity launch, passing the span's
         * url under the key "url".
         */
        public override fun onClick(widget: View) {
            val url = this.url
            openWeb(url)
            Log.d("*******", url)
        }

        private fun openWeb(url: String) {
            val bundle = Bundle()
            bundle.putString("url", url)
            ActivityUtils.startActivity(bundle, WAppActivity::class.java, 0, 0)
        }
    }

    private fun openWeb(url: String?) {
        val bundle = Bundle()
        bundle.putString("url", url)
        ActivityUtils.startActivity(bundle, WAppActivity::class.java, 0, 0)
    }

    private fun login() {
        // Login is refused until the agreement box is checked.
        if (!findViewById<CheckBox>(R.id.txtSysInfoChecked).isChecked){
            ToastUtils.alert(this,"请阅读并勾选使用协议")
            return
        }
        // Leading and trailing spaces are dropped, so input of only spaces counts as empty below.
        val account = textUser?.getText().toString().trim()
        val password = textPassword?.getText().toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtils.alert(this.getActivity(), "请输入用户名")
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.alert(this.getActivity(), "请输入密码")
            return
        }

        // init runs before every login call.
        loginViewModel?.init();
        loginViewModel?.login(account, password)
    }

    //该方法监听软件盘的状态
    private fun addLayoutListener() {
        rootView?.setKeyboardListener { isActive: Boolean, keyboardHeight: Int ->
            Log.e("onKeyboardStateChanged", "isActive:" + isActive + " keyboardHeight:" + keyboardHeight)
            // A keyboard opening scrolls the login button into view; closing scrolls back to the
            // top.
            if (isActive) {
                scrollToBottom()
            } else {
                //隐藏软件盘
                scrollToTop()
            }
        }
    }

    private fun scrollToBottom() {
        val rect = Rect()
        scrollView?.getWindowVisibleDisplayFrame(rect)
        val location = IntArray(2)
        loginButton?.getLocationInWindow(location)
        // Distance from the visible frame's bottom to the button's bottom, e.g. button top 1500,
        // height 120 and frame bottom 1400 give 1500 + 120 - 1400 = 220, so the form scrolls up
        // 220 px; a button already above the frame's bottom gives a negative value.
        val distanceBottom: Int = location[1] + loginButton!!.height - rect.bottom
        scrollView?.scrollTo(0, distanceBottom)
    }

    private fun scrollToTop() {
        // The scroll back waits 100 ms after the keyboard hides.
        scrollView?.postDelayed({ scrollView?.scrollTo(0, 0) }, 100)
    }

    /**
     * EventBus delivers this event on the main thread, so the dialog can be built here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBuyAccountDialog(event: Event.OnBuyAccountDialog) {
        // Built the same way as in onSelectOrg, so the item index matches event.list.
        var orgLi: MutableList<String> = mutableListOf()
        event.list?.forEach {
            var name = it?.name ?: ""
            orgLi.add(name)
        }

        val dialog = MaterialDialog.Builder(this)
            .title("提示")
            .content(event.msg.toString())
            .itemsColor(getResources().getColor(R.color.black))
            .items(orgLi)
            .itemsCallback { dialog, itemView, which, text ->
                var data = event.list?.get(which)
                // Tapping an entry opens that entry's url in WAppActivity.
                openWeb(data?.url)
            }
            .negativeText("取消")
            .build()
        dialog.show()
    }
}
