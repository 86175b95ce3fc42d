/*
 * Lets the user pick an insurance expiry date and a PUC expiry date, and schedules a one-time
 * wake-up broadcast for each. onCreateView fills both labels from the "MyPref" preferences and
 * links the two row layouts to date pickers. The pickers' listeners write into the shared
 * myCalendar and format the result through updateLabel. The submit button saves both labels back
 * to preferences, then calls setOneInsuranceAlarm, which schedules the ReminderInsuranceDate
 * broadcast and, only when that succeeds, goes on to setOnePUCAlarm for ReminderPUCDate. Receiver
 * instances registered in onCreateView are unregistered and cleared in onPause.
 */
package garvelin.com.garvelin.fragment;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.service.ReminderInsuranceDate;
import garvelin.com.garvelin.service.ReminderPUCDate;
import garvelin.com.garvelin.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView txtInsurance, txtPUCDate;
    private int mday, mmonth, myear;
    static final int DATE_DIALOG_ID = 999;
    private Button btnSubmit;
    SharedPreferences pref;

    public ReminderFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ReminderFragment.
     */

    public static ReminderFragment newInstance() {
        return new ReminderFragment();
    }

    /**
     * Cancels any alarm already holding this ReminderPUCDate broadcast, then sets a single
     * RTC_WAKEUP alarm interval milliseconds from now. For example, an interval of 60000 fires
     * about one minute later and wakes the device if it is asleep.
     */
    public static void startAlarmBroadcastReceiver(Context context, long interval) {
        Intent intent = new Intent(context, ReminderPUCDate.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ReminderPUCDate reminderPUCDate;
    ReminderInsuranceDate reminderInsuranceDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reminder, container, false);


        Calendar c = Calendar.getInstance();

        myear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday = c.get(Calendar.DAY_OF_MONTH);

        // This is the same preference file and the same keys, key1 for insurance and key2 for PUC,
        // that onClick writes and that both receivers read for their notification text.
        pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        txtInsurance = rootView.findViewById(R.id.txtInsurance);

        // getString defaults to null, and TextUtils.isEmpty treats null and "" alike, so the label
        // keeps its layout text until a non-empty date has been saved.
        if (!TextUtils.isEmpty(pref.getString("key1", null))) {
            txtInsurance.setText(pref.getString("key1", null));
        }

        txtPUCDate = rootView.findViewById(R.id.txtPUCDate);

        if (!TextUtils.isEmpty(pref.getString("key2", null))) {
            txtPUCDate.setText(pref.getString("key2", null));
        }

        layoutInsurance = rootView.findViewById(R.id.l1);
        layoutInsurance.setOnClickListener(this);
        layoutPUCDate = rootView.findViewById(R.id.l2);
        layoutPUCDate.setOnClickListener(this);

        // One calendar serves both pickers, starting at today, so after an insurance date is
        // chosen the PUC picker opens on that same date.
        myCalendar = Calendar.getInstance();

        insuranceDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(1);
            }

        };


        pucDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(2);
            }

        };


        am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        //registering our receiver
        IntentFilter filter = new IntentFilter("garvelin.com.garvelin.BroadcastReceiver");

        // While registered, both receivers listen for the same action, so one such broadcast
        // reaches both. They are created on every view creation and removed in onPause, so after a
        // resume without a new view they stay unregistered.
        reminderPUCDate = new ReminderPUCDate();
        getActivity().registerReceiver(reminderPUCDate, filter);

        reminderInsuranceDate = new ReminderInsuranceDate();
        getActivity().registerReceiver(reminderInsuranceDate, filter);


        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onPause() {
        // Each field is set to null after unregistering, so a later onPause skips it instead of
        // unregistering twice. Any exception from unregisterReceiver is printed and swallowed, so
        // super.onPause still runs.
        try {
            if (reminderPUCDate != null) {
                getActivity().unregisterReceiver(reminderPUCDate);
                reminderPUCDate = null;     //cleaning the receiver
            }

            if (reminderInsuranceDate != null) {
                getActivity().unregisterReceiver(reminderInsuranceDate);
                reminderInsuranceDate = null;     //cleaning the receiver
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener insuranceDateListener, pucDateListener;
    RelativeLayout layoutInsurance, layoutPUCDate;


    /**
     * A from value of 1 writes the insurance label and 2 writes the PUC label; any other value
     * changes nothing. Example: year 2030, monthOfYear 11, day 25 gives "25/12/2030", because the
     * pattern's MM prints the one-based month.
     */
    private void updateLabel(int from) {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        if (from == 1) {
            txtInsurance.setText(sdf.format(myCalendar.getTime()));
        } else if (from == 2) {
            txtPUCDate.setText(sdf.format(myCalendar.getTime()));
        }
    }

    AlarmManager am;

    public void setOneInsuranceAlarm() throws ParseException {
        long timeDiff = 0;
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);

        // The label must match dd/MM/yyyy as written by updateLabel. Empty or other text throws
        // ParseException, which onClick prints and shows in a dialog, and no alarm is set. A parsed
        // date is midnight at the start of that day in the device time zone.
        Date d2 = new Date(sdf1.parse(txtInsurance.getText().toString()).getTime());


        // Now is read after parsing, so an expiry date of today, whose midnight has already
        // passed, is never after d1 and is rejected; tomorrow is the earliest date accepted.
        Date d1 = Calendar.getInstance().getTime();

        // d1 is current date and d2 is expiry date
        if (d2.after(d1)) {
            // The difference is truncated to whole seconds and then multiplied back, so the alarm
            // can land up to a second early. For example, 86,400,750 ms becomes 86400 s, giving an
            // alarm 86,400,000 ms after the current time, which is read slightly later than d1.
            timeDiff = (d2.getTime() - d1.getTime()) / 1000;
            Log.e("secondsBetween 1", " " + timeDiff);
            Intent intent = new Intent(getActivity(), ReminderInsuranceDate.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeDiff * 1000L, pendingIntent);

            // The PUC alarm is attempted only after the insurance alarm is set. If the PUC label
            // fails to parse, the ParseException reaches onClick while the insurance alarm stays
            // scheduled.
            setOnePUCAlarm();
        }
        else {
            // On this branch no alarm is set, and the PUC date is not checked at all.
            Util.showErrDialog(getActivity(), "Insurance date should be greater than current date");
        }

    }

    /**
     * Mirrors setOneInsuranceAlarm for the PUC label and ReminderPUCDate, and it is the step that
     * shows the success toast, so through the submit path the toast appears only when both alarms
     * were set.
     */
    public void setOnePUCAlarm() throws ParseException {
        long timeDiff = 0;
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);

        Date d2 = new Date(sdf1.parse(txtPUCDate.getText().toString()).getTime());


        Date d1 = Calendar.getInstance().getTime();

        // d1 is current date and d2 is expiry date
        if (d2.after(d1)) {
            timeDiff = (d2.getTime() - d1.getTime()) / 1000;
            Log.e("secondsBetween 2", " " + timeDiff);
            // The explicit component differs from the one in the insurance intent, so the two
            // PendingIntents are distinct and both alarms can be pending at the same time.
            Intent intent = new Intent(getActivity(), ReminderPUCDate.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeDiff * 1000L, pendingIntent);
            Toast.makeText(getActivity(), "Reminder set Sucesssfully", Toast.LENGTH_SHORT).show();

        } else {
            Util.showErrDialog(getActivity(), "PUC date should be greater than current date");
        }
    }

    /**
     * Fires ReminderInsuranceDate immediately and then every 5000 ms until cancelled.
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same intent before creating this
     * one.
     */
    public void setRepeatingAlarm() {
        Intent intent = new Intent(getActivity(), ReminderInsuranceDate.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                1000 * 5, pendingIntent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.l1) {

            new DatePickerDialog(getActivity(), insuranceDateListener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (v.getId() == R.id.l2) {
            new DatePickerDialog(getActivity(), pucDateListener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (v.getId() == R.id.btnSubmit) {


            // Both labels are stored before the dates are checked, so a date that is later
            // rejected is still saved and restored on the next onCreateView. commit writes
            // synchronously.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("key1", txtInsurance.getText().toString()); // Storing string
            editor.putString("key2", txtPUCDate.getText().toString()); // Storing string
            editor.commit(); // commit changes

            try {
                setOneInsuranceAlarm();
            } catch (ParseException e) {
                e.printStackTrace();
                Util.showErrDialog(getActivity(), "Please select the insurance and PUC dates");
            }


        }
    }
}
