/*
 * Status-only response of five Servicios calls, such as Calificar and Reportar.
 */
package com.belmevel.belmevel.Api.Generales;

public class apiRegUser {
    public int estado;
}
