package com.velsara.app.feature.references;

public final class R {
    private R() { }
}
