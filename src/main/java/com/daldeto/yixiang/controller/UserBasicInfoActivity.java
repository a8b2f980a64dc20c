/*
 * Shows a user-info web page in a WebView and passes it a profile photo taken with the camera or
 * picked from the gallery. The ICanPickPhoto callbacks launch the camera or a content picker.
 * onActivityResult then downscales the chosen image, saves it under photo_small_dir, and
 * picToBase64AndUpdate hands it to the page as Base64 by loading a javascript: URL that calls
 * photoCallBack. photo_file and photo_file_uri carry the camera target from pickPhotoToMyPath to
 * the result callback. The directories are created by initPhotoDirs in onCreate before any pick
 * can happen.
 */
package com.daldeto.yixiang.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UserBasicInfoActivity extends MyBaseActivity implements ICanPickPhoto{
    private MyWebview mywebview_userinfo;
    private ImageView img_btn_left_back;
    private TextView tv_title_bar_toptitle;

    /**
     * Directory the camera writes full-size photos into; created or verified by initPhotoDirs.
     */
    private File photo_dir;
    /**
     * Pending camera target: set by pickPhotoToMyPath, read in onActivityResult, and nulled only
     * after a successful encode, so a later camera result with no new pick reaches the "cancelled"
     * toast.
     */
    private File photo_file;
    private Uri photo_file_uri;

    /**
     * Receives the downscaled copies, each named "small_" plus the source file name, for example
     * 123.jpg becomes small_123.jpg; only files here are encoded and sent to the page.
     */
    private File photo_small_dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        初始界面
        setContentView(R.layout.activity_userinfo);
        String url = "https://www.shop.example/source/default/app/userinfo.aspx";
        // setupViews must come first, because the setting helper and the chrome client both take
        // mywebview_userinfo and would otherwise get null.
        setupViews();
        // The helper runs with LoadChromeClient set to false, and initMyWebview then installs
        // BaseWebChromeClient, so that client is the last one set on the view.
        initMyWebviewSettingHelper();
        initMyWebview();
        mywebview_userinfo.loadUrl(url);
        addListener();
        // Runs after the page load has started; if a directory cannot be made, it finishes the
        // activity.
        initPhotoDirs();
    }
    private void setupViews(){
        img_btn_left_back  = findViewById(R.id.img_btn_left_back);
        tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);
        // The caller may supply the title in the "titlebar_text" extra; when strIsNull reports it
        // missing, the fixed default title is shown instead.
        String titlebar_text = getIntent().getStringExtra("titlebar_text");
        if(StringTools.strIsNull(titlebar_text)){
            titlebar_text = "亿象城农超";
        }
        tv_title_bar_toptitle.setText(titlebar_text);
        mywebview_userinfo    = findViewById(R.id.mywebview_userinfo);
    }
    private void addListener(){
        img_btn_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initMyWebviewSettingHelper(){
        MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
        myWebViewSettingHelper.context = this;
        myWebViewSettingHelper.webview = mywebview_userinfo;
        myWebViewSettingHelper.LoadChromeClient = false;
        myWebViewSettingHelper.webviewInital(false,null,false);
    }
    private void initMyWebview(){
        mywebview_userinfo.setWebChromeClient(new BaseWebChromeClient(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera result: a result code other than RESULT_OK shows nothing at all.
        if(requestCode == Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH){      //相机拍照返回
            if(resultCode == RESULT_OK){
                // The photo is read from the file the camera wrote to (EXTRA_OUTPUT), whether or
                // not a data intent comes back too. Without a pending file, and after any
                // exception, control reaches the "cancelled" toast below.
                if(photo_file != null && photo_file_uri != null){
                    try {
                        InputStream photo_stream = getContentResolver().openInputStream(photo_file_uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
                        photo_stream.close();
                        Bitmap smallbitmap;
                        // The full bitmap is decoded only to compare its sides; the target box
                        // follows its orientation, so a 4000x3000 shot gets (SMALL_PIC_WIDTH,
                        // SMALL_PIC_HEIGHT) and a 3000x4000 shot gets the pair swapped.
                        if(bitmap.getWidth() > bitmap.getHeight()){
                            smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
                        }else{
                            smallbitmap = BitmapUtils.getSmallBitmap(photo_file.getAbsolutePath(), Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
                        }
                        // A failed downscale returns early, which leaves the full-size photo on
                        // disk and photo_file still set.
                        if(smallbitmap == null){
                            ToastUtil.showImageAndStringToast(getLayoutInflater(), UserBasicInfoActivity.this, R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
                            return;
                        }
                        String small_pic_name = "small_" + photo_file.getName();
                        File small_camera_file = new File(photo_small_dir, small_pic_name);
                        BitmapUtils.save(smallbitmap, small_camera_file);
                        String uploadpicPath = small_camera_file.getAbsolutePath();
                        picToBase64AndUpdate(uploadpicPath);
                        // The full-size original is removed only after the small copy has been
                        // handed to the page.
                        try {
                            photo_file.delete();
                            photo_file = null;
                        } catch (Exception e2) {
                            MyExceptionUtil.exceptionPrintStackTrack(e2);
                        }
                        // Returning here skips the "cancelled" toast below, which is meant only
                        // for the fallthrough cases.
                        return;
                    } catch (Exception e){
                        MyExceptionUtil.exceptionPrintStackTrack(e);
                    }
                }
                ToastUtil.showMsgShort(UserBasicInfoActivity.this, "用户取消了拍摄");
            }
        }else if(requestCode == Const.REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH){    //本地相册选择返回
            if(resultCode == RESULT_OK) {
                // Gallery result: the picked content URI comes in the intent's data.
                Uri uri = intent.getData();
                MyLogUtils.mySystemOutPrintln("Image uri is: "+uri.toString());
                try {
                    // The URI is resolved to a file path because the downscaler reads from a path.
                    // A null path, or one not ending in the exact text "jpg" or "png" (so "a.JPG"
                    // fails), opens the invalid-picture dialog.
                    String select_pic_path = GetLocalMediaUtil.getPath(this, uri);
                    if(select_pic_path != null && (select_pic_path.endsWith("jpg") || select_pic_path.endsWith("png"))) {
                        // Takes the text after the last separator, so "/sdcard/DCIM/a.jpg" gives
                        // "a.jpg" and the small copy is "small_a.jpg".
                        String file_name = select_pic_path.substring(select_pic_path.lastIndexOf(File.separator) + 1);
                        InputStream photo_stream = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
                        photo_stream.close();
                        Bitmap smallbitmap;
                        if(bitmap.getWidth() > bitmap.getHeight()){
                            smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_WIDTH, Const.SMALL_PIC_HEIGHT);
                        }else{
                            smallbitmap = BitmapUtils.getSmallBitmap(select_pic_path, Const.SMALL_PIC_HEIGHT, Const.SMALL_PIC_WIDTH);
                        }
                        if(smallbitmap == null){
                            ToastUtil.showImageAndStringToast(getLayoutInflater(), UserBasicInfoActivity.this, R.drawable.toast_failed, "照片压缩失败！取消发送", Toast.LENGTH_SHORT);
                            return;
                        }
                        String small_pic_name = "small_" + file_name;
                        File small_camera_file = new File(photo_small_dir, small_pic_name);
                        BitmapUtils.save(smallbitmap, small_camera_file);
                        String uploadpicPath = small_camera_file.getAbsolutePath();
                        picToBase64AndUpdate(uploadpicPath);
                    }else{
                        alertNotValidPic();
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //    返回键优先让webview后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumeEvent = false;
        // Only a back-key press is intercepted: while the page has history, it steps back in the
        // WebView instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mywebview_userinfo.canGoBack()){
                mywebview_userinfo.goBack();
            }else{
                consumeEvent = super.onKeyDown(keyCode, event);
            }
        }else{
            consumeEvent = super.onKeyDown(keyCode, event);
        }
        return consumeEvent;
    }

    private void initPhotoDirs(){
        photo_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "userphoto");
        photo_small_dir = EnvironmentUtil.getMyFileDir(TApplication.getinstance(), "usersmallphoto");
        try{
            // mkdirs returns false both on failure and when the directory already exists, so
            // isDirectory tells the two apart; only a real failure raises the IOException.
            if (!photo_dir.mkdirs() && !photo_dir.isDirectory()) {
                throw new IOException();
            }
            if (!photo_small_dir.mkdirs() && !photo_small_dir.isDirectory()) {
                throw new IOException();
            }
        }catch (IOException ioe){
            // Without the directories no picked photo could be saved, so the screen shows an error
            // and closes.
            ToastUtil.showImageAndStringToast(getLayoutInflater(), UserBasicInfoActivity.this, R.drawable.toast_failed, "建立用户图片文件夹失败！", Toast.LENGTH_SHORT);
            MyExceptionUtil.exceptionPrintStackTrack(ioe);
            this.finish();
        }
    }
    //    实现ICanPickPhoto接口的回调方法，从本地相册选择图片
    @Override
    public void pickLocalToMyPath() {
        Intent intent = new Intent();
        // Any image type may be picked; the extension check in onActivityResult narrows it to jpg
        // and png.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, Const.REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH);
    }
    //    实现ICanPickPhoto接口的回调方法，调用相机拍摄照片
    @Override
    public void pickPhotoToMyPath(){
        // Clears any earlier target, then names the new file from the current time in milliseconds
        // (for example 123.jpg). Its file URI goes to the camera as EXTRA_OUTPUT, so the photo is
        // written there and read back through the same fields.
        photo_file = null;
        photo_file_uri = null;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String pic_name = System.currentTimeMillis() + ".jpg";
        photo_file = new File(photo_dir, pic_name);
        photo_file_uri = Uri.fromFile(photo_file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_file_uri);
        startActivityForResult(intent, Const.REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH);
    }
    //    提示选择出来的图片是不符合选择标准的
    private void alertNotValidPic(){
        Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }
    //    将图片编码为Base64并交给页面的photoCallBack处理
    private void picToBase64AndUpdate(String uploadpicPath){
        try {
            // The whole small file is encoded and inlined as a single-quoted string argument to
            // photoCallBack; any failure in encoding or loading shows a failure toast instead.
            String photobase64 = Base64Util.fileToBase64(uploadpicPath);
            String loadUrl = "javascript:photoCallBack('"+photobase64+"')";
            MyLogUtils.i("views","uploadPhotoLoadUrl:"+loadUrl);
            mywebview_userinfo.loadUrl(loadUrl);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
            ToastUtil.showImageAndStringToast(getLayoutInflater(), UserBasicInfoActivity.this, R.drawable.toast_failed, "对照片对象进行编码失败！已取消", Toast.LENGTH_SHORT);
        }
    }
}
