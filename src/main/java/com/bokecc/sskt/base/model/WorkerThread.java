/*
 * Owns the RtcEngine and a queue of tasks that only this thread runs. run creates the engine with
 * MyEngineEventHandler and releases waitForReady. It then takes tasks in order until exit's task
 * or an interrupt, and leaves the channel last. The public request methods only enqueue, so they
 * return at once and may be called before start; their tasks wait for the engine. The channel in
 * EngineConfig is changed on the caller's thread when the request is made, before the engine acts.
 */
package com.bokecc.sskt.base.model;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives the RTC engine on its own thread: the engine is created when the thread starts, and the
 * client's requests run on it one after another, in the order they were made.
 */
public class WorkerThread extends Thread {

    private final Context mContext;
    private final String mAppId;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final CountDownLatch mReady = new CountDownLatch(1);
    /**
     * Written on this thread and read by getRtcEngine from others; null until run creates it.
     */
    private volatile RtcEngine mRtcEngine;
    /**
     * Read and written only on this thread, by the loop and exit's task, so it needs no volatile.
     */
    private boolean mExit;

    public WorkerThread(Context context, String appId) {
        super("WorkerThread");
        mContext = context;
        mAppId = appId;
    }

    @Override
    public void run() {
        // Created before the latch opens and before the first task is taken, so tasks always find
        // the engine.
        mRtcEngine = RtcEngine.create(mContext, mAppId, mEngineEventHandler);
        mReady.countDown();
        while (!mExit) {
            try {
                // take blocks while the queue is empty. A task that throws ends run, and the
                // thread with it.
                mQueue.take().run();
            } catch (InterruptedException e) {
                // An interrupt stops the loop, and the tasks still queued never run.
                break;
            }
        }
        // Reached after exit or an interrupt, so the engine leaves its channel even when no
        // leaveChannel task was queued.
        mRtcEngine.leaveChannel();
    }

    /**
     * Blocks until the engine exists.
     */
    public final void waitForReady() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns while the engine may still be
            // null.
            Thread.currentThread().interrupt();
        }
    }

    public final void joinChannel(final String channel, final String uid, final String token) {
        // Set now on the caller's thread, so getEngineConfig reports the channel before the join
        // task has run.
        mEngineConfig.mChannel = channel;
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                // uid must be a decimal int string. It is parsed here on this thread, so a bad
                // value throws inside the task, not in joinChannel.
                mRtcEngine.joinChannel(token, channel, null, Integer.parseInt(uid));
            }
        });
    }

    public final void leaveChannel(String channel) {
        // Cleared at once, the same way joinChannel sets it.
        mEngineConfig.mChannel = null;
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
            }
        });
    }

    /**
     * Sets the client role (1 broadcaster, 2 audience) and the size of the video sent.
     */
    public final void configEngine(final int clientRole, final VideoEncoderConfiguration.VideoDimensions videoDimension) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                // Both engine calls run together in one task, the encoder size first and then the
                // role.
                VideoEncoderConfiguration configuration = new VideoEncoderConfiguration();
                configuration.dimensions = videoDimension;
                mRtcEngine.setVideoEncoderConfiguration(configuration);
                mRtcEngine.setClientRole(clientRole);
            }
        });
    }

    /**
     * The view is bound to the local video by the caller; this starts or stops the preview.
     */
    public final void preview(final boolean start, SurfaceView view, int uid) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    mRtcEngine.startPreview();
                } else {
                    mRtcEngine.stopPreview();
                }
            }
        });
    }

    /**
     * Ends the thread once the requests made before it have run; the engine then leaves its channel.
     */
    public final void exit() {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                // Tasks queued after this one are never run.
                mExit = true;
            }
        });
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }
}
