package com.example.jean.jcplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.example.jean.jcplayer.JcPlayerExceptions.AudioListNullPointerException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Plays the entries of a playlist one at a time on a MediaPlayer and reports to JcPlayerView
 * through its service listener. Every listener call is made on the main thread.
 *
 * <p>Only one player is live in the process. JcPlayerView replaces its player without killing
 * the old one, so a new player, or one that starts playing, first stops the live one: two tracks
 * never play at once.
 */
public class JcAudioPlayer {

  // TIME UPDATES
  private static final long TIME_UPDATE_INTERVAL = 1000;

  // PLAYBACK SPEED: "sp_speed_audio" is 0..100 and 50 is normal speed
  private static final String SPEED_PREFERENCE = "sp_speed_audio";
  private static final int NORMAL_SPEED_PROGRESS = 50;

  // NOTIFICATION: id 1 is taken by the download and reminder notifications
  private static final int NOTIFICATION_ID = 100;
  private static final String NOTIFICATION_CHANNEL_ID = "audio_player";
  private static final String NOTIFICATION_CHANNEL_NAME = "Audio player";

  /**
   * The player that was created or played last; null once it is killed. Used on the main thread
   * only.
   */
  private static JcAudioPlayer livePlayer;

  // PLAYER PROPERTIES
  private final Context ctx;
  private final SharedPreferences sp;
  private final List<JcAudio> playlist;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  // EVENT LISTENERS
  private final JcPlayerView.JcPlayerViewServiceListener serviceListener;
  private JcPlayerView.OnInvalidPathListener invalidPathListener;

  // PLAYBACK STATE
  /**
   * The MediaPlayer of the current entry; null before anything played, after an entry failed and
   * after kill.
   */
  private MediaPlayer mediaPlayer;
  private JcAudio currentAudio;
  private boolean isPrepared;
  /**
   * Set by pauseAudio and when a track ends, cleared when playback starts again. A pause that
   * comes while the entry is still preparing keeps it from starting once prepared.
   */
  private boolean isPaused;
  private boolean isLooping;

  /**
   * Reports the playback position about every second while a prepared track plays. It is started
   * whenever playback starts and removed on pause, completion, release and kill.
   */
  private final Runnable timeUpdater = new Runnable() {
    @Override
    public void run() {
      if (mediaPlayer == null || !isPrepared || isPaused) {
        return;
      }
      try {
        serviceListener.onTimeChanged(mediaPlayer.getCurrentPosition());
      } catch (IllegalStateException e) {
        return;
      }
      mainHandler.postDelayed(this, TIME_UPDATE_INTERVAL);
    }
  };

  /**
   * Keeps the given list itself (not a copy), so entries JcPlayerView adds later are playable and
   * the order matches the rows. The previously live player is stopped.
   */
  public JcAudioPlayer(
      Context context,
      List<JcAudio> playlist,
      JcPlayerView.JcPlayerViewServiceListener serviceListener) {
    Context appContext = context.getApplicationContext();
    this.ctx = appContext != null ? appContext : context;
    this.sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    this.playlist = playlist;
    this.serviceListener = serviceListener;
    takeOver();
  }

  /**
   * Registering again replaces the previous listener.
   */
  public void registerInvalidPathListener(JcPlayerView.OnInvalidPathListener listener) {
    this.invalidPathListener = listener;
  }

  public List<JcAudio> getPlaylist() {
    return playlist;
  }

  /**
   * Null until an entry is played; set before any listener call about that entry.
   */
  public JcAudio getCurrentAudio() {
    return currentAudio;
  }

  /**
   * Makes the entry current and prepares its file or URL asynchronously; it starts once prepared.
   * An entry that cannot be played (null URL, missing file, bad data source) goes to the
   * invalid-path listener instead.
   */
  public void playAudio(JcAudio jcAudio) {
    checkPlaylist();
    takeOver();
    releasePlayer();
    currentAudio = jcAudio;

    String path = jcAudio == null ? null : jcAudio.getPath();
    if (path == null || (jcAudio.isFromFile() && !new File(path).exists())) {
      onInvalidPath(jcAudio);
      return;
    }

    MediaPlayer player = new MediaPlayer();
    mediaPlayer = player;
    player.setOnPreparedListener(mp -> runOnMainThread(() -> onPrepared(mp)));
    player.setOnCompletionListener(mp -> runOnMainThread(() -> onCompletion(mp)));
    player.setOnErrorListener((mp, what, extra) -> {
      runOnMainThread(() -> onError(mp));
      return true;
    });
    try {
      player.setDataSource(path);
      player.setLooping(isLooping);
      player.prepareAsync();
    } catch (IOException | RuntimeException e) {
      onInvalidPath(jcAudio);
    }
  }

  /**
   * Pauses the current track. The view is told it paused in any case, so its button shows Play.
   */
  public void pauseAudio() {
    mainHandler.removeCallbacks(timeUpdater);
    if (mediaPlayer != null) {
      if (!isPrepared) {
        isPaused = true;
      } else if (isPlaying()) {
        mediaPlayer.pause();
        isPaused = true;
      }
    }
    runOnMainThread(serviceListener::onPaused);
  }

  /**
   * Resumes the paused track; otherwise starts playlist[position] (the first entry when the
   * position is out of range). A track that already plays is left playing.
   */
  public void continueAudio(int position) {
    checkPlaylist();
    if (mediaPlayer != null && isPaused) {
      isPaused = false;
      // A track still preparing starts by itself once prepared.
      if (isPrepared) {
        startPlayback(true);
      }
      return;
    }
    if (isPlaying()) {
      runOnMainThread(() -> {
        serviceListener.onContinueAudio();
        serviceListener.onPlaying();
      });
      return;
    }
    int index = position >= 0 && position < playlist.size() ? position : 0;
    playAudio(playlist.get(index));
  }

  /**
   * Plays the entry after the current one, wrapping from the last to the first.
   */
  public void nextAudio() {
    checkPlaylist();
    int index = playlist.indexOf(currentAudio);
    playAudio(playlist.get((index + 1) % playlist.size()));
  }

  /**
   * Plays the entry before the current one, wrapping from the first to the last.
   */
  public void previousAudio() {
    checkPlaylist();
    int index = playlist.indexOf(currentAudio);
    int previous = index > 0 ? index - 1 : (index == 0 ? playlist.size() - 1 : 0);
    playAudio(playlist.get(previous));
  }

  /**
   * Seeks the prepared track to the given time in milliseconds.
   */
  public void seekTo(int time) {
    if (mediaPlayer != null && isPrepared) {
      try {
        mediaPlayer.seekTo(time);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Applies to the current track and to every track played after it.
   */
  public void setLooping(boolean looping) {
    this.isLooping = looping;
    if (mediaPlayer != null) {
      try {
        mediaPlayer.setLooping(looping);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  public boolean isPlaying() {
    if (mediaPlayer == null || !isPrepared) {
      return false;
    }
    try {
      return mediaPlayer.isPlaying();
    } catch (IllegalStateException e) {
      return false;
    }
  }

  /**
   * Applies the saved "sp_speed_audio" to the playing track (API 23 and up). A paused or
   * preparing track gets it when it starts, because on a prepared player a non-zero speed would
   * start playback.
   */
  public void setSpeed() {
    if (isPlaying() && !isPaused) {
      applySpeed();
    }
  }

  /**
   * Posts a notification naming the loaded track. Does nothing when no track is loaded: before
   * anything played, after an entry failed, and after kill. Tapping it opens the app.
   */
  public void createNewNotification(int idDrawableSmallIcon) {
    if (mediaPlayer == null || currentAudio == null) {
      return;
    }
    NotificationManager notificationManager =
        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager == null) {
      return;
    }

    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(
              NOTIFICATION_CHANNEL_ID,
              NOTIFICATION_CHANNEL_NAME,
              NotificationManager.IMPORTANCE_LOW);
      notificationManager.createNotificationChannel(channel);
      builder = new Notification.Builder(ctx, NOTIFICATION_CHANNEL_ID);
    } else {
      builder = new Notification.Builder(ctx);
    }
    builder
        .setSmallIcon(idDrawableSmallIcon)
        .setContentTitle(currentAudio.getTitle())
        .setShowWhen(false)
        .setAutoCancel(true);

    Intent launchIntent =
        ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    if (launchIntent != null) {
      int flags = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags |= PendingIntent.FLAG_IMMUTABLE;
      }
      builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launchIntent, flags));
    }

    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  /**
   * Stops and releases the MediaPlayer, stops the time updates and removes the notification. A
   * view that showed a loaded track is told it paused, and a track still preparing goes to the
   * invalid-path listener so the spinner goes. Safe before any playback and when called twice.
   */
  public void kill() {
    boolean wasLoaded = mediaPlayer != null;
    boolean wasPreparing = wasLoaded && !isPrepared;
    JcAudio audio = currentAudio;
    releasePlayer();
    cancelNotification();
    if (livePlayer == this) {
      livePlayer = null;
    }
    if (wasLoaded) {
      runOnMainThread(() -> {
        serviceListener.onPaused();
        if (wasPreparing && invalidPathListener != null) {
          invalidPathListener.onPathError(audio);
        }
      });
    }
  }

  /**
   * Stops the previously live player, so only this one can play.
   */
  private void takeOver() {
    if (livePlayer != null && livePlayer != this) {
      livePlayer.kill();
    }
    livePlayer = this;
  }

  private void checkPlaylist() {
    if (playlist == null || playlist.isEmpty()) {
      throw new AudioListNullPointerException();
    }
  }

  /**
   * Reports the prepared track, then its title (onPreparedAudio clears the title), then starts it
   * unless a pause came while it was preparing.
   */
  private void onPrepared(MediaPlayer mp) {
    if (mp != mediaPlayer) {
      return;
    }
    isPrepared = true;
    JcAudio audio = currentAudio;
    serviceListener.onPreparedAudio(audio.getTitle(), mp.getDuration());
    serviceListener.updateTitle(audio.getTitle());
    if (mp == mediaPlayer && !isPaused) {
      startPlayback(false);
    }
  }

  /**
   * Called only when the track ends without looping. The MediaPlayer is kept and the track counts
   * as paused, so continueAudio plays it again from the start.
   */
  private void onCompletion(MediaPlayer mp) {
    if (mp != mediaPlayer) {
      return;
    }
    isPaused = true;
    mainHandler.removeCallbacks(timeUpdater);
    serviceListener.onPaused();
    serviceListener.onCompletedAudio();
  }

  private void onError(MediaPlayer mp) {
    if (mp != mediaPlayer) {
      return;
    }
    onInvalidPath(currentAudio);
  }

  /**
   * Drops the entry's MediaPlayer and tells the view: the button shows Play and the spinner goes.
   */
  private void onInvalidPath(JcAudio jcAudio) {
    releasePlayer();
    runOnMainThread(() -> {
      serviceListener.onPaused();
      if (invalidPathListener != null) {
        invalidPathListener.onPathError(jcAudio);
      }
    });
  }

  /**
   * Starts the prepared track at the saved speed and starts the time updates.
   */
  private void startPlayback(boolean isResuming) {
    try {
      mediaPlayer.start();
    } catch (IllegalStateException e) {
      onInvalidPath(currentAudio);
      return;
    }
    isPaused = false;
    applySpeed();
    if (isResuming) {
      serviceListener.onContinueAudio();
    }
    serviceListener.onPlaying();
    mainHandler.removeCallbacks(timeUpdater);
    mainHandler.post(timeUpdater);
  }

  /**
   * The speed dialog shows the stored value minus 50 as a percentage change: 0..100 gives 0.5x
   * to 1.5x, 50 is 1x and 75 ("25") is 1.25x.
   */
  private void applySpeed() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mediaPlayer == null) {
      return;
    }
    int progress = sp.getInt(SPEED_PREFERENCE, NORMAL_SPEED_PROGRESS);
    progress = Math.max(0, Math.min(100, progress));
    float speed = 1f + (progress - NORMAL_SPEED_PROGRESS) / 100f;
    try {
      mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    } catch (RuntimeException e) {
      // Some players reject a speed change (IllegalStateException, IllegalArgumentException).
      e.printStackTrace();
    }
  }

  /**
   * Stops the time updates and releases the MediaPlayer without telling the view.
   */
  private void releasePlayer() {
    mainHandler.removeCallbacks(timeUpdater);
    MediaPlayer player = mediaPlayer;
    mediaPlayer = null;
    if (player != null) {
      player.setOnPreparedListener(null);
      player.setOnCompletionListener(null);
      player.setOnErrorListener(null);
      if (isPrepared) {
        try {
          player.stop();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
      player.release();
    }
    isPrepared = false;
    isPaused = false;
  }

  private void cancelNotification() {
    NotificationManager notificationManager =
        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancel(NOTIFICATION_ID);
    }
  }

  private void runOnMainThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }
}
