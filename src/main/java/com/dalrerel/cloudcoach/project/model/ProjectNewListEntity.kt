/*
 * Binds a paged project-list JSON response into plain mutable objects through Jackson. The outer
 * object holds the status filter, the counts, the column definitions and a DataDTO page, and that
 * page's list holds one ListDTO per row. The classes declare no methods, so data only flows from
 * the parsed JSON into the nested objects, and callers read data.list for rows and cols for column
 * metadata. Every property is nullable with a null default, so a key absent from the JSON, or sent
 * as null, stays null. Every class also implements Serializable, so the tree can go through Java
 * serialization as long as the values held in Any? fields can too.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The ignoreUnknown setting only covers this class, which is why each nested class repeats it.
 * With it, extra keys the server adds to any level are dropped instead of failing the whole bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectNewListEntity : Serializable{

        /**
         * 项目类别  1-商机 2-合同（签单）3-已回款
         */
        @JsonProperty("filter_module")
        var filterModule: String? = null

        /**
         * This is a single object, not a list. It reports one key/value pair for the current
         * status filter, and it stays null if the response leaves it out.
         */
        @JsonProperty("orderstatus")
        var orderstatus: OrderstatusDTO? = null

        /**
         * Holds the two counters as text. Nothing here ties them to the length of data.list, so
         * they can differ from the rows actually received.
         */
        @JsonProperty("count")
        var count: CountDTO? = null

        /**
         * This is typed as String, so it only accepts a JSON scalar. A number or boolean arrives
         * as its text, but a JSON array or object under this key makes Jackson's default String
         * handling throw, and the whole response fails to bind.
         */
        @JsonProperty("buttons")
        var buttons: String? = null

        /**
         * This is the page container that carries the row list and the paging numbers. When it is
         * null there are no rows to show.
         */
        @JsonProperty("data")
        var data: DataDTO? = null

        /**
         * A JSON array becomes a list with one ColsDTO per element, and an empty array gives an
         * empty list rather than null. The order is whatever the server sent, since nothing here
         * sorts by showOrder.
         */
        @JsonProperty("cols")
        var cols: List<ColsDTO>? = null

        /**
         * As with buttons, only a scalar value binds here. An array or object sent under this key
         * breaks deserialization of the entire response.
         */
        @JsonProperty("auths")
        var auths: String? = null


    /**
     * key : 0
     * value : 全部
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO:Serializable {
        /**
         * The sample above shows the key as "0". Because the type is String, a numeric 0 from the
         * server is also stored as "0", so string comparison works either way.
         */
        @JsonProperty("key")
        var key: String? = null

        /**
         * This is the label paired with key. It is kept exactly as sent, and no lookup maps the
         * key to it.
         */
        @JsonProperty("value")
        var value: String? = null
    }

    /**
     * subtotal : 4
     * total : 4
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CountDTO:Serializable {

        /**
         * This is declared as String, so a JSON 4 and a JSON "4" both end up as "4". Numeric use
         * needs a conversion such as toIntOrNull, which gives null for non-numeric text.
         */
        @JsonProperty("subtotal")
        var subtotal: String? = null

        /**
         * Same text form as subtotal. In the sample both are "4", meaning the subtotal and the
         * total matched for that response.
         */
        @JsonProperty("total")
        var total: String? = null
    }

    /**
     * Wraps one page of rows plus its paging and summary figures, each bound independently from
     * the same JSON object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO:Serializable {

        /**
         * This is typed Any?, so Jackson's untyped mapping decides the runtime class. A JSON 1
         * becomes Integer 1, "1" stays String "1", and a decimal becomes Double. Callers must
         * check the type before casting.
         */
        @JsonProperty("pageNum")
        var pageNum: Any? = null

        /**
         * This is Any? here while CountDTO.total is a String. A number comes back as Integer, or
         * as Long when it is too big for an Integer, and quoted text stays a String.
         */
        @JsonProperty("total")
        var total: Any? = null

        /**
         * Unlike total, this count is always bound as text. A numeric value is converted to its
         * decimal string.
         */
        @JsonProperty("dataCount")
        var dataCount: String? = null

        /**
         * This is untyped, so an object or array here becomes a LinkedHashMap or ArrayList rather
         * than a number. Read it with an is-check, not a direct cast.
         */
        @JsonProperty("contracttotal")
        var contracttotal: Any? = null

        /**
         * Bound the same way as contracttotal. The runtime type follows the JSON token, not any
         * declared numeric type.
         */
        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null

        /**
         * This is the only typed number on the page. A JSON "3" is coerced to 3 under Jackson's
         * default scalar coercion, while non-numeric text throws and aborts the bind.
         */
        @JsonProperty("pageCount")
        var pageCount: Int? = null

        /**
         * Holds the rows of this page, one ListDTO per array element. An empty page yields an
         * empty list, and a missing key yields null.
         */
        @JsonProperty("list")
        var list: List<ListDTO>? = null


        /**
         * Represents one row. Each property maps exactly one JSON key through its annotation, and
         * the Kotlin names follow those keys, so renaming a property does not change what is read
         * as long as the annotation stays.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO:Serializable  {
            /**
             * 渠道
             */
            @JsonProperty("source")
            var source: String? = null

            /**
             * 商机来源
             */
            @JsonProperty("source_id")
            var sourceId: String? = null

            /**
             * 阶段状态字符串
             */
            @JsonProperty("stage_str")
            var stageStr: String? = null

            /**
             * 所处阶段：已赢单、已回款标识
             */
            @JsonProperty("stage")
            var stage: String? = null

            /**
             * This is plain text, kept as sent. Nothing in this class formats it or checks it
             * against stage or step.
             */
            @JsonProperty("go_on_message")
            var goOnMessage: String? = null

            /**
             * 编号
             */
            @JsonProperty("item_coding")
            var itemCoding: String? = null

            /**
             * 负责人
             */
            @JsonProperty("userid")
            var userid: String? = null

            /**
             * 编辑时间
             */
            @JsonProperty("edittime")
            var edittime: String? = null

            /**
             * 客户公司
             */
            @JsonProperty("client_name")
            var clientName: String? = null

            /**
             * 合同名称
             */
            @JsonProperty("name")
            var name: String? = null

            /**
             * 协助人
             */
            @JsonProperty("partners_name")
            var partnersName: String? = null

            /**
             * 合同流水号,冗余字段，与item_coding一样
             */
            @JsonProperty("stamp")
            var stamp: String? = null

            /**
             * 状态审批类型 1无。2拒绝，3撤销，4通过
             */
            @JsonProperty("audit_status")
            var auditStatus: String? = null

            /**
             * 是否是下级退回的合同，有退回的合同则显示‘退回’字样
             */
            @JsonProperty("is_send_back")
            var isSendBack: String? = null

            /**
             * 最后跟进时间
             */
            @JsonProperty("last_refresh")
            var lastRefresh: String? = null

            /**
             * 签单标识符，0是合同，1是签单
             */
            @JsonProperty("temp_status")
            var tempStatus: Any? = null

            /**
             * 退回原因
             */
            @JsonProperty("return_message")
            var returnMessage: String? = null

            /**
             * 关注人
             */
            @JsonProperty("observers_name")
            var observersName: String? = null

            /**
             * 主联系人
             */
            @JsonProperty("chief_contact")
            var chiefContact: String? = null

            /**
             * 流程状态  6执行中，11驳回 15，通过，16，拒绝（板式合同审批记录状态），26 撤回（板式合同审批记录状态）
             */
            @JsonProperty("inspection_status")
            var inspectionStatus: String? = null

            /**
             * 冗余字段，加快列表查询
             */
            @JsonProperty("data_catalog")
            var dataCatalog: String? = null

            /**
             * 创建时间
             */
            @JsonProperty("addtime")
            var addtime: String? = null

            /**
             * 当前阶段分值
             */
            @JsonProperty("stagevalue")
            var stagevalue: Any? = null

            /**
             * 创建人名字
             */
            @JsonProperty("username")
            var username: String? = null

            /**
             * 下预付
             */
            @JsonProperty("down_payment")
            var downPayment: String? = null

            /**
             * This is text and sits alongside clueId. The code does not check that the two values
             * belong together.
             */
            @JsonProperty("clue_add_user")
            var clueAddUser: String? = null

            /**
             * 项目类型（销售合同，服务合同）
             */
            @JsonProperty("project_type")
            var projectType: String? = null

            /**
             * 创建人
             */
            @JsonProperty("createuserid")
            var createuserid: String? = null

            /**
             * 创建人名称
             */
            @JsonProperty("createusername")
            var createusername: String? = null

            /**
             * stage_change_time相差天数
             */
            @JsonProperty("businesstime")
            var businesstime: String? = null

            /**
             * 行业
             */
            @JsonProperty("trade_name")
            var tradeName: String? = null

            /**
             * 级别
             */
            @JsonProperty("level_id")
            var levelId: String? = null

            /**
             * 批次（波次）
             */
            @JsonProperty("config_id")
            var configId: String? = null

            /**
             * 预期成单日期
             */
            @JsonProperty("deal_date")
            var dealDate: String? = null

            /**
             * 成单率(%)
             */
            @JsonProperty("close_rate")
            var closeRate: String? = null

            /**
             * 定制行业分类
             */
            @JsonProperty("trade_id")
            var tradeId: String? = null

            /**
             * 用户姓名
             */
            @JsonProperty("realname")
            var realname: String? = null

            /**
             * 我关注的偏移量，0：等于0 未关注，其余大于0  已关注
             */
            @JsonProperty("is_concern")
            var isConcern: Int? = null

            /**
             * 职场ID
             */
            @JsonProperty("op_id")
            var opId: String? = null

            /**
             * 客户ID
             */
            @JsonProperty("client_id")
            var clientId: String? = null

            /**
             * 合同主键ID
             */
            @JsonProperty("id")
            var id: String? = null

            /**
             * The comment on businesstime describes it as a day difference tied to this value.
             * Both arrive as text, and nothing here recomputes one from the other, so the two can
             * disagree if the server sends inconsistent values.
             */
            @JsonProperty("stage_change_time")
            var stageChangeTime: String? = null

            /**
             * 定制客户ID
             */
            @JsonProperty("custom_trade_id")
            var customTradeId: String? = null

            /**
             * 创建时间
             */
            @JsonProperty("create_time")
            var createTime: String? = null

            /**
             * 产品范围
             */
            @JsonProperty("product")
            var product: String? = null

            /**
             * This is a String, while lossReason is untyped. So a structured failure value would
             * bind under lossReason but throw here.
             */
            @JsonProperty("fail_reason")
            var failReason: String? = null

            /**
             * 阶段名称
             */
            @JsonProperty("stagename")
            var stagename: String? = null

            /**
             * This is one of several date-like strings, alongside edittime and create_date. Each
             * is stored exactly as received, with no parsing or time-zone handling.
             */
            @JsonProperty("edit_date")
            var editDate: String? = null

            /**
             * 金额（万）
             */
            @JsonProperty("amount")
            var amount: String? = null

            /**
             * 项目外部编码
             */
            @JsonProperty("project_external_code")
            var projectExternalCode: String? = null

            /**
             * 部门ID
             */
            @JsonProperty("group_id")
            var groupId: String? = null

            /**
             * 注意事项
             */
            @JsonProperty("note")
            var note: Any? = null

            /**
             * This is text, so a numeric id arrives as its decimal string, for example 42 becomes
             * "42".
             */
            @JsonProperty("clue_id")
            var clueId: String? = null

            /**
             * 关注点
             */
            @JsonProperty("concerns")
            var concerns: String? = null

            /**
             * This is untyped, unlike levelId, which is a String. A JSON string stays a String,
             * and an object becomes a LinkedHashMap, so display code must convert it before
             * showing it.
             */
            @JsonProperty("level_name")
            var levelName: Any? = null

            /**
             * 阶段状态：1进行中 2已放弃 3已赢单 4已回款
             */
            @JsonProperty("step")
            var step: String? = null

            /**
             * This is the text partner of businesstime. The two fields are bound independently.
             */
            @JsonProperty("businesstime_str")
            var businesstimeStr: String? = null

            /**
             * 商机指派申请状态，1待审批 2同意 3拒绝
             */
            @JsonProperty("apportion_rate")
            var apportionRate: String? = null

            /**
             * 商机申请转移原因
             */
            @JsonProperty("apportion_reason")
            var apportionReason: String? = null

            /**
             * This is stored next to stageStr, and only the server decides how the two relate.
             * This class never copies one into the other.
             */
            @JsonProperty("last_stage_str")
            var lastStageStr: String? = null

            /**
             * 部门名称
             */
            @JsonProperty("group")
            var group: String? = null

            /**
             * 阶段顺序值（1 线索 2 投标 3 打标 4商务谈判 5赢单 6回款计划）
             */
            @JsonProperty("stageorder")
            var stageorder: Any? = null

            /**
             * This is a single String, not a list. Any splitting into separate ids is left to the
             * code that reads it, and a JSON array here would fail to bind.
             */
            @JsonProperty("other_contact_ids")
            var otherContactIds: String? = null

            /**
             * 模型ID
             */
            @JsonProperty("funnel_model_id")
            var funnelModelId: String? = null

            /**
             * 前期投入
             */
            @JsonProperty("sum_cost")
            var sumCost: String? = null

            /**
             * This is one of several creator-name keys, alongside username and createusername.
             * Each is filled only from its own key, and none falls back to another.
             */
            @JsonProperty("create_name")
            var createName: String? = null

            /**
             * This is an id that pairs with funnelModelId and funnelStageName. All three are
             * independent strings.
             */
            @JsonProperty("funnel_stage_id")
            var funnelStageId: String? = null

            /**
             * 成单率(%)
             */
            @JsonProperty("closerate")
            var closerate: String? = null

            /**
             * 关注人IDS
             */
            @JsonProperty("observer")
            var observer: Any? = null

            /**
             * 商机ID
             */
            @JsonProperty("new_consult_id")
            var newConsultId: String? = null

            /**
             * This is the id that pairs with apportionUserName further down. Both are plain text
             * and may be null independently.
             */
            @JsonProperty("apportion_user_id")
            var apportionUserId: String? = null

            /**
             * This is another creation-date key, next to addtime and create_time. Whichever the
             * server fills is the one that is non-null.
             */
            @JsonProperty("create_date")
            var createDate: String? = null

            /**
             * 是否删除
             */
            @JsonProperty("is_del")
            var isDel: String? = null

            /**
             * 联系人
             */
            @JsonProperty("contacts")
            var contacts: String? = null

            /**
             * This is plain text, coerced from a number if the server sends one.
             */
            @JsonProperty("corpid")
            var corpid: String? = null

            /**
             * This is plain text. Scalar values are kept as their string form, and structured JSON
             * is rejected.
             */
            @JsonProperty("security_classification")
            var securityClassification: String? = null

            /**
             * 合作伙伴
             */
            @JsonProperty("partners")
            var partners: Any? = null

            /**
             * 评级
             */
            @JsonProperty("importance")
            var importance: String? = null

            /**
             * 主联系人ID
             */
            @JsonProperty("chief_contact_id")
            var chiefContactId: String? = null

            /**
             * This is untyped, so a string, number, object or array is each accepted, in contrast
             * to failReason.
             */
            @JsonProperty("loss_reason")
            var lossReason: Any? = null

            /**
             * This is plain text, kept exactly as sent.
             */
            @JsonProperty("carry_down")
            var carryDown: String? = null

            /**
             * This is a timestamp kept as text, with no parsing in this class.
             */
            @JsonProperty("analyse_update_time")
            var analyseUpdateTime: String? = null

            /**
             * 操作状态,drop放弃，flow推进
             */
            @JsonProperty("op_source")
            var opSource: String? = null

            /**
             * The ColsDTO sample uses field partner_name, which matches this property's JSON key.
             * The caption shown there is simply whatever label the server sends for that column.
             */
            @JsonProperty("partner_name")
            var partnerName: String? = null

            /**
             * 竞争对手
             */
            @JsonProperty("competitor")
            var competitor: Any? = null

            /**
             * 商密附件Id（文件Id、文件名称、文件大小通过分号分割）
             */
            @JsonProperty("define13")
            var define13: String? = null

            /**
             * 商密批准文号（AC类型附件ID）
             */
            @JsonProperty("define12")
            var define12: String? = null

            /**
             * 合同范本
             */
            @JsonProperty("define11")
            var define11: String? = null

            /**
             * Like the other defineN fields without comments, this holds the raw text of its key.
             * A number arrives as its decimal string, and an absent key leaves null.
             */
            @JsonProperty("define10")
            var define10: String? = null

            @JsonProperty("define17")
            var define17: String? = null

            @JsonProperty("define16")
            var define16: String? = null

            @JsonProperty("define15")
            var define15: String? = null

            @JsonProperty("define14")
            var define14: String? = null

            @JsonProperty("define19")
            var define19: String? = null

            @JsonProperty("define18")
            var define18: String? = null

            /**
             * This holds raw text like the neighbouring define fields. The declaration order does
             * not follow the numbers and does not affect binding, which goes by the annotated key.
             */
            @JsonProperty("define33")
            var define33: String? = null

            /**
             * 合同签订状态
             */
            @JsonProperty("define32")
            var define32: String? = null

            /**
             * 项目类型
             */
            @JsonProperty("define31")
            var define31: String? = null

            /**
             * 甲方签章
             */
            @JsonProperty("define30")
            var define30: String? = null

            /**
             * 甲方是否需要开发票
             */
            @JsonProperty("define39")
            var define39: String? = null

            /**
             * 甲方发票类型
             */
            @JsonProperty("define38")
            var define38: String? = null

            /**
             * 甲方发票信息
             */
            @JsonProperty("define37")
            var define37: String? = null

            /**
             * 甲方使用微软或ibm账号
             */
            @JsonProperty("define36")
            var define36: String? = null

            /**
             * 子账号finops权限
             */
            @JsonProperty("define35")
            var define35: String? = null

            /**
             * 甲方配合
             */
            @JsonProperty("define34")
            var define34: String? = null

            /**
             * This is raw text, bound only by the "define27" key.
             */
            @JsonProperty("define27")
            var define27: String? = null

            /**
             * 增补合同关联的主合同金额
             */
            @JsonProperty("define26")
            var define26: String? = null

            /**
             * 项目编码类型
             */
            @JsonProperty("define25")
            var define25: String? = null

            /**
             * 项目名称
             */
            @JsonProperty("define24")
            var define24: String? = null

            /**
             * 项目编码CSP开票信息
             */
            @JsonProperty("define23")
            var define23: String? = null

            /**
             * 合作伙伴
             */
            @JsonProperty("define22")
            var define22: String? = null

            /**
             * 合作伙伴是否出租赁贷
             */
            @JsonProperty("define21")
            var define21: String? = null

            /**
             * This is raw text, bound only by the "define28" key.
             */
            @JsonProperty("define28")
            var define28: String? = null

            /**
             * 主合同编码
             */
            @JsonProperty("define29")
            var define29: String? = null

            @JsonProperty("define6")
            var define6: String? = null

            @JsonProperty("define5")
            var define5: String? = null

            @JsonProperty("define4")
            var define4: String? = null

            @JsonProperty("define3")
            var define3: String? = null

            @JsonProperty("define2")
            var define2: String? = null

            @JsonProperty("define1")
            var define1: String? = null

            @JsonProperty("define9")
            var define9: String? = null

            /**
             * This is untyped, so the runtime class depends on the JSON token, for example a
             * String for quoted text or a Long for a large epoch number.
             */
            @JsonProperty("activitytime")
            var activitytime: Any? = null

            @JsonProperty("define8")
            var define8: String? = null

            @JsonProperty("define7")
            var define7: String? = null

            @JsonProperty("define20")
            var define20: String? = null

            /**
             * This is plain text, and a boolean sent here would become "true" or "false".
             */
            @JsonProperty("prior_period_pro")
            var priorPeriodPro: String? = null

            /**
             * This starts a run of defineN strings numbered up to define100. Each binds
             * independently, and the JSON may include only some of them.
             */
            @JsonProperty("define84")
            var define84: String? = null

            @JsonProperty("define83")
            var define83: String? = null

            @JsonProperty("define82")
            var define82: String? = null

            @JsonProperty("define81")
            var define81: String? = null

            @JsonProperty("define80")
            var define80: String? = null

            @JsonProperty("define89")
            var define89: String? = null

            @JsonProperty("define88")
            var define88: String? = null

            @JsonProperty("define87")
            var define87: String? = null

            @JsonProperty("define86")
            var define86: String? = null

            @JsonProperty("define85")
            var define85: String? = null

            @JsonProperty("define91")
            var define91: String? = null

            @JsonProperty("define90")
            var define90: String? = null

            @JsonProperty("define95")
            var define95: String? = null

            @JsonProperty("define94")
            var define94: String? = null

            @JsonProperty("define93")
            var define93: String? = null

            @JsonProperty("define92")
            var define92: String? = null

            @JsonProperty("define99")
            var define99: String? = null

            @JsonProperty("define98")
            var define98: String? = null

            @JsonProperty("define97")
            var define97: String? = null

            @JsonProperty("define96")
            var define96: String? = null

            @JsonProperty("define100")
            var define100: String? = null

            @JsonProperty("define69")
            var define69: String? = null

            @JsonProperty("define60")
            var define60: String? = null

            @JsonProperty("define68")
            var define68: String? = null

            @JsonProperty("define67")
            var define67: String? = null

            @JsonProperty("define66")
            var define66: String? = null

            @JsonProperty("define65")
            var define65: String? = null

            @JsonProperty("define64")
            var define64: String? = null

            @JsonProperty("define63")
            var define63: String? = null

            @JsonProperty("define62")
            var define62: String? = null

            @JsonProperty("define61")
            var define61: String? = null

            @JsonProperty("define59")
            var define59: String? = null

            @JsonProperty("define56")
            var define56: String? = null

            @JsonProperty("define55")
            var define55: String? = null

            @JsonProperty("define54")
            var define54: String? = null

            @JsonProperty("define53")
            var define53: String? = null

            @JsonProperty("define52")
            var define52: String? = null

            @JsonProperty("define51")
            var define51: String? = null

            /**
             * This is separate from groupId. Both are read from their own keys, and nothing checks
             * that they agree.
             */
            @JsonProperty("dep_id")
            var depId: String? = null

            @JsonProperty("define58")
            var define58: String? = null

            @JsonProperty("define57")
            var define57: String? = null

            @JsonProperty("define50")
            var define50: String? = null

            @JsonProperty("define79")
            var define79: String? = null

            @JsonProperty("define78")
            var define78: String? = null

            @JsonProperty("define77")
            var define77: String? = null

            @JsonProperty("define76")
            var define76: String? = null

            @JsonProperty("define75")
            var define75: String? = null

            @JsonProperty("define74")
            var define74: String? = null

            @JsonProperty("define70")
            var define70: String? = null

            @JsonProperty("define73")
            var define73: String? = null

            @JsonProperty("define72")
            var define72: String? = null

            @JsonProperty("define71")
            var define71: String? = null

            @JsonProperty("define45")
            var define45: String? = null

            @JsonProperty("define44")
            var define44: String? = null

            @JsonProperty("define43")
            var define43: String? = null

            @JsonProperty("define42")
            var define42: String? = null

            @JsonProperty("define41")
            var define41: String? = null

            @JsonProperty("define40")
            var define40: String? = null

            @JsonProperty("define49")
            var define49: String? = null

            @JsonProperty("define48")
            var define48: String? = null

            @JsonProperty("define47")
            var define47: String? = null

            @JsonProperty("define46")
            var define46: String? = null

            /**
             * This is the display-name partner of apportionUserId. It is stored as received.
             */
            @JsonProperty("apportion_user_name")
            var apportionUserName: String? = null

            /**
             * This is text, which also keeps any leading zeros the server sends inside quotes. A
             * bare JSON number would lose them before binding.
             */
            @JsonProperty("chief_contact_phone")
            var chiefContactPhone: String? = null

            /**
             * This is the raw status value, which pairs with closeStatusStr. No mapping from one
             * to the other exists here.
             */
            @JsonProperty("close_status")
            var closeStatus: String? = null

            /**
             * This is the text form of closeStatus and is bound independently of it.
             */
            @JsonProperty("close_status_str")
            var closeStatusStr: String? = null

            /**
             * This is a single String, even though the name is plural. A JSON array here fails to
             * bind.
             */
            @JsonProperty("coachs")
            var coachs: String? = null

            /**
             * This is plain text, kept as sent.
             */
            @JsonProperty("consult_style")
            var consultStyle: String? = null

            /**
             * This is stored next to dealDate. Both are plain strings, and neither is parsed or
             * validated.
             */
            @JsonProperty("dealtime")
            var dealtime: String? = null

            /**
             * This is the display name for funnelModelId and is bound separately.
             */
            @JsonProperty("funnel_model_name")
            var funnelModelName: String? = null

            /**
             * This is the display name for funnelStageId and is bound separately.
             */
            @JsonProperty("funnel_stage_name")
            var funnelStageName: String? = null

            /**
             * This is typed as String, so a JSON true becomes "true" and a JSON 1 becomes "1".
             * Checks against it must match the exact text.
             */
            @JsonProperty("is_apportion")
            var isApportion: String? = null

            @JsonProperty("jigou")
            var jigou: String? = null

            /**
             * This is text and sits alongside isSendBack. The two come from different keys and are
             * not reconciled here.
             */
            @JsonProperty("send_back_status")
            var sendBackStatus: String? = null

            /**
             * This is the display text that pairs with source and sourceId. It is stored as
             * received.
             */
            @JsonProperty("source_name")
            var sourceName: String? = null

            @JsonProperty("success_rate")
            var successRate: String? = null
        }
    }

    /**
     * caption : 客户公司
     * field : partner_name
     * search : 2
     * visible : 1
     * width : 200
     * fixed : true
     * show_order : 100
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO:Serializable {
        /**
         * This is the column label as sent, for example 客户公司 in the sample above.
         */
        @JsonProperty("caption")
        var caption: String? = null

        /**
         * This holds a row key name, such as partner_name in the sample, which matches the JSON
         * key of ListDTO.partnerName.
         */
        @JsonProperty("field")
        var field: String? = null

        /**
         * This is an Int flag, so the sample value 2 binds directly, and a quoted "2" is coerced
         * to 2 by default.
         */
        @JsonProperty("search")
        var search: Int? = null

        /**
         * This is an Int, not a Boolean. The sample value 1 stays 1, so tests must compare
         * numbers.
         */
        @JsonProperty("visible")
        var visible: Int? = null

        /**
         * This is a plain Int, for example 200 in the sample. No unit is applied here.
         */
        @JsonProperty("width")
        var width: Int? = null

        /**
         * This is the only Boolean in the model. A JSON true binds as true, and a missing key
         * leaves null rather than false.
         */
        @JsonProperty("fixed")
        var fixed: Boolean? = null

        /**
         * This is the sort value, 100 in the sample. The cols list is kept in the order it was
         * received, so any ordering by this value is left to the caller.
         */
        @JsonProperty("show_order")
        var showOrder: Int? = null
    }
}
