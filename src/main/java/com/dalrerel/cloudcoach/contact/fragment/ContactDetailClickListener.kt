/*
 * Turns a click into a call to ContactDetailFragment.lambdaSWLq8csnoDPbZY8IxYyJ4W9bwS0, passing
 * along the four Ref.ObjectRef holders, the fragment and the clicked view unchanged.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.view.View
import kotlin.jvm.internal.Ref

class ContactDetailClickListener(
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val ref2: Ref.ObjectRef<*>,
    val ref3: Ref.ObjectRef<*>,
    val fragment: ContactDetailFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        ContactDetailFragment.lambdaSWLq8csnoDPbZY8IxYyJ4W9bwS0(
            ref0,
            ref1,
            ref2,
            ref3,
            fragment,
            view
        )
    }
}
