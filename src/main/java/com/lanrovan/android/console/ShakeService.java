/*
 * Background service that listens for device shakes and answers each one by floating a button over
 * other apps for three seconds. onCreate starts the ShakeDetector and builds the button once.
 * hearShake, the click handler, the hide timer and onDestroy all share the isButtonShown flag, so
 * the view is added to the WindowManager at most once and removed only while attached. Tapping the
 * button opens MainActivity and takes the button away.
 */
package com.lanrovan.android.console;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.squareup.seismic.ShakeDetector;

public class ShakeService extends Service implements ShakeDetector.Listener {

    private ShakeDetector shakeDetector;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Button hammerButton;
    /**
     * True only while hammerButton is attached to the window manager; every add or remove checks
     * and updates it, so removeView is never called on a detached view.
     */
    private boolean isButtonShown = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //setup shaker
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(ShakeService.this);
        shakeDetector.start(sensorManager);

        //setup button
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = createLayoutParams();

        hammerButton = new Button(this);
        hammerButton.setBackgroundResource(R.drawable.console_shape_hammer);
        hammerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShakeService.this, MainActivity.class);
                // A service has no activity task of its own, so the new-task flag is required to
                // start an activity from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                if (isButtonShown) {
                    isButtonShown = false;
                    windowManager.removeView(hammerButton);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops sensor listening so that no shake callbacks arrive after the service is gone.
        shakeDetector.stop();

        if (isButtonShown) {
            isButtonShown = false;
            windowManager.removeView(hammerButton);
        }
    }

    @Override
    public void hearShake() {
        Log.d("Shake", "Don't shake me, bro");
        // A shake while the button is up is ignored and does not extend its three-second life.
        if (!isButtonShown) {
            showButton();
        }
    }


    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Phone-type overlay that never takes focus and lets touches outside the button fall
        // through to whatever lies below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        Resources resources = getResources();
        // A 50dp square, converted to pixels for the screen density, placed centered 80dp above
        // the bottom edge.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, resources.getDisplayMetrics());

        layoutParams.width = (int) size;
        layoutParams.height = (int) size;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = margin;

        return layoutParams;
    }

    private void showButton() {
        windowManager.addView(hammerButton, layoutParams);
        isButtonShown = true;
        scheduleHide(3, new TimerCallback() {
            @Override
            public void onTimeout() {
                if (isButtonShown) {
                    isButtonShown = false;
                    windowManager.removeView(hammerButton);
                }
            }
        });
    }

    /**
     * Runs the callback once after interval seconds on a CountDownTimer; 3 gives 3000 ms, with
     * ticks each second that do nothing.
     */
    private void scheduleHide(long interval,final TimerCallback listener) {
        CountDownTimer timer = new CountDownTimer(interval*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                listener.onTimeout();
            }
        };

        timer.start();
    }

    interface TimerCallback {
        void onTimeout();
    }
}
