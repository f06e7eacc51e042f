/*
 * Checks MainActivity against the test server: the starting section and drawer switching, the
 * start dialog shown only once, and search results opening vistaAnime. abrir runs the activity
 * through create, start and resume with a plain intent, as splash would. buscarVista walks the
 * view tree to reach the SearchView that the menu item creates.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.ui.Emision.EmisionFragment;
import com.belmevel.belmevel.ui.Ultimos.UltimosFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends BaseApp {

    /** MainActivity as splash starts it. */
    private MainActivity abrir() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /**
     * Depth-first, checking v itself first and then each child in order. Returns the first match,
     * or null if none is found.
     */
    private static <T> T buscarVista(View v, Class<T> clase) {
        if (clase.isInstance(v)) {
            return clase.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = buscarVista(g.getChildAt(i), clase);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void empiezaEnUltimosYElMenuCambiaLaSeccionYElTitulo() {
        // Últimos' random anime fixed on one with a description (the test below covers the rest).
        servidor.aleatorio = new java.util.Random() {
            @Override
            public int nextInt(int limite) {
                return 0;
            }
        };
        MainActivity actividad = abrir();
        assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof UltimosFragment);
        assertEquals("Últimos", actividad.getTitle().toString());

        NavigationView menu = actividad.findViewById(R.id.nav_view);
        // Fires the listener as a tap would. commit is asynchronous, so the test waits for the new
        // fragment before reading the title.
        menu.getMenu().performIdentifierAction(R.id.nav_emision, 0);
        esperar(() -> actividad.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof EmisionFragment);
        assertEquals("Emisión", actividad.getTitle().toString());
    }

    @Test
    public void elMensajeDeInicioSeMuestraUnaSolaVezEnUnDialogo() {
        Utilidades.titulomensajeInicio = "Aviso";
        Utilidades.mensajeInicio = "Catálogo de prueba";
        abrir();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Aviso", ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Catálogo de prueba", ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());

        // This second activity finds mensajeInicio already null, so the count of shown dialogs
        // stays at 1.
        abrir();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laBusquedaHallaUnAnimePorParteDelNombreSinMirarMayusculasYLoAbre() {
        // The search reads listaFullAnimes, so it is filled from the server first. The load runs
        // in the background, hence the wait until its size matches the server's list.
        new Utilidades.LlenaListaAnimesFullAnimes().execute();
        esperar(() -> Utilidades.listaFullAnimes.size() == servidor.animes.size());
        MainActivity actividad = abrir();
        // The search icon in the action bar opens the SearchView.
        actividad.findViewById(R.id.action_search).performClick();
        SearchView busqueda = buscarVista(actividad.getWindow().getDecorView(), SearchView.class);
        // Even without submitting, setQuery triggers onQueryTextChange, so buscar runs at once.
        // That is why the hidden container can be checked before waiting for rows.
        busqueda.setQuery("TETERA", false);

        RecyclerView resultados = actividad.findViewById(R.id.rvBusqueda);
        assertEquals(View.GONE, actividad.findViewById(R.id.contenedor).getVisibility());
        esperar(() -> resultados.getChildCount() > 0);
        assertEquals(1, resultados.getAdapter().getItemCount());
        assertEquals("La Tetera del Zorro", ((TextView) resultados.getChildAt(0).findViewById(R.id.nombre)).getText().toString());
        resultados.getChildAt(0).performClick();
        Intent ficha = shadowOf(actividad).getNextStartedActivity();
        assertEquals(vistaAnime.class.getName(), ficha.getComponent().getClassName());
        assertEquals("3", ficha.getStringExtra("animeid"));

        // An empty query takes buscar's early return, which restores the container and hides the
        // grid.
        busqueda.setQuery("", false);
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.contenedor).getVisibility());
        assertEquals(View.GONE, resultados.getVisibility());
    }
}
