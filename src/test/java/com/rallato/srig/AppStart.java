package com.rallato.srig;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command ({@code mvn -q test -Dtest=AppStart}): starts the server replacement and
 * points the app at it as the tests do ({@link TestSupport#startServer()}), launches the manifest's
 * launcher activity under Robolectric as Android would, follows the app to the screen it settles on,
 * prints that screen's class and visible texts and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void start() throws Exception {
        int port = TestSupport.startServer();
        System.out.println("Server replacement: http://127.0.0.1:" + port);
        Activity screen = TestSupport.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : TestSupport.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
