/*
 * Robolectric tests of the vistacapitulos1 chapter screen: which source buttons it shows, moving
 * between chapters, marking a chapter as watched, reporting an error, opening the web player and
 * showing load errors. Each test opens the screen through abrir, which fills the static Backend
 * fields before the activity is built and then waits for the nxtCap button to appear. Watched
 * marks and reports are then checked on the servidor object, and the screen's own state is read
 * through its views, toasts, snackbars and dialogs.
 */
package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevel.belmevel.Activitys.reproductor;
import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import servidor.ServidorApi;

public class VistaCapitulos1Test extends BaseApp {

    /**
     * The array order matters: visibles writes n + 1 for BOTONES[n], so button btnOPk always
     * stands for digit k.
     */
    private static final int[] BOTONES = {R.id.btnOP1, R.id.btnOP2, R.id.btnOP3, R.id.btnOP4, R.id.btnOP5,
            R.id.btnOP6, R.id.btnOP7, R.id.btnOP8, R.id.btnOP9};

    /** Opens the chapter screen as the callers do and waits for its controls. */
    private vistacapitulos1 abrir(String anime, String cap, int numCapis) {
        // Backend fields are static and shared by every test, so each opening sets all three again
        // and no value carries over from an earlier test.
        Backend.numCapis = numCapis;
        // If servidor has no such anime, the name falls back to "" instead of failing on null.
        Backend.nomAnime = servidor.anime(anime) == null ? "" : servidor.anime(anime).nombre;
        Backend.capAct = cap;
        Intent i = new Intent(app, vistacapitulos1.class)
                .putExtra("animeid", anime).putExtra("idCap", cap).putExtra("AnimeName", Backend.nomAnime);
        vistacapitulos1 a = Robolectric.buildActivity(vistacapitulos1.class, i).setup().get();
        // The condition passed to esperar is the nxtCap button turning visible, which marks the
        // screen as loaded. Assertions come only after it.
        esperar(() -> a.findViewById(R.id.nxtCap).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String nombre(Activity a) {
        return ((TextView) a.findViewById(R.id.NombreCap)).getText().toString();
    }

    private static String visibles(Activity a) {
        StringBuilder s = new StringBuilder();
        // Builds one digit for each visible button, in order. For example, with buttons 6 and 9
        // hidden the result is "1234578". When no button shows, it is "".
        for (int n = 0; n < 9; n++) {
            if (a.findViewById(BOTONES[n]).getVisibility() == View.VISIBLE) s.append(n + 1);
        }
        return s.toString();
    }

    /**
     * Searches depth-first and returns the first view in child order whose id matches and which is
     * a TextView. Otherwise it returns null.
     */
    private static TextView buscarTexto(View v, int id) {
        if (v.getId() == id && v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = buscarTexto(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String snackbar(Activity a) {
        // Gives null while no snackbar is on screen, so callers can wait for a non-null value.
        TextView t = buscarTexto(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static int icono(Activity a) {
        // getCreatedFromResId gives the drawable resource the icon was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.btnVistos)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void muestraLasFuentesYNavegaEntreCapitulos() {
        vistacapitulos1 a = abrir("1", "11", 12);
        assertEquals("Capitulo 11", nombre(a));
        // Chapter 11 of anime 1 shows every source but 6 and 9.
        assertEquals("1234578", visibles(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRecomendado).getVisibility());
        assertEquals("Faro de Medianoche", ((TextView) a.findViewById(R.id.animeDescName)).getText().toString());

        a.findViewById(R.id.nxtCap).performClick();
        // Waits for both the new name and nxtCap, the same readiness sign that abrir uses.
        esperar(() -> nombre(a).equals("Capitulo 12") && a.findViewById(R.id.nxtCap).getVisibility() == View.VISIBLE);
        // Chapter 12 has fewer sources: 1, 5, 6 and 9 are hidden.
        assertEquals("23478", visibles(a));

        a.findViewById(R.id.backCap).performClick();
        esperar(() -> nombre(a).equals("Capitulo 11"));
        assertEquals("1234578", visibles(a));

        a.findViewById(R.id.animeDescName).performClick();
        // getNextStartedActivity gives the intent the click launched, so its target and extras can
        // be checked.
        Intent anime = shadowOf(a).getNextStartedActivity();
        assertEquals(vistaAnime.class.getName(), anime.getComponent().getClassName());
        assertEquals("1", anime.getStringExtra("animeid"));
    }

    @Test
    public void enLosExtremosSoloAvisaYSinMp4NiCapituloOcultaLoQueFalta() {
        // With a single chapter, chapter 1 is both the first and the last. Both taps only show a
        // toast, and the name stays "Capitulo 1".
        vistacapitulos1 a = abrir("5", "1", 1);
        a.findViewById(R.id.backCap).performClick();
        assertEquals(app.getString(R.string.primerCapitulo), toast());
        // The reset clears the first toast, so the next check reads only the toast from the second
        // tap.
        ShadowToast.reset();
        a.findViewById(R.id.nxtCap).performClick();
        assertEquals(app.getString(R.string.ultimoCapitulo), toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnOP1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Capitulo 1", nombre(a));

        // Chapter 2 of anime 4 lacks sources 1, 3, 6 and 7, and btnRecomendado is hidden.
        vistacapitulos1 sinMp4 = abrir("4", "2", 3);
        assertEquals("24589", visibles(sinMp4));
        assertEquals(View.GONE, sinMp4.findViewById(R.id.btnRecomendado).getVisibility());

        ShadowToast.reset();
        // Chapter 9 is past the 3 chapters. The name is still shown, but the screen warns
        // sininformacion and shows no source at all.
        vistacapitulos1 desconocido = abrir("4", "9", 3);
        assertEquals("Capitulo 9", nombre(desconocido));
        assertEquals(app.getString(R.string.sininformacion), toast());
        assertEquals("", visibles(desconocido));
    }

    @Test
    public void marcarVistoYQuitarlo() {
        vistacapitulos1 a = abrir("1", "3", 12);
        assertEquals(R.drawable.ic_not_visto, icono(a));

        a.findViewById(R.id.btnVistos).performClick();
        esperar(() -> icono(a) == R.drawable.ic_visto && snackbar(a) != null);
        // The mark is kept per device as an "anime:chapter" string, here "1:3".
        assertEquals(Set.of("1:3"), servidor.vistos.get(DISPOSITIVO));
        assertEquals(app.getString(R.string.insertoVisto), snackbar(a));

        a.findViewById(R.id.btnVistos).performClick();
        // The second tap must flip the icon back and also show eliminoVisto. After that, the
        // device's set is empty.
        esperar(() -> icono(a) == R.drawable.ic_not_visto
                && app.getString(R.string.eliminoVisto).equals(snackbar(a)));
        assertTrue(servidor.vistos.get(DISPOSITIVO).isEmpty());
    }

    /**
     * Opens the report dialog, types the message and presses btnCerrar. The dialog is returned so
     * the caller can check that it closed.
     */
    private Dialog reportar(Activity a, String mensaje) {
        a.findViewById(R.id.btnReportar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.mensajeError)).setText(mensaje);
        d.findViewById(R.id.btnCerrar).performClick();
        return d;
    }

    @Test
    public void reportarUnErrorLlegaAlServidor() {
        vistacapitulos1 a = abrir("1", "11", 12);
        Dialog d = reportar(a, "La opción 3 no carga");
        assertEquals(app.getString(R.string.seregistroreporte), toast());
        assertFalse(d.isShowing());
        assertEquals(1, servidor.reportes.size());
        ServidorApi.Reporte r = servidor.reportes.get(0);
        assertEquals("La opción 3 no carga", r.mensaje);
        // Joins device, anime and chapter into one string so a single comparison checks all three
        // fields.
        assertEquals(DISPOSITIVO + " 1 11", r.uuid + " " + r.animeid + " " + r.cap);
    }

    @Test
    public void unaFuenteAbreElReproductorWeb() {
        vistacapitulos1 a = abrir("1", "11", 12);
        a.findViewById(R.id.btnOP3).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(reproductor.class.getName(), i.getComponent().getClassName());
        // Source 3 of chapter 11 is expected at /fuente/1/11/3/yourupload on the local port.
        String fuente = "http://127.0.0.1:" + servidor.puerto() + "/fuente/1/11/3/yourupload";
        assertEquals(fuente, i.getStringExtra("url"));
        assertEquals("1 11", i.getStringExtra("animeid") + " " + i.getStringExtra("cap"));

        // Builds the player from the captured intent, so it gets the same url extra.
        reproductor r = Robolectric.buildActivity(reproductor.class, i).setup().get();
        WebView web = r.findViewById(R.id.webReproductor);
        assertEquals(fuente, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void losErroresDeCargaMuestranElCodigoOElMensaje() throws Exception {
        // Pointing the services URL at /nada/ makes the load answer with a status code, and the
        // toast shows just "404". No source button appears.
        Utilidades.urlServicios = "http://127.0.0.1:" + servidor.puerto() + "/nada/";
        Intent i = new Intent(app, vistacapitulos1.class).putExtra("animeid", "1").putExtra("idCap", "11");
        vistacapitulos1 a = Robolectric.buildActivity(vistacapitulos1.class, i).setup().get();
        assertEquals("404", toast());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("", visibles(a));

        ShadowToast.reset();
        Utilidades.urlServicios = sinServidor();
        // The same intent is reused against sinServidor(). This time the toast must start with
        // "Error:" instead of a status code.
        vistacapitulos1 b = Robolectric.buildActivity(vistacapitulos1.class, i).setup().get();
        assertTrue(toast().startsWith("Error:"));
        assertEquals(View.GONE, b.findViewById(R.id.progressBar).getVisibility());
    }
}
