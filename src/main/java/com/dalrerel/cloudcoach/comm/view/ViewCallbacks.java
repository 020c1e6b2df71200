/*
 * Collects the callback interfaces that views implement to receive results, nested in one class
 * that cannot be instantiated. A success method is usually paired with a failure method taking a
 * message string, and the generic ones pass the result as T or a list of T. Several interfaces
 * share method names and signatures, so a class implementing more than one gets a single method
 * serving them all.
 */
package com.dalrerel.cloudcoach.comm.view;

import android.webkit.WebView;
import com.dalrerel.cloudcoach.comm.model.CommFilterEntity;
import com.dalrerel.cloudcoach.comm.model.CommShareModel;
import com.dalrerel.cloudcoach.comm.model.OrgEntity;
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity;

/**
 * The callbacks of the comm view interfaces, declared in Java so that a Kotlin implementer may take
 * each parameter as nullable or not, and a list as List or MutableList.
 */
public final class ViewCallbacks {
    /**
     * Private, so the class serves only as a namespace.
     */
    private ViewCallbacks() {
    }

    public interface AddView {
        /**
         * The success value is an Object, so the implementer casts it to the type it expects;
         * DelView and UpdateView pass theirs the same way.
         */
        void onAddSuccess(Object t);
        void onAddFail(String t);
    }

    public interface AddressView<T> {
        /**
         * Each nesting level uses a wildcard, so a caller may pass lists whose elements are any
         * subtype of T, and the implementer can read them but not add to them.
         */
        void onSuccess(java.util.List<? extends T> options1Items, java.util.List<? extends java.util.List<? extends T>> options2Items, java.util.List<? extends java.util.List<? extends java.util.List<? extends T>>> options3Items);
        void onFail(String msg);
    }

    public interface DelView {
        void onDelSuccess(Object t);
        void onDelFail(String t);
    }

    public interface FieldTemplateView {
        void onLoadTemplateSuccess(EditTemplateDescEntity t);
        void onLoadTemplateFail(String msg);
    }

    public interface IndustryView {
        /**
         * Takes ArrayList, not List, so callers must hand over ArrayList instances, even from
         * Kotlin.
         */
        void onSuccess(java.util.ArrayList<String> firstList, java.util.ArrayList<java.util.List<String>> secondList);
        void onFail(String msg);
    }

    public interface LoadAuditView {
        void loadAuditComplete(String t);
        void loadAuditshFail(String t);
    }

    public interface LoadDetailItemView<T> {
        void loadDetailComplete(T t);
        /**
         * loadFail(String) has the same signature in LoadDetailItemView, LoadItemView,
         * LoadListView, LoadSucessView, LoadTypeView, ReimbursementListView, RequiredFieldsView
         * and VersionInfoItemView, so one method handles every failure of these.
         */
        void loadFail(String t);
    }

    public interface LoadItemView<T> {
        void loadComplete(T t);
        void loadFail(String t);
    }

    public interface LoadListView<T> {
        void loadComplete(java.util.List<T> list);
        void loadFail(String t);
    }

    public interface LoadPlanDetailView<T> {
        /**
         * loadDetailComplete(T) also appears in LoadDetailItemView; a class implementing both
         * needs the same type argument for each, since the two methods then coincide.
         */
        void loadDetailComplete(T t);
        void loadPlanFail(String t);
    }

    public interface LoadSucessView {
        void loadSucessComplete(String t);
        void loadPushComplete(String t);
        void loadFail(String t);
    }

    public interface LoadTypeView<T> {
        void loadTypeComplete(T t);
        void loadFail(String t);
    }

    public interface NewPageView<T> {
        void onFirstPageSuccess(java.util.List<T> t);
        void onNextPageSuccess(java.util.List<T> t);
        void onFail(String t);
    }

    public interface OrgView {
        void onLoadSuccess(OrgEntity org);
        void onLoadFail(String t);
    }

    public interface PageView<T> {
        void onFirstPageSuccess(java.util.List<T> t);
        void onNextPageSuccess(java.util.List<T> t);
        void onUpPageSuccess(java.util.List<T> t);
        void onLoadFail(String t);
        void onFail(String t);
        /**
         * onLoadFail(String) matches OrgView and ShareMemberView, and onFail(String) matches
         * AddressView, IndustryView and NewPageView, so each is one shared method in a class
         * implementing them together.
         */
        void loadDepartSuccess(java.util.List<T> t);
    }

    public interface RefreshItemListView<T> {
        void refreshListComplete(java.util.List<T> list);
        /**
         * refreshFail(String) is shared with RefreshItemView, RefreshListView, ReportListView,
         * ReportNextListView and ShareItemView.
         */
        void refreshFail(String t);
    }

    public interface RefreshItemView<T> {
        void refreshComplete(T t);
        void refreshFail(String t);
    }

    public interface RefreshListView<T> {
        /**
         * This refreshComplete(List) and RefreshItemView's refreshComplete(T) erase to different
         * signatures, so both can be implemented side by side as overloads.
         */
        void refreshComplete(java.util.List<T> list);
        void refreshFail(String t);
    }

    public interface RefreshOperationView {
        void refreshOperationSucess();
        void refreshOperationFail(String t);
    }

    public interface ReimbursementListView<T> {
        void loadComplete(java.util.HashMap<String, Object> map);
        void loadFail(String t);
    }

    public interface ReportListView {
        void refreshReportComplete(java.util.Map<String, Object> item);
        void refreshFail(String t);
    }

    public interface ReportNextListView {
        void refreshNextReportComplete(java.util.ArrayList<Object> list);
        void refreshFail(String t);
    }

    public interface RequiredFieldsView<T> {
        void loadRequiredFields(T item);
        void loadFail(String t);
    }

    public interface SetSearchEditTextView {
        void setSearchEditText(String name);
    }

    public interface ShareItemView<T> {
        void refreshShareComplete(T t);
        void refreshFail(String t);
    }

    public interface ShareMemberPartResultView {
        void onPartSelectSuccess(java.util.ArrayList<CommShareModel> t);
        void onSelectFail(String t);
    }

    public interface ShareMemberResultView {
        void onSelectSuccess(java.util.ArrayList<CommShareModel> t);
        void onSelectFail(String t);
    }

    public interface ShareMemberView {
        void onCheckChange();
        void onLoadSuccess(java.util.List<CommShareModel> t);
        void onLoadFail(String t);
    }

    public interface SubmitAddCodeView {
        void onUpdateSuccess(Object t);
        void onUpdateFail(String t);
        /**
         * The code is a boxed Integer, so it may arrive as null; onUpdateFail and onUpdateSuccess
         * coincide with UpdateView's.
         */
        void onBackCodeFail(Integer code, String t);
    }

    public interface UpdateView {
        void onUpdateFail(String data);
        void onUpdateSuccess(Object data);
    }

    public interface VersionInfoItemView<T> {
        void loadVersionComplete(T t);
        void loadFail(String errorMessage);
    }

    public interface FilterView {
        void onLoadFilterSuccess(java.util.List<CommFilterEntity> list);
        void onLoadFilterFail(String msg);
    }

    public interface WebViewLoading {
        void onLoadStart();
        void onLoadComplete();
        void onLoadFail();
        /**
         * The WebView comes with each progress report, so one implementer can tell several web
         * views apart.
         */
        void onProgress(WebView view, int newProgress);
    }
}
