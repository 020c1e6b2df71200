/*
 * Keeps direct references to the text and image views of one recharge card row, found once when
 * the holder is created so the code that binds row data can set them without searching the layout
 * again.
 */
package com.dalrerel.cloudcoach.rechargecard.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class RechargeCardViewHolder constructor(itemView: View?) : BaseViewHolder(itemView) {
    var timeText:TextView? = null
    //累计发放
    var addText:TextView? = null
    //正常
    var noNormalText:TextView? = null
    //过期
    var noTimeText:TextView? = null
    //今日发放
    var addTake:TextView? = null
    var numberText:TextView? = null
    var ownerText:TextView? = null
    var deptText:TextView? = null
    var auditText:TextView? = null
    /**
     * This is the only image field; every other field is a TextView.
     */
    var rightImage: ImageView? = null
    /**
     * Each lookup uses the passed view, so if that view is null or its layout lacks an id, the
     * matching field stays null and callers must null-check it.
     */
    init {
        timeText = itemView?.findViewById(R.id.timeText)
        addText = itemView?.findViewById(R.id.addText)
        noNormalText = itemView?.findViewById(R.id.noNormalText)
        noTimeText = itemView?.findViewById(R.id.noTimeText)
        addTake = itemView?.findViewById(R.id.addTake)
        numberText = itemView?.findViewById(R.id.numberText)
        ownerText = itemView?.findViewById(R.id.ownerText)
        deptText = itemView?.findViewById(R.id.deptText)
        auditText = itemView?.findViewById(R.id.auditText)
        rightImage = itemView?.findViewById(R.id.rightImage)

    }
}
