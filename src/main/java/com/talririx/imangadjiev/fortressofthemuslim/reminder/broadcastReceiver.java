/*
 * Turns a broadcast carrying an idDua extra and a text extra into a notification for that dua.
 * onReceive first finds, in the database, the chapter (menu) the dua belongs to, then the dua's
 * index within that chapter, then the chapter's name, and closes the helper. It then builds a
 * notification whose tap opens the dua screen at that chapter and index, registering a channel
 * first on Android O and newer.
 */
package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;

public class broadcastReceiver extends BroadcastReceiver {


    final String LOG_TAG = "myLogs";

    public broadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(LOG_TAG, "onReceive");
        Log.d(LOG_TAG, "action = " + intent.getAction());
        Log.d(LOG_TAG, "extra = "
                + intent.getStringExtra("extra"));
        // Starts at 1 and falls back to 1 when no dua row matches, so the later queries always run
        // for some chapter.
        int idMenu = 1;

        // A new helper is opened for each broadcast, because a receiver has no activity to reuse
        // one from. It is closed once the rows below are read.
        DatabaseHelper sqlHelper = new DatabaseHelper(context,context.getString(R.string.db_name));
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        //получаем id menu передавая idDua

            Cursor duaCursor = db.rawQuery("SELECT * FROM dua WHERE _id = ?", new String[]{intent.getStringExtra("idDua")});
            if (duaCursor != null) {
                if (duaCursor.moveToFirst()) {
                   // The dua's whose column serves as the chapter id for the next two queries and
                   // for the intent.
                   idMenu = duaCursor.getInt(duaCursor.getColumnIndex("whose"));
                } else {
                    idMenu = 1;
                }
                if (!duaCursor.isClosed()) duaCursor.close();
            }
        //получили idMenu

        int nDua = 0;
            // Rows come in the order the query returns them, as no ORDER BY is given.
            Cursor chapterDuasCursor = db.rawQuery("SELECT _id,whose FROM dua WHERE whose = " + idMenu, null);
            if (chapterDuasCursor != null) {
                if (chapterDuasCursor.moveToFirst()) {
                    int j = 0;
                    // j ends as the 0-based position of the row whose _id equals idDua; e.g. rows
                    // with _id 7, 8, 9 and idDua "8" give nDua 1. If no row matches, nDua stays 0.
                    for (int i = 0; i < chapterDuasCursor.getCount(); i++) {
                        // Integer.parseInt throws NumberFormatException if the extra is not a
                        // decimal number, which ends onReceive.
                        if(chapterDuasCursor.getInt(chapterDuasCursor.getColumnIndex("_id")) == Integer.parseInt(intent.getStringExtra("idDua"))){
                            j = i;
                        }
                        chapterDuasCursor.moveToNext();
                    }
                    nDua = j;
                }
                if (!chapterDuasCursor.isClosed()) chapterDuasCursor.close();
            }

        //получили номер ду в главе

        String nameMenu = "";
        // If no menu row matches, nameMenu stays empty and the notification's first line is blank.
        Cursor menuCursor = db.rawQuery("SELECT _id,name FROM menu WHERE _id = " + idMenu, null);
        if (menuCursor != null) {
            if (menuCursor.moveToFirst()) {
                nameMenu = menuCursor.getString(menuCursor.getColumnIndex("name"));
            }
            if (!menuCursor.isClosed()) menuCursor.close();
        }
        sqlHelper.close();

        //получаем название главы

        Intent duaIntent = new Intent(context, newDua.class);         //intent для перехода к ду
        duaIntent.putExtra("id",idMenu);         //передаем id главы
        // nDua is the 0-based index worked out above.
        duaIntent.putExtra("nDua",nDua);
        // Using the dua id as request code gives each dua its own PendingIntent;
        // FLAG_CANCEL_CURRENT cancels an earlier one for the same dua so the new extras are used.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(intent.getStringExtra("idDua")),    //настраиваем
                duaIntent, PendingIntent.FLAG_CANCEL_CURRENT);                                                            //pending intent

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);

        // The text has three lines: the chapter name, the extra text, then the tap hint.
        String content = nameMenu+"\n"+intent.getStringExtra("extra")+"\n"+context.getResources().getString(R.string.click_to_go);
        builder.setContentTitle(context.getString(R.string.reminder))      //текст с заголовком
                .setTicker(context.getString(R.string.reminder))      //это текст который будет изначально (сейчас)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(content)              //основной текст
                .setSmallIcon(R.mipmap.ic_launcher)  //иконка уведомления
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))  //большая иконка
                .setContentIntent(contentIntent);   //интент

        Log.e("notify","notify");


        // Notification channels exist only from API 26; creating a channel with an existing id
        // does not fail, so this runs on each broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Fortress_channel";
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Fortress_channel");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }

        Notification notification = builder.build();

        if (notificationManager != null) {
            // The fixed id 1 means each new reminder notification replaces one still shown.
            notificationManager.notify(1, notification);
        }

    }



}
