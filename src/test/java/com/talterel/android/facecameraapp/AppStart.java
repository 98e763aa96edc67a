/*
 * Launches MainActivity in Robolectric under conditions chosen by system properties, then prints
 * the visible view tree and saves a PNG of the screen. The setup steps (permissions, service
 * install, saved settings) must run before Host.launch, because the app reads them as it starts.
 */
package com.talterel.android.facecameraapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the launcher does and prints the screen it reaches (not a test):
 * mvn -q test -Dtest=AppStart [-Dservice=none|VERSION] [-Dpermissions=deny] [-DalwaysShow=false] [-Dpicture=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws IOException {
        // Permissions are granted unless -Dpermissions=deny is given.
        if (!"deny".equals(System.getProperty("permissions")))
            Host.grantPermissions();
        // Defaults to service version 2.0.0.a; "none" leaves the service uninstalled.
        String service = System.getProperty("service", "2.0.0.a");
        if (!service.equals("none"))
            Host.installService(service);
        // Only the exact string "false" writes the saved files; any other value starts with no
        // earlier run.
        if ("false".equals(System.getProperty("alwaysShow"))) {
            // As an earlier run of the app leaves it, with "always show" turned off.
            GlobalResources.appFolder.mkdirs();
            write(new File(GlobalResources.appFolder, "SaveVersion.txt"), "1.2.2.a");
            write(new File(GlobalResources.appFolder, "userSettings.yml"), "alwaysShow: false\n");
        }

        MainActivity activity = Host.launch().get();
        Host.pass(3100);

        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        // Check boxes animate into their state; the picture shows where they end.
        screen.jumpDrawablesToCurrentState();
        // Sized to the decor view's laid-out size, so the picture matches the configured
        // w360dp-h640dp-xxhdpi screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative default, so it lands under target in the working directory.
        File picture = new File(System.getProperty("picture", "target/screen.png"));
        try (FileOutputStream output = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only ids above zero are looked up, so a view without an id (NO_ID is -1) prints no name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither id nor text are not printed, but their children are still visited,
        // two spaces deeper per level.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            // getBytes uses the platform charset, which is enough for the ASCII content written
            // here.
            output.write(text.getBytes());
        }
    }
}
