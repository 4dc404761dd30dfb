/*
 * Chooses which earlier classes to offer as predecessors of the class being edited, with a hint
 * text that explains the choice. displayedPrecedingClasses first removes the class itself. When a
 * stage is given, it also removes classes of that stage and classes whose stage starts later,
 * always keeping already selected ids. If only relevant classes are wanted, it asks
 * precedingMatcher for a predicate built from the subject and class names. precedingMatcher tries
 * its rules in a fixed order (B halves, A halves, Beginner A, numbered prefixes, same subject) and
 * returns the first that applies. When that predicate keeps nothing, the unfiltered list is
 * returned instead.
 */
package com.velsara.app.feature.classes.ui

import com.velsara.app.feature.classes.data.PrecedingClassOption

/**
 * A code counts when it follows a slash or hyphen in the lowercased name, or stands as a whole
 * word anywhere in the original, ignoring case; e.g. code "ea" matches "grp/ea" and "EA 2" but not
 * "idea".
 */
private fun hasCode(lower: String, original: String, code: String): Boolean =
  lower.contains("/$code") || lower.contains("-$code") ||
    Regex("\\b$code\\b", RegexOption.IGNORE_CASE).containsMatchIn(original)

/**
 * A null subject becomes an empty string, so a candidate without a subject never equals or
 * contains a non-empty pattern.
 */
private fun subjectNameOf(c: PrecedingClassOption) = (c.subjectName ?: "").trim()

private fun classNameOf(c: PrecedingClassOption) = (c.className ?: "").trim().lowercase()

/** Matches classes of a given level half by exact subject name, subject substring or class code. */
private fun halfMatcher(
  hint: String,
  prevSubjectExact: String?,
  prevSubjectContains: String?,
  prevCode: String
): PrecedingMatcher = PrecedingMatcher(hint) { c ->
  val name = subjectNameOf(c)
  // The class name is lowercased once and passed as both arguments of hasCode.
  val lower = classNameOf(c)
  // Any one of the three tests is enough; a null pattern switches its test off, so the A-half
  // rules match by exact subject and the B-half rules by substring.
  val inPrev = (prevSubjectExact != null && name == prevSubjectExact) ||
    (prevSubjectContains != null && name.contains(prevSubjectContains)) ||
    hasCode(lower, lower, prevCode)
  inPrev
}

/** Builds the matcher for one class, or `null` when nothing can be derived from it. */
fun precedingMatcher(subjectName: String, className: String, subjectId: Int?): PrecedingMatcher? {
  val name = subjectName.trim()
  val cls = className.trim()
  val lower = name.lowercase()
  // The subject and class name are joined so a numbered prefix may come from either of them.
  val label = "$lower ${cls.lowercase()}"
  val srcLow = cls.lowercase()
  // Only the target's class name is checked for codes; the subject is checked separately by each
  // rule.
  fun code(c: String) = hasCode(srcLow, cls, c)

  // --- Beginner B → Beginner A ----------------------------------------------
  if (name == "Beginner" || lower.contains("beginner-b") || lower.contains("beginner b") || code("bb")) {
    return PrecedingMatcher("Beginner B üçin: öňki tapgyrlaryň Beginner A synplary süzüldi") { c ->
      val nm = subjectNameOf(c)
      val lc = classNameOf(c)
      // A class name containing "beginner" counts unless it carries the B code after a slash or
      // hyphen, so B classes are not offered as their own predecessors.
      nm.contains("\"Beginner\"") || nm == "Beginner-A VIP" || hasCode(lc, lc, "ba") ||
        (lc.contains("beginner") && !lc.contains("/bb") && !lc.contains("-bb"))
    }
  }
  // --- Half B of a level → half A of the same level --------------------------
  if (name == "Elementary" || lower.contains("elementary-b") || lower.contains("elementary b") || code("eb"))
    // A subject that is exactly "Elementary" is treated as the B half; its predecessors are
    // subjects containing the quoted "Elementary".
    return halfMatcher("Elementary B üçin: öňki tapgyrlaryň Elementary A synplary süzüldi", null, "\"Elementary\"", "ea")
  if (name == "Pre-Inter" || name == "Pre-Intermediate-int" || lower.contains("pre-inter-b") || code("pb"))
    return halfMatcher("Pre-Intermediate B üçin: öňki tapgyrlaryň Pre-Intermediate A synplary süzüldi", null, "\"Pre-Inter\"", "pa")
  // "upp-inter-b" also contains "inter-b", so it is excluded here to let the Upper-Intermediate
  // rule below take it.
  if (name == "Inter" || name == "Intermediate-int" || (lower.contains("inter-b") && !lower.contains("upp-inter-b")) || code("ib"))
    return halfMatcher("Intermediate B üçin: öňki tapgyrlaryň Intermediate A synplary süzüldi", null, "\"Inter\"", "ia")
  if (name == "Upp-Inter" || name == "Upper-Intermediate-int" || lower.contains("upp-inter-b") || code("ub"))
    return halfMatcher("Upper-Intermediate B üçin: öňki tapgyrlaryň Upper-Intermediate A synplary süzüldi", null, "\"Upp-Inter\"", "ua")
  if (name == "Advanced" || name == "Advanced-int" || lower.contains("advanced-b") || code("ab"))
    return halfMatcher("Advanced B üçin: öňki tapgyrlaryň Advanced A synplary süzüldi", null, "\"Advanced\"", "aa")
  // --- Half A of a level → half B of the previous level ----------------------
  if (name.contains("\"Elementary\"") || code("ea"))
    // These A-half rules come after the B-half ones, so a name that satisfies both kinds is
    // treated as B.
    return halfMatcher("Elementary A üçin: öňki tapgyrlaryň Beginner B synplary süzüldi", "Beginner", null, "bb")
  if (name.contains("\"Pre-Inter\"") || code("pa"))
    return halfMatcher("Pre-Intermediate A üçin: öňki tapgyrlaryň Elementary B synplary süzüldi", "Elementary", null, "eb")
  if (name.contains("\"Inter\"") || code("ia"))
    return halfMatcher("Intermediate A üçin: öňki tapgyrlaryň Pre-Intermediate B synplary süzüldi", "Pre-Inter", null, "pb")
  if (name.contains("\"Upp-Inter\"") || code("ua"))
    return halfMatcher("Upper-Intermediate A üçin: öňki tapgyrlaryň Intermediate B synplary süzüldi", "Inter", null, "ib")
  if (name.contains("\"Advanced\"") || code("aa"))
    return halfMatcher("Advanced A üçin: öňki tapgyrlaryň Upper-Intermediate B synplary süzüldi", "Upp-Inter", null, "ub")
  // --- Beginner A → Starter / Kids / LGB classes -----------------------------
  if (name.contains("\"Beginner\"") || code("ba")) {
    return PrecedingMatcher("Beginner A üçin: öňki tapgyrlaryň Starter/Kids/LGB synplary süzüldi") { c ->
      val nm = subjectNameOf(c).lowercase()
      val lc = classNameOf(c)
      // The subject list also includes "kids", but the class-name list does not.
      listOf("starter", "lgb", "ph", "kids").any { nm.contains(it) } ||
        listOf("starter", "lgb", "ph").any { lc.contains(it) } ||
        nm == "\"beginner\"" || lc.contains("/ba")
    }
  }
  // --- Numbered levels (prefix + number) → the previous number ---------------
  val numbered = Regex("(ff|sm|lg|lgb|ph|maths|physics|prog|pfk|pfj|pfs|\u0440|r)[-\\s/_]?(\\d+)", RegexOption.IGNORE_CASE).find(label)
  if (numbered != null) {
    // The prefix is taken from the first match in the label, e.g. "ff-3" gives prefix "ff" and
    // number 3.
    val prefix = numbered.groupValues[1].lowercase()
    // A number that cannot be parsed becomes 0, and so does 1; neither has a predecessor, and both
    // fall through to the subject rule.
    val n = numbered.groupValues[2].toIntOrNull() ?: 0
    if (n > 1) {
      // The trailing word boundary keeps n − 1 exact: for n = 3, "FF 2" and "ff2" match but
      // "ff-21" does not.
      val prevRe = Regex("(${Regex.escape(prefix)})[-\\s/_]?${n - 1}\\b", RegexOption.IGNORE_CASE)
      val prefixUpper = prefix.uppercase()
      return PrecedingMatcher("$prefixUpper-$n üçin: öňki tapgyrlaryň $prefixUpper-${n - 1} synplary süzüldi") { c ->
        prevRe.containsMatchIn("${c.subjectName ?: ""} ${c.className ?: ""}")
      }
    }
  }
  // --- Unrecognised level but a subject is given → classes of the same subject ---
  if (name.isNotEmpty()) {
    val hint = "$name üçin: öňki tapgyrlaryň meňzeş synplary süzüldi"
    return PrecedingMatcher(hint) { c ->
      c.subjectName?.lowercase() == lower || (subjectId != null && c.subjectId == subjectId)
    }
  }
  // Null means there is no usable subject, which tells the caller to skip filtering.
  return null
}

/** Picks the previous classes to display, together with a hint for the user. */
fun displayedPrecedingClasses(
  all: List<PrecedingClassOption>,
  classId: Int?,
  selectedIds: List<Int>,
  stageId: Int?,
  stageStartIso: String?,
  subjectName: String,
  className: String,
  subjectId: Int?,
  onlyRelevant: Boolean
): Pair<List<PrecedingClassOption>, String> {
  // Drops the class being edited unless it is already among the selected ids.
  var src = all.filter { !(classId != null && it.id == classId && it.id !in selectedIds) }

  if (stageId != null) {
    src = src.filter {
      val inStage = it.stageId == stageId
      // The first ten characters are compared as text, which orders ISO dates correctly; if either
      // date is blank, this test is false.
      val existingBySchedule = !stageStartIso.isNullOrBlank() && !it.stageStartDate.isNullOrBlank() &&
        it.stageStartDate!!.take(10) > stageStartIso.take(10)
      // Selected classes always stay, even when they are in this stage or start after it.
      it.id in selectedIds || !(inStage || existingBySchedule)
    }
  }

  if (!onlyRelevant) return src to "Ähli öňki synplar görkezilýär"

  val matcher = precedingMatcher(subjectName, className, subjectId)
  if (matcher == null) {
    // The guidance hint appears only while no subject is chosen; otherwise the hint is empty.
    val hint = if (subjectId == null) "Ders saýlanandan soň degişli öňki synplar awtomatiki süzüler" else ""
    return src to hint
  }
  // Selected ids pass regardless of the matcher, so the user's choices never disappear.
  val filtered = src.filter { it.id in selectedIds || matcher.matches(it) }
  if (filtered.isEmpty()) {
    // Rather than show an empty list, the whole pre-filtered list is returned, with a note added
    // to the hint.
    return src to "${matcher.hint} (öňki synp tapylmady, ähli öňki synplar görkezilýär)"
  }
  return filtered to matcher.hint
}
