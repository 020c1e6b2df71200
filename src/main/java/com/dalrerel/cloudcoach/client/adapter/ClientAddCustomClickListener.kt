/*
 * Forwards a view click to ClientAddCustomAdapter.lambdaClick, along with the bean, position,
 * adapter and the Ref holders captured when the listener was built, so any writes through those
 * holders are seen by every other holder of the same Ref.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.view.View
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import kotlin.jvm.internal.Ref

class ClientAddCustomClickListener(val bean: ProjectCustomBean, val intRef1: Ref.IntRef, val objectRef1: Ref.ObjectRef<*>, val objectRef2: Ref.ObjectRef<*>, val adapter: ClientAddCustomAdapter, val position: Int, val objectRef3: Ref.ObjectRef<*>, val intRef2: Ref.IntRef) : View.OnClickListener {
    override fun onClick(view: View) {
        ClientAddCustomAdapter.lambdaClick(bean, intRef1, objectRef1, objectRef2, adapter, position, objectRef3, intRef2, view)
    }

}
