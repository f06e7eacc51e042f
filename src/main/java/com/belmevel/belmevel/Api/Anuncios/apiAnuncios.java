/*
 * Response of listaAnuncios: a start message and its title, EN variants of both, a policy URL and
 * a status code.
 */
package com.belmevel.belmevel.Api.Anuncios;

public class apiAnuncios {
    public int estado;
    public String titulomensajeInicio;
    public String mensajeInicio;
    public String titulomensajeInicioEN;
    public String mensajeInicioEN;
    public String url_politica;
}
