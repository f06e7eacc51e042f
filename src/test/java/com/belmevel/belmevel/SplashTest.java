/*
 * Starts the splash activity against the local server and checks how it handles its configuration
 * reply. With estado 1 it stores the policy URL and the start message in Utilidades and opens
 * MainActivity three seconds later; with estado 0 it stays on the splash. idleFor advances the
 * main looper's clock past that delay. One case replaces the server with a raw socket that answers
 * each connection with a line that is not HTTP, and counts the attempts at the obtenerAnuncios1
 * call.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belmevel.belmevel.Activitys.splash;
import com.belmevel.belmevel.Utilidades.Utilidades;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashTest extends BaseApp {

    @Test
    public void conEstado1GuardaLaPoliticaYAbreElPrincipalTrasTresSegundos() {
        splash actividad = Robolectric.buildActivity(splash.class).setup().get();
        esperar(() -> Utilidades.urlPolitica != null && Utilidades.urlPolitica.startsWith("http://127.0.0.1"));
        assertEquals(servidor.mensajeInicio, Utilidades.mensajeInicio);
        // Before the delay nothing has been started.
        assertNull(shadowOf(actividad).getNextStartedActivity());
        // Moving the main looper three seconds ahead runs the posted start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void conEstadoDistintoDe1SeQuedaEnElSplash() {
        servidor.estado = 0;
        splash actividad = Robolectric.buildActivity(splash.class).setup().get();
        // The catalogue is asked for in the same start: once it is in, and a little later, the
        // configuration reply has been handled too.
        esperar(() -> Utilidades.listaFullAnimes.size() == servidor.animes.size());
        int[] vueltas = {0};
        // Extra rounds of esperar, counted in vueltas, give the configuration reply time to be
        // handled; the condition turns true on the 41st call.
        esperar(() -> ++vueltas[0] > 40);
        // Four seconds covers the three-second delay, so a start would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(Utilidades.urlPolitica);
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void unaCargaFallidaSeReintentaCincoVecesYLuegoSeQueda() throws Exception {
        AtomicInteger intentos = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port. Closing the listener at the end of
        // the try makes accept throw, which ends the loop.
        try (ServerSocket escucha = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Reads each request whole, then answers a line that is not HTTP: the call fails with a
            // protocol error, which OkHttp does not retry on its own, so one connection is one attempt.
            Thread hilo = new Thread(() -> {
                while (!escucha.isClosed()) {
                    try (Socket s = escucha.accept()) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        String primera = r.readLine();
                        // Header lines are read up to the blank line so the whole request is
                        // consumed before the reply.
                        for (String l = primera; l != null && !l.isEmpty(); l = r.readLine()) { }
                        // Only request lines naming obtenerAnuncios1 are counted; other requests
                        // get the same reply uncounted.
                        if (primera != null && primera.contains("obtenerAnuncios1")) {
                            intentos.incrementAndGet();
                        }
                        s.getOutputStream().write("NADA\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (Exception e) {
                        // a closed listener ends the loop; a broken connection is just one more
                    }
                }
            });
            // As a daemon the thread cannot keep the JVM alive.
            hilo.setDaemon(true);
            hilo.start();
            Utilidades.urlServicios = "http://127.0.0.1:" + escucha.getLocalPort() + "/animeApp/servicesNew/";
            splash actividad = Robolectric.buildActivity(splash.class).setup().get();
            // The first attempt plus five retries makes 6.
            esperar(() -> intentos.get() >= 6);
            int[] vueltas = {0};
            // The extra rounds and the four idle seconds give a seventh attempt room to happen,
            // which the assertion below then rules out.
            esperar(() -> ++vueltas[0] > 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(6, intentos.get());
            assertNull(shadowOf(actividad).getNextStartedActivity());
        }
    }

    @Test
    public void conLocaleInglesGuardaElTituloYElMensajeEnIngles() {
        // An English default locale makes the splash store the server's EN title and message.
        Locale.setDefault(Locale.ENGLISH);
        Robolectric.buildActivity(splash.class).setup();
        esperar(() -> Utilidades.mensajeInicio != null);
        assertEquals(servidor.titulomensajeInicioEN, Utilidades.titulomensajeInicio);
        assertEquals(servidor.mensajeInicioEN, Utilidades.mensajeInicio);
    }
}
