/*
 * Sends one or more key codes; may block and throw I/O errors.
 */
package com.cyleto.os;

import java.io.IOException;

public interface KeyCodeSender extends Sender {
    void sendCode(int... keyCodes) throws IOException, InterruptedException;
}
