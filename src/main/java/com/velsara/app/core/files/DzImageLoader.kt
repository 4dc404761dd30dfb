/*
 * Installs Coil's singleton image loader from a composable, so Coil fetches Uri-keyed images
 * through the ApiClient's Ktor client rather than its own.
 */
package com.velsara.app.core.files

import androidx.compose.runtime.Composable
import coil3.ImageLoader
import coil3.Uri
import coil3.annotation.ExperimentalCoilApi
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.ktor3.KtorNetworkFetcherFactory
import com.velsara.app.core.network.ApiClient

/**
 * Wire Coil's singleton image loader to the app's shared Ktor client.
 */
@OptIn(ExperimentalCoilApi::class)
@Composable
fun DzImageLoaderSetup(api: ApiClient) {
    // The factory receives Coil's platform context and builds one loader from it.
    setSingletonImageLoaderFactory { context ->
        ImageLoader.Builder(context)
            .components {
                // The client is supplied as a lambda, so api.client is read when fetching needs
                // it, not at setup.
                add(
                    KtorNetworkFetcherFactory(httpClient = { api.client }),
                    Uri::class,
                )
            }
            .build()
    }
}
