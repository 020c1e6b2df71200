/*
 * Add-contact screen that inherits everything from `ContactAddFromClientDetailActivity`.
 */
package com.dalrerel.cloudcoach.contact.activity

class ContactSelectedAddActivity : ContactAddFromClientDetailActivity() {

}
