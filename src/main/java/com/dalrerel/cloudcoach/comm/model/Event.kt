/*
 * Declares message classes nested in Event, where each class's type says what happened and its
 * constructor properties, if any, carry the data. No class has methods, a companion or shared
 * state: a sender builds an instance and a reader takes its public var fields, which any holder
 * can also reassign. Payloads range from nothing, through ids and counts as String or Int, to
 * model items and ArrayList or HashMap collections. The nested classes are not inner, so none
 * needs an Event instance to be built.
 */
package com.dalrerel.cloudcoach.comm.model

import com.amap.api.services.core.PoiItem
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailFjModel
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectContractEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProjectEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.client.model.ContractSelectItem
import com.dalrerel.cloudcoach.clue.model.ClueAddEntity
import com.dalrerel.cloudcoach.clue.model.ClueListDataEntity
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.model.ContactSelectedItem
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.model.ProjectSelectCompetitorEntity
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity
import com.dalrerel.cloudcoach.visit.model.VisitListEntity

import java.util.ArrayList
import java.util.HashMap

/**
 * Declares no members of its own; the nested classes are referred to as Event.Name.
 */
class Event {
    /**
     * The three totals arrive as String, not numbers, so a receiver can show them directly but
     * must parse them before any arithmetic; an empty or non-numeric string passes through
     * unchecked.
     */
    class RefreshResourceTitleNum(var mycreatetotal : String,var myunchecktotal : String , var mychecktotal : String){

    }

    /**
     * Same shape as RefreshResourceTitleNum: three String counts, with nothing checking that the
     * checked and unchecked values add up to myCount.
     */
    class RefreshAuditTitleNum(var myCount : String ,var mycheckedcount: String,var myuncheckedcount : String){

    }

    /**
     * Carries two String counts; nothing ties them together or validates them.
     */
    class RefreshTaskTitleNum(var mycount : String ,var discount: String){

    }

    /**
     * Has no fields, so the class itself is the whole message and two instances carry nothing that
     * tells them apart.
     */
    class ProjectDetailRefreshList{

    }

    class ReimbursementDetailRefreshList{

    }

    class ReimbursementRefreshDetail{

    }

    class QuitApp{

    }

    class ContinueApp{

    }

    class AuditProjectDetailRefresh{

    }

    class OnClueRefresh{

    }

    /**
     * Carries a non-null id, unlike OnAddProjectPlan and similar classes that accept String?;
     * callers must supply a value, though an empty string is still allowed.
     */
    class addPeopleProjectDetailRefresh(var id: String){

    }

    /**
     * The default argument means OnClueListRefresh() carries a fresh ClueAddEntity rather than
     * null, yet the type stays nullable, so an explicit null can still be passed and receivers
     * must handle both.
     */
    class OnClueListRefresh(var item: ClueAddEntity? = ClueAddEntity()){

    }

    /**
     * No default is given here, so callers must pass a ClueListDataEntity.DataDTO.ListDTO or null
     * explicitly.
     */
    class OnSelectClue(var item: ClueListDataEntity.DataDTO.ListDTO?){

    }

    class OnHandleScheduleMessage(var item : ScheduleMessageEntity.ListEntity?){

    }

    class OnClueDetailFinish {

    }

    class OnTransformClueSuccess (var id : String){

    }

    class OnDelConsult (var id : String){

    }

    /**
     * count is an Int, unlike the String counts of the title-number classes, so it can be compared
     * or added without parsing.
     */
    class OnNewMessage(var count : Int){

    }

    /**
     * Both id and time are non-null Strings; the format of time is not checked here.
     */
    class RefreshBusinessData(var id : String , var time : String){

    }

    /**
     * A HashMap<String, Any> enforces neither keys nor value types, so a receiver must cast each
     * value it reads and cope with a missing key returning null.
     */
    class OnRefreshListMessage(var list : HashMap<String,Any>){

    }

    /**
     * The constructor stores the ArrayList reference, not a copy, so later changes the sender
     * makes to the same list are visible through this field.
     */
    class OnBackSelectDepArray(var list : ArrayList<CommShareModel>){

    }

    class OnBackSelectPartArray(var list : ArrayList<CommShareModel>){

    }

    /**
     * OnAddSelectMember and OnDeleteSelectMember carry the same CommMember payload and differ only
     * in their type.
     */
    class OnAddSelectMember(var member : CommMember){

    }

    class OnDeleteSelectMember(var member : CommMember){

    }

    /**
     * These id-only classes take String?, so a null id is accepted and must be handled by whoever
     * reads it.
     */
    class OnAddProjectPlan(var id : String?){

    }

    class OnUpdateProjectPlan(var id : String?){

    }

    class OnDelProjectPLan(var id : String?){

    }

    class OnDelVisit(var id : String?){

    }

    class OnDelProjectFollowRecord(var id : String?){

    }

    class OnUpdateAskOfLeave(var id : String?){

    }

    class OnUpdateRechargeCardList{

    }

    class OnUpdateReport(var id : String?){

    }

    class OnDelAskOfLeave(var id : String?){

    }

    class OnUpdateGoOut(var id : String?){

    }

    class OnDelGoOut(var id : String?){

    }

    /**
     * This and the next three classes all carry a nullable FollowDataEntity.ItemData;
     * OnEditeProjectFollowRecord and OnEditProjectFollowRecord are separate types despite the same
     * payload, so a type check for one does not match the other.
     */
    class OnAddProjectFollowRecord(var item : FollowDataEntity.ItemData?){

    }

    class OnUpdateProjectFollowRecord(var item : FollowDataEntity.ItemData?){

    }

    class OnEditeProjectFollowRecord(var item : FollowDataEntity.ItemData?){

    }

    class OnEditProjectFollowRecord(var item : FollowDataEntity.ItemData?){

    }

    class OnFollowClassifyAddSuccess{

    }

    /**
     * Empty parentheses here are the same as omitting them in Kotlin: the class gets a public
     * no-argument constructor.
     */
    class OnViewFollowMessage(){

    }

    class OnAddFinanceData(){

    }

    class OnViewFollowRecord(){

    }

    class OnFollowUpContactRefresh(){

    }

    class OnSaveConsult(){

    }

    class OnGotoProject(){

    }

    /**
     * text is nullable, and a null or empty value is not filtered here.
     */
    class OnShareAiText(var text: String?){

    }

    class OnDelPeopleSuccess(var id : String?) {

    }

    class OnUpdateProjectProcess() {

    }

    class OnSavePeopleSuccess() {

    }

    class OnCommitProcessSuccess() {

    }

    class OnEditProcessClick() {

    }

    class OnCompleteProcessClick() {

    }

    class OnUpdateVisitSuccess(var id : String?) {

    }

    class OnRefreshTaskDetail() {

    }

    class EditeTaskRefreshTaskDetail() {

    }

    class OnUpdateResourceSuccess() {

    }

    class OnCreatTaskFinishBack(){

    }

    class OnCreatRefrashReconmendListBack(){

    }

    /**
     * Like OnRefreshListMessage, the map is untyped, so readers must cast each value they take
     * out.
     */
    class OnCreatTaskSuccessBack(var map : HashMap<String,Any>){

    }

    /**
     * This and the next three recommendation classes take a non-null RecommendItemModel.ListModel,
     * so unlike the nullable item payloads they cannot carry null.
     */
    class OnRefreshItemListWithModel(var item: RecommendItemModel.ListModel){

    }

    class OnNotacceptItemListWithModel(var item: RecommendItemModel.ListModel){

    }

    class OnRefreshReplaceListWithModel(var item: RecommendItemModel.ListModel){

    }

    class OnAiGuessWithModel(var item: RecommendItemModel.ListModel){

    }

    class OnAddVisitSuccess(var id: String?) {

    }

    class OnShowWeeklyTotalCount(var total: String?) {

    }

    class OnUpdateProjectSuccess(var id : String?) {

    }
    class OnAddProjectSuccess(var id : String?) {

    }
    class OnDelProjectSuccess(var id : String?) {

    }

    /**
     * id and work_type are nullable and independent, so either can be null while the other is set.
     */
    class OnClockRefresh(var id : String?,var work_type: String?){

    }

    class OnReportRunSuccess(var id : String?){

    }

    class OnUpdatePeopleSuccess(var id : String? ) {

    }

    class OnReceiverConsultId(var id : String? ) {

    }


    class OnClientItem(var item : ClientItem?){

    }

    class OnSelectContractItem(var item : ContractSelectItem?){

    }

    /**
     * Passes clientid and trade_name as two loose strings rather than a model object; both may be
     * null.
     */
    class OnClientSelectItem(var clientid : String? , var trade_name : String?){

    }

    /**
     * The list entry is non-null, so this selection cannot be sent without an item.
     */
    class OnCreatContractSelectItem(var item : ContractSelectProjectEntity.ListEntity){

    }

    class OnCreatReveableInvoiceSelectItem(var item : InvoiceSelectProjectEntity.ListEntity){

    }
    class OnCreatInvoiceSelectContractItem(var item : InvoiceSelectContractEntity.ListEntity){

    }

    class OnCreatPaymentSelectInvoiceItem(var item : InvoiceDataEntity.ListEntity){

    }

    class refreshInformationListData(){

    }

    class refreshAddressListData(){

    }

    /**
     * The list itself is nullable, so receivers must tell a null list from an empty one.
     */
    class refreshReceivableListData(var list : ArrayList<ReceivableSelectItemModel> ?){

    }


    class ResourceOnClientItem(var item : ClientItem?){

    }

    class OnSelectClientItem(var item : ClientListDataEntity.DataDTO.ListDTO?){

    }

    /**
     * PoiItem comes from the AMap services SDK; the item may be null.
     */
    class OnSelectLocation(var item : PoiItem?){

    }

    class OnSelectClueItem(var item : ClueListDataEntity.DataDTO.ListDTO?){

    }

    class ResourceOnProjectItem(var item : ProjectListSub?){

    }



    class ResourceOnVisitItem(var item : VisitListEntity?){

    }

    class ResourceOnScheduleItem(var item : ScheduleEntity?){

    }

    class AddResourceOnRefreshList{

    }

    class EditeResourceOnRefreshDetail{

    }

    class AddTaskOnRefreshList{

    }

    /**
     * LocalContactEntity and IndustryItem are not imported, so Kotlin resolves them from this same
     * package.
     */
    class OnContactsItem(var item : LocalContactEntity?){

    }

    class OnClientContactsItem(var item : LocalContactEntity?){

    }

    class OnTradeItemBean(var item : IndustryItem?){

    }

    class OnRefreshWriteoff(){

    }

    class OnProjectSelectCompetitorItemBean(var item : ProjectSelectCompetitorEntity.ListEntity?){

    }

    class OnProjectCompetitorRefresh(){

    }

    class OnProjectSelectCompetitorRefresh(){

    }

    class OnCloseProjectCustomRefresh(){

    }

    /**
     * Carries the product list together with unitType; both are nullable and set separately, so a
     * list can arrive without a unit type.
     */
    class OnProductServiceItemBean(var list : ArrayList<ProductBean>?,var unitType: String?){

    }

    class OnProductFunnelItemBean(var item : ProjectFunnelItemBean?){

    }

    /**
     * OnProductSelectItem and OnProductDeleteSelectItem share one payload type, a nullable list of
     * DetailProjectModel; only the class tells them apart.
     */
    class OnProductSelectItem(var list : ArrayList<DetailProjectModel>?){

    }

    class OnProductDeleteSelectItem(var list: ArrayList<DetailProjectModel>?){

    }

    class OnBackProductSelectItem(var item : DetailProjectModel?){

    }


    class InvoiceOnBackProductSelectItem(var list : ArrayList<InvoiceSelectProductModel>?){

    }

    class InvoiceEditeOnBackProductSelectItem(var list : ArrayList<InvoiceSelectProductModel>?){

    }

    class InvoiceAddOnBackProductSelectItem(var list : ArrayList<InvoiceSelectProductModel>?){

    }

    class OnBackInformationSelectItem(var item : InvoiceSelectInformationModel?){

    }

    class InvoiceEditeOnBackInformationSelectItem(var list : ArrayList<InvoiceSelectInformationModel>?){

    }

    class OnBackAddressSelectItem(var item : InvoiceSelectSendModel?){

    }

    /**
     * Takes a non-null FilesEntity, so the receiver gets the file entry itself, whereas
     * ScheduleDetailDeleteFjImage passes an Int position.
     */
    class ContractDetailDeleteFjImage(var item : ContractDetailFjModel.FilesEntity){

    }

    class ContractDetailUploadFjImage(){

    }

    class OnBackRefreshContractItem(){

    }

    class OnBackRefreshContractDetail(){

    }

    class OnBackRefreshTitleData(var data : InvoiceDataEntity?){

    }

    /**
     * searchStr is nullable, so a null and an empty search string reach the receiver as different
     * values.
     */
    class OnBackRefreshInvoiceSearch(var searchStr:String?){

    }

    class OnBackRefreshPaymentSearch(var searchStr:String?){

    }

    /**
     * The index is a raw Int with no bounds check; a receiver indexing a list must verify it,
     * since for a three-entry list only 0 to 2 are valid.
     */
    class ScheduleDetailDeleteFjImage(var index: Int){

    }

    class OnBackRefreshProjectStageItem(){

    }

    class OnBackRefreshInvoiceList(){

    }

    class OnBackRefreshPaymentList(){

    }

    class OnBackRefreshReceivableTitleData(var data: ReceivableDataListEntity?){

    }

    class OnClickFilesName(var item : ScheduleDetailFjModel.DocumentsEntity?){

    }

    class OnRateloadData(){

    }

    class OnPlanAddFollowUp(){

    }

    /**
     * FilterEntity is resolved from this package; the list is non-null but may be empty.
     */
    class OnFilter(var list : ArrayList<FilterEntity>){

    }

    /**
     * As with OnClueListRefresh, the no-argument form carries a new ClientItem instead of null.
     */
    class OnClientRefresh(var item: ClientItem?=ClientItem()){

    }

    class OnClientSelectedRefresh(var item: ClientDetailNew?){

    }

    class OnClientNewSuccessFinishList{

    }

    class OnClientDetailRefresh(){

    }

    class OnClientProjectList(){

    }

    class OnClientBackProjectList(){

    }

    class OnUpdateClient(var id : String?){

    }

    /**
     * id may be null but name may not, so a caller must supply a name string even when the id is
     * unknown.
     */
    class OnUpdateClueOwner(var id : String? , var name : String){

    }

    class OnClientPlanListRefresh(){

    }

    class OnAddPlanSucess(){

    }

    class OnAddClientCustomerSucess(var id : String?){

    }

    class OnClientOpenList(){

    }

    class OnClientOpenRecycleBinList(){

    }

    //公海权限
    class OnClientOpenJurisdiction(){

    }

    class OnResMessageUpdate() {

    }

    class OnRefrshResourceListUpdate() {

    }

    class OnContactRefresh(){

    }

    class OnContactDetailRefresh(){

    }

    class OnContactNewSuccessFinishList{

    }

    class OnContactNewSuccessAddList(var item : ContactSelectedItem?){

    }

    class OnContactSelectedRefresh(var item : ContactSelectedItem?){

    }

    /**
     * Defaults to a new ContactDetail, so OnContactSelectedAddSuccess() carries null only when
     * null is passed explicitly.
     */
    class OnContactSelectedAddSuccess(var item : ContactDetail? = ContactDetail() ){

    }

    /**
     * Carries a CommMember, the same type used by OnAddSelectMember, rather than a contact model.
     */
    class OnContactSelectedSuccess(var item : CommMember?){

    }

    class OnContactProjectList(){

    }

    class OnStartRecord(){

    }

    class OnClockInRefresh(){

    }

    class OnScheduleDetailRefresh(){

    }

    class OnTaskToScheduleSuccess(){

    }

    class OnTaksDetailRefresh(){

    }

    class OnTaskToVisitSuccess(){

    }

    class OnRefreshWeeklyList(){

    }

    class onAddScheduleSuccess(){
    }

    class onUpdateScheduleListSuccess(){
    }

    class onUpdateSummeryListSuccess(){
    }

    class OnGetClientLinkDetailRefresh(){

    }

    class OnSelectOrgRefresh(){

    }

    class OnAnalysisReplaceIndexFragment(){

    }

    class OnAnalysisComplete(){

    }

    class OnClueManageEdit(){

    }

    class OnClueEdit(){

    }

    /**
     * data is a nullable ProjectDetailBean, so this message can be sent without a result attached.
     */
    class OnAnalysisCompleteData(var data: ProjectDetailBean?){

    }

    class OnUpdateDepAndMember(var id : String?){

    }

    class OnUpdateClientOpen(var id : String?){

    }

    class OnProjectPlanRefreshHome(){

    }

    class OnSortInversionRefresh(){

    }

    /**
     * OnDepSelectedTransfer and OnDepSelectedRefresh both hold a nullable DepartmentItem; the
     * class chosen is the only difference between them.
     */
    class OnDepSelectedTransfer(var item: DepartmentItem?){

    }

    class OnDepSelectedRefresh(var item: DepartmentItem?){

    }

    /**
     * The image list arrives as one String rather than a list, so any splitting or parsing is left
     * to the receiver.
     */
    class OnLoadImageListDataSuccess(var imageListData : String?){

    }

    /**
     * BuyAccountModel is resolved from this package; list and msg are independent, so a message
     * may arrive with a null list and a text, or the reverse.
     */
    class OnBuyAccountDialog(var list: ArrayList<BuyAccountModel>?,var msg : String?){

    }

    class OnPrijectFunnelRefresh(){

    }

    /**
     * OnActListRefresh and OnActDetailRefresh carry no id, so nothing in them identifies which
     * item is meant.
     */
    class OnActListRefresh(){

    }

    class OnActDetailRefresh(){

    }
}
