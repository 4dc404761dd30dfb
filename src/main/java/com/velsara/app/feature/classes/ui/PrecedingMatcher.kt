package com.velsara.app.feature.classes.ui

import com.velsara.app.feature.classes.data.PrecedingClassOption

/** A predicate selecting the previous classes for a target class (plus a hint label). */
class PrecedingMatcher(val hint: String, val matches: (PrecedingClassOption) -> Boolean)
