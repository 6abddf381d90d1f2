/*
 * Starts the app's launcher activity with the launch intent a device would use, against the stub
 * servers, and reports what ends up on screen. The launcher class is read from the package
 * manager's launch intent, so a change of launcher in the manifest needs no change here. Its
 * output is the printed screen text and a PNG of the decor view.
 */
package com.android.dazhihui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): launches the manifest's launcher activity as Android would, lets the
 * looper run, prints the visible screen's text and saves a screenshot to target/start.png.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {

    @Test
    public void start() throws Exception {
        // The servers start before the activity exists, so requests made during its setup find
        // them listening.
        stubserver.StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException at once if the launcher class is not an Activity,
        // rather than failing later in buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Moves the looper clock three seconds ahead, running posted work and any delayed work
        // that falls due in that time before the screen is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        StringBuilder text = new StringBuilder();
        collectText(decor, text);
        System.out.println(text);
        // The bitmap takes the decor's laid-out size, which follows from the configured
        // w360dp-h640dp-xhdpi qualifiers at 2 pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped with all its children, so hidden text is
        // never printed even if a child is itself marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as buttons and edit fields are TextViews too, so their text is printed
        // as well; empty texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        // Children are visited in order, so the text is printed depth first, in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
