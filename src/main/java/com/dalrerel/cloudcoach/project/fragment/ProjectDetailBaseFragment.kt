/*
 * Renders the top part of a project detail screen: edit and check buttons, close and audit status
 * marks, a field list in a DetailBodyView, and a collapsible "more" area that hosts a
 * ProjectComplexMoreFragment. bindData always stores the bean, but it only touches views once
 * isCreated is true, and initView ends by calling bindData with the stored bean, so the bean may
 * arrive before or after view creation. The show-more button flips isShowMore first and then runs
 * expandClick, which measures the more area and animates its height; the final label, icon and
 * layout are fixed when the animation ends. setDetailData separately fills the field list from a
 * template and a value map.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.nineoldandroids.animation.ValueAnimator
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectEditActivity
import com.dalrerel.cloudcoach.project.activity.ProjectProcessEditActivity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.umeng.analytics.MobclickAgent
import java.io.Serializable

class ProjectDetailBaseFragment : BaseFragment() {

    /**
     * Last non-null bean given to bindData; the click listeners in initView read it at click time,
     * so they always act on the latest bound project.
     */
    private var projectDetailBean: ProjectDetailBean? = null

    private val singleMoreFragment: ProjectSingleMemberFragment by lazy {
        ProjectSingleMemberFragment()
    }

    /**
     * Lazy, so the same child instance is reused by every replaceFragment call and by
     * refreshCustomData.
     */
    private val complexMoreFragment: ProjectComplexMoreFragment by lazy {
        ProjectComplexMoreFragment()
    }
    /**
     * Starts true, so the more area begins expanded; the toggle flips it before animating, so
     * inside expandClick it already holds the target state.
     */
    private var isShowMore = true


    /**
     * Shows normal fields first and then more fields in one list; a null template yields an empty
     * list, and values are applied after the field list is set.
     */
    fun setDetailData(values: Map<String, Any>?, data: EditTemplateDescEntity?) {

        val dataList = ArrayList<FieldDescEntity>()
        dataList.addAll(data?.normal ?: listOf())
        dataList.addAll(data?.more ?: listOf())

        // The !! throws if this runs while the fragment has no view, before initView or after the
        // view is destroyed.
        getView()?.findViewById<DetailBodyView>(R.id.detailBodyView)!!.setFieldList(dataList)
        val longList = ArrayList<String>()
        data?.more.let {
            for (fieldDescEntity in it ?: listOf()) {
                var filedName = fieldDescEntity.filedName
                if (fieldDescEntity.filedName == null) {
                    filedName = ""
                }
                longList.add(filedName!!)
            }
        }

        getView()?.findViewById<DetailBodyView>(R.id.detailBodyView)!!.setValue(values)
    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Only the project id is passed to the edit screen, and it is null if no bean has been
        // bound yet.
        getView()?.findViewById<ImageView>(R.id.editProjectButton)!!.setOnClickListener {
            Bundle().apply {
                putSerializable(Constants.PROJECT_ID, projectDetailBean?.id)
                ActivityUtils.startActivity(this, ProjectEditActivity::class.java, 0, 0)

                MobclickAgent.onEvent(
                    this@ProjectDetailBaseFragment.activity,
                    "projectEdit"
                )
            }
        }


        getView()?.findViewById<DetailBodyView>(R.id.detailBodyView)!!.minEms = 6

        // The clicked field is read from the view's tag, which must be a FieldDescEntity; only the
        // client_name and chief_contact fields navigate, and other fields are ignored.
        getView()?.findViewById<DetailBodyView>(R.id.detailBodyView)!!.setOnClickListener {

            (it.getTag() as FieldDescEntity).let {
                when (it.filedName) {
                    "client_name" -> {
                        AppManager.gotoClientDetail(projectDetailBean?.client_id)
                    }
                    "chief_contact" -> {
                        // A chief_contact_id that is null, empty or "0" means there is no contact,
                        // so a dialog is shown and the listener returns without navigating.
                        if (projectDetailBean?.chief_contact_id.isNullOrEmpty() || projectDetailBean?.chief_contact_id.equals(
                                "0"
                            )
                        ) {
                            AppManager.showCommDialogMessage(activity, "未添加联系人")
                            return@setOnClickListener
                        }
                        AppManager.gotoContactDetail(
                            projectDetailBean?.chief_contact_id,
                            projectDetailBean?.client_id
                        )
                    }
                }
            }
        }


        getView()?.findViewById<NormalTextView>(R.id.showMoreButton)!!.setOnClickListener {
            isShowMore = !isShowMore
            if (isShowMore) {
                // The child fragment is attached only when expanding into an empty moreView;
                // otherwise the existing content is animated as it is.
                if (getView()?.findViewById<LinearLayout>(R.id.moreView)!!.childCount == 0) {
                    replaceFragment(R.id.moreView, complexMoreFragment)
                    complexMoreFragment.bindData(projectDetailBean)
                }
            }

            expandClick()

        }
        // Applies a bean that bindData stored before the view existed, because bindData returned
        // early at that point.
        bindData(projectDetailBean)
    }

    /**
     * Forwards to the child fragment, which is created on first use if it does not exist yet.
     */
    public fun refreshCustomData(customList: List<ProjectCustomBean>?, customDataCount: Int) {
        complexMoreFragment.refreshCustomData(customList, customDataCount)
    }

    /**
     * Natural height of moreView from the last measurement in expandClick, used as the open end of
     * the animation.
     */
    private var expandHeight = 0


    override fun getLayoutId(): Int = R.layout.ch_project_detail_base_fragment



    fun bindData(projectDetailBean: ProjectDetailBean?) {
        // A null bean returns at once and keeps the previously stored bean.
        if (projectDetailBean == null) {
            return
        }

        Log.d("********************", "projectDetailBean" + JSONExtension.toJSONString(projectDetailBean))

        this.projectDetailBean = projectDetailBean
        // The bean is stored before this check, so a call made before view creation is not lost;
        // initView applies it later.
        if (!isCreated) {
            return
        }
        // The edit button is visible only if canEdit is true, is_share_user is not "1" and
        // audit_status is not "0"; for example, canEdit true with audit_status "0" hides it. A
        // null field compares unequal, so it does not hide the button.
        if (projectDetailBean?.canEdit() == true) {
            getView()?.findViewById<ImageView>(R.id.editProjectButton)!!.visibility = View.VISIBLE
            if ((projectDetailBean?.is_share_user).equals("1")) {
                getView()?.findViewById<ImageView>(R.id.editProjectButton)!!.visibility = View.GONE
            }
            if ((projectDetailBean?.audit_status).equals("0")) {
                getView()?.findViewById<ImageView>(R.id.editProjectButton)!!.visibility = View.GONE
            }
        } else {
            getView()?.findViewById<ImageView>(R.id.editProjectButton)!!.visibility = View.GONE
        }

        if (projectDetailBean?.canEdit() == true) {
            // A null spbe counts as 0, so the check button shows when the project can be edited
            // and spbe is null or 0.
            val spbe = projectDetailBean?.spbe ?: 0
            if (spbe == 0) {
                getView()?.findViewById<Button>(R.id.projectCheckButton)!!.visibility = View.VISIBLE

            } else {
                getView()?.findViewById<Button>(R.id.projectCheckButton)!!.visibility = View.GONE
            }
        } else {
            getView()?.findViewById<Button>(R.id.projectCheckButton)!!.visibility = View.GONE
        }

        getView()?.findViewById<Button>(R.id.projectCheckButton)!!.setOnClickListener {
            Bundle().apply {
                putSerializable(Constants.PROJECT_DETAIL_BEAN, projectDetailBean as Serializable)
                ActivityUtils.startActivity(
                    this,
                    ProjectProcessEditActivity::class.java,
                    0,
                    0
                )


            }
        }

        // "0" and any value not listed clear the mark with resource 0; each of "1" to "5" picks
        // its own state drawable.
        when (projectDetailBean?.close_status) {

            "0" -> {

                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!.setImageResource(0)
            }


            "1" -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!
                    .setImageResource(R.mipmap.ch_project_detail_base_state_win)
            }
            "2" -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!
                    .setImageResource(R.mipmap.ch_project_detail_base_state_lose)
            }
            "3" -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!
                    .setImageResource(R.mipmap.ch_project_detail_base_state_delay)
            }
            "4" -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!
                    .setImageResource(R.mipmap.ch_project_detail_base_state_pause)
            }
            "5" -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!
                    .setImageResource(R.mipmap.ch_project_detail_base_state_other)
            }
            else -> {
                getView()?.findViewById<ImageView>(R.id.projectStateMark)!!.setImageResource(0)
            }
        }


        // There is no else branch, so "2" or any other value leaves whatever audit image was set
        // before.
        when (projectDetailBean?.audit_status) {

            "0" -> {

                getView()?.findViewById<ImageView>(R.id.projectAuditStateMark)!!
                    .setImageResource(R.mipmap.ch_project_audit_review)
            }
            "1" -> {

                getView()?.findViewById<ImageView>(R.id.projectAuditStateMark)!!
                    .setImageResource(R.mipmap.ch_project_audit_through)
            }
            "3" -> {
                getView()?.findViewById<ImageView>(R.id.projectAuditStateMark)!!
                    .setImageResource(R.mipmap.ch_project_audit_berejected)
            }
            "4" -> {
                getView()?.findViewById<ImageView>(R.id.projectAuditStateMark)!!.setImageResource(0)
            }
        }

        replaceFragment(R.id.moreView, complexMoreFragment)
        complexMoreFragment.bindData(projectDetailBean)

        // Sets the final expanded or collapsed state directly, without animating, so the label,
        // icon and moreView match isShowMore after each bind.
        if (isShowMore) {

            setButtonStyle(getView()?.findViewById<TextView>(R.id.showMoreButton)!!, R.mipmap.ch_project_hide_more_ico)
            getView()?.findViewById<NormalTextView>(R.id.showMoreButton)!!.text = "只显示基本信息"

            (getView()?.findViewById<LinearLayout>(R.id.moreView)!!.layoutParams as LinearLayout.LayoutParams).height =
                LinearLayout.LayoutParams.WRAP_CONTENT
            getView()?.findViewById<LinearLayout>(R.id.moreView)?.requestLayout()
            complexMoreFragment.bindData(projectDetailBean)
        } else {
            getView()?.findViewById<NormalTextView>(R.id.showMoreButton)!!.text = "查看更多信息"
            setButtonStyle(getView()?.findViewById<TextView>(R.id.showMoreButton)!!, R.mipmap.ch_project_show_more_ico)
            getView()?.findViewById<LinearLayout>(R.id.moreView)!!.visibility = View.GONE
        }

        // Binds the child fragment once more when spbe is 1.
        val spbe = projectDetailBean?.spbe ?: 0
        if (spbe == 1) {
            complexMoreFragment.bindData(projectDetailBean)
        }

    }

    private fun expandClick() {
        // Posted so that measurement runs after the pending layout pass; the parent's width is
        // used exactly, or 0 if the parent is not a View, and the height is left unspecified to
        // get the content's natural height.
        getView()?.findViewById<LinearLayout>(R.id.moreView)?.let {
            it.post {

                getView()?.findViewById<LinearLayout>(R.id.moreView)
                    ?.measure(
                        View.MeasureSpec.makeMeasureSpec((it.parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                expandHeight = getView()?.findViewById<LinearLayout>(R.id.moreView)?.measuredHeight ?: 0
                // Animates between 0 and the measured height in the direction of isShowMore; for
                // example, with a measured height of 800 px, expanding goes from 0 to 800 over 500
                // ms and collapsing goes from 800 to 0.
                ValueAnimator.ofFloat(
                    if (isShowMore) 0f else expandHeight.toFloat(),
                    if (isShowMore) expandHeight.toFloat() else 0f
                ).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = 500
                    addUpdateListener {
                        // Cancels if the fragment's view is gone, so the !! lookups below are not
                        // reached on a destroyed view.
                        if (getView() == null) {
                            it.cancel()
                            return@addUpdateListener
                        }
                        val height = it.getAnimatedValue() as Float
                        (getView()?.findViewById<LinearLayout>(R.id.moreView)!!.layoutParams as LinearLayout.LayoutParams).height =
                            height.toInt()
                        getView()?.findViewById<LinearLayout>(R.id.moreView)?.requestLayout()

                    }
                    addListener(object : com.nineoldandroids.animation.Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: com.nineoldandroids.animation.Animator?) {}

                        override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator?) {
                            if (getView() == null) {
                                return
                            }
                            // When expanded, the fixed animated height is swapped for WRAP_CONTENT
                            // so that later content changes can resize the area; when collapsed,
                            // the area is set to GONE.
                            if (isShowMore) {
                                setButtonStyle(
                                    getView()?.findViewById<TextView>(R.id.showMoreButton)!!,
                                    R.mipmap.ch_project_hide_more_ico
                                )
                                getView()?.findViewById<NormalTextView>(R.id.showMoreButton)!!.text =
                                    "只显示基本信息"


                                (getView()?.findViewById<LinearLayout>(R.id.moreView)!!.layoutParams as LinearLayout.LayoutParams).height =
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                getView()?.findViewById<LinearLayout>(R.id.moreView)
                                    ?.requestLayout()
                                complexMoreFragment.bindData(projectDetailBean)
                            } else {
                                getView()?.findViewById<NormalTextView>(R.id.showMoreButton)!!.text =
                                    "查看更多信息"
                                setButtonStyle(
                                    getView()?.findViewById<TextView>(R.id.showMoreButton)!!,
                                    R.mipmap.ch_project_show_more_ico
                                )
                                getView()?.findViewById<LinearLayout>(R.id.moreView)!!.visibility =
                                    View.GONE
                            }
                        }

                        override fun onAnimationRepeat(animation: com.nineoldandroids.animation.Animator?) {}

                        // Made visible at the start because a collapsed area was left GONE, and
                        // expanding from height 0 would otherwise show nothing.
                        override fun onAnimationStart(animation: com.nineoldandroids.animation.Animator?) {
                            getView()?.findViewById<LinearLayout>(R.id.moreView)!!.visibility =
                                View.VISIBLE
                        }

                    })
                    start()
                }

            }
        }

    }

    /**
     * Attaches the child fragment to moreView again and binds it with the stored bean, which may
     * be null.
     */
    public fun replaceComplexMoreFragment() {
        replaceFragment(R.id.moreView, complexMoreFragment)
        complexMoreFragment.bindData(projectDetailBean)
    }

    /**
     * Tints the icon with the text selector's color state list so that it follows the same states
     * as the text, then places it above the text. setCompoundDrawables needs explicit bounds, so
     * they are set from the drawable's minimum size; a null drawable clears the top icon.
     */
    fun setButtonStyle(button: TextView, resId: Int) {
        val drawable = DrawableUtils.tintDrawable(requireActivity(), resId, resources.getColorStateList(R.drawable.ch_text_selector))
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        button.setCompoundDrawables(null, drawable, null, null)
    }
}
