/*
 * Shows the web page named by the "url" extra in a MyWebview and supplies that page with photos.
 * pickPhotoToMyPath starts the camera and pickLocalToMyPath starts a content picker.
 * onActivityResult then decodes the returned image and writes a scaled copy into the small-photo
 * folder. picToBase64AndUpdate hands that copy to the page as Base64 through a
 * javascript:photoCallBack call. The camera branch depends on photo_file and photo_file_uri, which
 * pickPhotoToMyPath sets before the capture starts. Both folders come from initPhotoDirs, which
 * onCreate runs only when the URL is non-empty.
 */
package com.daldeto.yixiang.controller;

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

public class ShopGoodsActionActivity extends MyBaseActivity implements ICanPickPhoto {
	private ImageView img_titleBar_leftBack;
	private TextView tv_titleBar_title;
	private MyWebview mywebview_shopgoodsaction;
	private LinearLayout ll_progressContainer;
	private ImageView img_loading;
	
	/**
	 * photo_dir receives full-size camera captures; photo_small_dir receives the scaled copies
	 * that are sent to the page.
	 */
	private File photo_dir;
	/**
	 * Set by pickPhotoToMyPath and read back when the camera result arrives; photo_file is nulled
	 * once the original capture is deleted.
	 */
	private File photo_file;
	private File photo_small_dir;
	private Uri photo_file_uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_shopgoods_action);
			String url = getIntent().getStringExtra("url");
			// A missing or empty URL finishes the activity before any view is bound, so every view
			// field stays null on this path.
			if(StringTools.strIsNull(url)){
				ToastUtil.showMsgLong(ShopGoodsActionActivity.this, "商品操作URL为空");
				finish();
			}else{
				this.setupViews();
				this.initMyWebviewSettingHelper();
				initMyWebview();
				mywebview_shopgoodsaction.loadUrl(url);
				this.addListener();
				// Folders are created only after the page has begun loading; if either cannot be
				// created, a toast is shown and the activity finishes.
				initPhotoDirs();
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	//初始化控件
	private void setupViews(){
		img_titleBar_leftBack = findViewById(R.id.img_titleBar_leftBack);
		tv_titleBar_title = findViewById(R.id.tv_titleBar_title);
		String titlebar_text = getIntent().getStringExtra("titlebar_text");
		if(StringTools.strIsNull(titlebar_text)){
			titlebar_text = "示例商城";
		}
		tv_titleBar_title.setText(titlebar_text);
		mywebview_shopgoodsaction = findViewById(R.id.mywebview_shopgoodsaction);
		ll_progressContainer = findViewById(R.id.ll_progressContainer);
		img_loading = findViewById(R.id.img_loading);
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		// The cast requires bg_loading_circle_frames to be a frame animation; the spinner keeps
		// running, and only its container's visibility changes later.
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}
	
	private void addListener(){
		
		//返回按钮点击
		img_titleBar_leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				ShopGoodsActionActivity.this.finish();
			}
		});

	}
	
	private void initMyWebviewSettingHelper(){
		MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
		myWebViewSettingHelper.context = ShopGoodsActionActivity.this;
		myWebViewSettingHelper.webview = mywebview_shopgoodsaction;
		// The helper is told not to install a chrome client, and initMyWebview then sets
		// BaseWebChromeClient itself.
		myWebViewSettingHelper.LoadChromeClient = false;
		// The progress container is visible while a page loads and hidden when loading finishes,
		// for the first URL and for later navigations alike.
		myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {
			@Override
			public void onWebviewStartLoading() {
				ll_progressContainer.setVisibility(View.VISIBLE);
			}
			@Override
			public void onWebviewFinishLoading() {
				ll_progressContainer.setVisibility(View.GONE);
			}
		});
		myWebViewSettingHelper.webviewInital(false, null,false);
	}
	
	//初始化WebChromeClient
	private void initMyWebview(){
		mywebview_shopgoodsaction.setWebChromeClient(new BaseWebChromeClient(ShopGoodsActionActivity.this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//42 为拍照
		if(requestCode == Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH){
			if(resultCode == RESULT_OK){
				//照相成功
				// The photo is read from the file the camera wrote, whether or not data came back too.
				if(photo_file != null && photo_file_uri != null){
					try {
						// The full bitmap is decoded only so its width and height can be compared.
						InputStream photo_stream = getContentResolver().openInputStream(photo_file_uri);
						Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
						photo_stream.close();
						Bitmap smallbitmap;
						// Landscape images pass SMALL_PIC_WIDTH first and portrait images swap the
						// bounds, so a 4000x3000 capture takes this branch and a 3000x4000 one
						// takes the else branch.
						if(bitmap.getWidth() > bitmap.getHeight()){
							smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
						}else{
							smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
						}
						if (smallbitmap == null){
							ToastUtil.showImageAndStringToast(getLayoutInflater(), ShopGoodsActionActivity.this, R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
							return;
						}
						// The scaled copy keeps the capture's name with a prefix, so "123.jpg"
						// becomes "small_123.jpg" in photo_small_dir.
						String small_pic_name = "small_" + photo_file.getName();
						File small_camera_file = new File(photo_small_dir, small_pic_name);
						BitmapUtils.save(smallbitmap, small_camera_file);
						String uploadpicPath = small_camera_file.getAbsolutePath();
						//将小图片更新到浏览器
						picToBase64AndUpdate(uploadpicPath);
						//将原图删除
						try{
							photo_file.delete();
							photo_file = null;
						}catch(Exception e){
							MyExceptionUtil.exceptionPrintStackTrack(e);
						}
						// Returning here skips the cancel toast; any exception above falls through
						// to it instead, so a decode or save failure is reported as a cancelled
						// capture.
						return;
					} catch (Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);
					}
				}
				//前面的步骤未能完成时来到这一句
				ToastUtil.showMsgShort(ShopGoodsActionActivity.this, "用户取消了拍摄");
			}
		}else if(requestCode == Const.REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH){
			//41 为从相册选择相片
			if(resultCode == RESULT_OK){
				// On RESULT_OK the returned Intent is expected to carry the picked content Uri.
				Uri uri = data.getData();
				MyLogUtils.mySystemOutPrintln("Image uri is: " + uri.toString());
				try{
			        String select_pic_path = GetLocalMediaUtil.getPath(ShopGoodsActionActivity.this, uri);
			        // The suffix test is case-sensitive and ignores the dot, so "a.JPG" and
			        // "a.jpeg" are rejected while "a.png" passes; a path that cannot be resolved
			        // is also rejected.
			        if(select_pic_path==null ||(!select_pic_path.endsWith("jpg") &&!select_pic_path.endsWith("png"))){
			        	//提示无效图片
			        	alertNotValidPic();
			        }else{
			        	//有效的图片
			    		String file_name = select_pic_path.substring(select_pic_path.lastIndexOf(File.separator) + 1);
			    		Bitmap bitmap;
						InputStream photo_stream = getContentResolver().openInputStream(uri);
						bitmap = BitmapFactory.decodeStream(photo_stream);
						photo_stream.close();
						Bitmap smallbitmap;
						if(bitmap.getWidth() > bitmap.getHeight()){
							smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
						}else{
							smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
						}
						if (smallbitmap == null){
							ToastUtil.showImageAndStringToast(getLayoutInflater(), ShopGoodsActionActivity.this, R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
						}else{
							// The name after the last separator gets the same prefix, so
							// "/sdcard/DCIM/a.png" becomes "small_a.png"; unlike a camera capture,
							// the picked original is not deleted.
							String small_pic_name = "small_" + file_name;
							File small_camera_file = new File(photo_small_dir, small_pic_name);
							BitmapUtils.save(smallbitmap, small_camera_file);
							String uploadpicPath = small_camera_file.getAbsolutePath();
							picToBase64AndUpdate(uploadpicPath);
						}
			        }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first steps through the web view's history and consumes the event; the activity
	    // closes only when there is no page to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
	          if(mywebview_shopgoodsaction.canGoBack()){
	    	  	mywebview_shopgoodsaction.goBack();
	    	  	return false;
	          }else{
	        	  return super.onKeyDown(keyCode, event);
	          }
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void initPhotoDirs(){
		photo_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "userphoto");
		photo_small_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "usersmallphoto");
		try{
			// mkdirs returns false when the folder already exists, so isDirectory tells an
			// existing folder apart from a real failure.
			if (!photo_dir.mkdirs() && !photo_dir.isDirectory()) {
				throw new IOException();
			}
			if (!photo_small_dir.mkdirs() && !photo_small_dir.isDirectory()) {
				throw new IOException();
			}
		}catch (java.io.IOException ioe) {
			ToastUtil.showImageAndStringToast(getLayoutInflater(), ShopGoodsActionActivity.this, R.drawable.toast_failed, "建立用户图片文件夹失败！", Toast.LENGTH_SHORT);
			MyExceptionUtil.exceptionPrintStackTrack(ioe);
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
      // Each capture gets a fresh file named by the current millisecond, for example "123.jpg", so
      // an earlier capture's fields are never reused.
      photo_file = null;
      photo_file_uri = null;
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      String pic_name = System.currentTimeMillis() + ".jpg";
      photo_file = new File(photo_dir, pic_name);
      // The file Uri goes to the camera through EXTRA_OUTPUT, and the result handler reads the
      // image back from this same Uri.
      photo_file_uri = Uri.fromFile(photo_file);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_file_uri);
      startActivityForResult(intent, Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH);
	}
	
	private void alertNotValidPic(){
		final Dialog dialog = new AlertDialog.Builder(ShopGoodsActionActivity.this).setTitle("提示").setMessage("您选择的不是有效的图片！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
			dialog.show();
	}
	
	private void picToBase64AndUpdate(String uploadpicPath){
		try {
			String photobase64 = Base64Util.fileToBase64(uploadpicPath);
			// The Base64 text is placed inside single quotes in a javascript: URL, so loading it
			// calls the page's photoCallBack function with the image data.
			String uploadPhotoLoadUrl = "javascript:photoCallBack('"+photobase64+"')";
			MyLogUtils.i("views", "uploadPhotoLoadUrl:"+uploadPhotoLoadUrl);
			mywebview_shopgoodsaction.loadUrl(uploadPhotoLoadUrl);
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
			// Any failure while encoding or loading cancels the hand-off to the page and is
			// reported with a failure toast.
			ToastUtil.showImageAndStringToast(getLayoutInflater(), ShopGoodsActionActivity.this, R.drawable.toast_failed, "对照片对象进行编码失败！已取消", Toast.LENGTH_SHORT);
		}
	}

}
