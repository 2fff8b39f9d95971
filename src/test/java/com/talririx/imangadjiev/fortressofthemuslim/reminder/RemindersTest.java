/*
 * Drives the reminder screens through real clicks on a Robolectric-built MainActivity or newDua,
 * then checks three results: the JSON list stored under the "reminders" preference, the alarms
 * held by the screen's shadow AlarmManager, and the toasts, rows and notifications shown. Most
 * tests follow one path: main() binds the alarms field, openList or addFromDrawer goes through the
 * drawer's dialogs, fill drives the pickers, and press clicks a button and idles the main looper
 * so posted work runs. stored() and alarmOf() then read back what was saved and scheduled. Times
 * are compared in whole minutes through at() and minute().
 */
package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.Ui;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reminders, reached as the app reaches them: the drawer's Reminders item and the dua card's
 * long-press dialog. Alarms and notifications land in Robolectric's AlarmManager and
 * NotificationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Shared application context; used for strings, preferences and the NotificationManager.
     * Alarms are read through the alarms field instead.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The AlarmManager of the screen under test (each context has its own). */
    private ShadowAlarmManager alarms;

    /**
     * The spinner positions are zero-based, and a saved reminder's dua id is the position plus
     * one. Position 6 here is saved as dua 7.
     */
    @Test
    public void drawerAddsOneTimeAndDailyRemindersWithTheirAlarms() {
        MainActivity main = main();
        AlertDialog list = openList(main);
        // With nothing stored yet, the list dialog shows its empty label and hides the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoReminders).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.listView).getVisibility());

        press(list, DialogInterface.BUTTON_POSITIVE);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = add.findViewById(R.id.spinner);
        // The test expects 331 entries, labelled by dua(), from 1 up to 331.
        assertEquals(331, spinner.getAdapter().getCount());
        assertEquals(dua(1), spinner.getAdapter().getItem(0));
        assertEquals(dua(331), spinner.getAdapter().getItem(330));
        CheckBox everyDay = add.findViewById(R.id.cbEveryDay);
        everyDay.setChecked(true);
        // Ticking every day disables the date button, and unticking it enables the button again.
        assertFalse(add.findViewById(R.id.bAddDate).isEnabled());
        everyDay.setChecked(false);
        assertTrue(add.findViewById(R.id.bAddDate).isEnabled());

        Calendar tomorrow = day(1);
        fill(add, 6, 8, 5, tomorrow, false);
        assertEquals("08:05", ((TextView) add.findViewById(R.id.bAddTime)).getText().toString());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(tomorrow.getTime()),
                ((TextView) add.findViewById(R.id.bAddDate)).getText().toString());
        press(add, DialogInterface.BUTTON_POSITIVE);

        List<itemReminder> saved = stored();
        assertEquals(1, saved.size());
        // Reminders added from the drawer are saved with menu id 1.
        assertEquals(7, saved.get(0).getIdDua());
        assertEquals(1, saved.get(0).getIdMenu());
        assertTrue(saved.get(0).isOn());
        assertEquals(at(tomorrow, 8, 5), minute(alarmOf(saved.get(0)).triggerAtTime));
        assertOnceExactly(alarmOf(saved.get(0)));
        // Adding a reminder also starts serviceReminder. The test checks that the service's intent
        // resolves against the package manager, and that one start command makes the service stop
        // itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceReminder.class.getName(), service.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(service, 0));
        assertTrue(shadowOf(Robolectric.buildService(serviceReminder.class, service).create().startCommand(0, 1).get()).isStoppedBySelf());

        // The daily one: a time of day one hour back, so its next occurrence is in the day ahead.
        Calendar now = Calendar.getInstance();
        // Takes the hour before the current one, wrapping at midnight: at 00:30 this gives (0 +
        // 23) % 24 = 23.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
        addFromDrawer(main, 0, hour, 0, null, true);
        saved = stored();
        assertEquals(2, saved.size());
        assertTrue(saved.get(1).isEveryDay());
        long next = at(day(0), hour, 0);
        // The earlier hour is usually already past today, so its next occurrence is tomorrow. At
        // 00:30 with hour 23, today's 23:00 is still ahead and no day is added.
        if (next <= now.getTimeInMillis()) next += AlarmManager.INTERVAL_DAY;
        assertEquals(next, minute(alarmOf(saved.get(1)).triggerAtTime));
        // A daily reminder's alarm repeats every INTERVAL_DAY. The one-time alarm stays scheduled
        // too, which makes two.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmOf(saved.get(1)).interval);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // rowsOf lays the list out so that its rows exist. Row 0 is the one-time reminder and row
        // 1 the daily one, in the order they were added.
        ListView rows = rowsOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(fdua() + " № 7", Ui.text(rows.getChildAt(0), R.id.tvIdDua));
        // A one-time row shows its full date and time in the default locale's digits.
        assertEquals(new SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).format(saved.get(0).getDate()),
                Ui.text(rows.getChildAt(0), R.id.tvDate));
        assertEquals(fdua() + " № 1", Ui.text(rows.getChildAt(1), R.id.tvIdDua));
        // A daily row shows the every-day label and only the time, for example "every day 07:00".
        assertEquals(app.getString(R.string.every_day) + " " + String.format(Locale.US, "%02d:00", hour),
                Ui.text(rows.getChildAt(1), R.id.tvDate));
    }

    @Test
    public void tappingARowEditsTheReminderAndMovesItsAlarm() {
        MainActivity main = main();
        Calendar tomorrow = day(1);
        addFromDrawer(main, 4, 8, 30, tomorrow, false);
        // Tapping a row opens the add dialog with the edit header, prefilled from the stored
        // reminder.
        AlertDialog edit = tapRow(0);
        assertEquals(app.getString(R.string.edit_rem), ((TextView) edit.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(4, ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("08:30", ((TextView) edit.findViewById(R.id.bAddTime)).getText().toString());
        assertFalse(((CheckBox) edit.findViewById(R.id.cbEveryDay)).isChecked());
        // Moves the reminder to position 9 (dua 10), at 09:15 on the day after tomorrow.
        fill(edit, 9, 9, 15, day(2), false);
        press(edit, DialogInterface.BUTTON_POSITIVE);

        List<itemReminder> saved = stored();
        assertEquals(1, saved.size());
        assertEquals(10, saved.get(0).getIdDua());
        assertEquals(at(day(2), 9, 15), minute(saved.get(0).getDate().getTime()));
        // The edit replaces the old alarm rather than adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(day(2), 9, 15), minute(alarmOf(saved.get(0)).triggerAtTime));
        assertEquals(fdua() + " № 10", Ui.text(rowsOf(ShadowAlertDialog.getLatestAlertDialog()).getChildAt(0), R.id.tvIdDua));

        // Cancel changes nothing and returns to the list.
        press(tapRow(0), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the edit returns to the list dialog, so the list is visible again.
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView).getVisibility());
        assertEquals(10, stored().get(0).getIdDua());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void switchCancelsAndSetsTheAlarmAgain() {
        MainActivity main = main();
        addFromDrawer(main, 0, 7, 0, day(1), false);
        // Each click on the row's switch toggles the reminder. It shows a toast, updates the
        // stored flag, and cancels or sets the alarm.
        CompoundButton sw = switchOf(0);
        sw.performClick();
        assertEquals(app.getString(R.string.off_reminder), ShadowToast.getTextOfLatestToast());
        assertFalse(stored().get(0).isOn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        sw.performClick();
        assertEquals(app.getString(R.string.on_reminder), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().get(0).isOn());
        // Switching back on schedules the original time again, still as a one-time exact alarm.
        assertEquals(at(day(1), 7, 0), minute(alarmOf(stored().get(0)).triggerAtTime));
        assertOnceExactly(alarmOf(stored().get(0)));
    }

    @Test
    public void passedOneTimeReminderIsSwitchedOffAndStaysOff() {
        MainActivity main = main();
        // A reminder dated yesterday is already past when it is added.
        addFromDrawer(main, 0, 7, 0, day(-1), false);
        // Opening the list (here, right after Add) switches it off and cancels its alarm.
        assertFalse(stored().get(0).isOn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        CompoundButton sw = switchOf(0);
        assertFalse(sw.isChecked());

        // Trying to switch a past one-time reminder back on is refused with a toast. The flag, the
        // switch and the alarm all stay off.
        sw.performClick();
        assertEquals(app.getString(R.string.dont_on_reminder), ShadowToast.getTextOfLatestToast());
        assertFalse(sw.isChecked());
        assertFalse(stored().get(0).isOn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyReminderSetOnAnEarlierDaySwitchesOffAndOnToItsNextOccurrence() {
        // Seeds a daily reminder dated three days back at 06:45, written as Gson JSON under
        // "reminders" with commit(). This runs before the activity is built, so the list reads it
        // on opening.
        Calendar set = day(-3);
        set.set(Calendar.HOUR_OF_DAY, 6);
        set.set(Calendar.MINUTE, 45);
        List<itemReminder> old = new ArrayList<>();
        old.add(new itemReminder(1, 12, 1, set.getTime(), true, true));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reminders", new Gson().toJson(old)).commit();
        MainActivity main = main();
        openList(main);
        CompoundButton sw = switchOf(0);
        // A daily reminder stays on even though its stored date has passed.
        assertTrue(sw.isChecked());

        sw.performClick();
        assertEquals(app.getString(R.string.off_reminder), ShadowToast.getTextOfLatestToast());
        assertFalse(stored().get(0).isOn());
        sw.performClick();
        assertTrue(stored().get(0).isOn());
        long next = at(day(0), 6, 45);
        // The next occurrence is today at 06:45 if that is still ahead, otherwise tomorrow. At
        // 09:00, for example, it is tomorrow 06:45.
        if (next <= System.currentTimeMillis()) next += AlarmManager.INTERVAL_DAY;
        assertEquals(next, minute(alarmOf(stored().get(0)).triggerAtTime));

        // Saving it unchanged from the edit dialog sets the same next occurrence.
        press(tapRow(0), DialogInterface.BUTTON_POSITIVE);
        // Saving the edit dialog without changes keeps one alarm, at the same next occurrence.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next, minute(alarmOf(stored().get(0)).triggerAtTime));
    }

    @Test
    public void deleteRemovesTheReminderItsEntryAndItsAlarm() {
        MainActivity main = main();
        addFromDrawer(main, 0, 7, 0, day(1), false);
        addFromDrawer(main, 1, 7, 0, day(1), false);
        // Switches the first reminder off before deleting it. The delete then leaves only the
        // second reminder's alarm.
        switchOf(0).performClick();
        rowsOf(ShadowAlertDialog.getLatestAlertDialog()).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        idle();
        assertEquals(app.getString(R.string.reminder_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        // Dua 2 is the second reminder, added at spinner position 1.
        assertEquals(2, stored().get(0).getIdDua());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOf(stored().get(0)));

        // A reminder added after a delete gets an id of its own: both alarms stay.
        addFromDrawer(main, 2, 7, 0, day(1), false);
        // The new reminder must not take the id of a remaining one. Otherwise its alarm would
        // replace the other's and only one would be left.
        assertNotEquals(stored().get(0).getIdReminder(), stored().get(1).getIdReminder());
        assertEquals(2, alarms.getScheduledAlarms().size());

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Deletes row 0 twice. After the first delete the remaining reminder moves up to position
        // 0.
        rowsOf(list).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        rowsOf(list).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Deleting the last reminder switches the dialog back to its empty label.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoReminders).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.listView).getVisibility());
        assertTrue(stored().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void longPressOnADuaCardAddsAReminderForThatDua() {
        // Opens chapter 2 directly, without MainActivity.
        RecyclerView rv = chapter(new Intent(app, newDua.class).putExtra("id", 2));
        // Points the alarms field at this activity's AlarmManager, because main() is not used
        // here.
        alarms = shadowOf((AlarmManager) rv.getContext().getSystemService(Context.ALARM_SERVICE));
        // Long-pressing the card at adapter position 1 opens a dialog whose add-reminder button
        // leads to the add dialog.
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bAddReminder).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The dua's spinner position comes preselected.
        assertEquals(21, ((Spinner) add.findViewById(R.id.spinner)).getSelectedItemPosition());
        fill(add, 21, 10, 0, day(1), false);
        press(add, DialogInterface.BUTTON_POSITIVE);

        itemReminder saved = stored().get(0);
        assertEquals(22, saved.getIdDua());
        // A reminder added from a chapter is saved with that chapter's id as its menu id.
        assertEquals(2, saved.getIdMenu());
        assertEquals(at(day(1), 10, 0), minute(alarmOf(saved).triggerAtTime));
        assertEquals(fdua() + " № 22", Ui.text(rowsOf(ShadowAlertDialog.getLatestAlertDialog()).getChildAt(0), R.id.tvIdDua));
    }

    @Test
    public void firedAlarmNotifiesAndTheNotificationOpensTheDua() {
        MainActivity main = main();
        // Position 24 is saved as dua 25, the number the notification text shows below.
        addFromDrawer(main, 24, 10, 0, day(1), false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        // Idling lets the broadcast from the fired alarm run.
        idle();
        // A one-time reminder rings once: nothing is left to ring the next day.
        assertNull(alarms.peekNextScheduledAlarm());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.reminder), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text starts with the chapter title, then the dua label with its number,
        // each on its own line.
        assertTrue(text, text.startsWith("Chapter 2: On dressing\n" + fdua() + " № 25\n"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(newDua.class.getName(), open.getComponent().getClassName());
        // Builds newDua from the notification's saved intent, the way tapping the notification
        // would.
        RecyclerView rv = chapter(open);
        assertEquals("Chapter 2: On dressing", Ui.text(rv.getRootView(), R.id.tvThisChapter));
        // The opened chapter is expected to be scrolled so that position 4 is the first visible
        // card.
        assertEquals(4, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        // An unknown dua id falls back to chapter 1, at its top.
        Intent unknown = new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra("idDua", "999");
        new broadcastReceiver().onReceive(app, unknown);
        // Reads the first notification again, now built from the unknown id.
        n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Chapter 1: On waking\n"));
        open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("id", 0));
        // The fallback opens with nDua 0, the top of the chapter.
        assertEquals(0, open.getIntExtra("nDua", -1));
    }

    // ---- helpers ----

    private MainActivity main() {
        // setup() runs the activity to resumed. The alarms field is rebound to this activity's
        // AlarmManager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int which) {
        // Idling after the click runs whatever the click handler posted, such as the next dialog
        // being shown.
        dialog.getButton(which).performClick();
        idle();
    }

    private String fdua() {
        return app.getString(R.string.fdua);
    }

    /**
     * Label for dua number id, in the same form as the spinner items.
     */
    private String dua(int id) {
        return fdua() + " " + id;
    }

    private static AlertDialog openList(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fires the drawer's Reminders menu item without opening the drawer. The dialog it shows
        // becomes the latest AlertDialog.
        nav.getMenu().performIdentifierAction(R.id.nav_reminders, 0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Drawer → Reminders → Add reminder, fills the dialog and presses Add. */
    private static void addFromDrawer(MainActivity main, int position, int hour, int min, Calendar date, boolean daily) {
        // The list dialog's positive button opens the add dialog.
        press(openList(main), DialogInterface.BUTTON_POSITIVE);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        fill(add, position, hour, min, date, daily);
        press(add, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the dua, the time and the date (null: none) through the shown pickers, and ticks every day. */
    private static void fill(AlertDialog dialog, int position, int hour, int min, Calendar date, boolean daily) {
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(position);
        // Picks the time through the time picker opened by the time button, then confirms it.
        dialog.findViewById(R.id.bAddTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, min);
        press(time, DialogInterface.BUTTON_POSITIVE);
        // When date is null the date picker is never opened, so the dialog keeps its own date.
        if (date != null) {
            dialog.findViewById(R.id.bAddDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            press(picker, DialogInterface.BUTTON_POSITIVE);
        }
        ((CheckBox) dialog.findViewById(R.id.cbEveryDay)).setChecked(daily);
        idle();
    }

    private static ListView rowsOf(AlertDialog list) {
        ListView rows = list.findViewById(R.id.listView);
        // A ListView only builds child rows during layout, so getChildAt would give nothing until
        // this runs.
        Ui.layout(rows);
        return rows;
    }

    private static AlertDialog tapRow(int position) {
        ListView rows = rowsOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicks the row's view at that position, with item id 0.
        rows.performItemClick(rows.getChildAt(position), position, 0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CompoundButton switchOf(int position) {
        return rowsOf(ShadowAlertDialog.getLatestAlertDialog()).getChildAt(position).findViewById(R.id.switchOnOff);
    }

    /** Opens newDua with that intent and waits for its cards, laid out. */
    private static RecyclerView chapter(Intent intent) {
        // The chapter's cards load in the background. waitFor keeps running the looper until the
        // adapter has items, and layout then binds the view holders.
        newDua activity = Robolectric.buildActivity(newDua.class, intent).setup().get();
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rv);
            return list.getAdapter().getItemCount() > 0 ? list : null;
        });
        Ui.layout(rv);
        return rv;
    }

    private List<itemReminder> stored() {
        // The default "[]" makes an empty preference read as an empty list instead of null.
        String json = PreferenceManager.getDefaultSharedPreferences(app).getString("reminders", "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<itemReminder>>() {}.getType());
    }

    /** The scheduled alarm whose broadcast carries that reminder, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(itemReminder reminder) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's pending intent is matched to a reminder through its idReminder extra,
            // which defaults to 0.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("idReminder", 0) == reminder.getIdReminder()) {
                // The matched alarm must target broadcastReceiver and carry the dua id as a
                // string.
                assertEquals(broadcastReceiver.class.getName(), intent.getComponent().getClassName());
                assertEquals(String.valueOf(reminder.getIdDua()), intent.getStringExtra("idDua"));
                return alarm;
            }
        }
        // Null is returned when no alarm matches, for example after the reminder was switched off.
        return null;
    }

    /** A one-time reminder's alarm rings once, at its time: no repeat, no window. */
    private static void assertOnceExactly(ShadowAlarmManager.ScheduledAlarm alarm) {
        // An interval of 0 means the alarm does not repeat.
        assertEquals(0, alarm.interval);
        assertEquals(0, alarm.getWindowLengthMs());
    }

    private static Calendar day(int offset) {
        // Today's date at the current clock time, shifted by offset days. For example, day(-1) is
        // yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** That day at hour:min, in whole minutes. */
    private static long at(Calendar day, int hour, int min) {
        // Works on a clone, so the caller's calendar keeps its own time.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        // Zeroing the seconds and milliseconds lets the result be compared with minute() of an
        // alarm time.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long minute(long millis) {
        // Truncates to the start of the minute: 90500 ms becomes 60000.
        return millis - millis % 60000;
    }
}
