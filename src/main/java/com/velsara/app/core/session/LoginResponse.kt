package com.velsara.app.core.session

import com.velsara.app.core.network.ApiMessage

/** The body of POST /api/admin/auth/login: a plain message; the user is read through /me afterwards. */
typealias LoginResponse = ApiMessage
