/*
 * A toolbar view that inflates a filter toolbar layout and opens SortDialog popups for the sort,
 * group and carry-down choices. Each dialog is built lazily by its getter, with the variant chosen
 * from sortType, groupType or filterType. The getter also writes the shared dialogType field,
 * which onSort reads to decide which label and arrow to update before passing the choice on to the
 * outer listener. The type setters therefore need to run before the first tap, because a dialog
 * keeps the variant it was created with. Tapping the sort image rotates it and posts an EventBus
 * event.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import org.greenrobot.eventbus.EventBus

class FilterView : LinearLayout, SortDialog.SortListenner {
    /**
     * Reached through the addSortlistener(this) registration made in each dialog getter. The
     * branch depends on dialogType as last written by a getter. PROJECT_SORT and CLIENT_SORT both
     * update the sort label, and PROJECT_GROUP and CLIENT_FILTER both update the group label. Any
     * other value changes no view, but the item is still stamped and forwarded.
     */
    override fun onSort(sortItem: SortDesc) {
        if (dialogType == PROJECT_SORT){
            viewHolder?.sortText?.text = sortItem.caption
            viewHolder?.sortDrop?.setImageResource(R.mipmap.ch_project_arrows_up)
        }else if (dialogType == PROJECT_GROUP){
            viewHolder?.groupText?.text = sortItem.caption
            viewHolder?.groupDrop?.setImageResource(R.mipmap.ch_project_arrows_up)
        }
        else if (dialogType == CLIENT_SORT){
            viewHolder?.sortText?.text = sortItem.caption
            viewHolder?.sortDrop?.setImageResource(R.mipmap.ch_project_arrows_up)
        }
        else if (dialogType == CLIENT_FILTER){
            viewHolder?.groupText?.text = sortItem.caption
            viewHolder?.groupDrop?.setImageResource(R.mipmap.ch_project_arrows_up)
        }else if (dialogType == CARRY_DOWN_FILTER){
            viewHolder?.carryDownText?.text = sortItem.caption
            viewHolder?.carryDownDrop?.setImageResource(R.mipmap.ch_project_arrows_up)
        }
        // The item is stamped with the type so the outer listener can tell which dialog produced
        // it. If no listener was added, nothing is forwarded.
        sortItem.dialogType = dialogType
        sortListenner?.onSort(sortItem)
    }

    /**
     * Plain Int codes compared with == against filterType, groupType, sortType and dialogType. Any
     * value not listed falls into a getter's else branch.
     */
    companion object {
        val PROJECT_FILTER = 20001
        val CONTACT_FILTER = 20002
        val CLIENT_FILTER = 20003
        val VISIT_FILTER = 20004
        val CARRY_DOWN_FILTER = 20010 //进场状态流转
        val HOME_VISIT_FILTER = 20005 //首页访件
        val VISIT_EVALUATE_FILTER = 20006 //首页评价
        val HOME_PROJECT_FILTER = 20007 //首页销售评估
        val PROJECT_SORT = 3001
        val CONTACT_SORT = 3002
        val CLIENT_SORT = 3003
        val PROJECT_GROUP = 40001 //项目分组
        val ALL_GROUP = 40002 //全部分组
    }
    /**
     * Shared by all three dialogs and overwritten by whichever getter ran last. Calling
     * addGroupListener also overwrites it, because that call runs getGroupDialog.
     */
    private var dialogType = 0
    private var contextF: Context? = null
    /**
     * Each dialog field is filled at most once and then reused, so a later type change does not
     * rebuild it.
     */
    private var sortDialog: SortDialog? = null
    private var groupDialog: SortDialog? = null
    private var allDialog: SortDialog? = null
    private var carryDownDialog : SortDialog? = null
    private var viewHolder: ViewHolder? = null
    private var groupViewModel :BaseSortViewModel ?= null
    private var carryDownViewModel :BaseSortViewModel? = null
    /**
     * Starts true and is flipped before expandClick picks a rotation.
     */
    protected var isExpand = true

    /**
     * Looks up each view once. An id missing from the layout yields null, and every later use is a
     * safe call that simply skips that view.
     */
    class ViewHolder(view: View) {
        var toolView: LinearLayout? = view.findViewById<LinearLayout>(R.id.toolView)
        var groupButton: LinearLayout? = view.findViewById<LinearLayout>(R.id.groupButton)
        var groupText: TextView? = view.findViewById<TextView>(R.id.groupText)
        var groupDrop: ImageView? = view.findViewById<ImageView>(R.id.groupDrop)
        var sortButton: LinearLayout? = view.findViewById<LinearLayout>(R.id.sortBtn)
        var sortText: TextView? = view.findViewById<TextView>(R.id.sortText)
        var sortDrop: ImageView? = view.findViewById<ImageView>(R.id.sortDrop)
        var sortImage: ImageView? = view.findViewById<ImageView>(R.id.sortImage)
        var allSearchButton : LinearLayout?  = view.findViewById<LinearLayout>(R.id.allSearchButton)
        var allSearchIco : ImageView? = view.findViewById<ImageView>(R.id.allSearchIco)
        var allSearchText : TextView? = view.findViewById<TextView>(R.id.allSearchText)
        var allSearchDrop : ImageView? = view.findViewById<ImageView>(R.id.allSearchDrop)
        var allLayout: RelativeLayout? = view.findViewById<RelativeLayout>(R.id.allLayout)
        var carryDownButton : LinearLayout? = view.findViewById<LinearLayout>(R.id.carryDownButton) //进场状态流转
        var carryDownText : TextView? = view.findViewById<TextView>(R.id.carryDownText)
        var carryDownDrop :ImageView? = view.findViewById<ImageView>(R.id.carryDownDrop)
        var carryDownLayout :RelativeLayout? = view.findViewById<RelativeLayout>(R.id.carryDownLayout)

    }

    /**
     * All three codes default to 0, which selects the else branch of the matching getter.
     */
    private var filterType = 0
    private var groupType = 0
    private var sortType = 0
    private var sortListenner: SortDialog.SortListenner? = null
    private var searchKeywordChangeListener: SearchKeywordChangeListener? = null
    private var filterListenerFiltrate: FilterListenerFiltrate? = null


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Pushed into the group dialog on every getGroupDialog call, so a change takes effect the next
     * time the dialog opens.
     */
    var groupSelectKey:String? = null



    fun addFilterListenerFiltrate(filterListenerFiltrate: FilterListenerFiltrate) {
        this.filterListenerFiltrate = filterListenerFiltrate
    }

    /**
     * Only ALL_GROUP reveals allLayout, and nothing here hides it again. Example: sortType
     * ALL_GROUP matches neither sort branch, so getSortDialog builds a PROJECT_SORT dialog.
     */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
        if (sortType == ALL_GROUP) {
            viewHolder?.allLayout?.visibility = View.VISIBLE
        }
    }

    fun addSortListener(listener: SortDialog.SortListenner) {
        sortListenner = listener
    }

    /**
     * Builds the group dialog right away so the listener can be attached. Call setGroupType first,
     * because the variant is fixed at this moment.
     */
    fun addGroupListener(listener: SortDialog.SortListenner) {
        getGroupDialog()
        groupDialog?.addSortlistener(listener)
    }

    fun addSearchKeywordChangeListener(searchKeywordChangeListener: SearchKeywordChangeListener) {
        this.searchKeywordChangeListener = searchKeywordChangeListener
    }

    /**
     * Only CARRY_DOWN_FILTER shows the carry-down layout and wires its click. Any other value
     * leaves the button without a listener.
     */
    fun setFilterType(filterType: Int) {
        this.filterType = filterType
        if (filterType == CARRY_DOWN_FILTER) { //进场状态流转
            viewHolder?.carryDownLayout?.visibility = View.VISIBLE
            viewHolder?.carryDownButton?.setOnClickListener {
                getCarryDownDialog().show(viewHolder?.carryDownButton as View, -3, -8)
            }
        }
    }



    fun setGroupType(groupType: Int) {
        this.groupType = groupType
    }

    /**
     * Inflating with this as root attaches the toolbar directly as this layout's child.
     */
    private fun init(context: Context) {
        contextF = context
        val toolBar: View = LayoutInflater.from(context).inflate(R.layout.ch_filter_toolbar_layout, this)
        viewHolder = ViewHolder(toolBar)
        viewHolder?.groupButton?.setOnClickListener {
            getGroupDialog().show(viewHolder?.groupButton as View, -3, -8)
        }
        // The sort text and the sort arrow both open the same dialog, anchored on sortButton. The
        // -3 and -8 values are offsets passed to show.
        viewHolder?.sortText?.setOnClickListener {
            context.resources.getDimension(R.dimen.x15)
            getSortDialog().show(viewHolder?.sortButton as View, -3, -8)

        }
        viewHolder?.sortDrop?.setOnClickListener {
            getSortDialog().show(viewHolder?.sortButton as View, -3, -8)
        }

        viewHolder?.sortImage?.setOnClickListener {
            expandClick(viewHolder?.sortImage)
            // Posted after the rotation starts. Subscribers elsewhere decide what the inversion
            // means.
            EventBus.getDefault().post(Event.OnSortInversionRefresh())
        }
    }


    fun bindGroupViewModel(baseSortViewModel: BaseSortViewModel){
        this.groupViewModel = baseSortViewModel
    }
    fun bindCarryDownViewModel(baseSortViewModel: BaseSortViewModel){
        this.carryDownViewModel = baseSortViewModel
    }


    /**
     * The else branch re-derives dialogType because another getter may have overwritten it.
     * Example: the first tap with CLIENT_SORT builds a client dialog. A later
     * setSortType(PROJECT_SORT) keeps that dialog but sets dialogType to PROJECT_SORT, so onSort
     * still updates the sort label.
     */
    private fun getSortDialog(): SortDialog {
        if (sortDialog == null) {
            when (sortType) {
                PROJECT_SORT -> {//项目排序
                    sortDialog = SortDialog(contextF!!, PROJECT_SORT)
                    dialogType = PROJECT_SORT
                }
                CLIENT_SORT ->{//客户排序
                    sortDialog = SortDialog(contextF!!, CLIENT_SORT)
                    dialogType = CLIENT_SORT
                }

                else ->{//默认的
                    sortDialog = SortDialog(contextF!!, PROJECT_SORT)
                    dialogType = PROJECT_SORT
                }
            }
        } else {
            if (sortType == PROJECT_SORT) {//项目排序
                dialogType = PROJECT_SORT
            }else if (sortType == CLIENT_SORT){//客户排序
                dialogType = CLIENT_SORT
            } else {
                dialogType = PROJECT_SORT
            }
        }
        // The dismiss listener and this view's registration are reapplied on every call, not only
        // at creation.
        sortDialog?.setOnDismissListener{
            setSortStatus()
        }
        sortDialog?.addSortlistener(this)
        return sortDialog!!
    }

    /**
     * Resets the sort label to first_title_color when no dialog exists or it reports no sort
     * state. Otherwise the current color is left as it is.
     */
    private fun setSortStatus() {
        if (sortDialog == null || !sortDialog!!.hasSortState()) {
            viewHolder?.sortText?.setTextColor(context.resources.getColor(R.color.first_title_color))
        }
    }

    /**
     * Mirrors getSortDialog for groupType, with CLIENT_FILTER as the second variant. In addition,
     * the bound view model and groupSelectKey are reapplied on each call.
     */
    private fun getGroupDialog(): SortDialog {
        if (groupDialog == null) {
            when (groupType) {
                PROJECT_GROUP -> {
                    groupDialog = SortDialog(contextF!!, PROJECT_GROUP)
                    dialogType = PROJECT_GROUP
                }

                CLIENT_FILTER ->{//客户筛选
                    groupDialog = SortDialog(contextF!!, CLIENT_FILTER)
                    dialogType = CLIENT_FILTER
                }

                else ->{//默认项目
                    groupDialog = SortDialog(contextF!!, PROJECT_GROUP)
                    dialogType = PROJECT_GROUP
                }
            }
        } else {
            if(groupType == PROJECT_GROUP){//项目分组
                dialogType = PROJECT_GROUP
            } else if (groupType == CLIENT_FILTER){
                dialogType = CLIENT_FILTER
            } else {
                dialogType =  PROJECT_GROUP
            }
        }
        groupDialog?.setOnDismissListener {
            setGroupStatus()
        }
        groupDialog?.addSortlistener(this)
        groupViewModel?.let { groupDialog?.bindSortViewModel(it) }
        groupSelectKey?.let { groupDialog?.setSelectKey(it) }
        return groupDialog!!
    }

    private fun setGroupStatus() {
        groupDialog?.hasGroupState()
    }

    /**
     * Builds a dialog only when filterType is CARRY_DOWN_FILTER. For any other value on first use,
     * the field stays null and the final !! throws NullPointerException. Normally this is reached
     * only from the click wired by setFilterType(CARRY_DOWN_FILTER).
     */
    private fun getCarryDownDialog(): SortDialog {
        if (carryDownDialog == null) {
            when (filterType) {
                CARRY_DOWN_FILTER -> {
                    carryDownDialog = SortDialog(contextF!!, CARRY_DOWN_FILTER)
                    dialogType = CARRY_DOWN_FILTER
                }

                else ->{}
            }
        } else {
            if(filterType == CARRY_DOWN_FILTER){//进场状态流转
                dialogType = CARRY_DOWN_FILTER
            }
        }

        carryDownDialog?.addSortlistener(this)
        carryDownViewModel?.let { carryDownDialog?.bindSortViewModel(it) }

        return carryDownDialog!!
    }




    /**
     * Sets the starting label text. onSort later replaces it with the caption of the chosen item.
     */
    fun setDefaultGroupName(defaultGroup: String) {
        if (null != viewHolder?.groupText) {
            viewHolder?.groupText?.text = defaultGroup
        }
    }


    fun setDefaultSortName(defaultSort: String) {
        if (null != viewHolder?.sortText) {
            viewHolder?.sortText?.text = defaultSort
        }
    }

    fun setDefaultCarryDown(defaultCarryDown:String){
        if (null != viewHolder?.carryDownText){
            viewHolder?.carryDownText?.text = defaultCarryDown
        }
    }


    /**
     * The flag flips first, so the first tap sets it false and rotates 180 to 360 degrees, the
     * next tap rotates 0 to 180, and so on alternately. Both rotations pivot on the image centre.
     * fillAfter keeps the end angle after the 500 ms run.
     */
    private fun expandClick( sortImage: ImageView?) {
        isExpand = !isExpand
        var ra: RotateAnimation? = null
        ra = if(isExpand) {
            RotateAnimation(
                0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        } else {
            RotateAnimation(
                180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        }
        ra.fillAfter = true
        ra.duration = 500
        ra.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) { sortImage?.visibility = View.VISIBLE }
        })
        sortImage?.startAnimation(ra)
    }

    /**
     * Receives the search keyword as a String. It is stored by addSearchKeywordChangeListener.
     */
    interface SearchKeywordChangeListener {
        fun onChange(keyWord: String)
    }

    /**
     * Receives a Boolean filter flag. It is stored by addFilterListenerFiltrate.
     */
    interface FilterListenerFiltrate {
        fun onFilterFiltrate(filtrate: Boolean)
    }
}
