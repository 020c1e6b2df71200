/*
 * Reuses ContactListActivity, supplying a new SelectContactFragment each time getFragment is
 * called.
 */
package com.dalrerel.cloudcoach.contact.activity

import com.dalrerel.cloudcoach.contact.fragment.ContactFragment
import com.dalrerel.cloudcoach.contact.fragment.SelectContactFragment

class SelectContactActivity : ContactListActivity() {
  override fun getFragment(): ContactFragment {
    return SelectContactFragment()
  }
}
