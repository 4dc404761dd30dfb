package com.velsara.app.feature.dcoin;

public final class R {
    private R() { }
}
