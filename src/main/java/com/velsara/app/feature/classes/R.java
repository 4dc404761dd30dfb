package com.velsara.app.feature.classes;

public final class R {
    private R() { }
}
