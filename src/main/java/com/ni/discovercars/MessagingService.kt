/*
 * Acts as the app's single FCM service and fans each callback out to two wrapped
 * FirebaseMessagingService instances, in the order the constructor adds them. The wrapped services
 * are created with plain constructors here, so before each forwarded call their ContextWrapper
 * mBase field is pointed at this service by reflection. attachBaseContext also invokes Service's
 * attachBaseContext on each of them with the real base context. Every forwarded call runs per
 * service in its own try block, so an exception in one is logged and the next service still gets
 * the callback.
 */
package com.ni.discovercars

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

class MessagingService : FirebaseMessagingService {
    /**
     * Filled only in the constructor, so its contents and forwarding order stay fixed for the life
     * of this instance.
     */
    private val messagingServices: MutableList<FirebaseMessagingService> = mutableListOf()

    /**
     * The order of these adds sets the forwarding order: TelnoTec first, then RNFirebase.
     */
    constructor() : super() {
        // TelnoTec service
        messagingServices.add(com.telnotec.sdk.push.fcm.FirebaseMessagingService())
        // RNFirebase service for receiving and handling FCM messages
        messagingServices.add(ReactNativeFirebaseMessagingService())
    }

    // Override the lifecycle methods to forward calls to all services
    override fun onNewToken(s: String) {
        // Each callback override wraps the matching call in a Forwarder and passes it to forward,
        // so every wrapped service receives the same arguments in list order.
        forward(Forwarder { it.onNewToken(s) })
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        forward(
            Forwarder { service: FirebaseMessagingService ->
                service.onMessageReceived(remoteMessage)
            },
        )
    }

    override fun onDeletedMessages() {
        forward(Forwarder { it.onDeletedMessages() })
    }

    override fun onMessageSent(s: String) {
        forward(Forwarder { it.onMessageSent(s) })
    }

    override fun onSendError(
        s: String,
        e: Exception,
    ) {
        forward(Forwarder { it.onSendError(s, e) })
    }

    // Service lifecycle methods
    override fun onCreate() {
        forward(Forwarder { it.onCreate() })
    }

    override fun onStart(
        intent: Intent?,
        startId: Int,
    ) {
        forward(Forwarder { it.onStart(intent, startId) })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        forward(Forwarder { it.onConfigurationChanged(newConfig) })
    }

    override fun onLowMemory() {
        forward(Forwarder { it.onLowMemory() })
    }

    override fun onTrimMemory(level: Int) {
        forward(Forwarder { it.onTrimMemory(level) })
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // A mutable holder the lambda can set: the result is true if any wrapped service returns
        // true, e.g. false from the first and true from the second gives true.
        val wantsRebind = AtomicBoolean(false)
        forward(
            Forwarder { service: FirebaseMessagingService ->
                if (service.onUnbind(intent)) wantsRebind.set(true)
            },
        )
        return wantsRebind.get()
    }

    override fun onRebind(intent: Intent?) {
        forward(
            Forwarder { service: FirebaseMessagingService -> service.onRebind(intent) },
        )
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        forward(
            Forwarder { service: FirebaseMessagingService ->
                service.onTaskRemoved(
                    rootIntent,
                )
            },
        )
    }

    /**
     * Context is injected before every call, not once, so each service delegates to this instance
     * at the moment it runs; an exception from injection or the action is logged with the
     * service's class name and the loop continues with the next service.
     */
    private fun forward(action: Forwarder) {
        for (service in messagingServices) {
            try {
                injectContext(service)
                action.run(service)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to forward to service: ${service.javaClass.simpleName}", e)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // This service's own base context is set first, because the injected services delegate
        // their context calls to this instance.
        super.attachBaseContext(newBase)

        // Inject context into all forwarded services
        for (service in messagingServices) {
            injectContext(service)
        }

        // Use reflection to access the protected Service.attachBaseContext
        val attachBaseContextMethod: Method
        try {
            // If the lookup fails, the wrapped services keep only the mBase injection done above
            // and no base-context call is made on them.
            attachBaseContextMethod = Service::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        } catch (e: NoSuchMethodException) {
            Log.e(javaClass.simpleName, "Failed to reflect Service.attachBaseContext", e)
            return
        }
        // Accessibility is enabled only if it was off and is reset after the loop, leaving the
        // Method object's flag as it was found.
        val toggle = !attachBaseContextMethod.isAccessible
        if (toggle) {
            attachBaseContextMethod.isAccessible = true
        }
        forward(
            Forwarder { service: FirebaseMessagingService ->
                try {
                    // Calls Service's attachBaseContext on the wrapped instance with the real
                    // newBase; reflection failures and exceptions thrown by the invoked method are
                    // logged for that service and do not stop the others.
                    attachBaseContextMethod.invoke(
                        service,
                        newBase,
                    )
                } catch (e: IllegalAccessException) {
                    Log.e(
                        javaClass.simpleName,
                        "Failed to invoke Service.attachBaseContext for $service",
                        e,
                    )
                } catch (e: InvocationTargetException) {
                    Log.e(
                        javaClass.simpleName,
                        "Got an error while invoking Service.attachBaseContext for $service",
                        e,
                    )
                }
            },
        )
        if (toggle) {
            attachBaseContextMethod.isAccessible = false
        }
    }

    /**
     * Walks from the service's concrete class up through its superclasses until one declares
     * mBase, sets it to this and returns; if no class in the chain declares the field, nothing is
     * set and nothing is logged, while other reflection errors are logged.
     */
    private fun injectContext(service: FirebaseMessagingService) {
        try {
            // Inject into the mBase field (standard ContextWrapper field), searching up the class hierarchy
            var serviceClass: Class<*>? = service.javaClass
            while (serviceClass != null) {
                try {
                    val baseField = serviceClass.getDeclaredField("mBase")
                    baseField.isAccessible = true
                    baseField[service] = this
                    return // Successfully injected, no need to continue
                } catch (e: NoSuchFieldException) {
                    serviceClass = serviceClass.superclass
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to inject context into service: ${service.javaClass.simpleName}", e)
        }
    }

    companion object {
        private const val TAG = "MessagingService"
    }

    /**
     * Wraps the per-service action so each override can pass a lambda to forward, which calls run
     * once for each wrapped service.
     */
    data class Forwarder(val run: (FirebaseMessagingService) -> Unit)
}
