package com.velsara.app.core.update

import androidx.core.content.FileProvider

/** Lets the installer read the verified APK out of the private cache it was downloaded into. */
class UpdateFileProvider : FileProvider()
