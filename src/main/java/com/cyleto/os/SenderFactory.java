package com.cyleto.os;

import android.content.Context;

public abstract class SenderFactory
{
	// TODO : lister tous les types possibles.
	public static enum TYPE
	{
		CDSERIES
	}

	/**
	 * Permet de créé l'objet <code>Sender</code> approprié à partir des données contenues dans la chaine de
	 * caractere keycode.
	 * 
	 * @param context
	 *            endroit où est appelée la méthode
	 * @param typeKeycode
	 *            type servant à déterminer l'issue d'exécution de la méthode
	 * @param keycode
	 *            chaine de caractere contennat le code à transmettre à l'objet <code>Sender</code>
	 */
	public static final Sender createKeyCodeSender(Context context, TYPE typeKeycode,
	                                               String keycode)
	{
		if (typeKeycode == TYPE.CDSERIES)
		{
			return new CSeriesKeyCodeSenderFactory().create(context, keycode);
		}
		return null;
	}

	protected abstract Sender create(Context context, String keyToSend);
}
