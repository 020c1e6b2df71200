/*
 * Holds the data of a project close record: the amount, the business time and close status (each
 * as a raw value plus a display string), and lists of competitors, partners and project products.
 * Jackson fills each annotated property from the snake_case key named in @get:JsonProperty. It
 * skips keys the classes don't declare, so extra fields in a response don't fail parsing.
 * Competitor and partner entries each carry splitMoney and splitRate, which have no JSON key
 * declared and start as null. The outer class and both nested classes are Serializable, so
 * competitor and partner entries can be written with Java serialization along with the model.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCloseInfoModel : Serializable {
    /**
     * 总金额
     */
    @get:JsonProperty("amount")
    var amount: String? = null

    @get:JsonProperty("businesstime")
    var businesstime: String? = null

    /**
     * businesstime holds the raw value and businesstimeStr its display text; closeStatus and
     * closeStatusStr follow the same raw/_str pairing.
     */
    @get:JsonProperty("businesstime_str")
    var businesstimeStr: String? = null

    /**
     * 当前所处状态
     */
    @get:JsonProperty("close_status")
    var closeStatus: String? = null

    @get:JsonProperty("close_status_str")
    var closeStatusStr: String? = null

    /**
     * 我的竞争对手
     */
    @get:JsonProperty("competitor")
    var competitor: ArrayList<CompetitorDTO>? = null


    /**
     * 此项目是否拆分金额
     */
    @get:JsonProperty("is_apportion")
    var isApportion: String? = null

    /**
     * Unlike isApportion, which is typed String, isCreator and isOpen are Ints; each stays null
     * when its key is absent from the response.
     */
    @get:JsonProperty("is_creator")
    var isCreator: Int? = null

    /**
     * 此项目是否可以编辑
     */
    @get:JsonProperty("is_open")
    var isOpen: Int? = null

    @get:JsonProperty("loss_reason")
    var lossReason: String? = null

    /**
     * 客户信息
     */

    @get:JsonProperty("partners")
    var partners: ArrayList<PartnersDTO>? = null

    @get:JsonProperty("status")
    var status: Int? = null

    //业务产品
    var productBeanList = arrayListOf<ProductBean>()

    /**
     * 项目明细
     */
    @get:JsonProperty("project_product")
    var projectProduct: ArrayList<ProjectProductBean>? = null

    /**
     * Jackson builds one CompetitorDTO per element of the competitor array; amount and totalNum
     * are kept as Strings, so any arithmetic on them needs parsing first.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CompetitorDTO : Serializable {
        @get:JsonProperty("com_id")
        var comId: String? = null

        @get:JsonProperty("name")
        var name: String? = null

        @get:JsonProperty("amount")
        var amount: String? = null

        @get:JsonProperty("total_num")
        var totalNum: String? = null

        @get:JsonProperty("is_sys")
        var isSys: Int? = null

        @get:JsonProperty("salesman")
        var salesman: String? = null

        @get:JsonProperty("product")
        var product: String? = null

        @get:JsonProperty("addr")
        var addr: String? = null

        @get:JsonProperty("url")
        var url: String? = null

        @get:JsonProperty("brand")
        var brand: String? = null

        @get:JsonProperty("history")
        var history: String? = null

        @get:JsonProperty("market_ranking")
        var marketRanking: String? = null

        @get:JsonProperty("production_view")
        var productionView: String? = null

        @get:JsonProperty("com_style")
        var comStyle: String? = null

        @get:JsonProperty("sales_cl")
        var salesCl: String? = null

        @get:JsonProperty("price_cl")
        var priceCl: String? = null

        @get:JsonProperty("com_power")
        var comPower: String? = null

        /**
         * 拆分金额
         */
        var splitMoney: Double? = null
        /**
         * 拆分比例
         */
        var splitRate: Double? = null
    }

    /**
     * partners 客户拆分
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PartnersDTO : Serializable {
        /**
         * Partner entries carry the same splitMoney and splitRate pair as competitors, and neither
         * is bound to a JSON key.
         */
        @get:JsonProperty("userid")
        var userid: String? = null

        /**
         * 客户名称
         */
        @get:JsonProperty("realname")
        var realname: String? = null

        @get:JsonProperty("dep_id")
        var depId: String? = null

        @get:JsonProperty("is_sys")
        var isSys: Int? = null

        /**
         * 公司名称
         */
        @get:JsonProperty("dep_name")
        var depName: String? = null
        /**
         * 拆分金额
         */
        var splitMoney: Double? = null
        /**
         * 拆分比例
         */
        var splitRate: Double? = null
    }


}
