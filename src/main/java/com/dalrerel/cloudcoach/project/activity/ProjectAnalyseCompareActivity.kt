/*
 * Shows a side-by-side comparison of two record lists, a grid of checkable options that picks
 * which fields the compare rows show, and an event list below that opens plan details. The intent
 * extras supply the compare entity and the initially checked keys, and getData must run before the
 * adapters receive their lists. Checked keys live in SelectAdapter.checkedData. Toggling a
 * checkbox calls checkedChange, which makes both CompareAdapters rebind. Each compare row then
 * adds one colored TextView per data entry whose key is checked. The event list shows its empty
 * state only when its list is present but empty.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.project.adapter.ProjectPlanAdapter
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseCompareEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

import kotlinx.android.synthetic.main.ch_project_analyse_compare_activity.*

class ProjectAnalyseCompareActivity : BaseActivity() {

    // Compare entity from the intent; it stays null when there are no extras, which is why every
    // later read is null-safe.
    private var data: ProjectAnalyseCompareEntity? = null
    // Text size for compare values, read once in initView before any row binds.
    private var fontSize: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.ch_project_analyse_compare_activity

    }

    // Created lazily; getData touches it first to seed the checked keys before initView assigns
    // its list.
    private val selectAdapter: SelectAdapter by lazy {
        SelectAdapter(this)
    }
    private val leftAdapter: CompareAdapter by lazy {
        CompareAdapter(this)
    }
    private val rightAdapter: CompareAdapter by lazy {
        CompareAdapter(this)
    }
    private val planAdapter: ProjectPlanAdapter by lazy {
        ProjectPlanAdapter(this)
    }
    private val groupDecoration by lazy {
        SuspensionDecoration(this, arrayListOf<String>())
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "对比"
        fontSize = DrawableUtils.getSmallFontSize(this)
        // Must run before the dataList assignments below, because they read data and the checked
        // keys this call seeds.
        getData(intent.extras)

        selectView.adapter = selectAdapter
        selectView.layoutManager = SelectGridLayoutManager(this)
        leftCompareView.adapter = leftAdapter
        rightCompareView.adapter = rightAdapter

        // A toggle in the selection grid changes which fields the compare rows show, so both
        // compare lists rebind.
        selectAdapter.checkedChange = object : SelectAdapter.CheckedChange {
            override fun onCheckedChange() {
                leftAdapter.notifyDataSetChanged()
                rightAdapter.notifyDataSetChanged()
            }

        }

        // These managers refuse vertical scrolling, so neither compare list scrolls on its own.
        leftCompareView.layoutManager = LeftCompareLayoutManager(this)
        rightCompareView.layoutManager = RightCompareLayoutManager(this)
        leftCompareView.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL,
                40, resources.getColor(R.color.white)
            )
        )
        rightCompareView.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL,
                40, resources.getColor(R.color.white)
            )
        )
        // The grid lists the contrast options, and the two compare lists get the first and second
        // record arrays, captioned by title_one and title_two.
        selectAdapter.dataList = data?.contrast
        leftAdapter.dataList = data?.re_one_arr
        rightAdapter.dataList = data?.re_two_arr
        firstCaption?.text = data?.title_one
        secondCaption?.text = data?.title_two

        actionListView.layoutManager = LinearLayoutManager(this)
        actionListView.adapter = planAdapter
        val decoration_height = Utils.dip2px(this, 20f).toFloat()

        // The group header decoration starts with an empty title list and is configured through
        // chained setters: height, background color, title text size in sp and title color.
        actionListView?.addItemDecoration(
            groupDecoration
                .setmTitleHeight(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        decoration_height, resources.displayMetrics
                    ).toInt()
                )
                .setColorTitleBg(resources.getColor(R.color.main_back_color))
                .setTitleFontSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        15f, resources.displayMetrics
                    ).toInt()
                )
                .setColorTitleFont(resources.getColor(R.color.first_title_color))
        )
        actionListView.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                1,
                resources.getColor(R.color.compare_text_color)
            )
        )
        // Only a present but empty list shows the empty state; a null list takes the success
        // branch and hands the adapter null.
        var empty =
            data?.source_events != null && data?.source_events!!.isEmpty()
        if (empty) {
            actionStatusView.onEmpty()
        } else {
            actionStatusView.onSuccess()
            planAdapter?.dataList = data?.source_events
        }
        // Tapping an event opens its plan detail, passing the event's id as the plan id and the
        // compare entity's projectId.
        planAdapter.setOnItemClick( object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val projectPlanBean = planAdapter.dataList?.get(position)

                val bundle = Bundle()
                bundle.putString(Constants.PLAN_ID, projectPlanBean?.id)
                bundle.putString(Constants.PROJECT_ID, data?.projectId)
                ActivityUtils.startActivity(bundle, ProjectPlanDetailActivity::class.java, 0, 0)
            }

        })
    }

    // Reads the compare entity and the initially checked key map from the extras. Both must be
    // present, since the non-null casts throw on a missing entry. The map replaces any keys
    // already checked rather than merging with them.
    private fun getData(bundle: Bundle?) {
        if (bundle != null) {
            data = bundle.getSerializable(Constants.DATA_KEY) as ProjectAnalyseCompareEntity
            val map = bundle.getSerializable(Constants.SELECT_DATA_KEY) as HashMap<String, String>
            selectAdapter.checkedData.clear()
            selectAdapter.checkedData.putAll(map)
        }
    }

    // Nested rather than inner, so it reaches the activity only through checkedChange.
    class SelectAdapter(context: Context) : BaseAdapter<ProjectAnalyseCompareEntity.ContrastEntity>(context) {


        override fun getLayoutId(): Int {
            return R.layout.ch_project_analyse_compare_select_item
        }
        /**
         * Used as a set, with each checked key mapped to itself; CompareAdapter reads it to decide
         * which fields to draw.
         */
        var checkedData = HashMap<String, String>()
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val entity = dataList?.get(position)
            val key = entity?.key ?: ""
            viewHolder.textViewCaption?.text = entity?.name
            // The checkbox image is recomputed on every bind because row views are recycled.
            if (checkedData.containsKey(entity?.key)) {
                viewHolder.checkboxImage?.setImageResource(R.mipmap.ch_white_checkbox_checked)
            } else {
                viewHolder.checkboxImage?.setImageResource(R.mipmap.ch_white_checkbox_normal)
            }
            // Tapping the row forwards to the checkbox, so both paths run the same toggle.
            viewHolder.itemView?.setOnClickListener {

                viewHolder.checkboxImage?.performClick()
            }
            viewHolder.checkboxImage?.setOnClickListener {

                // An absent key is added and a present one removed, so checking and then
                // unchecking a key leaves the map as it was.
                if (!checkedData.containsKey(key)) {
                    checkedData[key] = key
                } else {
                    checkedData.remove(key)
                }
                // The listener rebinds the compare lists first, then this grid rebinds to redraw
                // its checkbox images.
                checkedChange?.onCheckedChange()
                notifyDataSetChanged()
            }
        }

        var checkedChange: CheckedChange? = null

        interface CheckedChange {
            fun onCheckedChange()
        }

        class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            var textViewCaption: TextView? = null
            var checkboxImage: ImageView? = null

            init {
                textViewCaption = itemView.findViewById(R.id.textViewCaption)
                checkboxImage = itemView.findViewById(R.id.checkboxImage)
            }
        }
    }

    // Inner so it can read the activity's selectAdapter.checkedData and fontSize while binding.
    inner class CompareAdapter(context: Context) :
        BaseAdapter<ProjectAnalyseCompareEntity.ArrEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analyse_compare_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val entity = dataList?.get(position)
            // Only the first character of the name is shown; an empty name shows nothing.
            viewHolder.textName?.text = entity?.name?.take(1)
            // Clears the views added by an earlier binding of this recycled holder; without it,
            // value cells would pile up.
            viewHolder.bodyView?.removeAllViews()
            entity?.data?.forEach {
                // Adds one value cell per data entry whose key is checked and skips the rest, so a
                // row with nothing checked shows only its name.
                if (selectAdapter.checkedData.containsKey(it.key)) {
                    val valueTV = TextView(context)
                    //背景色取自数据，解析失败时用蓝色
                    val drawable = GradientDrawable()
                    var color = Color.BLUE;
                    try {

                        // Catching every exception keeps a bad color string from stopping the
                        // bind.
                        color = Color.parseColor(it?.color);
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                    drawable.setColor(color)
                    drawable.setStroke(1, color)
                    valueTV.background = drawable
                    valueTV.gravity = Gravity.CENTER
                    // Only a color equal to the fixed value here gets first_title_color text.
                    // Every other color, including the blue fallback, gets white text. A missing
                    // context makes the text color 0.
                    if (color != Color.parseColor("#e3e3e3")) {
                        valueTV.setTextColor(context?.resources?.getColor(R.color.white) ?: 0)
                    } else {
                        valueTV.setTextColor(context?.resources?.getColor(R.color.first_title_color) ?: 0)
                    }

                    valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
                    // Padding and margins are raw pixel values, not dp, so they look smaller on
                    // dense screens.
                    valueTV.setPadding(10, 20, 10, 20)
                    val textLayout = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textLayout.leftMargin = 10
                    textLayout.rightMargin = 10
                    textLayout.bottomMargin = 5
                    textLayout.topMargin = 5
                    valueTV.layoutParams = textLayout
                    // The cell text joins name and value with a full-width colon, so name A and
                    // value 3 give A：3.
                    valueTV.text = it?.name + "：" + it.value
                    viewHolder.bodyView?.addView(valueTV)

                }
            }
        }

        inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            var textName: TextView? = null
            var bodyView: LinearLayout? = null

            init {
                textName = itemView.findViewById(R.id.textName)
                bodyView = itemView.findViewById(R.id.bodyView)

            }
        }

    }

}
