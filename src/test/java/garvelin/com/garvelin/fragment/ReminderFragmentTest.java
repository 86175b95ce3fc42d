/*
 * Exercises ReminderFragment inside MainActivity. It picks dates through the two date-picker rows
 * and saves them with the submit button. It then checks the SharedPreferences the fragment writes,
 * the RTC_WAKEUP alarms it sets and the notifications those alarms' receivers post. Dates use next
 * year so they always lie in the future, and dates two years back must be refused with a dialog.
 * Alarms are read from Robolectric's shadow AlarmManager, and firing them runs the
 * ReminderInsuranceDate and ReminderPUCDate receivers.
 */
package garvelin.com.garvelin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.activity.MainActivity;
import garvelin.com.garvelin.service.ReminderInsuranceDate;
import garvelin.com.garvelin.service.ReminderPUCDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {

    private MainActivity main;
    private ShadowAlarmManager alarms;
    private int nextYear;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // For a current year Y, nextYear is Y+1, always after today, and nextYear - 2 is Y-1,
        // always past, so the tests hold on any run date.
        nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Test
    public void picksTwoFutureDatesSavesThemAndSetsBothAlarms() throws Exception {
        pick(R.id.l1, nextYear, Calendar.JANUARY, 15);
        pick(R.id.l2, nextYear, Calendar.MARCH, 2);
        // Dates show as dd/MM/yyyy with two-digit day and month. Calendar months count from 0, so
        // Calendar.MARCH is 2 and day 2 shows as 02/03.
        assertEquals("15/01/" + nextYear, text(R.id.txtInsurance));
        assertEquals("02/03/" + nextYear, text(R.id.txtPUCDate));

        main.findViewById(R.id.btnSubmit).performClick();

        // The fragment keeps the insurance date under key1 and the PUC date under key2 in the
        // private MyPref file.
        SharedPreferences pref = main.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals("15/01/" + nextYear, pref.getString("key1", null));
        assertEquals("02/03/" + nextYear, pref.getString("key2", null));
        assertEquals("Reminder set Sucesssfully", ShadowToast.getTextOfLatestToast());
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Locale.US keeps parsing independent of the device locale. Each parsed time is midnight
        // of that day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        assertAlarm(scheduled, ReminderInsuranceDate.class, format.parse("15/01/" + nextYear).getTime());
        assertAlarm(scheduled, ReminderPUCDate.class, format.parse("02/03/" + nextYear).getTime());

        // Opened again, the screen shows the saved dates.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("15/01/" + nextYear, ((TextView) again.findViewById(R.id.txtInsurance)).getText().toString());
        assertEquals("02/03/" + nextYear, ((TextView) again.findViewById(R.id.txtPUCDate)).getText().toString());
    }

    @Test
    public void firedAlarmsPostNotificationsWithTheSavedDates() throws Exception {
        pick(R.id.l1, nextYear, Calendar.JANUARY, 15);
        pick(R.id.l2, nextYear, Calendar.MARCH, 2);
        main.findViewById(R.id.btnSubmit).performClick();

        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Android delivers the alarm only to a receiver that the manifest declares.
            main.getPackageManager().getReceiverInfo(shadowOf(alarm.operation).getSavedIntent().getComponent(), 0);
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Insurance uses notification id 1 and PUC id 2; each text is a fixed prefix followed by
        // the saved date.
        Notification insurance = shadowOf(notifications).getNotification(1);
        assertEquals("Vehicle Insurance Expiry Date 15/01/" + nextYear,
                insurance.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_address, insurance.getSmallIcon().getResId());
        assertEquals("PUC Expiry Date 02/03/" + nextYear,
                shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pastOrMissingDatesSetNoAlarm() {
        main.findViewById(R.id.btnSubmit).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        pick(R.id.l1, nextYear - 2, Calendar.JANUARY, 15);
        pick(R.id.l2, nextYear, Calendar.MARCH, 2);
        main.findViewById(R.id.btnSubmit).performClick();
        // Insurance is checked first: a past insurance date stops the submit before any alarm is
        // set, even though the PUC date is valid.
        assertEquals("Insurance date should be greater than current date", dialogMessage());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        pick(R.id.l1, nextYear, Calendar.JANUARY, 15);
        pick(R.id.l2, nextYear - 2, Calendar.MARCH, 2);
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("PUC date should be greater than current date", dialogMessage());
        // The valid insurance alarm is already set when the past PUC date is refused, so exactly
        // one alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void publicAlarmCallsScheduleAsWritten() {
        // After both calls only one alarm, the later 120000 ms one, is scheduled.
        // getNextScheduledAlarm removes it, which leaves the list empty.
        ReminderFragment.startAlarmBroadcastReceiver(main, 60000);
        ReminderFragment.startAlarmBroadcastReceiver(main, 120000);
        ScheduledAlarm puc = alarms.getNextScheduledAlarm();
        assertEquals(ReminderPUCDate.class.getName(),
                shadowOf(puc.operation).getSavedIntent().getComponent().getClassName());
        // The trigger is allowed 1000 ms either side of now plus the delay, for time that passes
        // between the call and the assert.
        assertEquals(System.currentTimeMillis() + 120000, puc.triggerAtTime, 1000);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ReminderFragment fragment = (ReminderFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.setRepeatingAlarm();
        ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        assertEquals(5000, repeating.interval);
        assertEquals(ReminderInsuranceDate.class.getName(),
                shadowOf(repeating.operation).getSavedIntent().getComponent().getClassName());
    }

    // Opens the date picker of l1 or l2 and picks the date with its OK button.
    private void pick(int layout, int year, int month, int day) {
        // The latest dialog is taken to be the picker just opened, and the cast fails if another
        // dialog is on top. Idling the looper flushes the listener's text update before the caller
        // reads it.
        main.findViewById(layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertAlarm(List<ScheduledAlarm> scheduled, Class<?> receiver, long expiry) {
        for (ScheduledAlarm alarm : scheduled) {
            // Alarms are matched by the receiver class in their PendingIntent, so list order does
            // not matter; only the first match is checked.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                // The fragment rounds the time left down to whole seconds.
                assertEquals(expiry, alarm.triggerAtTime, 1000);
                return;
            }
        }
        // Reached only when no scheduled alarm targets the receiver.
        throw new AssertionError("no alarm for " + receiver.getName());
    }
}
