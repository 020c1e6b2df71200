/*
 * Callback telling that a visit edit step has finished, given a visit id that may be null.
 */
package com.dalrerel.cloudcoach.visit.inteface

interface VisitCompleteListener {
    fun onComplete(id:String?);
}
