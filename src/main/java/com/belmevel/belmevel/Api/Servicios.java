/*
 * Declares the app's HTTP API for Retrofit: each method is a GET to a PHP script relative to the
 * base URL, and each argument becomes a query parameter named in its annotation. A method only
 * builds a Call; nothing is sent until the caller runs execute or enqueue, and each Call can run
 * once. Retrofit leaves out a query parameter whose value is null.
 */
package com.belmevel.belmevel.Api;

import com.belmevel.belmevel.Api.Animes.apiAnimes;
import com.belmevel.belmevel.Api.Anuncios.apiAnuncios;
import com.belmevel.belmevel.Api.Generales.apiRegUser;
import com.belmevel.belmevel.Api.Recientes.apiRecientes;
import com.belmevel.belmevel.Api.Sources.apiSources;
import com.belmevel.belmevel.Api.vistaAnime.animeCap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Servicios {

    @GET(value="obtenerAnuncios1.php")
    Call<apiAnuncios>listaAnuncios();



    @GET(value="obtenerFullAnimes.php")
    Call<apiAnimes>obListFullAnime();

    @GET(value ="obtenerFavsUuid.php" )
    Call<apiAnimes> listaFavoritos(@Query(value = "uuid")String id);

    @GET(value = "obtenerTerminadosUuid.php")
    Call<apiAnimes>listaTerminados(@Query(value = "uuid")String id);

    @GET(value="obtenerAnimeAleatorio.php")
    Call<apiAnimes> obtenerAleatorio();

    @GET(value ="obtenerAnime.php" )
    Call<apiAnimes> obAnime(@Query(value = "animeID")String id);

    @GET(value ="obtenerEmision.php")
    Call<apiAnimes>obtenerEmision();

    @GET(value ="updateVistas.php")
    Call<apiRegUser> updateVistas(@Query(value = "aID")String animeiD, @Query(value = "cap")String numeroCap);

    @GET(value ="obtenerCapitulos.php")
    Call<animeCap> listaCapitulos(@Query(value = "idanime")String idanime, @Query(value = "uuid")String uuid);

    @GET(value ="obtenerSrc.php")
    Call<apiSources> listaSources(@Query(value = "idcap")String idcap, @Query(value = "idanime")String idanime, @Query(value = "uuid")String uuid);

    @GET(value = "insertarFavoritos.php")
    Call<apiRegUser> insertElimFavs(@Query(value = "uuid")String uuid, @Query(value = "animeid")String animeid, @Query(value = "opcion")String Option );

    @GET(value = "insertarVistos.php")
    Call<apiRegUser> insertElimVistos(@Query(value = "uuid")String uuid, @Query(value = "animeid")String animeid, @Query(value = "numerocap")String numerocap, @Query(value = "opcion")String Option );

    @GET(value ="animesToday.php")
    Call<apiRecientes> listaRecientes();

    @GET(value ="calificar.php")
    Call<apiRegUser> Calificar(@Query(value = "ID")String id, @Query(value = "PUNTAJE")float rating);

    @GET(value ="insertarmensaje.php")
    Call<apiRegUser> Reportar(@Query(value = "uuid")String uuid, @Query(value = "cap")String cap, @Query(value = "mensaje")String mensaje, @Query(value = "animeid")String animeid, @Query(value = "opcion")String option);
}
