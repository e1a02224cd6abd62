/*
 * Lets the user build a keyboard background from a camera photo, a gallery image or a bundled
 * preset, preview it under a white brightness overlay, and save it. Camera and gallery images pass
 * through a fixed 16:9 cropper, then are compressed and shown; a preset returns from
 * BackgroundsActivity as an index into BackgroundsData.customBackgrounds. onActivityResult routes
 * results by request code: 1001 camera, 1002 gallery, 1003 preset, plus the cropper's own code.
 * Saving snapshots the preview view on the main thread, writes it to a file in the background, and
 * stores its URI and flags in preferences so the keyboard uses it instead of a theme.
 */
package word.flow.keyboard.train.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.imageCropper.CropImage;
import com.imageCropper.CropImageView;

import word.flow.keyboard.train.R;
import word.flow.keyboard.train.keyboardUtils.BackgroundsData;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;
import word.flow.keyboard.train.utils.ImageCompressor;
import word.flow.keyboard.train.utils.ImageUtils;
import word.flow.keyboard.train.utils.SnackbarUtils;

public class PersonalizedActivity extends AppCompatActivity implements View.OnClickListener {

    SeekBar brightnessSeekBar;
    TextView saveButton, defaultBrightnessButton;
    Toolbar toolbar;
    ImageView backgroundView;
    LinearLayout cameraButton, galleryButton, backgroundButton;
    /**
     * Path of the compressed copy of the last cropped image.
     */
    String croppedImagePath = "";
    /**
     * These two flags record which source last set the preview; they always change together.
     */
    boolean presetApplied = false;
    boolean croppedApplied = false;
    Activity activity;
    /**
     * Content URI the camera writes into; kept because the camera result is handled by cropping
     * this URI, not by reading the returned intent.
     */
    Uri cameraImageUri;
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized);
        initViews();
        activity = this;
        adRequest = new AdRequest.Builder().build();
        loadInterstitial();

        Bitmap bmp;
        // Starts the preview from a previously saved background; an empty stored value means none
        // was saved, so the default drawable is used.
        String uriPath = PrefUtils.getString("prf_gallery_bg_keyboard_uri", getApplicationContext());
        if (uriPath.equalsIgnoreCase("")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg);
            backgroundView.setBackground(ImageUtils.toDrawable(getApplicationContext(), bmp));
        } else {
            Uri selectedImage = Uri.parse(uriPath);
            bmp = ImageUtils.loadBitmap(getApplicationContext(), selectedImage);
            backgroundView.setBackground(ImageUtils.toDrawable(getApplicationContext(), bmp));
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Personalized");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back_selector));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow attempts an ad, then closes the screen.
                    showInterstitial();
                    finish();
                }
            });
        }

        //set font
        Typeface face = Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(face);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider's progress becomes the overlay's alpha; see brightnessFilter.
                backgroundView.getBackground().setColorFilter(brightnessFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * init all required views.
     */
    private void initViews() {
        toolbar = findViewById(R.id.personalized_toolbar);
        backgroundView = findViewById(R.id.img_keyboard_bgmain_customized);
        brightnessSeekBar = findViewById(R.id.seekbar_brightness_customized);

        cameraButton = findViewById(R.id.btn_camera_customized);
        galleryButton = findViewById(R.id.btn_gallery_customized);
        backgroundButton = findViewById(R.id.btn_background_customized);

        saveButton = findViewById(R.id.btn_saveapply_customized);
        defaultBrightnessButton = findViewById(R.id.btn_defaultbrightness_customized);

        saveButton.setOnClickListener(this);
        defaultBrightnessButton.setOnClickListener(this);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
    }

    //change the image brightness
    public static PorterDuffColorFilter brightnessFilter(int level) {
        // Paints white with alpha level over the image, so higher levels lighten it: 0 leaves it
        // as is, 255 makes it fully white, and the default 10 adds about 4 percent white.
        return new PorterDuffColorFilter(Color.argb(level, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera_customized:
                openCamera();
                break;
            case R.id.btn_gallery_customized:
                openGallery();
                break;
            case R.id.btn_background_customized:
                // Presets come back under their own request code, apart from the camera's 1001.
                startActivityForResult(new Intent(getApplicationContext(), BackgroundsActivity.class), 1003);
                break;
            case R.id.btn_defaultbrightness_customized:
                // The filter is also set directly because setProgress fires no change callback
                // when the bar is already at 10.
                brightnessSeekBar.setProgress(10);
                backgroundView.getBackground().setColorFilter(brightnessFilter(10));
                break;
            case R.id.btn_saveapply_customized:
                confirmSave();
                break;
        }

    }

    private void openCamera() {
        try {
            if (hasCamera()) {
                // Inserts an empty MediaStore image entry whose URI the camera app writes the
                // photo to.
                cameraImageUri = createCameraImageUri();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Result code 1001 sends cameraImageUri to the cropper.
                startActivityForResult(intent, 1001);
            } else {
                // Shown when the device reports no camera feature; the user is pointed to the
                // gallery instead.
                Toast.makeText(this, "Sorry! Your device doesn't support Camera,\n Choose image from Gallery.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri createCameraImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void openGallery() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            // Result code 1002 crops the URI returned in the result's data.
            startActivityForResult(i, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //handel activity results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from either branch is printed and leaves the preview unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            try {
                startCrop(cameraImageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (resultCode == RESULT_OK && requestCode == 1002) {
            try {
                Uri imageUri = data.getData();
                startCrop(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A crop that is cancelled returns neither OK nor the error code, so nothing changes.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    applyCroppedImage(result.getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();

            }
        }

        // Runs for a preset that was picked. A missing extra falls back to the first preset.
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            presetApplied = true;
            croppedApplied = false;
            int position = data.getIntExtra("CUSTOMIZED_BG_POSITION", 0);
            // Clearing first drops the old drawable; the new preset drawable has no brightness
            // filter until the slider moves again.
            backgroundView.setBackgroundResource(0);
            // The returned position must lie within customBackgrounds, or the array access throws.
            backgroundView.setBackgroundResource(BackgroundsData.customBackgrounds[position]);
        }
    }

    private void applyCroppedImage(Uri image) {
        presetApplied = false;
        croppedApplied = true;
        // Compresses the cropped file, read by its path, and keeps the path of the compressed copy
        // for the preview.
        croppedImagePath = ImageCompressor.compressImage(getApplicationContext(), image.getPath());
        Bitmap bmp = ImageUtils.decodeUri(Uri.parse(croppedImagePath));
        backgroundView.setBackground(ImageUtils.toDrawable(getApplicationContext(), bmp));

    }

    /**
     * @param image image to open in the cropper
     */
    private void startCrop(Uri image) {
        // Fixed 16:9 ratio with guidelines on and multi-touch off; the result returns to
        // onActivityResult under CropImage's request code.
        CropImage.activity(image)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(false)
                .setAspectRatio(16, 9)
                .setFixAspectRatio(true)
                .setShowProgressBar(true)
                .start(this);
    }

    private void confirmSave() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setTitle("Confirmation");
        dlgAlert.setMessage("Are you sure to save this customization ?").setCancelable(false)
                .setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Save the customized background
                        new SaveBackgroundTask().execute();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    /**
     * onPreExecute runs on the main thread and takes the snapshot there; doInBackground only
     * writes that bitmap to a file; onPostExecute, back on the main thread, stores the result.
     */
    private class SaveBackgroundTask extends AsyncTask<Object, Void, Object> {
        ProgressDialog progressDialog;
        Bitmap snapshot;

        @Override
        protected void onPreExecute() {
            // The capture includes whatever the view draws now, brightness overlay included.
            snapshot = ImageUtils.captureView(backgroundView);
            progressDialog = new ProgressDialog(PersonalizedActivity.this);
            progressDialog.setMessage("Loading image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return saveBitmap(objects);
        }

        protected Uri saveBitmap(Object... objects) {
            return ImageUtils.saveToFile(getApplicationContext(), snapshot);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaved((Uri) o);
        }

        /**
         * A null URI means the write failed: preferences stay unchanged and the screen stays open,
         * though the progress dialog is closed in both cases. On success the gallery background is
         * enabled, themes are disabled and the URI goes under the key onCreate reads next time.
         */
        protected void onSaved(Uri uri) {
            if (uri != null) {
                PrefUtils.putBoolean("prf_id_gallery_bg_keyboard_enabled", true, getApplicationContext());
                PrefUtils.putBoolean("prf_theme_enabled", false, getApplicationContext());
                PrefUtils.putString("prf_gallery_bg_keyboard_uri", uri.toString(), getApplicationContext());
                SnackbarUtils.showShortSnackbar(PersonalizedActivity.this, "Theme Customized Successfully");
                // The ad is attempted before finish so it can open over the closing screen.
                showInterstitial();
                finish();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void loadInterstitial() {
        // When the resource flag is false interstitialAd stays null; showInterstitial checks the
        // same flag first.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));

            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                }
            });
        }
    }

    /**
     * this method used to show interstitial ad
     * return void
     */

    public void showInterstitial() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            // An ad that has not finished loading is skipped without retrying.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the ad is then attempted, and finish is
        // called again.
        super.onBackPressed();
        showInterstitial();
        finish();
    }
}
