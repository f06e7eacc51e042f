/*
 * listaCapitulos response: an anime list with three status codes, aEstado, fEstado and tEstado.
 */
package com.belmevel.belmevel.Api.vistaAnime;

import java.util.List;

public class animeCap {
    public List<aniCapDes>Animes;
    public int aEstado;
    public int fEstado;
    public int tEstado;
}
