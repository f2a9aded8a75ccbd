package com.rallato.srig.custom.imgpick.imageloader;

import static com.rallato.srig.MediaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.rallato.srig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking several pictures: listed by folder, the chosen ones go back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /** The device's media library: the pictures saved on the test device. */
    public static class MediaLibrary extends ContentProvider {
        static final List<String[]> IMAGES = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] image : IMAGES) {
                if (Arrays.asList(args).contains(image[1])) {
                    cursor.addRow(new Object[] { image[0] });
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String savePicture(String dir, String name, String mime) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(
                    mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaLibrary.IMAGES.add(new String[] { file.getAbsolutePath(), mime });
        return file.getAbsolutePath();
    }

    private static void tap(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image).performClick();
    }

    @Test
    public void picturesAreListedByFolderAndTheChosenOnesGoBack() throws Exception {
        MediaLibrary.IMAGES.clear();
        String a = savePicture("DCIM/Camera", "a.jpg", "image/jpeg");
        savePicture("DCIM/Camera", "b.jpg", "image/jpeg");
        String c = savePicture("DCIM/Camera", "c.jpg", "image/jpeg");
        String shot = savePicture("Pictures/Screenshots", "shot.png", "image/png");
        savePicture("Download", "clip.gif", "image/gif"); // not a jpeg or png: not offered
        Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);

        final ImagePickerActivity screen = Robolectric.buildActivity(ImagePickerActivity_.class).setup().get();
        waitFor("the pictures", () -> screen.gridImages.getAdapter() != null);
        assertEquals("Camera", screen.txtChooseDir.getText().toString()); // the folder with the most pictures
        assertEquals("3张", screen.txtTotalCount.getText().toString());
        assertEquals(2, screen.lsvDirs.getAdapter().getCount());

        tap(screen.gridImages, 0);
        tap(screen.gridImages, 1);
        tap(screen.gridImages, 2);
        tap(screen.gridImages, 1); // chosen again: let go
        assertEquals("确定(2/9)", screen.txtMore.getText().toString());

        screen.txtChooseDir.performClick();
        assertEquals(View.VISIBLE, screen.lsvDirs.getVisibility());
        screen.lsvDirs.performItemClick(null, 1, 1);
        assertEquals("Screenshots", screen.txtChooseDir.getText().toString());
        assertEquals(View.GONE, screen.lsvDirs.getVisibility());
        tap(screen.gridImages, 0);
        assertEquals("确定(3/9)", screen.txtMore.getText().toString());

        screen.btnMore.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(a, c, shot), shadowOf(screen).getResultIntent()
                .getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES));
    }
}
