package com.dalrerel.cloudcoach.person.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.OtherCompanyItem
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.home.activity.VoiceMemosActivity
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.widget.BadgeView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.login.activity.ExchangeOrgFirstSettingActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.activity.AboutUsActivity
import com.dalrerel.cloudcoach.person.activity.CloseAccountActivity
import com.dalrerel.cloudcoach.person.activity.CorpAdministrationActivity
import com.dalrerel.cloudcoach.person.model.PersonalAllDataItem
import com.dalrerel.cloudcoach.person.view.PersonCenterView
import com.dalrerel.cloudcoach.person.viewmodel.PersonalCenterViewModel
import com.dalrerel.cloudcoach.upgrade.CheckUpgrade
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.LargeTextView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalCenterFragment : BaseFragment(), View.OnClickListener, PersonCenterView,
    LoadItemView<PersonalAllDataItem>, RefreshItemView<PersonalAllDataItem> {
    private var unreadView: BadgeView? = null
    private val personalCenterViewModel by lazy {
        PersonalCenterViewModel(this)
    }
    private val checkUpgrade by lazy {
        CheckUpgrade(view = this)
    }

    private var listOrgData: MutableList<OtherCompanyItem>? = null
    private var isSelectOrg = false
    /**
     * Logs out of IM before init so the new session starts with the token stored for the current
     * org.
     */
    override fun onManagerLoginConfiguration() {
        Im.getInstance().logout()
        val accessToken = Preference.getInstance(activity).accessToken
        LoadingDialog.getInstance(activity).show()
        Im.getInstance()
            .init(requireActivity(), accessToken, object : CallBack<Any?> {
                override fun onSuccess(t: Any?) {
                    personalCenterViewModel?.refresh()
                    EventBus.getDefault().post(Event.OnSelectOrgRefresh())

                }

                override fun onFail(errMsg: String?) {
                    ToastUtils.alert(activity, errMsg)
                }
            })
        // Opens the first-setting screen and finishes this activity at once, without waiting for
        // the IM init callback.
        ActivityUtils.startActivity(ExchangeOrgFirstSettingActivity::class.java)
        activity?.finish()
    }

    override fun onLoginFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun loadComplete(data: PersonalAllDataItem?) {
        onLoadComplete(data)
    }

    override fun refreshComplete(data: PersonalAllDataItem?) {
        onLoadComplete(data)
    }

    override fun loadFail(errorMsg: String?) {
        ToastUtils.alert(activity, errorMsg)
    }

    override fun refreshFail(errorMsg: String?) {
        ToastUtils.alert(activity, errorMsg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_fragment_personl_center
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subscribes onNewMessage so the unread badge follows new-message events.
        EventBus.getDefault().register(this)

        requireView().findViewById<LargeTextView>(R.id.titleBar).text = "我的"

        personalCenterViewModel?.loadData()
        requireView().findViewById<LinearLayout>(R.id.growthMapLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.corpAdministration).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.messageCenter).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.aboutUs).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.exitBtn_person).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.infoView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.changeCompany).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.voiceMemos).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.checkUpgradeView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.closeAccountView).setOnClickListener(this)
        // Shows cached preference values until loadData replaces them with server data.
        requireView().findViewById<SmallTextView>(R.id.userName).apply {
            text = "ID:${Preference.getInstance(activity).userPhone}"
        }
        requireView().findViewById<NormalTextView>(R.id.personName).apply {
            text = Preference.getInstance(activity).userName
        }
        PhotoManager.setUserHead(requireActivity(),
            requireView().findViewById(R.id.personPortrait),
            HeadUtils.getHeadUrl(Preference.getInstance(activity).userHead))
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        unreadView = BadgeView(activity)
        // This resolves the view through the fragment, so it must run after the layout is
        // inflated.
        unreadView?.setTargetView(this.view?.findViewById<View>(R.id.messageIco))
        initBadgeView(unreadView)
    }

    override fun onResume() {
        super.onResume()
        // The IM instance may not be ready yet. A NullPointerException here is ignored so the
        // profile still reloads.
        try {
            Im.getInstance().returnMessageCount()
        } catch (e: NullPointerException) {
        }
        personalCenterViewModel?.loadData()
    }

    private fun onLoadComplete(data: PersonalAllDataItem?) {
        // Server callbacks can arrive after the fragment has left its activity, and requireView()
        // would then throw, so such results are dropped.
        if (activity == null) return
        // Set when "change company" is tapped, so the info card animates once on the next load and
        // then stops. It is set even if the dialog is cancelled.
        if (isSelectOrg) {

            requireView().findViewById<LinearLayout>(R.id.infoView).clearAnimation()
            val scaleAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.personal_change_org_animation)
            // Delays the card animation by 200 ms.
            scaleAnimation.startOffset = 200
            requireView().findViewById<LinearLayout>(R.id.infoView)?.startAnimation(scaleAnimation)
            isSelectOrg = false
        }
        // Manager rights come from the stored preference, not from the loaded data, so they follow
        // the current org's saved settings.
        if (Preference.getInstance(activity).isManager) {
            requireView().findViewById<LinearLayout>(R.id.corpAdministration).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.corpLine).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.corpAdministration).visibility = View.GONE
            requireView().findViewById<View>(R.id.corpLine).visibility = View.GONE
        }
        PhotoManager.setUserHead(requireActivity(),
            requireView().findViewById(R.id.personPortrait),
            HeadUtils.getHeadUrl(data?.head))

        requireView().findViewById<NormalTextView>(R.id.personName).text = data?.realname
        requireView().findViewById<SmallTextView>(R.id.userName).text = "ID:${data?.login_mobile}"
        requireView().findViewById<SmallTextView>(R.id.companyName).text = data?.company
        // The null check on size also smart-casts data to non-null for the lines below.
        if (data?.other_company?.size != null
            && data.other_company!!.size > 0) {
            // Only ever set to VISIBLE here. An empty other_company leaves the button and the
            // earlier listOrgData as they were.
            requireView().findViewById<TextView>(R.id.changeCompany).visibility = View.VISIBLE
            listOrgData = data.other_company
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.messageCenter -> {
                //消息中心
                ActivityUtils.startActivity(MessageCenterActivity::class.java, 0, 0)
            }
            R.id.checkUpgradeView -> {
                //检测更新
                checkUpgrade.requestUpgrade()
            }
            R.id.corpAdministration -> {
                //企业管理
                ActivityUtils.startActivity(CorpAdministrationActivity::class.java, 0, 0)
            }
            R.id.aboutUs -> {
                //关于我们
                ActivityUtils.startActivity(AboutUsActivity::class.java, 0, 0)
            }
            R.id.exitBtn_person -> {
                MaterialDialog.Builder(requireActivity()).title("温馨提示")
                    .content("确定要退出登录吗？").positiveText("确定")
                    .onPositive { dialog, which ->
                        CloudApplication.getInstance().relogin()
                    }
                    .negativeText("取消").show()
            }
            R.id.infoView -> {
                AppManager.gotoMemberDetail(Preference.getInstance(activity).userId)
            }
            // Uses the list from the last load that had other companies. Before any such load it
            // is null and the dialog opens empty.
            R.id.changeCompany -> {
                onSelectCompany(listOrgData)
                isSelectOrg = true
            }
            R.id.voiceMemos -> {
                ActivityUtils.startActivity(VoiceMemosActivity::class.java, 0, 0)
            }
            R.id.closeAccountView -> {
                ActivityUtils.startActivity(CloseAccountActivity::class.java, 0, 0)
            }
        }
    }

    private fun initBadgeView(unreadView: BadgeView?) {
        unreadView?.badgeCount = 0
        unreadView?.badgeGravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        unreadView?.setTextColor(Color.RED)
        // Zero text size with red text on a red background leaves only a dot, not a number.
        unreadView?.textSize = 0f
        unreadView?.setBackground(Utils.dip2px(requireActivity(), 10f), Color.RED)
        val translateX = resources.getDimension(R.dimen.conversation_read_ico_space).toInt()
        // The horizontal margin comes from a dimen resource and the vertical one is 1 dp.
        unreadView?.setBadgeMargin(translateX, Utils.dip2px(requireActivity(), 1.toFloat()), 0, 0)
        unreadView?.setPadding(Utils.dip2px(requireActivity(), 5.toFloat()),
            Utils.dip2px(requireActivity(), 5.toFloat()),
            Utils.dip2px(requireActivity(), 5.toFloat()),
            Utils.dip2px(requireActivity(), 5.toFloat()))
    }

    /**
     * Same IM re-init as for managers, but the user stays on this screen. OnSelectCompanyRefresh
     * tells other subscribers to reload for the new org.
     */
    override fun onLoginSuccess(data: Any?) {
        Im.getInstance().logout()
        val accessToken = Preference.getInstance(activity).accessToken
        LoadingDialog.getInstance(activity).show()
        Im.getInstance()
            .init(requireActivity(), accessToken, object : CallBack<Any?> {
                override fun onSuccess(t: Any?) {
                    personalCenterViewModel?.refresh()
                    EventBus.getDefault().post(Event.OnSelectOrgRefresh())

                }

                override fun onFail(errMsg: String?) {
                    ToastUtils.alert(activity, errMsg)
                }
            })
    }

    fun onSelectCompany(data: MutableList<OtherCompanyItem>?) {
        // A null name becomes "" so list positions stay aligned with data, and `which` indexes the
        // same item.
        val channels: MutableList<String> = ArrayList()
        data?.forEach {
            channels.add(it.name ?: "")
        }
        // Not cancelable, so the dialog closes only through its buttons. The first item is
        // preselected.
        MaterialDialog.Builder(requireActivity())
            .cancelable(false).title("选择企业").items(channels).negativeText("取消").positiveText("确定")
            .itemsCallbackSingleChoice(0) { dialog, itemView, which, text ->
                val userId = Preference.getInstance(dialog.context).userId
                // Switches to the chosen org. The result returns through onLoginSuccess or
                // onManagerLoginConfiguration.
                personalCenterViewModel?.changeOrg(userId, data?.get(which)?.id)
                false
            }.build().show()
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnNewMessage) {
        val count = event.count
        unreadView?.badgeCount = count
        // A count of zero or less hides the red dot. The badge count is set either way.
        if (count > 0) {
            requireView().findViewById<ImageView>(R.id.messageRedDot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.messageRedDot).visibility = View.GONE
        }

    }

}
