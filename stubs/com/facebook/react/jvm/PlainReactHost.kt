// Stand-in for React Native's runtime on the JVM: a plain React host with no JavaScript engine. It
// keeps the package list and bundle path it is given, creates a native module on its React context
// when the JavaScript side first asks for it by name (from the packages in order), passes the
// activity's lifecycle on to that context, shows a blank surface and keeps every event that the
// modules emit, so that a caller can play the JavaScript side.
@file:OptIn(UnstableReactNativeAPI::class)

package com.facebook.react.jvm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.facebook.react.BaseReactPackage
import com.facebook.react.MemoryPressureRouter
import com.facebook.react.ReactHost
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.UIManager
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.common.LifecycleState
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.devsupport.ReleaseDevSupportManager
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.interfaces.TaskInterface
import com.facebook.react.interfaces.fabric.ReactSurface
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.runtime.internal.bolts.Task
import java.lang.reflect.Proxy

class PlainReactHost(
    context: Context,
    val packages: List<ReactPackage>,
    val jsBundleFilePath: String?,
) : ReactHost {

  /** An event that a module sent to the JavaScript side. */
  data class Event(val name: String, val data: Any?)

  val events = mutableListOf<Event>()
  private val surfaces = mutableListOf<PlainSurface>()
  private val createdModules = mutableMapOf<ReactPackage, List<NativeModule>>()
  private val modules = mutableMapOf<String, NativeModule>()
  private val reactContext = PlainReactContext(context)
  private val devSupport = ReleaseDevSupportManager()
  private val memoryPressure = MemoryPressureRouter(context)

  /** The native module that the JavaScript side knows by [name], created on first use. */
  fun getModule(name: String): NativeModule? =
      modules.getOrPut(name) { createModule(name) ?: return null }

  private fun createModule(name: String): NativeModule? {
    for (reactPackage in packages) {
      val module =
          if (reactPackage is BaseReactPackage) reactPackage.getModule(name, reactContext)
          else
              createdModules
                  .getOrPut(reactPackage) { reactPackage.createNativeModules(reactContext) }
                  .firstOrNull { it.name == name }
      if (module != null) return module
    }
    return null
  }

  override val lifecycleState: LifecycleState
    get() = reactContext.lifecycleState

  override val currentReactContext: ReactContext
    get() = reactContext

  override val devSupportManager: DevSupportManager
    get() = devSupport

  override val reactQueueConfiguration: ReactQueueConfiguration?
    get() = null

  override val memoryPressureRouter: MemoryPressureRouter
    get() = memoryPressure

  /**
   * This stub always returns false. React Native's ReactHostImpl instead sends the press to the
   * JavaScript side through DeviceEventManagerModule when an instance is running, and then returns
   * true.
   */
  override fun onBackPressed(): Boolean = false

  override fun onHostResume(activity: Activity?, defaultBackButtonImpl: DefaultHardwareBackBtnHandler?) =
      onHostResume(activity)

  override fun onHostResume(activity: Activity?) = reactContext.onHostResume(activity)

  override fun onHostLeaveHint(activity: Activity?) = Unit

  override fun onHostPause(activity: Activity?) = onHostPause()

  override fun onHostPause() = reactContext.onHostPause()

  override fun onHostDestroy() = reactContext.onHostDestroy()

  override fun onHostDestroy(activity: Activity?) = onHostDestroy()

  override fun createSurface(context: Context, moduleName: String, initialProps: Bundle?): ReactSurface =
      PlainSurface(context, moduleName).also { surfaces += it }

  /**
   * In this stub, start, reload and destroy return tasks that are already finished and change
   * nothing, and destroy reports success to its callback at once. React Native's ReactHostImpl
   * instead loads the bundle and creates, reloads or tears down the React instance.
   */
  override fun start(): TaskInterface<Void> = Task.forResult(null)

  override fun reload(reason: String): TaskInterface<Void> = Task.forResult(null)

  override fun destroy(reason: String, ex: Exception?): TaskInterface<Void> = Task.forResult(null)

  override fun destroy(
      reason: String,
      ex: Exception?,
      onDestroyFinished: (Boolean) -> Unit,
  ): TaskInterface<Void> = Task.forResult<Void>(null).also { onDestroyFinished(true) }

  override fun invalidate() = Unit

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
      Unit

  override fun onWindowFocusChange(hasFocus: Boolean) = Unit

  override fun onNewIntent(intent: Intent) = Unit

  override fun onConfigurationChanged(context: Context) = Unit

  override fun addBeforeDestroyListener(onBeforeDestroy: () -> Unit) = Unit

  override fun removeBeforeDestroyListener(onBeforeDestroy: () -> Unit) = Unit

  override fun addReactInstanceEventListener(listener: ReactInstanceEventListener) = Unit

  override fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) = Unit

  /** The React context of a running instance: modules reach events and views through it. */
  private inner class PlainReactContext(context: Context) : BridgeReactContext(context) {
    private val uiManager = PlainUIManager()

    override fun hasActiveReactInstance(): Boolean = true

    override fun hasActiveCatalystInstance(): Boolean = true

    override fun isBridgeless(): Boolean = true

    override fun getNativeModule(moduleName: String): NativeModule? = getModule(moduleName)

    override fun getFabricUIManager(): UIManager = uiManager

    /** The UI queue is the main looper: there are no React Native queue threads here. */
    override fun runOnUiQueueThread(runnable: Runnable) {
      UiThreadUtil.runOnUiThread(runnable)
    }

    /**
     * Every JavaScript module here is a proxy: each emit call appends its event name and optional
     * payload to events, and every method returns null. In React Native these calls go to the
     * JavaScript runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
          if (method.name == "emit") events += Event(args[0] as String, args.getOrNull(1))
          null
        } as T
  }

  /** A blank surface: a root view with nothing rendered into it. */
  private class PlainSurface(override val context: Context, override val moduleName: String) :
      ReactSurface {
    private val rootView = ReactRootView(context)
    private var running = false

    override val surfaceID: Int = rootView.id
    override val isRunning: Boolean
      get() = running
    override val view: ViewGroup = rootView

    override fun prerender(): TaskInterface<Void> = Task.forResult(null)

    override fun start(): TaskInterface<Void> = Task.forResult<Void>(null).also { running = true }

    override fun stop(): TaskInterface<Void> = Task.forResult<Void>(null).also { running = false }

    override fun clear() = rootView.removeAllViews()

    override fun detach() = Unit
  }

  /** Resolves react tags to the views on the host's surfaces, as React Native's UI manager does. */
  private inner class PlainUIManager : UIManager {
    override fun resolveView(reactTag: Int): View? =
        surfaces.firstNotNullOfOrNull { it.view.findViewById<View>(reactTag) }

    override fun <T : View> addRootView(rootView: T, initialProps: com.facebook.react.bridge.WritableMap?): Int =
        unsupported()

    override fun <T : View?> startSurface(
        rootView: T,
        moduleName: String,
        initialProps: com.facebook.react.bridge.WritableMap?,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ): Int = unsupported()

    override fun stopSurface(surfaceId: Int) = unsupported()

    override fun updateRootLayoutSpecs(
        rootTag: Int,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        offsetX: Int,
        offsetY: Int,
    ) = unsupported()

    override fun dispatchCommand(reactTag: Int, commandId: Int, commandArgs: com.facebook.react.bridge.ReadableArray?) =
        unsupported()

    override fun dispatchCommand(reactTag: Int, commandId: String, commandArgs: com.facebook.react.bridge.ReadableArray?) =
        unsupported()

    override val eventDispatcher: com.facebook.react.uimanager.events.EventDispatcher
      get() = unsupported()

    override fun synchronouslyUpdateViewOnUIThread(reactTag: Int, props: com.facebook.react.bridge.ReadableMap) =
        unsupported()

    override fun sendAccessibilityEvent(reactTag: Int, eventType: Int) = unsupported()

    override fun addUIManagerEventListener(listener: com.facebook.react.bridge.UIManagerListener) =
        unsupported()

    override fun removeUIManagerEventListener(listener: com.facebook.react.bridge.UIManagerListener) =
        unsupported()

    override fun receiveEvent(reactTag: Int, eventName: String, event: com.facebook.react.bridge.WritableMap?) =
        unsupported()

    override fun receiveEvent(
        surfaceId: Int,
        reactTag: Int,
        eventName: String,
        event: com.facebook.react.bridge.WritableMap?,
    ) = unsupported()

    override fun resolveCustomDirectEventName(eventName: String): String? = unsupported()

    override fun initialize() = Unit

    override fun invalidate() = Unit

    override fun markActiveTouchForTag(surfaceId: Int, reactTag: Int) = unsupported()

    override fun sweepActiveTouchForTag(surfaceId: Int, reactTag: Int) = unsupported()

    override fun profileNextBatch() = Unit

    override val performanceCounters: Map<String, Long>?
      get() = null

    /**
     * Apart from resolveView and the no-op lifecycle methods, every UI manager call throws in this
     * stub, whereas React Native's Fabric UI manager carries these operations out.
     */
    private fun unsupported(): Nothing =
        throw UnsupportedOperationException("No native UI manager on the JVM")
  }
}
