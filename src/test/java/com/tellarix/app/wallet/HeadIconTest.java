/*
 * Exercises setting the head icon through SetHeadiconActivity, answering its gallery, camera and
 * crop requests with Robolectric's recorded intents. picture makes solid-colour bitmaps,
 * optionally saved as PNG; middle reads the centre pixel of a screen's icon; pictureThenCrop feeds
 * back the picked picture and then the cropped bitmap, in the order the screen asks for them. The
 * Media provider is registered under the media store authority so a camera request can resolve its
 * file. The test first uploads a green crop, then checks that an incompressible crop is refused
 * and the green icon stays.
 */
package com.tellarix.app.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.*;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The head icon: picked or taken, cropped, uploaded, shown on its screen and in the settings. */
public class HeadIconTest extends AppTest {

	/** The phone's media store, as far as a camera request needs it: a file scanned keeps its address. */
	public static class Media extends ContentProvider {
		/**
		 * Answers any call by wrapping the given path in a file Uri under EXTRA_STREAM; every
		 * other operation returns null, 0 or true.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void resetState() throws Exception {
		MainActivity.needsReload = false;
		// External storage is mounted before each test because the icon files are written under
		// its btct folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Bitmap picture(int size, int color, File file) throws Exception {
		// The bitmap is filled with one colour, so any pixel, the centre included, gives that
		// colour.
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		if (file != null) {
			// Parent folders are created first so the PNG can be written to a path whose folders
			// do not exist yet.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return b;
	}

	static int middle(Activity a) {
		// Assumes the icon is a BitmapDrawable; its centre pixel tells which test picture is
		// shown.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_headicon)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The gallery or camera the screen asked answers, then the crop it asks next. */
	static void pictureThenCrop(SetHeadiconActivity set, Intent picked, Uri picture, Bitmap cropped) {
		// The first recorded request is the gallery or camera one; answering it makes the screen
		// ask for a crop next.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		// The crop must target the same Uri as the picture just supplied.
		assertEquals("com.android.camera.action.CROP " + picture, crop.getAction() + " " + crop.getData());
		// The cropped image comes back as a Bitmap in the data extra.
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void pickedPictureIsUploadedAndShownATakenTooBigOneIsRefused() throws Exception {
		WalletTabTest.wallet();
		MainTabHostActivity host = Host.top();
		host.findViewById(R.id.tab_icon_setting).performClick();
		MoreActivity more = (MoreActivity) host.getLocalActivityManager().getCurrentActivity();
		// The settings icon is not green yet, so the later green check proves the upload reached
		// it.
		assertNotEquals(Color.GREEN, middle(more));
		((View) more.findViewById(R.id.iv_headicon).getParent()).performClick();
		final SetHeadiconActivity set = Host.next(5000);
		// picked from the gallery
		File picked = new File(set.getCacheDir(), "picked.png");
		picture(300, Color.BLUE, picked);
		WalletTabTest.button(set.getWindow().getDecorView(), "从相册选择").performClick();
		// A blue 300 px file is picked, and a green 150 px bitmap comes back from the crop.
		pictureThenCrop(set, new Intent().setData(Uri.fromFile(picked)), Uri.fromFile(picked), picture(150, Color.GREEN, null));
		// The stored icon is named after the MD5 of user id 10001, plus .png.
		final String name = MD5Utils.md5("10001") + ".png";
		Host.await(() -> name.equals(DataHelper.getInstance(set).getUserPreferences().getString("user_icon_name", "")), 10000);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "btct/" + name).exists());
		Host.await(() -> middle(set) == Color.GREEN, 5000);
		// taken with the camera, too big for the server: its message, and the icon stays
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File photo = new File(Environment.getExternalStorageDirectory(), "btct/temp_photo.jpg");
		// Pixels from a seeded Random barely compress: 300 × 300 × 4 = 360000 raw bytes, above the
		// 200 KB limit the refusal message names.
		Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				noise.setPixel(x, y, random.nextInt());
		WalletTabTest.button(set.getWindow().getDecorView(), "拍照").performClick();
		// peek leaves the camera request queued, so pictureThenCrop can take it next.
		Intent take = shadowOf(set).peekNextStartedActivityForResult().intent;
		// The camera is told to write to temp_photo.jpg under btct, which the test then creates in
		// red before answering.
		assertEquals(Uri.fromFile(photo), take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(300, Color.RED, photo);
		pictureThenCrop(set, null, Uri.fromFile(photo), noise);
		Host.await(() -> "操作失败：头像图片不能大于200KB".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The refused upload leaves no temp2.png behind, and the icon stays green.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "btct/temp2.png").exists());
		assertEquals(Color.GREEN, middle(set));
		// back in the settings
		Host.back();
		assertEquals(Color.GREEN, middle(more));
	}
}
