/*
 * Opens vistaAnime with an "animeid" extra against the local server and checks the INFORMACIÓN
 * tab, the favourite and finished toggles, and the rating dialog. abrirCargada waits until imgFav
 * is enabled, which failed loads leave disabled. Icons are compared by the drawable resource they
 * were created from, stars as a "1"/"0" string, and snackbars by searching the window's view tree
 * for their text. Toggles and votes change the server's favoritos, terminados and rating, and the
 * asserts read those back. Removing an anime from servidor.animes or pointing at /nada/ makes
 * requests fail.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import servidor.ServidorApi;

/** The anime screen as the lists open it: its header, the INFORMACIÓN tab, the toggles and the rating. */
public class VistaAnimeTest extends BaseApp {

    /**
     * Index i holds star i+1, which is why calificar taps ESTRELLAS[estrella - 1].
     */
    private static final int[] ESTRELLAS = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};

    private vistaAnime abrir(String id) {
        Intent intent = new Intent(app, vistaAnime.class).putExtra("animeid", id);
        return Robolectric.buildActivity(vistaAnime.class, intent).setup().get();
    }

    private vistaAnime abrirCargada(String id) {
        vistaAnime a = abrir(id);
        // The null check lets the wait begin before the view has been inflated.
        esperar(() -> a.findViewById(R.id.imgFav) != null && a.findViewById(R.id.imgFav).isEnabled());
        return a;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icono(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the image was set from, so the asserts
        // compare R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The five stars of the screen, "1" filled and "0" empty. */
    private static String estrellas(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : ESTRELLAS) {
            int res = icono(a, id);
            // Any other icon gives "?", so an unexpected drawable shows up in the compared string.
            s.append(res == R.drawable.ic_star ? "1" : res == R.drawable.ic_star_empty ? "0" : "?");
        }
        return s.toString();
    }

    private static boolean muestra(View v, String texto) {
        // Depth-first search for a TextView with exactly this text, which finds a Snackbar's
        // message without holding a reference to it.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (muestra(((ViewGroup) v).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void esperarSnackbar(Activity a, String texto) {
        esperar(() -> muestra(a.getWindow().getDecorView(), texto));
    }

    /** Opens the rating dialog, taps the given star (0: none) and sends. */
    private static void calificar(Activity a, int estrella) {
        a.findViewById(R.id.lyRating).performClick();
        // The latest dialog is the one the click on lyRating just opened.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // With 0 no star is tapped; the case that does this expects the vote 5.0 on the server.
        if (estrella != 0) {
            dialogo.findViewById(ESTRELLAS[estrella - 1]).performClick();
        }
        dialogo.findViewById(R.id.btnCerrar).performClick();
        assertFalse(dialogo.isShowing());
    }

    private String pelisCalificadas() {
        // Holds "1" after anime 1's vote is accepted, and null while no vote has been accepted.
        return app.getSharedPreferences("W-Anime+Pref", Context.MODE_PRIVATE).getString("Pelis", null);
    }

    @Test
    public void laCabeceraTraeElNombreDelServidorYHayDosPestanas() {
        vistaAnime a = abrir("2");
        CollapsingToolbarLayout cabecera = a.findViewById(R.id.ToolbarCool);
        // The title comes from the server's reply, so the wait is on its text.
        esperar(() -> "Jardín de Engranajes".equals(String.valueOf(cabecera.getTitle())));
        TabLayout pestanas = a.findViewById(R.id.tLanime);
        assertEquals(2, pestanas.getTabCount());
        assertEquals("INFORMACIÓN", pestanas.getTabAt(0).getText().toString());
        assertEquals("CAPITULOS", pestanas.getTabAt(1).getText().toString());
    }

    @Test
    public void conLaCabeceraGuardadaLasPestanasNoSeRepiten() {
        // With animeview true and nomAnime set, the header shows the saved name right after setup.
        // The tab count checks that the tabs are not added twice.
        Utilidades.animeview = true;
        Backend.nomAnime = "Jardín de Engranajes";
        vistaAnime a = abrir("2");
        assertEquals("Jardín de Engranajes", String.valueOf(((CollapsingToolbarLayout) a.findViewById(R.id.ToolbarCool)).getTitle()));
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tLanime)).getTabCount());
    }

    @Test
    public void salirAntesDeLasRespuestasNoRompeNada() throws Exception {
        // The stand-in answers only once the screen is closed; "99" gets estado 0 in both tabs.
        synchronized (servidor) {
            Intent intent = new Intent(app, vistaAnime.class).putExtra("animeid", "99");
            Robolectric.buildActivity(vistaAnime.class, intent).setup().pause().stop().destroy();
        }
        // The replies land after destroy; no toast means none was shown for the closed screen.
        correrUnRato();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void informacionMuestraLosDatosDelAnime() {
        servidor.anime("1").generos = "14,0,23,41,34,10";
        int vistas = 0;
        // The views figure is the sum of vistas over every episode of anime 1.
        for (ServidorApi.Capitulo c : servidor.anime("1").capitulos) {
            vistas += c.vistas;
        }
        vistaAnime a = abrirCargada("1");
        assertEquals("Faro de Medianoche", texto(a, R.id.nameAnimeDesc));
        assertEquals("Anime", texto(a, R.id.txtTDes));
        assertEquals(servidor.anime("1").descripcion, texto(a, R.id.SinopsisDesc));
        assertEquals("En Emision", texto(a, R.id.txtEst));
        assertEquals("Fantasia, Misterio, Sobrenatural, Drama", texto(a, R.id.txtGeneros));
        assertEquals(String.valueOf(vistas), texto(a, R.id.txtvisitas));
        // Votes 4 and 5, as the rating strings below show, average 4.5, which is shown as 5 with
        // all stars filled.
        assertEquals("(2) votos, promedio: 5 de 5.", texto(a, R.id.txtInfoRating));
        assertEquals("11111", estrellas(a));
        assertEquals("12", texto(a, R.id.txtNumCapDesc));
    }

    @Test
    public void animeTerminadoSinSinopsisRedondeaElPromedioHaciaArriba() {
        vistaAnime a = abrirCargada("4");
        assertEquals("Terminado", texto(a, R.id.txtEst));
        assertEquals("Sin información", texto(a, R.id.SinopsisDesc));
        assertEquals("(2) votos, promedio: 3 de 5.", texto(a, R.id.txtInfoRating));
        // Three filled stars match the rounded average of 3.
        assertEquals("11100", estrellas(a));
        assertEquals("3", texto(a, R.id.txtNumCapDesc));
    }

    @Test
    public void favoritoYTerminadoSeAlternanEnElServidor() {
        // Anime 1 starts as finished, so the first click on imgTerminado removes it.
        servidor.terminados.put(DISPOSITIVO, new java.util.LinkedHashSet<>(Set.of("1")));
        vistaAnime a = abrirCargada("1");
        assertEquals(R.drawable.ic_not_favorito, icono(a, R.id.imgFav));
        assertEquals(R.drawable.ic_terminado, icono(a, R.id.imgTerminado));

        // Each click flips the state on the server, and after the snackbar the icon follows; the
        // favourite goes add, then remove.
        a.findViewById(R.id.imgFav).performClick();
        esperarSnackbar(a, "Se agregó a favoritos");
        assertEquals(Set.of("1"), servidor.favoritos.get(DISPOSITIVO));
        assertEquals(R.drawable.ic_favorito, icono(a, R.id.imgFav));
        a.findViewById(R.id.imgFav).performClick();
        esperarSnackbar(a, "Se eliminó de favoritos");
        assertEquals(Set.of(), servidor.favoritos.get(DISPOSITIVO));
        assertEquals(R.drawable.ic_not_favorito, icono(a, R.id.imgFav));

        a.findViewById(R.id.imgTerminado).performClick();
        esperarSnackbar(a, "Se eliminó de terminados");
        assertEquals(Set.of(), servidor.terminados.get(DISPOSITIVO));
        assertEquals(R.drawable.ic_not_terminado, icono(a, R.id.imgTerminado));
        a.findViewById(R.id.imgTerminado).performClick();
        esperarSnackbar(a, "Se agregó a terminados");
        assertEquals(Set.of("1"), servidor.terminados.get(DISPOSITIVO));
        assertEquals(R.drawable.ic_terminado, icono(a, R.id.imgTerminado));
    }

    @Test
    public void losInterruptoresSoloCambianConEstado1() {
        vistaAnime a = abrirCargada("1");
        ServidorApi.Anime faro = servidor.anime("1");
        synchronized (servidor) {
            // Without anime 1 the toggle fails: the generic error toast shows and the icon stays.
            servidor.animes.remove(faro);
        }
        a.findViewById(R.id.imgFav).performClick();
        assertEquals("Ocurrio un error. Intenta de nuevo", toast());
        assertEquals(R.drawable.ic_not_favorito, icono(a, R.id.imgFav));

        synchronized (servidor) {
            servidor.animes.add(0, faro);
        }
        Utilidades.urlServicios = "http://127.0.0.1:" + servidor.puerto() + "/nada/";
        // The reset clears the earlier toast, so the next one read is the 404.
        ShadowToast.reset();
        a.findViewById(R.id.imgTerminado).performClick();
        assertEquals("404", toast());
        assertEquals(R.drawable.ic_not_terminado, icono(a, R.id.imgTerminado));
        // Neither failure created a set for this device on the server.
        assertNull(servidor.favoritos.get(DISPOSITIVO));
        assertNull(servidor.terminados.get(DISPOSITIVO));

        // Neither flag moved: the next clicks still add.
        Utilidades.urlServicios = servidor.urlServicios();
        a.findViewById(R.id.imgFav).performClick();
        esperarSnackbar(a, "Se agregó a favoritos");
        a.findViewById(R.id.imgTerminado).performClick();
        esperarSnackbar(a, "Se agregó a terminados");
        assertEquals(Set.of("1"), servidor.favoritos.get(DISPOSITIVO));
        assertEquals(Set.of("1"), servidor.terminados.get(DISPOSITIVO));
        assertEquals(R.drawable.ic_favorito, icono(a, R.id.imgFav));
        assertEquals(R.drawable.ic_terminado, icono(a, R.id.imgTerminado));
    }

    @Test
    public void calificarEnviaElVotoRecalculaYSoloUnaVez() {
        vistaAnime a = abrirCargada("1");
        // Vote 1 joins 4 and 5, and three votes averaging 3.33 show as 3 with three stars. Anime 1
        // is also recorded as rated on the device.
        calificar(a, 1);
        assertEquals("Se registró tu calificación", toast());
        assertEquals("4,5,1.0", servidor.anime("1").rating);
        assertEquals("(3) votos, promedio: 3 de 5.", texto(a, R.id.txtInfoRating));
        assertEquals("11100", estrellas(a));
        assertEquals("1", pelisCalificadas());

        ShadowToast.reset();
        // The second vote is refused on the device. The two correr calls let any request that went
        // out land, and the rating stays the same.
        calificar(a, 4);
        assertEquals("Ya calificaste este anime", ShadowToast.getTextOfLatestToast());
        correr();
        correr();
        assertEquals("4,5,1.0", servidor.anime("1").rating);
        assertEquals("(3) votos, promedio: 3 de 5.", texto(a, R.id.txtInfoRating));
        assertEquals("1", pelisCalificadas());
    }

    @Test
    public void calificacionRechazadaNoCuentaYSinEstrellaValeCinco() {
        vistaAnime a = abrirCargada("1");
        ServidorApi.Anime faro = servidor.anime("1");
        synchronized (servidor) {
            servidor.animes.remove(faro);
        }
        // Without anime 1 the vote is rejected: the count stays at 2 and nothing is recorded as
        // rated, so a later vote is still allowed.
        calificar(a, 1);
        assertEquals("Ocurrió un error al registrar la calificación", toast());
        assertEquals("(2) votos, promedio: 5 de 5.", texto(a, R.id.txtInfoRating));
        assertEquals("11111", estrellas(a));
        assertNull(pelisCalificadas());

        synchronized (servidor) {
            servidor.animes.add(0, faro);
        }
        ShadowToast.reset();
        // With no star tapped the vote sent is 5.0; 4, 5 and 5 average 4.67, still shown as 5.
        calificar(a, 0);
        assertEquals("Se registró tu calificación", toast());
        assertEquals("4,5,5.0", faro.rating);
        assertEquals("(3) votos, promedio: 5 de 5.", texto(a, R.id.txtInfoRating));
    }

    @Test
    public void respuestasFallidasLoAvisanEnCadaParteYNoHabilitanLosInterruptores() throws Exception {
        Utilidades.urlServicios = "http://127.0.0.1:" + servidor.puerto() + "/nada/";
        vistaAnime a = abrir("1");
        // Each opening shows three toasts; here the latest is the bare code 404 and the toggles
        // stay disabled.
        esperar(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("404"));
        assertEquals("404", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.imgFav).isEnabled());
        assertFalse(a.findViewById(R.id.imgTerminado).isEnabled());

        ShadowToast.reset();
        // A connection failure instead shows a text starting "W-Anime Error:".
        Utilidades.urlServicios = sinServidor();
        a = abrir("1");
        esperar(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("W-Anime Error:"));
        assertFalse(a.findViewById(R.id.imgFav).isEnabled());

        ShadowToast.reset();
        Utilidades.urlServicios = servidor.urlServicios();
        // Id 99 gets estado 0, so the last toast is "Sin información" and the name stays empty.
        a = abrir("99");
        esperar(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Sin información", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.imgFav).isEnabled());
        assertEquals("", texto(a, R.id.nameAnimeDesc));
    }
}
