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
	 * caractere host.
	 * 
	 * @param context
	 *            endroit où est appelée la méthode
	 * @param typeKeycode
	 *            type servant à déterminer l'issue d'exécution de la méthode
	 * @param host
	 *            adresse du téléviseur, à transmettre à l'objet <code>Sender</code>
	 */
	public static final Sender createKeyCodeSender(Context context, TYPE typeKeycode,
	                                               String host)
	{
		if (typeKeycode == TYPE.CDSERIES)
		{
			return new CSeriesKeyCodeSenderFactory().create(context, host);
		}
		return null;
	}

	protected abstract Sender create(Context context, String host);
}
