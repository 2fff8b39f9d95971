/*
 * Binds stored reminders to list rows and turns each row's switch and delete icon into changes to
 * stored data and scheduled alarms. Each row shows a dua label, a formatted time, an on/off switch
 * and a delete icon. Flipping the switch writes the new on-state into the JSON list kept in
 * default SharedPreferences under "reminders", then schedules or cancels an alarm. Deleting drops
 * the entry from that JSON, cancels its alarm, removes it from the in-memory list and shows the
 * empty view through static views of reminders when nothing is left. Scheduling and cancelling
 * each build the same intent with the reminder id as request code, which is how the cancel finds
 * the scheduled PendingIntent.
 */
package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemReminder;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class reminder_adapter extends BaseAdapter {

    private Context ctx;
    /**
     * The caller's list itself, not a copy, so removals made here are seen by whoever passed it
     * in.
     */
    private List<itemReminder> objects;
    private AlarmManager alarmManager;
    private SharedPreferences sp;
    /**
     * One editor is created once and reused for every write; each write goes through apply(),
     * which saves asynchronously.
     */
    private SharedPreferences.Editor editor;

    /**
     * Row views looked up in getView; they are not stored on the row, because the row's tag holds
     * the item instead.
     */
    private static class ViewHolder{
        TextView tvIdDua;
        TextView tvDate;
        ImageView ivDelete;
        SwitchCompat switchOnOff;
    }

    reminder_adapter(Context ctx, List<itemReminder> items) {
        this.ctx = ctx;
        objects = items;
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = sp.edit();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public itemReminder getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_reminder, null);
        }

        // A fresh holder is filled by findViewById on every call, whether the row is new or
        // reused.
        final ViewHolder holder = new ViewHolder();

        holder.tvIdDua = view.findViewById(R.id.tvIdDua);
        holder.tvDate = view.findViewById(R.id.tvDate);
        holder.ivDelete = view.findViewById(R.id.ivDelete);
        holder.switchOnOff = view.findViewById(R.id.switchOnOff);

        // The label is the fdua string, then " №", a space and the dua id, so dua 7 reads "<fdua>
        // № 7".
        holder.tvIdDua.setText(ctx.getResources().getString(R.string.fdua) + " №" + " " + objects.get(position).getIdDua());

        // A one-time reminder shows hour, minute, day, month and year. A daily one shows the
        // every_day text followed by just hour and minute.
        if (!objects.get(position).isEveryDay()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault());
            holder.tvDate.setText(sdf.format(objects.get(position).getDate()));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            holder.tvDate.setText(ctx.getString(R.string.every_day) + " " + sdf.format(objects.get(position).getDate()));
        }

        // A reused row still holds the listener of the item it showed before: drop it first.
        holder.switchOnOff.setOnCheckedChangeListener(null);
        holder.switchOnOff.setChecked(objects.get(position).isOn());
        // The listener reads its item back from this tag rather than capturing position, so it
        // acts on the item bound at the time of the flip.
        holder.switchOnOff.setTag(objects.get(position));
        holder.switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final itemReminder tag = (itemReminder) buttonView.getTag();

                Date now = new Date();

                // A time equal to now still counts as not passed. A daily reminder never passes.
                // For a one-time reminder the check guards switching off as well as on.
                if (tag.isEveryDay() || !now.after(tag.getDate())) {
                    // The stored on-state is written first, then the alarm is scheduled or
                    // cancelled to match.
                    if (isChecked) {
                        tag.setOn(true);
                        editReminder(tag);
                        enableReminder(tag);
                        Toast.makeText(ctx, ctx.getString(R.string.on_reminder), Toast.LENGTH_SHORT).show();
                    } else {
                        tag.setOn(false);
                        editReminder(tag);
                        disableReminder(tag);
                        Toast.makeText(ctx, ctx.getString(R.string.off_reminder), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, ctx.getString(R.string.dont_on_reminder), Toast.LENGTH_LONG).show();
                    // a reminder whose time has passed can't be switched on; reset the switch silently
                    holder.switchOnOff.setOnCheckedChangeListener(null);
                    holder.switchOnOff.setChecked(false);
                    // Here this is the anonymous listener itself, so the same instance goes back
                    // on the switch.
                    holder.switchOnOff.setOnCheckedChangeListener(this);
                }
            }
        });

        holder.ivDelete.setTag(objects.get(position));
        // Steps run in this order: stored JSON, then the alarm, then the in-memory list, then the
        // redraw. The tag is the very instance taken from objects.
        holder.ivDelete.setOnClickListener(v -> {
            itemReminder tag = (itemReminder) v.getTag();
            deleteReminder(tag);
            disableReminder(tag);
            objects.remove(tag);
            notifyDataSetChanged();
            // These are static views on reminders, so the list is hidden and the no-reminders text
            // shown as soon as the last row goes.
            if (objects.size() <= 0) {
                reminders.lvReminders.setVisibility(View.GONE);
                reminders.tvNoReminders.setVisibility(View.VISIBLE);
            }
            Toast.makeText(ctx, ctx.getString(R.string.reminder_delete), Toast.LENGTH_SHORT).show();
        });

        // The row view also carries its current item as a tag.
        view.setTag(objects.get(position));

        return view;
    }

    /**
     * One Gson instance serves both editReminder and deleteReminder.
     */
    private Gson gson = new Gson();

    /**
     * Rewrites the stored list, copying only the on flag onto the entry whose idReminder matches.
     * Other fields and entries keep their stored values. When no JSON is stored, or the array is
     * empty, nothing is written.
     */
    private void editReminder(itemReminder item) {

        String json = sp.getString("reminders", null);
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();
        ArrayList<itemReminder> items = json == null ? new ArrayList<itemReminder>() : gson.fromJson(json, type);

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getIdReminder() == item.getIdReminder()) {
                    items.get(i).setOn(item.isOn());
                }
            }
            json = gson.toJson(items);
            editor.putString("reminders", json).apply();
        }
    }

    /**
     * Schedules the alarm for one reminder. For a daily reminder the stored time is first moved
     * onto today's date.
     */
    private void enableReminder(itemReminder item) {
        Calendar currentTime = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());
        // Setting only year, month and day keeps the stored hour, minute and second, so 09:00 on
        // any past date becomes 09:00 today.
        if (item.isEveryDay()) calendar.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));

        // The alarm carries a title, the same label as the row, the dua id as a String and the
        // reminder id as an int.
        Intent intent = createIntent(ctx, ctx.getResources().getString(R.string.reminders),
                ctx.getResources().getString(R.string.fdua) + " №" +
                        " " + item.getIdDua(),
                String.valueOf(item.getIdDua()), item.getIdReminder());

        // The request code is the reminder id, so each reminder gets its own PendingIntent.
        // disableReminder rebuilds it with the same values.
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, item.getIdReminder(), intent,
                0);
        IntentFilter intentFilter = new IntentFilter("com.talririx.imangadjiev.fortressofthemuslim.reminder.broadcastReceiver");
        broadcastReceiver receiver = new broadcastReceiver();
        // A receiver for this action string is registered on ctx on every call, and then
        // serviceReminder is started.
        ctx.registerReceiver(receiver, intentFilter);

        Intent serviceIntent = new Intent(ctx, serviceReminder.class);
        ctx.startService(serviceIntent);

        if (alarmManager != null) {
            if (item.isEveryDay()) {
                // The stored time was moved to today above, so only the hour and minute are
                // compared. Equal minutes count as passed. For example, with a reminder at 09:00,
                // at 14:30 the alarm goes to tomorrow 09:00, and at 08:10 to today 09:00.
                if (currentTime.get(Calendar.HOUR_OF_DAY) >= calendar.get(Calendar.HOUR_OF_DAY)) {
                    if (currentTime.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)) {
                        if (currentTime.get(Calendar.MINUTE) >= calendar.get(Calendar.MINUTE)) {
                            setAlarm(alarmManager, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pIntent);
                        } else setAlarm(alarmManager, calendar.getTimeInMillis(), pIntent);
                    } else setAlarm(alarmManager, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pIntent);
                } else  setAlarm(alarmManager, calendar.getTimeInMillis(), pIntent);
            } else alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    /**
     * Cancels the alarm by rebuilding a PendingIntent that matches the scheduled one. AlarmManager
     * matches on intent action, component and request code, ignoring extras, so these must stay in
     * step with enableReminder.
     */
    private void disableReminder(itemReminder item) {
        Intent intent = createIntent(ctx, ctx.getResources().getString(R.string.reminders),
                ctx.getResources().getString(R.string.fdua) + " №" +
                        " " + item.getIdDua(),
                String.valueOf(item.getIdDua()), item.getIdReminder());

        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, item.getIdReminder(), intent, 0);
        alarmManager.cancel(pIntent);
    }

    /**
     * Rewrites the stored list without the entry whose idReminder matches this item's. With no
     * stored JSON, or an empty array, nothing is written.
     */
    private void deleteReminder(itemReminder item) {

        String json = sp.getString("reminders", null);
        Type type = new TypeToken<ArrayList<itemReminder>>() {}.getType();
        ArrayList<itemReminder> items = json == null ? new ArrayList<itemReminder>() : gson.fromJson(json, type);

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getIdReminder() == item.getIdReminder()) {
                    items.remove(i);
                }
            }
            json = gson.toJson(items);
            editor.putString("reminders", json).apply();
        }
    }

    /**
     * Times are wall-clock milliseconds, and RTC_WAKEUP wakes the device. The repeat period is one
     * day. Only daily reminders come here: a one-off one is set once, exactly.
     */
    private void setAlarm(AlarmManager alarmManager, long time, PendingIntent pIntent) {
        // From Lollipop up, an exact call is followed by an inexact daily repeat. Below it, a
        // plain set is followed by setRepeating. Both branches use the same start time and
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pIntent);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pIntent);
        }
    }

    /**
     * Builds an explicit intent to broadcastReceiver with the caller's action. The extras go under
     * the keys "extra", "idDua" (a String) and "idReminder" (an int).
     */
    private Intent createIntent(Context context, String action, String extra, String idDua, int idReminder) {
        Intent intent = new Intent(context, broadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("extra", extra);
        intent.putExtra("idDua", idDua);
        intent.putExtra("idReminder", idReminder);

        return intent;
    }

}
