/*
 * Watches the proximity sensor. While something is near, a full-screen black dialog covers the
 * screen; when it moves away the dialog is hidden. On each near/far transition the optional
 * listener is told. A reading counts as near when it is below a quarter of the sensor's maximum
 * range. start registers for updates, and stop unregisters and drops the dialog, so a later near
 * reading builds a new dialog from the current context.
 */
package com.dalrerel.cloudcoach.im.manager

import android.app.Dialog
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Log

/**
 * context is a var because start replaces it; the dialog uses whichever context is current when it
 * is first built.
 */
class ProximitySensorProxy(private var context: Context, private val mSensorListener: ProximityChangeListener?) :
    SensorEventListener {
    private var mSensor: Sensor? = null
    private var wm: WindowManager? = null
    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var mMaxRange: Float = 0.toFloat()
    private var inflater: LayoutInflater? = null
    private var topFrameView: View? = null
    private var dialog: Dialog? = null

    /**
     * Holds the last state reported to the listener, so the listener hears only transitions, not
     * every reading.
     */
    private var isInProximity: Boolean = false

    private fun showBlackScreen(){
        // The dialog is built once and reused. Match-parent size and zero padding make it fill the
        // screen, and being non-cancelable keeps the back key and outside touches from dismissing
        // it.
        if (dialog == null){
            dialog = Dialog(context,R.style.black_dialog).also {
                it.setContentView(LayoutInflater.from(context).inflate(R.layout.black_screen_layout, null))
                val wd = it.window
                wd?.decorView?.setPadding(0,0,0,0)
                wd?.attributes.also { lp ->
                    lp?.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp?.height = WindowManager.LayoutParams.MATCH_PARENT
                }
                // Reassigning the attributes makes the window apply the changed width and height.
                wd?.attributes = wd?.attributes
                it.setCancelable(false)
                it.setCanceledOnTouchOutside(false)
            }
        }
        // Errors from showing are printed and swallowed so that a sensor callback does not crash.
        try {
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun hideBlackScreen(){
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the device has no proximity sensor, nothing is registered and IsStarted stays false.
     */
    fun start(context: Context) {
        this.context = context
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        }
        if (mSensor != null) {
            // read device max range
            mMaxRange = mSensor!!.maximumRange
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() {
        // The dialog is dismissed before its reference is cleared; otherwise a dialog on screen
        // could no longer be dismissed here.
        hideBlackScreen()
        dialog = null
        if (mSensor != null) {
            try {
                mSensorManager.unregisterListener(this)
            } catch (e: Exception) {
                Log.w("***************", "ProximitySensorProxy unregisterListener error!")
            }

            mSensor = null
        }
    }

    /**
     * True only after start found a sensor and before stop.
     */
    fun IsStarted(): Boolean = mSensor != null

    override fun onSensorChanged(event: SensorEvent) {
        try {
            if (event.values.isNotEmpty()) {
                val dis = event.values[0]
                // Example: with a maximum range of 5, the threshold is 1.25, so a reading of 0 is
                // near and a reading of 5 is far.
                if (dis < mMaxRange / 4) {
                    if (!isInProximity) {
                        // The state flips only when a listener exists. With a null listener
                        // isInProximity stays false, but the black screen still follows every
                        // reading.
                        if (mSensorListener != null) {
                            isInProximity = true
                            mSensorListener.ProximityChanged(true)
                        }
                    }
                    // Called on every near reading, not only on the transition.
                    showBlackScreen()
                } else {
                    if (isInProximity) {
                        if (mSensorListener != null) {
                            isInProximity = false
                            mSensorListener.ProximityChanged(false)
                        }
                    }
                    hideBlackScreen()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Removes the overlay view and clears both references so that the next ShowBlackScreen starts
     * fresh.
     */
    private fun DestroyBlackScreen() {
        try {
            if (wm != null && topFrameView != null) {
                wm!!.removeViewImmediate(topFrameView)
                wm = null
                topFrameView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removing any earlier overlay first keeps at most one view added through this WindowManager.
     */
    private fun ShowBlackScreen() {
        DestroyBlackScreen()
        inflater = LayoutInflater.from(context)
        if (topFrameView == null) {
            topFrameView = inflater!!.inflate(R.layout.black_screen_layout, null)
        }
        wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val top_lp = WindowManager.LayoutParams()
        top_lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
        top_lp.gravity = Gravity.TOP
        wm!!.addView(topFrameView, top_lp)
    }

    interface ProximityChangeListener {
        /**
         * Receives true when the reading becomes near and false when it becomes far.
         */
        fun ProximityChanged(inProximity: Boolean?)
    }

}
