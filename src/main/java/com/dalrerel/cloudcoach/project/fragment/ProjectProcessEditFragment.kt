/*
 * Shows a paged editor for a project's process choices: a ViewPager where each page lists the
 * options of one entry from ProjectProcessEditViewModel, and only the last page shows the save
 * toolbar. bindData stores the project and calls loadData, which asks the view model to load it.
 * loadData returns early until both isCreated and detailData hold, so it is called from bindData,
 * initView and startLoad, and whichever of them comes last starts the load. The view model answers
 * through the ProjectProcessEditView callbacks, which set the StatusView state and refresh the
 * pager. Picking an option stores its index in that page's data and moves on one page after 200
 * ms.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectProcessBean
import com.dalrerel.cloudcoach.project.view.ProjectProcessEditView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectProcessEditViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import me.relex.circleindicator.CircleIndicator
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class ProjectProcessEditFragment : BaseFragment(), ProjectProcessEditView {

    private var detailData: ProjectDetailBean? = null
    private var pageAdapter: ProjectProcessEditFragment.MyPagerAdapter? = null

    /**
     * Lazy, so the view model is built on first use with this fragment as its callback target.
     */
    private val projectProcessEditViewModel by lazy { ProjectProcessEditViewModel(this) }

    /**
     * The delivered list is not used here; pages read their data from the view model through
     * getPositionData, so a pager refresh is enough.
     */
    override fun onLoadSuccess(t: MutableList<ProjectProcessBean>?) {

        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()

        this.pageAdapter?.notifyDataSetChanged()
    }

    override fun onLoadFail(t: String?) {
         requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onCommitSuccess() {

    }

    override fun onCommitFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_process_edit_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // The page count comes from the view model's pageSize and is read again on each
        // notifyDataSetChanged after a load.
        this.pageAdapter = MyPagerAdapter(requireActivity())
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = pageAdapter

        val  indicator: CircleIndicator = requireView().findViewById<CircleIndicator>(R.id.indicator)
        indicator.setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)

        loadData()
    }

    override fun startLoad() {
        loadData()
    }

    private fun loadData() {
        if (!isCreated) {
            return
        }

        // With no project bound yet there is no id to load, so nothing happens until bindData
        // supplies one.
        if (detailData == null) {
            return
        }

        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        this.projectProcessEditViewModel.loadData(detailData?.id)
    }

    fun bindData(value: ProjectDetailBean?) {
        this.detailData = value

        loadData()
    }

    /**
     * Runs for every page the pager creates or reuses from its cache, so everything is reset here:
     * layout manager, toolbar visibility, list adapter and click handler.
     */
    private fun bindPageView(pageViewHolder: PageViewHolder, position: Int) {


        pageViewHolder.listView?.layoutManager = LinearLayoutManager(activity)

        val  positionData = this.projectProcessEditViewModel.getPositionData(position)

        // Only position pageSize - 1 gets the toolbar; with 3 pages, position 2 shows it.
        // INVISIBLE on the other pages keeps its layout space.
        if (position + 1 == this.projectProcessEditViewModel.pageSize) {
            pageViewHolder.toolView?.visibility = View.VISIBLE

            pageViewHolder.saveButton?.setOnClickListener {
                 this.projectProcessEditViewModel.commitData()
            }
        } else {
            pageViewHolder.toolView?.visibility = View.INVISIBLE
        }

        pageViewHolder.contentView?.visibility = View.VISIBLE

        // A new option adapter on each bind, so a reused page view never keeps another page's
        // choices.
        val adapter = Adapter(requireActivity())
        pageViewHolder.listView?.adapter = adapter
        pageViewHolder.titleView?.text = positionData.title

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            // Here position is the tapped option's row, not the page position of the enclosing
            // method.
            override fun onItemClick(view: View, position: Int) {

                // The item's index field, not its row number, becomes the page's value, and
                // checkId uses the same index so the check mark follows the choice.
                positionData.value = positionData.list?.get(position)?.index
                adapter.checkId = positionData.value

                adapter.notifyDataSetChanged()

                // Move to the next page shortly after a choice is made
                val observable = Observable.timer(
                    200,
                    TimeUnit.MILLISECONDS
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                // Runs on the main thread once the timer fires, and returns early if the
                // fragment's view is gone by then.
                observable.subscribe(Consumer {
                    val rootView = this@ProjectProcessEditFragment.view ?: return@Consumer
                    // Uses the pager's current item when the timer fires, not the page that was
                    // tapped, so it advances from wherever the user is now; e.g. currentItem 1
                    // moves to 2.
                    val currentPosition = rootView.findViewById<ViewPager>(R.id.viewpager).currentItem

                    if (currentPosition < this@ProjectProcessEditFragment.projectProcessEditViewModel.pageSize) {
                        rootView.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(currentPosition + 1, true)
                    }
                })
            }
        })

        // Restores the page's saved choice as the checked option.
        adapter.checkId = positionData?.value
        adapter.dataList = positionData?.list

    }

    /**
     * Pager adapter that keeps one removed page view for reuse in instantiateItem.
     */
    inner class MyPagerAdapter(private val context: Context) : PagerAdapter() {

        //缓存的视图
        var mCaches = LinkedList<View>()

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {

            return  this@ProjectProcessEditFragment.projectProcessEditViewModel.pageSize
        }

        //销毁item
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // Clearing before adding keeps the cache at one view at most; an older cached view is
            // dropped.
            if (mCaches.size > 0) {
                mCaches.clear()
            }
            container.removeView(view as View)
            mCaches.add(view)
        }

        //初始化item
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            var pageView:View
            var pageViewHolder:PageViewHolder

            // A reused view carries its PageViewHolder in its tag, set when it was first inflated.
            if (mCaches.size == 0) {
                pageView = LayoutInflater.from(context)
                    .inflate(R.layout.ch_project_process_edit_view, null)
                pageViewHolder = PageViewHolder(pageView)
                pageView.tag = pageViewHolder
            } else {
                pageView = mCaches.removeFirst()
                pageViewHolder = pageView.tag as PageViewHolder
            }

            bindPageView(pageViewHolder, position)

            Log.d("************", "bindData")

            container.addView(pageView)
            return pageView
        }
    }


    /**
     * Looks up the page layout's views once per inflated page.
     */
    inner class PageViewHolder(view: View) : BaseViewHolder(view) {
        var listView:  RecyclerView? = null
        var titleView:  TextView?= null
        var toolView: View?= null
        var contentView: View? = null
        var saveButton: View? = null


        init {
            listView = view.findViewById(R.id.listView)
            titleView = view.findViewById(R.id.textTitle)
            toolView = view.findViewById(R.id.toolView)
            contentView = view.findViewById(R.id.contentView)
            saveButton= view.findViewById(R.id.btnSaveProcessLogic)
        }
    }

    /**
     * Option list for one page; the checked icon goes on the item whose index equals checkId.
     */
    inner class Adapter : BaseAdapter<ProjectProcessBean.ItemBean> {

        var checkId: String? = null

        constructor(context: Context) : super(context) {}

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

            val bean: ProjectProcessBean.ItemBean? = dataList?.get(position)
            val viewHolder = holder as ViewHolder

            viewHolder.captionView?.text = bean?.name

            viewHolder.itemView.setOnClickListener {
                // Reports the row position; the fragment's listener turns it into the item's
                // index.
                if (listener != null) { listener!!.onItemClick(holder.itemView, position)}
            }

            // Plain equality, so when checkId is null an item whose index is also null shows as
            // checked.
            if (checkId == bean?.index) {
                viewHolder!!.checkBox?.setImageResource(R.mipmap.ch_option_checked_process_ico)
            } else {
                viewHolder!!.checkBox?.setImageResource(R.mipmap.ch_option_normal_process_ico)
            }
        }


        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_process_edit_item
        }
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        var  captionView: TextView?= null
        var  checkBox : ImageView?= null

        init {
            captionView = view.findViewById<TextView>(R.id.textCaption)
            checkBox = view.findViewById<ImageView>(R.id.checkbox)
        }

    }

}
