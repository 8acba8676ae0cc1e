package com.cyleto.os;

import android.content.Context;

/**
 * Fabrique des <code>Sender</code> pour les téléviseurs Samsung des séries C/D.
 */
public class CSeriesKeyCodeSenderFactory extends SenderFactory
{
	/**
	 * @param host
	 *            adresse du téléviseur
	 */
	@Override
	protected Sender create(Context context, String host)
	{
		return new CSeriesKeyCodeSender(context, host);
	}
}
