// The start. The app's host here is Robolectric, and this does the host's part and no more: it starts the
// server stand-in, signs a member in through the sign-in stand-in, points apiUrl at the server, launches
// MainActivity (the launcher), prints what the screen shows and saves it as a PNG; then it opens the schedule
// screen from there and does the same. Not a test: it asserts nothing, and `mvn test` does not run it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.otoreport.apkakasapay.R;
import com.quasarix.otoreport.JadwalTrxActivity;
import com.quasarix.otoreport.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    // the server stand-in on a port of its choosing, the member signed in, apiUrl pointed at the server
    public static StandInServer startHost(String memberId) throws Exception {
        StandInServer server = new StandInServer(0);
        Context app = RuntimeEnvironment.getApplication();
        SignIn.signIn(app, memberId);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("apiurl", server.url()).commit();
        return server;
    }

    // runs the main looper (and its clock) until the condition holds (the app's requests run on other threads)
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startHost("M0001");
        Map<String, String> madeEarlier = new HashMap<>(Map.of("j101", "B", "k001", "", "1101", "PLN20",
                "0101", "51234567890", "1010", "", "0100", "", "3010", "2", "3110", "", "3011", "7:30"));
        madeEarlier.putAll(Map.of("3101", "3", "3001", "1", "3111", "5", "4001", "Nomor meter", "4010", "", "4110", ""));
        server.save("M0001", madeEarlier);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(home, "target/start-home.png");
        home.findViewById(R.id.btnJadwal).performClick();
        JadwalTrxActivity schedules = Robolectric.buildActivity(JadwalTrxActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView caption = schedules.findViewById(R.id.hasilpencarian);
        waitFor(() -> caption.getText().length() > 0);
        show(schedules, "target/start-jadwal.png");
        server.stop();
    }

    private static void show(AppCompatActivity screen, String png) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) view).getTitle() != null) {
            System.out.println("  [" + ((androidx.appcompat.widget.Toolbar) view).getTitle() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
