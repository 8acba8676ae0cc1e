package com.cyleto.os;

import java.io.IOException;

public interface Sender {
	/**
	 * méthode permettant d'initialiser l'objet permettant d'envoyer des commandes
	 */
	public void initialize() throws IOException;

	public boolean isInitialized();

	/**
	 * termine les opérations d'initialisation faites
	 */
	public void uninitialize();
}
