/*
 * Drives MainActivity's Últimos, Emisión, Favoritos and Política sections against the local HTTP
 * server reached through Utilidades.urlServicios. Each test opens the activity with abrir, which
 * switches section through the navigation menu. It then waits on a condition over the views, reads
 * rows with textos and checks taps with tocar, which returns the intent the tap started. Server
 * data is changed inside synchronized (servidor) blocks, and tests that hold that lock across UI
 * actions keep the replies back until it is released, to order or delay them. Failure cases point
 * urlServicios at a bad path or sinServidor(), or clear the active network through Robolectric's
 * ConnectivityManager shadow.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.mainAnimes;
import com.belmevel.belmevel.ui.Emision.adaptervistaEmision;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import servidor.ServidorApi;

public class SeccionesTest extends BaseApp {

    /**
     * MainActivity as splash opens it, switched to the section when it is not Últimos. Últimos'
     * random anime is then fixed on one with a description (see MainActivityTest for the empty one).
     */
    private MainActivity abrir(int seccion) {
        // Only the other sections get a fixed pick here; an Últimos test calls aleatorio itself
        // before opening, as the empty-description case does with 3.
        if (seccion != R.id.nav_ultimos) {
            aleatorio(0);
        }
        // setup() brings the activity to resumed, and Últimos is what it shows first, so the pick
        // has to be fixed before this line for the first load to use it.
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (seccion != R.id.nav_ultimos) {
            ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(seccion, 0);
            correr();
        }
        return actividad;
    }

    /** The stand-in's random pick, fixed on the anime at this position of its list. */
    private void aleatorio(int posicion) {
        // Any call to nextInt(n) returns posicion whatever n is. With 0 the pick is "Faro de
        // Medianoche", id "1", and with 3 it is "Ecos del Valle Helado".
        servidor.aleatorio = new Random() {
            @Override
            public int nextInt(int limite) {
                return posicion;
            }
        };
    }

    /** Lays the list out tall enough for every row and gives the text of view id in each. */
    private static List<String> textos(RecyclerView lista, int id) {
        // An EXACTLY spec of 1000 by 5000 px gives the RecyclerView a fixed size, so layout binds
        // rows without a real window. Only rows that fit in those 5000 px become children.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 5000);
        List<String> textos = new ArrayList<>();
        // Children come in layout order, so index i is the i-th row from the top, the same index
        // tocar is given below.
        for (int i = 0; i < lista.getChildCount(); i++) {
            textos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        }
        return textos;
    }

    private static Intent tocar(MainActivity actividad, View vista, Class<?> destino) {
        vista.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so two taps in a row
        // each read their own intent.
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(destino.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ultimosMuestraElAleatorioYLosEpisodiosDeHoyYAyer() {
        aleatorio(0);
        MainActivity actividad = abrir(R.id.nav_ultimos);
        TextView nombre = actividad.findViewById(R.id.txtNomAnime);
        ImageView imagen = actividad.findViewById(R.id.animeAleatorio);
        RecyclerView episodios = actividad.findViewById(R.id.recientesHoy);
        // The three conditions settle at different times: the name and the image come from the
        // random anime, and the adapter from the recent episodes.
        esperar(() -> nombre.getText().length() > 0 && episodios.getAdapter() != null && imagen.getDrawable() != null);

        assertEquals("Faro de Medianoche", nombre.getText().toString());
        // The description is cut to its first 200 characters and followed by "...", so this
        // expectation needs anime 1's text to be longer than 200 characters.
        assertEquals(servidor.anime("1").descripcion.substring(0, 200) + "...",
                ((TextView) actividad.findViewById(R.id.txtDescripcionAnime)).getText().toString());
        // Three episodes, one each from anime 1 to 3. Row 2 is La Tetera del Zorro, episode 120,
        // which is tapped below.
        assertEquals(List.of("Faro de Medianoche", "Jardín de Engranajes", "La Tetera del Zorro"), textos(episodios, R.id.txtANombre));
        assertEquals(List.of("Episodio 12", "Episodio 24", "Episodio 120"), textos(episodios, R.id.txtCapRec));

        // Tapping the name opens the anime screen of the random pick: position 0 gives id 1.
        assertEquals("1", tocar(actividad, nombre, vistaAnime.class).getStringExtra("animeid"));
        // Row 2 carries its anime id, the episode number and the anime name as extras.
        Intent episodio = tocar(actividad, episodios.getChildAt(2), vistacapitulos1.class);
        assertEquals("3", episodio.getStringExtra("animeid"));
        assertEquals("120", episodio.getStringExtra("idCap"));
        assertEquals("La Tetera del Zorro", episodio.getStringExtra("AnimeName"));
    }

    @Test
    public void ultimosTrasUnaRecargaFallidaOVaciaSusFilasAbrenLoQueMuestran() throws Exception {
        MainActivity actividad = abrir(R.id.nav_ultimos);
        RecyclerView episodios = actividad.findViewById(R.id.recientesHoy);
        esperar(() -> episodios.getAdapter() != null);

        // With sinServidor() the reload fails and toasts an error, while the rows loaded earlier
        // stay on screen.
        Utilidades.urlServicios = sinServidor();
        actividad.findViewById(R.id.reloadRecientes).performClick();
        assertTrue(toast().contains("Error:"));
        // Called only for its layout pass, so row 2 exists as a child before it is tapped.
        textos(episodios, R.id.txtANombre);
        assertEquals("3", tocar(actividad, episodios.getChildAt(2), vistacapitulos1.class).getStringExtra("animeid"));

        Utilidades.urlServicios = servidor.urlServicios();
        synchronized (servidor) {
            // Moving every episode two days back leaves none recent, so the next reload succeeds
            // but comes back empty.
            servidor.animes.forEach(a -> a.capitulos.forEach(c -> c.agregado = c.agregado.minusDays(2)));
        }
        actividad.findViewById(R.id.reloadRecientes).performClick();
        // The empty reply shows its toast but keeps the previous rows, and their taps still carry
        // the episode shown.
        esperarToast(actividad.getString(R.string.noexistenrecientes));
        assertEquals(List.of("Faro de Medianoche", "Jardín de Engranajes", "La Tetera del Zorro"), textos(episodios, R.id.txtANombre));
        assertEquals("120", tocar(actividad, episodios.getChildAt(2), vistacapitulos1.class).getStringExtra("idCap"));
    }

    @Test
    public void ultimosSinRedMuestraLaRecargaQueLuegoCargaLosEpisodios() {
        ConnectivityManager conexiones = app.getSystemService(ConnectivityManager.class);
        // The connected NetworkInfo is kept so it can be restored after the offline start.
        NetworkInfo conectada = conexiones.getActiveNetworkInfo();
        ShadowConnectivityManager red = shadowOf(conexiones);
        // With no active network the section toasts noconexion and shows its reload icon.
        red.setActiveNetworkInfo(null);
        MainActivity actividad = abrir(R.id.nav_ultimos);
        assertEquals(actividad.getString(R.string.noconexion), toast());
        View recarga = actividad.findViewById(R.id.reloadRecientes);
        assertEquals(View.VISIBLE, recarga.getVisibility());

        red.setActiveNetworkInfo(conectada);
        recarga.performClick();
        RecyclerView episodios = actividad.findViewById(R.id.recientesHoy);
        esperar(() -> episodios.getAdapter() != null);
        // Three rows, the same episodes the connected start shows.
        assertEquals(3, episodios.getAdapter().getItemCount());
    }

    @Test
    public void ultimosConDescripcionVaciaMuestraSinInformacion() {
        // Position 3 is the anime whose description is empty.
        aleatorio(3);
        MainActivity actividad = abrir(R.id.nav_ultimos);
        TextView nombre = actividad.findViewById(R.id.txtNomAnime);
        esperar(() -> nombre.getText().length() > 0);
        assertEquals("Ecos del Valle Helado", nombre.getText().toString());
        assertEquals(actividad.getString(R.string.sininformacion),
                ((TextView) actividad.findViewById(R.id.txtDescripcionAnime)).getText().toString());
    }

    @Test
    public void unaRespuestaNo2xxMuestraSuCodigo() {
        // Under /nada/ the server answers 404, which the app shows as the bare code.
        Utilidades.urlServicios = "http://127.0.0.1:" + servidor.puerto() + "/nada/";
        MainActivity actividad = abrir(R.id.nav_ultimos);
        // The random anime is asked twice and the episodes once: each shows the code, and only the
        // code; the loading state ends, so the reload icon is there to retry.
        esperar(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("404", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, actividad.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.reloadRecientes).getVisibility());
    }

    @Test
    public void unFalloDeRedMuestraElErrorYQuitaLaCarga() throws Exception {
        Utilidades.urlServicios = sinServidor();
        MainActivity actividad = abrir(R.id.nav_ultimos);
        View carga = actividad.findViewById(R.id.progressBar);
        // The progress bar going to GONE marks the failed request as handled, and only then is the
        // toast read.
        esperar(() -> carga.getVisibility() == View.GONE);
        assertTrue(toast().contains("Error:"));
    }

    @Test
    public void emisionMuestraSoloLosQueSeEmitenRecargaYAbreElAnime() {
        MainActivity actividad = abrir(R.id.nav_emision);
        RecyclerView rejilla = actividad.findViewById(R.id.rvEmision);
        esperar(() -> rejilla.getAdapter() != null);
        // Only the two animes with estatus "1" are listed, in the server's order.
        assertEquals(List.of("Faro de Medianoche", "La Tetera del Zorro"), textos(rejilla, R.id.nombre));

        synchronized (servidor) {
            // With anime 2 set to "1", the reload lists three animes with Jardín de Engranajes in
            // the middle.
            servidor.anime("2").estatus = "1";
        }
        actividad.findViewById(R.id.reloadEmision).performClick();
        esperar(() -> rejilla.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Faro de Medianoche", "Jardín de Engranajes", "La Tetera del Zorro"), textos(rejilla, R.id.nombre));
        // Cell 1 is now Jardín de Engranajes, id 2.
        assertEquals("2", tocar(actividad, rejilla.getChildAt(1), vistaAnime.class).getStringExtra("animeid"));
    }

    @Test
    public void emisionSinRedMuestraLaRecargaQueLuegoCargaLaRejilla() {
        ConnectivityManager conexiones = app.getSystemService(ConnectivityManager.class);
        NetworkInfo conectada = conexiones.getActiveNetworkInfo();
        shadowOf(conexiones).setActiveNetworkInfo(null);
        MainActivity actividad = abrir(R.id.nav_emision);
        View recarga = actividad.findViewById(R.id.reloadEmision);
        assertEquals(View.VISIBLE, recarga.getVisibility());
        // Offline no loading bar is left showing, only the reload icon.
        assertEquals(View.GONE, actividad.findViewById(R.id.progressBar).getVisibility());

        shadowOf(conexiones).setActiveNetworkInfo(conectada);
        recarga.performClick();
        RecyclerView rejilla = actividad.findViewById(R.id.rvEmision);
        esperar(() -> rejilla.getAdapter() != null);
        // Two cells, as in the connected grid.
        assertEquals(2, rejilla.getAdapter().getItemCount());
    }

    @Test
    public void unaCeldaSinImagenNoGuardaLaDeOtroAnime() {
        String imagen = "http://127.0.0.1:" + servidor.puerto() + "/img/1.png";
        // The second anime has an empty image URL, while the first points at an image the server
        // holds.
        adaptervistaEmision adaptador = new adaptervistaEmision(List.of(
                new mainAnimes("1", "Faro de Medianoche", "", "", "", "", "1", "", "", imagen),
                new mainAnimes("4", "Ecos del Valle Helado", "", "", "", "", "2", "", "", "")));
        // A bare FrameLayout is enough as the parent to inflate a cell.
        adaptervistaEmision.AnimeViewHolder celda = adaptador.onCreateViewHolder(new FrameLayout(app), 0);
        adaptador.onBindViewHolder(celda, 0);
        esperar(() -> celda.imagen.getDrawable() != null);
        // Rebinding the same holder, as recycling does, must not leave the first anime's picture
        // in the cell.
        adaptador.onBindViewHolder(celda, 1);
        assertNull(celda.imagen.getDrawable());
    }

    @Test
    public void emisionTrasUnaRecargaFallidaSusCeldasAbrenElAnime() throws Exception {
        MainActivity actividad = abrir(R.id.nav_emision);
        RecyclerView rejilla = actividad.findViewById(R.id.rvEmision);
        esperar(() -> rejilla.getAdapter() != null);
        Utilidades.urlServicios = sinServidor();
        actividad.findViewById(R.id.reloadEmision).performClick();
        assertTrue(toast().contains("Error:"));
        // The grid keeps the two cells of the first load; cell 1 is La Tetera del Zorro, id 3.
        assertEquals(List.of("Faro de Medianoche", "La Tetera del Zorro"), textos(rejilla, R.id.nombre));
        assertEquals("3", tocar(actividad, rejilla.getChildAt(1), vistaAnime.class).getStringExtra("animeid"));
    }

    @Test
    public void favoritosMuestraLosDelDispositivoYLuegoLosTerminados() {
        synchronized (servidor) {
            // LinkedHashSet keeps the order 5 then 2, the order the grid shows. The other device's
            // "1" must not appear.
            servidor.favoritos.put(DISPOSITIVO, new LinkedHashSet<>(List.of("5", "2")));
            servidor.favoritos.put("otro-dispositivo", new LinkedHashSet<>(List.of("1")));
            servidor.terminados.put(DISPOSITIVO, new LinkedHashSet<>(List.of("4")));
        }
        MainActivity actividad = abrir(R.id.nav_favoritos);
        RecyclerView rejilla = actividad.findViewById(R.id.rvFavoritos);
        // A non-zero count marks that the favourites reply has filled the grid.
        esperar(() -> rejilla.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Cartero de las Estrellas", "Jardín de Engranajes"), textos(rejilla, R.id.nombre));

        TabLayout pestanas = actividad.findViewById(R.id.tabFavoritos);
        assertEquals("TERMINADOS", pestanas.getTabAt(1).getText().toString());
        // Selecting TERMINADOS replaces the grid's contents with its one anime.
        pestanas.getTabAt(1).select();
        esperar(() -> rejilla.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Ecos del Valle Helado"), textos(rejilla, R.id.nombre));
        assertEquals("4", tocar(actividad, rejilla.getChildAt(0), vistaAnime.class).getStringExtra("animeid"));
    }

    @Test
    public void favoritosMuestraSoloLaPestanaElegidaAunqueLaAnteriorNoHayaRespondido() throws Exception {
        synchronized (servidor) {
            servidor.favoritos.put(DISPOSITIVO, new LinkedHashSet<>(List.of("5", "2")));
            servidor.terminados.put(DISPOSITIVO, new LinkedHashSet<>(List.of("4")));
        }
        MainActivity actividad = abrir(R.id.nav_favoritos);
        RecyclerView rejilla = actividad.findViewById(R.id.rvFavoritos);
        esperar(() -> rejilla.getAdapter().getItemCount() == 2);
        TabLayout pestanas = actividad.findViewById(R.id.tabFavoritos);
        // The stand-in answers one request at a time: TERMINADOS is answered first.
        synchronized (servidor) {
            // Tab 1's request is sent first, and after 300 ms tab 0's. The grid has to end with
            // the FAVORITOS rows even though TERMINADOS replies first.
            pestanas.getTabAt(1).select();
            Thread.sleep(300);
            pestanas.getTabAt(0).select();
        }
        // Waiting for a visible grid with at least two rows lets both replies land; the names then
        // show which list stayed.
        esperar(() -> rejilla.getVisibility() == View.VISIBLE && rejilla.getAdapter().getItemCount() >= 2);
        assertEquals(List.of("Cartero de las Estrellas", "Jardín de Engranajes"), textos(rejilla, R.id.nombre));
    }

    @Test
    public void salirDeUnaSeccionAntesDeSuRespuestaNoRompeNada() throws Exception {
        synchronized (servidor) {
            // With every anime set to "2", the Emisión reply is empty.
            servidor.animes.forEach(a -> a.estatus = "2");
        }
        MainActivity actividad = abrir(R.id.nav_ultimos);
        esperar(() -> ((RecyclerView) actividad.findViewById(R.id.recientesHoy)).getAdapter() != null);
        Menu menu = ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu();
        // Nothing is answered until the last section is on screen; none of the others has data.
        synchronized (servidor) {
            menu.performIdentifierAction(R.id.nav_emision, 0);
            correr();
            menu.performIdentifierAction(R.id.nav_favoritos, 0);
            correr();
            ((TabLayout) actividad.findViewById(R.id.tabFavoritos)).getTabAt(1).select();
            menu.performIdentifierAction(R.id.nav_politica, 0);
            correr();
        }
        // correrUnRato lets the held replies come in after their sections are gone. The title
        // still being Política shows none of them took the screen back.
        correrUnRato();
        assertEquals(actividad.getString(R.string.menu_politica), actividad.getTitle().toString());
    }

    @Test
    public void sinDatosCadaSeccionLoAvisa() {
        aleatorio(0);
        synchronized (servidor) {
            for (ServidorApi.Anime anime : servidor.animes) {
                anime.estatus = "2";
                // No anime airing and no recent episode, so Últimos and Emisión have nothing to
                // list.
                anime.capitulos.forEach(c -> c.agregado = c.agregado.minusDays(2));
            }
        }
        MainActivity actividad = abrir(R.id.nav_ultimos);
        esperarToast(actividad.getString(R.string.noexistenrecientes));
        // Waiting for the random anime's name lets Últimos finish its loading before the switch.
        esperar(() -> ((TextView) actividad.findViewById(R.id.txtNomAnime)).getText().length() > 0);
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_emision, 0);
        // Emisión's empty toast is a literal text, not a string resource.
        esperarToast("No se encontraron Registros");
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favoritos, 0);
        esperarToast(actividad.getString(R.string.noexistendatos));
    }

    private static void esperarToast(String texto) {
        // Only the latest toast is compared, so a match that is followed by another toast before a
        // check is missed.
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void politicaCargaLaUrlDeLaPoliticaYNoSigueEnlaces() {
        Utilidades.urlPolitica = "http://127.0.0.1:" + servidor.puerto() + "/politica.html";
        MainActivity actividad = abrir(R.id.nav_politica);
        WebView web = actividad.findViewById(R.id.webPolitica);
        // The page comes from Utilidades.urlPolitica as set above.
        assertEquals(Utilidades.urlPolitica, shadowOf(web).getLastLoadedUrl());
        // A return of true means the WebView does not load the tapped link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/otra.html"));
    }
}
