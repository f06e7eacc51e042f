/*
 * listaRecientes response: lists hoy and ayer with status codes estadoh and estadoa.
 */
package com.belmevel.belmevel.Api.Recientes;

import java.util.List;

public class apiRecientes {
    public List<apiCapReciente> hoy;
    public List<apiCapReciente> ayer;
    public int estadoh;
    public int estadoa;
}
