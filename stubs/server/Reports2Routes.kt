// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the second part of /api/admin/reports (general, catering, performance, stages trends), the Dcoin
// cashback and a student's contact edit, every figure computed from the classes, students, Dcoin and references data.
package standin

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.LocalDate
import java.time.Period

@Serializable
data class ContactPatchBody(
    val lastName: String? = null, val firstName: String? = null, val fathersName: String? = null, val mobilePhone: String? = null,
    val homePhone: String? = null, val phone2: String? = null, val parentSurname: String? = null, val parentName: String? = null,
    val relativeness: String? = null, val addressLine1: String? = null, val addressRegion: String? = null, val school: String? = null,
)

@Serializable
data class PerformanceSmsBody(val recipients: List<BulkSmsRecipientBody>, val classId: Int? = null)

@Serializable
data class CashbackBody(val studentIds: List<Int>, val amount: Double, val reason: String)

fun Route.reports2Routes(store: Store) {
    route("/api/admin/reports") {
        get("/general") {
            call.reportStaff(store, "Admin")
            call.respond(store.generalReport(call.intQuery("stageId"), call.intQuery("branchId")))
        }
        get("/stages-trends") {
            call.reportStaff(store, "Admin")
            call.respond(store.stagesTrends(call.intQuery("branchId"), call.intQuery("stageId")))
        }
        get("/performance") {
            call.reportStaff(store, "AcademicReports")
            call.respond(store.performanceReport(call.intQuery("stageId")))
        }
        post("/performance/send-sms") {
            call.reportStaff(store, "SmsManage")
            val b = call.receive<PerformanceSmsBody>()
            if (b.recipients.isEmpty()) throw ApiException(400, "BAD_REQUEST", "No recipients")
            b.recipients.forEach { store.sms.enqueue(it.phone, it.recipientName, it.message, "Performance", it.studentId, b.classId) }
            call.respond(buildJsonObject { put("success", true); put("count", b.recipients.size); put("message", "${b.recipients.size} SMS queued") })
        }
        get("/catering") {
            call.reportStaff(store, "Admin")
            call.respond(store.cateringReport(call.dateParam("date")))
        }
    }
    patch("/api/admin/students/{id}/contact") {
        call.reportStaff(store, "StudentsManage")
        val s = store.students.requireStudent(call.parameters["id"]!!.toInt())
        val p = call.receive<ContactPatchBody>()
        if (p.mobilePhone?.isBlank() == true) throw ApiException(400, "BAD_REQUEST", "The phone is required")
        synchronized(store.students) {
            p.lastName?.let { s.lastName = it }; p.firstName?.let { s.firstName = it }; p.fathersName?.let { s.fathersName = it }
            p.mobilePhone?.let { s.mobilePhone = it }; p.homePhone?.let { s.homePhone = it }; p.phone2?.let { s.phone2 = it }
            p.parentSurname?.let { s.parentSurname = it }; p.parentName?.let { s.parentName = it }; p.relativeness?.let { s.relativeness = it }
            p.addressLine1?.let { s.addressLine1 = it }; p.addressRegion?.let { s.addressRegion = it }; p.school?.let { s.school = it }
        }
        call.respond(ApiMessage(true, "Saved", s.id))
    }
    post("/api/admin/dcoin/student/cashback") {
        val a = call.reportStaff(store, "DcoinAllocate")
        val b = call.receive<CashbackBody>()
        if (b.studentIds.isEmpty()) throw ApiException(400, "BAD_REQUEST", "No students")
        if (!(b.amount > 0)) throw ApiException(400, "BAD_AMOUNT", "The amount must be greater than zero")
        val total = b.amount * b.studentIds.size
        if (total > store.dcoin.treasury()) throw ApiException(400, "TREASURY_LOW", "The treasury has only ${DcoinData.fmt(store.dcoin.treasury())} DC")
        b.studentIds.forEach { store.dcoin.student(it) }
        b.studentIds.forEach { store.dcoin.record("Cashback", b.amount, a.id, studentId = it, reason = b.reason.ifBlank { null }) }
        call.respond(ApiMessage(true, "${DcoinData.fmt(total)} DC → ${b.studentIds.size}"))
    }
}

private fun Store.fullNameOf(id: Int): String = students.student(id)?.fullName ?: "#$id"

private fun Store.subjectOf(c: SchoolClass): String? = c.subjectId?.let { references.subjects.find(it)?.name }

private fun Store.teacherOf(c: SchoolClass): String? = c.mainTeacher?.let { account(it)?.name }

private fun Store.ageOf(id: Int): Int? =
    students.student(id)?.birthDate?.let { Period.between(LocalDate.parse(it), LocalDate.now()).years }

/** Under 13, 13 to 17 and 18 or more, each with its share of all the [ids]. */
private fun Store.ageBrackets(ids: Collection<Int>): JsonObject {
    val ages = ids.mapNotNull(::ageOf)
    val young = ages.count { it < 13 }
    val teen = ages.count { it in 13..17 }
    val adult = ages.count { it >= 18 }
    return buildJsonObject {
        put("age6To13", young); put("age6To13Percentage", pct(young, ids.size))
        put("age13To18", teen); put("age13To18Percentage", pct(teen, ids.size))
        put("age18Plus", adult); put("age18PlusPercentage", pct(adult, ids.size))
    }
}

/** The current classes of [stageId] (the current stage when null) in [branchId], with their active students. */
private fun Store.stageEnrolments(stageId: Int?, branchId: Int?): Pair<Stage?, List<Pair<SchoolClass, Int>>> {
    val stage = (stageId ?: references.currentStage()?.id)?.let { references.stages.find(it) }
    val cls = classes.classes.filter { it.stageId == stage?.id && (branchId == null || it.branchId == branchId) }
    return stage to cls.flatMap { c -> classes.activeIn(c.id).map { c to it.studentId } }
}

fun Store.generalReport(stageId: Int?, branchId: Int?): JsonObject = synchronized(classes) {
    val (stage, enr) = stageEnrolments(stageId, branchId)
    val cls = enr.map { it.first }.distinct()
    val ids = enr.map { it.second }.distinct()
    val people = ids.mapNotNull { students.student(it) }
    fun brief(c: SchoolClass) = buildJsonObject {
        put("classId", c.id); put("className", c.name); put("subjectName", subjectOf(c))
        put("shiftName", c.shiftId?.let { references.shifts.find(it)?.name }); put("teacherName", teacherOf(c))
    }
    fun studentRow(id: Int) = buildJsonObject {
        val s = students.student(id)
        val mine = enr.filter { it.second == id }.map { it.first }
        put("studentId", id); put("fullName", fullNameOf(id)); put("birthDate", s?.birthDate); put("age", ageOf(id) ?: 0)
        put("mobilePhone", s?.mobilePhone); put("parentName", s?.parentName); put("parentPhone", s?.phone2)
        put("enrolledClassesCount", mine.size); put("dcoinBalance", dcoin.studentBalance(id))
        put("classes", JsonArray(mine.map(::brief)))
    }
    val multi = ids.filter { id -> enr.count { it.second == id } > 1 }
    val families = accounts.filter { it.kind == Kind.PARENT }
        .map { p -> p to p.childStudentIds.filter { it in ids } }.filter { it.second.size > 1 }
    val male = people.count { it.gender == "M" }
    val female = people.count { it.gender == "F" }
    val mainCategory = { c: SchoolClass -> c.categoryId?.let { references.categories.find(it) } }
    buildJsonObject {
        put("stageId", stage?.id ?: 0); put("stageName", stage?.name); put("startDate", stage?.startDate); put("endDate", stage?.endDate)
        put("overview", buildJsonObject {
            put("totalStudents", ids.size); put("totalEnrollments", enr.size)
            put("multiClassStudentsCount", multi.size); put("familyGroupsCount", families.size)
            put("familyChildrenCount", families.sumOf { it.second.size })
            put("maleCount", male); put("femaleCount", female)
            put("malePercentage", pct(male, ids.size)); put("femalePercentage", pct(female, ids.size))
            put("ageBrackets", ageBrackets(ids))
        })
        put("categories", JsonArray(cls.groupBy { mainCategory(it) }.map { (cat, list) ->
            val inCat = enr.filter { it.first in list }
            buildJsonObject {
                put("categoryId", cat?.id ?: 0); put("categoryName", cat?.name ?: "—")
                put("totalStudents", inCat.map { it.second }.distinct().size); put("totalEnrollments", inCat.size)
                put("classCount", list.size); put("ageBrackets", ageBrackets(inCat.map { it.second }.toSet()))
                put("subjects", JsonArray(list.groupBy { it.subjectId }.map { (sid, sl) ->
                    buildJsonObject {
                        put("subjectId", sid ?: 0); put("subjectName", subjectOf(sl.first()) ?: sl.first().name)
                        put("studentCount", inCat.filter { it.first in sl }.map { it.second }.distinct().size); put("classCount", sl.size)
                    }
                }))
            }
        }))
        put("shifts", JsonArray(cls.groupBy { it.shiftId }.map { (sid, list) ->
            val shift = sid?.let { references.shifts.find(it) }
            val inShift = enr.filter { it.first in list }.map { it.second }.toSet()
            buildJsonObject {
                put("shiftKey", "${sid ?: 0}"); put("shiftName", shift?.name ?: "—")
                put("timeRange", shift?.startTime?.let { "$it-${shift.endTime ?: ""}" })
                put("classCount", list.size); put("studentCount", inShift.size); put("ageBrackets", ageBrackets(inShift))
            }
        }))
        put("classesSummary", buildJsonObject { put("totalClasses", cls.size) })
        val byTeacher = cls.filter { it.mainTeacher != null }.groupBy { it.mainTeacher!! }
        put("teachersSummary", buildJsonObject {
            put("totalTeachers", byTeacher.size)
            put("teachers", JsonArray(byTeacher.map { (acc, list) ->
                val teacher = account(acc)
                buildJsonObject {
                    put("teacherId", teacher?.teacherId ?: 0); put("teacherName", teacher?.name ?: acc); put("classCount", list.size)
                    put("totalStudents", enr.filter { it.first in list }.map { it.second }.distinct().size)
                    put("classes", JsonArray(list.map { c ->
                        buildJsonObject {
                            put("classId", c.id); put("className", c.name); put("subjectName", subjectOf(c))
                            put("studentCount", enr.count { it.first == c })
                        }
                    }))
                }
            }))
        })
        put("multiClassStudents", JsonArray(multi.map(::studentRow)))
        put("familyGroups", JsonArray(families.map { (p, kids) ->
            buildJsonObject {
                put("familyKey", p.id); put("familyMatchReason", "Ene-ata hasaby: ${p.login}")
                put("parentName", p.name); put("contactPhone", p.phone); put("childrenCount", kids.size)
                put("totalFamilyEnrollments", enr.count { it.second in kids })
                put("students", JsonArray(kids.map(::studentRow)))
            }
        }))
    }
}

/** Students marked present on [date]'s attendance sheets, per class. */
fun Store.cateringReport(date: LocalDate): JsonObject = synchronized(classes) {
    val rows = classes.attendances.filter { it.date.take(10) == date.toString() }.groupBy { it.classId }.map { (cid, sheets) ->
        classes.klass(cid).name to sheets.flatMap { s -> s.marks.filter { true in it.lessons }.map { it.studentId } }.distinct().size
    }.filter { it.second > 0 }.sortedBy { it.first }
    buildJsonObject {
        put("date", date.toString()); put("totalCount", rows.sumOf { it.second })
        put("items", JsonArray(rows.map { (name, n) -> buildJsonObject { put("className", name); put("count", n) } }))
    }
}

/**
 * The main stages (kind 0) by start date: new students are in none of an earlier stage's classes. For the target stage
 * ([stageId], else the current one): its roster and where its students came from (ladder = the next subject of one they
 * had, or a class that names theirs as preceding; repeat = a subject they had; gap = not in the stage just before).
 */
fun Store.stagesTrends(branchId: Int?, stageId: Int?): JsonObject = synchronized(classes) {
    val main = references.stages.all.filter { it.kind == 0 }.sortedBy { it.startDate }
    val cls = classes.classes.filter { branchId == null || it.branchId == branchId }
    fun enr(s: Stage) = cls.filter { it.stageId == s.id }.flatMap { c -> classes.activeIn(c.id).map { c to it.studentId } }
    fun earlier(s: Stage) = main.takeWhile { it.id != s.id }
    fun idsOf(s: Stage) = enr(s).map { it.second }.toSet()
    val target = main.firstOrNull { it.id == (stageId ?: references.currentStage()?.id) }
    val subName = { id: Int? -> id?.let { references.categories.find(it)?.name } }
    buildJsonObject {
        put("stageMetrics", JsonArray(main.map { s ->
            val e = enr(s); val ids = e.map { it.second }.toSet()
            val before = earlier(s).flatMap { idsOf(it) }.toSet()
            val cont = ids.count { it in before }
            buildJsonObject {
                put("stageId", s.id); put("stageName", s.name); put("startDate", s.startDate); put("endDate", s.endDate); put("isCurrent", s.isCurrent)
                put("totalStudents", ids.size); put("totalEnrollments", e.size)
                put("newStudentsCount", ids.size - cont); put("newStudentsPercentage", pct(ids.size - cont, ids.size))
                put("continuingStudentsCount", cont); put("continuingStudentsPercentage", pct(cont, ids.size))
                put("totalClasses", e.map { it.first }.distinct().size); put("totalTeachers", e.mapNotNull { it.first.mainTeacher }.distinct().size)
            }
        }))
        put("subCategoryTrends", JsonArray(cls.filter { c -> main.any { it.id == c.stageId } }.groupBy { it.subCategoryId }.map { (sub, list) ->
            buildJsonObject {
                put("subCategoryKey", "${sub ?: 0}"); put("subCategoryName", subName(sub) ?: "—"); put("categoryName", subName(list.first().categoryId))
                put("stageData", JsonArray(main.filter { s -> list.any { it.stageId == s.id } }.map { s ->
                    val inStage = list.filter { it.stageId == s.id }
                    buildJsonObject {
                        put("stageId", s.id); put("stageName", s.name); put("classCount", inStage.size)
                        put("studentCount", inStage.flatMap { c -> classes.activeIn(c.id).map { it.studentId } }.distinct().size)
                    }
                }))
            }
        }))
        if (target == null) return@buildJsonObject
        val e = enr(target); val ids = e.map { it.second }.distinct()
        val before = earlier(target)
        val previous = before.lastOrNull()
        val pastOf = { id: Int -> before.flatMap { s -> enr(s).filter { it.second == id }.map { it.first } } }
        val returning = ids.filter { pastOf(it).isNotEmpty() }
        val subjectsNow = { id: Int -> e.filter { it.second == id }.map { it.first } }
        val ladder = returning.filter { id ->
            val past = pastOf(id)
            subjectsNow(id).any { c -> c.precedingClassIds.any { p -> past.any { it.id == p } } ||
                past.any { p -> c.subjectId in (p.subjectId?.let { references.subjects.find(it)?.nextSubjectIds }.orEmpty()) } }
        }
        val repeat = returning.filter { it !in ladder && subjectsNow(it).any { c -> pastOf(it).any { p -> p.subjectId == c.subjectId } } }
        val inPrevious = previous?.let(::idsOf).orEmpty()
        val gap = returning.filter { it !in inPrevious }
        fun regions(names: List<String?>) = JsonArray(names.groupingBy { it?.ifBlank { null } ?: "—" }.eachCount().map { (n, c) ->
            buildJsonObject { put("name", n); put("studentCount", c); put("percentage", pct(c, ids.size)) }
        })
        val people = ids.mapNotNull { students.student(it) }
        put("addressDistribution", buildJsonObject {
            put("welayats", regions(people.map { p -> students.welayats.firstOrNull { it.id == p.welayatId }?.name }))
            put("etraps", regions(people.map { p -> students.districts.firstOrNull { it.id == p.etrapId }?.name }))
            put("regions", regions(people.map { it.addressRegion }))
        })
        put("studentRoster", JsonArray(people.map { p ->
            val mine = subjectsNow(p.id)
            val status = when { p.id !in returning -> "New"; p.id in inPrevious -> "Continuing"; else -> "Returning" }
            buildJsonObject {
                put("studentId", p.id); put("fullName", p.fullName); put("gender", p.gender); put("age", ageOf(p.id) ?: 0); put("birthDate", p.birthDate)
                put("mobilePhone", p.mobilePhone); put("phone2", p.phone2)
                put("categoryName", subName(mine.first().categoryId)); put("subCategoryName", subName(mine.first().subCategoryId))
                put("subjectName", mine.mapNotNull { subjectOf(it) }.joinToString(", ")); put("className", mine.joinToString(", ") { it.name })
                put("originStatus", status)
                put("originLabel", when (status) { "New" -> "Täze"; "Continuing" -> "Dowam edýär"; else -> "Arakesmeden soň gaýdyp geldi" })
                put("addressLine1", p.addressLine1); put("addressRegion", p.addressRegion); put("school", p.school)
                put("welayatName", students.welayats.firstOrNull { it.id == p.welayatId }?.name)
                put("etrapName", students.districts.firstOrNull { it.id == p.etrapId }?.name)
            }
        }))
        put("targetStageId", target.id); put("targetStageName", target.name)
        put("originBreakdown", buildJsonObject {
            val n = ids.size
            put("totalStudents", n)
            put("newStudentsCount", n - returning.size); put("newStudentsPercentage", pct(n - returning.size, n))
            put("returningStudentsCount", returning.size); put("returningStudentsPercentage", pct(returning.size, n))
            put("immediatePreviousStageName", previous?.name)
            put("immediatePreviousStageCount", returning.count { it in inPrevious }); put("immediatePreviousStagePercentage", pct(returning.count { it in inPrevious }, n))
            put("continuedOnLadderCount", ladder.size); put("continuedOnLadderPercentage", pct(ladder.size, n))
            put("repeatedSameCourseCount", repeat.size); put("repeatedSameCoursePercentage", pct(repeat.size, n))
            val changed = returning.size - ladder.size - repeat.size
            put("changedSubjectCount", changed); put("changedSubjectPercentage", pct(changed, n))
            put("gapReturningCount", gap.size); put("gapReturningPercentage", pct(gap.size, n))
            put("previousStages", JsonArray(before.reversed().mapIndexed { gapCount, s ->
                val count = returning.count { it in idsOf(s) }
                buildJsonObject {
                    put("stageId", s.id); put("stageName", s.name); put("startDate", s.startDate); put("endDate", s.endDate)
                    put("studentCount", count); put("percentageOfReturning", pct(count, returning.size)); put("percentageOfTotal", pct(count, n))
                    put("gapStagesCount", gapCount); put("isImmediatePrevious", gapCount == 0)
                    put("gapStatusLabel", if (gapCount == 0) "Öňki tapgyr" else "$gapCount tapgyr arakesme")
                }
            }))
        })
    }
}

private val BRACKETS = listOf(Triple("85-100", 85, "16A34A"), Triple("70-84", 70, "0369A1"), Triple("60-69", 60, "D97706"), Triple("0-59", 0, "DC2626"))

/**
 * Grades of the stage's classes: a class's exams by date are the 1st, 2nd and 3rd (final) exam; a class with three is
 * complete, and its students pass with an average at the subject's pass mark. The next main stage tells who went on.
 */
fun Store.performanceReport(stageId: Int?): JsonObject = synchronized(classes) {
    val stage = (stageId ?: references.currentStage()?.id)?.let { references.stages.find(it) }
    val main = references.stages.all.filter { it.kind == 0 }.sortedBy { it.startDate }
    val next = stage?.let { s -> main.dropWhile { it.id != s.id }.drop(1).firstOrNull() }
    val cls = classes.classes.filter { it.stageId == stage?.id }
    val nextEnr = next?.let { n -> classes.classes.filter { it.stageId == n.id }.flatMap { c -> classes.activeIn(c.id).map { c to it.studentId } } }.orEmpty()
    fun passMark(c: SchoolClass) = c.subjectId?.let { references.subjects.find(it)?.passMark } ?: 60
    fun examsOf(c: SchoolClass) = classes.exams.filter { it.classId == c.id }.sortedBy { it.date }
    fun gradeIn(e: Exam, id: Int) = e.grades.firstOrNull { it.studentId == id && it.attended }?.grade
    fun avg(c: SchoolClass, id: Int) = examsOf(c).mapNotNull { gradeIn(it, id) }.takeIf { it.isNotEmpty() }?.average()
    fun phones(id: Int) = students.student(id)?.let { listOf(it.mobilePhone, it.phone2).filter(String::isNotBlank) }.orEmpty()
    fun brief(c: SchoolClass, id: Int, grade: Int, title: String?) = buildJsonObject {
        put("studentId", id); put("studentName", fullNameOf(id)); put("classId", c.id); put("className", c.name); put("examTitle", title)
        put("grade", grade); put("subjectName", subjectOf(c)); put("phone", students.student(id)?.mobilePhone)
        put("smsPhones", JsonArray(phones(id).map { kotlinx.serialization.json.JsonPrimitive(it) }))
    }
    fun row(key: String, title: String, graded: List<Triple<SchoolClass, Int, Int>>, missing: List<Pair<SchoolClass, Int>>, exam: String?) = buildJsonObject {
        put("key", key); put("title", title); put("attendedCount", graded.size)
        put("brackets", JsonArray(BRACKETS.mapIndexed { i, (label, min, color) ->
            val max = if (i == 0) 100 else BRACKETS[i - 1].second - 1
            val inside = graded.filter { it.third in min..max }
            buildJsonObject {
                put("rangeLabel", label); put("minScore", min); put("maxScore", max); put("studentCount", inside.size)
                put("percentage", pct(inside.size, graded.size)); put("badgeColor", color)
                put("students", JsonArray(inside.map { (c, id, g) -> brief(c, id, g, exam) }))
            }
        }))
        put("notAttended", JsonArray(missing.map { (c, id) -> brief(c, id, 0, exam) }))
    }
    val places = cls.flatMap { c -> classes.activeIn(c.id).map { c to it.studentId } }
    val rows = (0..2).map { n ->
        val withExam = places.filter { examsOf(it.first).size > n }
        val graded = withExam.mapNotNull { (c, id) -> gradeIn(examsOf(c)[n], id)?.let { Triple(c, id, it) } }
        row("exam${n + 1}", "${n + 1}-nji synag", graded, withExam.filter { p -> graded.none { it.first == p.first && it.second == p.second } }, null)
    } + run {
        val graded = places.mapNotNull { (c, id) -> avg(c, id)?.let { Triple(c, id, Math.round(it).toInt()) } }
        row("average", "Ortaça baha", graded, places.filter { p -> graded.none { it.first == p.first && it.second == p.second } }, null)
    }
    fun outcome(c: SchoolClass, id: Int): Pair<String, SchoolClass?> {
        val mine = nextEnr.filter { it.second == id }.map { it.first }
        val same = mine.firstOrNull { it.subjectId == c.subjectId }
        return when {
            next == null -> "Pending" to null
            same != null -> "Repeated" to same
            mine.isNotEmpty() -> "Continued" to mine.first()
            else -> "Dropped" to null
        }
    }
    fun progression(c: SchoolClass, id: Int, grade: Double) = outcome(c, id).let { (o, nc) ->
        buildJsonObject {
            put("studentId", id); put("studentName", fullNameOf(id)); put("phone", students.student(id)?.mobilePhone)
            put("currentClassId", c.id); put("currentClassName", c.name); put("finalOrAverageGrade", Math.round(grade * 10) / 10.0)
            put("outcome", o); put("nextClassName", nc?.name); nc?.let { put("nextClassId", it.id) }
            put("subjectName", subjectOf(c)); put("teacherName", teacherOf(c)); put("passMark", passMark(c))
            put("hasRetake", examsOf(c).any { e -> e.grades.any { it.studentId == id && it.isRetake } })
            put("smsPhones", JsonArray(phones(id).map { kotlinx.serialization.json.JsonPrimitive(it) }))
        }
    }
    val complete = cls.filter { examsOf(it).size >= 3 }
    val finals = complete.flatMap { c -> classes.activeIn(c.id).mapNotNull { e -> avg(c, e.studentId)?.let { Triple(c, e.studentId, it) } } }
    val passed = finals.filter { it.third >= passMark(it.first) }
    val failed = finals - passed.toSet()
    fun continued(list: List<Triple<SchoolClass, Int, Double>>) = list.count { outcome(it.first, it.second).first in setOf("Continued", "Repeated") }
    fun retention(cs: List<SchoolClass>): Triple<Int, Int, Double> {
        val ids = places.filter { it.first in cs }
        val went = ids.count { (c, id) -> outcome(c, id).first in setOf("Continued", "Repeated") }
        return Triple(went, ids.size - went, pct(went, ids.size))
    }
    val allGrades = places.mapNotNull { (c, id) -> avg(c, id) }
    buildJsonObject {
        put("stageId", stage?.id); put("stageName", stage?.name); put("nextStageName", next?.name)
        put("overall", buildJsonObject {
            put("averageGrade", if (allGrades.isEmpty()) 0.0 else Math.round(allGrades.average() * 10) / 10.0); put("totalGradesCount", allGrades.size)
            put("brackets", rows.last()["brackets"]!!)
        })
        put("teacherRankings", JsonArray(cls.filter { it.mainTeacher != null }.groupBy { it.mainTeacher!! }.map { (acc, list) ->
            val grades = places.filter { it.first in list }.mapNotNull { (c, id) -> avg(c, id) }
            val (went, left, rate) = retention(list)
            buildJsonObject {
                put("teacherId", account(acc)?.teacherId ?: 0); put("teacherName", account(acc)?.name ?: acc); put("classCount", list.size)
                put("studentCount", places.count { it.first in list }); put("gradedStudentCount", grades.size)
                put("leftCourseCount", classes.enrolments.count { e -> e.quit && list.any { it.id == e.classId } })
                put("averageScore", if (grades.isEmpty()) 0.0 else Math.round(grades.average() * 10) / 10.0)
                put("continuedNextStageCount", went); put("didNotContinueCount", left); put("retentionRatePercentage", rate)
            }
        }))
        put("classRankings", JsonArray(cls.map { c ->
            val grades = places.filter { it.first == c }.mapNotNull { (_, id) -> avg(c, id) }
            val (went, left, rate) = retention(listOf(c))
            buildJsonObject {
                put("classId", c.id); put("className", c.name); put("subjectName", subjectOf(c)); put("teacherName", teacherOf(c))
                put("studentCount", places.count { it.first == c }); put("examCount", examsOf(c).size)
                put("averageScore", if (grades.isEmpty()) 0.0 else Math.round(grades.average() * 10) / 10.0)
                put("continuedNextStageCount", went); put("didNotContinueCount", left); put("retentionRatePercentage", rate)
            }
        }))
        put("midtermSignificantChanges", JsonArray(places.mapNotNull { (c, id) ->
            val ex = examsOf(c)
            val g1 = ex.getOrNull(0)?.let { gradeIn(it, id) }; val g2 = ex.getOrNull(1)?.let { gradeIn(it, id) }
            if (g1 == null || g2 == null || kotlin.math.abs(g2 - g1) < 20) null else buildJsonObject {
                put("studentId", id); put("studentName", fullNameOf(id)); put("classId", c.id); put("className", c.name); put("teacherName", teacherOf(c))
                put("midterm1Grade", g1); put("midterm2Grade", g2); put("delta", g2 - g1); put("changeType", if (g2 > g1) "improved" else "dropped")
                put("subjectName", subjectOf(c)); put("recipientName", students.student(id)?.parentName)
                put("smsPhones", JsonArray(phones(id).map { kotlinx.serialization.json.JsonPrimitive(it) }))
            }
        }))
        put("failedStudentsSummary", buildJsonObject {
            val rep = failed.count { outcome(it.first, it.second).first == "Repeated" }
            val gone = failed.count { outcome(it.first, it.second).first == "Dropped" }
            put("totalFailedCount", failed.size); put("repeatedInNextStageCount", rep); put("droppedOutCount", gone)
            put("repeatPercentage", pct(rep, failed.size)); put("dropoutPercentage", pct(gone, failed.size))
            put("students", JsonArray(failed.map { progression(it.first, it.second, it.third) }))
        })
        put("passedStudentsSummary", buildJsonObject {
            val went = continued(passed)
            put("totalPassedCount", passed.size); put("continuedNextStageCount", went); put("didNotContinueCount", passed.size - went)
            put("continuationPercentage", pct(went, passed.size)); put("didNotContinuePercentage", pct(passed.size - went, passed.size))
            put("students", JsonArray(passed.map { progression(it.first, it.second, it.third) }))
        })
        put("completedClassCount", complete.size); put("classCount", cls.size)
        put("distributionRows", JsonArray(rows))
        put("retakeCandidates", JsonArray(places.mapNotNull { (c, id) ->
            avg(c, id)?.takeIf { it < passMark(c) && c !in complete }?.let { progression(c, id, it) }
        } + failed.map { progression(it.first, it.second, it.third) }))
        put("tryHarderStudents", JsonArray(places.mapNotNull { (c, id) ->
            val ex = examsOf(c)
            val g1 = ex.getOrNull(0)?.let { gradeIn(it, id) }; val g2 = ex.getOrNull(1)?.let { gradeIn(it, id) }
            val need = if (g1 == null || g2 == null || ex.size > 2) null else 3 * passMark(c) - g1 - g2
            if (need == null || need <= passMark(c)) null else buildJsonObject {
                put("studentId", id); put("studentName", fullNameOf(id)); put("classId", c.id); put("className", c.name)
                put("subjectName", subjectOf(c)); put("teacherName", teacherOf(c)); put("midterm1Grade", g1); put("midterm2Grade", g2)
                put("passMark", passMark(c)); put("requiredThirdGrade", need); put("recipientName", students.student(id)?.parentName)
                put("smsPhones", JsonArray(phones(id).map { kotlinx.serialization.json.JsonPrimitive(it) }))
            }
        }))
    }
}
