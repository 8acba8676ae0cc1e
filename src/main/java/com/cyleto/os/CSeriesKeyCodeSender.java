package com.cyleto.os;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Envoie les touches aux téléviseurs Samsung des séries C/D sur leur port de télécommande 55000.
 * Chaque paquet est : 0x00, la chaine de l'application, puis la charge utile ; chaque chaine est
 * précédée de sa longueur sur 2 octets (petit-boutiste), et les textes de la charge utile sont en
 * Base64.
 */
public class CSeriesKeyCodeSender implements KeyCodeSender
{
	private static final int PORT = 55000;

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private static final String APP_STRING = "iphone.iapp.samsung";

	/**
	 * Nom affiché par le téléviseur quand il demande d'autoriser la télécommande.
	 */
	private static final String REMOTE_NAME = "TV Remote";

	/**
	 * Noms des touches du téléviseur, indicés par les valeurs de <code>CSeriesButtons</code>.
	 */
	private static final String[] KEY_NAMES = {
		"KEY_0", "KEY_1", "KEY_2", "KEY_3", "KEY_4", "KEY_5", "KEY_6", "KEY_7", "KEY_8", "KEY_9",
		"KEY_REWIND",   // BTN_BACKWARD
		"KEY_CYAN",     // BTN_BLUE
		"KEY_CHDOWN",   // BTN_CHANNEL_DOWN
		"KEY_CHUP",     // BTN_CHANNEL_UP
		"KEY_DOWN",     // BTN_DOWN
		"KEY_ENTER",    // BTN_ENTER
		"KEY_EXIT",     // BTN_EXIT
		"KEY_FF",       // BTN_FORWARD
		"KEY_GREEN",    // BTN_GREEN
		"KEY_LEFT",     // BTN_LEFT
		"KEY_W_LINK",   // BTN_MEDIA
		"KEY_MENU",     // BTN_MENU
		"KEY_MUTE",     // BTN_MUTE
		"KEY_PAUSE",    // BTN_PAUSE
		"KEY_PLAY",     // BTN_PLAY
		"KEY_POWEROFF", // BTN_POWER_OFF
		"KEY_REC",      // BTN_RECORD
		"KEY_RED",      // BTN_RED
		"KEY_RETURN",   // BTN_RETURN
		"KEY_RIGHT",    // BTN_RIGHT
		"KEY_SOURCE",   // BTN_SOURCE
		"KEY_STOP",     // BTN_STOP
		"KEY_UP",       // BTN_UP
		"KEY_VOLDOWN",  // BTN_VOLUME_DOWN
		"KEY_VOLUP",    // BTN_VOLUME_UP
		"KEY_YELLOW"    // BTN_YELLOW
	};

	private final Context mContext;

	private final String mHost;

	private Socket mSocket;

	private OutputStream mOutput;

	public CSeriesKeyCodeSender(Context context, String host)
	{
		mContext = context;
		mHost = host;
	}

	/**
	 * Ouvre la connexion et envoie l'enregistrement : 0x64 0x00, puis l'adresse de ce téléphone,
	 * son identifiant et le nom de la télécommande. La réponse du téléviseur n'est pas attendue.
	 */
	@Override
	public synchronized void initialize() throws IOException
	{
		uninitialize();
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(mHost, PORT), CONNECT_TIMEOUT_MS);
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			payload.write(0x64);
			payload.write(0x00);
			writeString(payload, base64(socket.getLocalAddress().getHostAddress()));
			writeString(payload, base64(getUniqueId()));
			writeString(payload, base64(REMOTE_NAME));
			OutputStream output = socket.getOutputStream();
			output.write(packet(payload.toByteArray()));
			output.flush();
			mSocket = socket;
			mOutput = output;
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	@Override
	public synchronized boolean isInitialized()
	{
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
	}

	@Override
	public synchronized void uninitialize()
	{
		if (mSocket != null)
		{
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				// la connexion est abandonnée de toute façon
			}
		}
		mSocket = null;
		mOutput = null;
	}

	/**
	 * Un paquet par code, de charge utile 0x00 0x00 0x00 puis le nom de la touche.
	 */
	@Override
	public synchronized void sendCode(int... keyCodes) throws IOException
	{
		if (!isInitialized())
		{
			throw new IOException("sender not initialized");
		}
		for (int keyCode : keyCodes)
		{
			if (keyCode < 0 || keyCode >= KEY_NAMES.length)
			{
				throw new IllegalArgumentException("unknown key code " + keyCode);
			}
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			payload.write(0x00);
			payload.write(0x00);
			payload.write(0x00);
			writeString(payload, base64(KEY_NAMES[keyCode]));
			mOutput.write(packet(payload.toByteArray()));
		}
		mOutput.flush();
	}

	/**
	 * Reste le même d'un lancement à l'autre, pour que le téléviseur reconnaisse la télécommande
	 * qu'il a déjà autorisée.
	 */
	private String getUniqueId()
	{
		String id = mContext != null ? Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
		return id != null ? id : REMOTE_NAME;
	}

	private static byte[] packet(byte[] payload)
	{
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(0x00);
		writeString(packet, APP_STRING.getBytes(StandardCharsets.US_ASCII));
		writeString(packet, payload);
		return packet.toByteArray();
	}

	private static byte[] base64(String text)
	{
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).getBytes(StandardCharsets.US_ASCII);
	}

	private static void writeString(ByteArrayOutputStream out, byte[] bytes)
	{
		out.write(bytes.length & 0xFF);
		out.write((bytes.length >> 8) & 0xFF);
		out.write(bytes, 0, bytes.length);
	}
}
