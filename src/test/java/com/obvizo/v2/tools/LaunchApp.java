package com.obvizo.v2.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obvizo.v2.stubs.backend.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in, then the app's launcher activity (from AndroidManifest.xml) under Robolectric and prints
 * its view tree; with -Dlaunch.png=FILE also draws it to a PNG. Not a test: surefire skips it.
 *
 * <p>mvn -q test-compile exec:java [-Dlaunch.png=target/launch.png] [-Dlaunch.link=obvizo://app#!section=about]
 * (the pom sets exec.mainClass to this class and exec.classpathScope to test)
 */
public final class LaunchApp {

  public static void main(String[] args) {
    BackendServer.ensureRunning(); // the content backend stand-in, on 127.0.0.1 (stubs/backend)
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false"); // as surefire's argLine
    }
    if (System.getProperty("launch.png") != null) {
      System.setProperty("robolectric.graphicsMode", "NATIVE"); // real drawing and text measuring
    }
    Result result = new JUnitCore().run(Request.aClass(Boot.class));
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Runs inside Robolectric's sandbox: the JUnit runner is only the way in. */
  @RunWith(RobolectricTestRunner.class)
  public static class Boot {
    @Test
    public void launch() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      if (intent == null) {
        throw new IllegalStateException("no launcher activity in the manifest of " + app.getPackageName());
      }
      String link = System.getProperty("launch.link"); // e.g. obvizo://app#!section=about: opens the app on it
      if (link != null) {
        intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(link));
      }
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      System.out.println("launching " + type.getName());
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      // a launcher that hands over to another activity (a splash screen): follow it
      Intent next;
      while (activity.isFinishing() && (next = nextStarted(activity)) != null) {
        System.out.println("then " + next.getComponent().getClassName());
        type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
      }
      System.out.println("title: " + activity.getTitle());
      View decor = activity.getWindow().getDecorView();
      print(decor, "");
      String png = System.getProperty("launch.png");
      if (png != null) {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // as a device draws it: through the hardware renderer, which clips views to their outlines
        android.view.PixelCopy.request(activity.getWindow(), bitmap, code -> {}, new android.os.Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(png)) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to " + new File(png).getAbsolutePath());
      }
    }

    /** The activity it started; a link to an item starts it once the item's feed is loaded (10 s at most). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
      for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
      }
      return shadowOf(activity).getNextStartedActivity();
    }

    private static void print(View view, String indent) {
      if (view.getVisibility() != View.VISIBLE) {
        return;
      }
      String name = view.getId() == View.NO_ID ? "" : " #" + idName(view);
      String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
      if (view instanceof android.webkit.WebView) { // a web view draws nothing here: what it was given
        org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) view);
        text = web.getLastLoadDataWithBaseURL() != null
            ? " page at " + web.getLastLoadDataWithBaseURL().baseUrl + ": " + web.getLastLoadDataWithBaseURL().data.replaceAll("\\s+", " ")
            : " url " + web.getLastLoadedUrl();
      }
      System.out.printf("%s%s%s [%d,%d %dx%d]%s%n", indent, view.getClass().getSimpleName(), name,
          view.getLeft(), view.getTop(), view.getWidth(), view.getHeight(), text);
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          print(group.getChildAt(i), indent + "  ");
        }
      }
    }

    private static String idName(View view) {
      try {
        return view.getResources().getResourceEntryName(view.getId());
      } catch (RuntimeException e) {
        return Integer.toHexString(view.getId());
      }
    }
  }
}
