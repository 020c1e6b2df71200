/*
 * Lets the user pick a nearby place on an AMap map and hands it back through EventBus. The
 * intent's "tip" and "distance" extras set the starting centre and search radius. Once permission
 * is granted, a device location fix replaces the centre and reruns the search. Each search is a
 * POI query within distance metres of latitude/longitude, and its results fill the adapter list.
 * Tapping a row records selectPosition and moves the single marker; the confirm button posts the
 * chosen PoiItem and closes the screen.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.select_location_view.*
import org.greenrobot.eventbus.EventBus

class SelectLocationActivity: BaseActivity(), AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {

    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    private val PERMISSION_REQUEST_CODE = 1

    private var mPoiMarker: Marker? = null
    /**
     * Built on first access, so the two privacy calls always run before the client is constructed,
     * and only once.
     */
    val mLocationClient: AMapLocationClient? by lazy {
        //合规要求3，设置是否展示隐私弹窗，true表示高德SDK代为展示，若开发者不想使用高德SDK提供的隐私政策弹窗，设置false即可。
        AMapLocationClient.updatePrivacyShow(applicationContext, true, true)
        //合规要求4，设置您在隐私政策中告知用户的信息收集使用规则后，用户是否同意
        AMapLocationClient.updatePrivacyAgree(applicationContext, true)
        AMapLocationClient(applicationContext)
    }

    /**
     * Both stay null until an intent tip or a location fix sets them; search and the marker code
     * then fall back to 0.0 for a missing value.
     */
    protected var latitude: Double? = null
    protected var longitude: Double? = null
    private var poiSearch: PoiSearch? = null
    private var tip: Tip? = null
    /**
     * Search radius in metres around the centre. It is 300 unless the intent supplies a "distance"
     * extra.
     */
    private var distance: Int = 300

    private fun init() {
        // Location starts here when permission is already granted; otherwise this asks for it and
        // onRequestPermissionsResult starts it once granted.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE)
        } else {
            // 初始化定位
            initLocation()
        }
    }

    /**
     * Location starts only when the first result is a grant for this request code. If the user
     * denies, location never starts, and searches stay centred on the tip or on 0.0, 0.0.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initLocation()
        }
    }

    private fun initLocation() {
        val option = AMapLocationClientOption()
        option.let {
            it.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
            // 6000 * 10 = 60000 ms, so a repeating client reports a fix about once a minute. The
            // HTTP timeout is 20000 ms.
            it.interval = 6000 * 10
            it.httpTimeOut = 20000
            it.isMockEnable = true
        }

        mLocationClient?.setLocationOption(option)
        // 启动定位
        mLocationClient?.startLocation()

        // 定位回调
        mLocationClient?.setLocationListener{ location ->
            if (location == null) {
                return@setLocationListener;
            }
            // Only a successful fix (errorCode 0) with a non-empty address moves the centre; any
            // other fix is just logged.
            if (location.errorCode == 0 && location.address.length > 0) {
                //获取位置信息
                latitude = location.getLatitude()
                longitude = location.getLongitude()
                // Reruns the current keyword so the list follows the new centre instead of the old
                // one.
                search(editSearch.text.toString())
                val lng = LatLng(latitude ?: 0.0, longitude ?: 0.0)
                // mPoiMarker is null until a tip or a tapped row has created one, so on the first
                // fix only the camera may move.
                mPoiMarker?.setPosition(lng)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 17f))
            } else {
                //定位失败
                Log.e("AmapError","location Error, ErrCode:"
                        + location.errorCode + ", errInfo:"
                        + location.errorInfo);
            }
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.setText("位置信息")

        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setText("确定")


        // init() may ask for the location permission here, so the fix can arrive after the list
        // and text watcher are set up.
        init()
        listView?.layoutManager = LinearLayoutManager(this)
        listView?.adapter = adapter
        listView?.addItemDecoration(RecycleViewDivider(this, 0, 1, ContextCompat.getColor(this, R.color.line_color)))
        // Every edit starts a new search, each replacing poiSearch and refilling the list when it
        // answers.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                search(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {


            }
        })
        rightButton.setOnClickListener {
            // -1 means no row is selected. It is the initial value and is set again whenever a new
            // result list arrives.
            if (adapter.selectPosition == -1) {
                ToastUtils.alert(this, "请选择位置")

            } else {
                // selectPosition indexes the list that was on screen when the row was tapped, and
                // that list is sent as the event payload.
                val address = adapter.dataList?.get(adapter.selectPosition)

                EventBus.getDefault().post(Event.OnSelectLocation(address))
                this.finish()
            }

        }

        locationButton.setOnClickListener {
            mLocationClient?.startLocation()
        }
        // Posted rather than called directly, so the first empty-keyword search runs after
        // initView returns, around whatever centre is known by then.
        Handler().postDelayed({ search("") }, 2)

    }


    /**
     * Builds a fresh query each time, asking for page 1 with up to 25 results. The bound makes
     * results near the centre; for example, with latitude still null and distance 300, it searches
     * within 300 m of 0.0, 0.0. The answer comes back in onPoiSearched.
     */
    private fun search(keyword: String) {
        val query = PoiSearch.Query(keyword, "", "")
        query.pageSize = 25
        query.pageNum = 1

        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.bound = PoiSearch.SearchBound(LatLonPoint(latitude ?: 0.0, longitude ?: 0.0), distance)

        poiSearch?.searchPOIAsyn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs its lifecycle forwarded; onResume, onPause and onDestroy below do the
        // same.
        map.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null) {
            val tip: Tip? = bundle.getParcelable("tip")
            // A tip without a point leaves both coordinates null.
            longitude = tip?.point?.longitude;
            latitude = tip?.point?.latitude;
            distance = bundle.getInt("distance", 300)
            addTipMarker(tip)
        }
    }
    /**
     * Clears the map so only one marker is ever shown. The camera moves only when the tip has a
     * point; the title and address are still shown either way.
     */
    private fun addTipMarker(tip: Tip?) {
        if (tip == null) {
            return
        }
        val aMap = map.map
        aMap.clear()
        mPoiMarker = aMap.addMarker(MarkerOptions())
        val point = tip.point
        if (point != null) {
            val lng = LatLng(point.latitude, point.longitude)
            mPoiMarker?.setPosition(lng)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 17f))
        }
        mPoiMarker?.setTitle(tip.name)
        mPoiMarker?.setSnippet(tip.address)

        mPoiMarker?.showInfoWindow()
    }

    /**
     * Same as the Tip version, but a missing item or point puts the marker at 0.0, 0.0.
     */
    private fun addTipMarker(poiItem: PoiItem?) {
        val aMap = map.map
        aMap.clear()
        mPoiMarker = aMap.addMarker(MarkerOptions())
        val lng = LatLng(poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0)

        mPoiMarker?.setPosition(lng)
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 17f))

        mPoiMarker?.setTitle(poiItem?.title)
        mPoiMarker?.setSnippet(poiItem?.snippet)

        mPoiMarker?.showInfoWindow()
    }
    override fun onResume() {
        super.onResume()
        map.onResume()

    }
    override fun onPause() {
        super.onPause()
        map.onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
        // Stops location updates so fixes no longer reach this activity once it is destroyed.
        mLocationClient?.stopLocation()
    }
    override fun onPoiSearched(result: PoiResult?, p1: Int) {
        searchView?.visibility = View.VISIBLE
        // The selection resets because the old index would point into a list that has just been
        // replaced. The result code p1 is not checked.
        adapter.selectPosition = -1
        adapter.setDataList(result?.pois)
    }

    override fun onPoiItemSearched(item: PoiItem?, rcode: Int) {
        Log.d("aaaa", "Ccc")

    }



    override fun getLayoutId(): Int {
        return R.layout.select_location_view
    }

    /**
     * selectPosition is the index of the checked row in dataList, or -1 for none.
     */
    inner class Adapter(context: Context) : BaseAdapter<PoiItem>(context) {

       var selectPosition: Int = -1

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val item = dataList?.get(position);
            viewHolder.nameView?.setText(item?.getTitle())
            // Row text reads distance, then "m|", then the snippet; for example 120 and "Main St"
            // show as "120m|Main St".
            viewHolder.addressView?.setText(item?.distance.toString() + "m|" + item?.snippet)
            if (selectPosition == position) {
                viewHolder.checkedIco?.visibility = View.VISIBLE
            } else {
                viewHolder.checkedIco?.visibility = View.INVISIBLE
            }

            viewHolder.itemView.setOnClickListener {
                // position is the index captured when this row was bound.
                selectPosition = position
                addTipMarker(item)
                // Rebinding every row moves the check icon off the previously selected row.
                notifyDataSetChanged()
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_location_search_item_new
        }
    }

    inner class ViewHolder(itemView: View): BaseViewHolder(itemView) {
        var nameView: TextView? = itemView.findViewById(R.id.navi_text)
        var addressView: TextView? = itemView.findViewById(R.id.address_text)
        var checkedIco: View? = itemView.findViewById(R.id.checkedIco)

    }


    override fun onMarkerClick(p0: Marker?): Boolean {
        // Returning true marks the marker click as handled, so the map's default click handling
        // does not run.
        return true
    }

}
