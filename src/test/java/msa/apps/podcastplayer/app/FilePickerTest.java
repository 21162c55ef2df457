/*
 * Drives the add-a-podcast screen's image picker under Robolectric. It makes a Pictures folder
 * holding cover.png on the emulated external storage, opens the picker from the screen's image
 * button, taps into the folder and then onto the file by their listed text, and confirms the
 * choice. The test checks that the file's absolute path ends up in the image text field and that
 * the picker dialog was dismissed.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.sydevex.app.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The file picker (ImageSelectionDialog, a FileSelectionDialog) of the add-a-podcast screen. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /**
     * Builds a fresh view for each adapter position, so rows need not be on screen, and clicks the
     * first row whose text contains name. It then idles the main looper so the picker can step
     * into a folder or mark a file. If no row matches, it fails and lists the texts it could see.
     */
    private static void tap(Dialog picker, String name) {
        ListView entries = (ListView) picker.findViewById(R.id.fileListView);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (texts(entries.getAdapter().getView(i, null, entries)).contains(name)) {
                entries.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed: " + texts(entries));
    }

    @Test
    public void theImagePickerBrowsesIntoAFolderAndFillsInTheChosenFile() throws Exception {
        ServedPodcast.launch();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // createNewFile returns false when the file is already there, so this also fails if a
        // cover.png is left over.
        assertTrue(new File(pictures, "cover.png").createNewFile());
        UserPodcastInputActivity input = Robolectric.buildActivity(UserPodcastInputActivity.class).setup().get();

        input.findViewById(R.id.imageView_select_image_on_device).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker, "Pictures");
        tap(picker, "cover.png");
        picker.findViewById(R.id.button_select_file).performClick();
        idle();

        assertEquals(new File(pictures, "cover.png").getAbsolutePath(),
                ((EditText) input.findViewById(R.id.editText_apod_img)).getText().toString());
        assertTrue(shadowOf(picker).hasBeenDismissed());
    }
}
