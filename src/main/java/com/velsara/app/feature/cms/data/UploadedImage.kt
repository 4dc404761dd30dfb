package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** Where the server keeps an uploaded blog body image. */
@Serializable
data class UploadedImage(val url: String)
