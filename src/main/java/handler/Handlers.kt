/*
 * Chains interchangeable handlers through four steps: start, attaching a view into a container,
 * preparing with converter and clipboard callbacks, and destroy. A ListenerRegistry keeps the
 * handlers in order, by default a single StandInAdNetwork. Each step callback shares one
 * HandlerRef with its step lambda, so moving that reference tells every later failure which
 * handler is current. The self reference must hold the callback before the first call, because the
 * step hands self.element on to the next handler.
 */
package handler

import android.app.Activity
import android.view.ViewGroup
import kotlin.jvm.internal.Ref
import listener.ClipboardCallback
import listener.ConverterCallback

interface RegistryHandler {
    fun start(activity: Activity, callback: StartCallback)
    fun attach(activity: Activity, container: ViewGroup, callback: AttachCallback)
    fun prepare(activity: Activity, converter: ConverterCallback, clipboard: ClipboardCallback, callback: PrepareCallback)
    fun destroy()
}

class ListenerRegistry(val handlers: List<RegistryHandler> = listOf(StandInAdNetwork())) {
    var attached = false
}

typealias HandlerRef = Ref.ObjectRef<RegistryHandler?>

// A handler calls it with false when its step failed: the step then runs on the next handler.
open class StepCallback(handler: HandlerRef, registry: ListenerRegistry, step: (RegistryHandler) -> Unit) :
    (Boolean) -> Unit by { done: Boolean ->
        if (!done) {
            // indexOf gives -1 for a handler not in the list, so the step restarts at index 0.
            // With duplicates, it finds the first copy. Past the last handler, getOrNull gives
            // null and the chain stops silently.
            handler.element = registry.handlers.getOrNull(registry.handlers.indexOf(handler.element) + 1)
            handler.element?.let(step)
        }
    }

class StartCallback(handler: HandlerRef, registry: ListenerRegistry, activity: Activity, self: Ref.ObjectRef<StartCallback>) :
    StepCallback(handler, registry, { it.start(activity, self.element) })

class AttachCallback(
    handler: HandlerRef, registry: ListenerRegistry, activity: Activity, container: ViewGroup, self: Ref.ObjectRef<AttachCallback>
) : StepCallback(handler, registry, { it.attach(activity, container, self.element) })

class PrepareCallback(
    handler: HandlerRef, registry: ListenerRegistry, activity: Activity,
    converter: ConverterCallback, clipboard: ClipboardCallback, self: Ref.ObjectRef<PrepareCallback>
) : StepCallback(handler, registry, { it.prepare(activity, converter, clipboard, self.element) })
