/*
 * Starts the launcher activity with Robolectric's native graphics, so the views really draw. The
 * test checks that the manifest's application class is used and that the start button shows. It
 * then lays the window out at a fixed 800×480 size and saves a PNG of it to target/start.png.
 */
package com.mivorix.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the launcher activity under the manifest's application, drawn to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheMainMenu() throws Exception {
        PresidentActivity activity = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        // Fails if the manifest names some other application class.
        assertTrue(activity.getApplication() instanceof PresidentApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.StartButton).getVisibility());
        View root = activity.getWindow().getDecorView().getRootView();
        // EXACTLY specs force 800×480 whatever the window's own size. Measuring and laying out
        // must come before drawing, or the views have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs does nothing harmful when the
        // folder exists already.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
