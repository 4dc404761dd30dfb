package com.velsara.app.feature.student;

public final class R {
    private R() { }
}
