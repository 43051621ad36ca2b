/*
 * Exercises the alarm path end to end under Robolectric: the page's "app" bridge schedules an
 * AlarmManager alarm from a date, a time and a JSON params string. The fired alarm reaches
 * AlarmReceiver, which posts a notification, and that notification's content intent opens
 * AlarmActivity showing the alarm's extras. ShadowAlarmManager records what was scheduled and lets
 * a test fire it, and the notification shadow is read back by notification id. Before each test,
 * MainActivity is started, its WebView is put on the service's https origin, and the bridge is
 * taken from the WebView shadow.
 */
package kr.mimevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * JSON passed to setAlarm as its params. The tests expect the title and contents to become the
     * notification's texts, and notificationId, given as a string, to become the id the
     * notification is posted under, which is 7 here.
     */
    private static final String PARAMS = "{\"title\":\"복약\",\"contents\":\"약 드실 시간입니다\",\"notificationId\":\"7\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private MainActivity.JavascriptInterfaceApp app;

    /**
     * Runs before every test, and alarmsSetAfterRestartKeepEarlierOnes also calls it directly to
     * stand for a restart. alarms is fetched again from the same application context, so it still
     * sees alarms scheduled before that point.
     */
    @Before
    public void startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Reports a page start on the service URL, as a real page load would, before the bridge
        // object is read.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://app.service.example/", null);
        app = (MainActivity.JavascriptInterfaceApp) shadowOf(webView).getJavascriptInterface("app");
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Formats the Calendar into the yyyy/MM/dd date and HH:mm time strings the bridge takes, so
     * the bridge only receives minute precision. The kind argument "reset" is what the first test
     * expects AlarmActivity's info line to show a label for.
     */
    private void setAlarm(Calendar at) throws Exception {
        app.setAlarm("reset", new SimpleDateFormat("yyyy/MM/dd").format(at.getTime()),
                new SimpleDateFormat("HH:mm").format(at.getTime()), PARAMS);
    }

    /**
     * Seconds and milliseconds are cleared so the expected trigger time matches one rebuilt from
     * minute-level strings. For example, 10:41:37.250 plus 2 minutes gives 10:43:00.000, which is
     * the value getTriggerAtMs must equal.
     */
    private static Calendar minutesFromNow(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    @Test
    public void futureAlarmIsScheduledAndPostsNotificationOpeningAlarmActivity() throws Exception {
        Calendar at = minutesFromNow(2);
        setAlarm(at);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // The PendingIntent's saved intent shows which component the alarm targets and that the
        // params' title was copied into it as an extra.
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), scheduled.getComponent().getClassName());
        assertEquals("복약", scheduled.getStringExtra("title"));

        // Firing delivers the saved intent to AlarmReceiver. Idling the main looper runs any work
        // it posted before the notification is looked up by id 7.
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("복약", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("약 드실 시간입니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), opens.getComponent().getClassName());

        // The notification's own intent is fed to a new AlarmActivity, so these checks confirm
        // that title, contents and info survive the whole path.
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, opens).setup().get();
        assertEquals("복약", ((TextView) screen.findViewById(R.id.alarm_title)).getText().toString());
        assertEquals("약 드실 시간입니다", ((TextView) screen.findViewById(R.id.alarm_contents)).getText().toString());
        assertEquals("리셋", ((TextView) screen.findViewById(R.id.alarm_info)).getText().toString());
    }

    /**
     * A time two minutes in the past schedules nothing. Two future alarms must then be kept side
     * by side rather than replacing each other, and clearAllAlarms must cancel both.
     */
    @Test
    public void pastAlarmIsIgnoredAndClearAllCancelsEveryAlarm() throws Exception {
        setAlarm(minutesFromNow(-2));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        setAlarm(minutesFromNow(2));
        setAlarm(minutesFromNow(3));
        assertEquals(2, alarms.getScheduledAlarms().size());
        app.clearAllAlarms();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * The second startMainActivity stands for an app restart. The alarm set before it must still
     * be among the two scheduled, so adding an alarm after a new MainActivity must not drop
     * earlier ones.
     */
    @Test
    public void alarmsSetAfterRestartKeepEarlierOnes() throws Exception {
        setAlarm(minutesFromNow(2));
        startMainActivity();
        setAlarm(minutesFromNow(3));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void receiverPostsDefaultsOrToGivenChannel() {
        // An empty intent exposes the receiver's fallbacks: notification id 0, a default title and
        // text, and the channel "default".
        new AlarmReceiver().onReceive(context, new Intent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("리셋알람", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("리셋 복용 시간입니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", notification.getChannelId());

        // Given extras override the defaults. The notification goes to channel "medicine" under id
        // 8, and that channel exists with high importance.
        new AlarmReceiver().onReceive(context, new Intent().putExtra("channelId", "medicine").putExtra("notificationId", "8"));
        assertEquals("medicine", shadowOf(manager).getNotification(8).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("medicine").getImportance());
    }
}
