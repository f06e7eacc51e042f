/*
 * All ten values are set once in the constructor and no setters exist. Only id, name, description
 * and image have getters, so the other six are stored but not read through this class.
 */
package com.belmevel.belmevel.clases;

/**
 * One anime as the lists show it. Every value is kept as the String the API sent.
 */
public class mainAnimes {
    private String id;
    private String nombre;
    private String tipo;
    private String año;
    private String descripcion;
    private String fondo;
    private String estatus;
    private String rating;
    private String generos;
    private String imagen;

    /**
     * Every parameter is a String, so swapping two arguments still compiles and silently stores
     * values in the wrong fields.
     */
    public mainAnimes(String id, String nombre, String tipo, String año, String descripcion, String fondo, String estatus, String rating, String generos, String imagen) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
        this.año = año;
        this.descripcion = descripcion;
        this.fondo = fondo;
        this.estatus = estatus;
        this.rating = rating;
        this.generos = generos;
        this.imagen = imagen;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagen() {
        return imagen;
    }
}
