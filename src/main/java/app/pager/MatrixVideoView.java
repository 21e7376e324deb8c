package app.pager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Video surface for the image viewer and the slide show: a TextureView drawn through a transform
 * matrix (so the video lines up with the still photo under it), playing either a part of a file
 * (the clip inside a motion/live photo, by byte offset and length) or a time range of a video.
 * The player is prepared once both the source and the surface are there.
 */
public class MatrixVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    private long byteOffset;
    private long byteLength;
    private long startMs;
    private long endMs;
    private boolean prepared;
    private boolean startWhenPrepared;
    private Matrix matrix;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rangeWatcher = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            if (endMs > startMs && player.getCurrentPosition() >= endMs) {
                player.pause();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
                return;
            }
            handler.postDelayed(this, 100);
        }
    };

    public MatrixVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        if (matrix != null) {
            setTransform(matrix);
            invalidate();
        }
    }

    /** Plays the bytes [offset, offset + length) of the file at uri; length 0 plays it all. */
    public void setVideoUri(Uri uri, long offset, long length) {
        setSource(uri, offset, length, 0L, 0L);
    }

    /** Plays uri from startTime to endTime (ms); an end not after the start plays to the end. */
    public void setVideo(Uri uri, long startTime, long endTime) {
        setSource(uri, 0L, 0L, startTime, endTime);
    }

    private void setSource(Uri uri, long offset, long length, long start, long end) {
        release();
        this.uri = uri;
        this.byteOffset = offset;
        this.byteLength = length;
        this.startMs = start;
        this.endMs = end;
        openPlayer();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
            handler.removeCallbacks(rangeWatcher);
            handler.post(rangeWatcher);
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo((int) (startMs + msec));
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void stopPlayback() {
        release();
        uri = null;
    }

    private void release() {
        handler.removeCallbacks(rangeWatcher);
        startWhenPrepared = false;
        prepared = false;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    private void openPlayer() {
        if (uri == null || surface == null || player != null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                String path = scheme == null ? uri.toString() : uri.getPath();
                try (FileInputStream in = new FileInputStream(path)) {
                    if (byteLength > 0) {
                        mp.setDataSource(in.getFD(), byteOffset, byteLength);
                    } else {
                        mp.setDataSource(in.getFD());
                    }
                }
            } else {
                mp.setDataSource(getContext(), uri);
            }
            mp.setSurface(surface);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    prepared = true;
                    if (startMs > 0) {
                        p.seekTo((int) startMs);
                    }
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(p);
                    }
                    if (startWhenPrepared) {
                        start();
                    }
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer p, int what, int extra) {
                    return onInfoListener != null && onInfoListener.onInfo(p, what, extra);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    return onErrorListener != null && onErrorListener.onError(p, what, extra);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    handler.removeCallbacks(rangeWatcher);
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(p);
                    }
                }
            });
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (matrix != null) {
            setTransform(matrix);
        }
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
