/*
 * Tests reproductorMp4 with videos from the test server. The recommended button of vistacapitulos1
 * leads to an mp4, and 150 seconds of playback clock add one view. The playback position is
 * remembered per URL through Utilidades.pausado and urlAnt. A view the API refuses is retried a
 * fixed number of times, and a video that will not open shows the error toast. Helpers build the
 * video URL and the player intent, and fetch the ExoPlayer from its view.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belmevel.belmevel.Activitys.reproductorMp4;
import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class ReproductorTest extends BaseApp {

    private String video(String anime, int cap) {
        return "http://127.0.0.1:" + servidor.puerto() + "/video/" + anime + "/" + cap + ".mp4";
    }

    /** The intent vistacapitulos1's recommended button gives. */
    private Intent mp4(String url, String anime, String cap) {
        return new Intent(app, reproductorMp4.class).putExtra("url", url).putExtra("animeid", anime)
                .putExtra("cap", cap).putExtra("opcion", "1");
    }

    private static SimpleExoPlayer jugador(reproductorMp4 r) {
        return ((SimpleExoPlayerView) r.findViewById(R.id.player_view)).getPlayer();
    }

    /** Waits until the player is ready: the loading dialog goes away. */
    private static void esperarListo() {
        // Captured right after setup, while the loading dialog is the latest one, and before
        // anything else can open a dialog.
        Dialog cargando = ShadowDialog.getLatestDialog();
        esperar(() -> !cargando.isShowing());
    }

    @Test
    public void elRecomendadoReproduceElMp4YCuentaLaVistaALos150Segundos() {
        // Set by hand because vistacapitulos1 is built directly here rather than reached from
        // vistaAnime.
        Backend.numCapis = 12;
        Backend.nomAnime = "Faro de Medianoche";
        Intent i = new Intent(app, vistacapitulos1.class).putExtra("animeid", "1").putExtra("idCap", "11")
                .putExtra("AnimeName", Backend.nomAnime);
        vistacapitulos1 capitulo = Robolectric.buildActivity(vistacapitulos1.class, i).setup().get();
        View recomendado = capitulo.findViewById(R.id.btnRecomendado);
        esperar(() -> recomendado.getVisibility() == View.VISIBLE);
        recomendado.performClick();
        Intent abierto = shadowOf(capitulo).getNextStartedActivity();
        assertEquals(reproductorMp4.class.getName(), abierto.getComponent().getClassName());
        assertEquals(video("1", 11), abierto.getStringExtra("url"));

        // Read before the player starts, so the later check can expect exactly one more.
        int antes = servidor.anime("1").capitulo(11).vistas;
        reproductorMp4 r = Robolectric.buildActivity(reproductorMp4.class, abierto).setup().get();
        esperarListo();
        // Moving the main looper's clock 150 seconds drives playback. A position of at least
        // 145000 ms confirms the player advanced with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        esperar(() -> Utilidades.aumentarVista);
        assertEquals(antes + 1, servidor.anime("1").capitulo(11).vistas);
        assertTrue(jugador(r).getCurrentPosition() >= 145_000);
    }

    @Test
    public void laMismaUrlSigueDondeSePausoYOtraEmpiezaDeCero() {
        String url = video("1", 11);
        ActivityController<reproductorMp4> primero =
                Robolectric.buildActivity(reproductorMp4.class, mp4(url, "1", "11")).setup();
        esperarListo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Closing the player after 20 seconds is expected to store the position, at least 20000
        // ms, in pausado and the URL in urlAnt.
        primero.pause().stop().destroy();
        long pausado = Utilidades.pausado;
        assertTrue(pausado >= 20_000);
        assertEquals(url, Utilidades.urlAnt);

        ActivityController<reproductorMp4> segundo =
                Robolectric.buildActivity(reproductorMp4.class, mp4(url, "1", "11")).setup();
        long inicio = jugador(segundo.get()).getCurrentPosition();
        // The same URL must resume within 5 seconds after the stored position; the failure message
        // prints both numbers.
        assertTrue(inicio + " / " + pausado, inicio >= pausado && inicio < pausado + 5_000);
        segundo.pause().stop().destroy();

        reproductorMp4 otro = Robolectric.buildActivity(reproductorMp4.class, mp4(video("1", 10), "1", "10"))
                .setup().get();
        // A different URL starts near zero, and pausado goes back to 0.
        assertTrue(jugador(otro).getCurrentPosition() < 5_000);
        assertEquals(0, Utilidades.pausado);
    }

    @Test
    public void unaVistaNoContadaSeReintentaCincoVecesYNoMas() throws Exception {
        AtomicInteger pedidos = new AtomicInteger();
        // A second server on a free port counts every request and answers each with the same body
        // and status 200.
        HttpServer rechaza = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rechaza.createContext("/", ex -> {
            pedidos.incrementAndGet();
            byte[] cuerpo = "{\"estado\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        rechaza.start();
        try {
            Robolectric.buildActivity(reproductorMp4.class, mp4(video("1", 11), "1", "11")).setup();
            esperarListo();
            // Switched only once the player is ready, so every request this server receives comes
            // from the view count after the clock jump.
            Utilidades.urlServicios = "http://127.0.0.1:" + rechaza.getAddress().getPort() + "/animeApp/servicesNew/";
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
            // Six requests are one first try plus five retries. Running the looper longer
            // afterwards shows that no seventh request arrives.
            esperar(() -> pedidos.get() >= 6);
            correrUnRato();
            assertEquals(6, pedidos.get());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            rechaza.stop(0);
        }
    }

    @Test
    public void unMp4QueNoSeAbreAvisaDelError() {
        Robolectric.buildActivity(reproductorMp4.class, mp4(video("4", 1), "4", "1")).setup();
        // The server's video for anime "4", chapter 1, does not open, and the toast text must
        // equal the ocurriounerror string.
        assertEquals(app.getString(R.string.ocurriounerror), toast());
    }
}
