/*
 * Runs live-view playback, snapshots, recording, video-mode changes and voice talk for a RealPlay
 * or VoiceTalk task off the caller's thread. Each operation wraps its work in a Runnable, submits
 * it to one shared executor that is created on first use, and reports the outcome as a Message
 * code on the task's Handler. Start and stop jobs coordinate through the task's stopped flag and
 * its PlayStage. A stop sets stopped at once; its job then waits while a start job is in
 * PLAY_STAGE, marks EXIT_STAGE, tears down and ends in STOP_STAGE. Start jobs give up at several
 * checkpoints if stopped was set in the meantime, and checkRealPlay validates or applies the
 * device password before playback.
 */
package com.hikvision.hikconnect.player.realplay;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.hikvision.hikconnect.player.report.realplay.RealPlayReportInfo;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.NetworkManager;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.EZStreamClientException;
import com.videogo.pre.model.user.UserInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.DevPwdUtil;
import com.videogo.util.MD5Util;
import com.videogo.util.ThreadManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Future;

import unnamed.AppSettings;
import unnamed.LocalInfo;
import unnamed.LogUtil;
import unnamed.NetworkChangeHandler;
import unnamed.NetworkInfoRefresher;
import unnamed.NetworkTypeCache;
import unnamed.RealPlay;
import unnamed.SessionManager;
import unnamed.UserInfoManager;
import unnamed.VideoModeManager;
import unnamed.VoiceTalk;

/**
 * Process-wide singleton. The capture path is read once in the constructor, so the capture and
 * record jobs use that value for the life of the instance.
 */
public final class RealPlayerHelper {
    private static final String TAG = "RealPlayerHelper";
    private static RealPlayerHelper instance;
    /**
     * Null until getExecutorService first runs. Every job in this class is submitted through that
     * method, so they all share this one executor.
     */
    private ThreadManager.a executorService;
    private boolean[] flags = new boolean[11];
    private ThreadManager.a threadPool = null;
    private LocalInfo localInfo = null;
    /**
     * Directory handed to RealPlay.capturePicture and RealPlay.startRecord.
     */
    private String savePath = null;
    private VideoModeManager videoModeManager;

    /**
     * Lifecycle of a play or talk task. PLAY_STAGE is set while a start job is connecting and
     * PLAYING_STAGE once start succeeds. EXIT_STAGE is set while a stop job tears down, and
     * STOP_STAGE marks an idle task. A start job proceeds only when the stage is none of the first
     * three.
     */
    public enum PlayStage {
        PLAY_STAGE,
        PLAYING_STAGE,
        STOP_STAGE,
        EXIT_STAGE
    }

    private RealPlayerHelper() {
        localInfo = LocalInfo.getInstance();
        savePath = AppSettings.capturePath.get();

        videoModeManager = VideoModeManager.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized RealPlayerHelper getInstance() {
        if (instance == null) {
            instance = new RealPlayerHelper();
        }
        return instance;
    }
    /**
     * Double-checked creation: the lock is taken only while the executor is still null, and the
     * second null check stops two threads from both creating one.
     */
    private ThreadManager.a getExecutorService() {
        if (executorService == null) {
            synchronized (this) {
                if (executorService == null) {
                    executorService = ThreadManager.d();
                }
            }
        }
        return executorService;
    }
    /**
     * Returns without submitting anything when the task is null or a logout is in progress.
     * Otherwise all connection work runs in the submitted job, and the caller only learns the
     * result through messages 124, 126 and 103 on task.handler.
     */
    public final void startRealPlayTask(final RealPlay task, final String password) {
        if (task == null) {
            return;
        }
        if (localInfo.isLogouting) {
            LogUtil.error(RealPlayerHelper.TAG, "startPreRealPlay, isLogouting");
            return;
        }
        final DeviceInfoEx device = task.device;
        final CameraInfoEx camera = task.camera;
        RealPlayReportInfo realPlayReportInfo = task.getReportInfo();
        // Set only while still zero, so starting the same task again keeps the first start time in
        // its report.
        if (realPlayReportInfo.startUnixTime == 0L) {
            realPlayReportInfo.startUnixTime = System.currentTimeMillis();
        }

        Runnable realPlayTask = new Runnable() {
            @Override
            public final void run() {
                // Checked again on the worker thread: if a start is already running or playing, or
                // a stop is tearing down, this job does nothing. This makes duplicate start
                // requests harmless.
                if (task.stage == PlayStage.PLAY_STAGE || task.stage == PlayStage.PLAYING_STAGE || task.stage == PlayStage.EXIT_STAGE) {
                    return;
                }

                RealPlayReportInfo realPlayReportInfo = task.getReportInfo();
                // Recorded only while the report still holds -1: 1 when a non-empty password was
                // supplied, 0 for null or empty.
                int videoCount = TextUtils.isEmpty(password) ? 0 : 1;
                if (realPlayReportInfo.videoCount == -1) {
                    realPlayReportInfo.videoCount = videoCount;
                }

                DeviceInfoEx device = task.device;
                // PLAY_STAGE must be set before any slow step. A stop job that arrives meanwhile
                // polls this stage and waits for this job to leave it before tearing down.
                task.stage = PlayStage.PLAY_STAGE;
                if (camera != null) {
                    LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " startRealPlayTask: " + task + " Thread start!");
                }

                // First cancellation checkpoint. stopRealPlayTask sets stopped on the caller's
                // thread before its own job is queued, so the flag is visible here even while the
                // stop job is still waiting.
                if (task.stopped) {
                    task.stage = PlayStage.STOP_STAGE;
                    LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                    return;
                }

                // 连接P2P前确保用户已登录
                UserInfo userInfo = UserInfoManager.getUserInfo();
                // For any play type other than 2, when the user is not logged in but a refresh
                // session id exists, it tries SessionManager.remote(). A failure is only logged,
                // and playback goes on to the password check.
                if (task.getPlayType() != 2) {
                    if (!LocalInfo.isLoggedIn()
                     && userInfo != null && !TextUtils.isEmpty(userInfo.getRfSessionId())) {
                        try {
                            SessionManager.getInstance().remote();
                        } catch (VideoGoNetSDKException e) {
                            LogUtil.error(TAG, device.getDeviceSerial() + " login failed");
                            e.printStackTrace();
                        }
                    }
                }

                // A false result leaves the task in STOP_STAGE. On the password-rejected path,
                // checkRealPlay has already sent message 112.
                if (!checkRealPlay(task, password)) {
                    task.stage = PlayStage.STOP_STAGE;
                    LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                    return;
                }

                // Checked again because the session refresh and the password check can take long
                // enough for a stop request to arrive.
                if (task.stopped) {
                    task.stage = PlayStage.STOP_STAGE;
                    LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                    return;
                }
                sendMessage(task.handler, 124, 0, 0);

                if (camera != null) {
                    LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " startRealPlayTask: " + task + " start play!");
                }

                // stopRealPlayTask keeps camera.y true while it tears down a stream on this
                // camera. This loop therefore waits, polling every 100 ms with no upper limit,
                // until an earlier stop on the same camera has finished. An interrupt is only
                // logged, and the loop keeps waiting.
                while (camera != null && camera.y) {
                    LogUtil.trace(TAG, "waiting for stopping for stop" + camera.b() + "_" + camera.c());
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                long time = System.currentTimeMillis();
                // prepare runs before the timer-bracketed startPlay call. The measured time runs
                // from just before prepare.
                task.player.prepare();
                int elapsedSeconds = 0;
                try {
                    if (camera != null) {
                        LogUtil.verbose(TAG, device.getDeviceSerial() + "_" + camera.c() + " play");
                    }
                    // If a stop arrives while startPlay runs, the checkpoint below returns in
                    // STOP_STAGE without sending 126. The stop job then continues past its wait
                    // loop and calls stopPlay.
                    task.player.startPlay();
                    if (task.stopped) {
                        task.stage = PlayStage.STOP_STAGE;
                        LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                        return;
                    }
                    task.stage = PlayStage.PLAYING_STAGE;
                    // The started message 126 is skipped when the play mode is 6; the stage is
                    // still PLAYING_STAGE.
                    if(task.getPlayMode()!=6)
                    sendMessage(task.handler, 126, 0, 0);
                    // The cast applies to the millisecond difference before dividing, and integer
                    // division truncates. For example, 2750 ms gives 2 seconds and 999 ms gives 0.
                    elapsedSeconds = (int) (System.currentTimeMillis() - time) / 1000;
                    if (camera != null) {
                        LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " startRealPlayTask: " + task + " Thread exist!");
                    }
                    if (camera != null) {
                        LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " startRealPlayTaskTime: " + elapsedSeconds);
                    }
                    return;
                } catch (BaseException e) {
                    e.printStackTrace();
                    task.stage = PlayStage.STOP_STAGE;
                    sendMessage(task.handler, 103, e.getErrorCode(), e.getRetryCount());
                    LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    task.stage = PlayStage.STOP_STAGE;
                    sendMessage(task.handler, 103, 0, 0);
                    LogUtil.info(TAG, device.getDeviceSerial() + " startRealPlayTask: " + task + " Thread exist!");
                    return;
                }
            }
        };
        Future future = getExecutorService().b(realPlayTask);
        if (camera != null) {
            LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " startRealPlayTask: " + task + " executorService.submit ret:" + future);
        }

    }

    /**
     * Only a BaseException is turned into a message. Success sends 109 with the returned file path
     * in obj, and failure sends 110 with the error code in arg1.
     */
    public final void capturePicture(final RealPlay task) {
        if (task == null) {
            return;
        }
        Runnable capturePictureTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "capturePictureTask: " + task + " Thread start!");
                try {
                    String filePath = task.capturePicture(savePath);
                    sendMessage(task.handler, 109, 0, 0, filePath);
                } catch (BaseException e) {
                    sendMessage(task.handler, 110, e.getErrorCode(), 0);
                }
                LogUtil.info(TAG, "capturePictureTask: " + task + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(capturePictureTask);
        LogUtil.info(TAG, "executorService.submit ret:" + future);
    }

    /**
     * On success, message 107 carries element [1] of the array returned by RealPlay.startRecord. A
     * BaseException sends 108 with its error code.
     */
    public final void startRecord(final RealPlay task, final Resources resources, final int streamType) {
        if (task == null) {
            return;
        }
        Runnable startRecordTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "startRecordTask: " + task + " Thread start!");
                try {
                    String[] filePaths = task.startRecord(savePath, resources, streamType);
                    sendMessage(task.handler, 107, 0, 0, filePaths[1]);
                } catch (BaseException e) {
                    sendMessage(task.handler, 108, e.getErrorCode(), 0);
                }
                LogUtil.info(TAG, "startRecordTask: " + task + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(startRecordTask);
        LogUtil.info(TAG, "startRecordTask executorService.submit ret:" + future);
    }

    /**
     * The record fields are cleared after player.stopRecord returns, whatever it did. This job
     * sends no message to the handler.
     */
    public final void stopRecord(final RealPlay task) {
        if (task == null) {
            return;
        }
        Runnable stopRecordTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "stopRecordTask: " + task + " Thread start!");
                task.player.stopRecord();
                task.recordFile = null;
                task.recordThumbnail = null;
                LogUtil.info(TAG, "stopRecordTask: " + task + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(stopRecordTask);
        LogUtil.info(TAG, "stopRecordTask executorService.submit ret:" + future);
    }

    /**
     * The remote call is made only when the requested mode differs from camera.g(). When they are
     * equal, 105 is sent with no network call. The camera's stored mode is updated with d() only
     * after the call returns, so a failing call leaves it unchanged.
     */
    public final void setVideoMode(final CameraInfoEx camera, final Handler handler, final int videoMode) {
        Runnable setVideoTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "setVideoModeTask: " + camera + " Thread start!");
                try {
                    if (videoMode != camera.g()) {
                        videoModeManager.setVideoMode(camera.a(), camera.b(),
                                camera.c(), videoMode);
                        camera.d(videoMode);
                    }
                    sendMessage(handler, 105, 0, 0);
                } catch (VideoGoNetSDKException e) {
                    if (e.getErrorCode() == 99995) {// 错误码99995：仅在本地保存模式并按成功处理
                        camera.d(videoMode);
                        sendMessage(handler, 105, 0, 0);
                    } else {
                        // Every other error code sends 106 with the code in arg1 and the result
                        // description in obj.
                        sendMessage(handler, 106, e.getErrorCode(), 0, e.getResultDes());
                    }
                }
                LogUtil.info(TAG, "setVideoModeTask: " + camera + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(setVideoTask);
        LogUtil.info(TAG, "executorService.submit ret:" + future);
    }

    /**
     * Same flow as the camera overload, but through the task's own videoModeClient and with the
     * task's handler passed separately. For play type 2 no remote call is made: only the local
     * mode is changed and 105 is sent.
     */
    public final void setVideoMode(final RealPlay task, final Handler handler, final int videoMode) {
        Runnable setVideoTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "setVideoModeTask: " + task + " Thread start!");
                final CameraInfoEx camera = task.camera;
                try {
                    if (videoMode != camera.g()) {
                        if (task.getPlayType() != 2) {
                            task.videoModeClient.setVideoMode(camera.a(), camera.b(), camera.c(), videoMode);
                        }
                        camera.d(videoMode);
                    }
                    sendMessage(handler, 105, 0, 0);
                } catch (VideoGoNetSDKException e) {
                    if (e.getErrorCode() == 99995) {// 错误码99995：仅在本地保存模式并按成功处理
                        camera.d(videoMode);
                        sendMessage(handler, 105, 0, 0);
                    } else {
                        sendMessage(handler, 106, e.getErrorCode(), 0, e.getResultDes());
                    }
                }
                LogUtil.info(TAG, "setVideoModeTask: " + task + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(setVideoTask);
        LogUtil.info(TAG, "executorService.submit ret:" + future);
    }

    /**
     * Convenience overload that sends the message with a null obj.
     */
    static void sendMessage(Handler handler, int what, int arg1, int arg2) {
        sendMessage(handler, what, arg1, arg2, null);
    }

    /**
     * A null handler is logged and the message is dropped, so jobs never fail because the UI side
     * has gone. Message.obtain takes a message from Android's shared pool instead of allocating
     * one.
     */
    static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler == null) {
            LogUtil.error(TAG, "sendMessage handler is null:" + what);
            return;
        }
        Message mes = Message.obtain();
        mes.what = what;
        mes.arg1 = arg1;
        mes.arg2 = arg2;
        mes.obj = obj;
        handler.sendMessage(mes);
    }

    // 检查播放的条件
    public static boolean checkRealPlay(RealPlay task, String password) {
        // A missing device fails the check without sending a message or changing the stage; the
        // caller sets STOP_STAGE. Devices matching neither branch below pass without any password
        // handling.
        DeviceInfoEx device = task.device;
        if (device == null) {
            return false;
        }
        // The given password is applied and cached under the device serial. A null password falls
        // back to the cached one for that key.
        if (device.O()) {
            if (password != null) { //如果密码不为null，设置设备的验证码并保存
                device.t(password);
                NetworkTypeCache.verifyCodes.put(device.getDeviceSerial(), password);
            } else {
                device.t(NetworkTypeCache.verifyCodes.get((device.getDeviceSerial())));
            }

            // When this lookup by device.J() finds a device and this device's aC() is not empty,
            // that value is copied onto the found device with t(). DevPwdUtil.a then receives the
            // original password argument, which may still be null in this branch.
            DeviceInfoEx deviceInfoEx = NetworkChangeHandler.getInstance().getDevice(device.J());
            if (deviceInfoEx != null && !TextUtils.isEmpty(device.aC())) {
                deviceInfoEx.t(device.aC());
                DevPwdUtil.a(deviceInfoEx.getDeviceSerial(), password, deviceInfoEx.x("support_modify_pwd"));
            }
        } else if (device.m() == 1) {
            // Only a null password falls back to device.aC(). An empty string is kept and then
            // rejected by the check below.
            if (password == null) {
                password = device.aC();
            }
            // Rejected when the password is null or empty, when device.ab() is null, or when
            // device.ab() differs from MD5Util.a(password). Rejection sends 112, moves the task to
            // STOP_STAGE and returns false.
            if (password == null || "".equals(password) || device.ab() == null || !device.ab().equals(MD5Util.a(password))) {
                if (task != null) {
                    sendMessage(task.handler, 112, 0, 0);
                    task.stage = PlayStage.STOP_STAGE;
                    LogUtil.info(TAG, "checkRealPlay: " + task + " Thread exist!");
                }
                return false;
            }
            // The accepted password, possibly taken from aC(), is applied to the device and passed
            // to DevPwdUtil.a.
            device.t(password);
            DevPwdUtil.a(device.getDeviceSerial(), password, device.x("support_modify_pwd"));
        }
        return true;
    }

    /**
     * A null task or one already marked stopped is ignored, so repeated stop calls submit at most
     * one teardown job per task.
     */
    public final void stopRealPlayTask(final RealPlay task) {
        if (task == null || task.stopped) {
            LogUtil.info(TAG, "stopRealPlayTask has been stoped: " + task);
            return;
        }

        // 设置结束时间
        task.getReportInfo().setStopTime();

        final DeviceInfoEx device = task.device;
        final CameraInfoEx camera = task.camera;

        // stopped is set and the player cancelled on the caller's thread before the job is queued.
        // A running start job therefore sees the flag at its next checkpoint even if this job
        // waits behind it.
        task.stopped = true;
        task.player.cancel();
        final boolean quiet = false;
        final int notifyFlag = 1;
        Runnable stopRealPlayTask = new Runnable() {
            @Override
            public final void run() {
                DeviceInfoEx device = task.device;
                if (camera != null && !quiet) {
                    LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " stopRealPlayTask: " + task + " Thread start!");
                }
                int i = 0;
                // Waits up to 50 polls of 500 ms each, about 25 seconds, for a start job to leave
                // PLAY_STAGE. After that the teardown goes ahead regardless.
                while (task.stage == PlayStage.PLAY_STAGE && i < 50) {
                    if (camera != null) {
                        LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " stopRealPlayTask: " + task + " waiting");
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                if (camera != null && !quiet) {
                    // Setting camera.y makes any new start job for this camera spin in its wait
                    // loop until the flag is cleared at the end of this job.
                    camera.y = true;
                }
                // An EXIT_STAGE here means another stop job is already tearing this task down, so
                // this one returns.
                if (task.stage == PlayStage.EXIT_STAGE) {
                    LogUtil.info(TAG, device.getDeviceSerial() + " stopRealPlayTask: " + task + " Thread exist!");
                    return;
                }
                // EXIT_STAGE is set before the slow steps. A start job submitted during teardown
                // returns at its stage check.
                task.stage = PlayStage.EXIT_STAGE;
                if (camera != null) {
                    LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " stopRealPlayTask: " + task + " stop all!");
                }
                try {
                    // Traffic is accumulated only when NetworkManager.l().d() returns true. today
                    // is formatted as zero-padded year, month and day fields and compared with the
                    // stored date. For example, total 1000 plus 200 new bytes gives 1200. The
                    // month total adds 200 if the first six characters match and is reset to 200
                    // otherwise. The day total works the same way against the full string.
                    if (NetworkManager.l().d()) {
                        // 累计流量：总量、当月、当日
                        long traffic = task.getTrafficBytes();
                        String lastDate = task.trafficInfo.date;
                        Calendar calendar = Calendar.getInstance();
                        String today = String.format(Locale.getDefault(), "%04d%02d%02d", calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        long totalTraffic = task.trafficInfo.totalTraffic;
                        task.trafficInfo.setTotalTraffic(totalTraffic + traffic);
                        task.trafficInfo.lastTraffic = traffic;
                        if (lastDate.substring(0, 6).equalsIgnoreCase(today.substring(0, 6))) {
                            long monthTraffic = task.trafficInfo.monthTraffic;
                            task.trafficInfo.setMonthTraffic(monthTraffic + traffic);
                        } else {
                            task.trafficInfo.setMonthTraffic(traffic);
                        }
                        if (lastDate.equalsIgnoreCase(today)) {
                            long dayTraffic = task.trafficInfo.dayTraffic;
                            task.trafficInfo.setDayTraffic(dayTraffic + traffic);
                        } else {
                            task.trafficInfo.setDayTraffic(traffic);
                        }
                        task.trafficInfo.setDate(today);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Exceptions from stopPlay are swallowed so that the stage still reaches
                    // STOP_STAGE and message 134 is still sent.
                    task.player.stopPlay();
                    if (task.device != null) {
                        LogUtil.debug("RealPlayerManager", task.device.getDeviceSerial() + " stopPlay done");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                task.stage = PlayStage.STOP_STAGE;
                if (notifyFlag != 0) {
                    // Message 134 carries notifyFlag in arg1 and the task itself in obj.
                    sendMessage(task.handler, 134, notifyFlag, 0, task);
                }

                if (camera != null) {
                    if (!quiet) {
                        // Clearing camera.y releases any start job for this camera waiting in its
                        // polling loop.
                        camera.y = false;
                    }
                    LogUtil.info(TAG, device.getDeviceSerial() + "_" + camera.c() + " stopRealPlayTask: " + task + " Thread exist!");
                }
            }
        };
        Future future = getExecutorService().b(stopRealPlayTask);
        LogUtil.info(TAG, device.getDeviceSerial() + " stopRealPlayTask: " + task + " executorService.submit ret:" + future);
    }

    /**
     * When NetworkInfoRefresher reports a talk already active for this device serial, 114 is sent
     * at once with code 400025 and no job is submitted.
     */
    public final void startVoiceTalkTask(final VoiceTalk voiceTalk) {
        if (voiceTalk == null) {
            return;
        }
        final DeviceInfoEx device = voiceTalk.device;
        if(NetworkInfoRefresher.getInstance().isVoiceTalking(device.getDeviceSerial())){//对讲互斥
            LogUtil.info(TAG, device.getDeviceSerial() + " startVoiceTalkTask: " + voiceTalk + " isVoiceTalking");
            sendMessage(voiceTalk.handler, 114, 400025, 0);
            return;
        }
        final RealPlay realPlayTask = null;
        Runnable startVoiceTask = new Runnable() {
            @Override
            public final void run() {
                // Raises the worker thread's priority to Android's urgent-audio level before the
                // talk starts.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                if (voiceTalk.stage == PlayStage.PLAY_STAGE
                        || voiceTalk.stage == PlayStage.PLAYING_STAGE
                        || voiceTalk.stage == PlayStage.EXIT_STAGE) {
                    return;
                }
                // Set before the stopped check, so a concurrent stop job waits for this job to
                // leave PLAY_STAGE, just as it does for playback.
                voiceTalk.stage = PlayStage.PLAY_STAGE;

                LogUtil.info(TAG, "startVoiceTalkTask: " + voiceTalk + " Thread start!");

                if (voiceTalk.stopped) {
                    voiceTalk.stage = PlayStage.STOP_STAGE;
                    LogUtil.info(TAG, "startVoiceTalkTask: " + voiceTalk + " Thread exist!");
                    return;
                }

                try {
                    // On success the stage moves to PLAYING_STAGE and 113 is sent.
                    voiceTalk.talkClient.startTalk();
                    voiceTalk.stage = PlayStage.PLAYING_STAGE;
                    sendMessage(voiceTalk.handler, 113, 0, 0);
                    if(realPlayTask!=null)realPlayTask.setVoiceTalking(true);
                } catch (EZStreamClientException e) {
                    LogUtil.info(TAG, "startVoiceTalkTask: throw EZStreamClientException");
                    voiceTalk.stage = PlayStage.STOP_STAGE;
                } catch (BaseException e) {
                    voiceTalk.stage = PlayStage.STOP_STAGE;
                    sendMessage(voiceTalk.handler, 114, e.getErrorCode(), 0, e.getMessage());
                } catch (Exception e) {
                    voiceTalk.stage = PlayStage.STOP_STAGE;
                    sendMessage(voiceTalk.handler, 114, 0, 0);
                }
                LogUtil.info(TAG, "startVoiceTalkTask: " + voiceTalk + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(startVoiceTask);
        LogUtil.info(TAG, device.getDeviceSerial() + " startVoiceTalkTask executorService.submit ret:" + future);
    }

    /**
     * stopped is set, the talk client cancelled and talking cleared on the caller's thread before
     * the job is queued. A second call on the same object returns early.
     */
    public final void stopVoiceTalkTask(final VoiceTalk voiceTalk) {
        if (voiceTalk == null || voiceTalk.stopped) {
            LogUtil.info(TAG, "stopVoiceTalkTask has been stoped: " + voiceTalk);
            return;
        }
        voiceTalk.stopped = true;
        voiceTalk.talkClient.cancel();
        voiceTalk.setTalking(false);
        final RealPlay realPlayTask = null;
        Runnable stopVoiceTalkTask = new Runnable() {
            @Override
            public final void run() {
                LogUtil.info(TAG, "stopVoiceTalkTask: " + voiceTalk + " Thread start!");

                int i = 0;
                // Waits the same bounded time as the playback stop, up to 50 polls of 500 ms, for
                // a start job to leave PLAY_STAGE.
                while (voiceTalk.stage == PlayStage.PLAY_STAGE && i < 50) {
                    LogUtil.info(TAG, "stopVoiceTalkTask: " + voiceTalk + " waiting");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                // Another stop job is already tearing this talk down, so this one returns without
                // sending 115.
                if (voiceTalk.stage == PlayStage.EXIT_STAGE) {
                    LogUtil.info(TAG, "stopVoiceTalkTask: alreadly stop" + voiceTalk + " Thread exist!");
                    return;
                }
                voiceTalk.stage = PlayStage.EXIT_STAGE;

                try {
                    // Failures in stopTalk are swallowed so that the talk still reaches STOP_STAGE
                    // and 115 is still sent.
                    voiceTalk.talkClient.stopTalk();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                voiceTalk.stage = PlayStage.STOP_STAGE;
                sendMessage(voiceTalk.handler, 115, 0, 0);
                if(realPlayTask!=null)realPlayTask.setVoiceTalking(false);

                LogUtil.info(TAG, "stopVoiceTalkTask: " + voiceTalk + " Thread exist!");
            }
        };
        Future future = getExecutorService().b(stopVoiceTalkTask);
        LogUtil.info(TAG, "stopVoiceTalkTask executorService.submit ret:" + future);
    }
}
