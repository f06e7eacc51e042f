/*
 * Holds app-wide static state about the anime and episode currently open, shared by every screen
 * that reads these fields; nothing here is per instance. LimpiaTodo puts most of it back to empty
 * values.
 */
package com.belmevel.belmevel.Utilidades;

import com.belmevel.belmevel.clases.Child;

import java.util.List;

public class Backend {

    /**
     * This list holds com.belmevel.belmevel.clases.mainCapitulos objects, not the Utilidades class of
     * the same name.
     */
    public static List<com.belmevel.belmevel.clases.mainCapitulos> listaCapitulos;
    /**
     * Raw List of raw Lists, so the compiler checks no element types here.
     */
    public static List<List>ListaCompartida;
    public static String src1 = "";
    public static String src2 = "";
    public static String src3 = "";
    public static String src4 = "";
    public static String src5 = "";
    public static String src6 = "";
    public static String src7 = "";
    public static String src8 = "";
    public static String src9 = "";
    public static String src10 = "";
    public static String src11 = "";
    public static String imgAnime = "";
    public static String animeid = "";
    public static String nomAnime = "";
    public static String desAnime = "";
    public static String estAnime = "";
    public static String genAnime = "";
    public static int numCapis = 0;
    public static String capAct = "";
    public static String capAnt = "";
    public static String nombreCap = "";
    /**
     * Starts as null, unlike the src fields, which start empty.
     */
    public static String sourcemp4;
    /**
     * Like the other two lists here, null until some caller assigns it.
     */
    public static List<Child> listaGroups;

    /**
     * Leaves src10, src11, sourcemp4 and the three lists untouched, and sets capAnt to "-1" rather
     * than the empty string it starts with.
     */
    public static void LimpiaTodo(){
        numCapis = 0;
        imgAnime = "";
        animeid = "";
        nomAnime = "";
        desAnime = "";
        estAnime = "";
        genAnime = "";
        capAnt = "-1";
        capAct = "";
        nombreCap = "";
        src1 = "";
        src2 = "";
        src3 = "";
        src4 = "";
        src5 = "";
        src6 = "";
        src7 = "";
        src8 = "";
        src9 = "";
    }
}
