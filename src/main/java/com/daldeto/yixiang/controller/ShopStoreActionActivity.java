/*
 * Shows a web page whose address comes from the "url" extra and sends photos to that page as
 * Base64. pickPhotoToMyPath and pickLocalToMyPath start the camera or a content picker. Camera
 * results are found through photo_file and photo_file_uri, which are set before the camera starts.
 * onActivityResult scales the image by its orientation and saves the copy in photo_small_dir.
 * picToBase64AndUpdate then passes the saved copy to the page's photoCallBack script. onCreate
 * must finish initPhotoDirs before any pick, because both result paths write into those
 * directories.
 */
package com.daldeto.yixiang.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.controller.imp.ICanPickPhoto;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.Base64Util;
import com.daldeto.yixiang.utils.BitmapUtils;
import com.daldeto.yixiang.utils.Const;
import com.daldeto.yixiang.utils.EnvironmentUtil;
import com.daldeto.yixiang.utils.GetLocalMediaUtil;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShopStoreActionActivity extends MyBaseActivity implements ICanPickPhoto {
	private ImageView img_titleBar_leftBack;
	private TextView tv_titleBar_title;
	private MyWebview mywebview_shopstore_action;
	private LinearLayout ll_progressContainer;
	private ImageView img_loading;

	/**
	 * Set by pickPhotoToMyPath and read in onActivityResult. It is nulled after a camera photo is
	 * handled, so a later OK result without a new capture falls through to the cancel toast.
	 */
	private File photo_file = null;
	private File photo_dir = null;
	private File photo_small_dir = null;
	private Uri photo_file_uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_shopstore_action);

			String url = getIntent().getStringExtra("url");
			if (StringTools.strIsNull(url)) {
				ToastUtil.showMsgLong(this, "商品操作URL为空");
				finish();
			} else {
				// setupViews has to run before the helper is set up, because the helper takes the
				// web view field and its loading callbacks use ll_progressContainer.
				setupViews();
				initMyWebviewSettingHelper();
				initMyWebview();
				mywebview_shopstore_action.loadUrl(url);
				addListener();
				// The directories are made here, after the page load has started. If they cannot
				// be made, the activity finishes.
				initPhotoDirs();
			}

		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	private void setupViews() {
		img_titleBar_leftBack = findViewById(R.id.img_titleBar_leftBack);
		tv_titleBar_title = findViewById(R.id.tv_titleBar_title);
		String titlebar_text = getIntent().getStringExtra("titlebar_text");
		if (StringTools.strIsNull(titlebar_text)) {
			titlebar_text = "示例商城";
		}
		tv_titleBar_title.setText(titlebar_text);
		mywebview_shopstore_action = findViewById(R.id.mywebview_shopstore_action);
		ll_progressContainer = findViewById(R.id.ll_progressContainer);
		img_loading = findViewById(R.id.img_loading);
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}

	private void addListener() {
		img_titleBar_leftBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initMyWebviewSettingHelper() {
		MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
		myWebViewSettingHelper.context = this;
		myWebViewSettingHelper.webview = mywebview_shopstore_action;
		myWebViewSettingHelper.LoadChromeClient = false;//本类里配置了BaseWebChromeClient
		myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {

			@Override
			public void onWebviewStartLoading() {
				// The spinner container is shown while a page loads and hidden once it finishes.
				// The frame animation itself was started in setupViews.
				ll_progressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onWebviewFinishLoading() {
				ll_progressContainer.setVisibility(View.GONE);
			}
		});

		myWebViewSettingHelper.webviewInital(false, null, false);
	}

	private void initMyWebview() {
		mywebview_shopstore_action.setWebChromeClient(new BaseWebChromeClient(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH) {
			//处理拍摄照片
			if (resultCode == Activity.RESULT_OK) {
				//Activity.RESULT_OK，resultCode固定为-1
				if (photo_file != null && photo_file_uri != null) {
					//照片存入指定uri而非data中，data的bundle是关于照片缩略图信息
					// so the photo is read from the uri whether or not intent is null.
					try {
						InputStream photo_stream = getContentResolver().openInputStream(photo_file_uri);
						// The full image is decoded only to compare its width and height. The
						// scaled copy is read again from the file path.
						Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
						photo_stream.close();
						Bitmap smallbitmap;
						// A landscape image, wider than tall, gets bounds (SMALL_PIC_WIDTH,
						// SMALL_PIC_HEIGHT). Portrait or square images get the two swapped, so the
						// bounds follow the photo's orientation.
						if (bitmap.getWidth() > bitmap.getHeight()) {
							//横向照片
							smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
						} else {
							smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
						}
						if (smallbitmap == null) {
							ToastUtil.showImageAndStringToast(getLayoutInflater(), this,
									R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
							return;
						}

						//帮助改名，同时--如果启用了压缩可以--起到辨别作用，区分大图小图
						String small_pic_name = "small_" + photo_file.getName();
						// For example, 12345.jpg in photo_dir is saved as small_12345.jpg in
						// photo_small_dir. A later capture with the same name replaces that file.
						File small_camera_file = new File(photo_small_dir, small_pic_name);
						BitmapUtils.save(smallbitmap, small_camera_file);
						String uploadpicPath = small_camera_file.getAbsolutePath();//压缩后的路径
						picToBase64AndUpdate(uploadpicPath);
						//删除原照片
						try {
							// The full-size photo is deleted only after its scaled copy has been
							// handed to the page.
							photo_file.delete();
							photo_file = null;
						} catch (Exception e) {
							MyExceptionUtil.exceptionPrintStackTrack(e);
						}
						return;
					} catch (Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);

					}
				}
				// Reached when the camera returned OK with no pending file, or after processing
				// threw.
				ToastUtil.showMsgShort(this, "用户取消了拍摄");

			}

		} else if (requestCode == Const.REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH) {
			//本地字段返回成功
			if (resultCode == Activity.RESULT_OK) {
				// For a picker result, the chosen image is identified by the returned intent's
				// data URI.
				Uri uri = intent.getData();
				MyLogUtils.mySystemOutPrintln("Image uri is: " + uri.toString());
				try {
					String select_pic_path = GetLocalMediaUtil.getPath(this, uri);
					// The check is case-sensitive and looks only at the path's ending. For
					// example, "/x/a.png" passes, while "/x/a.jpeg" and "/x/A.JPG" go to
					// alertNotValidPic.
					if (select_pic_path != null && (select_pic_path.endsWith("jpg") || select_pic_path.endsWith("png"))) {
						// Keeps the text after the last separator, so "/sdcard/DCIM/a.png" gives
						// "a.png". The scaled copy is named from this.
						String file_name = select_pic_path.substring(select_pic_path.lastIndexOf(File.separator) + 1);
						InputStream photo_stream = getContentResolver().openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
						photo_stream.close();
						Bitmap smallbitmap;
						if (bitmap.getWidth() > bitmap.getHeight()) {
							//横向照片
							smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
						} else {
							smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
						}
						if (smallbitmap == null) {
							ToastUtil.showImageAndStringToast(getLayoutInflater(), this,
									R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
							return;
						}

						//帮助改名，同时--如果启用了压缩可以--起到辨别作用，区分大图小图
						String small_pic_name = "small_" + file_name;
						File small_camera_file = new File(photo_small_dir, small_pic_name);
						BitmapUtils.save(smallbitmap, small_camera_file);
						String uploadpicPath = small_camera_file.getAbsolutePath();//压缩后的路径
						picToBase64AndUpdate(uploadpicPath);
					} else {
						alertNotValidPic();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back key-down events are handled here. If the page has history, it steps back
		// inside the web view and returns false. Otherwise the default handling runs, which can
		// close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mywebview_shopstore_action.canGoBack()) {
				mywebview_shopstore_action.goBack();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initPhotoDirs() {
		// Camera originals go in "userphoto" and scaled copies in "usersmallphoto", both from the
		// application's file directory.
		photo_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "userphoto");
		photo_small_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "usersmallphoto");
		try {
			//建立文件夹成功或已经建立（返回false为建立失败，但已经建立 ||（）为或的逻辑）
			if (!(photo_dir.mkdirs() || photo_dir.isDirectory())) {
				throw new IOException();
			} else {
				if (!(photo_small_dir.mkdirs() || photo_small_dir.isDirectory())) {
					throw new IOException();
				}
			}
		} catch (IOException ioe) {
			ToastUtil.showImageAndStringToast(getLayoutInflater(), this,
					R.drawable.toast_failed, "建立用户图片文件夹失败！", Toast.LENGTH_SHORT);
			MyExceptionUtil.exceptionPrintStackTrack(ioe);
			// The activity closes because both photo paths need these directories.
			finish();
		}
	}

	@Override
	public void pickLocalToMyPath() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, Const.REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH);
	}

	@Override
	public void pickPhotoToMyPath() {
		// Any earlier capture target is dropped before a new one is made, so a result only ever
		// refers to the most recent launch.
		photo_file = null;
		photo_file_uri = null;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named from the current time in milliseconds, for example 12345.jpg.
		String pic_name = System.currentTimeMillis() + ".jpg";
		photo_file = new File(photo_dir, pic_name);
		photo_file_uri = Uri.fromFile(photo_file);
		// The file URI is passed as EXTRA_OUTPUT so the camera writes the full photo there.
		// onActivityResult reads it back from photo_file_uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_file_uri);
		startActivityForResult(intent, Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH);
	}

	private void alertNotValidPic() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
				"您选择的不是有效的图片！").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	private void picToBase64AndUpdate(String uploadpicPath) {
		try {
			String photobase64 = Base64Util.fileToBase64(uploadpicPath);
			// The Base64 text sits inside a single-quoted script string, and loading a
			// "javascript:" URL calls the page's photoCallBack with it.
			String loadUrl = "javascript:photoCallBack('" + photobase64 + "')";
			MyLogUtils.i("views", "uploadPhotoLoadUrl:" + loadUrl);
			mywebview_shopstore_action.loadUrl(loadUrl);
		} catch (Exception e) {
			// Encoding or loading failures are logged and reported with a toast. Nothing is
			// retried.
			MyExceptionUtil.exceptionPrintStackTrack(e);
			ToastUtil.showImageAndStringToast(getLayoutInflater(), this,
					R.drawable.toast_failed, "对照片对象进行编码失败！已取消", Toast.LENGTH_SHORT);
		}
	}

}
