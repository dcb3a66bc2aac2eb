package com.velrarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.velrarel.cloud.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Designed to check and trigger session expiration flow. This is not just a simple timer, since
 * we need to ensure that the APP session still comes to an end even if the user in question
 * sets the phone time backwards (instead of waiting for the session to expire). Therefore, this
 * will reset and resume the timer, based on real time passed since the device Boot even if
 * the time is changed by the user.
 */
public class SessionExpirationScheduler {

    private static final String PREFS_FILE = "SESSION_EXPIRATION_SCHEDULER";

    /** Time passed since the device Boot event. */
    private static final String KEY_BOOT_TIME = "BOOT_TIME";

    /** Phone current System time. */
    private static final String KEY_SYSTEM_TIME = "SYSTEM_TIME";

    /** Time passed since the device Boot event. */
    private static final String KEY_ELAPSED_BOOT_TIME = "ELAPSED_BOOT_TIME";

    /**
     * The maximum ~30 days session time allowed.
     */
    private static final long SESSION_EXPIRATION_TIME = 1000L /* Seconds */ * 60 /* Minutes */ * 60 /* Hours */ * 24 /* Days */ * 30 /* 30 Days */;

    /** How often to check if the elapsed time has passed limit. By default on every 5 minutes. */
    private static final long SESSION_EXPIRATION_CHECK_RATE = 5 * 60 * 1000;

    private SharedPreferences sharedPrefs;

    private SessionManager sessionManager;

    private TimerTask timerTask;

    private Timer timer;

    public SessionExpirationScheduler(Context context, SessionManager sessionManager) {
        sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        this.sessionManager = sessionManager;
    }

    public void startTimer(boolean reset) {
        // Resets only on first use or when asked, so restarting resumes the stored counts instead
        // of granting a fresh 30 days.
        if (!sharedPrefs.contains(KEY_SYSTEM_TIME) || reset) {
            resetTimer();
        }

        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimeTick();
            }
        };
        timer = new Timer();
        // The first check runs immediately, then every 5 minutes.
        timer.scheduleAtFixedRate(timerTask, 0, SESSION_EXPIRATION_CHECK_RATE);
    }

    public void stopAndResetTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
        resetTimer();
    }

    public void resetTimer() {
        sharedPrefs
                .edit()
                .putLong(KEY_BOOT_TIME, SystemClock.elapsedRealtime())
                .putLong(KEY_SYSTEM_TIME, System.currentTimeMillis())
                .putLong(KEY_ELAPSED_BOOT_TIME, 0)
                .commit();
    }

    private void onTimeTick() {
        long now = System.currentTimeMillis();
        // KEY_SYSTEM_TIME is written only by resetTimer, so this is wall time since the last
        // reset; setting the clock back makes it negative and it never fires.
        long lastTimeTick = sharedPrefs.getLong(KEY_SYSTEM_TIME, now);
        long timeDelta = now - lastTimeTick;

        long elapsedTime = SystemClock.elapsedRealtime();
        long bootTime = sharedPrefs.getLong(KEY_BOOT_TIME, elapsedTime);
        long elapsedBootTime = sharedPrefs.getLong(KEY_ELAPSED_BOOT_TIME, 0);

        // After a reboot elapsedRealtime restarts near zero, so the delta goes negative and is
        // skipped; only uptime is added here.
        long elapsedBootTimeDelta = elapsedTime - bootTime;
        if (elapsedBootTimeDelta > 0) {
            elapsedBootTime = elapsedBootTime + elapsedBootTimeDelta;
            sharedPrefs.edit().putLong(KEY_ELAPSED_BOOT_TIME, elapsedBootTime).commit();
        }
        // Rebased on every tick so the next delta counts just the time since this tick.
        sharedPrefs.edit().putLong(KEY_BOOT_TIME, elapsedTime).commit();

        // Either measure past 2,592,000,000 ms (30 days) ends the session.
        if (timeDelta > SESSION_EXPIRATION_TIME || elapsedBootTime > SESSION_EXPIRATION_TIME) {
            sessionManager.endSession();
            stopAndResetTimer();
        }
    }
}
