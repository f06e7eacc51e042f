/*
 * Robolectric tests of the vistaCapitulos screen. A spinner there picks a source, the WebView
 * previews it and Play opens the reproductor activity with the chosen URL. Sources with no content
 * only raise a toast. Two quick chapter changes must end on the later chapter, and load failures
 * must show the status code or an error message. Each test turns on real spinner selection before
 * it runs and turns it off afterwards, and abrir waits for the first preview before returning.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmevel.belmevel.Activitys.reproductor;
import com.belmevel.belmevel.Activitys.vistaCapitulos;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

public class VistaCapitulosTest extends BaseApp {

    /**
     * TIPO[n] is the path suffix for source n. Index 0 is never used, because sources are numbered
     * from 1.
     */
    private static final String[] TIPO = {"", "ver.html", "mega", "yourupload", "my.mail.ru"};

    /** A choice in the spinner goes through its real selection and layout, as on a device. */
    @Before
    public void seleccionReal() {
        // With this property set, setSelection in elegir fires the spinner's selection listener
        // the way a device would.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void quitarSeleccionReal() {
        // The property is cleared after each test, so other test classes don't inherit it.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Web source n of anime 1, chapter 11, as the stand-in gives it. */
    private String fuente(int n) {
        String base = "http://127.0.0.1:" + servidor.puerto();
        // Sources 1 to 4 are direct pages and higher ones are embeds. For example, fuente(3) is
        // base + "/fuente/1/11/3/yourupload", and fuente(5) is base + "/embed/1/11/5".
        return n <= 4 ? base + "/fuente/1/11/" + n + "/" + TIPO[n] : base + "/embed/1/11/" + n;
    }

    private Intent intento() {
        return new Intent(app, vistaCapitulos.class).putExtra("animeid", "1").putExtra("idCap", "11")
                .putExtra("AnimeName", "Faro de Medianoche");
    }

    private vistaCapitulos abrir() {
        Backend.numCapis = 12;
        Backend.nomAnime = "Faro de Medianoche";
        vistaCapitulos a = Robolectric.buildActivity(vistaCapitulos.class, intento()).setup().get();
        // The screen counts as ready once its WebView has loaded some URL, the preview of the
        // first source.
        esperar(() -> shadowOf(web(a)).getLastLoadedUrl() != null);
        return a;
    }

    private static WebView web(vistaCapitulos a) {
        return a.findViewById(R.id.webEjemplo);
    }

    /**
     * Spinner positions are zero-based, so position p selects source p + 1. The caller supplies
     * the condition that shows the choice took effect.
     */
    private static void elegir(vistaCapitulos a, int posicion, BooleanSupplier mostrado) {
        ((Spinner) a.findViewById(R.id.fReproductor)).setSelection(posicion);
        esperar(mostrado);
    }

    @Test
    public void elSelectorPrevisualizaLaFuenteYPlayLaAbre() {
        vistaCapitulos a = abrir();
        assertEquals("Capitulo 11", ((TextView) a.findViewById(R.id.NombreCap)).getText().toString());
        assertEquals(fuente(1), shadowOf(web(a)).getLastLoadedUrl());

        // Position 2 is source 3, and Play must hand exactly that URL to the player.
        elegir(a, 2, () -> fuente(3).equals(shadowOf(web(a)).getLastLoadedUrl()));
        a.findViewById(R.id.btnPlay).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(reproductor.class.getName(), i.getComponent().getClassName());
        assertEquals(fuente(3), i.getStringExtra("url"));
        assertEquals("1 11", i.getStringExtra("animeid") + " " + i.getStringExtra("cap"));
    }

    @Test
    public void laVistaPreviaSegunLaFuenteYLasVaciasSoloAvisan() {
        vistaCapitulos a = abrir();
        elegir(a, 1, () -> fuente(2).equals(shadowOf(web(a)).getLastLoadedUrl()));
        elegir(a, 3, () -> fuente(4).equals(shadowOf(web(a)).getLastLoadedUrl()));
        // Source 5 is shown as HTML data holding an iframe, not as a loaded URL. That is why the
        // last loaded URL is still fuente(4).
        elegir(a, 4, () -> shadowOf(web(a)).getLastLoadData() != null);
        String pagina = shadowOf(web(a)).getLastLoadData().data;
        assertTrue(pagina, pagina.contains("<iframe") && pagina.contains("src=\"" + fuente(5) + "\""));
        assertEquals(fuente(4), shadowOf(web(a)).getLastLoadedUrl());

        // An empty src6 and a src7 of "undefined" are both treated as missing. They only raise
        // otraopcion, and the preview keeps the source 5 page.
        Backend.src6 = "";
        elegir(a, 5, () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.otraopcion), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Backend.src7 = "undefined";
        elegir(a, 6, () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.otraopcion), ShadowToast.getTextOfLatestToast());
        assertEquals(pagina, shadowOf(web(a)).getLastLoadData().data);
        // After the refused choices, Play still opens source 5, the last source that had content.
        a.findViewById(R.id.txtPlay).performClick();
        assertEquals(fuente(5), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void dosCambiosDeCapituloSeguidosMuestranElUltimo() throws Exception {
        vistaCapitulos a = abrir();
        TextView nombre = a.findViewById(R.id.NombreCap);
        // The stand-in answers one request at a time: the first tap is answered first.
        synchronized (servidor) {
            a.findViewById(R.id.backCap).performClick();
            // The 300 ms pause keeps the two taps apart, so the first request is sent before the
            // second.
            Thread.sleep(300);
            a.findViewById(R.id.backCap).performClick();
        }
        // Two taps back from chapter 11 end on 9. The preview must then be source 1 of chapter 9,
        // "/fuente/1/9/1/ver.html", not that of chapter 10.
        esperar(() -> "Capitulo 9".equals(nombre.getText().toString()));
        assertEquals(fuente(1).replace("/11/", "/9/"), shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void losErroresDeCargaMuestranElCodigoOElMensaje() throws Exception {
        Utilidades.urlServicios = "http://127.0.0.1:" + servidor.puerto() + "/nada/";
        vistaCapitulos a = Robolectric.buildActivity(vistaCapitulos.class, intento()).setup().get();
        assertEquals("404", toast());
        // On this screen the progress bar ends INVISIBLE, not GONE as on the vistacapitulos1
        // screen.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar1).getVisibility());

        ShadowToast.reset();
        Utilidades.urlServicios = sinServidor();
        vistaCapitulos b = Robolectric.buildActivity(vistaCapitulos.class, intento()).setup().get();
        assertTrue(toast().startsWith("Error:"));
        assertEquals(View.INVISIBLE, b.findViewById(R.id.progressBar1).getVisibility());
    }
}
