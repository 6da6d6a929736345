/*
 * Starts Samurai as a launcher would, with Robolectric standing in for the phone (it reports a 73%
 * battery), and prints each line that the screen shows. Not a test: run it with the README's start
 * command.
 */
package cat.urysoft.legacy.samurai;

import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (int i = 0; i < main.box.getChildCount(); i++) {
            TextView v = (TextView) main.box.getChildAt(i);
            String icon = v.getCompoundDrawables()[0] == null ? "" : "[icon " + v.getCompoundDrawables()[0].getBounds().width() + "px]";
            System.out.println(v instanceof EditText ? "[ " + v.getHint() + " ]" : v instanceof Button ? "( " + v.getText() + " )" : icon + v.getText());
        }
    }
}
