/*
 * Holds app-wide static flags and strings for the player and views, the server base URL, and the
 * full anime catalog in listaFullAnimes. LlenaListaAnimesFullAnimes loads that catalog:
 * onPreExecute builds a Retrofit client with Gson and creates the Call, doInBackground enqueues
 * it, and the response callback later fills the list. onPostExecute drops the static references,
 * which does not cancel the enqueued Call.
 */
package com.belmevel.belmevel.Utilidades;

import android.os.AsyncTask;

import com.belmevel.belmevel.Api.Animes.apiAnime;
import com.belmevel.belmevel.Api.Animes.apiAnimes;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.clases.mainAnimes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utilidades {

    public static boolean validaVolverReproductor = false;
    public static boolean aumentarVista = false;
    public static long pausado = 0;
    public static int rotacion = 0;
    public static boolean reproduciendo = false;
    public static String urlAnt;

    public static String appName = "W-Anime";
    public static String mensajeInicio;
    public static String titulomensajeInicio;
    public static String urlPolitica;
    // The API server every Retrofit client reads; the system property points it elsewhere.
    public static String urlServicios = System.getProperty("urlServicios", "https://api.example/animeApp/servicesNew/");

    public static boolean animeview = false;
    public static boolean informacionView;
    public static boolean recientes = false;
    public static boolean capitulosView;
    public static boolean sources = false;

    /**
     * Replaced by a new list on each load, so a reference taken earlier will not see the new
     * items.
     */
    public static List<mainAnimes> listaFullAnimes = new ArrayList<>();

    //VARIABLES DE RETROFIT;

    private static Retrofit retroAnime = null;
    private static Retrofit retroFullAnime = null;
    private static Retrofit retroNoticia = null;

    private static Servicios serviceAnime = null;
    private static Servicios serviceFullAnime = null;
    private static Servicios serviceNoticia = null;

    private static Call<apiAnimes> requesAnimes = null;
    private static Call<apiAnimes> requesFullAnimes = null;

    /**
     * Run one instance at a time: doInBackground reads the Call from the static field that
     * onPreExecute sets.
     */
    public static class LlenaListaAnimesFullAnimes extends AsyncTask<Void, Void, Void>{


        @Override
        protected void onPreExecute() {
            retroFullAnime = new Retrofit.Builder()
                    .baseUrl(urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            serviceFullAnime = retroFullAnime.create(Servicios.class);
            requesFullAnimes = serviceFullAnime.obListFullAnime();
            // The list is empty from here until the response arrives, and it stays empty on
            // failure or when estado is not 1.
            listaFullAnimes = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            retroFullAnime = null;
            serviceFullAnime = null;
            requesFullAnimes = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The list is filled asynchronously once the response arrives
            requesFullAnimes.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    if (response.isSuccessful()){
                        apiAnimes animes = response.body();

                        if (animes.estado == 1){
                            for (apiAnime item : animes.Animes){
                                // Each apiAnime maps to mainAnimes in constructor order id,
                                // nombre, tipo, año, descripcion, fondo, estatus, rating, generos,
                                // imagen; url is not carried over.
                                listaFullAnimes.add(new mainAnimes(item.id,item.nombre,item.tipo,item.año,item.descripcion,item.fondo,item.estatus,item.rating,item.generos,item.imagen));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {

                }
            });

            return null;
        }
    }

}
