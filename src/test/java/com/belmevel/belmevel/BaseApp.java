package com.belmevel.belmevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorApi;

/**
 * What every test shares: a fresh API stand-in on a free port that the app is pointed at, the
 * host's part of the start (ANDROID_ID, Picasso's provider), the app's shared state as a new
 * process has it, and a wait that runs the main looper until an answer has been shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseApp {

    protected static final String DISPOSITIVO = "dispositivo-prueba";
    protected ServidorApi servidor;
    protected Application app;

    @Before
    public void prepararBase() throws Exception {
        servidor = ServidorApi.iniciar(0);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DISPOSITIVO);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belmevel.belmevel.com.squareup.picasso");
        java.util.Locale.setDefault(new java.util.Locale("es", "ES"));
        Utilidades.urlServicios = servidor.urlServicios();
        Utilidades.mensajeInicio = null;
        Utilidades.titulomensajeInicio = null;
        Utilidades.urlPolitica = null;
        Utilidades.pausado = 0;
        Utilidades.urlAnt = null;
        Utilidades.animeview = false;
        Utilidades.aumentarVista = false;
        Backend.LimpiaTodo();
        Backend.capAnt = "";
    }

    @After
    public void detenerBase() {
        servidor.detener();
    }

    /** Runs the main looper (and its clock, a little) until the condition holds, 15 s at most. */
    protected static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                fail("the screen never showed the answer");
            }
            correr();
        }
        correr();
    }

    /** Runs the main looper 50 times over, so that answers still on their way arrive. */
    protected static void correrUnRato() {
        for (int i = 0; i < 50; i++) {
            correr();
        }
    }

    protected static void correr() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for a toast and gives its text. */
    protected static String toast() {
        esperar(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A base URL on this machine where nothing listens, for the network-failure paths. */
    protected static String sinServidor() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/animeApp/servicesNew/";
        }
    }
}
