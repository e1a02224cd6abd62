/*
 * Robolectric tests of the keyboard service, covering tab switching, emoji commits and the
 * background choice. The public helpers build the service the way the system starts it, so
 * MainActivityTest can check which background the keyboard would show after a theme is picked.
 */
package word.flow.keyboard.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import word.flow.keyboard.train.emojiUtils.apple.AppleEmojiGroups;
import word.flow.keyboard.train.keyboardUtils.LatinIME;
import word.flow.keyboard.train.keyboardUtils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    /** The keyboard's view as the service shows it. */
    public static View keyboardView() {
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        View view = ime.onCreateInputView();
        // onStartInputView must follow onCreateInputView, because it sets the background on the
        // view that call made.
        ime.onStartInputView(new EditorInfo(), false);
        return view;
    }

    public static int keyboardBackgroundId() {
        // The shadow reports the resource id a drawable was built from, so the result can be
        // compared with R.drawable ids.
        return shadowOf(keyboardView().getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappingAnEmojiCommitsItIntoTheEditedField() {
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        View view = ime.onCreateInputView();
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        // Calls the service's hidden start method by reflection to bind the field's connection, so
        // getCurrentInputConnection returns it and commits reach the field.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                from(InputConnection.class, connection), from(EditorInfo.class, info), from(boolean.class, false));

        LinearLayout tabs = view.findViewById(R.id.emoji_tabs);
        GridView grid = view.findViewById(R.id.emoji_grid);
        assertEquals(5, tabs.getChildCount());
        // The first tab's list is shown on creation.
        assertEquals(new AppleEmojiGroups().travelCodes.size(), grid.getAdapter().getCount());
        tabs.getChildAt(2).performClick();
        assertEquals(new AppleEmojiGroups().smileyCodes.size(), grid.getAdapter().getCount());
        // getView builds a fresh cell; clicking it commits that cell's emoji.
        grid.getAdapter().getView(0, null, grid).performClick();
        tabs.getChildAt(4).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        // The field holds the first emoji of the smiley list followed by the first of the nature
        // list, in tap order.
        assertEquals("\u263a\ud83d\udc15", field.getText().toString());
    }

    @Test
    public void backgroundFollowsTheGalleryImageElseTheDefault() throws Exception {
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        View view = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        // With no preferences written, the default background is used.
        assertEquals(R.drawable.default_bg, shadowOf(view.getBackground()).getCreatedFromResId());

        File image = new File(ime.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The theme flags are set too, to show that the gallery image overrides them.
        PrefUtils.putBoolean("prf_theme_enabled", true, ime);
        PrefUtils.putBoolean("prf_main_theme_selected", true, ime);
        PrefUtils.putBoolean("prf_id_gallery_bg_keyboard_enabled", true, ime);
        PrefUtils.putString("prf_gallery_bg_keyboard_uri", Uri.fromFile(image).toString(), ime);
        // A restarted input re-reads the preferences.
        ime.onStartInputView(new EditorInfo(), true);
        // A width of 64 shows that the bitmap came from the written file, not from a resource.
        assertEquals(64, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
    }
}
