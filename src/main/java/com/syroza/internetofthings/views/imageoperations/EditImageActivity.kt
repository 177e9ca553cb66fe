/*
 * Lets the user crop an image, then adjust its brightness and contrast or apply one of sixteen
 * preset filters before handing the result back. Startup opens the crop screen, whose result
 * arrives through BitmapHolder. That result becomes both the undo copy and the working bitmap, and
 * thumbnails for every filter are rendered from it off the main thread into a horizontal list.
 * Slider moves only set a color filter on the preview; Save bakes them into a new bitmap, either
 * as the new working base when a panel is open or as the result placed back in BitmapHolder. Three
 * buttons swap which bottom-sheet panel is expanded and record it, so Cancel can roll back just
 * that edit.
 */
package com.syroza.internetofthings.views.imageoperations

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.BitmapHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class EditImageActivity : AppCompatActivity() {
    companion object {
        /**
         * Tags stored in editOption to tell resetEdit which panel's change to roll back; 0 means
         * no panel is recorded.
         */
        private const val BRIGHTNESS = 1000
        private const val CONTRAST = 2000
        private const val FILTER = 3000
    }

    /**
     * Behavior of the panel opened last; it stays null until an option button is pressed, and it
     * is the only panel Back, Save and Cancel look at.
     */
    private var bottomSheet: BottomSheetBehavior<FrameLayout>? = null

    /**
     * Image as it came from the crop screen, restored by the undo button.
     */
    private var original: Bitmap? = null
    /**
     * Working base that thumbnails and full-size filter previews are drawn from; Save with a panel
     * open replaces it with the adjusted image.
     */
    private var bitmap: Bitmap? = null
    /**
     * Kept so Cancel can reopen the crop screen with the same source choice.
     */
    private var fetchFromCamera: Boolean = false
    private var editOption = 0

    /**
     * Maps each display name to the number applyFilter dispatches on. The list order is this map's
     * key iteration order, which stays fixed because the shown code never changes the map after
     * creation.
     */
    private var filters = hashMapOf<String, Int>(
        "Grayscale" to 1, "Relief" to 2, "Blur" to 3, "Oil Painting" to 4,
        "Neon" to 5, "Pixelate" to 6, "Old TV" to 7, "Invert Color" to 8,
        "Block" to 9, "Sharpen" to 10, "Light" to 11, "Lomo" to 12, "HDR" to 13,
        "Gaussian Blur" to 14, "Soft Glow" to 15, "Sketch" to 16
    )

    /**
     * Filter name to thumbnail; written only on the UI thread, replaced whole by
     * createFilteredList and read on each row bind.
     */
    private val filteredBitmapList: HashMap<String, Bitmap> = HashMap()

    /**
     * Slider progress centered on 255, so 255 gives 0, 0 gives -255 and 510 gives +255, which the
     * color matrix adds to each channel.
     */
    private val brightness: Float
        get() = (findViewById<SeekBar>(R.id.brightness_seekbar).progress - 255).toFloat()

    /**
     * Progress divided by 100, so 100 gives 1.0 (no change) and 150 multiplies each channel by
     * 1.5.
     */
    private val contrast: Float
        get() = (findViewById<SeekBar>(R.id.contrast_seekbar).progress / 100.toFloat())

    /**
     * Shrinks to a 123 x 111 dp thumbnail before filtering, so each result is thumbnail-sized
     * (e.g. density 2.0 gives 246 x 222 px); false picks unsmoothed scaling. With thumbnail false
     * the bitmap is filtered at its own size, as a tapped sample is shown full-view and saved.
     */
    private fun applyFilter(bitmap: Bitmap, filter: String, thumbnail: Boolean = true): Bitmap {
        val tempBitmap = if (thumbnail)
            Bitmap.createScaledBitmap(
                bitmap, (123 * resources.displayMetrics.density).toInt(),
                (111 * resources.displayMetrics.density).toInt(), false
            ) else bitmap
        val photoFilter = PhotoFilter()
        // A name missing from the map gives null, which falls to the else branch and renders
        // filter 1.
        return when (filters[filter]) {
            1 -> photoFilter.one(applicationContext, tempBitmap)
            2 -> photoFilter.two(applicationContext, tempBitmap)
            3 -> photoFilter.three(applicationContext, tempBitmap)
            4 -> photoFilter.four(applicationContext, tempBitmap)
            5 -> photoFilter.five(applicationContext, tempBitmap)
            6 -> photoFilter.six(applicationContext, tempBitmap)
            7 -> photoFilter.seven(applicationContext, tempBitmap)
            8 -> photoFilter.eight(applicationContext, tempBitmap)
            9 -> photoFilter.nine(applicationContext, tempBitmap)
            10 -> photoFilter.ten(applicationContext, tempBitmap)
            11 -> photoFilter.eleven(applicationContext, tempBitmap)
            12 -> photoFilter.twelve(applicationContext, tempBitmap)
            13 -> photoFilter.thirteen(applicationContext, tempBitmap)
            14 -> photoFilter.fourteen(applicationContext, tempBitmap)
            15 -> photoFilter.fifteen(applicationContext, tempBitmap)
            16 -> photoFilter.sixteen(applicationContext, tempBitmap)
            else -> photoFilter.one(applicationContext, tempBitmap)
        }
    }

    /**
     * Renders the adjustment into a fresh bitmap of the same size and config, leaving the input
     * untouched. For example, brightness 20 and contrast 1.2 turn a red value of 100 into 140,
     * with results held to 0..255.
     */
    private fun changeBitmapBrightnessContrast(bitmap: Bitmap, brightness: Float, contrast: Float): Bitmap {
        val bmpResult = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvasResult = Canvas(bmpResult)
        val paint = Paint().apply {
            this.colorFilter = getImageBrightnessContrastColorFilter(brightness, contrast)
        }
        canvasResult.drawBitmap(bitmap, 0f, 0f, paint)
        return bmpResult
    }

    /**
     * Renders every thumbnail on the subscribing thread (io at each call site). It then queues the
     * map swap onto the UI thread before emitting, so rows never read a half-filled map. The
     * working bitmap must already be set.
     */
    private fun createFilteredList() = Observable.create<Unit> { emitter ->
        val result = HashMap<String, Bitmap>()
        filters.keys.forEach {
            result[it] = applyFilter(bitmap!!, it)
        }
        runOnUiThread {
            filteredBitmapList.clear()
            filteredBitmapList.putAll(result)
        }
        // The single Unit only signals that the thumbnails are ready; each subscriber rebuilds the
        // list when it arrives.
        emitter.onNext(Unit)
        emitter.onComplete()
    }

    /**
     * Request code 1000 is the one onActivityResult acts on.
     */
    private fun fireCropIntent(fetchFromCamera: Boolean) {
        val intent = Intent(this, CropImageActivity::class.java)
        intent.putExtra("fetchFromCamera", fetchFromCamera)
        startActivityForResult(intent, 1000)
    }

    /**
     * Installs a new adapter each time, so the highlighted selection starts empty after every
     * rebuild.
     */
    private fun inflateFilterRecyclerView() {
        findViewById<RecyclerView>(R.id.filter_samples).adapter = FilterAdapter().run {
            this
        }
        findViewById<RecyclerView>(R.id.filter_samples).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    }

    /**
     * Rolls back only the panel named by editOption. Brightness returns to 0 and contrast to 1,
     * each keeping the other's current value, and a filter preview is replaced by the unfiltered
     * working bitmap.
     */
    private fun resetEdit() {
        when (editOption) {
            BRIGHTNESS -> {
                findViewById<ImageView>(R.id.image).colorFilter =
                    getImageBrightnessContrastColorFilter(0f, contrast)
                // When the progress actually changes, this also fires the slider listener, which
                // reapplies the same neutral filter.
                findViewById<SeekBar>(R.id.brightness_seekbar).progress = 255
            }
            CONTRAST -> {
                findViewById<ImageView>(R.id.image).colorFilter =
                    getImageBrightnessContrastColorFilter(brightness, 1f)
                findViewById<SeekBar>(R.id.contrast_seekbar).progress = 100
            }
            FILTER -> {
                findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
                (findViewById<RecyclerView>(R.id.filter_samples).adapter as FilterAdapter?)?.apply {
                    selected = -1
                    notifyDataSetChanged()
                }
            }
        }
        // Cleared so a second Cancel has nothing left to roll back.
        editOption = 0
    }

    private fun setBrightnessChangeListener() {
        findViewById<SeekBar>(R.id.brightness_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (findViewById<SeekBar>(R.id.brightness_seekbar).progress / 510f * 100).toInt().also {
                        findViewById<TextView>(R.id.brightness_value).text = it.toString()
                    }
                    val brightness = brightness
                    val contrast = contrast
                    Log.d("PhotoEditor", "Brightness : $brightness")
                    Log.d("PhotoEditor", "Contrast : $contrast")
                    // Only the preview's color filter changes here; pixels are altered only when
                    // Save is pressed.
                    findViewById<ImageView>(R.id.image).colorFilter =
                        getImageBrightnessContrastColorFilter(brightness, contrast)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
    }

    private fun setContrastChangeListener() {
        findViewById<SeekBar>(R.id.contrast_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    contrast.also {
                        // Label is half the factor as a percent, so 1.0 shows 50 and 2.0 shows
                        // 100.
                        findViewById<TextView>(R.id.contrast_value).text = (it / 2 * 100).toInt().toString()
                        val brightness = brightness
                        Log.d("PhotoEditor", "Brightness : $brightness")
                        Log.d("PhotoEditor", "Contrast : $it")
                        findViewById<ImageView>(R.id.image).colorFilter =
                            getImageBrightnessContrastColorFilter(brightness, it)
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
    }

    // Scales the RGB channels by the contrast and shifts them by the brightness
    fun getImageBrightnessContrastColorFilter(brightness: Float, contrast: Float): ColorFilter =
        ColorMatrixColorFilter(
            ColorMatrix(
                floatArrayOf(
                    contrast, 0.0f, 0.0f, 0.0f, brightness, 0.0f, contrast, 0.0f, 0.0f, brightness, 0.0f, 0.0f,
                    contrast, 0.0f, brightness, 0.0f, 0.0f, 0.0f, 1.0f,
                    0.0f
                )
            )
        )

    /**
     * Any result other than OK, for any request, closes the editor, so backing out of cropping
     * leaves this screen too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            Log.d("__EditImageActivity", "RequestCode $requestCode")
            if (requestCode == 1000) {
                // Both fields refer to the same bitmap object taken from the holder.
                bitmap = BitmapHolder.getInstance().bitmap
                original = BitmapHolder.getInstance().bitmap
                Log.d("__EditImageActivity", "Bitmap $bitmap")
                findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
                // Thumbnails are built on io, and the list is created on the main thread once they
                // are ready.
                createFilteredList().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        inflateFilterRecyclerView()
                    }
            }
        } else
            finish()
    }

    /**
     * Back first collapses an open panel and leaves only when none is expanded.
     */
    override fun onBackPressed() {
        bottomSheet?.apply {
            if (this.state == STATE_EXPANDED) {
                this.state = STATE_COLLAPSED
                return
            }
        }
        super.onBackPressed()
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        // With no extra, the crop screen is told to use the camera.
        fetchFromCamera = intent.getBooleanExtra("fetchFromCamera", true)
        fireCropIntent(fetchFromCamera)

        // With a panel open, Save bakes the slider values into the working bitmap, rebuilds the
        // thumbnails from it and stays. Otherwise it stores the adjusted image in BitmapHolder and
        // returns RESULT_OK.
        findViewById<TextView>(R.id.save).setOnClickListener {
            bottomSheet?.apply {
                if (this.state == STATE_EXPANDED) {
                    this.state = STATE_COLLAPSED
                    bitmap = changeBitmapBrightnessContrast(
                        findViewById<ImageView>(R.id.image).drawable.toBitmap(),
                        brightness, contrast
                    )
                    createFilteredList().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            inflateFilterRecyclerView()
                        }
                    (findViewById<RecyclerView>(R.id.filter_samples).adapter as FilterAdapter?)?.selected = -1
                    return@setOnClickListener
                }
            }
            BitmapHolder.getInstance().bitmap =
                changeBitmapBrightnessContrast(findViewById<ImageView>(R.id.image).drawable.toBitmap(), brightness, contrast)
            setResult(Activity.RESULT_OK)
            finish()
        }

        // With a panel open, Cancel rolls back that panel's edit; otherwise it restarts cropping.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            bottomSheet?.apply {
                if (this.state == STATE_EXPANDED) {
                    this.state = STATE_COLLAPSED
                    resetEdit()
                    return@setOnClickListener
                }
            }
            fireCropIntent(fetchFromCamera)
        }

        findViewById<ImageView>(R.id.exit).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.filter_image_button).setOnClickListener {
            // Collapses any previously opened panel before binding and expanding this one, so at
            // most one is left expanded; the other two buttons follow the same steps.
            editOption = FILTER
            (bottomSheet)?.state = STATE_COLLAPSED
            bottomSheet = from(findViewById<FrameLayout>(R.id.filter_options))
            bottomSheet?.state = STATE_EXPANDED
        }

        findViewById<ImageView>(R.id.contrast_button).setOnClickListener {
            editOption = CONTRAST
            (bottomSheet)?.state = STATE_COLLAPSED
            bottomSheet = from(findViewById<FrameLayout>(R.id.contrast_edit_options))
            bottomSheet?.state = STATE_EXPANDED
        }

        findViewById<ImageView>(R.id.brightness_button).setOnClickListener {
            editOption = BRIGHTNESS
            (bottomSheet)?.state = STATE_COLLAPSED
            bottomSheet = from(findViewById<FrameLayout>(R.id.brightness_edit_options))
            bottomSheet?.state = STATE_EXPANDED
        }

        // Reverts the working bitmap and preview to the cropped image and rebuilds the thumbnails
        // from it.
        findViewById<TextView>(R.id.undo_button).setOnClickListener {
            findViewById<ImageView>(R.id.image).setImageBitmap(original)
            bitmap = original
            createFilteredList().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    inflateFilterRecyclerView()
                }
        }

        setContrastChangeListener()
        setBrightnessChangeListener()
    }

    inner class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
        /**
         * Adapter position of the highlighted row; -1 means none.
         */
        var selected: Int = -1

        override fun getItemCount(): Int {
            return filters.size
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            // Position maps to a name through the key order of filters, whose size also gives the
            // row count.
            val filterName = filters.keys.elementAt(position)
            holder.setData(filterName)
            // Only the selected row shows its border.
            holder.v.findViewById<View>(R.id.image_border).visibility = if (selected == position) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false)
            return FilterViewHolder(view)
        }

        inner class FilterViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Set by setData during binding, which happens before the row can be tapped.
             */
            lateinit var filter: String

            init {
                v.setOnClickListener {
                    selected = adapterPosition
                    // Filters the working bitmap at full size for the preview, then redraws all
                    // rows so the border moves to the tapped one.
                    findViewById<ImageView>(R.id.image).setImageBitmap(applyFilter(bitmap!!, filter, false))
                    notifyDataSetChanged()
                }
            }

            fun setData(filter: String) {
                this.filter = filter
                // A name with no thumbnail yet yields null, which leaves the row image empty.
                v.findViewById<ImageView>(R.id.filter_image).setImageBitmap(filteredBitmapList[filter])
            }
        }
    }
}
