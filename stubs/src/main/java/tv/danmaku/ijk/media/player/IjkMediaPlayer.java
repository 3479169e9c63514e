// Stand-in for the media player library (tv.danmaku.ijk.media.player), which loads native ffmpeg libraries: it plays nothing but walks
// the player's states: prepareAsync prepares, start plays (the position runs with the clock), pause and stop hold the
// position, seekTo moves it. The media is empty, so without looping playback completes at once; an empty data source
// is an error. Listeners are called on the main thread.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long position;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;

    /**
     * Ignored here; the library hands the option to its native player before preparing.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(() -> {
            if (TextUtils.isEmpty(dataSource)) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, 1, 0);
                }
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!looping) {
            handler.post(() -> {
                if (playing && !looping) {
                    pause();
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(this);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void reset() {
        stop();
        dataSource = null;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /**
     * Always 0 here, as is the height; the library reports the decoded video's size.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Ignored here; the library draws video onto this holder's surface.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    /**
     * Ignored here; the library keeps the display's screen on during playback.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
