/*
 * Builds a one-screen lost-phone helper entirely in code. onCreate sets up a scrolling vertical
 * column and a title, then main() adds text, an input field and buttons through helpers that each
 * append their view to the shared box field, so box must exist before any helper runs. The return
 * message is saved in SharedPreferences under "msg" and shown as an ongoing public notification
 * with id 1 on channel "return"; the remove button cancels that notification. A ringtone kept in
 * tone starts or stops on each tap and is stopped in onStop.
 */
package cat.urysoft.legacy.samurai;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Main extends Activity {
    /**
     * box is the column every view helper appends to. tone is created on the first ring tap and
     * then reused, so the same instance can be stopped later.
     */
    LinearLayout box; SharedPreferences prefs; Ringtone tone;
    int accent = Color.parseColor("#762b28");

    /**
     * Chooses by the default locale's language code: "es" returns es, "ca" returns ca, and any
     * other language falls back to en.
     */
    String tr(String es, String ca, String en) {
        String l = Locale.getDefault().getLanguage();
        return l.equals("es") ? es : l.equals("ca") ? ca : en;
    }

    /**
     * Converts dp to pixels using the screen density and rounds; for example, 18 dp at density
     * 2.75 is 49.5, which rounds to 50 px.
     */
    int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    void msg(String s) { Toast.makeText(this, s, Toast.LENGTH_LONG).show(); }
    /**
     * Catching here turns a missing handler activity into a toast instead of a crash. The Find Hub
     * button relies on this.
     */
    void open(Intent i) { try { startActivity(i); } catch (Exception e) { msg(tr("No disponible","No disponible","Unavailable")); } }
    void share(String s) { open(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, s), null)); }
    void copy(String s) { getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("Samurai", s)); }

    /**
     * Each widget helper adds its view to box when it is called, so the order on screen follows
     * the order of calls in main.
     */
    TextView text(String s) { TextView t = new TextView(this); t.setTextSize(17); t.setTextColor(0xff263341); t.setText(s); t.setPadding(0, dp(9), 0, dp(9)); box.addView(t); return t; }
    EditText input(String h) { EditText e = new EditText(this); e.setHint(h); e.setTextSize(19); e.setMinHeight(dp(54)); box.addView(e); return e; }
    Button button(String s, Runnable r) { Button b = new Button(this); b.setAllCaps(false); b.setTextSize(17); b.setTextColor(Color.WHITE); b.setText(s); b.setOnClickListener(v -> r.run());
        GradientDrawable shape = new GradientDrawable(); shape.setColor(accent); shape.setCornerRadius(dp(9)); b.setBackground(shape);
        // Every button spans the full column.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); p.topMargin = dp(9); b.setMinHeight(dp(52)); b.setPadding(dp(10), dp(10), dp(10), dp(10)); box.addView(b, p); return b; }

    void pick(String type, boolean many) { startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, many), 11); }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the request and
     * returns false, so the caller stops and the user has to tap again, as the result callback
     * tells them.
     */
    boolean permission(String p) { if (checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) return true; requestPermissions(new String[]{p}, 44); return false; }
    /**
     * Only the first result is checked, because permission() always asks for a single name; the
     * request code is not examined.
     */
    @Override public void onRequestPermissionsResult(int code, String[] names, int[] g) { super.onRequestPermissionsResult(code, names, g); if (g.length > 0 && g[0] == PackageManager.PERMISSION_GRANTED) msg(tr("Permiso concedido. Pulsa de nuevo.", "Permís concedit. Torna a prémer.", "Permission granted. Tap again.")); }

    @Override public void onCreate(Bundle s) {
        super.onCreate(s); prefs = getSharedPreferences("local", MODE_PRIVATE);
        ScrollView sv = new ScrollView(this); sv.setFillViewport(true); sv.setBackgroundColor(0xfff5f7fb);
        box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL); sv.addView(box);
        // Pads the scroll view by the system bar insets so content is not drawn under the status
        // or navigation bars. box keeps its own padding inside this.
        sv.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        // The intrinsic-bounds call clears any drawables, then setCompoundDrawables places the
        // icon using its explicit 42 dp bounds. main() runs last because its helpers need box and
        // prefs to be set.
        box.setPadding(dp(18), dp(18), dp(18), dp(32)); setContentView(sv); TextView title = text("  Samurai"); title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); Drawable icon = getDrawable(R.drawable.icon); icon.setBounds(0, 0, dp(42), dp(42)); title.setCompoundDrawables(icon, null, null, null); title.setGravity(Gravity.CENTER_VERTICAL); title.setTextSize(26); title.setTypeface(Typeface.DEFAULT_BOLD); title.setTextColor(accent); main();
    }

    void main() {
        text(tr("Si pierdes el móvil, deja un contacto alternativo visible en la pantalla de bloqueo. Cualquiera podrá leerlo si Android muestra notificaciones.",
                "Si perds el mòbil, deixa un contacte alternatiu visible a la pantalla de bloqueig. Qualsevol el podrà llegir si Android mostra notificacions.",
                "Leave a return contact on the lock screen. Anyone can read it if Android shows notifications."));
        // Restores the last shown message so the field keeps its text across launches.
        EditText msgInput = input(tr("Mensaje de devolución", "Missatge de retorn", "Return message")); msgInput.setText(prefs.getString("msg", ""));
        NotificationManager nm = getSystemService(NotificationManager.class); nm.createNotificationChannel(new NotificationChannel("return", "Samurai", NotificationManager.IMPORTANCE_LOW));
        button(tr("Mostrar mensaje público", "Mostra el missatge públic", "Show public message"), () -> {
            // On API 33 and later, posting needs a runtime grant; the tap is dropped until
            // permission is given.
            if (Build.VERSION.SDK_INT >= 33 && !permission(Manifest.permission.POST_NOTIFICATIONS)) return;
            // Blank or whitespace-only input does nothing. Otherwise the trimmed text is saved
            // before it is posted.
            String m = msgInput.getText().toString().trim(); if (m.isEmpty()) return; prefs.edit().putString("msg", m).apply();
            // VISIBILITY_PUBLIC shows the full text on the lock screen, and setOngoing keeps the
            // notice from being swiped away. BigTextStyle lets long messages expand. Reusing id 1
            // replaces any earlier notice.
            nm.notify(1, new Notification.Builder(this, "return").setSmallIcon(android.R.drawable.ic_lock_idle_lock).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).setContentTitle(tr("Teléfono perdido", "Telèfon perdut", "Lost phone")).setContentText(m).setStyle(new Notification.BigTextStyle().bigText(m)).build());
        });
        // clear() wipes every entry in the "local" preferences, and the only key written here is
        // "msg".
        button(tr("Quitar mensaje", "Treu el missatge", "Remove message"), () -> { nm.cancel(1); prefs.edit().clear().apply(); msgInput.setText(""); });
        // The battery level is read once, when the screen is built, and is not refreshed.
        text(tr("Batería","Bateria","Battery") + " · " + getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%");
        // getRingtone can return null; then the tap does nothing, and because tone stays null it
        // is tried again on the next tap.
        button(tr("Hacer sonar / parar", "Fes sonar / atura", "Ring / stop"), () -> { if (tone == null) tone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI); if (tone != null) { if (tone.isPlaying()) tone.stop(); else tone.play(); } });
        text(tr("Para localizar otro dispositivo, usa tu cuenta de Google.", "Per localitzar un altre dispositiu, utilitza el teu compte de Google.", "Use your Google account to locate another device."));
        button("Google Find Hub ↗", () -> open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/android/find/"))));
    }

    /**
     * Stops the ringtone when the activity leaves the foreground, so it does not keep sounding in
     * the background.
     */
    @Override protected void onStop() { if (tone != null) tone.stop(); super.onStop(); }
}
