/*
 * Implements a bottom audio player bar. It inflates a layout with play/pause, close, speed, a seek
 * bar and time labels, and turns user actions into AudioUiListener callbacks. The host pushes
 * player state back in through updateProgress, setPlaying, setSpeed and setDuration. Clicks are
 * wired as throttled RxBinding subscriptions on attach and disposed on detach. Sliding off screen
 * and back animates playContainer's translationY, and translationOffset carries the current offset
 * so a reversed slide starts where the last one stopped.
 */
package com.melsanor.commonlib.audio;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsanor.commonlib.R;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.DensityUtils;
import unnamed.SpeedOption;
import unnamed.SpeedSelectDialog;

public class AudioPlayerView extends FrameLayout {

    /*
     * Component widget
     * */
    public ViewGroup playContainer;

    public ImageView playButton;

    public View playButtonLayout;

    public View playButtonCloseLayout;

    public TextView playTime;

    public TextView totalDurationView;

    public TextView speedButton;

    public SeekBar seekBar;
    /*
     * Flags of the player view's state
     * */
    public boolean scrolledOut;
    /**
     * The view's own record of playback; togglePlayback, play and pause branch on it, while
     * setPlaying overwrites it without calling the listener.
     */
    public boolean playing;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch, i.e. while the user drags the seek
     * bar.
     */
    public boolean seeking;

    /**
     * Last translationY written by a running slide animation; each new slide starts from here, so
     * reversing mid-slide continues from the current spot instead of jumping.
     */
    public float translationOffset;

    /**
     * Last value given to setDuration; updateProgress compares against it so the seek bar max and
     * total label are only reset when the duration changes.
     */
    public long duration ;
    public float currentSpeed;

    public AudioAnimListener animListener;

    public AudioUiListener uiListener;

    public SpeedSelectDialog speedDialog;

    public Disposable playClickDisposable;
    public Disposable speedClickDisposable;
    public Disposable closeClickDisposable;

    public ObjectAnimator showAnimator, hideAnimator;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Static, so shared by every instance; the first constructor call sets it to 53 dp using that
     * context's density.
     */
    public static int bottomMarginPx;

    /**
     * Distance that moves the container fully below its resting place: its own bottom margin plus
     * bottomMarginPx. E.g. a 20 px margin and 53 dp at density 2 (106 px) give a 126 px slide.
     */
    private int getBottomMarginWithHeight() {
        return ((LayoutParams)playContainer.getLayoutParams()).bottomMargin + bottomMarginPx;
    }

    public void onCloseClick() {
        if (uiListener != null) {
            uiListener.onClose();
        }
    }

    public final void togglePlayback() {
        if (playing) {
            pause();
        } else {
            play();
        }

    }

    /**
     * Renders milliseconds as zero-padded mm:ss, dropping partial seconds; zero or negative input
     * gives 00:00. E.g. 125999 ms gives 125 s, then 2 min 5 s, so "02:05". Minutes are not capped
     * at 59, so 6000000 ms gives "100:00".
     */
    public final String formatTime(long time) {
        StringBuilder stringBuilder = new StringBuilder();
        if (time <= 0) {
            stringBuilder.append("00:00");
        } else {
            int totalSecond = (int) (time / 1000);
            int minute = totalSecond / 60;
            int second = totalSecond - minute * 60;

            if (minute < 10) {
                stringBuilder.append(0).append(minute);
            } else {
                stringBuilder.append(minute);
            }

            stringBuilder.append(":");

            if (second < 10) {
                stringBuilder.append(0).append(second);
            } else {
                stringBuilder.append(second);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * No-op when already paused, so repeated calls notify the listener only once; play mirrors
     * this.
     */
    public void pause() {
        if (playing) {
            playing = false;
            playButton.setImageResource(R.drawable.ic_audio_player_stop);
            if (uiListener != null) {
                uiListener.onPause();
            }
        }
    }

    public void play() {
        if (!playing) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_audio_player_start);
            if (uiListener != null) {
                uiListener.onPlay();
            }
        }
    }

    /**
     * Returns early when the state is unchanged. Both animators are cancelled before a new one is
     * built so two never drive translationY at once. On Android, cancelling a started animator
     * still fires its onAnimationEnd, so animListener can hear onSlideFinished for the abandoned
     * slide.
     */
    public void animateSlide(boolean scrolledOut) {
        if (this.scrolledOut == scrolledOut) {
            return;
        }
        this.scrolledOut = scrolledOut;
        if (this.scrolledOut) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }

            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            // Slides from wherever the container currently sits down to the full hidden distance
            // over 500 ms.
            hideAnimator = ObjectAnimator.ofFloat(playContainer,"translationY", translationOffset,
                    getBottomMarginWithHeight());

            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Keeps translationOffset in step with the animation so a later reverse slide
                    // starts from this point.
                    translationOffset = (float) animation.getAnimatedValue();
                }
            });

            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animListener != null) {
                        animListener.onSlideFinished(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            hideAnimator.setDuration(500);
            hideAnimator.start();
        } else {
            // Made visible before sliding in, since setScrolledOut(true) leaves the view
            // INVISIBLE.
            setVisibility(View.VISIBLE);
            if (showAnimator != null) {
                showAnimator.cancel();
            }

            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            // Zero translation is the resting, fully shown position.
            showAnimator = ObjectAnimator.ofFloat(playContainer,"translationY", translationOffset, 0);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translationOffset = (float) animation.getAnimatedValue();
                }
            });

            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animListener != null) {
                        animListener.onSlideFinished(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            showAnimator.setDuration(500);
            showAnimator.start();
        }
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this FrameLayout; every
        // findViewById below depends on ids in that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_audio_player_view, this);
        playContainer = findViewById(R.id.play_container);
        playButton = findViewById(R.id.play_button);
        playButtonLayout = findViewById(R.id.play_button_layout);
        playButtonCloseLayout = findViewById(R.id.play_button_close_layout);
        playTime = findViewById(R.id.play_time);
        totalDurationView = findViewById(R.id.play_total_duration);
        speedButton = findViewById(R.id.play_speed_button);
        seekBar = findViewById(R.id.play_seek_bar);

        // Zero means not yet computed; later instances reuse the first value.
        if (bottomMarginPx == 0) {
            bottomMarginPx = DensityUtils.dp2px(context, 53);
        }

        // swallow touches so they don't reach views below the player
        playContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A seek is reported only when the drag ends; progress changes during the drag and
        // setProgress calls from updateProgress never reach onSeek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (uiListener != null) {
                    // Progress is in the same units as the positions passed to updateProgress,
                    // because setDuration sets the bar max from the duration.
                    uiListener.onSeek(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * The click subscriptions are made on every attach, as onDetachedFromWindow disposes them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // throttleFirst drops clicks within 500 ms of the last accepted one, so a quick double tap
        // toggles playback once.
        playClickDisposable = RxView.clicks(playButtonLayout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                togglePlayback();
            }
        });

        speedClickDisposable = RxView.clicks(speedButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showSpeedDialog();
            }
        });

        closeClickDisposable = RxView.clicks(playButtonCloseLayout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onCloseClick();
            }
        });
    }

    /**
     * Ignores null and an unchanged speed, so picking the current speed again does not call
     * onSpeedChanged; the comparison is exact float equality.
     */
    public void onSpeedSelected(SpeedOption speedOption) {
        if (speedOption != null && currentSpeed != speedOption.getSpeed()) {
            currentSpeed = speedOption.getSpeed();
            speedButton.setText(speedOption.getLabel());
            if (uiListener != null) {
                uiListener.onSpeedChanged(speedOption.getSpeed());
            }
        }
    }

    /**
     * The dialog is created once and reused; the isShowing check keeps a second tap from showing
     * it twice.
     */
    public final void showSpeedDialog() {
        if (speedDialog == null) {
            speedDialog = new SpeedSelectDialog(getContext());
            speedDialog.setOnSpeedSelectedListener(new SpeedSelectDialog.OnSpeedSelectedListener() {
                @Override
                public void onSelected(SpeedOption speedOption) {
                    onSpeedSelected(speedOption);
                }
            });
        }
        if (!speedDialog.isShowing()) {
            speedDialog.show();
        }
    }

    /**
     * Visibility changes at once, so hiding turns the whole view INVISIBLE before the slide runs,
     * and showing is set VISIBLE again inside animateSlide.
     */
    public void setScrolledOut(boolean scrolledOut){
        this.setVisibility(scrolledOut ? View.INVISIBLE: View.VISIBLE);
        animateSlide(scrolledOut);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!playClickDisposable.isDisposed()) {
            playClickDisposable.dispose();
        }

        if (!speedClickDisposable.isDisposed()) {
            speedClickDisposable.dispose();
        }

        if  (!closeClickDisposable.isDisposed()) {
            closeClickDisposable.dispose();
        }

    }

    /**
     * Called repeatedly by the host; positions are cast to int for the seek bar, and the time
     * label uses formatTime.
     */
    public void updateProgress(long currentPosition, long duration) {
        if (this.duration != duration) {
            setDuration(duration);
        }

        this.seekBar.setProgress((int) currentPosition);
        this.playTime.setText(formatTime(currentPosition));
    }

    /**
     * Syncs the icon with outside state without calling uiListener, unlike play and pause.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.ic_audio_player_start : R.drawable.ic_audio_player_stop);
    }

    /**
     * Sets speed from the host without calling onSpeedChanged; the label comes from a new
     * SpeedOption built from the value.
     */
    public void setSpeed(float speed) {
        currentSpeed = speed;
        SpeedOption speedOption = new SpeedOption(speed);
        speedButton.setText(speedOption.getLabel());
    }

    /**
     * Changes the margin in place; the new value also enters the hide distance on the next slide
     * out.
     */
    public void setBottomMargin(int bottomMargin){
        ((LayoutParams)playContainer.getLayoutParams()).bottomMargin = bottomMargin;
    }

    /**
     * Seek bar max and positions share one unit, so updateProgress positions map straight onto the
     * bar.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.seekBar.setMax((int) duration);
        this.totalDurationView.setText(formatTime(duration));

    }

    public void setOnAudioAnimListener(AudioAnimListener listener) {
        this.animListener = listener;
    }

    public void setOnAudioUIListener(AudioUiListener listener) {
        this.uiListener = listener;
    }

    /**
     * The flag gives the direction that finished: true after sliding out, false after sliding back
     * in.
     */
    public interface AudioAnimListener {
        void onSlideFinished(boolean isScrolledOut);
    }

    /**
     * Events raised by user actions in this view; onSeek gets the seek bar progress in the units
     * used by setDuration.
     */
    public interface AudioUiListener {
        void onClose();
        void onPlay();
        void onPause();
        void onSpeedChanged(float rate);
        void onSeek(int seekTo);
    }

}
