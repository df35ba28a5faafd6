/*
 * Drives the app through Robolectric as a user would, for the other tests and as a printing test
 * of its own. launch resolves the launcher activity from the manifest and hands its intent to
 * follow, which builds each activity with start and keeps going while the last one asked to start
 * another. start signs the package before every build. texts walks a view tree depth first and
 * collects the visible, non-empty texts, which tests then search for labels and amounts.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as a tap on its icon does, and prints the texts of the
 * screen it lands on: {@code mvn -q test -Dtest=AppLauncher}. Tests start from {@link #launch()}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Activity screen = launch();
        System.out.println("[" + screen.getClass().getSimpleName() + "]");
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity and each activity it goes on to; returns the last. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher activity in the manifest this list is empty and get(0) throws
        // IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // setPackage alone names no class, and start loads the activity class from the component's
        // class name, so the component must be set here.
        intent.setClassName(intent.getPackage(), found.get(0).activityInfo.name);
        return follow(intent);
    }

    /** A first run with the device's currency: OK on the first-run screen; returns MainActivity. */
    public static MainActivity firstRun() {
        Activity screen = launch();
        // The OK button starts MainActivity; following that intent also builds any activity
        // MainActivity starts in turn.
        screen.findViewById(R.id.ok_b).performClick();
        return (MainActivity) follow(shadowOf(screen).getNextStartedActivity());
    }

    /** Starts the activity the intent names, then each one it starts in turn; returns the last. */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            activity = start(intent);
            // Robolectric records startActivity calls instead of running them; each call here
            // takes one, and null ends the chain, so the result is the first activity that started
            // nothing.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // Signing before every build gives each activity the signature, whether it is started here
        // directly or through follow.
        signAsDebugBuild();
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, resume and makes the window visible, so views are laid out
            // before tests query them.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs the app as a debug build is signed: Robolectric's package manager gives it no signature. */
    public static void signAsDebugBuild() {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = AppLauncher.class.getResourceAsStream("/debug-cert.der")) {
            ByteArrayOutputStream cert = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                cert.write(buffer, 0, n);
            }
            // The package info that the shadow package manager hands out gets one signature, built
            // from the certificate's bytes.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(cert.toByteArray())};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the views under the root show, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, and returning here skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents count; empty ones
        // add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, giving the order that the tests compare
            // against.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
