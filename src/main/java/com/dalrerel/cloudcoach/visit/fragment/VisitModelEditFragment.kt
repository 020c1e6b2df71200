/*
 * Base for the visit edit pages. It holds the listener, change flag, view model and entity that
 * subclasses set and read. It turns update results into either a completion callback or an error
 * dialog. Most page operations here do nothing or report no change, so each subclass supplies real
 * behavior by overriding them.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.app.FragmentTransaction
import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.inteface.VisitPageOperation
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitEditModelViewModel

open class VisitModelEditFragment : BaseFragment(), VisitPageOperation, UpdateView {
    protected var listener: VisitCompleteListener? = null
    /**
     * Subclasses set this when the user edits. isDataChange here ignores it and returns false, so
     * a subclass that uses the flag must override isDataChange too.
     */
    protected var dataChange: Boolean = false
    protected var visitEditModelViewModel: VisitEditModelViewModel? = null
    open var visitReadyEntity: VisitReadyEntity? = null

    var editMode: Mode = Mode.EDIT


    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

    }

    /**
     * On success the entity id goes to the listener; with no listener set, nothing happens.
     */
    override fun onUpdateSuccess(t: Any?) {
        listener?.onComplete(visitReadyEntity?.id)
    }


    /**
     * The failure text is shown as given in the app's common dialog.
     */
    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)

    }


    protected fun removeLastFragment(fragmentTransaction: FragmentTransaction) {

    }

    fun setCompleteListener(completeListener: VisitCompleteListener) {
        listener = completeListener

    }

    open fun refresh() {
        if (visitEditModelViewModel == null) return

    }
    override fun nextPage() {
    }

    override fun upPage() {
    }

    open fun savePage() {
    }

    override fun isDataChange(): Boolean {
        return false
    }

    open fun resetDataChanged() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
