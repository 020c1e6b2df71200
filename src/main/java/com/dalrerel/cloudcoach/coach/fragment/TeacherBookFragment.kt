/*
 * Shows a teacher's books as tags. bindData caches the model and renders it only once isCreated()
 * is true, and initView replays the cache, so data bound before the view exists still appears.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import kotlinx.android.synthetic.main.ch_teacher_book_fragment.*

class TeacherBookFragment : BaseFragment(),TeacherBind {

    private var teacherDetailModel : TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated()) return

        val bookList = mutableListOf<String>()
        // A null book still gets a tag, as an empty string, so the tag count equals the list size.
        // A null model or list gives no tags.
        teacherDetailModel?.bookList?.forEach {
            bookList.add(it.book ?: "")
        }

        tagView.setTags(bookList)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindData(teacherDetailModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_teacher_book_fragment
    }
}
