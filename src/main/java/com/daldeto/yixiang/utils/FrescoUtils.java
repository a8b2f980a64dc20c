/*
 * Adds helpers around the Fresco image pipeline for saving pictures to external storage. One path
 * copies an image straight from Fresco's disk caches, looking it up by the encoded cache key of a
 * request built from the Uri. The other fetches a decoded Bitmap and re-encodes it as PNG or JPEG.
 * Both paths save under a "wznews" folder in the Pictures directory. After saving, each path tells
 * the media scanner about the new file and reports the result through a snackbar.
 */
package com.daldeto.yixiang.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description: 对于Fresco的功能封装补充
 *
 */

public class FrescoUtils {
	/**
	 * These paths are resolved once, when the class is first loaded. IMG_DOWNLOAD_DIR ends up as
	 * external storage, then Pictures, then wznews.
	 */
	public static File SDCARD = Environment.getExternalStorageDirectory();
	public static File SDCARD_PIC_DIR = new File(SDCARD,Environment.DIRECTORY_PICTURES);
	public static File IMG_DOWNLOAD_DIR = new File(SDCARD_PIC_DIR,"wznews");

	/**
	 * 通过Fresco的缓存保存图片到SD卡上
	 * @param picUri
	 * @param contextActivity
	 * @param snackbarAnchorView
	 * @param downloadFileName
	 */
	public static void savePictureByCache(Uri picUri, String downloadFileName, Activity contextActivity, View snackbarAnchorView) {
		// mkdir creates only the last directory level, so the Pictures directory must already
		// exist.
		if (!IMG_DOWNLOAD_DIR.exists()) {
			IMG_DOWNLOAD_DIR.mkdir();
		}

		// If the image is in neither disk cache, the result is null and nothing is saved or shown.
		File file = getCachedImageOnDisk(picUri);
		if (file != null) {
			File downloadFile = new File(EnvironmentUtil.SDCARD_PIC.getAbsolutePath() + File.separator + "wznews" + File.separator + downloadFileName);
			try {
				FileInputStream fis = new FileInputStream(file);
				StreamUtils.saveFile(fis,downloadFile);
				SnackbarUtil.show(snackbarAnchorView, "文件已经保存到: " + IMG_DOWNLOAD_DIR.getAbsolutePath(), Toast.LENGTH_LONG);

				//刷新
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(downloadFile);
				intent.setData(uri);
				contextActivity.sendBroadcast(intent);
			} catch (Exception e) {
				MyExceptionUtil.exceptionPrintStackTrack(e);
				SnackbarUtil.show(snackbarAnchorView, "文件下载失败！", Toast.LENGTH_LONG);
			}
		}
	}


	/**
	 * 判断该图片是否已经下载到本地缓存了
	 */
	public static boolean isImageDownloaded(final Uri loadUri) {
		boolean result = false;
		if (loadUri != null) {
			// The cache key comes from the pipeline's default key factory, so it matches entries
			// that pipeline wrote for the same Uri. Both the main cache and the small-image cache
			// are checked.
			CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(loadUri));
			if (ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(cacheKey)
					|| ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().hasKey(cacheKey)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取该图片缓存的磁盘文件：
	 */
	public static File getCachedImageOnDisk(final Uri loadUri) {
		File localFile = null;
		if (loadUri != null) {
			CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(loadUri));
			// The main cache is tried first. The small-image cache is used only when the main
			// cache lacks the key.
			if (ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(cacheKey)) {
				BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
				// The cast assumes the disk cache stores entries as files, which lets the file be
				// copied directly.
				localFile = ((FileBinaryResource)resource).getFile();
			} else if (ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().hasKey(cacheKey)) {
				BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().getResource(cacheKey);
				localFile = ((FileBinaryResource)resource).getFile();
			}
		}
		return localFile;
	}


	/**
	 * 通过下载Bitmap的方式保存图片：
	 * @param uri
	 * @param file_prefix
	 * @param fileExtensionName
	 * @param contextActivity
	 * @param snackbarAnchorView
	 */
	public static void downLoadImage(Uri uri, final String file_prefix, final String fileExtensionName, final Activity contextActivity, final View snackbarAnchorView) {
		// This goes through the network and memory pipeline and waits for a decoded Bitmap. It
		// does not rely on the disk cache.
		ImageRequest imageRequest =
				ImageRequestBuilder.newBuilderWithSource(uri)
						.setProgressiveRenderingEnabled(true)
						.build();

		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, contextActivity);
		// CallerThreadExecutor runs these callbacks on whichever thread delivers the result.
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(Bitmap bitmap) {
				// When there is no bitmap, the data source is closed here and the method returns
				// early, because the finally block below is never reached.
				if (bitmap == null) {
					SnackbarUtil.show(snackbarAnchorView, "图片下载失败！", Toast.LENGTH_LONG);
					dataSource.close();
					return;
				}
				try {
					if (!IMG_DOWNLOAD_DIR.exists()) {
						IMG_DOWNLOAD_DIR.mkdir();
					}

					// The check is a substring match on the lowercased text. Both "PNG" and
					// "image/png" give a .png file; anything else is saved as .jpg.
					if (fileExtensionName.toLowerCase().contains("png")) {
						String fileName = file_prefix + ".png";
						File downloadFile = new File(IMG_DOWNLOAD_DIR, fileName);

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(downloadFile);
							assert (bitmap != null);
							// PNG is lossless, so the quality value of 100 has no effect here.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();

							SnackbarUtil.show(snackbarAnchorView, "图片已经保存到: " + IMG_DOWNLOAD_DIR.getAbsolutePath(), Toast.LENGTH_LONG);

							//刷新
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(downloadFile);
							intent.setData(uri);
							contextActivity.sendBroadcast(intent);
						} catch (IOException e) {
							e.printStackTrace();
							SnackbarUtil.show(snackbarAnchorView, "图片保存到手机时失败！ ", Toast.LENGTH_LONG);
						}
					} else {
						String fileName = file_prefix + ".jpg";
						File downloadFile = new File(IMG_DOWNLOAD_DIR, fileName);

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(downloadFile);
							assert (bitmap != null);
							// JPEG at quality 100 is still lossy, and any transparency in the
							// bitmap is lost.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
							SnackbarUtil.show(snackbarAnchorView, "图片已经保存到: " + IMG_DOWNLOAD_DIR.getAbsolutePath(), Toast.LENGTH_LONG);
							//刷新
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(downloadFile);
							intent.setData(uri);
							contextActivity.sendBroadcast(intent);
						} catch (IOException e) {
							e.printStackTrace();
							SnackbarUtil.show(snackbarAnchorView, "图片保存到手机时失败！ ", Toast.LENGTH_LONG);
						}
					}
				}finally {
					// Closing releases the pipeline's reference to the bitmap. The bitmap must not
					// be used after this callback returns.
					dataSource.close();
				}
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				// On failure the source is closed with no message to the user.
				dataSource.close();
			}

		}, CallerThreadExecutor.getInstance());
	}
}
