/*
 * Tracks a batch of audio downloads for downloadWindow: one instance listens to every queued task,
 * and each completed, paused or failed task bumps the window's shared current counter. Completions
 * update the progress dialog's text and bar. Reaching the window's count closes the dialog, shows
 * a toast and refreshes the dua list so it picks up the new files. An error shows the exception
 * text and pauses all remaining downloads.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;

class DownloadProgressListener extends FileDownloadListener {

    final ProgressDialog progressDialog;
    final Context context;
    final dua_adapter duaAdapter;
    final downloadWindow downloadWindow;


    DownloadProgressListener(downloadWindow downloadWindow, ProgressDialog progressDialog, Context context, dua_adapter duaAdapter) {
        this.downloadWindow = downloadWindow;
        this.progressDialog = progressDialog;
        this.context = context;
        this.duaAdapter = duaAdapter;
    }



    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // current and count live on downloadWindow, which resets them before starting the batch,
        // so this listener must be given that same instance.
        downloadWindow.current++;

        progressDialog.setMessage(context.getString(R.string.downloading)+downloadWindow.current + "/" +downloadWindow.count);
        progressDialog.setProgress(downloadWindow.current);
        // With count 3, the completion that brings current to 3 ends the batch, and a task that
        // paused or failed earlier also counts toward that total.
        if(downloadWindow.current==downloadWindow.count){
            Toast.makeText(context, context.getString(R.string.downloading_in_complete), Toast.LENGTH_SHORT).show();

            if(duaAdapter!=null)
                duaAdapter.notifyDataSetChanged();

            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        downloadWindow.current++;
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        downloadWindow.current++;
        Toast.makeText(context, context.getString(R.string.error_download)+":\n"+e.toString(), Toast.LENGTH_LONG).show();

        if(progressDialog.isShowing())
            progressDialog.dismiss();
        FileDownloader.getImpl().pauseAll();

    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }
}
