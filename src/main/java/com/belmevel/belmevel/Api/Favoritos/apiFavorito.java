/*
 * One favorite: its id, user id, anime id and status flag.
 */
package com.belmevel.belmevel.Api.Favoritos;

public class apiFavorito {
    public int ID_FAVORITO;
    public String ID_USER;
    public int ID_ANIME;
    public boolean ESTATUS;
}
