/*
 * Marker interface with no members, extended by the view callback interfaces.
 */
package com.dalrerel.cloudcoach.im.comm.view

interface BaseView {
}
