/*
 * A list of apiFavorito records with a status code.
 */
package com.belmevel.belmevel.Api.Favoritos;

import java.util.List;

public class apiFavoritos {
    public List<apiFavorito> Favoritos;
    public int estado;
}
