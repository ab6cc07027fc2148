/*
 * Shows a portrait camera preview for photographing a receipt; tapping the poster image takes a
 * JPEG, rotates it upright, saves it to a fixed file and uploads it for points. Surface callbacks
 * drive the camera's lifetime: surfaceCreated opens it and starts the preview, surfaceChanged
 * autofocuses and on success runs initCamera again, and surfaceDestroyed releases it. Every path
 * shares the myCamera field, which stopCamera sets back to null so the camera can be reopened.
 * While the upload runs, a cancelable loading dialog is shown. A result code of 1 shows an alert
 * whose button finishes the activity, while a different code, a network error or a cancel restarts
 * the preview so the user can retake the photo.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.micode.Micode;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level 14 is the platform level from which setDisplayOrientation may be called while the preview
 * is already running, which initCamera does.
 */
@TargetApi(14)
public class MallVipPointsPicturesActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PreviewCallback {

    private SurfaceView mySurfaceView;
    private Header header;
    private TextView qrSelect;
    /**
     * The open camera, or null after stopCamera; surfaceCreated only opens a new one while this is
     * null.
     */
    Camera myCamera;
    SurfaceHolder mySurfaceHolder;
    private Camera.AutoFocusCallback myAutoFocusCallback = null;
    private Micode engineA;
    /**
     * Directory and file name passed together to ImageUtil.saveBitmap and util.uploadImg, so each
     * capture overwrites the same file before it is sent.
     */
    private String pathName = "/Brinotra/img";
    private String imageName = "points.jpg";
    private LoadingDialog dialog;
    private ImageButton lamp;
    /**
     * Torch state toggled by the lamp button: 0 means off, 1 means on, so it never leaves that
     * range.
     */
    private int flashState = 0;
    private ImageView posterBg;

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        public void onShutter() {
        }
    };

    Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Decodes the JPEG as RGB_565 (2 bytes per pixel) to halve memory against ARGB_8888. It then
     * rotates the image by 90 degrees so the landscape sensor frame matches the portrait preview;
     * for example, 640x480 becomes 480x640. The rotated copy is a separate bitmap and is saved
     * synchronously inside uploadImg, so the decoded source can be recycled afterwards.
     */
    Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            Matrix matrix = new Matrix();
            matrix.preRotate(90);
            Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            uploadImg(bitmap);
            b.recycle();
        }
    };

    int pictureCount = 0;
    private ImageUtil util;

    /**
     * Only the view wiring happens here; the camera is opened later, when the surface reports it
     * was created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_points_pictures);
        util = new ImageUtil();
        init();
    }

    /**
     * Clears the preview callback before stopping so no frame reaches a released camera, then
     * nulls the field so the next surfaceCreated reopens it; calling it with no camera does
     * nothing.
     */
    private void stopCamera() {
        if (myCamera != null) {
            myCamera.setPreviewCallback(null);
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    /**
     * Registers this activity as surface callback so camera open and release follow the surface
     * lifetime; the push-buffers type is what camera preview needs on older platform levels.
     */
    private void init() {
        this.engineA = new Micode();
        this.mySurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        this.qrSelect = (TextView) findViewById(R.id.qr_select);
        this.lamp = (ImageButton) findViewById(R.id.lamp);
        this.header = (Header)findViewById(R.id.header);
        this.posterBg= (ImageView)findViewById(R.id.poster_bg);
        header.setHeaderText("拍照积分");
        this.mySurfaceHolder = mySurfaceView.getHolder();
        this.mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.mySurfaceHolder.addCallback(this);
        //注册回调函数
        qrSelect.setOnClickListener(this);
        lamp.setOnClickListener(this);
        posterBg.setOnClickListener(this);
        header.setLeftClickListener(this);
    }

    /**
     * Chooses a picture size of at least 640x480 and applies it with continuous focus, then starts
     * the preview in portrait with error and preview callbacks attached; it does nothing when no
     * camera is open.
     */
    public void initCamera() {
        if (myCamera != null) {
            int PictureWidth = 320;
            int PictureHeight = 480;
            int PreviewWidth = 320;
            int PreviewHeight = 480;
            int firstPreviewWidth = 480;
            int fristPreviewHeight = 320;
            List<Camera.Size> pictureSizelist = myCamera.getParameters().getSupportedPictureSizes();
            List<Camera.Size> previewSizelist = myCamera.getParameters().getSupportedPreviewSizes();
            int i;
            Camera.Size size;
            // Ends with the last supported preview size, replaced by the first when the last is
            // narrower; for a list starting at 1920x1080 and ending at 176x144 this yields
            // 1920x1080.
            for (i = 0; i < previewSizelist.size(); i++) {
                size = previewSizelist.get(i);
                if (i == 0) {
                    firstPreviewWidth = size.width;
                    fristPreviewHeight = size.height;
                } else {
                    PreviewWidth = size.width;
                    PreviewHeight = size.height;
                }
            }

            if (PreviewWidth < firstPreviewWidth) {
                PreviewWidth = firstPreviewWidth;
                PreviewHeight = fristPreviewHeight;
            }

            /* 比较拍照尺寸大小  */
            int type = 0;
            // type records the sort direction of the list from the last pair of neighbouring sizes
            // whose widths differ: 1 ascending, -1 descending, 0 when there is a single entry or
            // all widths are equal, in which case the first size is kept.
            for (i = 0; i < pictureSizelist.size(); i++) {
                size = pictureSizelist.get(i);
                if (i == 0) {
                    PictureWidth = size.width;
                    PictureHeight = size.height;
                    type = 0;
                } else if (i > 0) {
                    System.out.println(size.width
                            + ":" + size.height);
                    if (pictureSizelist.get(i).width > pictureSizelist.get(i - 1).width) {
                        type = 1;
                    } else if (pictureSizelist.get(i).width < pictureSizelist.get(i - 1).width) {
                        type = -1;
                    }
                }
            }

            if (type != 0) {
                if (type == 1) {
                    // Ascending list: the first entry that is at least 640x480 is the smallest one
                    // that qualifies.
                    for (i = 0; i < pictureSizelist.size(); i++) {
                        size = pictureSizelist.get(i);
                        if (size.width >= 640 && size.height >= 480) {
                            PictureWidth = size.width;
                            PictureHeight = size.height;
                            break;
                        }
                    }

                } else if (type == -1) {
                    // Descending list: scanning from the end also finds the smallest qualifying
                    // size; for 4000x3000, 1280x960, 640x480, 320x240 it skips 320x240 and picks
                    // 640x480. If none qualifies, the first listed size stays.
                    for (i = pictureSizelist.size() - 1; i >= 0; i--) {
                        size = pictureSizelist.get(i);
                        if (size.width >= 640 && size.height >= 480) {
                            PictureWidth = size.width;
                            PictureHeight = size.height;
                            break;
                        }
                    }
                }
            }
            /* 比较拍照尺寸大小  */

            System.out.println(PictureWidth
                    + ":" + PictureHeight);

            System.out.println(PreviewWidth
                    + ":" + PreviewHeight);
            Camera.Parameters localParameters = myCamera.getParameters();
            localParameters.setPictureSize(PictureWidth, PictureHeight);
            // 设置镜头自动对焦
            localParameters.setFocusMode("continuous-picture");

            myCamera.setParameters(localParameters);
            myCamera.startPreview();
            myCamera.setDisplayOrientation(90);
            // 拍摄异常异常回调监听
            myCamera.setErrorCallback(new Camera.ErrorCallback() {

                @Override
                public void onError(int error, Camera camera) {
                    Common.println("error == " + error);
                    stopCamera();
                    surfaceCreated(mySurfaceHolder);
                    Toast.makeText(MallVipPointsPicturesActivity.this,
                            "抱歉！摄像头服务调用出错，请重新识别！",
                            Toast.LENGTH_SHORT).show();
                }
            });
            myCamera.setPreviewCallback(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qr_select) { // 跳转二维码识别
            // Releases the camera here rather than waiting for surfaceDestroyed, then leaves for
            // the QR scanner.
            stopCamera();
            finish();
            Intent intent = new Intent(MallVipPointsPicturesActivity.this, CaptureActivity.class);
            // The isPoints extra is added only when either of these two checks passes.
            if (TjdycUtil.isTjdycByMid(this) || CydycUtil.isCydycByMid(this)) {
                intent.putExtra("isPoints", true);
            }
            startActivity(intent);
        } else if(view.getId()==R.id.new_back){
            finish();
        } else if (view.getId() == R.id.lamp) { // 手电筒
            // Each press flips the torch and the button icon together, keeping flashState in step
            // with the flash mode.
            if (flashState == 0) {
                Camera.Parameters localParameters = myCamera.getParameters();
                localParameters.setFlashMode("torch");
                // 开启
                myCamera.setParameters(localParameters);
                lamp.setBackgroundResource(R.drawable.ic_flash_pressed);
                flashState += 1;
            } else {
                Camera.Parameters localParameters = myCamera.getParameters();
                localParameters.setFlashMode("off");
                myCamera.setParameters(localParameters);
                lamp.setBackgroundResource(R.drawable.ic_flash);
                flashState -= 1;
            }
        }  else if(view.getId()==R.id.poster_bg){
            if(myCamera!=null){
                // Only a JPEG callback is passed. The platform stops the preview after
                // takePicture, which is why each upload outcome below restarts it.
                myCamera.takePicture(null, null, myjpegCallback);
            }
        }
    }


    /**
     * Shows a cancelable progress dialog, saves the bitmap to pathName/imageName, then uploads
     * that file to the points endpoint with the listener pair that follows.
     */
    private void uploadImg( final Bitmap bitmap){
         dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(MallVipPointsPicturesActivity.this, "图片上传中...", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                // Cancelling restarts the preview that takePicture stopped, so another photo can
                // be taken.
                myCamera.startPreview();
            }
        });
        ImageUtil.saveBitmap(bitmap, pathName, imageName);
        util.uploadImg(this, pathName, imageName, "p",
                Constant.UPLOAD_POINT_IMG, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        dialog.progressDialogClose();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            Common.println("jsonObject:" + jsonObject);
                            // A result of 1 counts as success; the alert's callback finishes the
                            // activity whatever type it receives.
                            if (CheckCallback.checkHttpResult(MallVipPointsPicturesActivity.this, jsonObject) == 1) {
                                dialog.alertDialogCallback(MallVipPointsPicturesActivity.this, "提示",
                                        "上传成功，我们将在3-7天内帮您完成积分，在此期间请您保留小票以便核对。", "确定",
                                        new LoadingDialog.CallbackListener() {

                                            @Override
                                            public void callback(int type) {
                                                finish();
                                            }
                                        });
                            } else {
                                // Any other result code restarts the preview so the user can
                                // retake the photo.
                                myCamera.startPreview();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a network error the dialog is closed and the preview is restarted.
                        dialog.progressDialogClose();
                        myCamera.startPreview();
                    }
                });
    }

    /**
     * Autofocus needs a running preview, which surfaceCreated has already started; a successful
     * focus re-applies parameters through initCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format
            , int width, int height) {
        System.out.println("surfaceChanged:" + width
                + ":height:" + height);
        // 启动自动对焦模式
        myCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean isFocus, Camera camera) {
                Common.println("autoFocus:success:" + isFocus);
                if (isFocus) {
                    initCamera();
                }
            }
        });
    }

    /**
     * Opens the default camera, binds it to the holder before initCamera starts the preview, and
     * is skipped while a camera is already open. The error callback also calls it directly.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated:");
        if (myCamera == null) {
            myCamera = Camera.open();
            try {
                myCamera.setPreviewDisplay(mySurfaceHolder);
                initCamera();
                myCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Releases the camera whenever the surface goes away, for example when the activity is paused
     * or finished.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }


}
