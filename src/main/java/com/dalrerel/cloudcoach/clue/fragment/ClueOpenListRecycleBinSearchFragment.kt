/*
 * Shows search results from the clue recycle bin. loadSearch stores the key, puts the status view
 * into loading and asks ClueOpenListViewModel for matches, which answers through the
 * ClueSearchView callbacks. The stored key lets a successful recovery rerun the same search to
 * reload the list. Load and recovery failures are shown in a common dialog.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueOpenAdapter
import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.clue.view.ClueSearchView
import com.dalrerel.cloudcoach.clue.view.RecoveryView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

open class ClueOpenListRecycleBinSearchFragment : BaseFragment(), ClueSearchView, RecoveryView {


    /**
     * Holds the last key passed to loadSearch and stays null until the first search;
     * onRecoverySuccess reuses it.
     */
    var serachKey: String? = null
    private val viewModel by lazy { ClueOpenListViewModel(this) }
    private val adapter by lazy {
        ClueOpenAdapter(requireActivity())
    }

    private val detailViewModel by lazy {
        ClueDetailViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_open_list_recycle_bin_search_fragment
    }

    override fun onLoadListSuccess(entity: ClueOpenEntity?) {
        bindData(entity?.list)
    }

    override fun onRecoverySuccess() {
        viewModel.loadRecoverSearch(serachKey)
    }

    private fun bindData(list: List<ClueOpenEntity.ListEntity>?) {
        // Only a non-null empty list shows the empty state; a null list falls to the else branch
        // and shows success, as does any list with items.
        if (list != null && list.isEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()

        }
    }

    override fun onLoadListFail(t: String?) {
        // A failed search only shows a dialog; the status view keeps whatever state loadSearch or
        // the last result left it in.
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun onRecoveryFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // No search runs here; results appear only after a caller invokes loadSearch.
        this.view?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        val layoutManager = LinearLayoutManager(getActivity())
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.layoutManager = layoutManager
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
            )
        )


        this.view?.findViewById<TextView>(R.id.recoverButton)!!.setOnClickListener {

        }
    }

    /**
     * Expects initView to have run, since the status view is dereferenced with !!; the key is
     * saved before the request so onRecoverySuccess can repeat it.
     */
    fun loadSearch(serach: String?) {
        serachKey = serach

        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        viewModel.loadRecoverSearch(serach)
    }


}
