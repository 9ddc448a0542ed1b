package com.norrivex.misc;

public final class R {
    private R() {
    }
}
