/*
 * Models one site event for kotlinx serialization, with Tk and Ru text fields, two date strings,
 * an image URL and a publish flag.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key, and a missing
 * isPublished counts as true.
 */
@Serializable
data class SiteEventItem(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val descriptionTk: String? = null,
    val descriptionRu: String? = null,
    val locationTk: String? = null,
    val locationRu: String? = null,
    val eventDate: String? = null,
    val eventDateRaw: String? = null,
    val imageUrl: String? = null,
    val isPublished: Boolean = true
)
