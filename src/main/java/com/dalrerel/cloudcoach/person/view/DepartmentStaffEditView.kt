/*
 * Extends the add-staff callbacks with one more callback, which delivers a nullable DepartmentItem
 * list.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.person.model.DepartmentItem

interface DepartmentStaffEditView : DepartmentStaffAddView{

    fun onSelectDepParentList(list: List<DepartmentItem>?)
}
