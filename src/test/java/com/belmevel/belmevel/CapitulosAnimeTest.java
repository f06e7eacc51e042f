/*
 * Opens vistaAnime against the test server and checks how chapters are split into range groups,
 * and that a chapter opens vistacapitulos1. abrirCapitulos builds the activity, selects the second
 * tab and waits for the chapter list and its adapter. grupos reduces the groups to "title:count".
 * recortar and alargar edit the server's chapter list for an anime before the screen opens, so the
 * next request returns the new count.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.clases.ProductAdapter;
import com.google.android.material.tabs.TabLayout;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import servidor.ServidorApi;

/** The CAPITULOS tab of the anime screen: chapters in expandable groups, and a chapter opens its page. */
public class CapitulosAnimeTest extends BaseApp {

    private vistaAnime actividad;

    private RecyclerView abrirCapitulos(String id) {
        Intent intent = new Intent(app, vistaAnime.class).putExtra("animeid", id);
        actividad = Robolectric.buildActivity(vistaAnime.class, intent).setup().get();
        TabLayout pestanas = actividad.findViewById(R.id.tLanime);
        // Tab 1 is CAPITULOS. Its list exists only once that page is created and its adapter is
        // set only after the answer, hence the two-part wait.
        pestanas.getTabAt(1).select();
        esperar(() -> actividad.findViewById(R.id.rvCaps) != null
                && ((RecyclerView) actividad.findViewById(R.id.rvCaps)).getAdapter() != null);
        return actividad.findViewById(R.id.rvCaps);
    }

    /** "title:rows" of each group, in order. */
    private static List<String> grupos(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        for (ExpandableGroup g : ((ProductAdapter) rv.getAdapter()).getGroups()) {
            l.add(g.getTitle() + ":" + g.getItemCount());
        }
        return l;
    }

    /**
     * Gives the list a fixed 1000 by 20000 size so that every row these tests read is laid out and
     * has a view holder; otherwise findViewHolderForAdapterPosition could return null.
     */
    private static void maquetar(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        correr();
    }

    private void recortar(String id, int capitulos) {
        synchronized (servidor) {
            List<ServidorApi.Capitulo> caps = servidor.anime(id).capitulos;
            // Keeps only the first n entries. For example, n = 99 leaves 99 chapters.
            caps.subList(capitulos, caps.size()).clear();
        }
    }

    @Test
    public void losCapitulosSeAgrupanYUnoAbreSuPagina() {
        RecyclerView rv = abrirCapitulos("3");
        // With 120 chapters the first group holds 49 because it starts at 1, the next holds 50,
        // and the remaining 21 fall in 100-149.
        assertEquals(List.of("Cap 1-49:49", "Cap 50-99:50", "Cap 100-149:21"), grupos(rv));

        maquetar(rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        View grupo = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cap 1-49", ((TextView) grupo.findViewById(R.id.txtTitulo)).getText().toString());
        grupo.performClick();
        maquetar(rv);
        // Expanding the first group inserts its 49 chapter rows below the 3 headers, giving 52
        // items.
        assertEquals(3 + 49, rv.getAdapter().getItemCount());

        // Position 0 is the group header, so positions 1 to 49 are chapters 1 to 49 and position
        // 12 is chapter 12.
        View fila = rv.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("Capitulo 12", ((TextView) fila.findViewById(R.id.txtCapDes)).getText().toString());
        fila.performClick();
        Intent abierto = shadowOf(actividad).getNextStartedActivity();
        assertEquals(vistacapitulos1.class.getName(), abierto.getComponent().getClassName());
        // The chapter text loses its first 8 characters ("Capitulo"), the space stays.
        assertEquals(" 12", abierto.getStringExtra("idCap"));
        assertEquals("3", abierto.getStringExtra("animeid"));
        assertEquals("animename", abierto.getStringExtra("AnimeName"));
    }

    @Test
    public void losBordesDe49Y99CierranElGrupoSinAbrirOtroYSinCapitulosNoHayGrupos() {
        recortar("3", 99);
        // 99 chapters fill the second group exactly without opening an empty third group; 49 leave
        // only the first group, and 0 leave no groups at all.
        assertEquals(List.of("Cap 1-49:49", "Cap 50-99:50"), grupos(abrirCapitulos("3")));

        recortar("3", 49);
        assertEquals(List.of("Cap 1-49:49"), grupos(abrirCapitulos("3")));

        recortar("3", 0);
        assertEquals(List.of(), grupos(abrirCapitulos("3")));
    }

    @Test
    public void pasadoElCapitulo1099LosGruposSiguenDe50() {
        alargar("3", 1120);
        List<String> g = grupos(abrirCapitulos("3"));
        // 1120 chapters give 1-49, then 21 groups of 50 up to 1050-1099, then 1100-1149 holding
        // chapters 1100 to 1120, which is 21. That makes 23 groups, and the last is at index 22.
        assertEquals(23, g.size());
        assertEquals("Cap 1100-1149:21", g.get(22));

        alargar("3", 1160);
        g = grupos(abrirCapitulos("3"));
        assertEquals(List.of("Cap 1050-1099:50", "Cap 1100-1149:50", "Cap 1150-1199:11"), g.subList(21, 24));
    }

    private void alargar(String id, int capitulos) {
        synchronized (servidor) {
            List<ServidorApi.Capitulo> caps = servidor.anime(id).capitulos;
            // Numbering continues from the current size, so the list stays consecutive; ids take
            // the form "x" plus the number.
            for (int n = caps.size() + 1; n <= capitulos; n++) {
                ServidorApi.Capitulo c = new ServidorApi.Capitulo();
                c.id = "x" + n;
                c.numero = n;
                caps.add(c);
            }
        }
    }
}
