/*
 * Plays a live-class interlude audio or video stream on this surface and keeps it in step with the
 * room that CCAtlasClient reports. On construction it reads a stored URL, the media type and the
 * interact bean's status to rejoin an interlude already running. It then registers two client
 * listeners: one handles init, play, pause, timeupdate and close messages after filtering them by
 * timeId and type, and the other seeks when the player drifts from room time. preparePlayer swaps
 * in the single IjkMediaPlayer held in mediaPlayer, and its prepared and seek-complete callbacks
 * read the shared playing, hasInteractMedia and playerState fields. Host code learns of
 * visibility, size, progress, play state and delay through optional listeners, and can pause,
 * resume, stop or release the player.
 */
package com.bokecc.sskt.base.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.CCAtlasClient.OnInterludeMediaListener;
import com.bokecc.sskt.base.CCAtlasClient.OnMediaSyncListener;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 插播音视频播放
 */
public class CCMediaSurfaceView extends SurfaceView {
    /**
     * Kept for toasts: showToast posts them through this context only when it is an Activity.
     */
    private Context appContext;
    /**
     * Stored URL read in init; it must be non-empty for a running interlude to be restored at
     * startup.
     */
    private String mediaUrl = "";
    private CCAtlasClient atlasClient;
    private String mediaName = "";
    /**
     * Holds "videoMedia" or "audioMedia" once an interlude is restored or an init message arrives;
     * while it is still empty, every non-init message fails the type check and is dropped.
     */
    private String mediaType = "";
    /**
     * Position in milliseconds taken by pauseVideo and used by seekToVideo; it stays 0 until
     * pauseVideo succeeds.
     */
    private long savedPosition = 0;

    // 播放器
    private IMediaPlayer mediaPlayer = null;

	/* 音视频插播 相关 */

    // 插播音视频类型;true:视频;false:音频
    private boolean videoType = false;
    /**
     * True only when startup found video or audio in the interact bean; it makes onPrepared seek
     * to that bean's stored current_time, and an init message clears it.
     */
    private boolean hasInteractMedia = false;
    // 是否处于播放状态
    private boolean playing = false;

    /**
     * timeId of the last accepted interlude message. Messages whose timeId is not greater than
     * this are dropped, so repeats and late arrivals change nothing.
     */
    private long lastTimeId = 0;

    /**
     * All three constructors finish in init, so every view reads the stored state and registers
     * both client listeners.
     */
    public CCMediaSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CCMediaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CCMediaSurfaceView(Context context) {
        super(context);
        init(context);
    }

    // 通过数据设置首次加载数据
    private void init(Context context) {
        // Handler() binds to the looper of the thread that builds the view; it later runs the
        // delayed pause in onSeekComplete.
        appContext = context;
        handler = new Handler();
        atlasClient = CCAtlasClient.getInstance();
        mediaUrl = atlasClient.getString("cc_video_client_media_url");
        videoType = atlasClient.getBoolean("cc_video_client_is_video_type", false);

        try {
            // Restoring needs both a non-empty stored URL and an interact bean; otherwise the
            // player waits for an init message.
            if (!TextUtils.isEmpty(mediaUrl) && atlasClient.getInteractBean() != null) {
                if (atlasClient.getInteractBean().getVideo() != null || atlasClient.getInteractBean().getAudio() != null) {
                    hasInteractMedia = true;
                    if (videoType) {
                        mediaType = "videoMedia";
                    } else {
                        mediaType = "audioMedia";
                    }
                } else {
                    hasInteractMedia = false;
                }
                if (hasInteractMedia) {
                    try {
                        if (videoType) {
                            // playing becomes true only when the status string equals "1"; a
                            // missing status throws JSONException, which is printed, and playing
                            // stays false.
                            playing = atlasClient.getInteractBean().getVideo().getString("status").equals("1") ? true : false;
                        } else {
                            playing = atlasClient.getInteractBean().getAudio().getString("status").equals("1") ? true : false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whenever a URL is stored and the interact bean exists, even if it holds no
                // audio or video.
                preparePlayer(videoType, mediaUrl);
            }
        } catch (Exception e) {
        }

        // Every message needs handler, type and timeId strings; if one is missing, the
        // JSONException handler below shows a toast and the message is ignored.
        atlasClient.setOnInterludeMediaListener(new OnInterludeMediaListener() {

            @Override
            public void onInterlude(JSONObject json) {
                try {
                    String handler = json.getString("handler");
                    String type = json.getString("type");
                    String timeId = json.getString("timeId");

                    // Example: with lastTimeId 5, a timeId of "5" is dropped, while "6" is
                    // accepted and becomes the new lastTimeId before any other field is read.
                    if (lastTimeId >= Long.valueOf(timeId)) {
                        return;
                    } else {
                        lastTimeId = Long.valueOf(timeId);
                    }

                    // A new interlude replaces any current one. hasInteractMedia is cleared so
                    // onPrepared does not seek to the time stored at startup.
                    if (handler.equals("init")) {
                        if (madieVisibleListener != null) {
                            madieVisibleListener.isShowMadie(type.equals("videoMedia"));
                        }

                        // Any type other than "videoMedia" is treated as audio here and in
                        // preparePlayer.
                        mediaType = type;
                        // 通用初始化
                        hasInteractMedia = false;
                        videoType = type.equals("videoMedia") ? true : false;
                        playing = false;

                        // The new stream's URL comes from msg.src; if it is missing, the
                        // JSONException goes to the toast handler, but the timeId and type set
                        // above stay changed.
                        preparePlayer(type.equals("videoMedia"), json.getJSONObject("msg").getString("src"));
                        return;
                    }
                    // 只处理当前插播类型的消息
                    if(!mediaType.equals(type))
                        return;
                    // Only messages whose type matches the current interlude reach here.
                    switch (handler) {
                        // playing is set before the null check, so onPrepared and onSeekComplete
                        // still see the room as playing if a player appears later.
                        case "play":
                            playing = true;
                            if (mediaPlayer == null) {
                                showToast("播放器未初始化");
                                return;
                            }

                            try {
                                if (!mediaPlayer.isPlaying() && mediaPlayer != null)
                                    mediaPlayer.start();
                            } catch (Exception e) {
                            }
                            // State 0 is reported even if start() threw, because that exception is
                            // swallowed above.
                            if (videoPlayStateListener != null) {
                                videoPlayStateListener.setVideoPlayState(0);
                            }

                            break;
                        // playing is cleared first so that a later onSeekComplete holds the player
                        // paused.
                        case "pause":
                            playing = false;
                            if (mediaPlayer == null) {
                                showToast("播放器未初始化");
                                return;
                            }
                            if (videoPlayStateListener != null) {
                                videoPlayStateListener.setVideoPlayState(1);
                            }
                            mediaPlayer.pause();
                            break;
                        case "timeupdate":
                            if (mediaPlayer == null) {
                                showToast("播放器未初始化");
                                return;
                            }

                            // Seeks only after onPrepared has set playerState to 1. "time" is in
                            // seconds, so 12.5 becomes 12500 ms.
                            if (playerState == 1) {
                                mediaPlayer.seekTo((int) (json.getJSONObject("msg").getDouble("time") * 1000));
                            }

                            break;
                        // After close, mediaType stays set, so later play, pause or timeupdate
                        // messages pass the type check and meet a null player until the next init.
                        case "close":
                            if (mediaPlayer == null) {
                                showToast("播放器未初始化");
                                return;
                            }
                            if (madieVisibleListener != null) {
                                madieVisibleListener.isShowMadie(false);
                            }
                            if (videoPlayStateListener != null) {
                                videoPlayStateListener.setVideoPlayState(2);
                            }
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;

                            break;
                        // Any handler name other than init, play, pause, timeupdate or close only
                        // shows a toast.
                        default:
                            showToast("unkonw handler");
                            break;
                    }
                } catch (JSONException e) {
                    showToast("插播音视频数据解析异常 [ " + e.getMessage() + " ]");
                }
            }
        });
        // Resyncs when the player drifts 3 s or more from the room time.
        atlasClient.setOnMediaSyncListener(new OnMediaSyncListener() {//判断互动课堂与服务器时间

            @Override
            public void OnMediaSync(JSONObject json) {
                // The room time arrives as a string under data.current_time; it is parsed as a
                // float for the drift check and read again as a double for the seek.
                try {
                    JSONObject data=json.getJSONObject("data");
                    String current_time = data.getString("current_time");


                    // getCurrentPosition() / 1000 is integer division, giving whole seconds.
                    // Example: a room time of 10.8 and a position of 7900 ms give 10.8 - 7 = 3.8,
                    // so the player seeks to 10800 ms. The delay listener then gets "10", "7" and
                    // 3.8.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && Math.abs(Float.parseFloat(current_time) - mediaPlayer.getCurrentPosition() / 1000) >= 3) {
                        if (mediaDelayListener != null) {
                            mediaDelayListener.setMediaDelay(String.valueOf((int) data.getDouble("current_time")), String.valueOf(mediaPlayer.getCurrentPosition() / 1000), Math.abs(Float.parseFloat(current_time) - mediaPlayer.getCurrentPosition() / 1000));
                        }
                        // Example: a room time of 10.8 seeks to 10800 ms, and onSeekComplete then
                        // restarts or pauses the player to match playing.
                        mediaPlayer.seekTo((long) (data.getDouble("current_time") * 1000));//同步视频播放时间
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread delays are posted here; it is created in init before any player exists.
     */
    private Handler handler;
    /**
     * Only state 1 lets timeupdate messages seek.
     */
    private int playerState = 0;// [ -1:播放出错 0:prepare 1:播放 ]

    // 初始化播放器
    // @param url ：插播地址
    private void preparePlayer(boolean video, String url) {
        // The progress indicator is hidden again in onPrepared, onError, onCompletion or the catch
        // block below.
        if (progressShowHideListener != null)
            progressShowHideListener.show();
        try {
            // Any earlier player is stopped and released first, so only one player instance exists
            // at a time.
            if (mediaPlayer != null) {
                // An audio interlude detaches the old player from the surface.
                if (!video) {
                    mediaPlayer.setDisplay(null);
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new IjkMediaPlayer();
            // 开启精确 seek
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            // playerState stays 0 while preparing, so timeupdate messages arriving before
            // onPrepared do not seek.
            playerState = 0;
            // Looping keeps local playback running until a close message arrives.
            mediaPlayer.setLooping(true);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Runs once the asynchronous prepare finishes; it reports the size and state 0, then
            // applies the restore seek and starts playback.
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                public void onPrepared(IMediaPlayer mp) {
                    if (videoWHListener != null) {
                        videoWHListener.setVideoWH(mp.getVideoWidth(), mp.getVideoHeight());
                    }

                    if (videoPlayStateListener != null) {
                        videoPlayStateListener.setVideoPlayState(0);
                    }

                    // The seek time stays 0 if the stored JSON lacks current_time, and then no
                    // seek happens.
                    boolean seeking = false;
                    if (hasInteractMedia) {
                        int time = 0;
                        try {
                            if (videoType) {
                                // Example: a stored current_time of 12.5 seconds becomes a seek to
                                // 12500 ms.
                                time = (int) (atlasClient.getInteractBean().getVideo().getDouble("current_time") * 1000);
                            } else {
                                time = (int) (atlasClient.getInteractBean().getAudio().getDouble("current_time") * 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (time > 0) {
                            mediaPlayer.seekTo(time);
                            seeking = true;
                        }
                    }

                    // The surface is attached. Playback starts if the room plays or a seek was
                    // issued, whose onSeekComplete then pauses it again if the room says paused.
                    if (mp != null) {
                        mp.setDisplay(getHolder());
                        if (playing || seeking)
                            mp.start();
                    }

                    if (progressShowHideListener != null)
                        progressShowHideListener.hide();
                    // Set last, after the surface is attached and playback may have started.
                    playerState = 1;
                }
            });
            // Fires after seeks from onPrepared, timeupdate, the drift sync and seekToVideo, and
            // each time brings the player back to what playing says.
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    if (mp != null) {
                        // The room is paused but the player runs: the surface is reattached,
                        // paused is reported, and the player keeps running 2000 ms before it
                        // pauses.
                        if (!playing && mp.isPlaying()) {
                            mp.setDisplay(getHolder());
                            if (videoPlayStateListener != null) {
                                videoPlayStateListener.setVideoPlayState(1);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mp.pause();
                                }
                            }, 2000);
                        }
                        // The room is playing but the player is stopped, so playback restarts
                        // after the seek.
                        if (playing && !mp.isPlaying()) {
                            mp.setDisplay(getHolder());
                            mp.start();
                        }
                    }
                }
            });
            // The field is cleared so that message handlers and the public methods see no player
            // until preparePlayer runs again.
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    mp.reset();
                    mp.release();
                    mediaPlayer = null;
                    showToast("播放出错 [ " + what + "-" + extra + " ]");
                    if (progressShowHideListener != null) {
                        progressShowHideListener.hide();
                    }
                    // -1 stops timeupdate messages from seeking on a released player.
                    playerState = -1;
                    return false;
                }
            });

            // Only hides the progress indicator; playback state is not reported here.
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    if (progressShowHideListener != null)
                        progressShowHideListener.hide();

                }
            });
            // prepareAsync returns at once, so the player exists but is unprepared until
            // onPrepared; a play message in that gap calls start() inside the try.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while building or preparing the player shows its text, hides progress
            // and discards the partly set-up player.
            showToast("初始化播放器失败 [ " + e.toString() + " ]");
            if (progressShowHideListener != null)
                progressShowHideListener.hide();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Shows the toast on the UI thread. Nothing is shown for an empty message or when the context
     * is not an Activity.
     */
    protected void showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (appContext instanceof Activity) {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Remembers the position in ms so seekToVideo can return to it.
     */
    public void pauseVideo() {
        // Errors from pause or getCurrentPosition are swallowed, and savedPosition then keeps its
        // earlier value.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                savedPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Only seeks and does not start playback; onSeekComplete restarts it if the room is playing.
     */
    public void seekToVideo() {
        if (mediaPlayer != null) {
            // 0 means either nothing was saved or the pause happened at the very start. In both
            // cases no seek happens.
            if (savedPosition != 0)
                mediaPlayer.seekTo(savedPosition);
        }
    }

    /**
     * The player is stopped but still referenced, so later messages and methods act on the stopped
     * instance until init or close replaces or clears it.
     */
    public void stopVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

    }

    /**
     * Clears the reference, so later play, pause, timeupdate and close messages show a toast until
     * an init message prepares a new player.
     */
    public void releaseVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Called with true for a video init, with false for an audio init, and with false on close.
     */
    public interface OnIsVisiableMadieListener {
        void isShowMadie(boolean isShowVideo);
    }

    private OnIsVisiableMadieListener madieVisibleListener;

    public void setOnIsVisiableMadieListener(OnIsVisiableMadieListener mOnIsVisiableMadieListener) {
        madieVisibleListener = mOnIsVisiableMadieListener;
    }

    /**
     * Receives the width and height the player reports once it is prepared.
     */
    public interface OnVideoWHListener {
        void setVideoWH(int width, int height);
    }

    private OnVideoWHListener videoWHListener;

    public void setOnVideoWHListener(OnVideoWHListener mOnVideoWHListener) {
        videoWHListener = mOnVideoWHListener;
    }

    /**
     * show is called at the start of each preparePlayer call, and hide when preparing ends, fails
     * or playback completes.
     */
    public interface OnProgressShowHide {
        void show();

        void hide();
    }

    private OnProgressShowHide progressShowHideListener;

    public void setOnProgressShowHide(OnProgressShowHide mOnProgressShowHide) {
        progressShowHideListener = mOnProgressShowHide;
    }

    /**
     * True while the current interlude is video; it starts from the stored flag and changes on
     * each init message.
     */
    public boolean getVideoType() {
        return videoType;
    }

    /**
     * States sent: 0 playing, 1 paused, 2 closed.
     */
    public interface OnVideoPlayStateListener {
        void setVideoPlayState(int videoPlayState);
    }

    /**
     * Called for play and pause messages, on prepare, on close, and when onSeekComplete holds a
     * paused room.
     */
    private OnVideoPlayStateListener videoPlayStateListener;

    public void setOnVideoPlayStateListener(OnVideoPlayStateListener mOnVideoPlayStateListener) {
        videoPlayStateListener = mOnVideoPlayStateListener;
    }

    /**
     * Arguments: room time in whole seconds, player time in whole seconds, and the absolute
     * difference between them.
     */
    public interface OnMediaDelayListener {//插播延迟回调
        void setMediaDelay(String mediaTime, String playerTime, float delay);
    }

    /**
     * Called only from the drift sync, and only when the difference reaches 3 seconds.
     */
    private OnMediaDelayListener mediaDelayListener;

    public void setOnMediaDelayListener(OnMediaDelayListener mOnMediaDelayListener) {
        mediaDelayListener = mOnMediaDelayListener;
    }
}
