/*
 * Anime list response; Utilidades reads Animes only when estado equals 1.
 */
package com.belmevel.belmevel.Api.Animes;

import java.util.List;

public class apiAnimes {
    public int estado;
    public List<apiAnime> Animes;
}
