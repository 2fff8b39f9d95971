/*
 * Keeps dua reminders as a Gson JSON list under the "reminders" key of the default
 * SharedPreferences and schedules each one as an AlarmManager broadcast. showReminders first
 * switches off and cancels one-time reminders whose time has passed, then lists the stored
 * reminders in a dialog. Its buttons lead to addReminder, or to editReminder for a tapped row;
 * addReminderFromDua opens the same add form with a dua already chosen. Saving builds or updates
 * an itemReminder, writes it with addRem or editRem, and arms it with enableRem, which works out
 * the fire time; disableReminder cancels an alarm by rebuilding the matching PendingIntent. The
 * form dialogs share the hours, minutes and calendar fields, which each form resets when it opens,
 * so only one form should be in use at a time.
 */
package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemReminder;

import java.lang.reflect.Type;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class reminders {

    /**
     * Reads and writes the whole reminder list as one JSON string. Every read passes the TypeToken
     * for ArrayList<itemReminder>, so the elements come back as itemReminder objects rather than
     * generic maps.
     */
    private Gson gson = new Gson();
    /**
     * Hour (0 to 23) and minute chosen in the open form. They start at the current time, or at the
     * reminder's time when editing. The time picker updates them, and the save button copies them
     * into calendar.
     */
    private int hours;
    private int minutes;
    /**
     * Date chosen in the open form. The date picker writes year, month and day into it, and save
     * adds the hour, minute and second. Calendar months are zero-based, like the picker's.
     */
    private Calendar calendar;
    /**
     * Static, so all instances share them. They point to the views of the list dialog that
     * showReminders built most recently.
     */
    static ListView lvReminders;
    static TextView tvNoReminders;


    /**
     * Opens the list dialog. It first rewrites the stored list so that expired one-time reminders
     * are marked off, then reads the list again to fill the ListView, or shows the empty-state
     * text when nothing is stored.
     */
    public void showReminders(final Context context, final SQLiteDatabase db) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        // Null until the first reminder is saved; that case is treated as an empty list here and
        // in every other reader below.
        String json = sharedPreferences.getString("reminders", null); //массив напоминаний
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();

        ArrayList<itemReminder> listRem;
        if (json == null) {
            listRem = new ArrayList<>();
        }else{
            listRem = gson.fromJson(json, type);
        }

        if (listRem.size()>0) {
            for (int i=0;i<listRem.size();i++){
                // Only one-time reminders can expire: a daily reminder's time of day comes round
                // again, so it is left on. For an expired item the flag is cleared and its alarm
                // is cancelled.
                if (!listRem.get(i).isEveryDay()) {
                    Date currentTime = new Date();
                    if (currentTime.after(listRem.get(i).getDate())) {
                        listRem.get(i).setOn(false);
                        Intent intent = createIntent(context,
                                context.getResources().getString(R.string.reminders),
                                context.getResources().getString(R.string.fdua)+" № "+listRem.get(i).getIdDua(),
                                String.valueOf(listRem.get(i).getIdDua()),
                                listRem.get(i).getIdReminder());

                        // Rebuilt with the same request code (the reminder id) and an intent with
                        // the same action and component as in enableRem. PendingIntent matching
                        // ignores extras, so this finds the alarm that was armed, if there is one.
                        PendingIntent pi = PendingIntent.getBroadcast(context, listRem.get(i).getIdReminder(), intent, 0);
                        alarmManager.cancel(pi);
                    }
                }

            }
            // Written back only when the list is non-empty, so a missing key stays missing. The
            // list is rewritten even when no item changed.
            edit.putString("reminders", gson.toJson(listRem)).apply();
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_reminders, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setView(dialogView);

        // Not cancellable, so back and outside taps do nothing; the two buttons are the only way
        // to close the list.
        alert.setCancelable(false)
                .setPositiveButton(context.getString(R.string.add_reminder), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addReminder(context, db);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.exit_rem), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Created before the item listener is attached, so a row tap can dismiss this dialog
        // before the edit form opens.
        AlertDialog alertDialog = alert.create();

        lvReminders = dialogView.findViewById(R.id.listView);
        tvNoReminders = dialogView.findViewById(R.id.tvNoReminders);

        // Sees the flags saved just above: apply updates the in-memory preferences at once and
        // writes to disk in the background.
        String json2 = sharedPreferences.getString("reminders", null);

        ArrayList<itemReminder> listRem2;
        if (json2 == null) {
            listRem2 = new ArrayList<>();
        }else{
            listRem2 = gson.fromJson(json2, type);
        }

        if (listRem2.size()>0){
            tvNoReminders.setVisibility(View.GONE);
            lvReminders.setVisibility(View.VISIBLE);
            reminder_adapter reminderAdapter = new reminder_adapter(context, listRem2);
            lvReminders.setAdapter(reminderAdapter);
            lvReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast requires each row view's tag to hold that row's itemReminder.
                    itemReminder itemReminder = (itemReminder) view.getTag();
                    // The list closes before the edit form opens; the form's buttons reopen it
                    // through showReminders.
                    alertDialog.dismiss();
                    editReminder(context, db, itemReminder);
                }
            });
        }else{
            lvReminders.setVisibility(View.GONE);
            tvNoReminders.setVisibility(View.VISIBLE);
        }

        alertDialog.show();
    }

    /**
     * Opens the blank add form. Time and date start at the current moment. The spinner lists every
     * dua, and confirming stores a new reminder under the next id, arms it and reopens the list.
     */
    private void addReminder(final Context context, final SQLiteDatabase db){

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_add_reminder, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final Spinner spinner = dialogView.findViewById(R.id.spinner);
        final CheckBox cbEveryDay = dialogView.findViewById(R.id.cbEveryDay);
        final Button bTime = dialogView.findViewById(R.id.bAddTime);
        final Button bData = dialogView.findViewById(R.id.bAddDate);

        // The deprecated getHours and getMinutes give the local time of day, so if the time button
        // is never used the reminder gets the time at which the form opened.
        hours = new Time(System.currentTimeMillis()).getHours();
        minutes = new Time(System.currentTimeMillis()).getMinutes();
        // Starts at the current moment, so if the date button is never used a one-time reminder
        // falls on today.
        calendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String day;
                String month;

                // The picker's month is zero-based. It is raised by one only for the label and
                // lowered back before being stored: month index 2 becomes "03" in the text and 2
                // in calendar.
                monthOfYear++;

                month = String.valueOf(monthOfYear);
                String syear = String.valueOf(year);
                day = String.valueOf(dayOfMonth);

                // Pads one-digit parts, so day 5 and month index 2 produce "05.03." followed by
                // the year.
                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }
                bData.setText(day + "." + month + "." + syear);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };

        // The picker opens on calendar's date as it is at construction time; later picks are
        // remembered by the dialog itself.
        final DatePickerDialog dpd = new DatePickerDialog(context, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        TimePickerDialog.OnTimeSetListener ts = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                String shour;
                String smin;

                shour = String.valueOf(hour);
                smin = String.valueOf(minute);

                // Pads one-digit parts, so 7 and 5 are shown as "07:05".
                if (shour.length() == 1) {
                    shour = "0" + shour;
                }
                if (smin.length() == 1) {
                    smin = "0" + smin;
                }
                bTime.setText(shour + ":" + smin);
                hours = hour;
                minutes = minute;
            }
        };

        // The final true selects the 24-hour view, matching the 0-23 range stored in hours.
        final TimePickerDialog tpd = new TimePickerDialog(context, ts, hours, minutes, true);

        bTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button toggles: it shows the picker, or dismisses it if it is already
                // showing.
                if (!tpd.isShowing()) {
                    tpd.show();
                } else {
                    tpd.dismiss();
                }
            }
        });

        bData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dpd.isShowing()) {
                    dpd.show();
                } else {
                    dpd.dismiss();
                }
            }
        });

        List<String> list = new ArrayList<>();
        // Builds one spinner label per dua row, in query order: the fdua string, a space, then the
        // id. A spinner position is therefore the row's position in this result.
        Cursor cursor_dua = db.rawQuery("SELECT _id FROM dua", null);
        if (cursor_dua != null) {
            if (cursor_dua.moveToFirst()) {
                // After moveToFirst, each pass reads the current row and then advances, for
                // getCount rows. An empty table leaves the list empty.
                for (int i = 0; i < cursor_dua.getCount(); i++) {
                    list.add(context.getResources().getString(R.string.fdua)+" "+cursor_dua.getInt(cursor_dua.getColumnIndex("_id")));
                    cursor_dua.moveToNext();
                }
            }
            if (!cursor_dua.isClosed()) {
                cursor_dua.close();
            }
        }
        final customAdapter adapter = new customAdapter(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A daily reminder uses only the time of day, so the date button is turned off while the
        // box is checked.
        cbEveryDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    bData.setEnabled(false);
                }else{
                    bData.setEnabled(true);
                }
            }
        });


        alert.setView(dialogView);

        alert.setCancelable(false)
                .setPositiveButton(context.getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Merges the chosen time into the chosen date. Seconds are zeroed so the
                        // alarm is due at the start of the minute.
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                        calendar.set(Calendar.SECOND, 0);

                        // Integer.parseInt throws NumberFormatException if the text that
                        // getDuaIdText returns for the selected position is not a plain integer.
                        int idDua = Integer.parseInt(adapter.getDuaIdText(spinner.getSelectedItemPosition()));
                        // New ids are the last stored id plus one, and the id also serves as the
                        // PendingIntent request code.
                        int id_rem = getLastReminderId(context) + 1;
                        // Stays 1 when no dua row has that id.
                        int idMenu = 1;

                        //Получаем id раздела
                        Cursor cDua = db.rawQuery("SELECT * FROM dua WHERE _id = "+idDua, null);
                        if (cDua != null) {
                            if (cDua.moveToFirst()) {
                                idMenu = cDua.getInt(cDua.getColumnIndex("whose"));
                            }
                            if (!cDua.isClosed()) {
                                cDua.close();
                            }
                        }

                        // The id is read before addRem appends, so the next add again gets the
                        // last id plus one. The fifth argument is true, and the item is stored
                        // before enableRem arms it.
                        itemReminder itemReminder = new itemReminder(id_rem, idDua, idMenu, calendar.getTime(), true, cbEveryDay.isChecked());
                        addRem(context, itemReminder);
                        enableRem(context, itemReminder);
                        dialog.dismiss();
                        // Reopens the list so that the new entry appears.
                        showReminders(context, db);
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showReminders(context, db);
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Same form and save steps as addReminder, but the spinner starts on duaId. Cancel here only
     * closes the form and does not reopen the list.
     */
    public void addReminderFromDua(final Context context, final SQLiteDatabase db, int duaId){

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_add_reminder, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final Spinner spinner = dialogView.findViewById(R.id.spinner);
        final CheckBox cbEveryDay = dialogView.findViewById(R.id.cbEveryDay);
        final Button bTime = dialogView.findViewById(R.id.bAddTime);
        final Button bData = dialogView.findViewById(R.id.bAddDate);

        hours = new Time(System.currentTimeMillis()).getHours();
        minutes = new Time(System.currentTimeMillis()).getMinutes();
        calendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String day;
                String month;

                monthOfYear++;

                month = String.valueOf(monthOfYear);
                String syear = String.valueOf(year);
                day = String.valueOf(dayOfMonth);

                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }
                bData.setText(day + "." + month + "." + syear);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };

        final DatePickerDialog dpd = new DatePickerDialog(context, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        TimePickerDialog.OnTimeSetListener ts = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                String shour;
                String smin;

                shour = String.valueOf(hour);
                smin = String.valueOf(minute);

                if (shour.length() == 1) {
                    shour = "0" + shour;
                }
                if (smin.length() == 1) {
                    smin = "0" + smin;
                }
                bTime.setText(shour + ":" + smin);
                hours = hour;
                minutes = minute;
            }
        };

        final TimePickerDialog tpd = new TimePickerDialog(context, ts, hours, minutes, true);

        bTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!tpd.isShowing()) {
                    tpd.show();
                } else {
                    tpd.dismiss();
                }
            }
        });

        bData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dpd.isShowing()) {
                    dpd.show();
                } else {
                    dpd.dismiss();
                }
            }
        });

        List<String> list = new ArrayList<>();
        Cursor cursor_dua = db.rawQuery("SELECT _id FROM dua", null);
        if (cursor_dua != null) {
            if (cursor_dua.moveToFirst()) {
                for (int i = 0; i < cursor_dua.getCount(); i++) {
                    list.add(context.getResources().getString(R.string.fdua)+" "+cursor_dua.getInt(cursor_dua.getColumnIndex("_id")));
                    cursor_dua.moveToNext();
                }
            }
            if (!cursor_dua.isClosed()) {
                cursor_dua.close();
            }
        }
        final customAdapter adapter = new customAdapter(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        cbEveryDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    bData.setEnabled(false);
                }else{
                    bData.setEnabled(true);
                }
            }
        });

        // The position is duaId - 1, which is that dua's row only when ids start at 1 and run
        // without gaps in query order: duaId 12 selects position 11.
        spinner.setSelection(duaId - 1);

        alert.setView(dialogView);

        alert.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                        calendar.set(Calendar.SECOND, 0);

                        int idDua = Integer.parseInt(adapter.getDuaIdText(spinner.getSelectedItemPosition()));
                        int id_rem = getLastReminderId(context) + 1;
                        int idMenu = 1;

                        //Получаем id раздела
                        Cursor cDua = db.rawQuery("SELECT * FROM dua WHERE _id = "+idDua, null);
                        if (cDua != null) {
                            if (cDua.moveToFirst()) {
                                idMenu = cDua.getInt(cDua.getColumnIndex("whose"));
                            }
                            if (!cDua.isClosed()) {
                                cDua.close();
                            }
                        }

                        itemReminder itemReminder = new itemReminder(id_rem, idDua, idMenu, calendar.getTime(), true, cbEveryDay.isChecked());
                        addRem(context, itemReminder);
                        enableRem(context, itemReminder);
                        dialog.dismiss();
                        showReminders(context, db);
                    }
                })
                .setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Unlike the other forms, cancelling here does not reopen the list.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Opens the form filled from an existing reminder. Saving cancels the old alarm, writes the
     * new choices into the same item (keeping its id), stores it with editRem, arms it again and
     * reopens the list.
     */
    private void editReminder(final Context context, final SQLiteDatabase db, final itemReminder itemReminder){

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_add_reminder, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        calendar = Calendar.getInstance();
        // Seeds the shared state from the stored date, so a date or time the user leaves alone is
        // saved unchanged.
        calendar.setTime(itemReminder.getDate());
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);

        final TextView tvHeader = dialogView.findViewById(R.id.tvHeader);
        final Spinner spinner = dialogView.findViewById(R.id.spinner);
        final CheckBox cbEveryDay = dialogView.findViewById(R.id.cbEveryDay);
        final Button bTime = dialogView.findViewById(R.id.bAddTime);
        final Button bData = dialogView.findViewById(R.id.bAddDate);

        tvHeader.setText(context.getString(R.string.edit_rem));
        tvHeader.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_edit_white), null, null, null);

        List<String> list = new ArrayList<>();
        Cursor cursor_dua = db.rawQuery("SELECT _id FROM dua", null);
        if (cursor_dua != null) {
            if (cursor_dua.moveToFirst()) {
                for (int i = 0; i < cursor_dua.getCount(); i++) {
                    list.add(context.getResources().getString(R.string.fdua)+" "+cursor_dua.getInt(cursor_dua.getColumnIndex("_id")));
                    cursor_dua.moveToNext();
                }
            }
            if (!cursor_dua.isClosed()) {
                cursor_dua.close();
            }
        }
        final customAdapter adapter = new customAdapter(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A daily reminder greys out the date. A one-time reminder shows its stored moment as
        // "HH:mm dd-MM-yyyy" until a new pick replaces it with "dd.MM.yyyy".
        if (itemReminder.isEveryDay()){
            cbEveryDay.setChecked(true);
            bData.setEnabled(false);
        }else{
            cbEveryDay.setChecked(false);
            bData.setEnabled(true);
            DateFormat df = new SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault());
            bData.setText(df.format(itemReminder.getDate()));
        }

        DateFormat df2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        bTime.setText(df2.format(itemReminder.getDate()));

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String day;
                String month;

                monthOfYear++;

                month = String.valueOf(monthOfYear);
                String syear = String.valueOf(year);
                day = String.valueOf(dayOfMonth);

                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }
                bData.setText(day + "." + month + "." + syear);
                // The three-field set changes only year, month and day, so the time copied in from
                // the stored date stays until save sets it.
                calendar.set(year, monthOfYear - 1, dayOfMonth);
            }
        };

        final DatePickerDialog dpd = new DatePickerDialog(context, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        TimePickerDialog.OnTimeSetListener ts = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                String shour;
                String smin;

                shour = String.valueOf(hour);
                smin = String.valueOf(minute);

                if (shour.length() == 1) {
                    shour = "0" + shour;
                }
                if (smin.length() == 1) {
                    smin = "0" + smin;
                }
                bTime.setText(shour + ":" + smin);
                hours = hour;
                minutes = minute;
            }
        };

        final TimePickerDialog tpd = new TimePickerDialog(context, ts, hours, minutes, true);

        bTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!tpd.isShowing()) {
                    tpd.show();
                } else {
                    tpd.dismiss();
                }
            }
        });

        bData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dpd.isShowing()) {
                    dpd.show();
                } else {
                    dpd.dismiss();
                }
            }
        });

        // Preselects by getIdDua() - 1, under the same contiguous-id condition as in
        // addReminderFromDua.
        spinner.setSelection((itemReminder.getIdDua()-1));

        // Attached after setChecked above, so filling in the form does not fire it. Toggling
        // writes everyDay straight into the item, and save sets it again from the box.
        cbEveryDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    bData.setEnabled(false);
                    itemReminder.setEveryDay(true);
                }else{
                    itemReminder.setEveryDay(false);
                    bData.setEnabled(true);
                }
            }
        });


        alert.setView(dialogView);

        alert.setCancelable(false)
                .setPositiveButton(context.getString(R.string.save_rem), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        int idDua = Integer.parseInt(adapter.getDuaIdText(spinner.getSelectedItemPosition()));
                        int idMenu = 1;

                        //Получаем id раздела
                        Cursor cDua = db.rawQuery("SELECT * FROM dua WHERE _id = "+idDua, null);
                        if (cDua != null) {
                            if (cDua.moveToFirst()) {
                                idMenu = cDua.getInt(cDua.getColumnIndex("whose"));
                            }
                            if (!cDua.isClosed()) {
                                cDua.close();
                            }
                        }


                        // Applied after the dua lookup and before the item changes; seconds are
                        // zeroed as in the add forms.
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                        calendar.set(Calendar.SECOND, 0);

                        // Cancels the alarm under this reminder's request code before any field of
                        // the item is changed.
                        disableReminder(context, itemReminder);

                        itemReminder.setDate(calendar.getTime());
                        itemReminder.setEveryDay(cbEveryDay.isChecked());
                        itemReminder.setIdMenu(idMenu);
                        // Parses the same spinner text again, giving the same value as idDua
                        // above.
                        itemReminder.setIdDua(Integer.parseInt(adapter.getDuaIdText(spinner.getSelectedItemPosition())));
                        itemReminder.setOn(true);

                        // editRem already cancels and re-arms the alarm. The enableRem call after
                        // it arms the same PendingIntent again, which replaces that alarm rather
                        // than adding a second one.
                        editRem(context, itemReminder); //изменяем напоминание
                        enableRem(context, itemReminder); //вызываем напоминание

                        dialog.dismiss();
                        showReminders(context, db);
                    }
                })
                .setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showReminders(context, db);
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Builds an explicit broadcast intent for broadcastReceiver. The action is the localized
     * reminders string, and the extras carry the label "<fdua> № <dua id>", the dua id as a string
     * and the reminder id as an int. PendingIntent matching looks at the action and component, not
     * the extras.
     */
    private Intent createIntent(Context context, String action, String extra, String idDua, int idReminder) {

        Intent intent = new Intent(context, broadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("extra", extra);
        intent.putExtra("idDua", idDua);
        intent.putExtra("idReminder", idReminder);

        return intent;
    }

    /**
     * Appends to the end of the stored list, so list order is insertion order, which
     * getLastReminderId relies on.
     */
    private void addRem(final Context context, itemReminder itemReminder){ //добавляем НАПОМИНАНИЕ

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sharedPreferences.edit();

        String json = sharedPreferences.getString("reminders", null); //массив напоминаний
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();
        ArrayList<itemReminder> listRem;

        if (json == null) {
            listRem = new ArrayList<>();
        }else{
            listRem = gson.fromJson(json, type);
        }

        listRem.add(itemReminder);
        edit.putString("reminders", gson.toJson(listRem)).apply();
    }

    /**
     * Copies the new fields into every stored entry with the same idReminder; with no match the
     * list is written back unchanged. The alarm is cancelled and re-armed before the list is
     * saved.
     */
    private void editRem(final Context context, itemReminder itemReminder){

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sharedPreferences.edit();

        String json = sharedPreferences.getString("reminders", null); //массив напоминаний
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();
        ArrayList<itemReminder> listRem;

        if (json == null) {
            listRem = new ArrayList<>();
        }else{
            listRem = gson.fromJson(json, type);
        }

        if (listRem.size()>0){
            for (int i = 0; i < listRem.size(); i++){
                if (listRem.get(i).getIdReminder() == itemReminder.getIdReminder()){
                    listRem.get(i).setEveryDay(itemReminder.isEveryDay());
                    listRem.get(i).setDate(itemReminder.getDate());
                    listRem.get(i).setIdDua(itemReminder.getIdDua());
                    listRem.get(i).setIdMenu(itemReminder.getIdMenu());
                    listRem.get(i).setOn(itemReminder.isOn());
                }
            }
        }

        disableReminder(context, itemReminder);
        enableRem(context, itemReminder);

        edit.putString("reminders", gson.toJson(listRem)).apply();

    }

    /**
     * Takes the id of the last element, not the largest id: a stored list with ids 1, 2, 5 returns
     * 5, and the next reminder gets 6.
     */
    private int getLastReminderId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("reminders", null); //массив напоминаний
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();
        ArrayList<itemReminder> list;
        if (json == null) {
            list = new ArrayList<>();
        }else{
            list = gson.fromJson(json, type);
        }
        // The last stored id (ids grow in list order), 0 when nothing is stored.
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getIdReminder();
    }

    /**
     * Arms the alarm for one reminder and returns nothing. It works out the fire time in hab,
     * builds the PendingIntent under the reminder id, registers a receiver, starts
     * serviceReminder, then schedules the alarm.
     */
    private void enableRem(Context context, itemReminder itemReminder){

        Calendar currentTime = Calendar.getInstance();
        Calendar hab = Calendar.getInstance();
        hab.setTime(itemReminder.getDate());
        // A daily reminder keeps its stored hour, minute and second but takes today's year, month
        // and day, so the check below only asks whether that time of day has passed today.
        if (itemReminder.isEveryDay()) hab.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = createIntent(context,
                context.getResources().getString(R.string.reminders),
                context.getResources().getString(R.string.fdua)+" № "+itemReminder.getIdDua(),
                String.valueOf(itemReminder.getIdDua()), itemReminder.getIdReminder());
        // FLAG_UPDATE_CURRENT: an edited reminder's alarm carries its new dua, not the first one.
        PendingIntent pi = PendingIntent.getBroadcast(context, itemReminder.getIdReminder(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Registers a new broadcastReceiver instance for this action string and starts
        // serviceReminder every time a reminder is armed.
        IntentFilter filter = new IntentFilter("com.talririx.imangadjiev.fortressofthemuslim.reminder.broadcastReceiver");
        context.registerReceiver(new broadcastReceiver(), filter);
        context.startService(new Intent(context, serviceReminder.class));

        // If the alarm service is not available, nothing is scheduled; the receiver and the
        // service above have still been started.
        if (alarmManager != null) {
            if (itemReminder.isEveryDay()) {
                // For a daily reminder the stored time was moved to today above, so only the
                // hour and minute are compared with the current clock. If that time of day has
                // already been reached, the alarm goes one day later;
                // otherwise it goes today. Example: stored 08:30 and now 09:10 gives tomorrow
                // 08:30, while now 07:55 gives today 08:30.
                if (currentTime.get(Calendar.HOUR_OF_DAY)>=hab.get(Calendar.HOUR_OF_DAY)) {
                    if (currentTime.get(Calendar.HOUR_OF_DAY)==hab.get(Calendar.HOUR_OF_DAY)) {
                        // An equal minute counts as passed: stored 08:30 and now 08:30 gives
                        // tomorrow 08:30.
                        if (currentTime.get(Calendar.MINUTE)>=hab.get(Calendar.MINUTE)){
                            //установка повторяющегося напоминания

                            setAlarm(alarmManager, hab.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pi);
                        }else{
                            setAlarm(alarmManager, hab.getTimeInMillis(), pi);
                        }
                    }else{
                        setAlarm(alarmManager, hab.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pi);
                    }
                }else{
                    setAlarm(alarmManager, hab.getTimeInMillis(), pi);
                }
            } else{
                // A one-time reminder rings once, at its exact time.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, hab.getTimeInMillis(), pi);
            }
        }
    }

    /**
     * Cancels a reminder's alarm by rebuilding its intent and request code, with no flags.
     * Cancelling when no alarm matches does nothing.
     */
    private void disableReminder(Context context, itemReminder itemReminder){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = createIntent(context,
                context.getResources().getString(R.string.reminders),
                context.getResources().getString(R.string.fdua)+" № "+itemReminder.getIdDua(),
                String.valueOf(itemReminder.getIdDua()), itemReminder.getIdReminder());
        PendingIntent pi = PendingIntent.getBroadcast(context, itemReminder.getIdReminder(), intent, 0);

        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
    }

    /**
     * Only daily reminders are armed here, with a daily repeat starting at startTime. A one-time
     * reminder is set once, exactly, in enableRem.
     */
    private void setAlarm(AlarmManager am, long startTime, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The repeat set next replaces this exact alarm on the same PendingIntent, and
            // repeating alarms are inexact from API 19 on. Older versions use set.
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
            // Repeats every INTERVAL_DAY from startTime. Because the PendingIntent is the same,
            // this call replaces the exact alarm set just before it.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // The setRepeating call that follows uses the same PendingIntent, so it replaces this
            // one-shot alarm and the daily repeat starts at startTime.
            am.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
            am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
    
}
