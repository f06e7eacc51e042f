/*
 * One anime from listaCapitulos: the same fields as apiAnime, plus its episodes in Capitulos, each
 * one an apiCap.
 */
package com.belmevel.belmevel.Api.vistaAnime;

import java.util.List;

public class aniCapDes {
    public String id;
    public String nombre;
    public String tipo;
    public String año;
    public String descripcion;
    public String fondo;
    public String estatus;
    public String rating;
    public String generos;
    public String imagen;
    public String url;
    public List<apiCap>Capitulos;
}
