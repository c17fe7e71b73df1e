/*
 * Checks ShowImageActivity against the static lists Bimp.bmp and Bimp.drr, which it reads and
 * changes in place; the Intent extra ID picks the index shown. Before each test both lists are
 * cleared and given two 4x4 bitmaps saved with FileUtils.saveBitmap, so no test sees another's
 * photos.
 */
package com.bradania.app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradania.app.R;
import com.bradania.app.utils.Bimp;
import com.bradania.app.utils.FileUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	@Before
	public void pickTwoPhotos() throws Exception {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		for (String name : new String[] { "first", "second" }) {
			Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			Bimp.ImageItem item = new Bimp.ImageItem();
			item.imagePath = FileUtils.saveBitmap(bm, name);
			item.imageDesc = name + " desc";
			Bimp.bmp.add(bm);
			Bimp.drr.add(item);
		}
	}

	private ShowImageActivity open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("ID", id);
		return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePhotoAndKeepsAChangedDescription() {
		// Index 1 must show the very Bitmap object held in the list and that entry's description;
		// confirming writes the edited text back into the list and finishes the activity.
		ShowImageActivity activity = open(1);
		ImageView img = (ImageView) activity.findViewById(R.id.img);
		assertSame(Bimp.bmp.get(1), ((BitmapDrawable) img.getDrawable()).getBitmap());
		EditText desc = (EditText) activity.findViewById(R.id.photo_desc);
		assertEquals("second desc", desc.getText().toString());

		desc.setText("new words");
		activity.findViewById(R.id.photo_bt_enter).performClick();
		assertEquals("new words", Bimp.drr.get(1).imageDesc);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteDropsOnePhotoThenClearsTheFolder() {
		Bitmap first = Bimp.bmp.get(0);
		// Deleting index 1 leaves the first entry in place in both lists.
		open(1).findViewById(R.id.photo_bt_del).performClick();
		assertEquals(1, Bimp.bmp.size());
		assertSame(first, Bimp.bmp.get(0));
		assertEquals("first desc", Bimp.drr.get(0).imageDesc);

		// The folder is taken before the last delete, since afterwards the list holds no path to
		// read it from.
		File dir = new File(Bimp.drr.get(0).imagePath).getParentFile();
		open(0).findViewById(R.id.photo_bt_del).performClick();
		assertTrue(Bimp.bmp.isEmpty());
		assertTrue(Bimp.drr.isEmpty());
		assertFalse(dir.exists());
	}
}
