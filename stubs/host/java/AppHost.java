/*
 * STAND-IN for the Android host: starts the app in Robolectric the way a phone would. It serves
 * the stub cloud (stubs/cloud) on the port of the app's cloud_base_url setting, starts the
 * launcher activity through the manifest's launcher intent (Robolectric has run the app's
 * Application first), and runs the main looper until the wall shows its cards and its background,
 * sending the minute tick as the system does. Then it prints the texts on the screen and writes
 * target/powerwall.png. Run: mvn -B -Pstart test
 */

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allefen.sdk.R;
import com.allefen.sdk.powerwall.PowerWallBackgroundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubcloud.StubCloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.cloud_base_url)).getPort();
        StubCloudServer cloud = StubCloudServer.start(port, new File("stubs/cloud/data"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            ViewPager pager = root.findViewById(R.id.power_feed_viewpager);
            File background = new File(PowerWallBackgroundManager.BG_PATH);

            long end = System.currentTimeMillis() + 30_000;
            long nextTick = 0;
            while (System.currentTimeMillis() < end
                    && !(pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && background.isFile())) {
                if (System.currentTimeMillis() > nextTick) {
                    // Android sends ACTION_TIME_TICK only once a minute and accepts it from the
                    // system alone; this host sends it itself every two seconds while it waits.
                    app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                    nextTick = System.currentTimeMillis() + 2_000;
                }
                // On a device the main looper runs by itself, but here it only advances in these
                // 100 ms steps.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }

            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Robolectric has no display: draw the frames of the next five seconds here, so that the
            // wall's slide-in and fade-in animations run to their end as on a phone
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            for (int frame = 0; frame < 50; frame++) {
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                root.draw(new Canvas(shot));
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            System.out.println("---- screen texts ----");
            printTexts(root);
            File png = new File("target/powerwall.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screen written to " + png.getAbsolutePath() + " ----");
            assertTrue("the wall shows the stub cloud's cards", pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
            assertTrue("the background was loaded and saved", background.isFile());
        } finally {
            cloud.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
