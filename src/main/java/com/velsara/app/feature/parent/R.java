package com.velsara.app.feature.parent;

public final class R {
    private R() { }
}
