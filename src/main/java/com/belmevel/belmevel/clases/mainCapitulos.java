/*
 * Pairs a chapter's row text with its chapter number as a string; capitulosAnime builds one per
 * chapter in the response and uses the text for the rows.
 */
package com.belmevel.belmevel.clases;

public class mainCapitulos {
    private String Descripcion;
    private String Id;

    public mainCapitulos(String descripcion, String id) {
        Descripcion = descripcion;
        Id = id;
    }

    public String getDescripcion() {
        return Descripcion;
    }


    public String getId() {
        return Id;
    }



    public void setId(String id) {
        Id = id;
    }



    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }


}
