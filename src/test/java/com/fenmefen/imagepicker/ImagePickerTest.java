/*
 * Tests the album picker. A fake provider registered under the "media" authority serves eleven
 * rows that point at real PNG files, and ImageGridActivity shows only the images outside the
 * Camera bucket. Taps add paths to, and remove them from, the static Bimp.drr list, which holds at
 * most nine. The preview decodes them into Bimp.bmp and opens PhotoActivity, and confirm opens
 * PublishedActivity or only closes, depending on Bimp.act_bool. Bimp's fields are static, so the
 * next grid opened in the same test sees what an earlier one left, and the second test relies on
 * that.
 */
package com.fenmefen.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.imagePicker.Bimp;
import com.fenmefen.jrmobile.imagePicker.ImageGridActivity;
import com.fenmefen.jrmobile.imagePicker.PhotoActivity;
import com.fenmefen.jrmobile.imagePicker.PublishedActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Album grid fed from MediaStore, pick up to 9, preview and confirm. */
public class ImagePickerTest extends AppTestBase {

    /** MediaStore stand-in for the test: one row per image. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; setUp fills this list before
         * registering the provider.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The column names follow MediaStore's. Every query returns all rows, whatever the
            // uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_data"});
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Real image files are written because the preview decodes them from these paths.
        File dir = Files.createTempDirectory("pics").toFile();
        dir.deleteOnExit();
        // Cleared because the static list outlives each test.
        FakeMedia.ROWS.clear();
        for (int i = 0; i < 11; i++) {
            File png = new File(dir, "p" + i + ".png");
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
            png.deleteOnExit();
            // Only row 0 is in bucket b1 (Camera). Rows 1 to 10 share b2, which is why the grid
            // shows 10 images.
            boolean camera = i == 0;
            // The twelve-character bucket name is shown as its first ten characters followed by
            // "...".
            FakeMedia.ROWS.add(new Object[]{i, camera ? "b1" : "b2", camera ? "Camera" : "ABCDEFGHIJKL", png.getAbsolutePath()});
        }
        Robolectric.setupContentProvider(FakeMedia.class, "media");
    }

    @After
    public void restoreFlag() {
        // The first test sets act_bool to false; resetting it keeps later tests on the default
        // path.
        Bimp.act_bool = true;
    }

    private static ImageGridActivity open() {
        // Each call opens a new grid that reads the same provider rows and the same static Bimp
        // state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, 1);
        return Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
    }

    @Test
    public void picksUpToNinePreviewsAndConfirms() throws Exception {
        ImageGridActivity grid = open();
        assertEquals("ABCDEFGHIJ...", ((TextView) grid.findViewById(R.id.title_text)).getText().toString());
        Button confirm = grid.findViewById(R.id.title_right);
        assertEquals("确认(0)", confirm.getText().toString());
        GridView gridView = grid.findViewById(R.id.gridview);
        // The child count equals the adapter count, so every cell is laid out and child i is image
        // i.
        assertEquals(10, gridView.getAdapter().getCount());
        assertEquals(10, gridView.getChildCount());

        for (int i = 0; i < 9; i++) gridView.getChildAt(i).performClick();
        assertEquals("确认(9)", confirm.getText().toString());
        // A tenth pick is refused with a toast. The looper is idled so a toast posted to it is
        // shown before it is read.
        gridView.getChildAt(9).performClick();
        shadowOf(grid.getMainLooper()).idle();
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(9, Bimp.drr.size());
        // Unselecting frees one of the nine places, so child 9 can then be added.
        gridView.getChildAt(0).performClick(); // a second tap unselects
        assertEquals("确认(8)", confirm.getText().toString());
        gridView.getChildAt(9).performClick();
        assertEquals("确认(9)", confirm.getText().toString());
        // drr stores file paths. Grid child 9 is row 10 (p10.png) because the Camera row is
        // skipped and the order is kept.
        assertTrue(Bimp.drr.contains(FakeMedia.ROWS.get(10)[3]));

        grid.findViewById(R.id.image_preview).performClick();
        grid.findViewById(R.id.image_preview).performClick(); // a quick second tap starts no second decoding
        // The preview starts PhotoActivity only after decoding, so the test polls for it.
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        // The pause gives a second decoding, if one had started, time to start its own activity,
        // which the next assertions would catch.
        Thread.sleep(200);
        shadowOf(grid.getMainLooper()).idle();
        Intent photo = shadowOf(grid).getNextStartedActivity();
        assertNull(shadowOf(grid).peekNextStartedActivity());
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // One decoded bitmap per selected path.
        assertEquals(9, Bimp.bmp.size());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        // PhotoActivity's pager is the content view's first child.
        ViewPager pager = (ViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(9, pager.getAdapter().getCount());

        // With act_bool true, confirm opens PublishedActivity and closes the grid.
        confirm.performClick();
        assertEquals(PublishedActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());

        // With the flag false, confirm only closes the grid and starts nothing.
        Bimp.act_bool = false;
        ImageGridActivity other = open();
        other.findViewById(R.id.title_right).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
        ImageGridActivity back = open();
        assertEquals("相册", ((Button) back.findViewById(R.id.title_left)).getText().toString());
        back.findViewById(R.id.title_left).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void reopenedGridTicksAndTogglesWhatBimpHolds() {
        ImageGridActivity first = open();
        ((GridView) first.findViewById(R.id.gridview)).getChildAt(0).performClick();
        // Leaving through the left title button keeps the one picked path in Bimp.drr.
        first.findViewById(R.id.title_left).performClick();
        ImageGridActivity again = open();
        // The reopened grid rebuilds its count and ticks from Bimp.drr.
        assertEquals("确认(1)", ((Button) again.findViewById(R.id.title_right)).getText().toString());
        GridView gridView = again.findViewById(R.id.gridview);
        // The tick mark is the cell's second child.
        View tick = ((ViewGroup) gridView.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, tick.getVisibility());
        // Tapping a ticked image unselects it and removes its path from Bimp.drr.
        gridView.getChildAt(0).performClick();
        assertEquals(View.GONE, tick.getVisibility());
        assertTrue(Bimp.drr.isEmpty());
    }
}
