/*
 * Finds the launcher Activity by resolving a MAIN/LAUNCHER intent limited to the app's package,
 * starts it, and takes the Activity it opens next as the screen to capture. With credentials, it
 * types them, taps login and waits until the login screen finishes or a toast appears, then runs
 * the main looper for about two seconds so the new screen can load. Finally it draws the screen's
 * decor view into a bitmap and walks the view tree for visible texts.
 */
package com.evtetec.carstransporter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Starts the app the way its users meet it: the manifest's launcher Activity under Robolectric,
 * with the stubs/ backend running. Given -Dlauncher.mobile and -Dlauncher.password it also logs in on
 * the login screen. Writes target/screen.png and target/screen.txt (the texts shown) of the last screen.
 * Run: mvn -q test-compile exec:java [-Dlauncher.mobile=... -Dlauncher.password=...]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends JobTestBase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        // halt skips shutdown hooks and does not wait for lingering threads, so the process ends
        // at once with status 0 or 1.
        Runtime.getRuntime().halt(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first match is used, and the explicit class name makes the intent target that
        // Activity.
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        start(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main);
        // next() fails after its wait if the launcher Activity starts nothing, so the captured
        // screen is always the one the launcher opens.
        Activity screen = next();
        String mobile = System.getProperty("launcher.mobile");
        if (mobile != null) {
            type(screen, R.id.login_mobile, mobile);
            type(screen, R.id.login_password, System.getProperty("launcher.password"));
            final Activity login = screen;
            login.findViewById(R.id.login_btn).performClick();
            // Either outcome ends the wait: a finishing login screen means success, and a toast
            // carries the refusal text.
            waitFor("the login's answer", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
            if (login.isFinishing()) {
                screen = next();
            } else {
                System.out.println("login refused: " + ShadowToast.getTextOfLatestToast());
            }
            // One hundred rounds of idling plus 20 ms sleeps give replies arriving on other
            // threads about two seconds to land.
            for (int i = 0; i < 100; i++) { // let the screen load its data
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.println(screen.getClass().getName());
            printTexts(root, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName()
                + " -> target/screen.png, target/screen.txt");
    }

    private static void printTexts(View view, PrintWriter out) {
        // A hidden view's whole subtree is skipped, and labels with empty text are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
