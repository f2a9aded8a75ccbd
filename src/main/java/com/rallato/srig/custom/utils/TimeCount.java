/*
 * Turns the countdown's callbacks into messages on the given handler, so the receiving code
 * handles ticks and the finish on that handler's thread.
 */
package com.rallato.srig.custom.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 自定义CountDownTimer，通过Handler发送计时消息
 * 每次计时发送 what=512（obj为剩余秒数），计时结束发送 what=256
 */
public class TimeCount extends CountDownTimer {

    public final static int MSG_TICK = 512;
    public final static int MSG_FINISH = 256;

    /**
     * Must be non-null, because both callbacks send through it.
     */
    private Handler handler;

    public TimeCount(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onFinish() {
        handler.sendEmptyMessage(MSG_FINISH);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Sends whole seconds, rounded down: 59999 ms left sends Long 59.
        Message msg = handler.obtainMessage(MSG_TICK, Long.valueOf(millisUntilFinished / 1000));
        handler.sendMessage(msg);
    }
}
