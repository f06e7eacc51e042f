/*
 * Holds one episode's id, anime id, number, fallando value, nine source strings and view count,
 * set once by the constructor and read through one getter per field.
 */
package com.belmevel.belmevel.Utilidades;

public class mainCapitulos {
	private String id;
	private String id_anime;
	private String numero_cap;
	private String fallando;
	private String source1;
	private String source2;
	private String source3;
	private String source4;
	private String source5;
	private String source6;
	private String source7;
	private String source8;
	private String source9;
	private String vistas;

	/**
	 * Arguments come in the order id, id_anime, numero_cap, fallando, source1 to source9, vistas;
	 * all are Strings, so a swapped pair compiles silently. apiCap declares fallando first, so
	 * copy from it by name, not by position.
	 */
	public mainCapitulos(String id, String id_anime, String numero_cap, String fallando, String source1, String source2, String source3, String source4, String source5, String source6, String source7, String source8, String source9, String vistas) {
		this.fallando = fallando;
		this.id = id;
		this.id_anime = id_anime;
		this.numero_cap = numero_cap;
		this.source1 = source1;
		this.source2 = source2;
		this.source3 = source3;
		this.source4 = source4;
		this.source5 = source5;
		this.source6 = source6;
		this.source7 = source7;
		this.source8 = source8;
		this.source9 = source9;
		this.vistas = vistas;
	}

	/**
	 * No setters exist, so changing any value needs a new object.
	 */
	public String getVistas() {
		return vistas;
	}

	public String getId_anime() {
		return id_anime;
	}

	public String getId() {
		return id;
	}

	public String getFallando() {
		return fallando;
	}

	public String getNumero_cap() {
		return numero_cap;
	}

	public String getSource1() {
		return source1;
	}

	public String getSource2() {
		return source2;
	}

	public String getSource3() {
		return source3;
	}

	public String getSource4() {
		return source4;
	}

	public String getSource5() {
		return source5;
	}

	public String getSource6() {
		return source6;
	}

	public String getSource7() {
		return source7;
	}

	public String getSource8() {
		return source8;
	}

	public String getSource9() {
		return source9;
	}

}
