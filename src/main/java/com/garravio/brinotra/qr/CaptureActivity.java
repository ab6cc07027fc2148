/*
 * Scans a QR code or barcode with the camera and hands the decoded text back to the caller. The
 * camera opens only once the preview surface exists. onResume either opens it at once while
 * hasSurface is still true, or registers this activity as the surface callback so surfaceCreated
 * does it. onPause stops the decode handler and closes the camera driver. handleDecode beeps,
 * vibrates, puts the text under the extra "str" and finishes with result code QR. The intent
 * extras "isPoints", "isPoster" and "tag" decide which shortcut labels and banners appear.
 */
package com.garravio.brinotra.qr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.TjdycData;
import com.garravio.brinotra.poster.PosterActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipPointsPicturesActivity;
import com.garravio.brinotra.zxing.camera.CameraManager;
import com.garravio.brinotra.zxing.decoding.CaptureActivityHandler;
import com.garravio.brinotra.zxing.decoding.InactivityTimer;
import com.garravio.brinotra.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码/条形码 扫描页面
 *
 */
// 扫描结果通过 setResult 以 1234 返回给 onActivityResult
@SuppressLint("NewApi")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {
    public static final int QR = 1234;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;

    /**
     * True from surfaceCreated until surfaceDestroyed. onResume reads it to decide whether the
     * camera can be opened straight away.
     */
    private boolean hasSurface;
    /**
     * Both are set to null in every onResume. Whatever they hold when initCamera builds the
     * handler is passed to CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet = "ISO-8859-1";
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume from the ringer mode; vibrate, by contrast, is set true there
     * and never cleared in this class.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    String resultString;
    private ProgressDialog Dialog;
    private boolean isPoster = false;
    private boolean isPoints = false;

    /**
     * Assigned in onCreate. This class never resets it, so after finish it still refers to the
     * last created instance.
     */
    public static CaptureActivity instance = null;
    private LinearLayout move;
    private LinearLayout back;
    private Animation scanAnimation;

    private ImageButton lamp;

    private TextView posterSelect;
    private TextView pointsSelect;
    private TextView qrSelect;
    private TextView tjdycMessage;

    private Intent intent;

    private RelativeLayout helpBgOut;
    private RelativeLayout helpBgIn;
    private Button helpClose;
    private Button helpTry;

    /**
     * 当Activity第一次被创建的时候在这里初始化对象
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);

        // Both flags default to false when the caller sets no extra, which hides the poster and
        // points shortcuts.
        isPoints = getIntent().getBooleanExtra("isPoints", false);
        isPoster = getIntent().getBooleanExtra("isPoster", false);

        // A "tag" extra of 1 reveals the view with id tag; any other value leaves it as the layout
        // defines it.
        if (getIntent().getIntExtra("tag", 0) == 1) {
            findViewById(R.id.tag).setVisibility(View.VISIBLE);
        }

        instance = this;
        // 初始化 CameraManager
        CameraManager.init(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // Starts false so the first onResume waits for surfaceCreated instead of opening the
        // camera on a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        initViews();
        setOnClickListener();
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        // 帮助界面
        helpBgOut = (RelativeLayout) findViewById(R.id.help_bg_out);
        helpBgIn = (RelativeLayout) findViewById(R.id.help_bg_in);
        // 优惠券交换界面
        posterSelect = (TextView) findViewById(R.id.poster_select);
        // 积分抽奖界面
        pointsSelect = (TextView) findViewById(R.id.points_select);
        // 操作说明
        tjdycMessage = (TextView) findViewById(R.id.tjdyc_message);
        // 条形码/二维码切换
        qrSelect = (TextView) findViewById(R.id.qr_select);

        TextView textss = (TextView) this.findViewById(R.id.text);
        textss.setText("二维码/条形码");
        lamp = (ImageButton) findViewById(R.id.lamp);
        // 关闭按钮
        helpClose = (Button) findViewById(R.id.help_close);
        // 去看看按钮
        helpTry = (Button) findViewById(R.id.help_try);
        // isPoster shows the coupon-exchange and switch labels. The points branch below may set
        // qrSelect again, and its setting wins because it runs later.
        if (isPoster) {
            posterSelect.setVisibility(View.VISIBLE);
            qrSelect.setVisibility(View.VISIBLE);
        } else {
            posterSelect.setVisibility(View.GONE);
            qrSelect.setVisibility(View.GONE);
        }
        // The points label, message and help overlay apply only when TjdycUtil.isTjdycByMid or
        // CydycUtil.isCydycByMid is true. With isPoints the overlay keeps its layout visibility;
        // in every other case it is hidden.
        if (TjdycUtil.isTjdycByMid(this) || CydycUtil.isCydycByMid(this)) {
            if (isPoints) {
                pointsSelect.setVisibility(View.VISIBLE);
                qrSelect.setVisibility(View.VISIBLE);
                tjdycMessage.setVisibility(View.VISIBLE);
            } else {
                pointsSelect.setVisibility(View.GONE);
                qrSelect.setVisibility(View.GONE);
                helpBgOut.setVisibility(View.GONE);
            }
        } else {
            helpBgOut.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the help overlay only while the stored first-help flag is empty. The inner card is
     * sized to screen width minus 15dp, with a height of 1.46 times that width. For example, a
     * width of 1080 with dip2px returning 45 gives 1035, and (int)(1035 * 1.46) truncates 1511.1
     * to 1511.
     */
    private void openScoreHelp() {
        String fristScoreHelp = TjdycData.getFristScoreHelp(this);
        if (TextUtils.isEmpty(fristScoreHelp)) {
            int height = -1;
            int width = -1;
            width = Common.getWidth(this) - Common.dip2px(this, 15);
            height = (int) (width * 1.46);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            helpBgOut.setVisibility(View.VISIBLE);
            helpBgIn.setLayoutParams(params);
        } else {
            helpBgOut.setVisibility(View.GONE);
        }
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        lamp.setOnClickListener(this);
        posterSelect.setOnClickListener(this);
        pointsSelect.setOnClickListener(this);

        helpClose.setOnClickListener(this);
        helpTry.setOnClickListener(this);
    }

    /**
     * Runs on every focus change, gained or lost, rebuilding and restarting the scan-line
     * animation each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        startMove();
    }

    /**
     * Makes the line as wide as the framing rectangle and 5 pixels high. It slides at a fixed x
     * from the rectangle's top to 5 pixels above its bottom over 8 seconds, repeating without end.
     * An exception inside the try, including one from a null rectangle, is only printed; the line
     * is already visible but then does not move.
     */
    private void startMove() {
        move = (LinearLayout) this.findViewById(R.id.move);
        Rect framingRect = CameraManager.get().getFramingRect();
        move.setVisibility(View.VISIBLE);
        move.setBackgroundResource(R.drawable.jbshape);
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    framingRect.right - framingRect.left, 5);
            move.setLayoutParams(layoutParams);
            scanAnimation = new TranslateAnimation(framingRect.left,
                    framingRect.left, framingRect.top, framingRect.bottom - 5);
            scanAnimation.setDuration(8000);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            move.startAnimation(scanAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // The push-buffers type is ignored on newer Android versions and is required for
            // camera preview on old ones.
            surfaceHolder
                    .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, that is silent or vibrate, turns the beep off until
        // the next resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only when the beep is enabled and no player exists yet, so repeated
        // resumes reuse it.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver is closed. It is then nulled so that
        // initCamera builds a new one after the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (Dialog != null) {
            Dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * If opening the driver throws, the method returns without a handler, so nothing is decoded
     * and no error is shown.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps an existing handler instead of creating a second one.
        if (handler == null) {
            handler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes repeated surfaceCreated calls open the camera only once, until
        // surfaceDestroyed clears it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 扫描结果回调方法
     *
     * @param obj
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        // Restarts the inactivity countdown and gives sound and vibration feedback before
        // returning the text.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        Common.println("=================" + obj.toString());
        resultString = obj.getText();
        Common.println("resultString====" + resultString);
        Intent intent = new Intent();
        intent.putExtra("str", resultString);
        setResult(QR, intent);
        finish();
    }

    /**
     * Loads the raw beep into a MediaPlayer on the music stream at 0.10 volume. The volume keys
     * are pointed at the same stream. If loading throws IOException the player is dropped, so
     * playBeepSoundAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Sound needs both the ringer-based flag and a prepared player. Vibration lasts 200 ms
     * whenever vibrate is true.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Alternates between 0 and 1 on each lamp tap. It starts at 0, so the first tap turns the lamp
     * on.
     */
    int lampState = 0;

    @Override
    public void onClick(View v) {
        // Each button that leaves the screen closes the lamp before finishing.
        if (v.getId() == R.id.new_back) {
            CameraManager.closeLamp();
            finish();
        } else if (v.getId() == R.id.lamp) {
            if (lampState == 0) {
                CameraManager.openLamp();
                lamp.setBackgroundResource(R.drawable.ic_flash_pressed);
                lampState += 1;
            } else {
                CameraManager.closeLamp();
                lamp.setBackgroundResource(R.drawable.ic_flash);
                lampState -= 1;
            }
        } else if (v.getId() == R.id.poster_select) {
            // 优惠券交换
            if (UserUtil.isLogin(this)) {
                // Both shortcuts act only for a logged-in user; otherwise the tap does nothing.
                // The scanner finishes before the target activity is started.
                CameraManager.closeLamp();
                finish();
                Intent intent = new Intent(this, PosterActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.points_select) {
            // 积分
            if (UserUtil.isLogin(this)) {
                CameraManager.closeLamp();
                finish();
                Intent intent = new Intent(this, MallVipPointsPicturesActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.help_close) {
            // 帮助关闭
            TjdycData.setFristScoreHelp(this, "false");
            // Both help buttons store "false" as the first-help flag. The flag is then no longer
            // empty, so openScoreHelp hides the overlay from then on.
            helpBgOut.setVisibility(View.GONE);
        } else if (v.getId() == R.id.help_try) {
            // 帮助，去看看
            TjdycData.setFristScoreHelp(this, "false");
            helpBgOut.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes the lamp and finishes the activity before the key is
        // passed to the superclass.
        CameraManager.closeLamp();
        finish();
        // On SDK levels below 7, back calls onBackPressed, which is empty here, so leaving rests
        // on the finish above.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) < 7
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; exiting is handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed() {
    }

}
