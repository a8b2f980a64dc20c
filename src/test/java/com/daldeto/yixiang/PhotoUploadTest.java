/*
 * Runs the photo bridge on every screen in SCREENS. photocamera must request an image capture with
 * code 42 and photoalbum a content pick with code 41. After the result, the page receives a
 * javascript:photoCallBack URL whose base64 picture assertSentPicture decodes and measures. For
 * the camera test, MediaStoreProvider is registered under the MediaStore authority: call records a
 * path and answers a fixed content Uri, and openFile opens the recorded file. picture writes
 * gallery files into the cache dir and returns file Uris.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.ShopGoodsActionActivity;
import com.daldeto.yixiang.controller.ShopStoreActionActivity;
import com.daldeto.yixiang.controller.UserBasicInfoActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.EnvironmentUtil;
import com.daldeto.yixiang.utils.JSInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: the page's photocamera/photoalbum give it a shrunk picture as photoCallBack base64. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    /**
     * Each row pairs a screen class with its WebView's id, and both tests repeat every check for
     * each row.
     */
    private static final Object[][] SCREENS = {
            {UserBasicInfoActivity.class, R.id.mywebview_userinfo},
            {ShopGoodsActionActivity.class, R.id.mywebview_shopgoodsaction},
            {ShopStoreActionActivity.class, R.id.mywebview_shopstore_action}};
    private final TApplication app = TApplication.getinstance();

    /** The device's media store: a camera intent's file output is handed to it (apps targeting below 30). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the path recorded by call can be read by the test and by openFile; only the
         * latest path is kept.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each call overwrites the previously recorded path.
            scanned = new File(path);
            Bundle out = new Bundle();
            // The answer always carries the same content Uri, whatever path was given.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri is ignored, so this opens the last recorded file in the requested mode and
            // relies on call having run first.
            return ParcelFileDescriptor.open(scanned, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Query, insert, delete and update are not used by these tests and answer null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraShotIsShrunkTo640x480SavedSmallAndSentToThePage() throws Exception {
        // Registered once before the loop, so all three screens share it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen);
            WebView page = (WebView) activity.findViewById((Integer) screen[1]);
            bridge(page).photocamera();
            IntentForResult camera = nextRequest(activity, MediaStore.ACTION_IMAGE_CAPTURE, 42);
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                // The shot is a 1600x1200 JPEG; 640x480 is the same 4:3 ratio at the smaller size.
                Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // receiveResult matches on the intent the activity started, so the one returned by
            // nextRequest is passed back.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()); // the camera also returns a data intent

            assertSentPicture(page, 640, 480);
            String name = MediaStoreProvider.scanned.getName();
            // The shrunk copy is named small_ plus the shot's file name in usersmallphoto, and no
            // full-size file of that name is left in userphoto.
            assertTrue(new File(EnvironmentUtil.getMyFileDir(app, "usersmallphoto"), "small_" + name).isFile());
            assertFalse(new File(EnvironmentUtil.getMyFileDir(app, "userphoto"), name).exists());
        }
    }

    @Test
    public void galleryTakesOnlyJpgOrPngAndShrinksPortraitTo480x640() throws Exception {
        // Both files hold PNG data; only the .gif name sets this one apart, yet it is refused.
        Uri gif = picture("anim.gif", 100, 100);
        // For a 600x1000 portrait, scaling the height to 640 gives a width of 640 × 600 / 1000 =
        // 384, hence the 384x640 check.
        Uri png = picture("tall.png", 600, 1000);
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen);
            WebView page = (WebView) activity.findViewById((Integer) screen[1]);
            bridge(page).photoalbum();
            IntentForResult album = nextRequest(activity, Intent.ACTION_GET_CONTENT, 41);

            shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(gif));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("您选择的不是有效的图片！", shadowOf(dialog).getMessage().toString());
            // The refusal dialog is dismissed before the next result, so later dialogs start
            // clean.
            dialog.dismiss();
            shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(png));
            assertSentPicture(page, 384, 640);
        }
    }

    private Activity open(Object[] screen) {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) screen[0];
        // Every screen gets the same url extra; only the WebView id differs.
        Intent intent = new Intent(app, type).putExtra("url", "https://www.shop.example/a.aspx");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JSInterface bridge(WebView page) {
        return (JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
    }

    private static IntentForResult nextRequest(Activity activity, String action, int requestCode) {
        // Idling first lets posted work run before the recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each read consumes one recorded request, so every call sees the next one.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    private static void assertSentPicture(WebView page, int width, int height) {
        String url = shadowOf(page).getLastLoadedUrl();
        String prefix = "javascript:photoCallBack('";
        // The URL itself is the failure message, so a mismatch shows what the page received.
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // The prefix and the closing two characters, a quote and a parenthesis, are stripped
        // before decoding.
        byte[] bytes = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width, sent.getWidth());
        assertEquals(height, sent.getHeight());
    }

    private Uri picture(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        // A file Uri pointing into the app's cache dir, given to the screen as the picked item's
        // data.
        return Uri.fromFile(file);
    }
}
