/*
 * Starts the app the way the launcher does under Robolectric with native graphics, renders the
 * first screen to target/screen.png and checks what it shows. The activity class is read from the
 * launch intent's component, so the test follows whichever activity the package declares as its
 * launcher entry. After setup the decor view is drawn into an ARGB bitmap and saved as PNG.
 * collectTexts then walks the visible view tree depth first and gathers every non-empty TextView
 * text. These texts are printed and searched for the log-in label, and both chooser buttons must
 * be shown.
 */
package com.bravilin.wifecoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Starts the app as the launcher does, draws its first screen to target/screen.png and prints its texts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherShowsLoginOrRegister() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the next statement would then fail with a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.bravilin.wifecoins");
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this relies on the decor view
        // having been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored because it is also false when the directory already
        // exists; the stream below needs the directory either way.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("screen text: " + text);
        }
        assertTrue(texts.contains(activity.getString(R.string.log_in)));
        assertTrue(activity.findViewById(R.id.button_choose_login).isShown());
        assertTrue(activity.findViewById(R.id.button_choose_register).isShown());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected;
        // empty texts are dropped so no blank entries appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
