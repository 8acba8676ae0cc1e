package com.cyleto.os;

import android.content.Context;

/**
 * Fabrique des <code>Sender</code> pour les téléviseurs Samsung des séries C/D.
 */
public class CSeriesKeyCodeSenderFactory extends SenderFactory
{
	/**
	 * @param keyToSend
	 *            adresse du téléviseur
	 */
	@Override
	protected Sender create(Context context, String keyToSend)
	{
		return new CSeriesKeyCodeSender(context, keyToSend);
	}
}
