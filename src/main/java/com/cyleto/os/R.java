package com.cyleto.os;

public final class R {
    private R() {
    }
}
