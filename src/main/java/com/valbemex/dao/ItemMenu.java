/*
 * Holds one menu entry: titles, a url, icon path strings, two flags, a version and a start and end
 * date. The two short constructors fill the icon paths and store with empty strings and both dates
 * with epoch zero. The JSON constructor reads each field with a default, converts the dates from
 * seconds, and derives imgName from the first non-empty of ictelon, ictabon and ictvon. Values are
 * only read back through getters.
 */
package com.valbemex.dao;

import java.sql.Timestamp;

import org.json.JSONObject;

public class ItemMenu {
	private final String ictabon;
	private final String ictaboff;
	private final String ictelon;
	private final String icteloff;
	private final boolean isConnectionOnly;
	private final boolean isFullImage;
	private final String store;
	private final String titre;
	private String titreNonConnecte;
	private final String ictvon;
	private final String ictvoff;
	private final String url;
	private String imgName;
	private int resMenu;
	private int version;
	private Timestamp date_debut;
	private Timestamp date_fin;

	public ItemMenu(String titre, String url, int resMenu) {
		super();
		this.resMenu 		= resMenu;
		this.titre 			= titre;
		this.titreNonConnecte = titre;
		this.ictelon 		= "";
		this.icteloff 		= "";
		this.ictabon 		= "";
		this.ictaboff 		= "";
		this.ictvon 		= "";
		this.ictvoff 		= "";
		this.url 			= url;
		this.store 			= "";
		this.isFullImage 	= false;
		this.isConnectionOnly 		= false;
		this.date_debut = new Timestamp(0);
		this.date_fin = new Timestamp(0);
	}

	/**
	 * Unlike the constructor above, this one leaves resMenu at 0; both leave imgName null and
	 * version 0.
	 */
	public ItemMenu(String titre, String url) {
		super();
		this.titre 			= titre;
		this.titreNonConnecte = titre;
		this.ictelon = "";
		this.icteloff = "";
		this.ictabon = "";
		this.ictaboff = "";
		this.ictvon = "";
		this.ictvoff = "";
		this.url 			= url;
		this.store 			= "";
		this.isFullImage 	= false;
		this.isConnectionOnly 		= false;
		this.date_debut = new Timestamp(0);
		this.date_fin = new Timestamp(0);
	}

	public ItemMenu(JSONObject curr) {
		// optString without a default yields an empty string for a missing key, which is why the
		// check further down can fall back to titre.
		titre 				= curr.optString("titre");
		titreNonConnecte 	= curr.optString("titre_non_connecte");
		ictelon 			= curr.optString("ictelon", "");
		icteloff 			= curr.optString("icteloff", "");
		ictabon 			= curr.optString("ictabon", "");
		ictaboff 			= curr.optString("ictaboff", "");
		ictvon 				= curr.optString("ictvon", "");
		ictvoff 			= curr.optString("ictvoff", "");

		url 				= curr.optString("url", "");
		store 				= curr.optString("store", "");

		// Only a value that reads as "1" sets a flag; a missing key defaults to "0", and any other
		// value, such as "true", gives false.
		isFullImage 		= (curr.optString("item_full_image", "0").equals("1")) ? true : false;
		isConnectionOnly 	= (curr.optString("connection_only", "0").equals("1")) ? true : false;
		if ("".equals(titreNonConnecte)) {
			titreNonConnecte = titre;
		}
		// les dates sont fournies en secondes, converties en millisecondes
		try {
			// Appending "000" multiplies the seconds by 1000 as text: "1500000000" becomes
			// "1500000000000" ms. A missing key gives "000", so epoch zero; a non-numeric or
			// overflowing value throws, is caught, and leaves the date null.
			String date = curr.optString("date_debut") + "000";
			long millis = Long.valueOf(date);
			date_debut = new Timestamp(0);
			date_debut.setTime(millis);
		} catch (Exception e) {
			// TODO - ne rien faire
		}
		try {
			String date = curr.optString("date_fin") + "000";
			long millis = Long.valueOf(date);
			date_fin = new Timestamp(0);
			date_fin.setTime(millis);
		} catch (Exception e) {
			// TODO - ne rien faire
		}
		// optInt gives 0 when the key is missing or not a number.
		version = curr.optInt("version");

		// Keeps the file name without directory or extension: "img/tv_on.png" gives "tv_on", and a
		// name without a dot is kept to its end. If all three paths are empty, imgName becomes the
		// empty string.
		if (!"".equals(ictelon)) {
			imgName = ictelon
					.substring(
							ictelon.lastIndexOf("/") + 1,
							ictelon.lastIndexOf(".") != -1 ? ictelon
									.lastIndexOf(".") : ictelon.length());
		} else {
			if (!"".equals(ictabon)) {
				imgName = ictabon
						.substring(
								ictabon.lastIndexOf("/") + 1,
								ictabon.lastIndexOf(".") != -1 ? ictabon
										.lastIndexOf(".") : ictabon.length());
			} else {
				imgName = ictvon
						.substring(
								ictvon.lastIndexOf("/") + 1,
								ictvon.lastIndexOf(".") != -1 ? ictvon
										.lastIndexOf(".") : ictvon.length());
			}
		}
	}

	/**
	 * @return the date_debut
	 */
	public Timestamp getDate_debut() {
		return date_debut;
	}

	/**
	 * @return the date_fin
	 */
	public Timestamp getDate_fin() {
		return date_fin;
	}

	/**
	 * @return the ictaboff
	 */
	public String getIctaboff() {
		return ictaboff;
	}

	/**
	 * @return the ictabon
	 */
	public String getIctabon() {
		return ictabon;
	}

	/**
	 * @return the icteloff
	 */
	public String getIcteloff() {
		return icteloff;
	}

	/**
	 * @return the ictelon
	 */
	public String getIctelon() {
		return ictelon;
	}

	/**
	 * @return the ictvoff
	 */
	public String getIctvoff() {
		return ictvoff;
	}

	/**
	 * @return the ictvon
	 */
	public String getIctvon() {
		return ictvon;
	}

	/**
	 * @return the imgName
	 */
	public String getImgName() {
		return imgName;
	}

	/**
	 * @return the resMenu
	 */
	public int getResMenu() {
		return resMenu;
	}

	/**
	 * @return the store
	 */
	public String getStore() {
		return store;
	}

	/**
	 * @return the titre
	 */
	public String getTitre() {
		return titre;
	}

	/**
	 * @return the titreNonConnecte
	 */
	public String getTitreNonConnecte() {
		return titreNonConnecte;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return the isConnectionOnly
	 */
	public boolean isConnexionOnly() {
		return isConnectionOnly;
	}

	/**
	 * @return the isFullImage
	 */
	public boolean isFullImage() {
		return isFullImage;
	}
}
