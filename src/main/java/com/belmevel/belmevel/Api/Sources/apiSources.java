/*
 * Response of listaSources: episode records in srcs plus a status code.
 */
package com.belmevel.belmevel.Api.Sources;

import com.belmevel.belmevel.Api.vistaAnime.apiCap;

import java.util.List;

public class apiSources {
    public List<apiCap> srcs;
    public int estado;
}
