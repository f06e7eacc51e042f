/*
 * Holds one recent-episode row as six strings fixed in the constructor. CargarAdapter fills it
 * from the reply, and mainRecientesAdapter and the row click listener read it back.
 */
package com.belmevel.belmevel.ui.Ultimos;

public class mainRecientes {
    private String id, imagen, nombre, cap_num, id_anime,vistas;
    /**
     * Arguments come in the order id, nombre, cap_num, imagen, id_anime, vistas, which is not the
     * field order.
     */
    public mainRecientes(String id, String nombre, String cap_num, String imagen, String id_anime,String vistas){
        this.id = id;
        this.nombre = nombre;
        this.cap_num = cap_num;
        this.imagen= imagen;
        this.id_anime= id_anime;
        this.vistas= vistas;
    }
    public String getImagen() {
        return imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCap_num() {
        return cap_num;
    }

    public String getId() {
        return id;
    }

    public String getId_anime() {
        return id_anime;
    }

    public String getVistas() {
        return vistas;
    }
}
