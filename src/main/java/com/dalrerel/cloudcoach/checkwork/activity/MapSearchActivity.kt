/*
 * Map screen for choosing a place. Tapping the keyword text opens LocationSearchActivity for a
 * result, and the Tip that comes back is shown as a single marker with the camera zoomed onto it.
 * The tip field links the two steps: onActivityResult stores the tip, and the confirm button
 * returns it to this activity's caller under "tip" with result code 101. Each lifecycle method
 * forwards its call to the MapView, which needs them to draw and to release the map.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class MapSearchActivity : BaseActivity(), AMap.OnMarkerClickListener  {

    private var query: PoiSearch.Query? = null// Poi查询条件类
    private var poiSearch: PoiSearch? = null// POI搜索
    private var poiResult: PoiResult? = null// poi返回的结果
    private var currentPage = 1// 当前页面
    /**
     * The last Tip returned by the search screen. It is null until a result arrives, and the
     * confirm button sends it back as it is.
     */
    private var tip: Tip? = null
    /**
     * Holds at most one marker, because addTipMarker removes this one before it adds the next.
     */
    private var mPoiMarker: Marker? = null

    private var mKeywordsTextView: TextView? = null

    val progDialog by lazy {
        ProgressDialog(this)
    }

    val RESULT_CODE_INPUTTIPS = 101


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The MapView must receive onCreate with the saved state before its map is used.
        findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).setVisibility(View.VISIBLE)
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).setText("选择地点")
        findViewById<NormalTextView>(R.id.rightButton).setVisibility(View.VISIBLE)
        findViewById<NormalTextView>(R.id.rightButton).setText("确定")
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)
        // Confirm button. If no search result has arrived yet, the caller receives a null "tip"
        // extra.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val intent = Intent()
            intent.putExtra("tip", tip)
            setResult(RESULT_CODE_INPUTTIPS, intent)
            finish()
        }


        findViewById<TextView>(R.id.main_keywords).setOnClickListener {
            val intent = Intent()
            val b =  Bundle()
            intent.putExtras(b)
            // The request code is 101, the same number that LocationSearchActivity sets as its
            // result code.
            intent.setClass(this, LocationSearchActivity::class.java)
            startActivityForResult(intent,RESULT_CODE_INPUTTIPS)
        }
    }



    /**
     * Resume, pause and destroy are forwarded to the MapView, so map rendering follows the
     * activity's state and its resources are freed on destroy.
     */
    override fun onResume() {
        super.onResume();
        findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause();
        findViewById<MapView>(R.id.map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy();
        findViewById<MapView>(R.id.map).onDestroy()
    }


    /**
     * 显示进度框
     */
    private fun showProgressDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);// 设置不可以按退回键取消
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private fun dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code and a non-null Intent are checked, so the request code plays no
        // part in accepting the result.
        if(resultCode== RESULT_CODE_INPUTTIPS&&data!=null){

            // tip is overwritten before the poiID check. A tip with an empty poiID therefore gets
            // no marker, but the confirm button still returns it.
            tip = data?.getParcelableExtra<Tip>("tip")
            if (tip?.poiID != null && !tip?.poiID.isNullOrEmpty()) {
                addTipMarker(tip)

            }
        }

    }

    /**
     * 用于显示poi的overitem
     *
     * @param tip
     */
    private fun addTipMarker(tip: Tip?) {
        // A null tip leaves the map and the existing marker unchanged.
        if (tip == null) {
            return
        }

        val item = tip
        val map = findViewById<MapView>(R.id.map).getMap()
        // The previous marker is removed and a new one added on every call.
        mPoiMarker?.remove()
        mPoiMarker = map.addMarker(MarkerOptions())

        // A tip without a point still gets a marker at the default position, and the camera stays
        // where it was. With a point, the camera centres on it at zoom level 17.
        val point: LatLonPoint? = tip.point
        if (point != null) {
            val markerPosition = LatLng(point.latitude, point.longitude)
            mPoiMarker?.position = markerPosition
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17f))
        }

        mPoiMarker?.title = item.name
        mPoiMarker?.snippet = item.address
    }

    /**
     * Opens the marker's info window, which shows the title and snippet set in addTipMarker.
     * Returning false lets the map's default marker-click handling run as well.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.showInfoWindow()
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_search
    }


}
