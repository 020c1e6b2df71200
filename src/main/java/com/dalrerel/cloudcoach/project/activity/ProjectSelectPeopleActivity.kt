/*
 * Shows a project's people as a selectable list and returns the checked ones to the calling
 * screen. getData reads the caller's arguments and pre-checks the members passed in, storing them
 * in adapter.checkData and addedList. startLoad asks the view model for people, and the list comes
 * back through onLoadSuccess or onLoadFail into allList, the adapter and the section decoration.
 * Search text filters allList by name, and tapping a row toggles it in checkData and updates the
 * name strip through onAdd or onRemove. The confirm button turns the checked entries into Member
 * objects and returns them with RESULT_OK.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleListView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPeopleListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import io.reactivex.rxjava3.core.Observable
import kotlinx.android.synthetic.main.ch_select_people_activity.*
import java.io.Serializable
import java.util.HashMap
import java.util.Objects

class ProjectSelectPeopleActivity : BaseActivity(),ProjectPeopleListView,Loading {
    private var projectId: String? = null
    private var projectName: String? = null
    /**
     * Entries built from the caller's Member list; they only seed checkData and addedList.
     */
    var dataList: ArrayList<PeopleBean> = ArrayList()
    /**
     * Picked people in the order they were added, used only to build the name strip.
     */
    private val addedList: ArrayList<PeopleBean> = ArrayList()
    /**
     * Full unfiltered load result; filter always searches this list, never the adapter's current
     * data.
     */
    private val allList: ArrayList<PeopleBean> = ArrayList()
    private val viewModel by lazy { ProjectPeopleListViewModel(this) }
    private val adapter: Adapter by lazy {  Adapter(this) }
    /**
     * Starts with an empty list; onLoadSuccess and filter give it the same list as the adapter so
     * headers match the rows.
     */
    private  val groupDecoration by  lazy {  SuspensionDecoration(this, ArrayList<PeopleBean>()) }
    /**
     * Replaces allList with the server list; an empty list shows the empty state and returns
     * before the adapter or decoration are touched.
     */
    override fun onLoadSuccess(t: List<PeopleBean>?) {
        allList.clear()
        if (t!=null){
            allList.addAll(t)
        }
        if (t!=null && t.isEmpty()){
            statusView.onEmpty()
            return
        }
        this.groupDecoration.setmDatas(t)
        this.adapter.dataList = t

        statusView.onSuccess()
    }
    override fun onLoadFail(t: String?) {
        statusView.onFail()
    }
    /**
     * Read from the intent in getData; "1" picks the funnel-stage loader in startLoad and skips
     * the section headers in initView.
     */
    var is_projectStage:String? = ""



    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        // Must run before the is_projectStage check below and before startLoad, both of which
        // depend on the extras it reads.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        titleBar.text = "选择客户对象"
        rightButton.setCompoundDrawables(null, null, null, null)
        listView?.layoutManager = LinearLayoutManager(this)
        listView?.adapter = adapter
        var groupHeight = Utils.dip2px(this, 20f)
        // Section title bars are added only outside stage mode, with a 14sp title font and the
        // app's background and title colours.
        if (this.is_projectStage != "1"){
            listView?.addItemDecoration(
                this.groupDecoration.setmTitleHeight(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, groupHeight.toFloat(),
                        resources.displayMetrics
                    ).toInt()
                ).setColorTitleBg(resources.getColor(R.color.main_back_color))
                    .setTitleFontSize(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 14f,
                            resources.displayMetrics
                        ).toInt()
                    ).setColorTitleFont(resources.getColor(R.color.other_title_color))
            )
        }

        rightButton.setOnClickListener {
            // Confirming with nothing checked shows a prompt and keeps the screen open.
            if (adapter.getSelected().isEmpty()){
                ToastUtils.alert(this, "请选择客户对象")
                return@setOnClickListener
            }
            val intent = Intent()
            val bundle = Bundle()
            // Each checked PeopleBean becomes a Member whose id and contact_id are both its
            // contact_id, matching how getData reads Members back in.
            var selected = adapter.getSelected().map {
                Member().apply {
                    id = it.contact_id
                    contact_id = it.contact_id
                    name = it.name
                }
            }
            // Stored under SELECT_DATA_KEY, the same key getData reads, so a caller can pass this
            // result back in to pre-check the same people.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, selected as Serializable?)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Shows the names of the pre-checked people from getData once at start-up, using the same
        // OnNameChange path as later toggles.
        RxHelper.handleObservable(Observable.just(1).flatMap {
            Observable.just(this.convertListToName())
        }, this)?.subscribe(OnNameChange())

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit re-runs the filter; the clear button is visible only while there is text.
            override fun afterTextChanged(s: Editable?) {
                val key = s.toString()
                filter(key)
                if (!TextUtils.isEmpty(key)) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }

        })
        deleteButton.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty key, which restores the full
            // allList.
            editSearch.text.clear()
        }

        startLoad()



    }

    /**
     * Matches by case-sensitive substring of name, with a null name treated as "". For example,
     * "Li" matches "Li Ming" but not "li". An empty key passes allList itself through.
     */
    fun filter(keyword: String) {
        RxHelper.handleObservable(Observable.just(keyword), this)
            ?.flatMap {
                if (!TextUtils.isEmpty(keyword)) {
                    Observable.just(
                        allList?.filter { keyword in it?.name ?: "" }
                    )
                } else {
                    return@flatMap Observable.just(allList)
                }
            }
            ?.subscribe(object : RxSubscriber<List<PeopleBean>?>() {
                override fun _onNext(t: List<PeopleBean>?) {
                    // A filter with no matches shows the empty state and leaves the adapter on its
                    // previous rows.
                    if (t!=null && t.isEmpty()){
                        statusView.onEmpty()
                        return
                    }
                    groupDecoration.setmDatas(t)
                    adapter.dataList = t
                    statusView.onSuccess()
                }

                // Filter errors are ignored, so the list keeps its last state.
                override fun _onError(msg: String?) {
                }
            })
    }


    /**
     * Checked state lives in checkData, keyed by contact_id rather than position, so selections
     * survive filtering and reloading.
     */
    inner class Adapter(context: Context) :
        BaseAdapter<PeopleBean>(context) {
        var checkData: HashMap<String, PeopleBean> = HashMap()

        /**
         * Returns a copy, so callers can't change checkData; HashMap order means this is not the
         * order in which people were picked.
         */
        fun getSelected():ArrayList<PeopleBean>{
            val arrayList = ArrayList<PeopleBean>()
            arrayList.addAll(checkData.values)
            return arrayList
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_select_people_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView: View?) :
            BaseViewHolder(itemView) {
            var checkedImage: ImageView? = null
            var textCaption: TextView? = null
            var textContent: TextView? = null
            var rootView: View? = null
            var rightView: View? = null

            init {
                checkedImage = itemView?.findViewById(R.id.checkedImg)
                textCaption = itemView?.findViewById(R.id.textCaption)
                textContent = itemView?.findViewById(R.id.textContent)
                rootView = itemView?.findViewById(R.id.rootView)
                rightView = itemView?.findViewById(R.id.rightView)
            }
        }

        /**
         * Binds name and plan title and applies the checked or unchecked style; the detail
         * button's listener is set but the button is always hidden.
         */
        override fun onBindViewHolder (holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewholder = holder as ViewHolder
            val data = dataList?.get(position)
            viewholder.textCaption?.text = data?.name
            viewholder.textContent?.text = data?.plan_title
            holder.rightView?.visibility = View.GONE
            holder.rightView?.setOnClickListener(View.OnClickListener {
                AppManager.gotoProjectAnalysisRoleDetail(
                    data?.project_id,
                    projectName,
                    data?.logic_id,
                    data?.id
                )
            })
            viewholder.itemView?.setOnClickListener(View.OnClickListener {
                // Tapping toggles membership by contact_id, using "" as the key when the id is
                // null. onRemove or onAdd then keeps addedList in step.
                if (checkData.containsKey(data?.contact_id)) {
                    checkData.remove(data?.contact_id)
                    // Rebinding this position re-runs the styling block below with the new checked
                    // state.
                    adapter.notifyItemChanged(position)
                    onRemove(data)
                } else {
                    checkData[data?.contact_id ?:""] = data ?: PeopleBean()
                    adapter.notifyItemChanged(position)
                    onAdd(data)
                }
            })
            // Checked rows get the selected background, the checked icon and white text; others
            // get the white background and the normal title colour.
            if (checkData.containsKey(data?.contact_id)) {
                viewholder.rootView?.setBackgroundResource(R.drawable.ch_select_round_back)
                viewholder.checkedImage?.setImageResource(R.mipmap.ch_checkbox_checked_ico)
                viewholder.textCaption?.setTextColor(this@ProjectSelectPeopleActivity.resources.getColor(R.color.white))
                viewholder.textContent?.setTextColor(this@ProjectSelectPeopleActivity.resources.getColor(R.color.white))
            } else {
                viewholder.rootView?.setBackgroundResource(R.drawable.ch_white_round_back)
                viewholder.checkedImage?.setImageResource(R.mipmap.ch_checkbox_normal_ico)
                viewholder.textCaption?.setTextColor(this@ProjectSelectPeopleActivity.resources.getColor(R.color.first_title_color))
                viewholder.textContent?.setTextColor(this@ProjectSelectPeopleActivity.resources.getColor(R.color.first_title_color))
            }
        }


    }

    private fun convertListToName():String{
        val result = StringBuilder()
        for (bean in addedList){
            if (result.isNotEmpty()) {
                result.append("　")
            }
            result.append(bean.name)
        }
        return result.toString()
    }

    /**
     * Appends without a duplicate check; the checkData toggle keeps the same contact from being
     * added twice through taps.
     */
    private fun onAdd(t: PeopleBean?) {
        RxHelper.handleObservable(Observable.just(t).flatMap {
            if (t!=null){
                addedList.add(t)
            }
            Observable.just(this.convertListToName())
        }, this)?.subscribe(OnNameChange())

    }

    /**
     * Removes every entry with the same contact_id, including copies that getData added from the
     * caller's list.
     */
    private fun onRemove(t: PeopleBean?) {
        RxHelper.handleObservable(Observable.just(t).flatMap {
            addedList.removeAll { it.contact_id == t?.contact_id }
            Observable.just(this.convertListToName())
        }, this)?.subscribe(OnNameChange())
    }


    /**
     * Shows the joined names, or hides and clears the strip when the string is null or empty;
     * errors are ignored.
     */
    inner class OnNameChange:RxSubscriber<String?>(){
        override fun _onNext(t: String?) {
            if (t.isNullOrEmpty()){
                textSelectName.visibility = View.GONE
                textSelectName.text = ""
            }else{
                textSelectName.visibility = View.VISIBLE
                textSelectName.text = t
            }
        }

        override fun _onError(msg: String?) {

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_people_activity
    }

    /**
     * Shows the loading state, then picks the loader from is_projectStage; results arrive in
     * onLoadSuccess or onLoadFail.
     */
    override fun startLoad() {
        statusView.onLoad()
        if (is_projectStage == "1"){
            viewModel.loadProjectFunnelStageSelectPeople(projectId)
        }else{
            viewModel.loadProjectSelectPeople(projectId)
        }
    }

    // Reads the caller's arguments and pre-checks the members passed in
    private fun getData() {
        val extras = intent.extras
        projectId = extras?.getString(Constants.PROJECT_ID)
        projectName = extras?.getString(Constants.PROJECT_NAME)
        is_projectStage = extras?.getString(Constants.IS_PROJECT_STAGE)
        // Throws NullPointerException when the SELECT_DATA_KEY extra is missing, so callers must
        // always pass a list, even an empty one; the cast below is unchecked.
        Objects.requireNonNull<Serializable>(
            extras?.getSerializable(Constants.SELECT_DATA_KEY),
            "null cannot be cast to non-null type java.util.ArrayList<com.dalrerel.cloudcoach.comm.model.Member>{ kotlin.collections.TypeAliasesKt.ArrayList<com.dalrerel.cloudcoach.comm.model.Member> }"
        ).let{
            val list = it as ArrayList<Member>
            list.forEach {
                val bean = PeopleBean()
                bean.id = it.id
                bean.name = it.name
                // contact_id is taken from the Member's id, matching the confirm handler, which
                // writes contact_id into id.
                bean.contact_id = it.id
                dataList.add(bean)
            }

        }
        // Pre-checks the passed-in people so they render checked and count in getSelected, even if
        // the loaded list doesn't contain them.
        dataList.forEach {
            adapter.checkData[it.contact_id ?: ""] = it
        }
        addedList.addAll(dataList)

    }

}
