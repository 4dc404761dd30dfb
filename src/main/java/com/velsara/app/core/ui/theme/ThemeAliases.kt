package com.velsara.app.core.ui.theme

// Lower-case aliases read by the screens; in a file of their own, since dzTeal and DzTeal would
// share one JVM getter in Theme.kt.
val dzTeal = DzTeal
val dzTealContainer = DzTealContainer
val dzNavy = DzNavy
val dzNavyHeader = DzNavyHeader
val dzOrange = DzOrange
val dzRed = DzRed
val dzRedBg = DzRedBg
val dzGreen = DzGreen
val dzMuted = DzMuted
val dzBorderLight = DzBorderLight
