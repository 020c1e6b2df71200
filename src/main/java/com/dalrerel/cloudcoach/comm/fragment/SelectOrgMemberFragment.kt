/*
 * Lets the user pick organisation members from the org tree inherited from OrgStructFragment, and
 * shows the current picks in a horizontal strip above an OK button. Checking or unchecking in the
 * tree adapter reaches this fragment through a SelectedChanged callback. The callback updates
 * three places that are kept in step: the strip's list, checkedList, and the tree adapter's
 * checkData map. setCheckedData and setFilterData take effect only when the root level finishes
 * loading, because that is the only point where onLoadSuccess copies them into the adapters. The
 * OK button hands off to a hosting SelectMemberActivity, and getSelected returns a copy of the
 * strip.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectOrgMemberAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

open class SelectOrgMemberFragment :OrgStructFragment(){

    /**
     * Returns null until the fragment is created. After that, the adapter and its listener are
     * built once and then reused. Each later call casts contactAdapter back to
     * SelectOrgMemberAdapter.
     */
    override fun getMemberAdapter(): OrgMemberAdapter? {
        if(!isCreated()){
            return null
        }
        if(contactAdapter==null){
            contactAdapter= SelectOrgMemberAdapter(requireActivity())
            (contactAdapter as SelectOrgMemberAdapter).addSelectedChanged(object :SelectOrgMemberAdapter.SelectedChanged{
                override fun onAdd(member: CommMember?) {
                    selectedAdapter.dataList?.add(member!!)
                    selectedAdapter.notifyDataSetChanged()
                    // The strip is appended to without a duplicate check, but checkedList keeps
                    // only one entry per commId.
                    val selected=checkedList.filter {
                        it.commId==member?.commId
                    }
                    if(selected.isEmpty() && member!=null) {
                        checkedList.add(member)
                    }
                }
                override fun onRemove(member: CommMember?) {
                    removeUser(member)
                    // Only the first entry with a matching commId is dropped from checkedList,
                    // while removeUser filters every matching entry out of the strip.
                    val idx=checkedList.indexOfFirst {
                        it.commId==member?.commId
                    }
                    if(idx>=0){
                        checkedList.removeAt(idx)
                    }

                }
            })
        }
        return contactAdapter as SelectOrgMemberAdapter
    }

    protected fun removeUser(member:CommMember?){

        // The strip is rebuilt from a filtered copy rather than edited in place. Every entry whose
        // commId equals the member's commId is dropped, and errors are ignored.
        RxHelper.handleObservable(Observable.just(member),this)?.flatMap {
            val memberId= it!!.commId
            val list=selectedAdapter.dataList?.filter { it1 ->
                !it1.commId.equals(memberId)
            }
            Observable.just(list)
        }?.subscribe(object : RxSubscriber<List<CommMember>?>(){
            override fun _onError(msg: String?) {
            }
            override fun _onNext(t: List<CommMember>?) {
                selectedAdapter.setDataList(t)
            }
        })

    }
    /**
     * Holds the selection that outlives a reload. On a root-level load it seeds checkData and the
     * strip.
     */
    protected val checkedList=ArrayList<CommMember>()
    /**
     * Replaces the contents rather than merging, and a null argument leaves the list empty.
     */
    fun setCheckedData(t:List<CommMember>?){
        checkedList.clear()
        if(t!=null) {
            checkedList.addAll(t)
        }
    }

    private val filterData=HashMap<String,String>()
    /**
     * The current user's id is always put in as both key and value before the caller's entries are
     * added. A caller entry with the same key overwrites it.
     */
    fun setFilterData(t:HashMap<String,String>?){
        filterData.clear()
        val userId=Preference.getInstance(CloudApplication.getInstance()).userId
        filterData.put(userId,userId)
        if(t!=null){
            filterData.putAll(t)
        }
    }

    override fun onLoadSuccess(org: OrgEntity?) {

        // Only at the root level is the earlier selection restored: checkData and the selected
        // strip are seeded from checkedList and the filter map is copied into the adapter. This
        // runs on the main thread, and the tree is drawn afterwards.
        if(viewModel.isRootLevel()==true){ //回显已选数据
            (contactAdapter as SelectOrgMemberAdapter).let { adapter ->
                selectedAdapter.dataList?.clear()
                // Re-adding every item from checkedList after the strip is cleared means repeated
                // root loads do not stack duplicates. A null commId becomes the key "" in
                // checkData.
                Observable.just(org).map {
                    for(item in checkedList){
                        adapter.checkData.put(item.commId?:"",item)
                        selectedAdapter.dataList?.add(item)
                    }
                    for(item in filterData.entries){
                        adapter.filterData.put(item.key,item.value)
                    }

                    org
                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :RxSubscriber<OrgEntity?>(){
                        override fun _onError(msg: String?) {
                        }

                        override fun _onNext(t: OrgEntity?) {
                            loadSuccess(t)
                        }

                    })

            }
        }else{
            loadSuccess(org)
        }
    }

    /**
     * The parent draws the tree first, and only then is the strip refreshed so that it shows the
     * entries seeded above.
     */
    private fun loadSuccess(org: OrgEntity?){
        super.onLoadSuccess(org)
        selectedAdapter.notifyDataSetChanged()
    }

    /**
     * Toggles between selecting and clearing every member in the current list, deciding which way
     * to go with isCheckedAll.
     */
    open fun selectAll(){

        (contactAdapter as SelectOrgMemberAdapter).let { adapter ->
            if(isCheckedAll()){//取消全选
                // Tree items are matched by userid, while strip and checkedList entries are
                // compared by commId. A removal therefore works only when these two ids agree.
                val removeIds=HashSet<String>()
                adapter.dataList?.run {
                    for(item in this){
                        removeIds.add(item.userid?:"")
                        adapter.checkData.remove(item.userid?:"")
                    }
                }
                selectedAdapter.setDataList(selectedAdapter.dataList?.filter {
                    !removeIds.contains(it.commId)
                })
                checkedList.removeAll { m -> removeIds.contains(m.commId) }
            }else {
                // Example: the list holds A, B and C, with only B checked. isCheckedAll returns
                // false, so A and C are wrapped as new Member objects and appended. B is skipped
                // because its userid is already a key.
                adapter.dataList?.run {
                    for (i in this) {
                        val temp = Member().apply {
                            id = i?.userid
                            name = i?.realname
                            head = i?.head
                            departmentid = i?.departmentid
                            deptName = i?.deptName
                        }
                        if (!adapter.checkData.containsKey(i.userid)) {
                            adapter.checkData.put(temp.id?:"", temp)
                            selectedAdapter.dataList?.add(temp)
                        }
                    }
                }
                // After selecting, checkedList is rebuilt to mirror the whole strip.
                setCheckedData(selectedAdapter.dataList)
            }

            adapter.notifyDataSetChanged()
            selectedAdapter.notifyDataSetChanged()
        }
    }

    // The current user is skipped when checking whether every member is selected
    private fun isCheckedAll():Boolean{
        // A null list falls back to true, and an empty list also gives true because all() is true
        // when there are no items. In both cases selectAll takes the clearing branch, which then
        // has nothing to remove.
        return (contactAdapter as SelectOrgMemberAdapter).let { adapter ->
            adapter.dataList?.all {
                val userId=Preference.getInstance(context).userId
                if(it.userid.equals(userId)){
                    true
                }else{
                    adapter.checkData.containsKey(it.userid)
                }
            }?: true
        }
    }

    /**
     * Created on first access with requireActivity(), so it must not be touched before the
     * fragment is attached.
     */
    protected val selectedAdapter:SelectedAdapter by lazy {
        SelectedAdapter(requireActivity())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        val linearLayoutManager= object :LinearLayoutManager(activity){
            override fun canScrollHorizontally(): Boolean {
                return true
            }
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        linearLayoutManager.orientation=RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.selectedView).layoutManager=linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.selectedView).adapter=selectedAdapter

        // When the host is not a SelectMemberActivity, a click does nothing.
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            if(activity is SelectMemberActivity){
                (activity as SelectMemberActivity).commitData()
            }

        }
    }

    /**
     * The returned list is new, so changing it does not alter the strip's list. The CommMember
     * objects themselves are shared with the strip.
     */
    open fun getSelected():ArrayList<CommMember>{
        return arrayListOf<CommMember>().apply {
            selectedAdapter.dataList?.let { addAll(it) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_org_struct_fragment
    }

   inner class SelectedAdapter(context: Context) : BaseAdapter<CommMember>(context){
       override fun getViewHolder(itemView: View): BaseViewHolder {
           return SelectedViewHolder(itemView)
       }

       override fun getLayoutId(): Int {
           return R.layout.ch_org_member_selected_item
       }

       override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
           (holder as SelectedViewHolder).let {

               val i=dataList?.get(position)
// With no head image, a round default image is shown with the first character of the name. When
// the name is empty or null, that value is set as the text unchanged.
if(i?.commHead.isNullOrEmpty()) {
    it.defaultHead?.setImageResource(R.mipmap.ch_round_green_head)
    val userName=i?.commName
    if(!userName.isNullOrEmpty()){
        it.name?.text = userName.substring(0, 1)
    }else {
        it.name?.text = i?.commName
    }
}else{
    // With a head image, the URL is loaded into the same ImageView and the name text is cleared so
    // that no letter overlays the photo.
    PhotoManager.setUserHead(this@SelectOrgMemberFragment.requireActivity(),it.defaultHead,
        HeadUtils.getHeadUrl(i?.commHead))
    it.name?.text = ""
}
               // Tapping a chip undoes the selection in all three places: checkData by commId,
               // checkedList, and the strip through removeUser.
               it.itemView?.setOnClickListener {
                   val adapter=(contactAdapter as SelectOrgMemberAdapter)
                   adapter.checkData.remove(i?.commId)
                   adapter.notifyDataSetChanged()
                   checkedList.removeAll { m -> m.commId==i?.commId }

                   removeUser(i)
               }

           }
       }

    }

    inner class SelectedViewHolder(itemView:View):BaseViewHolder(itemView){
        var defaultHead:ImageView?=itemView.findViewById(R.id.defaultHead)
        /**
         * The name view's id is resolved from io.rong.callkit.R, not from the app's own R.
         */
        var name:TextView?=itemView.findViewById(io.rong.callkit.R.id.name)
    }

    /**
     * Needs the fragment's view to exist, because requireView() throws before it is created.
     */
    fun hideOkButton(){
        requireView().findViewById<Button>(R.id.okButton).visibility=View.GONE
    }

}
