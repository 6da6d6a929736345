/*
 * Robolectric tests that launch the Main activity and check what its screen shows, what it stores
 * and what it posts. Helpers reach each view by its position among the children of m.box: 0 title,
 * 1 instructions, 2 field, 3 show, 4 remove, 5 battery, 6 ring and 8 Find Hub. grant() and saved()
 * act on the same application the activity runs in. Because of that, a permission or a saved
 * message set there is seen by the activity, and the activity's effects can be checked there.
 */
package cat.urysoft.legacy.samurai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Captured when the test object is built so restoreLocale can put it back after the language
     * test changes the default.
     */
    final Locale locale = Locale.getDefault();

    @After public void restoreLocale() { Locale.setDefault(locale); }

    /**
     * setup() drives the activity through its start-up lifecycle, so each call gives a fresh,
     * visible screen built with the current default locale and saved preferences.
     */
    Main launch() { return Robolectric.buildActivity(Main.class).setup().get(); }
    /**
     * Casts every child to TextView, so every test here assumes that the children of box are text
     * views or their subclasses.
     */
    TextView at(Main m, int i) { return (TextView) m.box.getChildAt(i); }
    String text(Main m, int i) { return at(m, i).getText().toString(); }
    /**
     * Reads the notice posted under id 1; toString throws if the notice or that extra is absent.
     */
    String extra(String key) { return shadowOf(nm).getNotification(1).extras.getCharSequence(key).toString(); }
    EditText field(Main m) { return (EditText) at(m, 2); }
    void tap(Main m, int i) { at(m, i).performClick(); }
    /**
     * Returns null when nothing was saved, which the blank-input and no-grant checks rely on.
     */
    String saved() { return app.getSharedPreferences("local", Context.MODE_PRIVATE).getString("msg", null); }
    void grant() { shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); }

    @Test public void launchShowsTitleWithIconThenTextFieldAndButtonsInOrder() {
        Main m = launch();
        // The title text starts with two spaces, which separate it from the icon drawn at its
        // left.
        assertEquals("  Samurai", text(m, 0));
        Drawable icon = at(m, 0).getCompoundDrawables()[0];
        assertEquals(m.dp(42), icon.getBounds().width());
        assertEquals(m.dp(42), icon.getBounds().height());
        assertEquals(9, m.box.getChildCount());
        assertTrue(text(m, 1).startsWith("Leave a return contact"));
        assertEquals("Return message", field(m).getHint().toString());
        // A null entry means that position must not be a Button; entry i is checked against child
        // i + 3, so "Remove message" is child 4 and child 5 is not a button.
        String[] buttons = {"Show public message", "Remove message", null, "Ring / stop", null, "Google Find Hub ↗"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(buttons[i] != null, at(m, i + 3) instanceof Button);
            if (buttons[i] != null) assertEquals(buttons[i], text(m, i + 3));
        }
    }

    @Test public void stringsFollowTheDefaultLanguageAndFallBackToEnglish() {
        Locale.setDefault(new Locale("es"));
        assertEquals("Mostrar mensaje público", text(launch(), 3));
        Locale.setDefault(new Locale("ca"));
        assertEquals("Mostra el missatge públic", text(launch(), 3));
        // French has no strings of its own here, so the English text is expected.
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Show public message", text(launch(), 3));
    }

    @Test public void showSavesTrimmedTextAndPostsOngoingPublicNoticeThatASecondTapReplaces() {
        grant();
        Main m = launch();
        field(m).setText("  Call Anna 600 000 000  ");
        tap(m, 3);
        assertEquals("Call Anna 600 000 000", saved());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("return", n.getChannelId());
        assertEquals(Notification.VISIBILITY_PUBLIC, n.visibility);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Lost phone", extra(Notification.EXTRA_TITLE));
        assertEquals("Call Anna 600 000 000", extra(Notification.EXTRA_TEXT));
        assertEquals("Call Anna 600 000 000", extra(Notification.EXTRA_BIG_TEXT));

        field(m).setText("Call Joan");
        tap(m, 3);
        // The second tap posts under the same id, so it replaces the first notice instead of
        // adding one.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Call Joan", extra(Notification.EXTRA_TEXT));
        // A new launch fills the field from the saved message.
        assertEquals("Call Joan", field(launch()).getText().toString());
    }

    @Test public void showPostsNothingForBlankInputOrWithoutTheGrant() {
        Main m = launch();
        field(m).setText("Call Anna");
        tap(m, 3);
        // Without the grant, the tap asks for POST_NOTIFICATIONS and neither posts nor saves.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(nm).size());
        assertNull(saved());

        // The same activity is reused after the grant, so the permission is checked on each tap
        // and not only at launch.
        grant();
        // Spaces alone trim to an empty string and are rejected like having no grant.
        field(m).setText("   ");
        tap(m, 3);
        assertEquals(0, shadowOf(nm).size());
        assertNull(saved());
    }

    @Test public void removeCancelsNoticeClearsPrefsAndEmptiesField() {
        grant();
        Main m = launch();
        field(m).setText("Call Anna");
        tap(m, 3);
        tap(m, 4);
        assertNull(shadowOf(nm).getNotification(1));
        // Checks that the whole "local" preferences file is empty, not only the "msg" key.
        assertTrue(app.getSharedPreferences("local", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("", field(m).getText().toString());
    }

    @Test public void batteryLineShowsTheLevelThePhoneReports() {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // A capacity of 57 reported by the battery service is shown as "Battery · 57%".
        assertEquals("Battery · 57%", text(launch(), 5));
    }

    @Test public void ringTogglesTheDefaultRingtoneAndLeavingTheScreenStopsIt() {
        // ShadowMediaPlayer needs media info registered for the default ringtone's data source
        // before it can play: a duration of 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(5000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Main m = launch();
        tap(m, 6);
        assertTrue(m.tone.isPlaying());
        tap(m, 6);
        assertFalse(m.tone.isPlaying());

        // A controller is kept so the lifecycle can be driven after tapping; pausing and stopping
        // the screen must stop the tone.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        tap(c.get(), 6);
        assertTrue(c.get().tone.isPlaying());
        c.pause().stop();
        assertFalse(c.get().tone.isPlaying());
    }

    @Test public void findHubOpensTheWebPageOrToastsWhenNothingCanOpenIt() {
        Main m = launch();
        tap(m, 8);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.google.com/android/find/", i.getDataString());

        // With activity checking on, starting an activity that nothing resolves throws, and Main
        // then shows the "Unavailable" toast.
        shadowOf(app).checkActivities(true);
        tap(m, 8);
        assertEquals("Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test public void permissionResultToastsOnlyWhenGranted() {
        Main m = launch();
        String[] names = {Manifest.permission.POST_NOTIFICATIONS};
        // The denied result must show no toast at all; the granted one asks the user to tap again.
        m.onRequestPermissionsResult(44, names, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());
        m.onRequestPermissionsResult(44, names, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted. Tap again.", ShadowToast.getTextOfLatestToast());
    }
}
