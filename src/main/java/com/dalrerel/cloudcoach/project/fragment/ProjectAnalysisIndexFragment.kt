/*
 * Shows a project's analysis index: three chart pages (radar, bar, table) in a swipeable pager
 * with a dot indicator, plus a bottom drawer that holds the plan text. Data arrives in two steps:
 * bindData stores the ProjectDetailBean, then startLoad asks the view model for the
 * ProjectIndexBean. startLoad also runs at the end of initView, so the load starts as soon as both
 * the view and the detail data exist, whichever comes last. A successful result is passed to all
 * three child fragments and the status view; a failure only switches the status view to its fail
 * state.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.huanggang.slidedrawerhelper.SlideDrawerHelper
import com.huanggang.slidedrawerhelper.SlideDrawerListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectIndexBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisIndexViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.StatusView
import me.relex.circleindicator.CircleIndicator

class ProjectAnalysisIndexFragment : BaseFragment() , RefreshItemView<ProjectIndexBean> {
    /**
     * True while the drawer is at MAX_HEIGHT; the icon click flips it first, and onSlideEnd resets
     * it from the drawer's real state.
     */
    private var isExpand: Boolean = false
    /**
     * Supplies the id and pro_anaylse_logic_id for the load; it stays null until bindData runs,
     * and startLoad does nothing while it is null.
     */
    internal var detailData: ProjectDetailBean? = null
    /**
     * Created on first use and given this fragment, which implements
     * RefreshItemView<ProjectIndexBean>.
     */
    private val  viewModel  by lazy {
        ProjectAnalysisIndexViewModel(this)
    }
    /**
     * These lazy instances are the same objects placed in the pager list and fed by onLoadSuccess,
     * so data reaches the pages that are on screen.
     */
    private val  projectAnalysisIndexBarFragment  by lazy {
        ProjectAnalysisIndexBarFragment()
    }
    private val  projectAnalysisIndexRadarFragment  by lazy {
        ProjectAnalysisIndexRadarFragment()
    }
    private val  projectAnalysisIndexTableFragment  by lazy {
        ProjectAnalysisIndexTableFragment()
    }

    /**
     * The error text is ignored; only the status view changes.
     */
    override fun refreshFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun refreshComplete(t: ProjectIndexBean?) {
        onLoadSuccess(t)
    }

    override fun startLoad() {
        // Before the view exists there is no statusView to update, so the call is dropped;
        // initView calls startLoad again later.
        if(!isCreated) return
        detailData?:return
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // Each bindData call after the view is created starts a fresh load.
        viewModel.loadData(detailData!!.id,detailData!!.pro_anaylse_logic_id)
    }

    private fun onLoadSuccess(t: ProjectIndexBean?) {
        // Each child keeps the bean and draws it only once its own view exists, so pages created
        // later still show it.
        projectAnalysisIndexRadarFragment.bindData(t)
        projectAnalysisIndexTableFragment.bindData(t)
        projectAnalysisIndexBarFragment.bindData(t)
        // If the bean is null, the plan text is set to null.
        view?.findViewById<TextView>(R.id.textPlan)?.text=t?.plan
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    fun bindData(detailData: ProjectDetailBean?) {
        this.detailData=detailData
        startLoad()
    }

    override fun getLayoutId(): Int =R.layout.ch_project_analysis_index_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {

        val  list =  ArrayList<Fragment>()
        // The order of adding sets the page order: radar, then bar, then table.
        list.add(projectAnalysisIndexRadarFragment)
        list.add(projectAnalysisIndexBarFragment)
        list.add(projectAnalysisIndexTableFragment)

        adapter =  MyFragmentAdapter(childFragmentManager, list)
        // The drawer starts at MIN_HEIGHT and has its medium state removed, so it moves only
        // between minimum and maximum height; the thresholds are 70dp, 300dp and 300dp, converted
        // to pixels.
        mSlideDrawerHelper = SlideDrawerHelper.Builder(requireView().findViewById(R.id.bottomView), requireView().findViewById(R.id.bottomView))
                .initHeightState(SlideDrawerHelper.SlideParentHeight.MIN_HEIGHT)
                .slideThreshold(
                        Utils.dip2px(requireActivity(), 70F),
                        Utils.dip2px(requireActivity(), 300F),
                        Utils.dip2px(requireActivity(), 300F))
                .removeMediumHeightState(true)
                .mediumClickSlideState(SlideDrawerHelper.SlideState.SLIDE_DOWN)
                .animDuration(200)
                .clickSlidable(false)
                .build()


        requireView().findViewById<ClickImageView>(R.id.dropIco).setOnClickListener {
            // This click flips isExpand; onSlideEnd then syncs it with the drawer and sets the icon.
            isExpand= !isExpand
            if (isExpand) {
                mSlideDrawerHelper?.slideParentHeightState = SlideDrawerHelper.SlideParentHeight.MAX_HEIGHT
            } else {
                mSlideDrawerHelper?.slideParentHeightState = SlideDrawerHelper.SlideParentHeight.MIN_HEIGHT
            }
        }
        
        mSlideDrawerHelper?.slideDrawerListener = object : SlideDrawerListener {
            override fun init(height: SlideDrawerHelper.SlideParentHeight?) {
             
            }

            override fun onSlideStart(position: Int, progress: Float, animator: Animator?) {

            }

            override fun onSlideUpdate(position: Int, progress: Float, animator: ValueAnimator?) {

            }

            override fun onSlideEnd(position: Int, progress: Float, animator: Animator?) {
                // The flag is read back from the drawer, so a drag that skips the icon still
                // leaves the flag and the icon matching the drawer.
                isExpand = mSlideDrawerHelper?.slideParentHeightState == SlideDrawerHelper.SlideParentHeight.MAX_HEIGHT
                if (isExpand) requireView().findViewById<ClickImageView>(R.id.dropIco).setImageResource(R.mipmap.ch_project_show_more_white_ico) else {
                    requireView().findViewById<ClickImageView>(R.id.dropIco).setImageResource(R.mipmap.ch_project_hide_more_white_ico)
                }

            }

            override fun onDragUpdate(position: Int, offset: Int) {


            }

            // Returns an animation that takes the plan text's alpha to 1.0 during each slide.
            override fun slideAttachAnim(position: Int, progress: Float, duration: Long): Animator? {
                val animator: Animator = ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.textPlan), "alpha", 1.0f)
                return animator

            }

        }


        requireView().findViewById<ViewPager>(R.id.page).adapter=adapter
        // The indicator is attached after the adapter is set, so it sees the three pages.
        requireView().findViewById<CircleIndicator>(R.id.indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.page))

        // Runs last so the statusView used by startLoad already exists.
        startLoad()
    }


    /**
     * Both stay null until initView assigns them.
     */
    private var adapter:MyFragmentAdapter?=null
    private var mSlideDrawerHelper: SlideDrawerHelper? = null

    /**
     * Serves the fixed list by position; the count is the list size.
     */
    inner class MyFragmentAdapter(fm: FragmentManager, var list: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }
        override fun getCount(): Int {
            return list.size
        }
    }
}
