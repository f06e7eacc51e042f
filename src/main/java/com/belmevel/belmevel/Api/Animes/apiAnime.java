/*
 * One anime record from the API, listed in apiAnimes; every field, even a numeric one, is a
 * String.
 */
package com.belmevel.belmevel.Api.Animes;

public class apiAnime {

    public String año;
    public String descripcion;
    public String estatus;
    public String fondo;
    public String generos;
    public String id;
    public String imagen;
    public String nombre;
    public String rating;
    public String tipo;
    public String url;
}
