/*
 * Boots the launcher activity in Robolectric's native graphics mode and lets its main looper run.
 * It then draws the window, and any dialog still showing, into one bitmap, writes that as a PNG
 * and lists the visible texts. main wraps the single method in JUnitCore so the capture runs like
 * a program, exiting with 0 on success and 1 on failure.
 */
package ixrabex.dranedor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ixrabex.dranedor.actividades.InicioActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host here: starts InicioActivity under Robolectric as the launcher starts it, lets it
 * load, saves the screen it shows (with its dialog) to target/inicio.png and prints the texts on it.
 * Not a test: JUnit only opens Robolectric's sandbox. Start command: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Request.method(Arranque.class, "iniciar")).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent, so the activity starts with what a launcher would give it.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(InicioActivity.class, lanzador).setup().get();
        // Runs the work posted during start-up, such as dialogs shown after loading, before
        // anything is drawn.
        ShadowLooper.idleMainLooper();

        View pantalla = a.getWindow().getDecorView();
        // Sized to the window's decor view, so the view must already be laid out by setup().
        Bitmap foto = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(foto);
        pantalla.draw(lienzo);
        System.out.println("Pantalla:");
        imprimir(pantalla);
        // Only the latest dialog is drawn, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View v = d.getWindow().getDecorView();
            // Centres the dialog over the screen picture; the canvas stays translated, but nothing
            // more is drawn on it.
            lienzo.translate((foto.getWidth() - v.getWidth()) / 2f, (foto.getHeight() - v.getHeight()) / 2f);
            v.draw(lienzo);
            System.out.println("Diálogo:");
            imprimir(v);
        }
        try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            foto.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Captura: target/inicio.png");
    }

    private static void imprimir(View v) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only non-empty texts are printed, and disabled ones are marked.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText() + (v.isEnabled() ? "" : " (deshabilitado)"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
    }
}
