/*
 * Exercises JcPlayerView and JcAudioPlayer through the app's real screens under Robolectric,
 * checking the buttons, seek bar, titles, saved preferences and notifications instead of calling
 * the player directly. Each test first registers the dua sources it wants playable, opens a
 * screen, taps a card's play icon and then advances the main looper's clock with idle, which
 * drives both the simulated playback and the player's once-a-second time updates. A MediaPlayer
 * create listener records every player the app makes, so last() is the current track's player and
 * the list's size shows whether a track was resumed or started afresh. Screens opened later in a
 * test take over from earlier ones, as JcAudioPlayer's single live player requires.
 */
package com.example.jean.jcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.Ui;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.activity.own_List_Activity;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The audio player through the app's screens: the chapter screen, the favourites tab and an own
 * list. Robolectric's MediaPlayer plays the duas whose sources the test registers, as a device
 * would have the files. The screen is a phone's, 1080x1920 px, as Ui.layout lays out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AudioPlayerTest {

    /**
     * The application the screens run in; the tests seed preferences here before opening a screen
     * and read the stored speed, repeat mode and player visibility back from the same default
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Every MediaPlayer the app creates, oldest first.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // JcAudioPlayer builds a new MediaPlayer for each playAudio call but reuses it when
        // resuming, so the size of this list tells a fresh start from a resume.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void chapterCardPlaysItsDuaAndThePlayButtonPausesAndContinues() {
        // 125_000 ms is 2 min 5 s, which the duration label shows as "02:05"; duas 1 to 20 are
        // chapter 1.
        register(125_000, 1, 20);
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        ImageButton play = player.findViewById(R.id.ibPlayPause);
        assertEquals(View.VISIBLE, player.getVisibility());

        // Card positions are zero-based, so card 1 is dua 2, the title waited for next.
        clickPlay(a.findViewById(R.id.rv), 1);
        waitTitle(player, false, 2);
        assertEquals("02:05", Ui.text(player, R.id.tvDuration));
        assertEquals(R.drawable.ic_pause, play.getTag());
        assertEquals(R.drawable.ic_pause, icon(play));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Time updates come every 1000 ms after playback starts, so after 3000 ms the bar shows at
        // least 2000, allowing for one report not yet made.
        idle(3000);
        int shown = seekBar.getProgress();
        assertTrue(shown >= 2000);
        // The position label shows whole seconds with two digits: a progress of 2000 to 2999 reads
        // "00:02".
        assertEquals(String.format("00:%02d", shown / 1000), Ui.text(player, R.id.tvCurPos));

        // Pausing removes the time updater, so the bar must not move across the two 2000 ms waits.
        play.performClick();
        assertEquals(R.drawable.ic_play, play.getTag());
        idle(2000);
        int paused = seekBar.getProgress();
        idle(2000);
        assertEquals(paused, seekBar.getProgress());
        assertFalse(last().isPlaying());

        // The second press resumes the same MediaPlayer through continueAudio, so the bar gains at
        // least 2000 in 2500 ms and still only one player exists.
        play.performClick();
        idle(2500);
        assertEquals(R.drawable.ic_pause, play.getTag());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(seekBar.getProgress() >= paused + 2000);
        assertEquals(1, players.size());

        // Dragging the seek bar (here by key, a twentieth of the track) seeks the track.
        int beforeSeek = seekBar.getProgress();
        // A key press moves a SeekBar by a twentieth of its maximum by default: 125000 / 20 = 6250
        // ms, reached within about one more time update.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(1100);
        assertTrue(seekBar.getProgress() >= beforeSeek + 6250);
    }

    @Test
    public void repeatAllPlaysTheNextOneLoopsNoneStopsAndTheButtonCyclesTheModes() {
        // Tracks of only 3000 ms let completions happen within short waits.
        register(3000, 1, 20);
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        ImageButton play = player.findViewById(R.id.ibPlayPause);
        ImageButton repeat = player.findViewById(R.id.ibRepeat);
        RecyclerView rv = a.findViewById(R.id.rv);
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        // With no saved mode the repeat button shows the "all" icon.
        assertEquals(R.drawable.ic_repeat_pressed, icon(repeat));

        // "all": the last dua ends, the first one plays and the list scrolls back to it.
        clickPlay(rv, 19);
        // Card 19 is dua 20, the chapter's last; under "all" its completion plays index (19 + 1) %
        // 20 = 0, dua 1.
        waitTitle(player, false, 20);
        assertTrue(llm.findFirstVisibleItemPosition() > 0);
        waitTitle(player, false, 1);
        Ui.layout(rv);
        assertEquals(0, llm.findFirstVisibleItemPosition());
        assertEquals(R.drawable.ic_pause, play.getTag());
        // Another screen's player stops this one; Play starts again the track that "all" moved on to.
        waitTitle(player, false, 2);
        // The new screen's JcAudioPlayer kills this one, so Play here finds no MediaPlayer and
        // must start a track afresh; the source checked is dua 2.
        openChapter(2);
        play.performClick();
        assertEquals(DataSource.toDataSource("https://duas.example/audio/dua2.mp3"), shadowOf(last()).getDataSource());

        // "none": the track ends and nothing follows; Play starts that track again.
        repeat.performClick();
        assertEquals("none", sp.getString("sp_repeat", null));
        assertEquals(R.drawable.ic_repeat, icon(repeat));
        // Card 4 is dua 5; under "none" the view's button turns to Play when the track ends.
        clickPlay(rv, 4);
        waitTitle(player, false, 5);
        Ui.waitFor(() -> R.drawable.ic_play == (int) play.getTag());
        // Waiting 5000 ms, longer than the 3000 ms track, shows that no other dua follows.
        idle(5000);
        assertEquals(title(false, 5), Ui.text(player, R.id.tvNameChapter));
        assertFalse(last().isPlaying());
        int created = players.size();
        // After completion the MediaPlayer is kept and counts as paused, so Play restarts it
        // without a new player, as the unchanged count checks.
        play.performClick();
        idle(1000);
        assertEquals(R.drawable.ic_pause, play.getTag());
        assertEquals(title(false, 5), Ui.text(player, R.id.tvNameChapter));
        assertTrue(last().isPlaying());
        assertEquals(created, players.size());

        // "one": the track plays again and again.
        repeat.performClick();
        assertEquals("one", sp.getString("sp_repeat", null));
        assertEquals(R.drawable.ic_repeat_one, icon(repeat));
        clickPlay(rv, 2);
        waitTitle(player, false, 3);
        // 7500 ms spans more than two lengths of the 3000 ms track, yet the same dua still plays,
        // so the track loops.
        idle(7500);
        assertEquals(title(false, 3), Ui.text(player, R.id.tvNameChapter));
        assertTrue(last().isPlaying());
        assertEquals(R.drawable.ic_pause, play.getTag());

        // The mode is kept: another screen's player starts with it; one more press gives "all".
        JcPlayerView other = openChapter(2).findViewById(R.id.jcplayer);
        ImageButton otherRepeat = other.findViewById(R.id.ibRepeat);
        assertEquals(R.drawable.ic_repeat_one, icon(otherRepeat));
        otherRepeat.performClick();
        assertEquals("all", sp.getString("sp_repeat", null));
        assertEquals(R.drawable.ic_repeat_pressed, icon(otherRepeat));
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void speedDialogStoresTheSpeedAndThePlayingAndNextTracksTakeIt() {
        // SpeedShadow replaces MediaPlayer's shadow for this test so the speed the app sets can be
        // read back.
        register(60_000, 1, 20);
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        clickPlay(a.findViewById(R.id.rv), 0);
        Ui.waitFor(() -> last().isPlaying());
        // With no stored value the preference defaults to 50, which applySpeed turns into 1 + (50
        // - 50) / 100 = 1x.
        assertEquals(1f, speed(last()), 0.001f);

        player.findViewById(R.id.ibSpeed).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar sb = dialog.findViewById(R.id.sb);
        // The dialog label shows progress minus 50: 50 reads "0" and 75 reads "25".
        assertEquals("0", Ui.text(dialog.getWindow().getDecorView(), R.id.tvCur));
        sb.setProgress(75);
        assertEquals("25", Ui.text(dialog.getWindow().getDecorView(), R.id.tvCur));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(75, sp.getInt("sp_speed_audio", 50));
        // applySpeed gives 1 + (75 - 50) / 100 = 1.25x to the track already playing, without
        // stopping it.
        assertEquals(1.25f, speed(last()), 0.001f);
        assertTrue(last().isPlaying());

        // The next card gets a second MediaPlayer, and startPlayback reads the stored speed again,
        // so it too plays at 1.25x.
        clickPlay(a.findViewById(R.id.rv), 1);
        waitTitle(player, false, 2);
        assertEquals(2, players.size());
        assertEquals(1.25f, speed(last()), 0.001f);
    }

    @Test
    public void chapterSwitchStopsTheTrackAndAChapterWithoutAudioHidesThePlayer() {
        // Duas 1 to 45 cover chapter 1's 20 cards and chapter 2's 25, whose first card is dua 21.
        register(60_000, 1, 45);
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        RecyclerView rv = a.findViewById(R.id.rv);
        clickPlay(rv, 0);
        Ui.waitFor(() -> last().isPlaying());
        MediaPlayer first = last();

        // Chapter 2: its player takes over, so the track of chapter 1 stops.
        chooseChapter(a, 2);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 25);
        // State.END is the shadow's state after release, which the old player's kill did when
        // chapter 2's player took over.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(R.drawable.ic_play, player.findViewById(R.id.ibPlayPause).getTag());
        clickPlay(rv, 0);
        waitTitle(player, false, 21);

        chooseChapter(a, 4);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 18);
        // Chapter 4's 18 duas are not registered; its screen hides the player and each card's play
        // icon.
        assertEquals(View.GONE, player.getVisibility());
        Ui.layout(rv);
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPlay).getVisibility());

        // A chapter with audio shows the player again.
        chooseChapter(a, 1);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void hideButtonHidesThePlayerAndTheFloatingButtonBringsItBack() {
        newDua a = openChapter(1);
        View player = a.findViewById(R.id.jcplayer);
        View fab = a.findViewById(R.id.fabPlayer);
        RecyclerView rv = a.findViewById(R.id.rv);
        // Hiding is stored as a false "sp_show_player", which later screens read.
        player.findViewById(R.id.ibHide).performClick();
        idle(1000);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(sp.getBoolean("sp_show_player", true));

        // A chapter without audio hides the floating button too; one with audio brings it back.
        chooseChapter(a, 4);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 18);
        assertEquals(View.GONE, fab.getVisibility());
        chooseChapter(a, 1);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        idle(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.GONE, player.getVisibility());

        // Kept: the next screen starts with the player hidden.
        newDua b = openChapter(2);
        View otherPlayer = b.findViewById(R.id.jcplayer);
        View otherFab = b.findViewById(R.id.fabPlayer);
        assertEquals(View.GONE, otherPlayer.getVisibility());
        assertEquals(View.VISIBLE, otherFab.getVisibility());
        otherFab.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, otherPlayer.getVisibility());
        assertTrue(otherFab.getVisibility() != View.VISIBLE);
        assertTrue(sp.getBoolean("sp_show_player", false));
    }

    @Test
    public void favouriteDuasPlayPostTheNotificationAndAnotherTabStopsThem() {
        // Favourite duas 21 and 22 are stored as strings; these are the two cards the favourites
        // tab shows.
        sp.edit().putInt("chooseFav", 2).putStringSet("favDua", new HashSet<>(Arrays.asList("21", "22"))).apply();
        register(60_000, 21, 22);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        // The lambda returns null until the favourites fragment has a view, and that view becomes
        // the root searched below.
        View root = Ui.waitFor(() -> {
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof menuFragment2 && f.getView() != null) return f.getView();
            }
            return null;
        });
        RecyclerView rv = root.findViewById(R.id.rv);
        JcPlayerView player = root.findViewById(R.id.jcplayer);
        Ui.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, player.getVisibility());

        clickPlay(rv, 1);
        waitTitle(player, false, 22);
        assertEquals(R.drawable.ic_pause, player.findViewById(R.id.ibPlayPause).getTag());
        MediaPlayer playing = last();
        assertTrue(playing.isPlaying());
        // Nothing is posted while the screen stays in front.
        assertNull(notification());

        // Switching tabs must release the favourites track and set the button back to Play.
        tabs.getTabAt(1).select();
        idle(100);
        assertEquals(State.END, shadowOf(playing).getState());
        assertEquals(R.drawable.ic_play, player.findViewById(R.id.ibPlayPause).getTag());

        tabs.getTabAt(2).select();
        Ui.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // Play starts again the dua whose card played before the other tab.
        player.findViewById(R.id.ibPlayPause).performClick();
        assertEquals(DataSource.toDataSource("https://duas.example/audio/dua22.mp3"), shadowOf(last()).getDataSource());
        clickPlay(rv, 0);
        Ui.waitFor(() -> last().isPlaying());
        // Pausing the activity posts a notification titled with the current entry, here dua 21
        // from card 0.
        c.pause();
        assertEquals(title(false, 21), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void ownListPlaysItsDuasAndLeavingPostsTheNotification() {
        // A stored own list with entries "0" and "4", whose cards play duas 1 and 5 (card 1 waits
        // for dua 5).
        sp.edit().putString("own_lists", "[{\"id\":0,\"name\":\"Evening\",\"listDua\":[\"0\",\"4\"]}]").apply();
        register(60_000, 1, 5);
        ActivityController<own_List_Activity> c = Robolectric
                .buildActivity(own_List_Activity.class, new Intent(app, own_List_Activity.class).putExtra("id", 0))
                .setup();
        RecyclerView rv = c.get().findViewById(R.id.rv);
        JcPlayerView player = c.get().findViewById(R.id.jcplayer);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Nothing played yet: leaving posts nothing.
        c.pause();
        assertNull(notification());
        c.resume();

        clickPlay(rv, 1);
        waitTitle(player, false, 5);
        assertTrue(last().isPlaying());
        c.pause();
        assertEquals(title(false, 5), notification().extras.getString(Notification.EXTRA_TITLE));

        // Destroying the screen kills the player: the MediaPlayer is released and kill cancels the
        // notification id.
        c.stop().destroy();
        assertEquals(State.END, shadowOf(last()).getState());
        assertNull(notification());
    }

    @Test
    public void aDownloadedDuaIsPlayedFromItsFile() throws Exception {
        // "dir_dua" names the folder the app looks in for downloaded duas; dua3.mp3 inside it is
        // dua 3.
        File dir = new File(app.getFilesDir(), "duas");
        assertTrue(dir.mkdirs());
        sp.edit().putString("dir_dua", dir.getAbsolutePath()).apply();
        File mp3 = new File(dir, "dua3.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Only the file is playable: the URL of dua 3 is not registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new MediaInfo(60_000, 0));
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        clickPlay(a.findViewById(R.id.rv), 2);
        // Card 2 is dua 3, and its title carries the from-memory prefix.
        waitTitle(player, true, 3);
        assertTrue(last().isPlaying());
        assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), shadowOf(last()).getDataSource());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibShare).getVisibility());
        assertEquals(R.drawable.ic_delete_audio, icon(player.findViewById(R.id.ibDownload)));
    }

    @Test
    public void aDuaThatCannotPlayEndsTheSpinnerAndShowsPlay() throws Exception {
        // A dua2.mp3 in the files folder, deleted after the chapter list is built, so playAudio's
        // exists check fails for it.
        File mp3 = new File(app.getFilesDir(), "dua2.mp3");
        assertTrue(mp3.createNewFile());
        // Only dua 3 is registered: card 0 (dua 1) has a source that cannot be opened, card 1 hits
        // the deleted file, card 2 plays.
        register(60_000, 3, 3);
        newDua a = openChapter(1);
        JcPlayerView player = a.findViewById(R.id.jcplayer);
        View play = player.findViewById(R.id.ibPlayPause);
        RecyclerView rv = a.findViewById(R.id.rv);

        // A URL the player cannot open; a downloaded file deleted after the list was built; an
        // error while the track plays.
        assertTrue(mp3.delete());
        for (int card : new int[]{0, 1, 2}) {
            clickPlay(rv, card);
            if (card == 2) {
                Ui.waitFor(() -> last().isPlaying());
                // An error during playback reaches onError, which, like the other two failures,
                // ends in onInvalidPath.
                shadowOf(last()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            }
            idle(500);
            // onInvalidPath calls onPaused and the invalid-path listener, so each failure leaves
            // the spinner gone and Play showing.
            assertEquals(View.GONE, player.findViewById(R.id.progress_bar_player).getVisibility());
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(R.drawable.ic_play, play.getTag());
        }
        // The failed track's MediaPlayer was released by onInvalidPath.
        assertEquals(State.END, shadowOf(last()).getState());
    }

    /**
     * Keeps the playback speed the app sets, which Robolectric's MediaPlayer drops.
     */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Starts at normal speed so a player the app never gave a speed reads 1x.
         */
        private float speed = 1f;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Stores the requested speed instead of passing it on to Robolectric's MediaPlayer.
            speed = params.getSpeed();
        }
    }

    private static float speed(MediaPlayer player) {
        return ((SpeedShadow) Shadow.extract(player)).speed;
    }

    /**
     * Registers the dua URLs from..to as playable tracks of that length.
     */
    private static void register(int durationMs, int from, int to) {
        // Both ends are included: register(60_000, 3, 3) registers dua 3 alone.
        for (int id = from; id <= to; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://duas.example/audio/dua" + id + ".mp3"),
                    new MediaInfo(durationMs, 0));
        }
    }

    private newDua openChapter(int id) {
        // setup takes the activity through create, start and resume; the wait and layout make the
        // cards' view holders exist before a test taps them.
        newDua a = Robolectric.buildActivity(newDua.class, new Intent(app, newDua.class).putExtra("id", id)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        Ui.layout(rv);
        return a;
    }

    /**
     * Picks the chapter in the dialog that the chapter title opens.
     */
    private static void chooseChapter(Activity a, int id) {
        a.findViewById(R.id.tvThisChapter).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The chapter list is zero-based, so chapter id is at row id - 1.
        list.performItemClick(list.getAdapter().getView(id - 1, null, list), id - 1, id - 1);
    }

    private static void clickPlay(RecyclerView rv, int position) {
        // A row off the screen has no view holder, so it is scrolled to and laid out first;
        // otherwise findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(position);
        idle(10);
        Ui.layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivPlay).performClick();
    }

    private String title(boolean fromFile, int id) {
        // The player's title is a source prefix, a label and the dua number, for example the
        // internet prefix with dua 5.
        return app.getString(fromFile ? R.string.from_memory : R.string.from_internet) + ": "
                + app.getString(R.string.fdua) + " " + id;
    }

    private void waitTitle(View player, boolean fromFile, int id) {
        Ui.waitFor(() -> title(fromFile, id).equals(Ui.text(player, R.id.tvNameChapter)));
    }

    private static int icon(View button) {
        // The drawable's resource id tells which icon a button shows, apart from any tag the view
        // sets.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer last() {
        // The newest player belongs to the track played last, as older ones are released when a
        // new entry plays.
        return players.get(players.size() - 1);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The latest posted notification, or null when none is posted or it was cancelled.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that comes due, including the
        // delayed time updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
