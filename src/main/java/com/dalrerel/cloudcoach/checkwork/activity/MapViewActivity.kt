/*
 * Shows one place on the map: the Tip passed in through the "tip" extra becomes a marker, and the
 * camera zooms to it. onCreate hands the saved state to the MapView and then reads the extra.
 * addTipMarker draws the marker and stores the tip, so the right button can return that same tip
 * to the caller with result code 101. Lifecycle calls are forwarded to the MapView, as the map
 * requires.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class MapViewActivity : BaseActivity(), AMap.OnMarkerClickListener {

    private var mPoiMarker: Marker? = null

    /**
     * Set only by addTipMarker. It stays null when no tip was passed in.
     */
    private var tip: Tip? = null

    val RESULT_CODE_INPUTTIPS = 101


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The MapView gets its onCreate call before addTipMarker uses its map below.
        findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
        var bundle = intent.extras
        if(bundle!=null){
            // This is null when the extra is missing, and addTipMarker then returns without
            // drawing anything.
            var aMapLocation = bundle.getParcelable<Tip>("tip")
            addTipMarker(aMapLocation)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).setVisibility(View.VISIBLE)
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).setText("位置信息")
        // Sends back the tip that was shown, or null if none was passed in.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val intent = Intent()
            intent.putExtra("tip", tip)
            setResult(RESULT_CODE_INPUTTIPS, intent)
            finish()
        }
    }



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
     * 用于显示poi的overitem
     *
     * @param tip
     */
    private fun addTipMarker(tip: Tip?) {
        if (tip == null) {
            return
        }

        // The tip is stored here so the right button returns exactly the place that is displayed.
        this.tip = tip
        val item = tip
        val map = findViewById<MapView>(R.id.map).getMap()
        // No earlier marker is removed here. That is enough because this method is only called
        // once, from onCreate.
        mPoiMarker = map.addMarker(MarkerOptions())

        // Without a point, the marker keeps its default position and the camera does not move.
        // With a point, the camera zooms to level 17 on it.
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
     * Shows the info window with the tip's name and address. Returning false lets the map's
     * default click handling run as well.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.showInfoWindow()
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_view
    }


}
