package com.velsara.app.feature.timetable;

public final class R {
    private R() { }
}
