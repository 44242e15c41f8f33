// Plays the parts of Android that Robolectric leaves to the caller, for the start (AppStart) and
// the tests: the stub server with a chosen data file, the network switch, Picasso's provider, and
// running the main looper until the app has done what it was asked.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

public final class Device {
    public static final String DATA_FILE = "stubs/site-data.json";

    private Device() {
    }

    /** Starts the stub server on the shipped data file, and Picasso as Android would. */
    public static void start() throws Exception {
        serve(DATA_FILE);
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.cm3.allwrestling.com.squareup.picasso").close();
    }

    public static void serve(String dataFile) throws Exception {
        new StubApiServer(dataFile).start();
    }

    /** Serves the shipped data with one top-level value changed, as a file of its own. */
    public static void serveWith(String key, Object value) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        Path file = Files.createTempFile("site-data", ".json");
        Files.write(file, data.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
        serve(file.toString());
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs what the main looper has queued. */
    public static void idleUntilIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one (Picasso and other delayed
     * work wait on it), until done answers true; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
