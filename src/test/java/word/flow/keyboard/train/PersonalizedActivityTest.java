/*
 * Robolectric tests that drive the keyboard background editor through each way of picking a
 * picture: a gallery image that is cropped and saved, a preset from the backgrounds grid, a camera
 * shot that leads to a crop, an unreadable picture, and the brightness bar. Each test starts from
 * open(), which fills the shared activity and preview fields. Robolectric records activities
 * started for a result but neither runs them nor routes their results back, so the tests build the
 * started screen from the recorded intent and hand its result to the editor themselves.
 */
package word.flow.keyboard.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.imageCropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import word.flow.keyboard.train.activity.BackgroundsActivity;
import word.flow.keyboard.train.activity.PersonalizedActivity;
import word.flow.keyboard.train.keyboardUtils.BackgroundsData;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class PersonalizedActivityTest {
    private PersonalizedActivity activity;
    private ImageView preview;

    @Before
    public void open() {
        // setupActivity takes the editor through create, start, resume and visible, so the preview
        // already has its first background when a test begins.
        activity = Robolectric.setupActivity(PersonalizedActivity.class);
        preview = activity.findViewById(R.id.img_keyboard_bgmain_customized);
    }

    /** Hands the started activity's result back to the editor, as Android does when it finishes. */
    private void returnResult(ShadowActivity.IntentForResult request, Activity started) {
        // receiveResult looks up the request code from the recorded request intent, so the
        // editor's onActivityResult gets the code it started with, plus whatever the started
        // screen passed to setResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Picks the file as a gallery image and returns the crop request it leads to. */
    private ShadowActivity.IntentForResult pickFromGallery(File file) {
        // The click must start an ACTION_PICK, which the test answers with RESULT_OK and the
        // file's Uri; the editor's next started activity, the crop request, is returned, or null
        // if it started none.
        activity.findViewById(R.id.btn_gallery_customized).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Bitmap shownBitmap() {
        return ((BitmapDrawable) preview.getBackground()).getBitmap();
    }

    @Test
    public void galleryPictureIsCroppedSavedAndShownOnTheKeyboard() throws Exception {
        assertEquals(90, shownBitmap().getHeight());
        // A real 320x240 PNG on disk, because the crop screen decodes the picked Uri through the
        // content resolver.
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult crop = pickFromGallery(picture);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen's layout holds the picture first and the Crop button second, so child 1
        // is the button; clicking it writes the crop and finishes with RESULT_OK.
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        returnResult(crop, cropper);
        // 320x180 matches a 16:9 crop of the 320x240 picture: 320*9 = 2880 is not above 240*16 =
        // 3840, so the cropper keeps the width and sets the height to 320*9/16 = 180.
        assertEquals(320, shownBitmap().getWidth());
        assertEquals(180, shownBitmap().getHeight());

        // Save and apply asks for confirmation in an AlertDialog, and its positive button starts
        // the save.
        activity.findViewById(R.id.btn_saveapply_customized).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the save about 5 s, 500 rounds of running what is queued on the main looper and
        // sleeping 10 ms, before the assert below fails for an editor that never finished.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // One more idle lets the Snackbar attach, expected as the last child of the content view.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
        assertTrue(PrefUtils.getBoolean("prf_id_gallery_bg_keyboard_enabled", activity));
        assertFalse(PrefUtils.getBoolean("prf_theme_enabled", activity));
        Uri saved = Uri.parse(PrefUtils.getString("prf_gallery_bg_keyboard_uri", activity));
        assertTrue(new File(saved.getPath()).isFile());

        assertEquals(preview.getWidth(), ((BitmapDrawable) LatinIMETest.keyboardView().getBackground()).getBitmap().getWidth());
        // Read before open(), which replaces both fields; the reopened editor must show the saved
        // picture at this width.
        int savedWidth = preview.getWidth();
        open();
        assertEquals(savedWidth, shownBitmap().getWidth());
    }

    @Test
    public void presetChosenInBackgroundsIsShownWithoutACrop() {
        activity.findViewById(R.id.btn_background_customized).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        BackgroundsActivity backgrounds = Robolectric.buildActivity(BackgroundsActivity.class, request.intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) backgrounds.findViewById(android.R.id.content)).getChildAt(0);
        // One grid cell per preset; clicking position 2 must finish the backgrounds screen at
        // once.
        assertEquals(BackgroundsData.customBackgrounds.length, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertTrue(backgrounds.isFinishing());
        returnResult(request, backgrounds);
        // The preview must be drawn from preset 2's resource, and an empty queue of started
        // activities shows that no crop followed.
        assertEquals(BackgroundsData.customBackgrounds[2], shadowOf(preview.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoIsCroppedAndNoPresetApplied() {
        // Robolectric's package manager reports a feature only once it is set, so the camera is
        // declared before the click.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity.findViewById(R.id.btn_camera_customized).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with an empty Intent, yet the editor must still start the crop screen
        // and keep the first preset off the preview.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertNotEquals(BackgroundsData.customBackgrounds[0], shadowOf(preview.getBackground()).getCreatedFromResId());
    }

    @Test
    public void unreadablePictureShowsTheCropError() {
        ShadowActivity.IntentForResult crop = pickFromGallery(new File(activity.getCacheDir(), "missing.png"));
        // create() is enough: the crop screen cannot open the missing file, so it sets result code
        // 204 and finishes inside onCreate.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        returnResult(crop, cropper);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessLevelReachesTheBackgroundFilter() {
        SeekBar brightness = activity.findViewById(R.id.seekbar_brightness_customized);
        // Progress 200 must become a white SRC_OVER filter with alpha 200; the default button then
        // resets progress to 10 and the filter with it.
        brightness.setProgress(200);
        assertEquals(new PorterDuffColorFilter(Color.argb(200, 255, 255, 255), PorterDuff.Mode.SRC_OVER), preview.getBackground().getColorFilter());
        activity.findViewById(R.id.btn_defaultbrightness_customized).performClick();
        assertEquals(10, brightness.getProgress());
        assertEquals(new PorterDuffColorFilter(Color.argb(10, 255, 255, 255), PorterDuff.Mode.SRC_OVER), preview.getBackground().getColorFilter());
    }
}
