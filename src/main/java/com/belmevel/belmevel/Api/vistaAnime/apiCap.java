/*
 * One episode record: ids, number, views, nine numbered sources plus sourcemp4, a fallando String
 * and an int Visto.
 */
package com.belmevel.belmevel.Api.vistaAnime;

public class apiCap {
    public String fallando;
    public String id;
    public String id_anime;
    public String numero_cap;
    public String source1;
    public String source2;
    public String source3;
    public String source4;
    public String source5;
    public String source6;
    public String source7;
    public String source8;
    public String source9;
    public String vistas;
    public String sourcemp4;
    public int Visto;
}
