/*
 * Walks through the app's opening screens under Robolectric, starting from the launcher intent.
 * For each screen, it builds the activity, runs two seconds of main-looper time and prints the
 * visible texts. It then saves a PNG and follows the first activity that screen started. When a
 * screen starts nothing, the launcher pages any pager to its end and taps a shown button whose id
 * ends in _start.
 */
package com.arcsoft.closeli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (not a test): opens the manifest's launcher activity under
 * Robolectric, follows each activity that is started, prints each screen's activity class and
 * visible texts and saves a PNG of each screen under target/screens/.
 * Where a screen opens nothing by itself (the first-run tutorial), the launcher acts as the user:
 * it pages its pager to the last page and taps the button named *_start.
 * Run it with: mvn -B test -Dtest=AppLauncher (a portrait phone, the code's phone orientation).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Stops screens that keep starting one another from looping forever.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher intent, the splash activity is started directly as a main action.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; screen <= MAX_SCREENS && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Two seconds of looper time let delayed posts, such as a splash timer, fire and start
            // the next screen.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            System.out.println("== Screen " + screen + ": " + type.getName());
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            collectTexts(root, texts);
            for (String text : texts) {
                System.out.println("   " + text);
            }
            // For example, a third screen of type SplashActivity is saved as
            // 03-SplashActivity.png.
            save(root, new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && tapStart(root)) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Implicit intents are skipped because Class.forName needs a component class; if only
            // those remain, intent ends null and the loop stops.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static boolean tapStart(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            // Jumps without animation and idles so the last page's views exist before the search
            // reaches them.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            ShadowLooper.idleMainLooper();
        }
        // isShown needs every ancestor visible; the NO_ID check comes first because looking up the
        // entry name of an unset id throws.
        if (view instanceof Button && view.isShown() && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).endsWith("_start")) {
            System.out.println("   (taps " + ((Button) view).getText() + ")");
            return view.performClick();
        }
        // Searches depth first and stops at the first child that taps.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapStart(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A gone or invisible view hides its whole subtree, so the subtree is not searched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view clipped fully out of the window has no visible rect, so its text is left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // Falls back to 800 by 480 when the root was never laid out, since a bitmap cannot have
        // zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 800;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // Closes the file even if compressing fails.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("   saved " + file.getPath());
    }
}
