/*
 * Lets the user pick a light colour by touching one of two colour-wheel images and a brightness
 * slider, then sends the result to a module either as an AWS IoT shadow update or over a local TCP
 * socket. Each wheel handler moves its knob onto a ring, samples the wheel background under it
 * into mRed, mGreen and mBlue, and passes that to outerColorInt. outerColorInt scales the colour
 * by mBrightness and hands it to sendRGBvalue, which picks the IoT or the local route from mode,
 * the AWS status, sendViaIot and flagResponse. Lifting a finger or releasing the slider also
 * publishes over IoT through sendIOTMsg when CheckForLocal reports the module is not local. The
 * local socket lives in the companion object; makeTCPRequestForColorPicker opens it when needed,
 * and a quit reply, an error or a 3-second timer after the last lift closes it. onViewCreated must
 * run first to load the serial number, MAC, IP and encrypted tokens, and onResume pings the module
 * to decide whether mode becomes LOCAL.
 */
package com.syroza.internetofthings.views.homecontrol

import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.SyrozaBoolean
import com.syroza.internetofthings.utility.setImageAttr
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.Socket

/**
 * Implements CallbackForUI so the AWS subscription helper can call refreshList once onResume
 * registers this fragment under the key colorPicker; onPause removes that registration.
 */
class ColorPicker : Fragment(), CallbackForUI {

    /**
     * The socket and its connect flag sit in the companion object, so every ColorPicker instance
     * shares them and they outlive a recreated fragment; closeConnection is the only place that
     * clears them.
     */
    companion object {
        private var clientSocket: Socket? = null
        /**
         * Set before the socket is built, so a second request that arrives while the first connect
         * is still blocking does not open another socket; only closeConnection resets it.
         */
        private var flagConnect = SyrozaBoolean(false)
    }

    /**
     * The last sampled wheel colour, 0 to 255 per channel. The grey-edge branch of the small wheel
     * sets all three to 500, and that value makes outerColorInt and sendIOTMsg send nothing;
     * powerOff resets them to 255.
     */
    private var mRed: Int = 0
    private var mBlue: Int = 0
    private var mGreen: Int = 0

    private var smallR: Double = 0.toDouble()
    /**
     * The small knob's position, captured the first time the power-on button is pressed and used
     * to put the knob back on later power-ons.
     */
    private var mSmall_Ball_X: Float = 0.0f
    private var mSmall_Ball_Y: Float = 0.0f
    /**
     * True only after a finger lifts from a wheel or the slider; CloseConnectionTimer closes the
     * socket only if this is still true when it finishes.
     */
    private val flagTouch = SyrozaBoolean(false)
    /**
     * Gate for local TCP sends. sendRGBvalue clears it before each send, and a reply containing ok
     * or a call to closeConnection sets it again, so a new local message waits for one of those.
     */
    private val flagResponse = SyrozaBoolean(false)
    /**
     * Restarted on every finger lift from a wheel and cancelled on every touch-down or move.
     */
    private var closeConnectionTimer: CountDownTimer? = null
    private lateinit var dbManager: DatabaseManager
    private var ipAddress: String? = null
    private var wifiName: String? = null
    private var serialNumber: String? = null
    private var macId: String? = null
    private var isOn: Boolean = false
    private lateinit var appId: String
    private var isColorPickerForeground = false
    /**
     * Becomes true once the large wheel forwards a colour; until then the brightness slider
     * changes nothing and power-on shows a Select color toast.
     */
    private var isSeekBar: Boolean = false
    /**
     * The encrypted colr token without its last character; it is the prefix of every local colour
     * message that sendRGBvalue builds.
     */
    private var encryptedStr: String? = null
    private var encryptedPingStr: String? = null
    /**
     * A percentage applied to each channel with integer division: 100 leaves the colour unchanged
     * and 50 halves it.
     */
    private var mBrightness: Int = 100
    private var mAlpha: Int = 0
    /**
     * The colour most recently handed to a send path; sendRGBvalue compares new colours against it
     * and drops changes of one step or less.
     */
    private var lastRed: Int = 0
    private var lastGreen: Int = 0
    private var lastBlue: Int = 0
    private var mDistancelarge = 0.0
    private var mDistanceSmall = 0.0
    /**
     * Allows one IoT shadow update from sendRGBvalue; it is cleared after that send and set again
     * when refreshList reports AWS feedback.
     */
    private var sendViaIot = true
    /**
     * Starts as IOT and becomes LOCAL only when the TCP ping reply equals macId; nothing in this
     * class sets it back.
     */
    private var mode = "IOT"
    /**
     * The name of the screen that opened this one, read from the arguments; onDestroy uses it to
     * restore the activity title.
     */
    private var callFrom = ""

    /**
     * Draws only the view's background drawable into a bitmap sized from its layout params, so the
     * knob child views never appear in the sampled pixels. The layout params must hold positive
     * pixel sizes, because Bitmap.createBitmap rejects zero or negative sizes such as
     * MATCH_PARENT, and the background must not be null.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val width = view.layoutParams.width
        val height = view.layoutParams.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        view.background.draw(c)
        return bitmap
    }

    //Large circle color picker functionality
    private var mBitmapLarge: Bitmap? = null

    /**
     * Installs the touch handler on the large knob's parent. The handler places the knob on a
     * fixed ring around the layout centre, samples the wheel colour under it and forwards the
     * colour through outerColorInt. powerOn and setPowerOnUi both call this, and each call
     * replaces the previous listener.
     */
    fun getLargeCircleColor() {

        // Enabling the slider here lets brightness changes take effect as soon as the wheel
        // handler is active.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP).isEnabled = true

        (requireView().findViewById<ImageView>(R.id.nobeLarge).parent as View).setOnTouchListener { v, event ->
            requireView().findViewById<ImageView>(R.id.nobeLarge).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.nobeSmall).visibility = View.GONE

            // Other actions, such as cancel, leave the knob and the colour unchanged but are still
            // consumed, because the handler returns true.
            if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_MOVE) {
                // The snapshot is taken again on every event, so it matches the wheel's current
                // background, grey or coloured.
                mBitmapLarge = getBitmapFromView(requireView().findViewById(R.id.largeRealativeLayout))

                // Half of the laid-out size, which is the wheel centre in the parent's
                // coordinates, the same coordinates as event.x and event.y.
                val width = requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).width / 2f
                val height = requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).height / 2f

                val pointX = event.x
                val pointY = event.y

                // knob dimensions
                val w = requireView().findViewById<ImageView>(R.id.nobeLarge).width.toFloat()
                val h = requireView().findViewById<ImageView>(R.id.nobeLarge).height.toFloat()

                // The radius of the ring the knob rides on: half the layout width minus half the
                // knob width. Example: a 400 px layout and an 80 px knob give r1 = 200 - 40 = 160.
                val r1 = (requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).width / 2 - requireView().findViewById<ImageView>(R.id.nobeLarge).width / 2).toDouble()
                val r2 = (Math.min(width, height)).toDouble()

                // The finger's offset from the centre. The knob keeps the finger's angle but
                // always sits at distance r1, whether the finger is inside or outside the ring.
                val dx = (pointX - width).toDouble()
                val dy = (pointY - height).toDouble()

                val on_circle = dx * dx + dy * dy
                mDistancelarge = Math.sqrt(on_circle)
                val r3 = Math.hypot(dx, dy)

                // A touch within one pixel of the centre has no usable direction, so the knob goes
                // to the centre instead of dividing by a near-zero length. Example: centre (200,
                // 200) and finger (300, 200) give dx = 100, r3 = 100, x3 = 100 / 100 * 160 = 160
                // and y3 = 0.
                val x3 = if (r3 < 1.0) 0.0 else dx / r3 * r1

                val y3 = if (r3 < 1.0) 0.0 else dy / r3 * r1

                Log.e("tested", " on_circle=>$on_circle r1_sqr=>${r1*r1}")

                // Converts back to parent coordinates. In the example tuch_X = 360, and the knob's
                // left edge becomes 360 - 40 = 320, which puts its centre on the ring.
                val tuch_X = x3 + width
                val tuch_Y = y3 + height

                requireView().findViewById<ImageView>(R.id.nobeLarge).x = (tuch_X - w / 2).toFloat()
                requireView().findViewById<ImageView>(R.id.nobeLarge).y = (tuch_Y - h / 2).toFloat()

                // The sample point is the knob's top-left corner moved 60 px along each axis; in
                // the example x = 380. It must lie strictly inside the bitmap, or the event gives
                // no colour.
                val x = requireView().findViewById<ImageView>(R.id.nobeLarge).x.toInt() + 60
                val y = requireView().findViewById<ImageView>(R.id.nobeLarge).y.toInt() + 60

                // getPixel throws for coordinates outside the bitmap, so points out of range are
                // only logged.
                if (x > 0 && y > 0 && x < mBitmapLarge!!.width && y < mBitmapLarge!!.height) {
                    val color = mBitmapLarge!!.getPixel(x, y)
                    val r = Color.red(color)
                    val g = Color.green(color)
                    val b = Color.blue(color)
                    val alpha = Color.alpha(color)

                    // Alpha is stored so outerColorInt and sendIOTMsg can use fully opaque samples
                    // (255) and ignore transparent or partly transparent ones.
                    mAlpha = alpha
                    mRed = r
                    mGreen = g
                    mBlue = b

                    Log.e("color", "mBrightness in large circle==$mBrightness")

                    // A sample with any channel equal to 241 stays in the fields but is neither
                    // forwarded nor counted as a pick. Any other sample makes the slider usable
                    // and is sent at the current brightness.
                    if (mRed != 241 && mGreen != 241 && mBlue != 241) {
                        isSeekBar = true
                        outerColorInt(mBrightness)
                    } else {
                        Log.e("tag", "else part")
                        Log.e("tag", "tuch x and y===$x $y")
                    }
                }

                // Moving or touching down means the user is still choosing, so any pending close
                // of the connection is called off.
                if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                    Log.d("TouchTest", "Touch move")
                    flagTouch.set(false)
                    closeConnectionTimer?.cancel()

                }

                // On lift the colour is also published over IoT unless CheckForLocal reports the
                // module as local. Unlike outerColorInt, sendIOTMsg sends the colour even when its
                // channels are equal.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    flagTouch.set(true)

                    val isLocal = CheckForLocal()

                    // macId is set in onViewCreated; the !! throws if the database had no MAC for
                    // the serial number.
                    if (!isLocal.checkForLocalCondition(macId!!, requireContext(), dbManager)) {
                        sendIOTMsg(mBrightness)
                    }
                }

                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    Log.d("TouchTest", "Touch down")
                    flagTouch.set(false)
                    closeConnectionTimer?.cancel()
                }

                // flagTouch is true here only when this event was ACTION_UP, so each lift starts a
                // new 3-second timer. That timer closes the local socket unless another touch
                // comes first.
                if (flagTouch.get()) {
                    closeConnectionTimer?.cancel()
                    closeConnectionTimer = CloseConnectionTimer(3000, 3000)
                    closeConnectionTimer!!.start()
                }
            }
            // Returning true consumes every event, including the ones not handled above, so this
            // view keeps receiving the whole gesture.
            true
        }
    }


    //Small circle color picker functionality
    private var mBitmapSmall: Bitmap? = null

    /**
     * Uses the same ring placement and pixel sampling as getLargeCircleColor, but on the small
     * wheel. A table then maps neutral greys either to 255 on every channel or to the 500 marker
     * before forwarding. Unlike the large wheel it does not set isSeekBar, and it hands every
     * in-bounds sample to outerColorInt, which still filters by alpha.
     */
    fun getSmallCircleColor() {

        requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP).isEnabled = true

        (requireView().findViewById<ImageView>(R.id.nobeSmall).parent as View).setOnTouchListener { _, event ->
            requireView().findViewById<ImageView>(R.id.nobeLarge).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.nobeSmall).visibility = View.VISIBLE


            if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_MOVE) {
                mBitmapSmall = getBitmapFromView(requireView().findViewById(R.id.smallRelativeLayout))

                val width = requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).width / 2f
                val height = requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).height / 2f

                val pointX = event.x
                val pointY = event.y

                // knob dimensions
                val w = requireView().findViewById<ImageView>(R.id.nobeSmall).width.toFloat()
                val h = requireView().findViewById<ImageView>(R.id.nobeSmall).height.toFloat()

                // The same ring radius formula as on the large wheel, using the small layout and
                // the small knob.
                val r1 = (requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).width / 2 - requireView().findViewById<ImageView>(R.id.nobeSmall).width / 2).toDouble()
                val r2 = (Math.min(width, height)).toDouble()

                val dx = (pointX - width).toDouble()
                val dy = (pointY - height).toDouble()

                mDistanceSmall = Math.sqrt(dx * dx + dy * dy)
                val r3 = Math.hypot(dx, dy)

                val x3 = if (r3 < 1.0) 0.0 else dx / r3 * r1

                val y3 = if (r3 < 1.0) 0.0 else dy / r3 * r1

                smallR = ((r1 + 2) * (r1 + 2))

                val tuch_X = x3 + width
                val tuch_Y = y3 + height

                requireView().findViewById<ImageView>(R.id.nobeSmall).x = (tuch_X - w / 2).toFloat()
                requireView().findViewById<ImageView>(R.id.nobeSmall).y = (tuch_Y - h / 2).toFloat()

                // The same 60 px shift as on the large wheel; the logs below print the bitmap size
                // and the sample point.
                val x = requireView().findViewById<ImageView>(R.id.nobeSmall).x.toInt() + 60
                val y = requireView().findViewById<ImageView>(R.id.nobeSmall).y.toInt() +60

                Log.d("color", "mBitmapSmall.getWidth()==" + mBitmapSmall!!.width)
                Log.d("color", "mBitmapSmall.getHeight()==" + mBitmapSmall!!.height)
                Log.d("color", "tuch_X==$x")
                Log.d("color", "tuch_Y==$y")
                Log.d("color", " w ==$w")

                if (x > 0 && y > 0 && x < mBitmapSmall!!.width && y < mBitmapSmall!!.height) {
                    val color = mBitmapSmall!!.getPixel(x, y)
                    val r = Color.red(color)
                    val g = Color.green(color)
                    val b = Color.blue(color)
                    val alpha = Color.alpha(color)
                    Log.e("testAlpha", " alpha=$alpha")
                    mAlpha = alpha
                    mRed = r
                    mGreen = g
                    mBlue = b
                    // The branches only match samples whose three channels are equal. Greys from
                    // 178 to 249 become 255 on every channel, greys of 136, 139 and 155 become
                    // 500, and every other colour, including greys not listed, is kept as sampled.
                    // Example: a pixel of (240, 240, 240) is stored as (255, 255, 255).
                    when {
                        //color white
                        r == 249 && g == 249 && b == 249 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 248 && g == 248 && b == 248 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 247 && g == 247 && b == 247 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 246 && g == 246 && b == 246 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 245 && g == 245 && b == 245 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 244 && g == 244 && b == 244 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 243 && g == 243 && b == 243 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 242 && g == 242 && b == 242 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 241 && g == 241 && b == 241 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 240 && g == 240 && b == 240 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 239 && g == 239 && b == 239 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 238 && g == 238 && b == 238-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 237 && g == 237 && b == 237 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 236 && g == 236 && b == 236 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 235 && g == 235 && b == 235 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 234 && g == 234 && b == 234 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 233 && g == 233 && b == 233 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 232 && g == 232 && b == 232 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 231 && g == 231 && b == 231 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 230 && g == 230 && b == 230 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 229 && g == 229 && b == 229 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 228 && g == 228 && b == 228 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 227 && g == 227 && b == 227 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 226 && g == 226 && b == 226-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 225 && g == 225 && b == 225 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 224 && g == 224 && b == 224 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 223 && g == 223 && b == 223 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 222 && g == 222 && b == 222-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 221 && g == 221 && b == 221 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 220 && g == 220 && b == 220 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 219 && g == 219 && b == 219 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 218 && g == 218 && b == 218 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 217 && g == 217 && b == 217 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 216 && g == 216 && b == 216 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 215 && g == 215 && b == 215 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 214 && g == 214 && b == 214-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 213 && g == 213 && b == 213-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 212 && g == 212 && b == 212 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 211 && g == 211 && b == 211 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 210 && g == 210 && b == 210 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 209 && g == 209 && b == 209 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 208 && g == 208 && b == 208 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 207 && g == 207 && b == 207-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 206 && g == 206 && b == 206 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 205 && g == 205 && b == 205 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 204 && g == 204 && b == 204-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 203 && g == 203 && b == 203-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 202 && g == 202 && b == 202 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 201 && g == 201 && b == 201 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 200 && g == 200 && b == 200-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 199 && g == 199 && b == 199 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 198 && g == 198 && b == 198-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 197 && g == 197 && b == 197 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 196 && g == 196 && b == 196 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 195 && g == 195 && b == 195 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 194 && g == 194 && b == 194-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 193 && g == 193 && b == 193 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 192 && g == 192 && b == 192 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 191 && g == 191 && b == 191 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 190 && g == 190 && b == 190-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 189 && g == 189 && b == 189 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 188 && g == 188 && b == 188 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 187 && g == 187 && b == 187 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 186 && g == 186 && b == 186-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 185 && g == 185 && b == 185 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 184 && g == 184 && b == 184 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 183 && g == 183 && b == 183 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 182 && g == 182 && b == 182 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 181 && g == 181 && b == 181 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 180 && g == 180 && b == 180 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }
                        r == 179 && g == 179 && b == 179 -> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        r == 178 && g == 178 && b == 178-> {
                            mRed = 255
                            mGreen = 255
                            mBlue = 255
                            Log.e("color", "mBrightness in small circle==" + mBrightness)
                        }

                        //grey small edge
                        r == 139 && g == 139 && b == 139 -> {
                            // 500 lies outside the 0 to 255 channel range, and both outerColorInt
                            // and sendIOTMsg test for it, so Color.rgb is never called with it.
                            mRed = 500
                            mGreen = 500
                            mBlue = 500
                            Log.e("testColor", " Red=>$mRed Green=>$mGreen Blue=>$mBlue")
                        }
                        r == 155 && g == 155 && b == 155 -> {
                            mRed = 500
                            mGreen = 500
                            mBlue = 500
                            Log.e("testColor", " Red=>$mRed Green=>$mGreen Blue=>$mBlue")
                        }
                        r == 136 && g == 136 && b == 136 -> {
                            mRed = 500
                            mGreen = 500
                            mBlue = 500
                            Log.e("testColor", " Red=>$mRed Green=>$mGreen Blue=>$mBlue")
                        }
                        else -> {
                            // Colours not in the table are forwarded unchanged.
                            Log.e("testColor", " Red=>$mRed Green=>$mGreen Blue=>$mBlue")
                        }
                    }
                    // Runs for every in-bounds sample; outerColorInt itself drops samples that are
                    // not fully opaque or that carry the 500 marker.
                    outerColorInt(mBrightness)
                } else {
                    Log.e("tag", "else part")
                    Log.e("tag", "tuch x and y===$x $y")
                }
                if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                    Log.d("TouchTest", "Touch move")
                    flagTouch.set(false)
                    closeConnectionTimer?.cancel()

                }

                // The same lift handling as the large wheel: an IoT publish when the module is not
                // local, then the close timer below.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    flagTouch.set(true)
                    val isLocal = CheckForLocal()

                    if (!isLocal.checkForLocalCondition(macId!!, requireContext(), dbManager)) {
                        sendIOTMsg(mBrightness)
                    }
                }

                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    Log.d("TouchTest", "Touch down")
                    flagTouch.set(false)
                    closeConnectionTimer?.cancel()
                }

                // As on the large wheel, this is true only for ACTION_UP, so every lift restarts
                // the 3-second close timer.
                if (flagTouch.get()) {
                    closeConnectionTimer?.cancel()
                    closeConnectionTimer = CloseConnectionTimer(3000, 3000)
                    closeConnectionTimer!!.start()
                }
            }
            // Consumes the gesture, as the large wheel handler does.
            true

        }

    }


   //  inner color picker method
    private fun innerColorDemo(blightness: Int) {

        // Applies the same opacity, marker and distinct-channel rules as outerColorInt, but passes
        // the colour to sendRGBvalueDemo, which encrypts a new prefix for each message.
        Log.d("zz", "called")
        // Only fully opaque samples are used, and the 500 marker on any channel stops the send.
        if (mAlpha == 255) {
            if (mRed != 500 && mGreen != 500 && mBlue != 500) {

                val vRed = mRed * blightness / 100
                val vGreen = mGreen * blightness / 100
                val vBlue = mBlue * blightness / 100
                if (vRed != vGreen && vRed != vBlue && vGreen != vRed && vGreen != vBlue && vBlue != vRed && vBlue != vGreen) {

                    val drawable: Drawable? =
                        ContextCompat.getDrawable(requireContext(), R.drawable.seekbar)

                    drawable?.colorFilter = PorterDuffColorFilter(
                        Color.rgb(mRed, mGreen, mBlue),
                        PorterDuff.Mode.MULTIPLY
                    )


                    requireView().findViewById<AppCompatSeekBar>(
                        R.id.seekbarAPP
                    ).progressDrawable =
                        drawable

                    sendRGBvalueDemo(vRed, vGreen, vBlue)
                }

            }
        }
    }


    //outer color picker method
    private fun outerColorInt(blightness: Int) {
        // The main path from the wheels and the slider. It scales the stored colour by the given
        // brightness, tints the slider track and passes the result to sendRGBvalue, which chooses
        // between IoT and the local socket.
        Log.d("zz", "called")
            if (mAlpha == 255) {
                if (mRed != 500 && mGreen != 500 && mBlue != 500) {

                    // Integer scaling: mRed 200 at brightness 50 gives 200 * 50 / 100 = 100, and a
                    // channel of 3 at brightness 7 gives 21 / 100 = 0.
                    val vRed = mRed * blightness / 100
                    val vGreen = mGreen * blightness / 100
                    val vBlue = mBlue * blightness / 100
                    // Sends only when all three scaled channels differ from one another, so (100,
                    // 100, 40) or any neutral grey is neither drawn on the slider nor sent from
                    // here.
                    if (vRed != vGreen && vRed != vBlue && vGreen != vRed && vGreen != vBlue && vBlue != vRed && vBlue != vGreen) {

                        // The slider track gets the unscaled colour as a MULTIPLY tint, so the
                        // track shows the hue at full strength while the module receives the
                        // scaled value.
                        val drawable: Drawable? =
                            ContextCompat.getDrawable(requireContext(), R.drawable.seekbar)

                        drawable?.colorFilter = PorterDuffColorFilter(
                            Color.rgb(mRed, mGreen, mBlue),
                            PorterDuff.Mode.MULTIPLY
                        )


                        requireView().findViewById<AppCompatSeekBar>(
                            R.id.seekbarAPP
                        ).progressDrawable =
                            drawable

                        sendRGBvalue(vRed, vGreen, vBlue)
                    }

                }
            }
    }

    // sends the current color scaled by brightness over IoT
    private fun sendIOTMsg(blightness: Int) {


        // Called on finger lift and on slider release. It has no equal-channel check and no change
        // threshold, so white or grey is published too; only transparency and the 500 marker stop
        // it.
        Log.d("zz", "called")
            if (mAlpha == 255) {
                if (mRed != 500 && mGreen != 500 && mBlue != 500) {

                    // The same integer scaling: white at brightness 50 is published as
                    // 127,127,127, since 255 * 50 / 100 = 127.
                    val vRed = mRed * blightness / 100
                    val vGreen = mGreen * blightness / 100
                    val vBlue = mBlue * blightness / 100


                    val drawable: Drawable? =
                        ContextCompat.getDrawable(requireContext(), R.drawable.seekbar)

                    drawable?.colorFilter = PorterDuffColorFilter(
                        Color.rgb(mRed, mGreen, mBlue),
                        PorterDuff.Mode.MULTIPLY
                    )


                    requireView().findViewById<AppCompatSeekBar>(
                        R.id.seekbarAPP
                    ).progressDrawable =
                        drawable

                    sendRGBvalueViaIOT(vRed, vGreen, vBlue)
                }
            }
        }


    /**
     * Sends a colour only if some channel moved by more than 1 since the last send, then takes one
     * route. It sends an IoT shadow update when the AWS status is 2, sendViaIot allows it and mode
     * is IOT. Otherwise it sends a local TCP message when flagResponse is set and mode is LOCAL.
     * If neither route is open, the colour is still recorded as last sent but goes nowhere.
     */
    private fun sendRGBvalue(red: Int, green: Int, blue: Int) {

        // Example: with (100, 50, 25) sent last, (101, 51, 26) is dropped and (102, 50, 25) goes
        // through. On the first call the last values are 0, so (1, 1, 1) is dropped.
        if (red - lastRed > 1 || lastRed - red > 1 || green - lastGreen > 1 || lastGreen - green > 1 || blue - lastBlue > 1 || lastBlue - blue > 1) {
            lastRed = red
            lastGreen = green
            lastBlue = blue
            Log.d("zz", "RR=$lastRed GG=$lastGreen BB=$lastBlue")

            // Zero-padded to three digits, so 5 becomes 005 and each channel from 0 to 255 takes
            // exactly three characters.
            val strRed = String.format("%03d", lastRed)
            val strGreen = String.format("%03d", lastGreen)
            val strBlue = String.format("%03d", lastBlue)

            // The local wire format is the encrypted prefix, then #%C, the three padded channels
            // separated by commas, and a final dot. Example: (100, 50, 25) gives
            // prefix#%C100,050,025. and updateStatusFromMessage later parses exactly this shape.
            val msg =
                encryptedStr!! + "#" + "%" + "C" + strRed + "," + strGreen + "," + strBlue + "."

            Log.e("colorMsg", "msg==$msg")

            // The connection status is a static value on the AWS connection class; only the value
            // 2 opens the IoT route.
            val ioTConnection = AWSConnectionClassWithFeedback.statusIOTconnection
            Log.d("COLOR==", "mode = $mode")

            if ((ioTConnection == 2) && sendViaIot && (mode == "IOT")) {

                // Cleared before sending, so further drags publish nothing over IoT until
                // refreshList reports AWS feedback.
                sendViaIot = false
                Log.d("COLOR==", "send via iot")

                val modelMsg = "$strRed,$strGreen,$strBlue"
                // The shadow document sets desired PING and MDL, and MDL carries the same padded
                // triple, for example 100,050,025.
                val shadowMessage = "{\"state\":{\"desired\":{\"PING\":\"ping\",\"MDL\":\"$modelMsg\"}}}"
                val message = SendMessageUsingIot()
                message.sendIotMessage(requireContext(), serialNumber!!, shadowMessage)
            }
            else  if (flagResponse.get() && (mode == "LOCAL")) {
                // The gate is closed before the request. tcpConnection reopens it when a reply
                // contains ok, and closeConnection reopens it on quit, on an error or when the
                // close timer fires.
                flagResponse.set(false)
                Log.d("beforeTcpConnection", "beforeTcpConnectionStatus")
                tcpConnection(msg)
            }
        }
    }

    //demo
    private fun sendRGBvalueDemo(red: Int, green: Int, blue: Int) {

        // The same threshold and routing as sendRGBvalue; only the local message prefix differs,
        // because it is encrypted from the CW command on each call instead of taken from
        // encryptedStr.
        if (red - lastRed > 1 || lastRed - red > 1 || green - lastGreen > 1 || lastGreen - green > 1 || blue - lastBlue > 1 || lastBlue - blue > 1) {
            lastRed = red
            lastGreen = green
            lastBlue = blue
            Log.d("zz", "RR=$lastRed GG=$lastGreen BB=$lastBlue")

            val strRed = String.format("%03d", lastRed)
            val strGreen = String.format("%03d", lastGreen)
            val strBlue = String.format("%03d", lastBlue)

            val aesEncryption = AESEncryption()
            val encryptionDemo =  aesEncryption.encrypt(serialNumber, "CW")
            // The encryption output loses its last character, as every token in this class does.
            val encryptedMessageDemo = encryptionDemo.substring(0, encryptionDemo.length - 1)


            val msg =
                encryptedMessageDemo + "#" + "%" + "C" + strRed + "," + strGreen + "," + strBlue + "."



            Log.e("colorMsg", "msg==$msg")

            val ioTConnection = AWSConnectionClassWithFeedback.statusIOTconnection
            Log.d("COLOR==", "mode = $mode")

            if ((ioTConnection == 2) && sendViaIot && (mode == "IOT")) {

                sendViaIot = false
                Log.d("COLOR==", "send via iot")

                val modelMsg = "$strRed,$strGreen,$strBlue"
                val shadowMessage = "{\"state\":{\"desired\":{\"PING\":\"ping\",\"MDL\":\"$modelMsg\"}}}"
                val message = SendMessageUsingIot()
                message.sendIotMessage(requireContext(), serialNumber!!, shadowMessage)
            }
            else  if (flagResponse.get() && (mode == "LOCAL")) {
                flagResponse.set(false)
                Log.d("beforeTcpConnection", "beforeTcpConnectionStatus")
                tcpConnection(msg)
            }
        }
    }


    //IOT
    private fun sendRGBvalueViaIOT(red: Int, green: Int, blue: Int) {


            // Publishes every time, with no threshold, mode or connection check. It still updates
            // the last-sent colour, so a following sendRGBvalue compares against what was sent
            // here.
            lastRed = red
            lastGreen = green
            lastBlue = blue
            Log.d("zz", "RR=$lastRed GG=$lastGreen BB=$lastBlue")

            val strRed = String.format("%03d", lastRed)
            val strGreen = String.format("%03d", lastGreen)
            val strBlue = String.format("%03d", lastBlue)

            // Example: (125, 125, 125) becomes MDL 125,125,125, and (0, 0, 0) becomes 000,000,000.
            val modelMsg = "$strRed,$strGreen,$strBlue"
            val shadowMessage = "{\"state\":{\"desired\":{\"PING\":\"ping\",\"MDL\":\"$modelMsg\"}}}"

            Log.e("colorMsg", "msg==$shadowMessage")

            shadowMessage.let {
            val message = SendMessageUsingIot()
            message.sendIotMessage(requireContext(), serialNumber!!, shadowMessage)


        }

    }

    /**
     * Only wires the off button. A click greys out both wheels, disables the knobs and the slider,
     * hides both knobs and sends black. Black goes through sendRGBvalue, under its threshold and
     * routing, and when the module is not local it is also published straight to IoT.
     */
    fun powerOff() {

        requireView().findViewById<ImageView>(R.id.offButtonImage).setOnClickListener {


            requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).isEnabled = false
            requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).isEnabled = false




            requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).visibility =
                View.VISIBLE
            // The grey wheel backgrounds are also what the wheel handlers would sample, since
            // getBitmapFromView reads the current background.
            requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).background =
                requireContext().resources.getDrawable(R.drawable.new_grey_wheel_large)
            requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).background =
                requireContext().resources.getDrawable(R.drawable.new_grey_wheel_small)

            requireView().findViewById<ImageView>(R.id.nobeSmall).isEnabled = false
            requireView().findViewById<ImageView>(R.id.nobeLarge).isEnabled = false

            requireView().findViewById<ImageView>(R.id.onButtonImage).setImageAttr(R.attr.onWhiteSelector)


            requireView().findViewById<AppCompatSeekBar>(
                R.id.seekbarAPP
            ).progressDrawable = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.seekbar_off

            )

            requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP).isEnabled = false
            requireView().findViewById<ImageView>(R.id.nobeLarge).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.nobeSmall).visibility = View.GONE

            // The stored colour becomes 255 on every channel, which the distinct-channel rule in
            // outerColorInt never sends, while black is what goes out.
            isOn = false
            mRed = 255
            mGreen = 255
            mBlue = 255
            // Dropped by the threshold when the last colour sent was already within 1 of black on
            // every channel.
            sendRGBvalue(0, 0, 0)
            val isLocal = CheckForLocal()

            if (!isLocal.checkForLocalCondition(macId!!, requireContext(), dbManager)) {
                sendRGBvalueViaIOT(0, 0, 0)
            }
        }
    }

    /**
     * Only wires the on button. The first click records where the layout placed the small knob. If
     * the light is off, the click restores the coloured wheels and the knob, sets the slider to
     * 50, sends 125 on every channel and installs the wheel touch handlers; if it is already on,
     * the click only shows a toast.
     */
    fun powerOn() {

        requireView().findViewById<ImageView>(R.id.onButtonImage).setOnClickListener {

            // The position is read only while both stored values are still 0, so later clicks
            // return the knob to where the layout first put it.
            if (mSmall_Ball_X == 0f && mSmall_Ball_Y == 0f) {
                mSmall_Ball_X = requireView().findViewById<ImageView>(R.id.nobeSmall).x
                mSmall_Ball_Y = requireView().findViewById<ImageView>(R.id.nobeSmall).y
            }


            if (!isOn) {

                // Only a hint: the light still turns on without a colour having been picked.
                if (!isSeekBar) {
                    Toast.makeText(context, "Select color", Toast.LENGTH_LONG).show()
                }


                requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).isEnabled = true
                requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).isEnabled = true


                requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.new_color_wheel_large)
                requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.new_color_wheel_small)

                requireView().findViewById<ImageView>(R.id.nobeSmall).isEnabled = true
                requireView().findViewById<ImageView>(R.id.nobeLarge).isEnabled = true
                requireView().findViewById<ImageView>(R.id.nobeLarge).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.nobeSmall).visibility = View.VISIBLE

                requireView().findViewById<ImageView>(R.id.nobeSmall).x = mSmall_Ball_X
                requireView().findViewById<ImageView>(R.id.nobeSmall).y = mSmall_Ball_Y


                requireView().findViewById<ImageView>(R.id.onButtonImage).setImageAttr(R.attr.onGreenSelector)
                // Setting progress fires onProgressChanged, which changes mBrightness and resends
                // only if isSeekBar is already true.
                requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP).progress = 50


                //seekbar
                requireView().findViewById<AppCompatSeekBar>(
                    R.id.seekbarAPP
                ).progressDrawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.seekbar

                )


                isOn = true
                // sendRGBvalue has no equal-channel rule, so this grey is sent whenever the
                // threshold and an open route allow it.
                sendRGBvalue(125, 125, 125)
                val isLocal = CheckForLocal()

                if (!isLocal.checkForLocalCondition(macId!!, requireContext(), dbManager)) {
                    sendRGBvalueViaIOT(125, 125, 125)
                }

                // The wheel handlers are installed here or in setPowerOnUi; until one of them
                // runs, this class gives the wheels no touch handler.
                getSmallCircleColor()
                getLargeCircleColor()
            } else {
                Toast.makeText(context, "MoodLight is already on", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }


    /**
     * Ties the slider to mBrightness. Changes apply only after a large-wheel pick has set
     * isSeekBar. Progress below 5 sets the brightness to 0 without sending, and any other value
     * resends the colour through outerColorInt. Releasing the slider publishes over IoT when the
     * module is not local.
     */
    fun intensityProgressBar() {
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (isSeekBar) {
                        // Example: progress 4 stores 0 and sends nothing until a later send uses
                        // it, while progress 60 scales (200, 100, 50) to (120, 60, 30).
                        if (progress < 5) {
                            mBrightness = 0
                        } else {
                            mBrightness = progress
                            Log.d("color", "else Brightness" + mBrightness)
                            outerColorInt(mBrightness)
                        }
                    }
                }

                // Clearing flagTouch while dragging stops a running close timer from closing the
                // socket when it finishes; the timer itself is not cancelled.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    flagTouch.set(false)
                }

                // Release sets flagTouch but starts no timer, so the socket is closed here only if
                // a timer started by an earlier wheel lift is still running.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    flagTouch.set(true)

                    val isLocal = CheckForLocal()

                    if (!isLocal.checkForLocalCondition(macId!!, requireContext(), dbManager)) {
                        sendIOTMsg(mBrightness)
                    }

                }
            })
    }

    @SuppressLint("CheckResult")
    @Synchronized
    private fun tcpConnection(msg: String) {

        // Only the reply decides whether the next local send is let through. "quit" drops the
        // shared socket, and "ok" reopens the flagResponse gate. "not ok", or a reply that emits
        // nothing, leaves the gate shut until closeConnection runs from CloseConnectionTimer or from the error
        // handler.
        Observable.just(1)
            .flatMap { makeTCPRequestForColorPicker(msg) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = it

                // Both checks use contains. quit closes the socket, and any other reply containing
                // ok, which includes not ok, sets flagResponse again. Only an empty result from an
                // unrecognised reply type leaves the gate shut.
                if (resp.contains("quit")) {
                    Log.d("colorTimer", "close connection call on t")
                    closeConnection()
                } else if (resp.contains("ok")) {
                    flagResponse.set(true)
                }

                // Runs for every emitted reply, so the stored status records the colour that was
                // sent even when the module answered not ok or quit.
                updateStatusFromMessage(msg)

                Log.d("colorPickerResponse", resp)

            },
                { error ->
                    error.printStackTrace()
                    // Any socket or read failure drops the shared socket and reopens the gate, so
                    // the next local send connects again.
                    closeConnection()
                    Log.d("colorPickerResponse", "exception in tcp connection")
                })
    }

    /**
     * Sends the encrypted ping through TCPHelper to ipAddress on the module.port setting, default
     * 50505, and sets mode to LOCAL when the reply text equals macId. A different reply or an
     * error leaves mode unchanged. The request still runs on the io scheduler, because subscribeOn
     * applies to the source whatever its position in the chain.
     */
    @SuppressLint("CheckResult")
    private fun tcpConnectionForPing(pingMessage: String) {
        Log.e("schedule", "in tcpConnectionForPing pingMessage==$pingMessage")
        // Only called from onResume, after ipAddress has been checked to be non-empty.
        TCPHelper(ipAddress!!, HostSettings.get("module.port", "50505").toInt(), 8000).makeTCPRequest(pingMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                Log.e("schedule", "ping response for local" + it.toString())

                if (it.toString() == macId) {
                    mode = "LOCAL"
                }
            }, {
                it.printStackTrace()

            })
    }

    /**
     * Turns a local message back into the stored status string. Splitting prefix#%C100,050,025. on
     * commas gives prefix#%C100, 050 and 025. The last three characters of the first part, the
     * middle part and the third part without its dot give 100,050,025. That string is saved for
     * appId, together with a tcp response time for serialNumber.
     */
    private fun updateStatusFromMessage(message: String) {
        val tempArr = message.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // isNotEmpty does not guarantee three parts, and fewer than three would throw on the index
        // access; messages built by sendRGBvalue have the three parts this needs.
        if (tempArr.isNotEmpty()) {

            val mr: String = tempArr[0]
            // This local val shadows the mGreen field; the field is not changed here.
            val mGreen: String = tempArr[1]
            val mb: String = tempArr[2]

            val mRnew: String = mr.substring(mr.length - 3)
            val mBnew: String = mb.substring(0, mb.length - 1)

            val msg = "$mRnew,$mGreen,$mBnew"
            Log.e("color==", "in color picker update app status = $msg msg =$message")
            dbManager.updateApplianceStatusFromAppId(appId, msg)

            val responseTimeModel = ResponseTimeModel()

            responseTimeModel.mSerialNumber = serialNumber
            responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
            responseTimeModel.mLastResponseMethod = "tcp"

            dbManager.upsertModuleResponseTime(responseTimeModel)
        }
    }

    /**
     * Does the blocking exchange on the shared socket inside Observable.create. It opens the
     * socket when none exists, writes the message, then reads a short reply and emits ok, quit or
     * not ok, or nothing at all. Every path ends with onComplete, which the emitter ignores after
     * onError.
     */
    fun makeTCPRequestForColorPicker(message: String): Observable<String> {

        return Observable.create { subscriber ->
            try {
                // Opens a socket only when none exists and no other call is creating one. If the
                // constructor throws, flagConnect stays set until the error handler in
                // tcpConnection calls closeConnection.
                if((clientSocket == null)  && !flagConnect.get()) {
                    Log.d("colorPickerResponse", "socket is creating")
                    flagConnect.set(true)
                    // The Socket constructor connects before it returns and throws if it cannot;
                    // the port is the module.port setting or 50505.
                    clientSocket = Socket(ipAddress, HostSettings.get("module.port", "50505").toInt())

                    do {
                    } while (!clientSocket!!.isConnected)
                    Log.d("colorPickerResponse", "socket is created")
                }
                // Later calls reach this with the existing socket, so all colour messages share
                // one connection until it is closed.
                if (clientSocket != null) {
                        val outToServer = DataOutputStream(clientSocket?.getOutputStream())
                        // writeBytes sends the low eight bits of each character and adds no line
                        // ending.
                        outToServer.writeBytes(message)


                        // A new reader is wrapped around the same input stream on each call.
                        val peerIn = BufferedReader(InputStreamReader(clientSocket?.getInputStream()))
                        // The reply is a % followed by a type character and one more character
                        // that is read and discarded. Type w or o emits ok, t emits quit, and any
                        // other type emits nothing. A first character other than %, including -1
                        // at end of stream, emits not ok.
                        if (peerIn.read() == '%'.toInt()) {
                            val replyType = peerIn.read()
                            Log.d("colorPickerResponse", "t==$replyType")
                            when (replyType) {
                                'w'.code -> {
                                    peerIn.read()
                                    subscriber.onNext("ok")
                                }
                                't'.code -> {
                                    peerIn.read()
                                    subscriber.onNext("quit")
                                }
                                'o'.code -> {
                                    peerIn.read()
                                    subscriber.onNext("ok")
                                }
                                else -> {
                                }
                            }
                        } else {
                            subscriber.onNext("not ok")
                        }

                } else {
                    // Reached only while the socket is still null, for example when another call
                    // has set flagConnect but has not yet assigned clientSocket.
                    subscriber.onNext("quit")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // onError is skipped when the subscriber has already disposed.
                if (!subscriber.isDisposed) {
                    subscriber.onError(e.fillInStackTrace())
                }
            }
            // After onError the emitter has already terminated and drops this call.
            subscriber.onComplete() // main subscriber onComplete
        }
    }


    /**
     * Part of CallbackForUI; this screen ignores connection status changes.
     */
    override fun connectionStatus(status: Int) {

    }

    /**
     * Part of CallbackForUI; this screen takes no action on subscription.
     */
    override fun subscribeStatus() {

    }


    /**
     * Called through the listener registered in onResume. It only re-arms the IoT route in
     * sendRGBvalue and ignores msg and deviceName.
     */
    override fun refreshList(msg: String?, deviceName: String?) {

        Log.d("COLOR==", "refreshList called")
        sendViaIot = true

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The empty click listener makes the root clickable, so taps on empty areas are consumed
        // instead of reaching views underneath.
        val view = inflater.inflate(R.layout.lay_color_picker_final, container, false)
        view.setOnClickListener {
            //DO nothing
        }
        return view
    }

    /**
     * Restores the host activity title according to the screen this one was opened from; an
     * unknown or empty callFrom falls back to the module settings title. The CombinedModule case
     * needs the serialNumber set in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()

        when (callFrom) {
            "HomeFragment" -> {
                activity?.title = getString(R.string.home_moodlight)
            }
            "ControlRoomInnerFragment" -> {
                activity?.title = resources.getString(R.string.room_control)
            }
            "CombinedModule" -> {
                activity?.title = dbManager.getDeviceNameForSerialNumber(serialNumber!!)
            }
            else -> {
                activity?.title = getString(R.string.module_setting)
            }
        }
    }

    /**
     * Undoes onResume: it unregisters the colorPicker listener and shows the room menu items
     * again. It then copies the stored status into the matching entry of
     * HomeFragment.allRoomsArrList and reports RESULT_OK with the key serial,appId to the target
     * fragment. The host must be a HomeActivity and the arguments must hold position and
     * appTypePosition.
     */
    override fun onPause() {
        super.onPause()

        val awsSubscribeAndFeedback = AWSSubscriptionAndFeedback(requireContext())
        awsSubscribeAndFeedback.removeListenersForUI("colorPicker")

        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val menu = toolbar?.menu

        menu?.findItem(R.id.menu_room_change_order)?.isVisible = true
        menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
        menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
        menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
        menu?.findItem(R.id.menu_room_done)?.isVisible = false

        val position = arguments!!.getInt("position")
        val appTypePosition = arguments!!.getInt("appTypePosition")

        //Using for updating the list after getting activity result.
        val colorWasCreated = dbManager.getApplianceStatusFromId(appId)
        // Only the first appliance detail of that type is updated, and the lookup throws if either
        // position is out of range.
        val appData = HomeFragment.allRoomsArrList[position].applTypeArrayList[appTypePosition].applianceDetailList[0]
        appData.applianceStatus = colorWasCreated

        val intent = Intent()
        Log.e("color==", "in ColorPicker onActivityResult innerRoom key =$serialNumber,$appId Status =$colorWasCreated")
        intent.putExtra("acAllMapKey", "$serialNumber,$appId")
        // When there is no target fragment, nothing is reported.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)

    }


    /**
     * A single 3-second countdown started by the wheel handlers. When it finishes, it closes the
     * shared socket if flagTouch is still set and clears flagTouch, so another timer finishing
     * later does nothing until the next lift. As an inner class it reads this fragment's flags.
     */
    inner class CloseConnectionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {

            if (flagTouch.get()) {
                flagTouch.set(false)
                Log.d("colorTimer", "close connection call on closeConnectionTimer")
                closeConnection()
            }
        }

    }


    /**
     * Registers this fragment for AWS UI callbacks, sets the title from the appName argument,
     * rebuilds dbManager and reads the module IP again. When an IP is known it pings over TCP so
     * mode can switch to LOCAL. It relies on onViewCreated having set macId and serialNumber,
     * which the fragment lifecycle runs before onResume.
     */
    override fun onResume() {
        super.onResume()

        val awsSubscribeAndFeedback = AWSSubscriptionAndFeedback(requireContext())
        awsSubscribeAndFeedback.addListenerForUI("colorPicker", this)

        activity?.title = arguments?.getString("appName")
        dbManager = DatabaseManager(requireContext())
        isColorPickerForeground = true
        //set ip
        ipAddress = dbManager.getIpAddress(macId!!)
        Log.d("color==", "ip==$ipAddress")
        Log.d("color==", "mac==" + dbManager.getMacIdForSerialNumber(serialNumber!!))

        if(!ipAddress.isNullOrEmpty()){
            sendPingUsingTCP()
        }



        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val menu = toolbar?.menu

        // Hides the room editing menu items while this screen is shown; onPause shows the first
        // four again.
        menu?.findItem(R.id.menu_room_change_order)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
        menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_done)?.isVisible = false

    }

    /**
     * Drops the shared socket, clears flagConnect so the next local send opens a new one, and
     * reopens flagResponse. If close throws, the remaining steps are skipped and the old socket
     * reference stays.
     */
    private fun closeConnection(){
        Log.d("colorTimer", "close connection")
        try {
            clientSocket?.close()
            flagConnect.set(false)
            clientSocket = null
            flagResponse.set(true)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Encrypts the ping command with the serial number on each call, drops the last character as
     * every other token here does, and passes the result to tcpConnectionForPing.
     */
    fun sendPingUsingTCP(){
        val aesEncryption = AESEncryption()
        val encryptionInt = aesEncryption.encrypt(serialNumber, "ping")
        val encryptedMessageForPing =
            encryptionInt.substring(0, encryptionInt.length - 1)

        tcpConnectionForPing(encryptedMessageForPing)
    }

    /**
     * Reads serialNumber and applianceId from the arguments, where a missing value throws, then
     * looks up the MAC, IP and Wi-Fi name. It caches the encrypted colour and ping tokens and
     * wires the on, off and slider listeners. Finally it restores the powered-on look when the
     * stored status has any channel above zero.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbManager = DatabaseManager(requireContext())
        serialNumber = arguments?.getString("serialNumber")!!
        appId = arguments?.getString("applianceId")!!
        callFrom = (arguments?.getString("callFrom").orEmpty())
        macId = dbManager.getMacIdForSerialNumber(serialNumber!!)
        //set ip
        ipAddress = dbManager.getIpAddress(macId!!)
        Log.e("color==", "ip==$ipAddress")

        flagResponse.set(true)



        //encrypted message
        val aesEncryption = AESEncryption()
        // Each token is the encrypted command with its final character removed: colr for colour
        // messages and ping for the ping.
        val encryption = aesEncryption.encrypt(serialNumber, "colr")
        val encryptedMessage = encryption.substring(0, encryption.length - 1)

        val encryptionInt = aesEncryption.encrypt(serialNumber, "ping")
        val encryptedMessageForPing =
            encryptionInt.substring(0, encryptionInt.length - 1)

        encryptedStr = encryptedMessage
        encryptedPingStr = encryptedMessageForPing

        wifiName = dbManager.getWifiName(serialNumber!!)



        // These calls only attach listeners; nothing is sent until the user acts.
        powerOn()
        powerOff()
        intensityProgressBar()

        flagResponse.set(true)

        val applianceStatusHardare = dbManager.getApplianceStatusFromAppId(appId)
        Log.e("colorPicker==", "status = $applianceStatusHardare")

        var mStatus = applianceStatusHardare

        // An empty or NA status is treated as black, so the screen starts with the off look.
        if(mStatus=="" || mStatus=="NA"){
            mStatus= "0,0,0"
        }

        // Example: 100,050,025 splits into 100, 050 and 025, and toInt gives 100 > 0, so
        // setPowerOnUi runs; 0,0,0 keeps the off look. A non-numeric part throws
        // NumberFormatException.
        val list = mStatus.split(",")

        if(!list.isNullOrEmpty()){
            if(list.any { it.toInt()>0 }) {
                //some items are >0
                setPowerOnUi()
            }
        }



    }

    /**
     * Shows the powered-on look without sending a colour: coloured wheels, enabled knobs, the
     * small knob at mSmall_Ball_X and mSmall_Ball_Y, the slider at 50 and isOn set. It also
     * installs the wheel touch handlers.
     */
    private fun setPowerOnUi(){
        requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).isEnabled = true
        requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).isEnabled = true


        requireView().findViewById<RelativeLayout>(R.id.largeRealativeLayout).background =
            requireContext().resources.getDrawable(R.drawable.new_color_wheel_large)
        requireView().findViewById<RelativeLayout>(R.id.smallRelativeLayout).background =
            requireContext().resources.getDrawable(R.drawable.new_color_wheel_small)

        requireView().findViewById<ImageView>(R.id.nobeSmall).isEnabled = true
        requireView().findViewById<ImageView>(R.id.nobeLarge).isEnabled = true
        requireView().findViewById<ImageView>(R.id.nobeLarge).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.nobeSmall).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.nobeSmall).x = mSmall_Ball_X
        requireView().findViewById<ImageView>(R.id.nobeSmall).y = mSmall_Ball_Y


        requireView().findViewById<ImageView>(R.id.onButtonImage).setImageAttr(R.attr.onGreenSelector)
        // As in powerOn, setting progress fires onProgressChanged, which does nothing while
        // isSeekBar is false.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbarAPP).progress = 50


        //seekbar
        requireView().findViewById<AppCompatSeekBar>(
            R.id.seekbarAPP
        ).progressDrawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.seekbar

        )

        isOn = true

        getSmallCircleColor()
        getLargeCircleColor()
    }

}
