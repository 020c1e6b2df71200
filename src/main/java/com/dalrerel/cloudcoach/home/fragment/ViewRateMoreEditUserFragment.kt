/*
 * Edits one user's plan amounts, reusing the screen and view model of ViewRateMoreEditDepFragment.
 * startLoad shows the loading state and asks the view model for the data of userID. saveData
 * gathers the target amount and the twelve monthly fields into one map and hands it to
 * viewModel.saveUserData. userID has to be set before startLoad runs, because it is read at that
 * point.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.StatusView

class ViewRateMoreEditUserFragment : ViewRateMoreEditDepFragment() {

      var userID: String? = null

    override fun startLoad() {
        // isCreated guards against a call before the view exists, since requireView would throw
        // then.
        if (!isCreated) {
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadUserData(userID.toString())
    }

    override fun saveData() {
        saveUserData()
    }

    private fun saveUserData() {
        val params: HashMap<String, Any?> = hashMapOf()
        // The userid key is put in the map only when userID is non-null; otherwise the map holds
        // only the amounts.
        userID?.let { params["userid"] = it }
        // The overall target comes from targetAmount, and each monthly field fills its own
        // Month_planamount key. Key order does not matter because the values go into a HashMap.
        params["planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.targetAmount))
        params["January_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.JanuaryEdit))
        params["February_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.FebruaryEdit))
        params["March_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.MarchEdit))
        params["May_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.MayEdit))
        params["April_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.AprilEdit))
        params["June_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.JuneEdit))
        params["July_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.JulyEdit))
        params["August_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.AugustEdit))
        params["September_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.SeptemberEdit))
        params["October_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.OctoberEdit))
        params["November_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.NovemberEdit))
        params["December_planamount"]=editTextToString(requireView().findViewById<EditText>(R.id.DecemberEdit))

        viewModel.saveUserData(params)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The parent's setup runs first, so the label set below overwrites whatever the parent put
        // in yearSum.
        super.initView(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.yearSum).text="保存员工业绩"
    }
}
