package com.belmevel.belmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belmevel.belmevel.Activitys.splash;
import com.belmevel.belmevel.Utilidades.Utilidades;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends BaseApp {

    @Test
    public void conEstado1GuardaLaPoliticaYAbreElPrincipalTrasTresSegundos() {
        splash actividad = Robolectric.buildActivity(splash.class).setup().get();
        esperar(() -> Utilidades.urlPolitica != null && Utilidades.urlPolitica.startsWith("http://127.0.0.1"));
        assertEquals(servidor.mensajeInicio, Utilidades.mensajeInicio);
        assertNull(shadowOf(actividad).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
    }
}
