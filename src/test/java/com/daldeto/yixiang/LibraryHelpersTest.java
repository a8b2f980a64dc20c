/*
 * Checks several helpers against the framework under Robolectric. They cover the image pipeline's
 * main disk cache and the helpers that query it or copy pictures out of it, image download as png
 * or jpg, and a three-button dialog. They also cover appending exceptions to a per-day log file,
 * Base64 encoding of files and an exported callback screen. Tests that save pictures also check
 * the media scan broadcast that the save sends, read from the application's shadow.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.daldeto.yixiang.controller.RechargeActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.Base64Util;
import com.daldeto.yixiang.utils.EnvironmentUtil;
import com.daldeto.yixiang.utils.FrescoUtils;
import com.daldeto.yixiang.utils.MessageUtil;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.wxapi.WXEntryActivity;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 21: FrescoUtils disk cache, MessageUtil, MyExceptionUtil, Base64Util and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void cachedImageIsFoundAndCopiedOut() throws Exception {
        Uri cachedUri = Uri.parse("https://www.shop.example/img/goods-1.jpg");
        Uri otherUri = Uri.parse("https://www.shop.example/img/goods-2.jpg");
        final byte[] image = "jpeg bytes of goods 1".getBytes(StandardCharsets.UTF_8);
        // The bytes are stored under the same encoded cache key the pipeline derives from the
        // request, so the helpers find them as if they had been downloaded.
        ImagePipelineFactory.getInstance().getMainDiskStorageCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(cachedUri)),
                out -> out.write(image));

        assertTrue(FrescoUtils.isImageDownloaded(cachedUri));
        // A different uri gives a different key, so it is not found.
        assertFalse(FrescoUtils.isImageDownloaded(otherUri));
        assertArrayEquals(image, Files.readAllBytes(FrescoUtils.getCachedImageOnDisk(cachedUri).toPath()));

        Activity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);
        FrescoUtils.savePictureByCache(cachedUri, "goods-1.jpg", activity, anchor);
        // Saving a picture that is not cached writes no file, which is checked below.
        FrescoUtils.savePictureByCache(otherUri, "goods-2.jpg", activity, anchor);
        // Pictures copied from the cache go into the wznews folder under the SD pictures path.
        File saved = new File(EnvironmentUtil.SDCARD_PIC, "wznews/goods-1.jpg");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        assertFalse(new File(EnvironmentUtil.SDCARD_PIC, "wznews/goods-2.jpg").exists());
        // The first broadcast must be the media scan of the saved file's uri.
        Intent scan = shadowOf(TApplication.getinstance()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void downloadedImageIsSavedAsPngOrJpg() throws Exception {
        File source = new File(TApplication.getinstance().getCacheDir(), "goods.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A real 50 by 40 PNG is written so that decoding the saved file can check both its
            // format and its width.
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrescoUtils.SDCARD_PIC_DIR.mkdirs(); // the shared Pictures folder a device has
        Activity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        for (String type : new String[] {"png", "jpg"}) {
            FrescoUtils.downLoadImage(Uri.fromFile(source), "goods-" + type, type, activity, activity.findViewById(android.R.id.content));
            File saved = new File(FrescoUtils.IMG_DOWNLOAD_DIR, "goods-" + type + "." + type);
            // A save counts as finished once a scan broadcast for that exact file appears.
            TestSupport.idleUntil(() -> shadowOf(TApplication.getinstance()).getBroadcastIntents().stream()
                    .anyMatch(scan -> Uri.fromFile(saved).equals(scan.getData())));
            BitmapFactory.Options image = new BitmapFactory.Options();
            // Only the bounds and the type are decoded, not the pixels.
            image.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved.getPath(), image);
            // The type argument sets the encoding as well as the file extension.
            assertEquals(type.equals("png") ? "image/png" : "image/jpeg", image.outMimeType);
            assertEquals(50, image.outWidth);
        }
    }

    @Test
    public void dialogShowsOnlyTheButtonsThatHaveListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        // The neutral button is given a null listener, while the positive and negative buttons
        // share one listener.
        MessageUtil.showDialog(activity, "提示", "确定删除？", "确定", "取消", "稍后", listener, listener, null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定删除？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A button without a listener is still created but set to GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the positive click reached the listener, with which equal to BUTTON_POSITIVE.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
    }

    @Test
    public void exceptionsAreAppendedToTheLogFileOfTheDay() throws Exception {
        // Two calls on the same day must append to one file rather than overwrite it.
        MyExceptionUtil.exceptionPrintToFile(new IllegalStateException("printer lost"));
        MyExceptionUtil.exceptionPrintToFile(new IllegalArgumentException("bad order"));
        File dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "exception");
        // The file name is today's date as yyyy-MM-dd in the default time zone, followed by .txt.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String log = new String(Files.readAllBytes(new File(dir, day + ".txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: printer lost"));
        assertTrue(log.contains("java.lang.IllegalArgumentException: bad order"));
    }

    @Test
    public void fileBase64DecodesBackAndMissingFileGivesNull() throws Exception {
        // The bytes include zero, negative and newline values, and all of them must survive the
        // round trip.
        byte[] data = {0, -1, 10, 'j', 'p', 'g', -128, 127};
        File file = new File(TApplication.getinstance().getCacheDir(), "photo.bin");
        Files.write(file.toPath(), data);
        assertArrayEquals(data, Base64.decode(Base64Util.fileToBase64(file.getPath()), Base64.DEFAULT));
        // A missing file gives null rather than an exception.
        assertNull(Base64Util.fileToBase64(new File(file.getParent(), "none.bin").getPath()));
    }

    @Test
    public void weChatCallbackScreenIsExportedAndClosesAtOnce() {
        Intent callback = new Intent().setClassName(TApplication.getinstance(), "com.daldeto.yixiang.wxapi.WXEntryActivity");
        ResolveInfo info = TApplication.getinstance().getPackageManager().resolveActivity(callback, 0);
        // The screen is exported so that an app outside this one can start it with its callback.
        assertTrue(info.activityInfo.exported);
        // The activity finishes during setup without waiting for any input.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
    }
}
