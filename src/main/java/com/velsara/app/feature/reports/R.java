package com.velsara.app.feature.reports;

public final class R {
    private R() { }
}
