package com.belmevel.belmevel.clases;

/**
 * Element type of FavoritosFragment's favourites list, which holds none so far.
 */
public class mainFavoritos {
}
