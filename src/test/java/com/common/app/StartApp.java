package com.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as Android would, with Robolectric as the host: the Application, then the manifest's
 * launcher activity and each screen it opens, against the stand-in Storefront server and the
 * Firestore data of stubs/. Once the app has settled it prints the texts on screen and saves a
 * screenshot as target/home.png.
 */
public class StartApp {

    /** A common phone screen (1080 x 2280 px); the home's block sizes are made for such widths. */
    public static final String PHONE = "w360dp-h760dp-xxhdpi";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE)
    public static class Host {
        @Test
        public void run() throws Exception {
            Activity shown = launch();
            // Android's clock moves with the wait, so delayed messages (the image loaders' batches) come due.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            View decor = shown.getWindow().getDecorView();
            texts(decor).forEach(System.out::println);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home.png");
        }
    }

    /**
     * Starts the launcher activity (TestJCurveApp has created the manifest's content providers),
     * then each activity the shown one starts, once its loading spinner is gone or it has
     * finished; returns the activity shown last.
     */
    public static Activity launch() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            View spinner = activity.findViewById(R.id.loading_indicatorView);
            TestShop.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing()
                    || spinner == null || !spinner.isShown());
            shown = activity;
            intent = shadowOf(app).getNextStartedActivity();
        }
        return shown;
    }

    /** The texts of the text views on screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
