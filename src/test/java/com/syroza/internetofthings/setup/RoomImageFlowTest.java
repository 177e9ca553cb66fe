/*
 * Tests the room picture flow under Robolectric. EditImageActivity, started with the
 * fetchFromCamera flag as SelectImageActivity sets it, starts CropImageActivity for result at
 * once. The test builds the cropper from that intent, answers its gallery or camera request with
 * an image served through the shadow content resolver, and presses done. Bitmaps move between the
 * screens through the BitmapHolder singleton instead of intents, so each check reads it right
 * after the step that sets it. Other tests cover the filter samples, the scaling of large photos,
 * the denied-camera dialog and backing out of the camera.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.BitmapHolder;
import com.syroza.internetofthings.views.configuration.SelectImageActivity;
import com.syroza.internetofthings.views.imageoperations.CropImageActivity;
import com.syroza.internetofthings.views.imageoperations.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The room image flow: the picture SelectImageActivity asks for is taken or picked, cropped to the
 * room card's shape in CropImageActivity, adjusted in EditImageActivity and handed back through
 * BitmapHolder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomImageFlowTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Encodes a solid-colour bitmap of the given size at quality 90, so the cropper decodes real
     * image bytes of a known size; PNG, being lossless, ignores the quality value.
     */
    private static byte[] image(Bitmap.CompressFormat format, int width, int height) {
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(format, 90, out);
        return out.toByteArray();
    }

    /** EditImageActivity as SelectImageActivity starts it; returns it with its crop request. */
    private ActivityController<EditImageActivity> startEditor(boolean fromCamera) {
        // The flag decides what the cropper asks for: the camera tests get ACTION_IMAGE_CAPTURE
        // and the gallery tests get ACTION_GET_CONTENT.
        Intent fromSelectImage = new Intent(context, EditImageActivity.class).putExtra("fetchFromCamera", fromCamera);
        return Robolectric.buildActivity(EditImageActivity.class, fromSelectImage).setup();
    }

    private ActivityController<CropImageActivity> startCropper(Intent request) {
        // Fails early if the editor's first request is for anything other than the cropper.
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(CropImageActivity.class, request).setup();
    }

    /**
     * The editor's cropper picks a 400 x 200 image from the gallery and crops it: gives the
     * editor's request to the cropper, whose result is not yet handed back.
     */
    private ShadowActivity.IntentForResult cropAGalleryImage(ActivityController<EditImageActivity> edit, String address) throws Exception {
        // The 400 x 200 PNG is registered under this Uri before the cropper starts, so the gallery
        // reply can be decoded from it.
        Uri picked = Uri.parse(address);
        shadowOf(context.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(image(Bitmap.CompressFormat.PNG, 400, 200)));
        ShadowActivity.IntentForResult toCrop = shadowOf(edit.get()).getNextStartedActivityForResult();
        ActivityController<CropImageActivity> crop = startCropper(toCrop.intent);
        ShadowActivity.IntentForResult toGallery = shadowOf(crop.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());

        // The picked Uri comes back as the gallery result. Done then ends the cropper with
        // RESULT_OK and leaves the cropped bitmap in BitmapHolder; toCrop is returned so the
        // caller can give the editor its result.
        shadowOf(crop.get()).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop.get().findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        return toCrop;
    }

    @Test
    public void aGalleryImageIsCroppedToTheRoomCardAndHandedBackAfterEditing() throws Exception {
        ActivityController<EditImageActivity> edit = startEditor(false);
        ShadowActivity.IntentForResult toCrop = cropAGalleryImage(edit, "content://media/external/images/media/7");
        Bitmap cropped = BitmapHolder.getInstance().getBitmap();
        // The 2:1 source must come out in the room card's shape, 123:111 or about 1.108 width to
        // height, within 0.02.
        assertEquals(123f / 111f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);

        // The editor gets only a result code and reads the picture from BitmapHolder; it then
        // fills its filter sample list, up to 5 s later, with 16 samples.
        shadowOf(edit.get()).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        RecyclerView samples = edit.get().findViewById(R.id.filter_samples);
        for (int i = 0; i < 100 && samples.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, samples.getAdapter().getItemCount());
        edit.get().findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        assertTrue(edit.get().isFinishing());
        Bitmap handedBack = BitmapHolder.getInstance().getBitmap();
        // Saving with no filter chosen hands back a bitmap at the cropped size.
        assertEquals(cropped.getWidth(), handedBack.getWidth());
        assertEquals(cropped.getHeight(), handedBack.getHeight());
    }

    @Test
    public void aFilterChosenFromItsSampleIsSavedAtTheCroppedSize() throws Exception {
        ActivityController<EditImageActivity> edit = startEditor(false);
        ShadowActivity.IntentForResult toCrop = cropAGalleryImage(edit, "content://media/external/images/media/8");
        Bitmap cropped = BitmapHolder.getInstance().getBitmap();

        shadowOf(edit.get()).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        RecyclerView samples = edit.get().findViewById(R.id.filter_samples);
        // It waits for child views rather than only an adapter, since the test taps the first
        // sample row.
        for (int i = 0; i < 100 && samples.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The filter sheet opened, a sample tapped, then saved (the first tap closes the sheet).
        edit.get().findViewById(R.id.filter_image_button).performClick();
        samples.getChildAt(0).performClick();
        edit.get().findViewById(R.id.save).performClick();
        edit.get().findViewById(R.id.save).performClick();
        // The filtered picture is handed back at the same size as the cropped one.
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        Bitmap handedBack = BitmapHolder.getInstance().getBitmap();
        assertEquals(cropped.getWidth(), handedBack.getWidth());
        assertEquals(cropped.getHeight(), handedBack.getHeight());
    }

    @Test
    public void aLargeCameraPhotoIsScaledDownToAboutOneMegapixelBeforeCropping() throws Exception {
        ActivityController<EditImageActivity> edit = startEditor(true);
        ActivityController<CropImageActivity> crop = startCropper(shadowOf(edit.get()).getNextStartedActivityForResult().intent);
        ShadowActivity.IntentForResult toCamera = shadowOf(crop.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // 2000 x 1500 is 3,000,000 pixels. The crop must land above 900,000 and at most 1,200,000,
        // so halving each side, to 750,000 before any crop, would fail.
        byte[] photo = image(Bitmap.CompressFormat.JPEG, 2000, 1500);
        // the camera's photo, read twice (size, then pixels) through the content resolver
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));

        shadowOf(crop.get()).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        crop.get().findViewById(R.id.done).performClick();
        Bitmap cropped = BitmapHolder.getInstance().getBitmap();
        assertTrue(cropped.getWidth() * cropped.getHeight() <= 1_200_000);
        assertTrue(cropped.getWidth() * cropped.getHeight() > 900_000);
    }

    @Test
    public void aDeniedCameraSendsToTheSettingsOnlyOnceSoARoomImageCanBePicked() {
        // Only create() runs here, so the rationale flag is set before the permission check that
        // start and resume lead to; exactly one dialog must be shown over both resumes.
        ActivityController<SelectImageActivity> select = Robolectric.buildActivity(SelectImageActivity.class).create();
        shadowOf(select.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true); // denied once
        select.start().resume();
        select.pause().resume(); // back from the settings page, the camera still denied
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backingOutOfTheCameraClosesTheCropper() {
        ActivityController<EditImageActivity> edit = startEditor(true);
        ActivityController<CropImageActivity> crop = startCropper(shadowOf(edit.get()).getNextStartedActivityForResult().intent);
        ShadowActivity.IntentForResult toCamera = shadowOf(crop.get()).getNextStartedActivityForResult();
        // A cancelled camera ends the cropper instead of leaving it with no picture.
        shadowOf(crop.get()).receiveResult(toCamera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.get().isFinishing());
    }
}
