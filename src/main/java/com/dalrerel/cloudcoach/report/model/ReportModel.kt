/*
 * Holds a report response as mutable objects that Jackson fills from JSON: display flags, a column
 * header tree, data rows, and explanatory entries. Every class is annotated to ignore unknown
 * keys, so extra server fields are dropped instead of failing deserialization. Every property is
 * nullable and defaults to null, so absent keys stay null and readers must null-check. Columns and
 * rows can each nest through their own child lists, so a renderer walks cols and data recursively
 * and pairs each column's field with the same-named row property.
 */
package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ReportModel {
    var count //数据条数
            : Int? = null
    var caption_button //按钮说明
            : String? = null
    /**
     * Flags are Int rather than Boolean, so 1 and 0 bind directly from JSON numbers; any other
     * value is kept as is, and null means the key was absent.
     */
    var show_chart_tool //图表功能 1显示 0不显示
            : Int? = null
    var show_empty_tool //查看无数据 1显示 0不显示
            : Int? = null
    var id_field //详情链接主键
            : String? = null
    var style: Int? = null
    var filter_module //查看详情接口
            : String? = null
    /**
     * Column order in this list is the order Jackson read from the JSON array; nested headers live
     * in each entry's child list, not here.
     */
    var cols: List<ColsDTO>? = null
    var data: List<DataDTO>? = null
    var report_info //报表说明
            : List<ReportInfoDTO>? = null
    /**
     * The element type is unknown, so Jackson binds each element as a generic value: a map for an
     * object, a list for an array, or a string, number or boolean for scalars.
     */
    var sum_cols: List<*>? = null
    var name_field //链接主键
            : String? = null
    var wholesale: Int? = null
    var name: Int? = null
    var restaurant: Int? = null
    var ka: Int? = null
    var city: String? = null
    var industry: Int? = null
    var other: Int? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO {
        var alignType: String? = null
        var field //名称
                : String? = null
        var caption //前面显示内容
                : String? = null
        /**
         * Integer flags like this one are only stored here; no logic in this class reads them.
         */
        var is_merge: Int? = null
        var width //宽度值
                : Int? = null
        var child //二级表头
                : List<ColsDTO>? = null
        var merge_field: String? = null
        var decimal: Int? = null
        var is_sum_col: Int? = null
        var needFormat: Int? = null
        /**
         * Typed Any, so Jackson keeps whatever JSON shape arrives, which may be a string, number,
         * map or list; callers must check the runtime type before casting.
         */
        var detail_title: Any? = null
        var visible: Int? = null
        var click_key: Any? = null
        var detail_module: Any? = null

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO {
        /**
         * Each child row is itself a DataDTO, so rows nest to any depth just as columns do.
         */
        var child //二级表头数据
                : List<DataDTO>? = null
        var id //id
                : String? = null
        var planamount //金额
                : String? = null
        var t_id //团队名称
                : String? = null
        var userid //人员id
                : String? = null
        var month //月度
                : String? = null
        var d_name //部门名称
                : String? = null
        var quarter1 //一季度
                : String? = null
        var quarter2 //二季度
                : String? = null
        var quarter3 //三季度
                : String? = null
        var quarter4 //四季度
                : String? = null
        var d_id //部门id
                : String? = null
        var m_id //id
                : String? = null
        var year //年度
                : String? = null
        /**
         * Unlike the text fields around it, this marker is an Int, so a JSON string here would
         * need coercion by the mapper to bind.
         */
        var is_sum_row: Int? = null
        var m_ht_amount //累计签订
                : String? = null
        var m_fp_pay_money //累计开票额
                : String? = null
        var m_fp_unpay_money: String? = null
        var m_fpfunpay_money //累计远期开票额
                : String? = null
        var ht_rate //累计签订完成率
                : String? = null
        var fp_rate //累计开票完成率
                : String? = null
        var hk_rate //累计回款完成率
                : String? = null
        var q_fp_pay_money //季度开票额
                : String? = null
        var q_fp_unpay_money //季度远期开票额
                : String? = null
        var q_ht_amount //季度签订额
                : String? = null
        var y_fp_pay_money //年度开票额
                : String? = null
        var y_fp_unpay_money //年度远期开票额
                : String? = null
        var y_ht_amount //年度签订额
                : String? = null
        var paymentallmoney: String? = null
        var unpaymentallmoney: String? = null
        var invoice_id //发票ID
                : String? = null
        var p_num //序号
                : String? = null
        var proid //商机ID
                : String? = null
        var createtime: String? = null
        var is_del //删除标示
                : String? = null
        var dealtime: String? = null
        var edittime: String? = null
        var trade_id //商机名称
                : String? = null
        var businesstime: String? = null
        var amount: String? = null
        var paymentmoney: String? = null
        var stage: String? = null
        var down_payment: String? = null
        var close_status: String? = null
        var carry_down: String? = null
        var p_id: String? = null
        var ppp_id: String? = null
        var project_id: String? = null
        var uuid_project_ids_y: String? = null
        var uuid_project_ids_q: String? = null
        var uuid_project_ids_m: String? = null
        var paymentid: String? = null
        var is_dep: String? = null
        var uuid_invoice_ids_y: String? = null
        var uuid_payment_ids_y: String? = null
        var uuid_payment_ids_q: String? = null
        var uuid_payment_ids_m: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ChildDataDTO {
        /**
         * Children are typed as DataDTO, not ChildDataDTO, so only the top level of a tree bound
         * through this class uses this type.
         */
        var child: List<DataDTO>? = null
        var id: String? = null
        var planamount: String? = null
        var t_id: String? = null
        var userid: String? = null
        var month: String? = null
        var d_name: String? = null
        var quarter1: String? = null
        var quarter2: String? = null
        var quarter3: String? = null
        var quarter4: String? = null
        var d_id: String? = null
        var m_id: String? = null
        var year: String? = null
        var is_sum_row: Int? = null
        var m_ht_amount: String? = null
        var m_fp_pay_money: String? = null
        var m_fpfunpay_money: String? = null
        var ht_rate: String? = null
        var fp_rate: String? = null
        var hk_rate: String? = null
        var q_fp_pay_money: String? = null
        var q_fp_unpay_money: String? = null
        var q_ht_amount: String? = null
        var y_fp_pay_money: String? = null
        var y_fp_unpay_money: String? = null
        var y_ht_amount: String? = null
        var paymentallmoney: String? = null
        var unpaymentallmoney: String? = null
        var invoice_id: String? = null
        var p_num: String? = null
        var proid: String? = null
        var createtime: String? = null
        var is_del: String? = null
        var dealtime: String? = null
        var edittime: String? = null
        var trade_id: String? = null
        var businesstime: String? = null
        var amount: String? = null
        var paymentmoney: String? = null
        var stage: String? = null
        var down_payment: String? = null
        var close_status: String? = null
        var carry_down: String? = null
        var p_id: String? = null
        var ppp_id: String? = null
        var project_id: String? = null
        var uuid_project_ids_y: String? = null
        var uuid_project_ids_q: String? = null
        var uuid_project_ids_m: String? = null
        var paymentid: String? = null
        var is_dep: String? = null
        var uuid_invoice_ids_y: String? = null
        var uuid_payment_ids_y: String? = null
        var uuid_payment_ids_q: String? = null
        var uuid_payment_ids_m: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ReportInfoDTO {
        var title //标题
                : String? = null
        var module: String? = null
    }
}
