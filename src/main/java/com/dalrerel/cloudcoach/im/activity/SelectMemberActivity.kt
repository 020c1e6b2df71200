/*
 * Lets the user pick users from two tabs, a member list and a search over other accounts, and
 * returns the picked users to the caller. onCreate builds the views, adds or restores the two
 * fragments, passes the intent's users on, then wires the listeners, so the fragments must exist
 * before getData and onClick run. Each fragment keeps its own modelCheckedUser map and reports
 * adds and removes through a SelectedChanged callback. The activity mirrors those changes into the
 * HorizontalList strip at the top and shows the total of both maps on the right button. Confirming
 * merges both maps into the result intent.
 */
package com.dalrerel.cloudcoach.im.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.SelectMemberFragment
import com.dalrerel.cloudcoach.im.fragment.SelectStrangerFragment
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.HorizontalList

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Objects

class SelectMemberActivity : BaseActivity() {
    private var selectMemberFragment: SelectMemberFragment? = null
    private var selectStrangerFragment: SelectStrangerFragment? = null
    private var title: TextView? = null
    /**
     * Widest the selected strip may grow before it is capped, set in initView to three fifths of
     * the screen width.
     */
    private var maxWidth = 0

    /**
     * The order matters: addFragment creates the fragments that getData and onClick reference. If
     * they ran first, the fixed users and the selection callbacks would be dropped silently
     * through the null checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_member_layout)
        setStatusBar()
        initView()
        addFragment()
        getData()
        onClick()
    }

    private fun initView() {
        title = findViewById(R.id.title)
        title?.text =  getString(R.string.create_group_title)
        // One tab is added per entry of the string array. The tab position is used everywhere
        // below as a fragment index: 0 for members, 1 for strangers.
        var index = resources.getStringArray(R.array.creat_group_index)
        for(item in index){
            val pageIndex = findViewById<TabLayout>(R.id.pageIndex) ?: continue
            pageIndex.addTab(pageIndex.newTab().setText(item))
        }
        findViewById<TextView>(R.id.rightButton)?.text="确定"
        findViewById<ClickImageView>(R.id.add)?.visibility= View.GONE
        // Example: a 1080 px wide display gives 1080 * 3 / 5 = 648 px.
        maxWidth = windowManager.defaultDisplay.width * 3 / 5
        findViewById<HorizontalList>(R.id.selectedView)?.setColWidth(Utils.dp2Px(this,35))
        findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Only the member tab filters as the user types. On the stranger tab the text is used
            // only when the search button is pressed.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().length > 0){
                    findViewById<ImageView>(R.id.deleteButton)?.visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.deleteButton)?.visibility = View.GONE
                }
                if (findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition == 0){
                    if (selectMemberFragment != null){
                        val content = editable.toString()
                        // trim leading and trailing whitespace before filtering
                        var first = 0;var last=content.length-1;var needContent=false
                        while(first<=last){
                            var char = if(!needContent) content[first] else content[last]
                            if(!needContent){
                                if(char > ' '){
                                    needContent = true
                                }else{
                                    first++
                                }
                            }else{
                                if(char>' '){
                                    break
                                }else{
                                    last--
                                }
                            }
                        }
                        selectMemberFragment?.filter(content.subSequence(first, last+1).toString())
                    }
                }
            }
        })
        // setText("") already fires afterTextChanged, which filters the member tab with an empty
        // string. refreshSearch then filters it again, or nothing happens on the stranger tab.
        findViewById<ImageView>(R.id.deleteButton)?.setOnClickListener {
            findViewById<EditText>(R.id.editSearch)?.setText("")
            findViewById<ImageView>(R.id.deleteButton)?.visibility = View.GONE
            if (findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition == 0){
                refreshSearch()
            }
        }
        findViewById<HorizontalList>(R.id.selectedView)?.setOnGetView(object : HorizontalList.OnGetView{
            // Rows are recycled through contentView. The row's data is read by position from the
            // strip's own list, so that list must hold only User objects.
            override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View? {
                var view = contentView
                if (view == null){
                    view =
                        LayoutInflater.from(this@SelectMemberActivity).inflate(R.layout.member_checked_item,null)
                }
                val data = findViewById<HorizontalList>(R.id.selectedView)!!.getList()[position] as User
                val defaultHead = view?.findViewById<ImageView>(R.id.defaultHead)
                val name = view?.findViewById<TextView>(R.id.name)
                name?.text = data.realname
                // With no avatar the default head is hidden, not removed, so the row keeps its
                // width.
                if (TextUtils.isEmpty(data.avater)){
                    defaultHead?.visibility=View.INVISIBLE
                }else{
                    defaultHead?.visibility=View.VISIBLE
                    PhotoManager.setUserHead(this@SelectMemberActivity,defaultHead,data.avater)
                }
                // Tapping a chip deselects the user in both fragments by id, because the strip
                // does not record which fragment the user came from. The button count is then
                // recomputed from both maps.
                view?.findViewById<View>(R.id.root)?.setOnClickListener {
                    removeItem(data.userid)
                    data.userid?.let { selectMemberFragment!!.remove(it) }
                    data.userid?.let { selectStrangerFragment!!.remove(it) }
                    refreshRightButton()
                }
                return view
            }
        })
        // This listener is registered after the tabs were added, so it does not fire for the
        // initial selection. Initial visibility comes from the transaction in addFragment.
        findViewById<TabLayout>(R.id.pageIndex)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                showIndex(findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition)
                if (1 == findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition){
                    findViewById<EditText>(R.id.editSearch)?.hint = "请输入用户名（邮箱/手机号）"
                }else{
                    findViewById<EditText>(R.id.editSearch)?.hint = "搜索"
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
        findViewById<Button>(R.id.searchButton)?.setOnClickListener {
            // An empty box is rejected with a toast. Whitespace-only text passes and goes to the
            // fragments unchanged.
            if (findViewById<EditText>(R.id.editSearch)?.text.toString() == ""){
                ToastUtils.alert(this, "请输入搜索内容")
                return@setOnClickListener
            }
            refreshSearch()
        }
    }

    /**
     * Uses the untrimmed text. Member tab filters locally; stranger tab asks its fragment to load
     * results for the text.
     */
    private fun refreshSearch() {
        if (findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition == 0){
            if (selectMemberFragment != null){
                selectMemberFragment?.filter(findViewById<EditText>(R.id.editSearch)?.text.toString())
            }
        }else{
            if (selectStrangerFragment != null){
                selectStrangerFragment?.loadData(findViewById<EditText>(R.id.editSearch)?.text.toString())
            }
        }
    }

    /**
     * After recreation the fragment manager already holds both tagged fragments. They are reused,
     * and their visibility is synced to the current tab instead of adding duplicates. The member
     * fragment is added first so it sits at index 0 of the manager's fragment list, matching tab 0
     * in showIndex.
     */
    private fun addFragment() {
        val restoredMember = supportFragmentManager.findFragmentByTag("selectMemberFragment") as? SelectMemberFragment
        val restoredStranger = supportFragmentManager.findFragmentByTag("selectStrangerFragment") as? SelectStrangerFragment
        if (restoredMember != null && restoredStranger != null) {
            selectMemberFragment = restoredMember
            selectStrangerFragment = restoredStranger
            showIndex(findViewById<TabLayout>(R.id.pageIndex)?.selectedTabPosition)
            return
        }
        selectMemberFragment = SelectMemberFragment()
        selectStrangerFragment = SelectStrangerFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.body, selectMemberFragment!!, "selectMemberFragment").show(selectMemberFragment!!)
        transaction.add(R.id.body, selectStrangerFragment!!, "selectStrangerFragment").hide(selectStrangerFragment!!)
        transaction.commit()
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null){
            // The extra is a map of users handed to the member fragment as fixed users. A missing
            // or differently typed extra is ignored.
            val users = bundle.getSerializable("list") as? HashMap<String, User>
            if (users !=null){
                if (selectMemberFragment != null){
                    selectMemberFragment?.setFixUser(users)
                }
            }
        }
    }

    /**
     * Shows the fragment whose position in the manager's list equals the tab index and hides all
     * others. A null index hides every fragment. This relies on the add order in addFragment.
     */
    private fun showIndex(index: Int?) {
        val transaction = supportFragmentManager.beginTransaction()
        val fs = supportFragmentManager.fragments
        for (i in fs.indices) {
            if (index != null && i == index) {
                transaction.show(fs[i])
            } else {
                transaction.hide(fs[i])
            }
        }
        transaction.commit()
    }

    private fun refreshRightButton() {
        // Counts checked users across both fragments. Example: 2 members plus 1 stranger gives a
        // label of "确定(3)"; zero restores the plain label.
        val size: Long = (selectMemberFragment!!.modelCheckedUser.size + selectStrangerFragment!!.modelCheckedUser.size).toLong()
        if (size > 0){
            findViewById<TextView>(R.id.rightButton)?.text="确定($size)"
        }else{
            findViewById<TextView>(R.id.rightButton)?.text ="确定"
        }
    }

    /**
     * Merges the checked users of both fragments, members first, into one serializable list under
     * Constants.SELECT_DATA_KEY. It then returns RESULT_OK and closes.
     */
    private fun setSelectResult() {
        val resultIntent = Intent()
        val bundle = Bundle()
        val selectResult = ArrayList<User>()
        selectResult.addAll(selectMemberFragment!!.modelCheckedUser.values)
        selectResult.addAll(selectStrangerFragment!!.modelCheckedUser.values)
        bundle.putSerializable(Constants.SELECT_DATA_KEY, selectResult)
        resultIntent.putExtras(bundle)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun removeItem(userId: String?) {
        // Emission is subscribed on a new thread, but observeOn comes before map, so the list
        // removal and onNext both run on the main thread where the views live.
        Observable.just(userId).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .map(object : io.reactivex.rxjava3.functions.Function<String?, String> {
                override fun apply(t: String?): String {
                    // Linear scan for the first entry whose userid matches case-insensitively.
                    // Only that entry is removed. Example: in a list of 3 where index 1 matches, i
                    // stops at 1 and that item is dropped; with no match the loop ends when v
                    // reaches 3.
                    val v2 = findViewById<HorizontalList>(R.id.selectedView)!!.getList().size
                    if (v2 > 0) {
                        var i=0
                        while(true){
                            val v = i + 1
                            if ((findViewById<HorizontalList>(R.id.selectedView)!!.getList()[i] as User).userid?.equals(
                                    t,ignoreCase = true)!!) {
                                val horizontalList = findViewById<HorizontalList>(R.id.selectedView) ?: return ""
                                val originDatas = horizontalList.getList() ?: return ""
                                originDatas.removeAt(i)
                                break
                            } else if (v >= v2) {
                                break
                            } else {
                                i = v
                            }
                        }
                    }
                    // The returned value is unused; onNext only needs a signal to refresh.
                    return ""
                }
            }).subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                // Visibility is recomputed from the fragments' maps, not from the strip list. The
                // strip is then redrawn from its shortened list.
                override fun onNext(t: String) {
                    setSelectedViewVisible()
                    findViewById<HorizontalList>(R.id.selectedView)?.notifyDataSetChanged()
                }
            })
    }

    private fun setSelectedViewVisible() {
        // The strip is hidden only when both fragments have nothing checked.
        if (selectMemberFragment!!.modelCheckedUser.size > 0 || selectStrangerFragment!!.modelCheckedUser.size > 0) {
            findViewById<HorizontalList>(R.id.selectedView)?.visibility = View.VISIBLE
        } else {
            (findViewById<HorizontalList>(R.id.selectedView) ?: return).visibility =
                View.GONE
            return
        }
        // Once the strip's content is at least maxWidth wide, its width is pinned to maxWidth.
        // Otherwise it wraps its content. Example with maxWidth 648: a 700 px body is pinned to
        // 648. The cast requires the strip's parent to be a RelativeLayout.
        if ((findViewById<HorizontalList>(R.id.selectedView)?.getBodyWidth() ?: 0) >= maxWidth) {
            val layoutParams = findViewById<HorizontalList>(R.id.selectedView)?.layoutParams
            Objects.requireNonNull(
                layoutParams,
                "null cannot be cast to non-null type android.widget.RelativeLayout.LayoutParams"
            )
            val params = layoutParams as RelativeLayout.LayoutParams
            params.width = maxWidth
            findViewById<HorizontalList>(R.id.selectedView)?.layoutParams = params
        } else {
            val layoutParams = findViewById<HorizontalList>(R.id.selectedView)?.layoutParams
            Objects.requireNonNull(
                layoutParams,
                "null cannot be cast to non-null type android.widget.RelativeLayout.LayoutParams"
            )
            val params = layoutParams as RelativeLayout.LayoutParams
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            findViewById<HorizontalList>(R.id.selectedView)?.layoutParams = params
        }
    }

    private fun onClick() {
        // Both fragments report through the same handlers. Adds go straight into the strip, while
        // removes go through removeItem to find the user by id.
        selectMemberFragment?.addSelectedChanged(object : SelectMemberFragment.SelectedChanged{
            override fun onAdd(user: User?) {
                findViewById<HorizontalList>(R.id.selectedView)?.add(user)
                setSelectedViewVisible()
                refreshRightButton()
            }

            override fun onRemove(user: User?) {
                removeItem(user?.userid)
                refreshRightButton()
            }
        })

        selectStrangerFragment?.addSelectedChanged(object : SelectStrangerFragment.SelectedChanged{
            override fun onAdd(user: User?) {
                findViewById<HorizontalList>(R.id.selectedView)?.add(user)
                setSelectedViewVisible()
                refreshRightButton()
            }

            override fun onRemove(user: User?) {
                removeItem(user?.userid)
                refreshRightButton()
            }
        })

        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            // Back returns RESULT_CANCELED with no data, discarding any selection.
            setResult(RESULT_CANCELED)
            finish()
        }

        findViewById<TextView>(R.id.rightButton)?.setOnClickListener {
            setSelectResult()
        }
    }
}
