/*
 * Runs the attendance punch screen: it shows a live clock, loads the site and clock status through
 * CheckWorkViewModel, and tracks the user's position with the AMap location client to decide
 * whether a punch is in range. Startup runs initView, then init for the permission check, then
 * initLocation. In parallel, viewModel.getWorkCardInfo answers in refreshComplete, which stores
 * cardData, resets hasSetLocation and restarts location. Each GPS fix, or a place picked via
 * Event.OnSelectLocation, goes through setLocationData. That method fills the shared cardAddData,
 * enables the punch button and sets is_site from the distance to the site. cardAdd submits
 * cardAddData, and onAddSuccess reloads the card info so the status views refresh.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.CardAddData
import com.dalrerel.cloudcoach.checkwork.model.CardData
import com.dalrerel.cloudcoach.checkwork.view.CardAddView
import com.dalrerel.cloudcoach.checkwork.viewmodel.CheckWorkViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.followup.activity.SelectLocationActivity
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.DateUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_check_work.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view model is built with this activity, so its results come back through
 * refreshComplete/refreshFail and onAddSuccess/onAddFail.
 */
class CheckWorkActivity : BaseActivity() ,RefreshItemView<CardData>, CardAddView{
    /**
     * The same code is checked in onRequestPermissionsResult to recognise the answer to the
     * request made in init.
     */
    val PERMISSION_REQUEST_CODE = 1
    private var cardData:CardData? = null
    //是否已设置打卡位置
    private var hasSetLocation = false
    var distance = 0
    /**
     * Kept so onDestroy can dispose the one-second clock subscription.
     */
    private var timerDisposable: Disposable? = null

    //声明AMapLocationClient类对象
    val mLocationClient:AMapLocationClient by lazy {
        // The privacy consent calls run before the client is constructed, on the first access to
        // mLocationClient.
        AMapLocationClient.updatePrivacyShow(applicationContext,true,true)
        AMapLocationClient.updatePrivacyAgree(applicationContext,true)
        AMapLocationClient(applicationContext)
    }
    /**
     * A single mutable instance written by setLocationData and read by the address picker and
     * cardAdd; it keeps the last position across punches.
     */
    private var cardAddData = CardAddData()
    private val viewModel by lazy {
        CheckWorkViewModel(this)
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        titleBar.text = "签到打卡"

        rightButton.visibility = View.VISIBLE
        rightButton.text = "记录"
        rightButton?.setCompoundDrawables(null, null, null, null);
        rightButton.setOnClickListener {
            IntentUtils.startActivity(this@CheckWorkActivity,Bundle(),CheckWorkHistoryActivity::class.java)
        }

        // The date label is formatted only once here; only the time label is refreshed by the
        // timer below.
        val sdf =   SimpleDateFormat("yyyy年MM月dd日");
        val c = Calendar.getInstance()
        val date = sdf.format(c.time)
        val weekDay = DateUtils.getWeekOfDate(c.time)
        // Filled once before the timer starts, because Observable.interval first emits after one
        // second and the label would otherwise be empty until then.
        showTime()
        // Stays disabled until setLocationData has received a position.
        cardAddButton.isEnabled = false
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            //在主线程中操作UI
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe {
                showTime()
            }

        dateTextView.text = date + " " + weekDay

        AMapLocationClient.updatePrivacyShow(getApplicationContext(),true,true)
        AMapLocationClient.updatePrivacyAgree(getApplicationContext(),true)

        //init()调用初始化方法来获取权限，并开始定位
        init()

        cardAddButton.setOnClickListener {
            cardAdd()
        }
        addressView.setOnClickListener {
            val bundle = Bundle()
            // The picker opens on the current punch position and also receives the punch range in
            // metres.
            val position = LatLonPoint(cardAddData.latitude ,cardAddData.longitude)
            val tip = Tip()

            tip.address = cardAddData.site_str
            tip.setPostion(position)
            bundle.putParcelable("tip",tip)
            bundle.putInt("distance",getCardDistance())
            IntentUtils.startActivity(this@CheckWorkActivity,bundle, SelectLocationActivity::class.java)
        }

        // The result arrives in refreshComplete or refreshFail.
        viewModel.getWorkCardInfo()
    }


    //用来获取地理位置
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectLocation(event: Event.OnSelectLocation){
        // The picked tip is handled like a location fix; a missing point or title reaches
        // setLocationData as null and becomes 0.0 coordinates or a null address.
        val tip = event.item
        setLocationData(tip?.latLonPoint?.latitude,tip?.latLonPoint?.longitude,tip?.title)
    }

    //打卡范围，未设置时为300米
    private fun getCardDistance(): Int {
        // precision must hold an integer string; both a null cardData or precision and "0" give
        // 300, while "500" gives 500.
        val precision = cardData?.precision ?: "0"
        val distence = precision.toInt()
        return if(distence == 0){
            300
        }else {
            distence
        }
    }

    /**
     * Every call marks the position as set and overwrites all three location fields in
     * cardAddData, whether it comes from GPS or the picker.
     */
    private fun setLocationData(latitude: Double?, longitude: Double?,address: String?){
        hasSetLocation = true
        cardAddData.latitude = latitude ?: 0.0
        cardAddData.longitude = longitude ?: 0.0
        cardAddData.site_str = address

        cardAddButton.isEnabled = true
        locationTextView.text = address

        // When cardData is not loaded, the site is taken as 0.0/0.0.
        val distence = calculateLineDistance(latitude ?: 0.0, longitude ?: 0.0, cardData?.latitude ?: 0.0, cardData?.longitude ?: 0.0)

        // A distance exactly equal to the range counts as in range. For example, 2345 m against a
        // 300 m range gives is_site 0; 2345*100/1000 = 234.5 rounds to 235, and 235/100.0 shows
        // 2.35 km.
        if(distence <= getCardDistance()){
            cardAddData.is_site = 1
            distanceTextView.text = "您在打卡范围内"
            distanceTextView.setTextColor(Color.parseColor("#13BD98"))
        } else {
            cardAddData.is_site = 0
            val distanceInKM = Math.round(distence * 100/1000) / 100.0
            distanceTextView.text = "您距离打卡地" + distanceInKM + " 公里"
            distanceTextView.setTextColor(activity.getResources().getColor(R.color.red))
        }
    }

    private fun cardAdd(){
        // An out-of-range punch goes through only via the dialog's positive button, which submits
        // the same cardAddData.
        if (cardAddData.is_site == 1) {
            viewModel.cardAdd(cardAddData)
        } else {
            MaterialDialog.Builder(this!!)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("您不在考勤范围内，确定要打卡吗？")
                .onPositive { dialog, which ->

                    dialog.dismiss()
                    viewModel.cardAdd(cardAddData)
                }
                .onNegative({ dialog, which ->
                    dialog.dismiss()

                }).build().show()
        }

    }



    private fun init(){

        // Without fine-location permission, a dialog explains the need first; confirming asks for
        // it, cancelling closes the screen, and a granted permission starts location at once.
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED

            )) {

            //未获得权限
            MaterialDialog.Builder(this)
                .title("提示信息")
                .content("签到打卡功能，需要申请获取您的位置信息，请知晓！")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, which ->
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION
                            ),
                        PERMISSION_REQUEST_CODE
                    )
                }
                .onNegative({ dialog, which ->
                    finish()
                }).build()
                .show()
        } else {
            initLocation()
        }
    }

    private fun showTime(){
        val c = Calendar.getInstance()
        val sdf =   SimpleDateFormat("HH:mm:ss");
        val time = sdf.format(c.time)
        timeTextView.text = time
    }
    /**
     * 初始化定位
     */
    private fun initLocation(){
        //声明mLocationOption对象
        var mLocationOption = AMapLocationClientOption()

        mLocationOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        //高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
       //设置定位间隔
        mLocationOption.interval = 60000
        //设置网络请求超时时间
        mLocationOption.httpTimeOut = 20000
        //允许模拟位置
        mLocationOption.isMockEnable = true
        // The option object is rebuilt and applied on every call, including each call from
        // refreshComplete.
        mLocationClient.setLocationOption(mLocationOption)
         mLocationClient.startLocation()
        //设置定位监听
        mLocationClient.setLocationListener(AMapLocationListener(fun(location) {
            if (location != null) {
                if (location.errorCode == 0) {
                    val address = location.address
                    if (address.length > 0) {
                        //考勤信息未加载时不处理
                        if(cardData == null){
                            // Fixes that arrive before the card info has loaded are dropped,
                            // because the range and the site come from cardData.
                            return
                        }
                        //已设置过位置且当前位置与其距离小于打卡范围时不更新
                        val latitude = cardAddData.latitude
                        val longitude = cardAddData.longitude
                        // The fix is measured against the current punch position, not against the
                        // site.
                        val distence = calculateLineDistance(location.latitude,location.longitude,latitude ,longitude)
                            // With a 300 m range and a position already set, a fix 120 m away
                            // keeps the old position and one 350 m away replaces it. After
                            // refreshComplete clears hasSetLocation, the first fix is always
                            // applied.
                            if(distence.toInt() < getCardDistance() && hasSetLocation){
                                return
                            } else {
                                setLocationData(location.latitude,location.longitude,location.address)
                            }
                        return
                    }
                }
                //定位失败或地址为空
                Log.e(
                    "AmapError", "location Error, ErrCode:"
                        + location.errorCode + ", errInfo:"
                        + location.errorInfo
                );
            }

        }))
    }

    /**
     * Stops both the clock ticks and the location updates when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerDisposable?.dispose()
        //停止定位
        mLocationClient.stopLocation()
    }



    /**
     * 计算地球上任意两点(经纬度)距离
     *
     * @param lat1
     *            第一点纬度
     * @param lng1
     *            第一点经度
     * @param lat2
     *            第二点纬度
     * @param lng2
     *            第二点经度
     * @return 返回距离 单位：米
     */
    private  fun calculateLineDistance(lat1: Double,lng1:Double,lat2: Double,lng2:Double ):Double {
        // The radius is in kilometres; multiplying by 1000 below turns the result into metres.
        val EARTH_RADIUS = 6371.0//地球半径
        val radLat1 = lat1 * (Math.PI / 180.0)
        val radLat2 = lat2 * (Math.PI / 180.0)
        // This is the spherical law of cosines. Two points 0.01° of latitude apart give an angle
        // of about 1.745e-4 rad, or about 1112 m. Clamping to 1.0 keeps acos from returning NaN,
        // which would make every range comparison false.
        val cosAngle = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(lng2 * (Math.PI / 180.0) - lng1 * (Math.PI / 180.0))
        //舍入误差可能使余弦略大于1
        var s = Math.acos(Math.min(1.0, cosAngle))
        s = s * EARTH_RADIUS * 1000;
        return s
    }


    /**
     * The view model calls this with the loaded card info; all text fields accept null and show
     * nothing for it.
     */
    override fun refreshComplete(t: CardData?) {
        this.cardData = t
        // Cleared so that the next location fix always overwrites the punch position.
        hasSetLocation = false
        onWorkTextView.text = t?.onWork1
        offWorkTextView.text = t?.offWork1
        onWorkStatusTextView.text = t?.onWork?.msg
        offWorkStatusTextView.text = t?.offWork?.msg
        onWorkTimeTextView.text = t?.onWork?.clock_time
        offWorkTimeTextView.text = t?.offWork?.clock_time


        // Only the string "1" selects the clocked shape; any other value, including null, selects
        // the unclocked shape.
        if(t?.onWork?.isClock == "1"){
            //已打卡
            onWorkRoundStatusTextView.background = getDrawable(R.drawable.ch_round_green_button_normal_shape)
        } else {
            //未打卡
            onWorkRoundStatusTextView.background = getDrawable(R.drawable.ch_round_green_button_enalbe_shape)
        }
        if(t?.offWork?.isClock == "1"){
            //已打卡
            offWorkRoundStatusTextView.background = getDrawable(R.drawable.ch_round_green_button_normal_shape)
        } else {
            //未打卡
            offWorkRoundStatusTextView.background = getDrawable(R.drawable.ch_round_green_button_enalbe_shape)
        }
        // clockStatus "1" and "2" each select a green shape; any other value, including null,
        // falls back to the red shape.
        if(t?.onWork?.clockStatus == "1"){
            onWorkStatusTextView.background = getDrawable(R.drawable.ch_green_background_shape)
        } else if(t?.onWork?.clockStatus == "2") {
            onWorkStatusTextView.background = getDrawable(R.drawable.ch_green_button_enable_shape)
        } else {
            onWorkStatusTextView.background = getDrawable(R.drawable.ch_red_button_normal_shape)
        }
        if(t?.offWork?.clockStatus == "1"){
            offWorkStatusTextView.background = getDrawable(R.drawable.ch_green_background_shape)
        } else if(t?.offWork?.clockStatus == "2") {
            offWorkStatusTextView.background = getDrawable(R.drawable.ch_green_button_enable_shape)
        } else {
            offWorkStatusTextView.background = getDrawable(R.drawable.ch_red_button_normal_shape)
        }

        onWorkStatusTextView.visibility = View.VISIBLE
        offWorkStatusTextView.visibility = View.VISIBLE
        // Location restarts here because fixes received before cardData existed were discarded.
        initLocation()
    }


    override fun refreshFail(t: String?) {
        ToastUtils.alert(this@CheckWorkActivity,t)
    }

    override fun onAddSuccess() {
        ToastUtils.alert(this@CheckWorkActivity,"打卡成功")
        // Reloading the card info refreshes the on-work and off-work status through
        // refreshComplete.
        viewModel.getWorkCardInfo()
    }

    override fun onAddFail(message: String?) {
        ToastUtils.alert(this@CheckWorkActivity,message)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial,
            // and the screen closes after the message.
            if (grantResults.size == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
            ) {
                AppManager.showCommDialogMessage(
                    getActivity(),
                    "定位权限被拒绝，签到打卡功能将无法使用"
                )
                finish()

            } else {
                initLocation()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_work
    }

    fun Int.minus(other: Int): Int {
        return this - other
    }

}
