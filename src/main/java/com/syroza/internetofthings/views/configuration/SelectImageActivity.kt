/*
 * Lets the user pick a room picture, either from a grid of built-in room images or by starting
 * EditImageActivity for a camera shot or a gallery pick, and hands the choice back to the calling
 * activity. A grid pick puts the bitmap into the BitmapHolder singleton and returns the room key
 * from imageNames with imageFromGallery false. Any successful result from EditImageActivity
 * returns imageFromGallery true instead. On every resume the camera permission is checked, and a
 * settings dialog is shown at most once per activity instance when access is denied or disabled.
 */
package com.syroza.internetofthings.views.configuration

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.BitmapHolder
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.imageoperations.EditImageActivity
import kotlin.math.max

class SelectImageActivity : AppCompatActivity() {

    /**
     * Keys returned as imageDetail, matched to roomImages by index, so both arrays must keep the
     * same length (15) and order; some keys differ from the resource beside them, for example
     * passage pairs with entry_way.
     */
    private val imageNames =
        arrayOf(
            "balcony",
            "bathroom",
            "bedroom_1",
            "bedroom_2",
            "bedroom_3",
            "bedroom_4",
            "dining_room",
            "drawing_room",
            "passage",
            "garage",
            "garden",
            "kitchen",
            "living_room",
            "bedroom",
            "study_room"
        )

    val roomImages = arrayOf(
        RoomImage(R.drawable.balcony, R.string.balcony),
        RoomImage(R.drawable.bathroom, R.string.bathroom),
        RoomImage(R.drawable.bedroom1, R.string.bedroom1),
        RoomImage(R.drawable.bedroom2, R.string.bedroom2),
        RoomImage(R.drawable.bedroom3, R.string.bedroom3),
        RoomImage(R.drawable.bedroom4, R.string.bedroom4),
        RoomImage(R.drawable.dinning_room1, R.string.dinning_room),
        RoomImage(R.drawable.drawing_room, R.string.drawing_room),
        RoomImage(R.drawable.entry_way, R.string.entry_way),
        RoomImage(R.drawable.garage, R.string.garage),
        RoomImage(R.drawable.garden, R.string.garden),
        RoomImage(R.drawable.kitchen, R.string.kitchen),
        RoomImage(R.drawable.living_room1, R.string.living_room),
        RoomImage(R.drawable.master_bedroom1, R.string.master_bedroom),
        RoomImage(R.drawable.study_room, R.string.study_room)
    )

    /**
     * Held in memory only, so it resets when the activity is recreated and the dialog can appear
     * again.
     */
    private var deniedCameraAlertShown = false

    /**
     * No-op when the permission is granted; on an earlier denial or a disabled state, the dialog
     * pointing to app settings is shown instead, once per screen.
     */
    private fun askRuntimeCameraPermission(){

        PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, object : PermissionUtil.PermissionAskListener{
            override fun onPermissionPreviouslyDenied() {
                Log.d("perm==", "onPermissionPreviouslyDenied")
                if (!deniedCameraAlertShown) {
                    deniedCameraAlertShown = true
                    showRuntimeCameraPermissionAlert()
                }
            }
            override fun onNeedPermission() {
                Log.d("perm==", "onNeedPermission")
                // The 3333 result is not handled in onRequestPermissionsResult, which only
                // forwards to super, so the outcome is seen only through the next check in
                // onResume.
                ActivityCompat.requestPermissions(this@SelectImageActivity, arrayOf(Manifest.permission.CAMERA), 3333)
            }
            override fun onPermissionGranted() {
                Log.d("perm==", "onPermissionGranted")

            }

            override fun onPermissionDisabled() {
                Log.d("perm==", "onPermissionDisabled")
                if (!deniedCameraAlertShown) {
                    deniedCameraAlertShown = true
                    showRuntimeCameraPermissionAlert()
                }
            }

        }, "CAMERA")
    }



    /**
     * Request code 2000 means camera and 3000 gallery, but onActivityResult does not tell them
     * apart.
     */
    private fun fireGetImageIntent(fetchFromCamera: Boolean) {
        Log.d("perm==", "called")
        val intent = Intent(this, EditImageActivity::class.java)
        intent.putExtra("fetchFromCamera", fetchFromCamera)
        startActivityForResult(intent, if (fetchFromCamera) 2000 else 3000)
    }


    private fun showRuntimeCameraPermissionAlert() {
        AlertDialog.Builder(
            this,
            ThemeUtils.getResourceId(R.attr.alertDialogStyle, this)
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.allow_zemote_to_take_pictures_and_record_video)
            .setPositiveButton(R.string.ok) { dialog, which ->
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null) )
                // Opens this app's details page in system settings. The dialog is not cancelable,
                // so OK is its only way out.
                startActivity(intent)
                dialog.dismiss()

        }.setCancelable(false).show()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any request code counts, so camera and gallery results both end here; a cancelled result
        // leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            intent.putExtra("imageFromGallery", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        setContentView(R.layout.activity_select_image)

        // Logged before the first layout pass, so width and measuredWidth read 0 here.
        Log.d(
            "WidthOfRoot",
            "width : ${findViewById<ConstraintLayout>(R.id.select_image_root).width} measuredWidth : ${findViewById<ConstraintLayout>(
                R.id.select_image_root
            ).measuredWidth}  layoutParams.width : ${findViewById<ConstraintLayout>(
                R.id.select_image_root
            ).layoutParams.width}"
        )

        val itemWidth = this.resources.getDimensionPixelSize(R.dimen.roomImageItemWidth)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // Columns fit as many item widths as the screen allows, at least two: 1080 px over 300 px
        // gives 3, while 500 px over 300 px gives 1 and is raised to 2.
        val spanCount = max((screenWidth / itemWidth), 2)

        findViewById<RecyclerView>(R.id.room_image_recyclerview).apply {
            adapter = RoomImageAdapter()
            layoutManager = GridLayoutManager(this@SelectImageActivity, spanCount)
        }

        findViewById<View>(R.id.take_a_photo).setOnClickListener {
            fireGetImageIntent(true)
        }


        findViewById<View>(R.id.select_from_gallery).setOnClickListener {
            fireGetImageIntent(false)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the return from the settings page or the permission
        // dialog.
        askRuntimeCameraPermission()
    }

    inner class RoomImageAdapter() :
        RecyclerView.Adapter<RoomImageAdapter.RoomImageViewHolder>() {

        inner class RoomImageViewHolder(val v: View) : RecyclerView.ViewHolder(v)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomImageViewHolder {
            val itemView = layoutInflater.inflate(R.layout.room_image_item, parent, false)
            return RoomImageViewHolder(itemView)
        }

        override fun getItemCount(): Int = roomImages.size

        override fun onBindViewHolder(holder: RoomImageViewHolder, position: Int) {
            // position indexes roomImages here and imageNames in the click handler, which is why
            // the two arrays must line up.
            holder.v.findViewById<RoundedImageView>(R.id.room_image).setImageResource(roomImages[position].image)
            holder.v.findViewById<TextView>(R.id.room_name).setText(roomImages[position].name)
            holder.v.setOnClickListener {
                holder.v.findViewById<ImageView>(R.id.tick).visibility = View.VISIBLE
                val bitmapHolder = BitmapHolder.getInstance()
                val drawable = holder.v.findViewById<RoundedImageView>(R.id.room_image).drawable
                // The bitmap is taken from the drawable already shown and stored before the result
                // is posted, so it is in place by the time the activity finishes.
                bitmapHolder.bitmap = drawable.toBitmap()
                // The 300 ms delay keeps the tick on screen before the activity finishes; the
                // posted block uses the position captured at this bind.
                Handler().postDelayed({
                    val intent = Intent()
                    intent.putExtra("imageFromGallery", false)
                    intent.putExtra("imageDetail", imageNames[position])
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, 300)
            }
        }
    }

    /**
     * Both fields are resource ids: image a drawable, name a string.
     */
    data class RoomImage(val image: Int, val name: Int)

}
