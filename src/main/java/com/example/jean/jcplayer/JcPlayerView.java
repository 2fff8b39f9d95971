/*
 * Provides a compound audio player view that drives a JcAudioPlayer and reflects its state. Its
 * controls cover play/pause, repeat, seek, playback speed, download, delete and share. Commands
 * such as playAudio, next, previous and continueAudio go to the player, which reports back through
 * jcPlayerViewServiceListener; the view then updates the play icon, seek bar, time labels, title
 * and download icon. Repeat mode ("sp_repeat"), playback speed ("sp_speed_audio") and the download
 * folder ("dir_dua") live in the default shared preferences and are read again on each use. A
 * player must exist, made by initPlaylist or playAudio, before pause, next, previous or
 * continueAudio is called; a downloaded file is named dua<id>.mp3 in the download folder, and
 * whether it exists decides the download and share buttons.
 */
package com.example.jean.jcplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.jean.jcplayer.JcPlayerExceptions.AudioListNullPointerException;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talririx.imangadjiev.fortressofthemuslim.Config;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Acts as its own click listener for the play, speed, share and download buttons and as the main
 * seek bar's listener; the repeat button has its own lambda set in init.
 */
public class JcPlayerView extends LinearLayout
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  // ANIMATION TIMES
  private static final int TITLE_ANIMATION_DURATION = 600;
  /**
   * Duration in milliseconds of the pulse played on a button when it is tapped.
   */
  private static final int PULSE_ANIMATION_DURATION = 200;

  // JCPLAYER PROPERTIES
  private SharedPreferences sp;
  /**
   * One editor is reused for every preference write, and each write is applied at once with
   * apply().
   */
  private SharedPreferences.Editor editor;
  /**
   * Context from the constructor, used for strings, dialogs, files, notifications and starting the
   * share chooser.
   */
  private Context ctx;
  /**
   * Chapter position that continueAudio resumes from; kept in step with the player's current audio
   * after each play, next, previous or continue, and when repeat mode "all" moves on to the next
   * track.
   */
  private int selected_chapter = 0;

  // VIEW COMPONENTS
  private ProgressBar progressBarPlayer;
  /**
   * Its tag holds the drawable id it shows, ic_play or ic_pause, and onClick reads that tag to
   * choose between pause and continueAudio.
   */
  private ImageButton btnPlay;
  private ImageButton btnRepeat;
  /**
   * Shows ic_download_audio when the current audio's file is absent and ic_delete_audio when it is
   * present; a tap downloads or offers deletion to match.
   */
  private ImageButton btnDownload;
  /**
   * Visible only while the current audio's downloaded file exists.
   */
  private ImageButton btnShare;
  /**
   * Shown only on API 23 and above.
   */
  private ImageButton btnSpeed;
  /**
   * Elapsed time as mm:ss, written by onTimeChanged.
   */
  private TextView txtCurrentDuration;
  /**
   * Total length as mm:ss, written by onPreparedAudio.
   */
  private TextView txtDuration;
  private TextView txtCurrentMusic;
  /**
   * Its maximum is the track length in milliseconds, set in onPreparedAudio, so any progress value
   * is a position the player can seek to.
   */
  private SeekBar seekBar;

  // AUDIO PLAYER CORE
  private JcAudioPlayer jcAudioPlayer;

  // SET AS TRUE ONCE AN AUDIO PLAYER HAS BEEN CREATED
  private boolean isInitialized;

  // EVENT LISTENERS
  private OnInvalidPathListener onInvalidPathListener =
      audio -> dismissProgressBar();
  /**
   * Set by initPlaylist; pause refreshes it, and scrollToPosition does nothing while it is null.
   */
  private dua_adapter adapter;
  /**
   * List whose layout manager scrollToPosition moves to the playing item.
   */
  private RecyclerView rv;

  /**
   * Stores the context and default preferences before init runs, because init reads the repeat
   * mode from them.
   */
  public JcPlayerView(@NonNull Context context) {
    super(context);
    ctx = context;
    sp = PreferenceManager.getDefaultSharedPreferences(context);
    editor = sp.edit();
    init();
  }

  public JcPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    ctx = context;
    sp = PreferenceManager.getDefaultSharedPreferences(context);
    editor = sp.edit();
    init();
  }

  public JcPlayerView(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ctx = context;
    sp = PreferenceManager.getDefaultSharedPreferences(context);
    editor = sp.edit();
  }

  public void setDrawable(ImageButton imageButton, int resId) {
    imageButton.setImageDrawable(
        ResourcesCompat
            .getDrawable(getResources(), resId, null));
  }

  /**
   * Inflates jc_player into this view, binds the child views, restores the repeat icon from the
   * saved mode and wires the listeners.
   */
  private void init() {
    inflate(getContext(), R.layout.jc_player, this);

    progressBarPlayer = findViewById(R.id.progress_bar_player);
    btnPlay = findViewById(R.id.ibPlayPause);
    btnRepeat = findViewById(R.id.ibRepeat);
    btnDownload = findViewById(R.id.ibDownload);
    btnShare = findViewById(R.id.ibShare);
    btnSpeed = findViewById(R.id.ibSpeed);

    txtDuration = findViewById(R.id.tvDuration);
    txtCurrentDuration = findViewById(R.id.tvCurPos);
    txtCurrentMusic = findViewById(R.id.tvNameChapter);
    seekBar = findViewById(R.id.seekBar);

    // Starts in the play state, so the first tap on the button calls continueAudio.
    btnPlay.setTag(R.drawable.ic_play);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      btnSpeed.setVisibility(VISIBLE);
    } else {
      btnSpeed.setVisibility(GONE);
    }
    // A stored value other than the three modes matches no case and leaves the icon from the
    // layout.
    switch (sp.getString("sp_repeat", "all")) {
      case "all":
        setDrawable(btnRepeat, R.drawable.ic_repeat_pressed);
        break;
      case "one":
        setDrawable(btnRepeat, R.drawable.ic_repeat_one);
        break;
      case "none":
        setDrawable(btnRepeat, R.drawable.ic_repeat);
        break;
    }

    // Each tap moves the mode one step through all, none, one and back to all, and saves it;
    // onPlaying and onCompletedAudio read the saved value, so a change takes effect the next time
    // playback starts or a track ends.
    btnRepeat.setOnClickListener(
        v -> {
          YoYo
              .with(Techniques.Pulse)
              .duration(PULSE_ANIMATION_DURATION)
              .playOn(btnRepeat);
          switch (sp.getString("sp_repeat", "all")) {
            case "all":
              setDrawable(btnRepeat, R.drawable.ic_repeat);
              editor.putString("sp_repeat", "none").apply();
              break;
            case "one":
              setDrawable(btnRepeat, R.drawable.ic_repeat_pressed);
              editor.putString("sp_repeat", "all").apply();
              break;
            case "none":
              setDrawable(btnRepeat, R.drawable.ic_repeat_one);
              editor.putString("sp_repeat", "one").apply();
              break;
          }
        });

    // Stays hidden until onPreparedAudio or a finished download finds the file.
    btnShare.setVisibility(GONE);

    btnPlay.setOnClickListener(this);
    btnSpeed.setOnClickListener(this);
    btnShare.setOnClickListener(this);
    btnDownload.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Keeps the adapter and list for scrolling and numbers the playlist unless it is already
   * numbered. It then replaces any existing player with a new one bound to this view's listener.
   */
  public void initPlaylist(
      List<JcAudio> playlist, dua_adapter adapter, RecyclerView rv) {
    this.adapter = adapter;
    this.rv = rv;
    if (!isAlreadyNumbered(playlist)) {
      numberPlaylist(playlist);
    }
    jcAudioPlayer =
        new JcAudioPlayer(
            getContext(), playlist, jcPlayerViewServiceListener);
    jcAudioPlayer.registerInvalidPathListener(onInvalidPathListener);
    this.isInitialized = true;
  }

  /**
   * Shows the spinner, which onPreparedAudio, onContinueAudio, the invalid-path listener or the
   * catch block below hides again; then selected_chapter and the list scroll follow the audio's
   * position.
   */
  public void playAudio(JcAudio jcAudio) {
    showProgressBar();
    // Creates a player with an empty playlist when none exists, so playAudio also works without
    // initPlaylist.
    createJcAudioPlayer();
    // An audio that is already in the list, by its equals, is not added a second time.
    if (!jcAudioPlayer.getPlaylist().contains(jcAudio)) {
      jcAudioPlayer.getPlaylist().add(jcAudio);
    }

    try {
      jcAudioPlayer.playAudio(jcAudio);
      selectChapter(jcAudio.getPosition());
      scrollToPosition(jcAudio.getPosition());
    } catch (AudioListNullPointerException e) {
      dismissProgressBar();
      e.printStackTrace();
    }
  }

  /**
   * Allows to go forward to next song.
   */
  public void next() {
    // Without a current audio there is nothing to advance from, so the call is ignored.
    if (jcAudioPlayer.getCurrentAudio() == null) {
      return;
    }
    // Labels and seek bar are cleared first so the old title and times do not show while the next
    // track loads.
    resetPlayerInfo();
    showProgressBar();
    try {
      jcAudioPlayer.nextAudio();
      selectChapter(jcAudioPlayer.getCurrentAudio().getPosition());
      scrollToPosition(jcAudioPlayer.getCurrentAudio().getPosition());
    } catch (AudioListNullPointerException e) {
      dismissProgressBar();
      e.printStackTrace();
    }
  }

  /**
   * Allows to continue a song.
   */
  public void continueAudio() {
    showProgressBar();
    try {
      // Resumes the chapter stored in selected_chapter; the stored value is then taken again from
      // the player's current audio, so the scroll below uses that position.
      jcAudioPlayer.continueAudio(selected_chapter);
      selectChapter(jcAudioPlayer.getCurrentAudio().getPosition());
      scrollToPosition(selected_chapter);
    } catch (AudioListNullPointerException e) {
      dismissProgressBar();
      e.printStackTrace();
    }
  }

  /**
   * Allows to pause a song.
   */
  public void pause() {
    // Requires a player; the adapter refresh makes the list rows rebind after pausing.
    jcAudioPlayer.pauseAudio();
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  /**
   * Allows to back a song.
   */
  public void previous() {
    if (jcAudioPlayer.getCurrentAudio() == null) {
      return;
    }
    // At position 0 there is no earlier track, so nothing happens: labels are not reset and the
    // spinner is not shown.
    if (jcAudioPlayer.getCurrentAudio().getPosition() != 0) {
      resetPlayerInfo();
      showProgressBar();
      try {
        jcAudioPlayer.previousAudio();
        selectChapter(jcAudioPlayer.getCurrentAudio().getPosition());
        scrollToPosition(jcAudioPlayer.getCurrentAudio().getPosition());
      } catch (AudioListNullPointerException e) {
        dismissProgressBar();
        e.printStackTrace();
      }
    }
  }

  /**
   * Receives playback events from the JcAudioPlayer it is passed to in initPlaylist and
   * createJcAudioPlayer, and mirrors them in the views.
   */
  JcPlayerViewServiceListener jcPlayerViewServiceListener =
      new JcPlayerViewServiceListener() {
        @Override
        public void onPreparedAudio(String audioName, int duration) {
          dismissProgressBar();
          resetPlayerInfo();

          // Converts milliseconds to mm:ss with each part zero-padded to two digits: 125000 gives
          // min 2 and sec 5, so "02:05"; past 99 minutes the minutes part just grows, 6000000
          // giving "100:00".
          int min = (duration / 1000) / 60;
          int sec = (duration / 1000) % 60;
          final String durationText =
              (min < 10 ? "0" + min : min + "")
                  + ":"
                  + (sec < 10 ? "0" + sec : sec + "");
          // The seek bar's range equals the duration in ms, matching the positions onTimeChanged
          // sends.
          seekBar.setMax(duration);

          // The download and share buttons are set again for each prepared track from whether its
          // dua<id>.mp3 exists.
          if (isDownloaded(getCurrentAudio().getIdDua())) {
            btnDownload.setImageDrawable(
                ResourcesCompat.getDrawable(
                    getResources(), R.drawable.ic_delete_audio, null));
            btnShare.setVisibility(VISIBLE);
          } else {
            btnDownload.setImageDrawable(
                ResourcesCompat.getDrawable(
                    getResources(), R.drawable.ic_download_audio, null));
            btnShare.setVisibility(GONE);
          }
          // Posted so the text change runs from the view's UI thread queue.
          txtDuration.post(
              () -> txtDuration.setText(durationText));
        }

        @Override
        public void onCompletedAudio() {
          // Only repeat mode "all" moves on to the next track; in any other mode this callback
          // does nothing.
          if (sp.getString("sp_repeat", "all").equals("all")) {
            resetPlayerInfo();
            jcAudioPlayer.nextAudio();
            selectChapter(jcAudioPlayer.getCurrentAudio().getPosition());
            scrollToPosition(jcAudioPlayer.getCurrentAudio().getPosition());
          }
        }

        @Override
        public void onPaused() {
          btnPlay.setImageDrawable(
              ResourcesCompat.getDrawable(
                  getResources(), R.drawable.ic_play, null));
          // Tag kept in step with the icon, because onClick decides between pause and continue
          // from it.
          btnPlay.setTag(R.drawable.ic_play);
        }

        @Override
        public void onContinueAudio() {
          dismissProgressBar();
        }

        @Override
        public void onPlaying() {
          btnPlay.setImageDrawable(
              ResourcesCompat.getDrawable(
                  getResources(), R.drawable.ic_pause, null));
          // Looping follows the repeat mode each time playback starts: only "one" loops the
          // current track.
          switch (sp.getString("sp_repeat", "all")) {
            case "all":
              jcAudioPlayer.setLooping(false);
              break;
            case "one":
              jcAudioPlayer.setLooping(true);
              break;
            case "none":
              jcAudioPlayer.setLooping(false);
              break;
          }
          btnPlay.setTag(R.drawable.ic_pause);
        }

        @Override
        public void onTimeChanged(long currentPosition) {
          // Same mm:ss formatting as onPreparedAudio, from a long: 61500 ms gives min 1 and sec 1,
          // so "01:01".
          int min = (int) ((currentPosition / 1000) / 60);
          int sec = (int) ((currentPosition / 1000) % 60);

          final String positionText =
              (min < 10 ? "0" + min : min + "")
                  + ":"
                  + (sec < 10 ? "0" + sec : sec + "");

          // This call from code reaches onProgressChanged with fromUser false, so it does not
          // seek.
          seekBar.setProgress((int) currentPosition);
          txtCurrentDuration.post(
              () -> txtCurrentDuration.setText(positionText));
        }

        @Override
        public void updateTitle(String title) {
          // The title fades in from the left each time the player reports a new one.
          YoYo
              .with(Techniques.FadeInLeft)
              .duration(TITLE_ANIMATION_DURATION)
              .playOn(txtCurrentMusic);
          txtCurrentMusic.post(
              () -> txtCurrentMusic.setText(title));
        }
      };

  /**
   * Dispatches by view id. The play button is ignored until a player exists, while download and
   * share check for a current audio and the speed dialog only calls the player if one exists.
   */
  @Override
  public void onClick(View v) {

    // CLICK PLAY
    if (isInitialized && v.getId() == R.id.ibPlayPause) {
      YoYo
          .with(Techniques.Pulse)
          .duration(PULSE_ANIMATION_DURATION)
          .playOn(btnPlay);
      // ic_pause on the button means audio is playing, so the tap pauses; any other tag resumes
      // from selected_chapter.
      if (btnPlay.getTag().equals(R.drawable.ic_pause)) {
        pause();
      } else {
        continueAudio();
      }
    }

    if (v.getId() == R.id.ibDownload) {
      YoYo
          .with(Techniques.Pulse)
          .duration(PULSE_ANIMATION_DURATION)
          .playOn(btnDownload);
      // Needs a current audio with both a path and an id: the path is the download URL and the id
      // names the local file.
      if (getCurrentAudio() != null
              && getCurrentAudio().getPath() != null
              && getCurrentAudio().getIdDua() != null) {
        if (isDownloaded(getCurrentAudio().getIdDua())) {
          // Same dua<id>.mp3 path that isDownloaded checks, so a confirmed delete removes exactly
          // the file that made the button show delete.
          File fileMp3 = new File(sp.getString("dir_dua",
              ctx.getFilesDir().getAbsolutePath())
              + File.separator
              + "dua"
              + getCurrentAudio().getIdDua()
              + ".mp3");
          confirmDelete(fileMp3);
        } else {
          downloadMp3(getCurrentAudio().getPath(),
              getCurrentAudio().getIdDua());
        }
      }
    }

    if (v.getId() == R.id.ibShare) {
      YoYo.with(Techniques.Pulse)
          .duration(PULSE_ANIMATION_DURATION)
          .playOn(btnShare);
      if (getCurrentAudio() != null
          && getCurrentAudio().getPath() != null
              && getCurrentAudio().getIdDua() != null) {
        shareAudio(getCurrentAudio().getIdDua());
      }
    }

    if (v.getId() == R.id.ibSpeed) {
      YoYo.with(Techniques.Pulse)
              .duration(PULSE_ANIMATION_DURATION)
              .playOn(btnSpeed);
      // The dialog opens even when no player exists; the chosen value is still saved.
      getSpeedDialog();
    }
  }

  /**
   * Shares the downloaded dua<id>.mp3 through a FileProvider content URI; nothing happens for a
   * null id or a missing file.
   */
  private void shareAudio(String id) {
    if (id != null) {
      File file = new File(sp.getString("dir_dua",
              ctx.getFilesDir().getAbsolutePath())
              + File.separator
              + "dua"
              + id
              + ".mp3");
      if(file.exists()) {
        // The authority is the package name plus a fixed suffix and must match a provider declared
        // for this app, or getUriForFile throws IllegalArgumentException.
        Uri audioUri = FileProvider.getUriForFile(ctx.getApplicationContext(),
            ctx.getPackageName() +
                ".com.talririx.imangadjiev.fortressofthemuslim.provider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/mp3");

        intent.putExtra(Intent.EXTRA_STREAM, audioUri);

        // Grants the chosen app temporary read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share_audio)));
      }
    }
  }

  /**
   * Looks for dua<id>.mp3 in the dir_dua folder, or in the app's files directory when dir_dua is
   * unset; id "7" checks .../dua7.mp3.
   */
  private boolean isDownloaded(String id) {
    File file = new File(sp.getString("dir_dua",
        ctx.getFilesDir().getAbsolutePath())
        + File.separator
        + "dua"
        + id
        + ".mp3");
    return file.exists();
  }

  /**
   * Asks before deleting the given file; Cancel only closes the dialog.
   */
  private void confirmDelete(File file) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(ctx);
    builder.setIcon(R.drawable.ic_info);
    builder.setTitle(ctx.getString(R.string.confirm_title_delete_dua));
    builder.setMessage(ctx.getString(R.string.confirm_message_delete_dua));
    // Добавляем кнопки
    builder.setPositiveButton(
        android.R.string.ok,
        (dialog, which) -> {
          // On success the buttons return to the download state; on failure only a log line is
          // written and the button keeps the delete icon.
          if (file.delete()) {
            btnDownload.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_download_audio,
                    null));
            btnDownload.setContentDescription(ctx.getString(R.string.download));
            btnShare.setVisibility(GONE);
            Toast.makeText(ctx,
                ctx.getString(R.string.prayer_deleted),
                Toast.LENGTH_SHORT).show();
          } else {
            Log.e("delete filed", "filed delete mp3 file");
          }

          dialog.dismiss();
        });
    builder.setNegativeButton(
        android.R.string.cancel,
        (dialog, which) -> {
          dialog.dismiss();
        });

    // Создаем AlertDialog
    builder.show();
  }

  /**
   * Shows a horizontal progress dialog and notification id 1. If the URL matches the pattern,
   * FileDownloader saves it into the download folder, and its listener callbacks update both and,
   * on completion, switch the button to delete.
   */
  private void downloadMp3(String url, String id) {
    ProgressDialog progressDialog = new ProgressDialog(ctx);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setIcon(AppCompatResources
        .getDrawable(ctx, R.drawable.ic_download));
    progressDialog.setTitle(ctx.getString(R.string.downloading));
    progressDialog.setMessage(ctx.getString(R.string.downloading) + " " +
        id + " " + ctx.getString(R.string.fdua));
    // Back and outside taps cannot close it; the Cancel button or the end of the download is the
    // way out.
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(false);
    // Values are in kilobytes, since progress() divides the byte counts by 1024.
    progressDialog.setProgressNumberFormat("%1d Kb / %2d Kb");
    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
        ctx.getString(android.R.string.cancel),
        (dialog, which) -> {
          dialog.dismiss();
          // Besides closing the dialog, this pauses FileDownloader's running downloads.
          FileDownloader.getImpl().pauseAll();
        });
    progressDialog.show();

    final NotificationManager mNotificationManager =
        (NotificationManager) ctx.getSystemService(
            Context.NOTIFICATION_SERVICE);
    // One builder is shared by every callback, so title and icons carry over and each update posts
    // notification id 1 again.
    final Notification.Builder builder = new Notification.Builder(ctx);

    builder
        .setContentTitle(ctx.getString(R.string.downloading) + " " +
            id + " " + ctx.getString(R.string.fdua))
        .setTicker(ctx.getString(R.string.reminder))
        .setWhen(System.currentTimeMillis())
        .setContentText(ctx.getString(R.string.downloading_in_progress))
        .setSmallIcon(android.R.drawable.stat_sys_upload)
        .setLargeIcon(
            BitmapFactory.decodeResource(
                ctx.getResources(),
                android.R.drawable.ic_menu_upload));

    // From API 26 a notification is shown only through a channel, so the channel is set on the
    // builder and registered before build.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create or update.
      builder.setChannelId("Fortress_channel");
      NotificationChannel channel =
          new NotificationChannel("Fortress_channel",
              "Fortress_channel",
              NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription("Fortress_channel");
      channel.enableLights(true);
      channel.setLightColor(Color.GREEN);
      channel.enableVibration(true);
      if (mNotificationManager != null) {
        mNotificationManager.createNotificationChannel(channel);
      }
    }

    Notification notification = builder.build();
    if (mNotificationManager != null) {
      // Id 1 is reused for each later update of this download, so updates replace this
      // notification instead of adding more.
      mNotificationManager.notify(1, notification);
    }

    FileDownloader.enableAvoidDropFrame();
    // The file is saved under group 2 of this URL pattern. isDownloaded and share look for
    // dua<id>.mp3, so that group must produce exactly that name. When the URL does not match, no
    // task is started and the dialog and notification are taken back.
    Matcher m = Config.PATTERN_URL_DUA.matcher(url);

    if (m.find()) {
      // Retries the download once automatically before error is reported.
      FileDownloader
          .getImpl()
          .create(url)
          .setPath(sp.getString("dir_dua",
              ctx.getFilesDir().getAbsolutePath())
                  + File.separator +
              m.group(2))
          .setAutoRetryTimes(1)
          .setListener(
              new FileDownloadListener() {
                @Override
                protected void pending(
                    BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void progress(
                    BaseDownloadTask task, int soFarBytes, int totalBytes) {

                  // Byte counts become kilobytes by integer division: 2,500,000 of 5,000,000 bytes
                  // shows 2441 Kb of 4882 Kb.
                  progressDialog.setMax(totalBytes / 1024);
                  progressDialog.setProgress(soFarBytes / 1024);

                  builder
                      .setContentText(ctx.getString(
                          R.string.downloading))
                      .setProgress(totalBytes, soFarBytes, false)
                      .setSmallIcon(
                          android.R.drawable.stat_sys_upload_done);
                  if (mNotificationManager != null) {
                    Notification notification = builder.build();
                    mNotificationManager.notify(
                        1, notification);
                  }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                  Toast.makeText(ctx,
                      ctx.getString(R.string.downloading_in_complete),
                      Toast.LENGTH_SHORT)
                      .show();
                  // The cast takes the bitmap of the platform play icon for the notification's
                  // large icon.
                  Drawable playIcon =
                      ResourcesCompat.getDrawable(getResources(),
                          android.R.drawable.ic_media_play, null);
                  // setProgress(0, 0, false) removes the bar from the notification on completion.
                  builder
                      .setContentText(
                          ctx.getString(
                              R.string.downloading_in_complete))
                      .setProgress(0, 0, false)
                      .setLargeIcon(
                          ((BitmapDrawable) playIcon).getBitmap())
                      .setSmallIcon(
                          android.R.drawable
                              .stat_sys_upload_done);
                  if (mNotificationManager != null) {
                    Notification notification = builder.build();
                    mNotificationManager.notify(
                        1, notification);
                  }
                  progressDialog.dismiss();

                  // The file now exists, so the button switches to delete and share becomes
                  // visible, as onPreparedAudio would show them.
                  btnDownload.setImageDrawable(
                      ResourcesCompat.getDrawable(
                          getResources(), R.drawable.ic_delete_audio, null));
                  btnDownload.setContentDescription(
                      ctx.getString(R.string.delete));
                  btnShare.setVisibility(VISIBLE);
                }

                @Override
                protected void paused(
                    BaseDownloadTask task, int soFarBytes, int totalBytes) {
                  Toast.makeText(ctx,
                      ctx.getString(R.string.download_paused),
                      Toast.LENGTH_SHORT).show();
                  builder
                      .setContentText(ctx.getString(
                          R.string.download_paused))
                      .setProgress(0, 0, false)
                      .setSmallIcon(
                          android.R.drawable.stat_sys_upload_done);
                  if (mNotificationManager != null) {
                    Notification notification = builder.build();
                    mNotificationManager.notify(
                        1, notification);
                  }
                  // A paused download, such as one stopped from the dialog's Cancel button, closes
                  // the dialog just like an error does.
                  progressDialog.dismiss();
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                  Toast.makeText(ctx,
                      ctx.getString(R.string.error_download) +
                          ":\n" + e.toString(),
                      Toast.LENGTH_LONG).show();
                  builder
                      .setContentText(ctx.getString(
                          R.string.error_download))
                      .setProgress(0, 0, false)
                      .setSmallIcon(
                          android.R.drawable.stat_sys_upload_done);
                  if (mNotificationManager != null) {
                    Notification notification = builder.build();
                    mNotificationManager.notify(
                        1, notification);
                  }
                  progressDialog.dismiss();
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                }
              })
          .start();
    } else {
      progressDialog.dismiss();
      if (mNotificationManager != null) {
        mNotificationManager.cancel(1);
      }
    }
  }

  /**
   * Speed is stored as seek bar progress 0 to 100, default 50, and shown offset by 50, so 50 reads
   * "0", 80 reads "30" and 0 reads "-50". OK saves the value to sp_speed_audio before setSpeed is
   * called on an existing player; Cancel or dismissing leaves it unchanged.
   */
  private void getSpeedDialog() {
    View view = LayoutInflater.from(ctx)
        .inflate(R.layout.dialog_choose_speed, null);
    AlertDialog.Builder builder =
        new AlertDialog.Builder(ctx);
    SeekBar speedBar = view.findViewById(R.id.sb);
    TextView speedText = view.findViewById(R.id.tvCur);
    int progress = sp.getInt("sp_speed_audio", 50);
    speedText.setText(String.valueOf(progress - 50));
    speedBar.setProgress(progress);
    speedBar.setMax(100);
    speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                                 boolean fromUser) {
        speedText.setText(String.valueOf(progress - 50));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    builder.setPositiveButton(ctx.getString(android.R.string.ok),
            (dialog, which) -> {
              editor.putInt("sp_speed_audio", speedBar.getProgress()).apply();
              dialog.dismiss();
              if(jcAudioPlayer != null) jcAudioPlayer.setSpeed();
            });
    builder.setNegativeButton(ctx.getString(android.R.string.cancel),
            (dialog, which) -> dialog.dismiss());
    builder.setView(view);
    builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Allows to create an notification and attach to media player.
   */
  public void createNotification(int idDrawableSmallIcon) {
    // Ignored when no player exists, so call it after initPlaylist or playAudio.
    if (jcAudioPlayer != null) {
      jcAudioPlayer.createNewNotification(idDrawableSmallIcon);
    }
  }

  /**
   * Requires a player created by initPlaylist or playAudio.
   */
  public List<JcAudio> getMyPlaylist() {
    return jcAudioPlayer.getPlaylist();
  }

  public boolean isPlaying() {
    return jcAudioPlayer.isPlaying();
  }

  /**
   * Only records the position for continueAudio; it does not start playback.
   */
  public void selectChapter(int selected_chapter) {
    this.selected_chapter = selected_chapter;
  }

  /**
   * Returns null rather than failing when no player exists yet, which the click checks rely on.
   */
  public JcAudio getCurrentAudio() {
    return jcAudioPlayer != null ? jcAudioPlayer.getCurrentAudio() : null;
  }

  /**
   * Keeps an existing player and its playlist; only when none exists is one created around a new
   * empty list. The invalid-path listener is registered on every call.
   */
  private void createJcAudioPlayer() {
    if (jcAudioPlayer == null) {
      List<JcAudio> playlist = new ArrayList<>();
      jcAudioPlayer =
          new JcAudioPlayer(
              getContext(), playlist, jcPlayerViewServiceListener);
    }
    jcAudioPlayer.registerInvalidPathListener(onInvalidPathListener);
    this.isInitialized = true;
  }

  /**
   * Sets id and position to the list index, so the third item gets 2 for both; positions drive
   * selected_chapter and list scrolling.
   */
  private void numberPlaylist(List<JcAudio> playlist) {
    for (int i = 0; i < playlist.size(); i++) {
      JcAudio jcAudio = playlist.get(i);
      jcAudio.setId(i);
      jcAudio.setPosition(i);
    }
  }

  /**
   * Only the first item is checked: a non-empty list whose first position is not -1 counts as
   * numbered, and null or empty counts as not numbered.
   */
  private boolean isAlreadyNumbered(List<JcAudio> playlist) {
    return (playlist != null && !playlist.isEmpty() && playlist.get(0).getPosition() != -1);
  }

  /**
   * The spinner takes the play button's place while audio loads or the seek bar is dragged.
   */
  private void showProgressBar() {
    progressBarPlayer.setVisibility(VISIBLE);
    btnPlay.setVisibility(GONE);
  }

  private void dismissProgressBar() {
    progressBarPlayer.setVisibility(GONE);
    btnPlay.setVisibility(VISIBLE);
  }

  /**
   * Both time labels are reset to the same default string.
   */
  private void resetPlayerInfo() {
    seekBar.setProgress(0);
    txtCurrentMusic.setText("");
    txtCurrentDuration.setText(
        getContext().getString(R.string.default_current_position_MP));
    txtDuration.setText(
        getContext().getString(R.string.default_current_position_MP));
  }

  @Override
  public void onProgressChanged(SeekBar seekBar,
                                int progress, boolean fromUser) {
    // Only drags by the user seek; with no player the bar moves on its own and nothing is sought.
    if (fromUser && jcAudioPlayer != null) {
      jcAudioPlayer.seekTo(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Hides the play button during the drag; onStopTrackingTouch restores it on release.
    showProgressBar();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    dismissProgressBar();
  }

  /**
   * Does nothing when no player exists.
   */
  public void kill() {
    if(jcAudioPlayer != null)
      jcAudioPlayer.kill();
  }

  /**
   * Brings the item at the given playlist position into view; skipped unless initPlaylist supplied
   * both list and adapter and the list has a layout manager.
   */
  public void scrollToPosition(int position) {
    if(rv != null && adapter != null && rv.getLayoutManager() != null) {
      rv.getLayoutManager().scrollToPosition(position);
    }
  }

  /**
   * Callbacks from JcAudioPlayer to this view; durations and positions are treated here as
   * milliseconds.
   */
  interface JcPlayerViewServiceListener {

    void onPreparedAudio(String audioName, int duration);

    void onCompletedAudio();

    void onPaused();

    void onContinueAudio();

    void onPlaying();

    void onTimeChanged(long currentPosition);

    void updateTitle(String title);
  }

  /**
   * Notified for an audio whose path is invalid; this view's listener only hides the spinner.
   */
  interface OnInvalidPathListener {
    void onPathError(JcAudio jcAudio);
  }
}
