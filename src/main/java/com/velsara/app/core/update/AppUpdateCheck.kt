package com.velsara.app.core.update

/** Outcome of a user-initiated check. An automatic check stays silent either way. */
enum class AppUpdateCheck { UpToDate, Available, Failed }
