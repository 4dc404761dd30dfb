package com.velsara.app.shared;

public final class R {
    private R() { }
}
