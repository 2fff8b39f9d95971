/*
 * Builds and runs the audio download dialog. getDownloadWindow reads the distinct non-null mp3
 * URLs from the dua table and lists them with check-all and uncheck-all buttons. On confirm it
 * queues one FileDownloader task per checked URL, saved under the "dir_dua" folder or the app
 * files directory. A horizontal progress dialog is then driven by DownloadProgressListener through
 * the current and count fields, which are reset before each batch.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talririx.imangadjiev.fortressofthemuslim.Config;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class downloadWindow {

    /**
     * Shared with DownloadProgressListener in the same package: current counts completed, paused
     * or failed tasks, and count is the number of checked rows.
     */
    int current = 0;
    int count = 0;

    private SharedPreferences sp;

    public void getDownloadWindow(Context ctx, SQLiteDatabase db, final dua_adapter duaAdapter){
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        List<String>listUrlMP3 = new ArrayList<>();

        // Only the id and URL columns are read, and rows whose URL is null are skipped below.
        Cursor cursor = db.rawQuery("SELECT "+DatabaseHelper.ID_DUA_COLUMN+","+DatabaseHelper.DUA_URL_MP3+" FROM "+DatabaseHelper.DUA_TABLE,null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                // Walks every row once; a URL repeated across several duas is listed once, in
                // first-seen order.
                for(int i = 0; i < cursor.getCount(); i++){
                    if(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DUA_URL_MP3))!= null) {
                        if(!listUrlMP3.contains(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DUA_URL_MP3)))) {
                            listUrlMP3.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DUA_URL_MP3)));
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if(!cursor.isClosed())
                cursor.close();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        final View view = layoutInflater.inflate(R.layout.dialog_download_menu,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        Button checkAll = view.findViewById(R.id.bCheckAll);
        Button uncheckAll = view.findViewById(R.id.bUncheck);
        final ListView listView = view.findViewById(R.id.listView);
        // Multiple-choice mode is what lets getCheckedItemPositions report the selection when
        // Download is pressed.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final downloadItemAdapter downloadItemAdapter = new downloadItemAdapter(ctx, R.layout.item_download, listUrlMP3);
        listView.setAdapter(downloadItemAdapter);

        checkAll.setOnClickListener(v -> {
            int itemCount = listView.getCount();
            for(int i=0;i<itemCount;i++)
                listView.setItemChecked(i, true);
        });

        uncheckAll.setOnClickListener(v -> {
            int itemCount = listView.getCount();
            for(int i=0;i<itemCount;i++)
                listView.setItemChecked(i, false);
        });

        builder.setView(view);
        // Back and outside touches do not close the dialog; only its two buttons do.
        builder.setCancelable(false)
                .setPositiveButton(ctx.getResources().getString(R.string.download),
                        (dialogInterface, i) -> {
                            SparseBooleanArray checked = listView.getCheckedItemPositions();
                            // unchecked positions stay in the array with a false value
                            int size = 0;
                            for(int j=0;j<checked.size();j++){
                                if(checked.valueAt(j))
                                    size++;
                            }
                            // With nothing checked, the dialog closes and a toast asks the user to
                            // pick at least one item.
                            if(size>0){
                                dialogInterface.dismiss();
                                final ProgressDialog progressDialog = new ProgressDialog(ctx);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setIcon(AppCompatResources.getDrawable(ctx, R.drawable.ic_download));
                                progressDialog.setTitle(ctx.getString(R.string.downloading));
                                progressDialog.setCancelable(false);
                                progressDialog.setIndeterminate(false);
                                // Cancel pauses every running task; the listener's paused callback
                                // then counts each one and dismisses the dialog.
                                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(android.R.string.cancel), (cancelDialog, which) -> {
                                    cancelDialog.dismiss();
                                    FileDownloader.getImpl().pauseAll();
                                });
                                progressDialog.show();
                                // Resetting current and count here matters because the same
                                // downloadWindow can run another batch, and the listener compares
                                // the two to detect the end.
                                count = size;
                                current = 0;
                                progressDialog.setMax(size);
                                // One listener instance serves every task in the batch, so all
                                // their callbacks share the counters.
                                FileDownloadListener fileDownloadListener = new DownloadProgressListener(this,progressDialog, ctx, duaAdapter);
                                for(int j=0;j<checked.size();j++){
                                    // keyAt gives the list position, and get(pos) then reads
                                    // whether that position is still checked.
                                    int pos = checked.keyAt(j);

                                    if(checked.get(pos)){
                                        Matcher m = Config.PATTERN_URL_DUA.matcher(downloadItemAdapter.getItem(pos));
                                        if(m.find()){
                                            // Each URL is saved under its pattern group 2 name in
                                            // the chosen folder, with one automatic retry; ready()
                                            // only queues the task.
                                            FileDownloader.getImpl().create(downloadItemAdapter.getItem(pos))
                                                    .setPath(sp.getString("dir_dua", ctx.getFilesDir().getAbsolutePath())+File.separator+m.group(2))
                                                    .setAutoRetryTimes(1).setListener(fileDownloadListener).ready();
                                        }
                                    }
                                }
                                // Starts every queued task bound to this listener; false selects
                                // parallel rather than serial execution.
                                FileDownloader.getImpl().start(fileDownloadListener, false);

                            }else {
                                    dialogInterface.dismiss();
                                    Toast.makeText(ctx, ctx.getString(R.string.select_1_prayer), Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(ctx.getString(android.R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

        builder.create().show();
    }
}
