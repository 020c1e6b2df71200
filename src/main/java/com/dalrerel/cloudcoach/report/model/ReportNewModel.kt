/*
 * Splits report menu entries into two sections, both filled by ReportListViewModel.getData.
 */
package com.dalrerel.cloudcoach.report.model

class ReportNewModel {
   var fristArray :ArrayList<ReportListModel> =  arrayListOf()
   var secondArray :ArrayList<ReportListModel> =  arrayListOf()
}
