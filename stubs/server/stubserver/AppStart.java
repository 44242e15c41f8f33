// The start: runs the app as Android would, under Robolectric, against the stub server. Splash,
// then Intro on a first launch, then Main with Home loaded and the drawer open. Prints each
// screen's title and texts, and saves a PNG of each under target/screens/.
// Run with: mvn -q test -Dtest=AppStart  (add -Dstub.data=<file> for another data file)
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drives the app from its splash activity through each activity it starts, printing and saving
 * every screen. Device first serves the chosen data file; each next activity is then built under
 * Robolectric from the intent the previous one started. A screen that has btn_start is shown and
 * clicked to move on. Any other screen is taken as the last: the run waits for its sections and
 * images, shows it, opens the drawer, saves that too and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Numbers the saved pictures in the order they are taken, e.g. 1-SplashActivity.png first and
     * the drawer picture last.
     */
    private int screens = 0;

    @Test
    public void run() throws Exception {
        // start serves the default data file; the second serve then switches the running servers
        // to the file named by stub.data, or the same default when it is unset.
        Device.start();
        Device.serve(System.getProperty("stub.data", Device.DATA_FILE));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // Waits until the splash is finishing before asking which activity it started; otherwise
        // no next intent may be recorded yet.
        Device.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next != null) {
            // The intent is passed to the builder, so its extras reach the new screen as they
            // would on a device.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // A null result means the screen has no start button and is handled as the last screen
            // below.
            View button = screen.findViewById(R.id.btn_start);
            if (button != null) {
                show(screen);
                button.performClick();
                next = shadowOf(screen).getNextStartedActivity();
                continue;
            }
            LinearLayout sections = screen.findViewById(R.id.grid_view_wrapper);
            // Fails through Device.idleUntil after ten seconds if no section is ever added.
            Device.idleUntil(() -> sections.getChildCount() > 0);
            // Nothing marks images as loaded, so the looper simply runs for two more seconds of
            // real time.
            long imagesLoaded = System.currentTimeMillis() + 2000;
            Device.idleUntil(() -> System.currentTimeMillis() > imagesLoaded);
            show(screen);
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            // Passing false opens the drawer without animation, so it is fully open at once.
            drawer.openDrawer(Gravity.START, false);
            // A condition that is already true runs the looper for one 20 ms step, letting the
            // opened drawer lay out before it is read.
            Device.idleUntil(() -> true);
            NavigationView navigation = screen.findViewById(R.id.nav_view);
            System.out.println("Drawer:");
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                System.out.println("  " + navigation.getMenu().getItem(i).getTitle());
            }
            save(screen, "drawer");
            // Ends the loop after the drawer screen.
            next = null;
        }
    }

    private void show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView(), "  ");
        save(screen, screen.getClass().getSimpleName());
    }

    /**
     * Walks the view tree depth first; a view that is not visible hides its whole subtree. The
     * indent is passed on unchanged, so the printed texts are flat.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void save(Activity screen, String name) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The counter is increased before use, so the first file is numbered 1.
        File file = new File("target/screens/" + (++screens) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try {
            // An unmeasured decor view with zero width or height makes createBitmap throw, which
            // the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + file + ")");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
