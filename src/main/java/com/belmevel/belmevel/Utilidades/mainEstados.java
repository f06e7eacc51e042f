/*
 * Turns a genre number into its Spanish label through ObtenerEstado, and keeps one String field
 * per genre that SetString fills with display text. ObtenerEstado reads none of those fields: its
 * labels are literals, so a fresh instance answers correctly without setup, and editing a field
 * changes nothing it returns. The default constructor does not call SetString, so the fields start
 * as null.
 */
package com.belmevel.belmevel.Utilidades;

public class mainEstados {
    /**
     * The only field that SetString does not assign.
     */
    private String  stringEstado ;
    private String Accion;
    private String Aventuras;
    private String Comedia;
    private String Demencia;
    private String Drama;
    private String Ecchi;
    private String Fantacia;
    private String Harem;
    private String Infantil;
    private String Juegos;
    private String Magia;
    private String Mecha;
    private String Misterio;
    private String Parodia;
    private String Policia;
    private String Psicologo;
    private String Romance;
    private String Demonios;
    private String RecuerdosdInfancia;
    private String Musica;
    private String Vampiros;
    private String Militar;
    private String Josei;
    private String Escolares;
    private String CienciaFiccion;
    private String Carreras;
    private String Seinen;
    private String Shoujo;
    private String Shounen;
    private String Suspenso;
    private String Espacial;
    private String Superpoderes;
    private String Deportes;
    private String Samurai;
    private String ArtesMarciales;
    private String Terror;
    private String Historico;
    private String Yuri;
    private String Yaoi;
    private String Sobrenatural;


    /**
     * Assigns display text to every genre field except stringEstado. Some texts differ from the
     * ones ObtenerEstado returns, for example "Fantacia" here against "Fantasia" there, and
     * "Recuerdos de la Infancia" against "Recuentos de la Vida", so a label change has to be made
     * in both places.
     */
    private void SetString(){
        Accion = "Acción";
        ArtesMarciales = "Artes Marciales";
        Aventuras = "Aventuras";
        Carreras = "Carreras";
        CienciaFiccion = "Cencia Ficción";
        Comedia = "Comedia";
        Demencia = "Demencia";
        Demonios = "Demonios";
        Deportes = "Deportes";
        Drama = "Drama";
        Ecchi = "Ecchi";
        Escolares = "Escolares";
        Espacial = "Espacial";
        Fantacia = "Fantacia";
        Harem = "Harem";
        Historico = "Historico";
        Infantil = "Infantil";
        Josei = "Josei";
        Juegos = "Juegos";
        Magia = "Magia";
        Mecha = "Mecha";
        Militar = "Militar";
        Misterio = "Misterio";
        Musica = "Música";
        Parodia = "Parodia";
        Policia = "Policia";
        Psicologo = "Psicologico";
        RecuerdosdInfancia = "Recuerdos de la Infancia";
        Romance = "Romance";
        Samurai = "Samurai";
        Seinen = "Seinen";
        Shoujo = "Shoujo";
        Shounen = "Shounen";
        Sobrenatural = "Sobrenatural";
        Superpoderes = "Superpoderes";
        Suspenso = "Suspenso";
        Terror = "Terror";
        Vampiros = "Vampiros";
        Yaoi = "Yaoi";
        Yuri = "Yuri";
    }

    /**
     * Codes 1 to 40 follow the alphabetical order of the labels, from Acción and Animación up to
     * Yaoi and Yuri; any other value, 0 and negatives included, returns "". For example 14 gives
     * "Fantasia", while 41 gives "". Adding a genre in the middle would renumber every code after
     * it, so a new genre needs 41.
     */
    public String ObtenerEstado(int postEstado){
        return (postEstado == 1 ? "Acción" : (postEstado == 2 ? "Animación" : (postEstado == 3 ? "Artes Marciales" : (postEstado == 4 ? "Carreras" : (postEstado == 5 ? "Ciencia Ficción" : (postEstado == 6 ? "Comedia" : (postEstado == 7 ? "Demencia" : (postEstado == 8 ? "Demonios" : (postEstado == 9 ? "Deportes" : (postEstado == 10 ? "Drama" : (postEstado == 11 ? "Ecchi" : (postEstado == 12 ? "Escolares" : (postEstado == 13 ? "Espacial" : (postEstado == 14 ? "Fantasia" : (postEstado == 15 ? "Harem" : (postEstado == 16 ? "Historico" : (postEstado == 17 ? "Infantil" : (postEstado == 18 ? "Josei" : (postEstado == 19 ? "Juegos" : (postEstado == 20 ? "Magia" : (postEstado == 21 ? "Mecha" : (postEstado == 22 ? "Militar" : (postEstado == 23 ? "Misterio" : (postEstado == 24 ? "Musica" : (postEstado == 25 ? "Parodia" : (postEstado == 26 ? "Policia" : (postEstado == 27 ? "Psicologico" : (postEstado == 28 ? "Recuentos de la Vida" : (postEstado == 29 ? "Romance" : (postEstado == 30 ? "Samurai" : (postEstado == 31 ? "Seinen" : (postEstado == 32 ? "Shoujo" : (postEstado == 33 ? "Shounen" : (postEstado == 34 ? "Sobrenatural" : (postEstado == 35 ? "Superpoderes" : (postEstado == 36 ? "Suspenso" : (postEstado == 37 ? "Terror" : (postEstado == 38 ? "Vampiros" : (postEstado == 39 ? "Yaoi" : (postEstado == 40 ? "Yuri" : ""))))))))))))))))))))))))))))))))))))))));
    }

}
