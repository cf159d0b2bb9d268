/*
 * Stand-in for the Flutter embedding's method channels: the messenger carries method calls, as
 * plain objects, between the Dart side and the handler set for each channel name.
 */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** The Dart side: gets each call that a channel makes with invokeMethod. */
    var dart: (channel: String, call: MethodCall) -> Unit = { _, _ -> }

    /** A call from the Dart side; false when no handler is set for the channel. */
    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result): Boolean {
        val handler = handlers[channel] ?: return false
        handler.onMethodCall(call, reply)
        return true
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) = messenger.dart(name, MethodCall(method, arguments))
}
