/*
 * Writes small real images under external storage and registers each path and MIME type in
 * TestSupport.MediaProvider. It then installs the provider, opens the picker and drives it with
 * taps. The expected listing follows from those registrations: three JPEGs in one folder, one PNG
 * in another, and a GIF that must not appear. Choices made in one folder survive a folder switch,
 * and the result intent returns the paths in the order they were tapped.
 */
package com.rallato.srig.custom.imgpick.imageloader;

import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.rallato.srig.R;
import com.rallato.srig.TestSupport.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Picking several pictures: listed by folder, the chosen ones go back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * Creates the folder and writes an 8x8 bitmap, as PNG when mime is image/png and as JPEG
     * otherwise. The recorded type can therefore differ from the bytes: the .gif entry holds JPEG
     * data.
     */
    private static String savePicture(String dir, String name, String mime) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(
                    mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // IMAGES is static, which is why the test clears it before its first save so that entries
        // from other tests do not change the counts.
        MediaProvider.IMAGES.add(new String[] { file.getAbsolutePath(), mime });
        return file.getAbsolutePath();
    }

    /**
     * Builds a fresh item view for the position and clicks its image view, so the adapter's own
     * click handling runs instead of the grid's item click.
     */
    private static void tap(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image).performClick();
    }

    @Test
    public void picturesAreListedByFolderAndTheChosenOnesGoBack() throws Exception {
        MediaProvider.IMAGES.clear();
        String a = savePicture("DCIM/Camera", "a.jpg", "image/jpeg");
        savePicture("DCIM/Camera", "b.jpg", "image/jpeg");
        String c = savePicture("DCIM/Camera", "c.jpg", "image/jpeg");
        String shot = savePicture("Pictures/Screenshots", "shot.png", "image/png");
        savePicture("Download", "clip.gif", "image/gif"); // not a jpeg or png: not offered
        // install follows every save, so all five registrations are in place before the picker
        // opens.
        MediaProvider.install();

        final ImagePickerActivity screen = Robolectric.buildActivity(ImagePickerActivity_.class).setup().get();
        waitFor("the pictures", () -> screen.gridImages.getAdapter() != null);
        // Camera holds three pictures against one in Screenshots, so it is the folder shown first,
        // with a count of 3.
        assertEquals("Camera", screen.txtChooseDir.getText().toString()); // the folder with the most pictures
        assertEquals("3张", screen.txtTotalCount.getText().toString());
        // The two folders are Camera and Screenshots; the Download GIF yields no folder.
        assertEquals(2, screen.lsvDirs.getAdapter().getCount());

        tap(screen.gridImages, 0);
        tap(screen.gridImages, 1);
        tap(screen.gridImages, 2);
        tap(screen.gridImages, 1); // chosen again: let go
        // Taps on 0, 1 and 2 followed by 1 again toggle position 1 off, which leaves 2 of the 9
        // allowed.
        assertEquals("确定(2/9)", screen.txtMore.getText().toString());

        screen.txtChooseDir.performClick();
        assertEquals(View.VISIBLE, screen.lsvDirs.getVisibility());
        // Item 1 is Screenshots here; choosing it switches the grid and hides the folder list.
        screen.lsvDirs.performItemClick(null, 1, 1);
        assertEquals("Screenshots", screen.txtChooseDir.getText().toString());
        assertEquals(View.GONE, screen.lsvDirs.getVisibility());
        tap(screen.gridImages, 0);
        // The count rises to 3, so the Camera choices were kept across the folder switch.
        assertEquals("确定(3/9)", screen.txtMore.getText().toString());

        screen.btnMore.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // a and c from Camera come first, then the screenshot, matching the tap order.
        assertEquals(Arrays.asList(a, c, shot), shadowOf(screen).getResultIntent()
                .getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES));
    }
}
