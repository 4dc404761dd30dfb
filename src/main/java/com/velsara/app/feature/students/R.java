package com.velsara.app.feature.students;

public final class R {
    private R() { }
}
