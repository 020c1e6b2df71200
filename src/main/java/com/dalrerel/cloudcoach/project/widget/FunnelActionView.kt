/*
 * Lists action values as vertical rows, each showing a coloured type badge and the item's name,
 * and opens the matching detail screen when a row is tapped. addItem inflates, fills and appends
 * one row at a time, and clear removes them all, so a refill is clear followed by one addItem per
 * item.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpDetailsActivity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

class FunnelActionView : LinearLayout {
    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(this.context) }

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL

    }

    private var textWatcher: TextWatcher? = null

    private var filedCaption: HashMap<String, String> = HashMap()

    /**
     * 设置控件最小的宽度
     */
    var minEms = 4;

    private var fieldList: ArrayList<FieldDescEntity> = arrayListOf()


    private var click: OnClickListener? = null
    override fun setOnClickListener(l: OnClickListener?) {
        click = l
    }


    fun addItem(item: ProjectDetailBean.ActionValue) {
        // Inflating with a null root drops the item layout's own root params, so addView applies
        // LinearLayout defaults: with the vertical orientation set in every constructor that means
        // match_parent width and wrap_content height.
        val view = layoutInflater.inflate(R.layout.ch_project_action_value_item, null)
        val textType: TextView? = view?.findViewById(R.id.textType)
        val textCaption: TextView? = view?.findViewById(R.id.textCaption)
        // The row keeps its ActionValue in tag so code holding the view can get the entity back.
        view.tag = item
        // item.color must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
        // it throws; unknown types get an empty badge and a fixed colour instead.
        when(item.type){
            "followup"->{
                textType?.text = "跟进"
                textType?.setBackgroundColor(Color.parseColor(item.color))
            }
            "visit"->{
                textType?.text = "拜访"
                textType?.setBackgroundColor(Color.parseColor(item.color))
            }
            "schedule"->{
                textType?.text = "日程"
                textType?.setBackgroundColor(Color.parseColor(item.color))
            }
            else->{
                textType?.text = ""
                textType?.setBackgroundColor(Color.parseColor("#ffffffff"))
            }
        }
        textCaption?.text = item.name
        view.setOnClickListener {
            // Only followup opens ProjectFollowUpDetailsActivity directly, with the id and
            // follow-up type 1 in the extras; visit and schedule go through AppManager by id, and
            // any other type does nothing on tap.
            when(item.type){
                "followup"->{
                    val bundle = Bundle()
                    bundle.putSerializable(Constants.ID, item.id)
                    bundle.putInt(Constants.FOLLOW_UP_TYPE,1)

                    ActivityUtils.startActivity(bundle, ProjectFollowUpDetailsActivity::class.java, 0, 0)
                }
                "visit"->{
                    AppManager.gotoVisitDetail(item.id)
                }
                "schedule"->{
                    AppManager.gotoScheduleDetail(item.id)
                }
            }
        }
        addView(view)
    }

    /**
     * addItem only appends, so call this before refilling or earlier rows stay.
     */
    fun clear() {
        removeAllViews()
    }


    interface TextWatcher {
        fun beforeTextChanged(fieldName: String, s: CharSequence, start: Int, count: Int, after: Int)

        fun onTextChanged(fieldName: String, s: CharSequence, start: Int, before: Int, count: Int)

        fun afterTextChanged(fieldName: String, s: Editable)
    }
}
