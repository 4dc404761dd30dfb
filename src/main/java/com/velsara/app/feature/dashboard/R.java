package com.velsara.app.feature.dashboard;

public final class R {
    private R() { }
}
