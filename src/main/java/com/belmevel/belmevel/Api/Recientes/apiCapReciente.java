/*
 * Recent-episode entry of apiRecientes; ids, number and view count are all Strings.
 */
package com.belmevel.belmevel.Api.Recientes;

public class apiCapReciente {
    public String id_anime;
    public String id;
    public String numero_cap;
    public String nombre;
    public String imagen;
    public String vistas;
}
