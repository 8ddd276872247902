/*
 * Shows the device's Wi-Fi signal strength as a tinted icon, a disabled seek bar and two text
 * labels, updated live from a ReactiveWifi stream. Attaching to a window or registering a callback
 * starts the stream, but only while totalLevels is nonzero. Each emitted level reaches setLevel on
 * the main thread, which notifies the weakly held callback and redraws the children. Detaching
 * disposes the stream and drops the callback, so a listener must be registered again after
 * reattaching. totalLevels is read only when the subscription starts, so it has to be set before
 * attaching or registering.
 */
package com.obtetia.qvacall.qvacall_core.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import com.github.pwittchen.reactivewifi.ReactiveWifi
import com.github.pwittchen.reactivewifi.WifiSignalLevel

import com.obtetia.qvacall.qvacall_core.R
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils

import java.lang.ref.WeakReference

class WifiSignalView : LinearLayout {

    private var mContext: Context? = null
    private var tintColor: Int = 0
    private var seekBarSignal: AppCompatSeekBar? = null
    private var txtSignalLevel: TextView? = null
    private var txtSignalnumber: TextView? = null
    private var imageView: ImageView? = null
    /**
     * Held weakly so this view does not keep the listener alive; get() can return null once the
     * listener is collected.
     */
    private var callbacks: WeakReference<WifiLevelChangedCallback?>? = null

    /**
     * Number of discrete levels requested from ReactiveWifi; setLevel treats emitted levels as
     * running from 0 to totalLevels - 1, which also becomes the seek bar maximum.
     */
    var totalLevels = 0

    private var signalLevelSubscription: Disposable? = null

    constructor(context: Context) : super(context) {
        // In the layout editor init is skipped, so the child view fields stay null; every later
        // access to them uses safe calls.
        if (!isInEditMode)
            init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode)
            init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if (!isInEditMode)
            init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        this.mContext = context
        if (attrs != null) {
            val typedArray = context
                    .obtainStyledAttributes(
                            attrs, R.styleable.WifiSignalView)

            // The typed array is recycled right after it is obtained; no attribute value is read
            // from it.
            typedArray.recycle()
        }
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_VERTICAL

        val inflater = mContext!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById below finds them.
        inflater.inflate(R.layout.wifisignal_view, this, true)
        imageView = findViewById(R.id.icImage)
        txtSignalLevel = findViewById(R.id.signal_title)
        txtSignalnumber = findViewById(R.id.signal_number)
        seekBarSignal = findViewById(R.id.seekbar_primary_light_outline)
    }


    fun setLevelChangedCallback(callback: WifiLevelChangedCallback) {
        this.callbacks = WeakReference<WifiLevelChangedCallback?>(callback)
        // Registering restarts the stream, so updates begin even if the view is already attached.
        startWifiSignalLevelSubscription()
    }


    fun removeLevelChangedCallback() {
        if (callbacks != null) {
            // clear empties the reference but keeps the wrapper, so setLevel sees get() returning
            // null and skips notifying.
            callbacks!!.clear()
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startWifiSignalLevelSubscription()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After reattaching, the view still updates its own children but notifies nobody until
        // setLevelChangedCallback is called again.
        callbacks = null
        disposeSafely()
    }

    private fun disposeSafely() {
        // The field is set to null only when the subscription was still live; an already disposed
        // one stays stored until the next start replaces it.
        if (signalLevelSubscription != null && !signalLevelSubscription!!.isDisposed) {
                signalLevelSubscription!!.dispose()
                signalLevelSubscription = null
        }
    }

    fun setTinColor(color: Int) {
        this.tintColor = color
    }

    interface WifiLevelChangedCallback {
        fun onLevelChanged(level: WiFiLevel)
    }


    /**
     * Runs on the main thread for each emitted level. With totalLevels 5 and level 3, the seek bar
     * max becomes 4, progress becomes 3, and the number label reads Fuerza: (3/4).
     */
    private fun setLevel(signalLevel: Int) {
        if (callbacks != null && callbacks!!.get() != null)
            callbacks!!.get()?.onLevelChanged(WiFiLevel.fromLevel(signalLevel, totalLevels))

        val wifiLevel: WiFiLevel = WiFiLevel.fromLevel(signalLevel, totalLevels)
        val dw = getDrawableForLevel(wifiLevel)
        imageView?.setImageDrawable(dw)
        seekBarSignal?.max = totalLevels - 1
        // A tint of 0 counts as unset and falls back to black, so a fully transparent tint cannot
        // be chosen.
        if (tintColor != 0) {
            seekBarSignal?.progressDrawable?.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.MULTIPLY)
            txtSignalLevel?.setTextColor(tintColor)
            txtSignalnumber?.setTextColor(tintColor)
        } else {
            seekBarSignal?.progressDrawable?.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY)
            txtSignalLevel?.setTextColor(Color.BLACK)
            txtSignalnumber?.setTextColor(Color.BLACK)
        }
        // Disabled so the bar only displays the level and cannot be dragged.
        seekBarSignal?.isEnabled = false
        // The animated setProgress overload exists only from API 24 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBarSignal?.setProgress(signalLevel, true)
        } else {
            seekBarSignal?.progress = signalLevel
        }
        val strSignalLevel = WiFiLevel.fromLevel(signalLevel, totalLevels).name
        txtSignalLevel?.text = strSignalLevel
        txtSignalnumber?.text = "Fuerza: ($signalLevel/${totalLevels - 1})"
    }

    private fun getDrawableForLevel(wifiLevel: WiFiLevel): Drawable {
        var icon = R.drawable.ic_signal_wifi_0_bar_white_24dp
        var color:Int = Color.BLACK
        when (wifiLevel) {
            WiFiLevel.NO_SIGNAL -> {
                icon = R.drawable.ic_signal_wifi_0_bar_white_24dp
                color = Color.BLACK
            }
            WiFiLevel.POOR -> {
                icon = R.drawable.ic_signal_wifi_1_bar_white_24dp
                color = Color.RED
            }
            WiFiLevel.FAIR -> {
                icon = R.drawable.ic_signal_wifi_2_bar_white_24dp
                color = Color.YELLOW
            }
            WiFiLevel.GOOD -> {
                icon = R.drawable.ic_signal_wifi_3_bar_white_24dp
                color = Color.CYAN
            }
            WiFiLevel.EXCELLENT -> {
                icon = R.drawable.ic_signal_wifi_4_bar_white_24dp
                color = Color.rgb(100,240,50)
            }
        }
        // wrap enables tinting on older platforms, and mutate gives this drawable its own state,
        // so the tint does not carry over to other drawables loaded from the same resource.
        var drawable = ContextCompat.getDrawable(context, icon)
        drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(drawable.mutate(), color)

        return drawable
    }

    /**
     * Maps a ReactiveWifi level to a percentage; any value without a branch keeps the starting 0.
     */
    private fun getPorcetangeForLevel(wifiLevel: WifiSignalLevel): Int {
        var level: Int = 0
        when (wifiLevel) {
            WifiSignalLevel.POOR -> {
                level = 30
            }
            WifiSignalLevel.FAIR -> {
                level = 60
            }
            WifiSignalLevel.GOOD -> {
                level = 85
            }
            WifiSignalLevel.EXCELLENT -> {
                level = 100
            }
        }
        return level
    }

    private fun startWifiSignalLevelSubscription() {
        // While totalLevels is 0, nothing starts; a later attach or callback registration is
        // needed once it is set.
        if (totalLevels != 0) {
            // Both attach and registration call this, so disposing first keeps at most one
            // subscription alive.
            disposeSafely()
            val context = context
            // Levels are read on the io scheduler and delivered on the main thread, where setLevel
            // touches views; the application context is passed rather than the view's own.
            signalLevelSubscription = ReactiveWifi.observeWifiSignalLevel(context.applicationContext, totalLevels)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(integer: Int) {
                            setLevel(integer)
                        }
                    })
        }
    }
}
