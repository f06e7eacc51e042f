package com.belmevel.belmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevel.belmevel.Activitys.splash;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import servidor.ServidorApi;

/**
 * The app's start on this machine, where Robolectric is the host. It does the host's part only:
 * gives the device an ANDROID_ID, sets up Picasso's provider, launches the launcher activity,
 * runs the main looper and its clock until splash opens MainActivity, brings that up and prints
 * what its screen shows once the section has loaded. It reaches the API at -DurlServicios, or at
 * the stand-in in stubs/server started here when that is not given. Run by the README's start
 * command; not named like a test, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorApi servidor = null;
        if (System.getProperty("urlServicios") == null) {
            servidor = ServidorApi.iniciar(0);
            Utilidades.urlServicios = servidor.urlServicios();
        }
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "arranque");
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belmevel.belmevel.com.squareup.picasso");

        Activity inicio = Robolectric.buildActivity(splash.class).setup().get();
        Intent siguiente = null;
        for (long fin = System.currentTimeMillis() + 20000; siguiente == null && System.currentTimeMillis() < fin; ) {
            correr();
            siguiente = shadowOf(inicio).getNextStartedActivity();
        }
        if (siguiente == null) {
            throw new IllegalStateException("splash did not open the main screen");
        }
        Activity principal = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        View raiz = principal.getWindow().getDecorView();
        for (long fin = System.currentTimeMillis() + 20000; cargando(raiz) && System.currentTimeMillis() < fin; ) {
            correr();
        }
        correr();

        System.out.println("=== " + principal.getTitle() + " ===");
        imprimir(raiz);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("--- diálogo ---");
            imprimir(dialogo.getWindow().getDecorView());
        }
        if (servidor != null) {
            servidor.detener();
        }
    }

    /** Runs the main looper and moves its clock on a little, letting the answers arrive. */
    private static void correr() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    private static boolean cargando(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ProgressBar) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (cargando(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                imprimir(g.getChildAt(i));
            }
        }
    }
}
