/*
 * Drives the app's download features end to end under Robolectric. Each test writes mp3 bytes into
 * a temporary folder that a local DuaFileServer hands out, clicks through real activities and
 * dialogs, and compares the files that land on disk byte for byte with what was served. Setup
 * binds FileDownloader's service in-process and routes its messages back to the app before each
 * test, and teardown unbinds it and stops the server, so each test starts with its own binding.
 * The helpers serve, click and row are shared by the tests, and openChapter registers media info
 * for both the remote and the local dua1.mp3 so the player can prepare either one.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.JcPlayerView;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.DexterActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.talririx.imangadjiev.fortressofthemuslim.Config;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.Ui;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.activity.own_List_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import example.duas.DuaFileServer;

/**
 * Downloads and audio files: the download dialog, the player's download, delete and share, and the
 * download folder. The mp3 files come from the stand-in for duas.example (stubs/example/duas);
 * FileDownloader downloads them for real through its service, bound as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Root of the files the server hands out; JUnit removes it after each test, while the folder
     * under /mnt needs its own cleanup in stopServer.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private DuaFileServer server;
    private Application app;
    /** The folder the picker chooses: the picker lists /mnt. */
    private File folder;

    @Before
    public void serveAndBindDownloader() throws Exception {
        // The server starts before any file exists, and tests write files under this root only
        // afterwards, so the server has to find them when they are requested.
        server = DuaFileServer.start(served.getRoot());
        app = RuntimeEnvironment.getApplication();
        // Creates the service FileDownloader uses for its separate process and takes its binder,
        // so the app's bindService to that component is answered inside this JVM.
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        // From here on the shadow application answers a bindService for this component with the
        // binder above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // Service and app share one JVM here: the service took the message flow that, in the app's
        // own process, leads to the app's tasks.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The device's disk has room: FileDownloader checks it for a file whose size it knows.
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
    }

    @After
    public void stopServer() throws Exception {
        // The downloader is a process-wide singleton: the next test binds it to its own service.
        FileDownloader.getImpl().unBindService();
        server.stop();
        // Only the download-folder test sets folder, and it lives under /mnt, outside the
        // TemporaryFolder. Its files are deleted first because Files.delete fails on a non-empty
        // directory, and only one level is cleared since the test writes only files into it.
        if (folder != null) {
            for (File file : folder.listFiles()) Files.delete(file.toPath());
            Files.delete(folder.toPath());
        }
    }

    /** Drawer "Download": lists each file once, checks, downloads the checked ones, marks them. */
    @Test
    public void downloadDialogDownloadsTheCheckedFiles() throws Exception {
        // Only dua1 and dua3 exist on the server; serve makes them 3001 and 3003 bytes, the same
        // bytes on every run.
        byte[] dua1 = serve(1), dua3 = serve(3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_download, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // The list does not follow what was served: only two files exist but 313 rows show, and
        // row 0 is dua1.mp3.
        assertEquals(313, list.getCount());
        assertEquals("dua1.mp3", row(list, 0).getText().toString());
        dialog.findViewById(R.id.bCheckAll).performClick();
        assertEquals(313, list.getCheckedItemCount());
        dialog.findViewById(R.id.bUncheck).performClick();
        assertEquals(0, list.getCheckedItemCount());
        // Confirming with nothing checked closes the dialog and only shows the toast asking for at
        // least one prayer.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.select_1_prayer), ShadowToast.getTextOfLatestToast());

        nav.getMenu().performIdentifierAction(R.id.nav_download, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        list = dialog.findViewById(R.id.listView);
        // Rows 0 and 2 are dua1.mp3 and dua3.mp3, the two served files, so the batch can succeed;
        // the progress maximum is the number of files, 2, not a byte count.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 2), 2, 0);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals(2, progress.getMax());
        String complete = activity.getString(R.string.downloading_in_complete);
        // Ui.waitFor polls until the completion toast shows, giving the downloader's threads time
        // to finish; by then the progress equals the count of finished files.
        Ui.waitFor(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());
        assertArrayEquals(dua1, Files.readAllBytes(new File(activity.getFilesDir(), "dua1.mp3").toPath()));
        assertArrayEquals(dua3, Files.readAllBytes(new File(activity.getFilesDir(), "dua3.mp3").toPath()));

        // Reopening the dialog marks files already on disk: row 0 gets the downloaded prefix and
        // is disabled, while row 1, never downloaded, stays enabled.
        nav.getMenu().performIdentifierAction(R.id.nav_download, 0);
        list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        CheckedTextView done = row(list, 0);
        assertEquals(activity.getString(R.string.downloaded) + " dua1.mp3", done.getText().toString());
        assertFalse(done.isEnabled());
        assertTrue(row(list, 1).isEnabled());
    }

    /**
     * The player downloads the current track, counting up to its size in Kb, then shares it and
     * deletes it after a confirmation.
     */
    @Test
    public void playerDownloadsSharesAndDeletesTheCurrentTrack() throws Exception {
        byte[] dua1 = serve(1, 96_000);
        // The player of an own list without duas has no track to download.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("own_lists", "[{\"id\":0,\"name\":\"Empty\",\"listDua\":[]}]").apply();
        // With an empty own list the download button shows nothing: no dialog of any kind exists
        // yet in this test, so getLatestDialog returning null proves none was opened.
        Robolectric.buildActivity(own_List_Activity.class, new Intent(app, own_List_Activity.class).putExtra("id", 0))
                .setup().get().findViewById(R.id.ibDownload).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // openChapter opens chapter 1 with dua1 known to the media player both online and in the
        // download folder.
        newDua activity = openChapter();
        JcPlayerView player = activity.findViewById(R.id.jcplayer);
        ImageButton download = player.findViewById(R.id.ibDownload);
        View share = player.findViewById(R.id.ibShare);
        player.findViewById(R.id.ibPlayPause).performClick();
        // The title says the track comes from the internet because dua1.mp3 is not on disk yet;
        // until then the button shows the download icon and share is hidden.
        String title = activity.getString(R.string.from_internet) + ": " + activity.getString(R.string.fdua) + " 1";
        Ui.waitFor(() -> title.equals(Ui.text(player, R.id.tvNameChapter)));
        assertEquals(R.drawable.ic_download_audio, icon(download));
        assertEquals(View.GONE, share.getVisibility());

        download.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The download also posts notification 1, titled with the track's number.
        assertEquals(activity.getString(R.string.downloading) + " 1 " + activity.getString(R.string.fdua),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // While it downloads, the dialog counts up to the file's size: 96000 bytes are 93 Kb.
        Ui.waitFor(() -> progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
        // 96000 / 1024 = 93.75 and the maximum is 93, so the dialog counts only whole Kb and drops
        // the fraction.
        assertEquals(93, progress.getMax());
        String complete = activity.getString(R.string.downloading_in_complete);
        Ui.waitFor(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
        // After completion the file in the files dir holds exactly the served bytes, the
        // notification text becomes the completion message, and the button turns into delete with
        // share shown.
        File file = new File(activity.getFilesDir(), "dua1.mp3");
        assertArrayEquals(dua1, Files.readAllBytes(file.toPath()));
        assertFalse(progress.isShowing());
        assertEquals(complete, shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_delete_audio, icon(download));
        assertEquals(View.VISIBLE, share.getVisibility());

        // Share sends the downloaded file; assertSharedFile checks the chooser and reads the
        // file's name and size back through the provider.
        share.performClick();
        assertSharedFile(activity, "dua1.mp3", dua1.length);

        // The same button now deletes: Cancel in its confirmation keeps the file, while OK removes
        // it, shows a toast and turns the button back to download with share hidden.
        download.performClick();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        download.performClick();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(activity.getString(R.string.prayer_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_download_audio, icon(download));
        assertEquals(View.GONE, share.getVisibility());
    }

    /** A missing file ends the batch with error_download; Cancel in the player's dialog pauses. */
    @Test
    public void refusedDownloadShowsAnErrorAndCancelPauses() throws Exception {
        // Only dua1 is served, at 200000 bytes; dua2 does not exist on the server, so a batch that
        // asks for it fails.
        serve(1, 200_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Row 1 is dua2.mp3, the file that is not served. The batch ends with a toast that starts
        // with the error text and a line break, the progress dialog closed and no dua2.mp3
        // written.
        list.performItemClick(row(list, 1), 1, 0);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        String error = main.getString(R.string.error_download) + ":\n";
        // String.valueOf turns a missing toast into the text "null", so startsWith can run before
        // any toast exists.
        Ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
        assertFalse(progress.isShowing());
        assertFalse(new File(main.getFilesDir(), "dua2.mp3").exists());

        newDua activity = openChapter();
        JcPlayerView player = activity.findViewById(R.id.jcplayer);
        // Playback gives the player a current track, so its download button opens a progress
        // dialog; Cancel there pauses the download and no dua1.mp3 is written.
        player.findViewById(R.id.ibPlayPause).performClick();
        player.findViewById(R.id.ibDownload).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        String paused = activity.getString(R.string.download_paused);
        Ui.waitFor(() -> paused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(activity.getFilesDir(), "dua1.mp3").exists());
    }

    /**
     * Drawer "download folder": Dexter asks for the storage permission, the picker chooses a folder,
     * and the dua screen's download item, its player and share then use that folder.
     */
    @Test
    public void chosenDownloadFolderIsUsedByDownloadsPlaybackAndShare() throws Exception {
        // dua1 is served so the later download into the chosen folder can succeed.
        byte[] dua1 = serve(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_change_path_of_download, 0);
        Dialog pathDialog = ShadowDialog.getLatestDialog();
        TextView path = pathDialog.findViewById(R.id.tvCurrentPath);
        String current = main.getString(R.string.current_path) + "\n";
        // Until a folder is chosen, the dialog shows the app's files dir as the current path.
        assertEquals(current + main.getFilesDir().getAbsolutePath(), path.getText().toString());

        pathDialog.findViewById(R.id.bChooseNewPath).performClick();
        // Choosing a path first asks for storage through Dexter, which starts its own activity;
        // the test builds that activity from the started intent and answers its request.
        Intent ask = Ui.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The grant is made on the application, and the result then reaches Dexter's activity,
        // which goes on to open the picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker opens asynchronously, so the test waits until the latest dialog is a
        // FilePickerDialog.
        FilePickerDialog picker = Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FilePickerDialog
                ? (FilePickerDialog) ShadowDialog.getLatestDialog() : null);
        // The picker keeps its button disabled while nothing is marked; the app still handles it.
        Button select = picker.findViewById(com.github.angads25.filepicker.R.id.select);
        assertFalse(select.isEnabled());
        // Clicking select anyway, with nothing marked, only shows the toast saying no directory
        // was checked.
        select.performClick();
        assertEquals(main.getString(R.string.you_no_check_dir), ShadowToast.getTextOfLatestToast());

        // The folder is made under /mnt before the picker opens again, so the new picker lists it.
        // Setting the field here lets stopServer delete it even if the test fails later.
        folder = Files.createTempDirectory(Paths.get("/mnt"), "duas").toFile();
        Dialog first = picker;
        pathDialog.findViewById(R.id.bChooseNewPath).performClick();
        // Right after the click the first picker can still be the latest dialog, so the wait also
        // requires a different instance.
        picker = Ui.waitFor(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof FilePickerDialog ? (FilePickerDialog) ShadowDialog.getLatestDialog() : null);
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // Each row is built from the adapter rather than taken from the laid-out ListView; the row
        // whose name matches the folder gets its mark clicked.
        for (int i = 0; i < files.getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            if (Ui.text(row, com.github.angads25.filepicker.R.id.fname).equals(folder.getName())) {
                row.findViewById(com.github.angads25.filepicker.R.id.file_mark).performClick();
            }
        }
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Selecting saves the absolute path under Config.SP_DIR_DUA, shows it in a toast and
        // updates the path dialog's text.
        String dir = folder.getAbsolutePath();
        assertEquals(dir, PreferenceManager.getDefaultSharedPreferences(app).getString(Config.SP_DIR_DUA, null));
        assertEquals(main.getString(R.string.choosed_path) + " " + dir, ShadowToast.getTextOfLatestToast());
        assertEquals(current + dir, path.getText().toString());

        newDua activity = openChapter();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Records whether the chapter list is told to refresh once the download finishes.
        AtomicBoolean refreshed = new AtomicBoolean();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed.set(true);
            }
        });
        // The dua screen's menu item opens the same kind of list dialog; checking row 0 downloads
        // dua1.mp3 into the chosen folder instead of the files dir.
        shadowOf(activity).clickMenuItem(R.id.downloadDua);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, 0);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        String complete = activity.getString(R.string.downloading_in_complete);
        Ui.waitFor(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(dua1, Files.readAllBytes(new File(folder, "dua1.mp3").toPath()));
        assertTrue(refreshed.get());

        // A fresh chapter screen finds dua1.mp3 in the chosen folder, so the title says it plays
        // from memory, and share sends that file.
        activity = openChapter();
        JcPlayerView player = activity.findViewById(R.id.jcplayer);
        player.findViewById(R.id.ibPlayPause).performClick();
        String title = activity.getString(R.string.from_memory) + ": " + activity.getString(R.string.fdua) + " 1";
        Ui.waitFor(() -> title.equals(Ui.text(player, R.id.tvNameChapter)));
        player.findViewById(R.id.ibShare).performClick();
        assertSharedFile(activity, "dua1.mp3", dua1.length);
    }

    /**
     * Registers 60000 ms of media with no preparation delay for dua1's URL before the screen is
     * built. It registers the same for the local path afterwards, using the chosen folder or else
     * the files dir. Then ShadowMediaPlayer can prepare either source, and the method returns once
     * the chapter list has items.
     */
    private newDua openChapter() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://duas.example/audio/dua1.mp3"), new MediaInfo(60_000, 0));
        newDua activity = Robolectric.buildActivity(newDua.class, new Intent(app, newDua.class).putExtra("id", 1)).setup().get();
        String dir = PreferenceManager.getDefaultSharedPreferences(app).getString(Config.SP_DIR_DUA, app.getFilesDir().getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/dua1.mp3"), new MediaInfo(60_000, 0));
        RecyclerView rv = activity.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The share button sent the file as audio/mp3 through GenericFileProvider, readable by the receiver. */
    private static void assertSharedFile(Activity activity, String name, long size) {
        // The share button starts a chooser wrapping an ACTION_SEND intent; the receiver opens a
        // content URI, so the read-permission flag has to be set on it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus the provider suffix; the query below only works
        // if a provider is registered under exactly that authority.
        assertEquals(activity.getPackageName() + ".com.talririx.imangadjiev.fortressofthemuslim.provider", uri.getAuthority());
        // The query goes through that provider, which reports the file's display name and size in
        // bytes.
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(name, file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(size, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private static int icon(ImageButton button) {
        // Gives the resource id the button's drawable was created from, which tells the download
        // icon from the delete icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Makes audio/dua<id>.mp3 on the stand-in: a few KB of random bytes. */
    private byte[] serve(int id) throws Exception {
        return serve(id, 3000 + id);
    }

    private byte[] serve(int id, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the id makes each file's bytes repeat across runs and differ between
        // ids.
        new Random(id).nextBytes(bytes);
        File file = new File(served.getRoot(), "audio/dua" + id + ".mp3");
        // The first call creates audio/; later calls find it and change nothing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** Clicks a dialog button; the dialog runs its listener through the main looper. */
    private static void click(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        // The click's handler is posted to the main looper, so without idling its effect would not
        // be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckedTextView row(ListView list, int position) {
        // Asks the adapter for a new row with no view to reuse, so any position can be read
        // without laying out the ListView.
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }
}
