package com.velsara.app.core.ui.components

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Uygulama genelinde kısa süreli, **geçici** mesajları gösteren tek kanal.
 *
 * Herhangi bir katman (ViewModel, repository, util) `DzMessenger.show("…")` ile mesaj gönderir;
 * tüketiciler [messages] akışını dinler.
 */
object DzMessenger {
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /**
     * The result of tryEmit is ignored. With no collector the message is dropped, and once eight
     * messages wait for a slow collector, further ones are lost.
     */
    fun show(message: String) { _messages.tryEmit(message) }

    /** [Throwable.message]'ı gösterir; mesaj yoksa genel hata metnini kullanır. */
    fun error(e: Throwable) = show(e.message ?: "Ýalňyşlyk ýüze çykdy")

    /** Success, warning and error texts go through the same channel as [show]. */
    fun success(message: String) = show(message)
    fun warning(message: String) = show(message)
    fun error(message: String) = show(message)
}
