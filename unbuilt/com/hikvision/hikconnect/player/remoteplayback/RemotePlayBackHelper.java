/*
 * Runs remote playback operations for a RemotePlayBackManager off the caller's thread: each public
 * method wraps its work in a Runnable, submits it to an executor and only logs the returned
 * Future. Results never come back as return values; each task reports by sending a Message with a
 * fixed what code (and an error code or payload) to manager.handler. The tasks coordinate through
 * shared state: manager.playState (a PlayState value) decides which actions may proceed, lockMap
 * holds one fair lock per play target so pause and resume run one at a time, and stoppingManagers
 * makes a start wait for stops still in progress. startRemotePlayBack runs the longest path: wait
 * for stops, search files, choose a time window, check the password, prepare and start play.
 * stopRemotePlayBack clears the handler before it queues its task, so once a manager is stopped no
 * further messages reach it.
 */
package com.hikvision.hikconnect.player.remoteplayback;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hikvision.hikconnect.player.report.playback.PlayBackReportInfo;
import com.videogo.common.NetworkManager;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.remoteplayback.RemoteFileInfo;
import com.videogo.remoteplayback.RemoteFileSearch;
import com.videogo.remoteplayback.RemotePlayBackFile;
import com.videogo.restful.bean.resp.CloudFile;
import com.videogo.util.DatabaseUtil;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.DevPwdUtil;
import com.videogo.util.FileUtil;
import com.videogo.util.MD5Util;
import com.videogo.util.ThreadManager;
import com.videogo.widget.CustomRect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppSettings;
import unnamed.LogUtil;
import unnamed.RemotePlayBackManager;

/**
 * Description : 视频回访帮助类
 */
public final class RemotePlayBackHelper {

    /**
     * Created on the first getInstance call; every later call returns it and ignores the
     * Application argument.
     */
    private static RemotePlayBackHelper instance;

    private Application application = null;
    /**
     * Receives every task except display-region changes, including the start and stop tasks that
     * sleep while they wait.
     */
    private final ThreadManager.a executor;
    /**
     * Created under the name "SEND_DEVICE_CMD" and used only by setDisplayRegion, so region
     * changes are submitted apart from the playback tasks.
     */
    private ThreadManager.a commandExecutor = null;

    /**
     * One fair ReentrantLock per play-target id, created the first time pause or resume runs for
     * that id; start and stop tasks never take it.
     */
    private HashMap<String, Lock> lockMap = new HashMap<>();

    /**
     * Managers whose stop task has begun; a stop task adds its manager first and removes it after
     * stopAllPlay, and a start task waits while this list is non-empty.
     */
    private List<RemotePlayBackManager> stoppingManagers = new ArrayList<>();

    /**
     * Lazy singleton; synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized RemotePlayBackHelper getInstance(Application application) {
        if (instance == null) {
            instance = new RemotePlayBackHelper(application);
        }
        return instance;
    }

    /**
     * Each instance gets its own lockMap and stoppingManagers, so the locking and the stop waiting
     * only cover tasks submitted through the same instance.
     */
    public RemotePlayBackHelper(Application application) {
        this.application = application;
        executor = ThreadManager.d();
        commandExecutor = ThreadManager.a("SEND_DEVICE_CMD");
    }

    /**
     * Returns at once for a null manager; otherwise the task posts 220 with arg1 0 when
     * manager.setDisplayRegion returns true, 221 with arg1 400002 when it returns false, and 221
     * with the exception's error code on BaseException. It takes no lock and does not look at
     * playState.
     */
    public final void setDisplayRegion(final RemotePlayBackManager manager, final boolean enable, final CustomRect displayRegion, final CustomRect realRegion){
        if (manager == null){
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    if (manager.setDisplayRegion(enable, displayRegion, realRegion)){
                        // Every post checks the handler just before sending, because
                        // stopRemotePlayBack can set it to null at any moment.
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 220;
                            msg.arg1 = 0;
                            manager.handler.sendMessage(msg);
                        }
                    }else{
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 221;
                            msg.arg1 = 400002;
                            manager.handler.sendMessage(msg);
                        }
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 221;
                        msg.arg1 = e.getErrorCode();
                        manager.handler.sendMessage(msg);
                    }
                }
            }
        };
        // Nothing waits on or cancels the Future; the caller learns the outcome only through the
        // handler messages.
        Future future = commandExecutor.b(task);
        LogUtil.info("RemotePlayBackHelper", "setDisplayRegionTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Posts 202 with the path returned by manager.capturePicture as obj, or 203 with the error
     * code on BaseException.
     */
    public final void capturePicture(final RemotePlayBackManager manager){
        if (manager == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    // The capture owner is read when the task runs on the worker thread, not when
                    // capturePicture is called.
                    String picturePath = manager.capturePicture(AppSettings.captureOwner.get());
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 202;
                        msg.obj = picturePath;
                        manager.handler.sendMessage(msg);
                    }
                } catch (BaseException e) {
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 203;
                        msg.arg1 = e.getErrorCode();
                        manager.handler.sendMessage(msg);
                    }
                }
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "capturePictureTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Posts no message; the task stops the local recording and, only when FileUtil.a returns true
     * for the record path, hands that path to DatabaseUtil.b and both the record and picture paths
     * to FileUtil.b.
     */
    public final void stopRecord(final RemotePlayBackManager manager){
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                LogUtil.debug("RemotePlayBackManager", "stopRecord");
                manager.player.stopLocalRecord();
                if (FileUtil.a(manager.recordFilePath)) {
                    DatabaseUtil.b(manager.context, manager.recordFilePath);
                    FileUtil.b(manager.recordFilePath);
                    FileUtil.b(manager.recordPicturePath);
                }
                // Both path fields are cleared whichever branch ran, so the manager holds no
                // record paths after this task.
                manager.recordPicturePath = null;
                manager.recordFilePath = null;
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "stopRecordTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Posts 209 with the path returned by manager.startRecord, or 210 with the error code;
     * resources and callBackThreshold pass through unchanged.
     */
    public final void startRecord(final RemotePlayBackManager manager, final Resources resources, final int callBackThreshold){
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    String recordPath = manager.startRecord(AppSettings.captureOwner.get(), resources, callBackThreshold);
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 209;
                        msg.obj = recordPath;
                        manager.handler.sendMessage(msg);
                    }
                } catch (BaseException e) {
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 210;
                        msg.arg1 = e.getErrorCode();
                        manager.handler.sendMessage(msg);
                    }
                }
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "startRecordTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Under the target's lock, acts only when playState is PAUSED_STAGE and the manager is not
     * stopped. On success it sets PLAYING_STAGE and posts 204. On BaseException it posts 205 with
     * the error code and leaves the state at PAUSED_STAGE.
     */
    public final void resumeRemotePlayBack(final RemotePlayBackManager manager) {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                // pauseRemotePlayBack uses the same lookup keyed by playTarget id, so a pause and
                // a resume for one target share one lock and each sees the playState the other
                // left.
                Lock lock = lockMap.get(manager.playTarget.getId());
                if (lock == null) {
                    // The lock is fair, so waiting tasks get it in arrival order; a pause queued
                    // before a resume for the same target runs first.
                    lock = new ReentrantLock(true);
                    lockMap.put(manager.playTarget.getId(), lock);
                }
                lock.lock();
                try {
                    // For example, a resume that arrives while playback is PLAYING_STAGE or
                    // STOP_STAGE does nothing and posts nothing.
                    if (manager.playState != PlayState.PAUSED_STAGE) {
                        return;
                    }
                    if(manager.stopped) {
                        return;
                    }
                    try {
                        manager.player.resume();
                        manager.playState = PlayState.PLAYING_STAGE;
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 204;
                            msg.arg1 = 0;
                            manager.handler.sendMessage(msg);
                        }
                    } catch (BaseException e) {
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 205;
                            msg.arg1 = e.getErrorCode();
                            manager.handler.sendMessage(msg);
                        }
                    }
                } finally {
                    // The finally block releases the lock on every path, including the two early
                    // returns and a caught failure.
                    lock.unlock();
                }
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "resumeRemotePlayBackTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * manager.beforePause runs on the caller's thread before the task is queued, so it runs even
     * when the task later returns early. The task acts only from PLAYING_STAGE: on success it sets
     * PAUSED_STAGE and posts 222. On failure it posts 205, the same code a failed resume uses, and
     * leaves the state unchanged.
     */
    public final void pauseRemotePlayBack(final RemotePlayBackManager manager) {
        if (manager == null) {
            return;
        }
        manager.beforePause();
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                Lock lock = lockMap.get(manager.playTarget.getId());
                if (lock == null) {
                    lock = new ReentrantLock(true);
                    lockMap.put(manager.playTarget.getId(), lock);
                }
                lock.lock();
                try {
                    if (manager.playState != PlayState.PLAYING_STAGE) {
                        return;
                    }
                    if(manager.stopped){
                        return;
                    }
                    try {
                        manager.player.pause();
                        manager.playState = PlayState.PAUSED_STAGE;
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 222;
                            msg.arg1 = 0;
                            manager.handler.sendMessage(msg);
                        }
                    } catch (BaseException e) {
                        if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 205;
                            msg.arg1 = e.getErrorCode();
                            manager.handler.sendMessage(msg);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "pauseRemotePlayBackTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Does nothing for a null manager or when manager.stopped is already true, so repeat calls are
     * ignored. manager.stop, the handler reset and the report's onStop all run synchronously
     * before the task is queued, so no message from any later step, or from a start task still
     * running for this manager, reaches the old handler.
     */
    public final void stopRemotePlayBack(final RemotePlayBackManager manager){
        if (manager == null || manager.stopped ) {
            LogUtil.debug("RemotePlayBackHelper", "stopRemotePlayBackTask has been stoped:" + manager);
            return;
        }
        manager.stop();
        manager.setHandler((Handler)null);
        manager.getReportInfo().onStop();
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                // The manager is registered before the wait, so any start task that runs meanwhile
                // waits for this teardown.
                stoppingManagers.add(manager);
                LogUtil.info("RemotePlayBackHelper", " stopRemotePlayBackTask: " + manager + " Thread start!");
                // While a start task still holds this manager in PLAY_STAGE, this loop checks
                // every 500 ms for up to 100 rounds (about 50 s), then goes on whatever the state
                // is.
                for (int i = 0; manager.playState == PlayState.PLAY_STAGE && i < 100; i++){
                    LogUtil.info("RemotePlayBackHelper", "stopRemotePlayBackTask: " + manager + " waiting");
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // EXIT_STAGE is set only by a stop task just below, so another stop task already
                // owns this teardown and this one leaves it.
                if(manager.playState == PlayState.EXIT_STAGE){
                    LogUtil.info("RemotePlayBackHelper", " stopRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                // Marking EXIT_STAGE before teardown makes a start task that runs now return at
                // its first check, and a second stop task return at the check above.
                manager.playState = PlayState.EXIT_STAGE;
                LogUtil.info("RemotePlayBackHelper", "stopRemotePlayBackTask: " + manager + " stopAllPlay");
                try {
                    // notifyStop runs only when NetworkManager.l().d() returns true; any exception
                    // is caught so teardown still reaches stopAllPlay.
                    if(NetworkManager.l().d()){
                        manager.notifyStop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Failures here are caught as well, so playState always ends at STOP_STAGE and
                    // the manager always leaves stoppingManagers.
                    manager.player.stopAllPlay();
                    if (manager.deviceInfo != null) {
                        LogUtil.debug("RemotePlayBackManager", manager.deviceInfo.getDeviceSerial() + " stopAllPlay done");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.info("RemotePlayBackHelper", "stopRemotePlayBackTask: " + manager + " stopAllPlay Finish");
                // STOP_STAGE lets startRemotePlayBack start this manager again.
                manager.playState = PlayState.STOP_STAGE;
                stoppingManagers.remove(manager);
                LogUtil.info("RemotePlayBackHelper", " stopRemotePlayBackTask: " + manager + " Thread exit!");
            }
        };
        Future future = executor.b(task);
        LogUtil.info("RemotePlayBackHelper", "stopRemotePlayBackTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * Returns at once for a null manager. The device read here on the caller's thread is used only
     * in the log line at the end; the task reads it again when it runs.
     */
    public final void startRemotePlayBack(final RemotePlayBackManager manager, final String pwd, final Calendar startCal, final Calendar endCal){
        if (manager == null) {
            return;
        }
        DeviceInfoEx device = manager.getDeviceInfo();
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                // A start is ignored while another start is in progress (PLAY_STAGE), while
                // playing, or while a stop is tearing down (EXIT_STAGE); STOP_STAGE and
                // PAUSED_STAGE let it proceed.
                if (manager.playState == PlayState.PLAY_STAGE || manager.playState == PlayState.PLAYING_STAGE || manager.playState == PlayState.EXIT_STAGE){
                    return;
                }
                LogUtil.info("RemotePlayBackHelper", "stoppingManagerList.size(): " + stoppingManagers.size());
                // Waits for stops of any manager, not only this one, checking every 500 ms for up
                // to 20 rounds (10 s). The clear afterwards drops entries from stops that
                // outlasted the wait, so the next start does not wait on them.
                for (int i = 0; stoppingManagers.size() > 0 && i < 20; i++){
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " waiting");
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                stoppingManagers.clear();

                PlayBackReportInfo reportInfo = manager.getReportInfo();
                // videoCount is 1 when a non-empty pwd was passed and 0 otherwise; it is stored
                // only while reportInfo still holds -1, so only the first start recorded against
                // that report sets it.
                int videoCount = 0;
                if (!TextUtils.isEmpty(pwd)) {
                    videoCount = 1;
                }
                if (reportInfo.videoCount == -1) {
                    reportInfo.videoCount = videoCount;
                }
                // PLAY_STAGE is set before the long steps, so a stop task that arrives now waits
                // in its loop for this task to leave PLAY_STAGE.
                manager.playState = PlayState.PLAY_STAGE;
                LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread start!");
                // stopped is checked again around each long step, so a stop issued in between ends
                // this task with STOP_STAGE.
                if(manager.stopped){
                    manager.playState = PlayState.STOP_STAGE;
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                DeviceInfoEx device = manager.getDeviceInfo();
                long startTime = System.currentTimeMillis();
                RemoteFileSearch search = manager.fileSearch;
                // The search runs unless search.h is true and search.a() returns true; h is set
                // only after a successful search, so a restart of the same manager reuses that
                // result.
                if (!search.h || !search.a()) {
                    try {
                        boolean searchResult;
                        Calendar searchStart = search.e;
                        Calendar searchEnd = search.f;
                        LogUtil.debug("RemotePlayBackHelper", "searchFile");
                        if(manager.stopped){
                            searchResult = false;
                        }else{
                            String deviceSerial = manager.getDeviceInfo().getDeviceSerial();
                            int mSearchType = manager.searchType;
                            // The error code from the first search is only logged, not checked.
                            // The second search runs only when deviceInfo.aJ() returns true.
                            int errorCode = search.a(searchStart, searchEnd, deviceSerial, mSearchType);
                            LogUtil.debug("RemotePlayBackHelper", "cloud size->" + search.b.size() + ", errorCode:" + errorCode);
                            if (manager.stopped) {
                                searchResult = false;
                            } else {
                                DeviceInfoEx searchDevice = manager.deviceInfo;
                                if (searchDevice.aJ()) {
                                    LogUtil.debug("RemotePlayBackHelper", "search by cas");
                                    search.a(searchDevice, mSearchType, searchStart, searchEnd, deviceSerial);
                                }
                                searchResult = true;
                            }
                        }
                        // searchResult is false only when a stop was seen between the searches;
                        // the task then ends at STOP_STAGE without posting a message.
                        if(!searchResult){
                            manager.playState = PlayState.STOP_STAGE;
                            return;
                        }
                        search.h = true;
                        LogUtil.debug("RemotePlayBackHelper", "search succeed");
                    } catch (BaseException e) {
                        // After a failed search the task goes on with what was collected if
                        // search.b() returns true; otherwise it stops and posts 212 with the error
                        // code, or with 0 for any other exception. search.h stays false, so the
                        // next start searches again.
                        if (!search.b()) {
                            manager.playState = PlayState.STOP_STAGE;
                            if (manager.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 212;
                                msg.arg1 = e.getErrorCode();
                                manager.handler.sendMessage(msg);
                            }
                            LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                            return;
                        }
                    } catch (Exception e) {
                        if (!search.b()) {
                            manager.playState = PlayState.STOP_STAGE;
                            if (manager.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 212;
                                msg.arg1 = 0;
                                manager.handler.sendMessage(msg);
                            }
                            return;
                        }
                    }
                }
                if(manager.stopped){
                    manager.playState = PlayState.STOP_STAGE;
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                // When search.a() still returns false, there is nothing to play and the task posts
                // 213.
                if (!search.a()) {
                    LogUtil.debug("RemotePlayBackHelper", "search has no record file");
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 213;
                        msg.arg1 = 0;
                        manager.handler.sendMessage(msg);
                    }
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                // Only when both bounds are given, a window under one second is rejected with 201.
                // For example, a start of 10:00:00.500 plus 1000 ms gives 10:00:01.500, which is
                // later than an end of 10:00:01.000.
                if (startCal != null && endCal != null && startCal.getTimeInMillis() + 1000 > endCal.getTimeInMillis()) {
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 201;
                        msg.arg1 = 0;
                        manager.handler.sendMessage(msg);
                    }
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                RemotePlayBackFile playbackFile;
                // With a start time, choosing the file is left to search.a, and a missing end
                // defaults to search.f.
                if (startCal != null) {
                    playbackFile = search.a(startCal, endCal != null ? endCal : search.f);
                } else {
                    playbackFile = new RemotePlayBackFile();
                    CloudFile mCloudFile = null;
                    Calendar cloudEnd = null;
                    Calendar cloudStart = null;
                    // When search.b() returns true, cloudStart comes from the first entry's start
                    // time and cloudEnd from the last entry's stop time.
                    if (search.b()) {
                        mCloudFile = search.b.get(0);
                        cloudStart = DateTimeUtil.c(mCloudFile.getStartTime());
                        CloudFile mLastCloudFile = search.b.get(search.b.size() - 1);
                        cloudEnd = DateTimeUtil.c(mLastCloudFile.getStopTime());
                    }

                    RemoteFileInfo mRemoteFileInfo = null;
                    Calendar localEnd = null;

                    // When search.c() returns true, the first entry of search.a is kept, and the
                    // last entry's c field becomes localEnd.
                    if (search.c()) {
                        mRemoteFileInfo = search.a.get(0);
                        RemoteFileInfo mLastRemoteFileInfo = search.a.get(search.a.size() - 1);
                        localEnd = mLastRemoteFileInfo.c;
                    }
                    // The end is the later of the two ends, and the cloud end wins a tie: with a
                    // local end of 12:00 and a cloud end of 12:30, localEnd becomes 12:30.
                    if(cloudEnd != null && localEnd != null){
                        if(cloudEnd.getTimeInMillis() >= localEnd.getTimeInMillis()){
                            localEnd = cloudEnd ;
                        }
                    }else if(cloudEnd != null){
                        localEnd = cloudEnd;
                    }
                    // The earlier source supplies the start: with no cloud file the first local
                    // file is used; a local start at or before the cloud start picks the local
                    // file. For example, local 08:00 against cloud 09:00 gives a=08:00 with c set
                    // and d left null; otherwise the cloud file fills d.
                    if (mCloudFile == null){
                        playbackFile.a = mRemoteFileInfo != null ? mRemoteFileInfo.b : null;
                        playbackFile.c = mRemoteFileInfo;
                        playbackFile.b = localEnd;
                    }else if (mRemoteFileInfo != null && mRemoteFileInfo.b.getTimeInMillis() <= cloudStart.getTimeInMillis()){
                        playbackFile.a = mRemoteFileInfo.b;
                        playbackFile.c = mRemoteFileInfo;
                        playbackFile.b = localEnd;
                    }else{
                        playbackFile.a = cloudStart;
                        playbackFile.d = mCloudFile;
                        playbackFile.b = localEnd;
                    }
                    // The start is raised to search.c when it is not later than it (a=08:00 with
                    // c=08:30 becomes 08:30), and the end below is lowered to search.d the same
                    // way.
                    if (search.c != null && playbackFile.a.getTimeInMillis() <= search.c.getTimeInMillis()) {
                        playbackFile.a = search.c;
                    }
                    if (search.d != null && playbackFile.b.getTimeInMillis() >= search.d.getTimeInMillis()) {
                        playbackFile.b = search.d;
                    }
                }
                //start playback and store some playback data
                List<RemoteFileInfo> remoteFileList = search.a;
                List<CloudFile> cloudFileList = search.b;
                // manager.playBackFile refers to this same object, so the narrowing of a and b
                // below is visible through it.
                manager.playBackFile = playbackFile;
                manager.player.setPlayBackFiles(playbackFile, remoteFileList, cloudFileList);
                Calendar playStart = startCal;
                // playStart is the later of startCal and the file start, and playEnd is the
                // earlier of endCal and the file end: a startCal of 07:00 against a file start of
                // 08:00 gives 08:00.
                if (startCal == null || startCal.getTimeInMillis() < playbackFile.a.getTimeInMillis()) {
                    playStart = playbackFile.a;
                }

                Calendar playEnd = endCal;
                if (endCal == null || endCal.getTimeInMillis() > playbackFile.b.getTimeInMillis()) {
                    playEnd = playbackFile.b;
                }

                playbackFile.a = playStart;
                playbackFile.b = playEnd;
                // A window shorter than the player's minimum play duration is rejected: 201 when
                // no end was requested, 213 when one was.
                if (playStart.getTimeInMillis() + manager.player.getMinPlayDuration() > playEnd.getTimeInMillis()) {
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = endCal == null ? 201 : 213;
                        msg.arg1 = 0;
                        manager.handler.sendMessage(msg);
                    }
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                // 211 carries the milliseconds elapsed since startTime, which was taken after the
                // waits and before the search.
                if (manager.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 211;
                    msg.obj = System.currentTimeMillis() - startTime;
                    manager.handler.sendMessage(msg);
                }
                RemoteFileInfo mRemoteFileInfo = playbackFile.c;
                CloudFile mCloudFile = playbackFile.d;
                String checkPwd = pwd;
                boolean checkPwdSuccess = true;
                // One of three checks runs, picked by the chosen file: a local file with non-zero
                // f and non-empty g; a local file with f == 0 when m() returns 1; or a cloud file
                // with non-zero crypt and a non-empty key checksum. Any other file leaves
                // checkPwdSuccess true.
                if (device.aJ() && mRemoteFileInfo != null && !(mRemoteFileInfo.f == 0 || TextUtils.isEmpty(mRemoteFileInfo.g))) {
                    // Only a null pwd falls back to aC(); an empty string is kept and fails the
                    // emptiness test below.
                    if (checkPwd == null) {
                        checkPwd = device.aC();
                    }
                    String devicePwd = device.aq;
                    String encryptPwd = MD5Util.a(checkPwd);
                    String encryptDevicePwd = MD5Util.a(devicePwd);
                    String checksum = mRemoteFileInfo.g;
                    // The check passes when the MD5 of checkPwd equals g, ignoring case, or
                    // failing that when the MD5 of aq does. If neither matches, the task posts
                    // 207.
                    if (TextUtils.isEmpty(checkPwd) || !encryptPwd.equalsIgnoreCase(checksum)) {
                        if (TextUtils.isEmpty(devicePwd) || !encryptDevicePwd.equalsIgnoreCase(checksum)) {
                            checkPwdSuccess = false;
                        } else {
                            // device.t and DevPwdUtil.a are called with the matching password only
                            // when ab() equals its MD5.
                            if (device.ab() != null && device.ab().equals(MD5Util.a(devicePwd))) {
                                device.t(devicePwd);
                                DevPwdUtil.a(device.getDeviceSerial(), devicePwd, device.x("support_modify_pwd"));
                            }
                            checkPwdSuccess = true;
                        }
                    } else {
                        // The same calls are made only when checkPwd also differs from aC(),
                        // ignoring case; otherwise a caller-supplied pwd is written into aq.
                        if (device.ab() != null && !checkPwd.equalsIgnoreCase(device.aC()) && device.ab().equals(MD5Util.a(checkPwd))) {
                            device.t(checkPwd);
                            DevPwdUtil.a(device.getDeviceSerial(), checkPwd, device.x("support_modify_pwd"));
                        } else if (pwd != null) {
                            device.aq = checkPwd;
                        }
                        checkPwdSuccess = true;
                    }
                } else if (device.aJ() && mRemoteFileInfo != null && mRemoteFileInfo.f == 0 && device.m() == 1) {
                    if(checkPwd == null){
                        checkPwd = device.aC();
                    }
                    if(checkPwd == null || "".equals(checkPwd) || device.ab() == null || !device.ab().equals(MD5Util.a(checkPwd))){
                        checkPwdSuccess = false;
                    }else {
                        device.t(checkPwd);
                        DevPwdUtil.a(device.getDeviceSerial(), checkPwd, device.x("support_modify_pwd"));
                        checkPwdSuccess = true;
                    }
                } else if (!(mCloudFile == null || mCloudFile.getCrypt() == 0 || TextUtils.isEmpty(mCloudFile.getKeyChecksum()))) {
                    if (checkPwd == null) {
                        checkPwd = device.aC();
                    }
                    String cloudPwd = device.ar;
                    String encryptPwd = MD5Util.a(checkPwd);
                    String encryptDevicePwd = MD5Util.a(cloudPwd);
                    String checksum = mCloudFile.getKeyChecksum();
                    if (TextUtils.isEmpty(checkPwd) || !encryptPwd.equalsIgnoreCase(checksum)) {
                        if (TextUtils.isEmpty(cloudPwd) || !encryptDevicePwd.equalsIgnoreCase(checksum)) {
                            checkPwdSuccess = false;
                        } else {
                            if (device.ab() != null && device.ab().equals(MD5Util.a(cloudPwd))) {
                                device.t(cloudPwd);
                                DevPwdUtil.a(device.getDeviceSerial(), cloudPwd, device.x("support_modify_pwd"));
                            }
                            checkPwdSuccess = true;
                        }
                    } else {
                        if (device.ab() != null && !checkPwd.equalsIgnoreCase(device.aC()) && device.ab().equals(MD5Util.a(checkPwd))) {
                            device.t(checkPwd);
                            DevPwdUtil.a(device.getDeviceSerial(), checkPwd, device.x("support_modify_pwd"));
                        } else if (pwd != null) {
                            device.ar = checkPwd;

                        }
                        checkPwdSuccess = true;
                    }
                }
                // 207 carries the local file info when there is one and the cloud file otherwise,
                // and the state ends at STOP_STAGE.
                if (!checkPwdSuccess) {
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 207;
                        msg.obj = mRemoteFileInfo != null ? mRemoteFileInfo : mCloudFile;
                        manager.handler.sendMessage(msg);
                    }
                    LogUtil.info("RemotePlayBackHelper", "startRemotePlayBackTask: " + manager + " Thread exist!");
                    return;
                }
                // A cloud-only file with an empty download path is first passed to
                // prepareCloudFile; a result of -1 posts 213, and any other non-zero result posts
                // 212 with that value.
                if (mRemoteFileInfo == null && mCloudFile != null && TextUtils.isEmpty(mCloudFile.getDownLoadPath())) {
                    int ret = manager.player.prepareCloudFile(mCloudFile, device.getDeviceSerial());
                    if (ret != 0) {
                        manager.playState = PlayState.STOP_STAGE;
                        if (ret == -1) {
                            if (manager.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 213;
                                msg.arg1 = 0;
                                manager.handler.sendMessage(msg);
                            }
                        } else if (manager.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 212;
                            msg.arg1 = ret;
                            manager.handler.sendMessage(msg);
                        }
                        LogUtil.info("RemotePlayBackHelper", "startFilePlayBackTask: " + manager + " Thread exist!");
                        return;
                    }
                }
                // 214 is posted before preparePlay and startPlay.
                if (manager.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 214;
                    msg.arg1 = 0;
                    manager.handler.sendMessage(msg);
                }
                //play video and messaging
                manager.player.preparePlay();
                try {
                    // Success sets PLAYING_STAGE and posts 216; any failure sets STOP_STAGE and
                    // posts 205 with the BaseException's error code, or 0 for other exceptions.
                    manager.player.startPlay();
                    LogUtil.debug("RemotePlayBackHelper", "play success");
                    manager.playState = PlayState.PLAYING_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 216;
                        msg.arg1 = 0;
                        manager.handler.sendMessage(msg);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 205;
                        msg.arg1 = e.getErrorCode();
                        manager.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    manager.playState = PlayState.STOP_STAGE;
                    if (manager.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 205;
                        msg.arg1 = 0;
                        manager.handler.sendMessage(msg);
                    }
                }

            }
        };
        Future future = executor.b(task);
        // The caller-side device may be null, so an empty serial is logged in that case.
        LogUtil.info("RemotePlayBackHelper", (device != null ? device.getDeviceSerial() : "") + " startRemotePlayBackTask: " + manager + " executorService.submit ret:" + future);
    }

    /**
     * start sets PLAY_STAGE, then PLAYING_STAGE or STOP_STAGE; pause and resume switch between
     * PLAYING_STAGE and PAUSED_STAGE; stop sets EXIT_STAGE during teardown and STOP_STAGE at its
     * end.
     */
    public enum PlayState {
        PLAY_STAGE,
        PLAYING_STAGE,
        STOP_STAGE,
        PAUSED_STAGE,
        EXIT_STAGE
    }

}
