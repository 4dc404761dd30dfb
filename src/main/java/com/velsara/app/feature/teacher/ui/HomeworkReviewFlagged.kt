/*
 * Sends one homework review for a task and student with the flag true, reducing the repository's
 * outcome to a Result that carries no message.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherHomeworkStudentDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

/**
 * Reviews a student's homework for a task with the review flag set to true.
 * Succeeds with no message.
 */
internal class HomeworkReviewFlagged(
    private val store: TeacherPortalStore,
    private val task: TeacherHomeworkTaskDto,
    private val student: TeacherHomeworkStudentDto,
) {
    /**
     * On success the repository value is dropped and replaced by null; on failure the original
     * exception passes through.
     */
    suspend operator fun invoke(): Result<String?> =
        store.repository.reviewHomework(task.id, student.studentId, true)
            .fold(
                onSuccess = { Result.success(null) },
                onFailure = { Result.failure(it) },
            )
}
