/*
 * Launches MenuActivity under Robolectric, waits until the menu list holds more than five items,
 * lays the window out at 720×1280 px, prints each laid-out row's label and saves the screen as
 * target/upa-menu.png.
 */
package br.evdalin.ccuec.upa;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.activity.MenuActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: Robolectric hosts MenuActivity against the UPA stand-in, prints the menu's
 * labels once the server's items are in, and saves the screen as target/upa-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(NATIVE)
public class UpaStart {

    @Test
    public void start() throws Exception {
        // The server address comes from UpaTestApplication, whose static block started it before
        // this test ran.
        System.out.println("UPA stand-in at " + UpaTestApplication.servidor.baseUrl());
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rv_menu_principal);
        // Returns once the adapter has six items or more, or fails after Aguarda's 10 s limit.
        Aguarda.ate(() -> rv.getAdapter().getItemCount() > 5);
        View tela = activity.getWindow().getDecorView();
        // 720×1280 px is the @Config size of 360×640 dp at xhdpi's 2× density.
        tela.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        tela.layout(0, 0, 720, 1280);
        // getChildCount counts only the rows laid out, so rows below the 1280 px window are not
        // printed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            System.out.println("  " + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_menu_label)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so a missing target directory fails the test;
        // try-with-resources closes the file.
        try (FileOutputStream png = new FileOutputStream("target/upa-menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen saved to target/upa-menu.png");
    }
}
