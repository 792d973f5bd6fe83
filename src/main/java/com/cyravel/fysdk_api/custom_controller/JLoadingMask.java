/*
 * Puts a full-screen overlay over the main activity while work is in progress. The overlay is a
 * transparent touch-catching layer holding a half-transparent black sheet and a centered spinner
 * that appears only after one second. The views and the Timer live in static fields. Show builds
 * them once, guarded by maskView being null; hide removes the overlay, cancels the timer and nulls
 * the fields so the next show starts over. Both methods do their work in runnables on the UI
 * thread.
 */
package com.cyravel.fysdk_api.custom_controller;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyravel.fysdk_api.utils.GlobalVarHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能说明：加载进度条功能集合
 */
public class JLoadingMask {

    private static RelativeLayout loadingMask = null;
    private static ProgressBar progressBar = null;
    private static LinearLayout maskView = null;
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * Delay in milliseconds, the unit Timer.schedule takes: 1000 ms = 1 s before the spinner
     * becomes visible.
     */
    private static final int TIMER_INTERVAL = 1000; //1秒后显示进度条

    //展示加载中的蒙版
    public static void showLoadingMask() {
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated show while the overlay is up finds maskView set and does nothing, so
                // repeated calls do not stack overlays.
                if (maskView == null) {
                    //1.添加透明背景层，使Loading层拦截住用户的点击
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    loadingMask = new RelativeLayout(GlobalVarHelper.getMainActivityObject());
                    loadingMask.setLayoutParams(params);

                    //2.显示
                    loadingMask.bringToFront();
                    loadingMask.setOnTouchListener(new View.OnTouchListener() {      //设置拦截层点击事件
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming every touch keeps taps from reaching the game views
                            // underneath while the mask is up.
                            return true;
                        }
                    });
                    // Added on top of the activity's existing content rather than replacing it.
                    GlobalVarHelper.getMainActivityObject().addContentView(loadingMask, params);

                    //2.设置遮罩层对象
                    LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    maskView = new LinearLayout(GlobalVarHelper.getMainActivityObject());
                    maskView.setLayoutParams(maskParams);
                    maskView.setBackgroundColor(Color.BLACK);
                    // Black at alpha 0.5 dims the screen by half while leaving it visible.
                    maskView.setAlpha(0.5f);

                    //3.添加遮罩到主布局
                    loadingMask.addView(maskView);

                    //4.添加进度条
                    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    progressBar = new ProgressBar(GlobalVarHelper.getMainActivityObject());
                    progressBar.setLayoutParams(loadingParams);
                    progressBar.bringToFront();

                    //5.Loading默认隐藏，设置1s后显示
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingMask.addView(progressBar);

                    if (timer == null) {
                        timer = new Timer();
                    }
                    if (timerTask == null) {
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's own thread, so the visibility
                                // change is posted back to the UI thread.
                                GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hide may already have nulled the spinner if the task
                                        // fired just before hide's runnable ran.
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        };
                    }

                    timer.schedule(timerTask, JLoadingMask.TIMER_INTERVAL);
                }
            }
        });
    }

    //隐藏加载中的蒙版
    public static void hidenLoadingMask() {
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingMask != null) {
                    // Swaps in a listener that no longer consumes touches before the layer is
                    // removed.
                    loadingMask.setOnTouchListener(new View.OnTouchListener() {      //取消设置拦截层点击事件
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    ViewGroup loadingLayout = (ViewGroup) loadingMask.getParent();
                    loadingLayout.removeView(loadingMask);

                    //显式置空
                    loadingMask = null;

                    if (progressBar != null) {
                        progressBar = null;
                    }

                    if (maskView != null) {
                        maskView = null;
                    }

                    // Cancelled Timer and TimerTask objects cannot be scheduled again, so both are
                    // dropped and the next show creates fresh ones.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        });
    }
}
