/*
 * Defines the abstract contract of a React Native native module whose concrete subclass supplies
 * the body of every method marked with @ReactMethod. JavaScript finds the module by the name that
 * getName returns. Each call arrives with plain arguments and, for all methods except
 * urlForDeeplinkCallback, a Promise that the implementation must resolve or reject to hand back a
 * result. Events flow the other way through three protected emit helpers, which pass an event name
 * and a map payload to the event emitter callback inherited from the base class. Implementing
 * TurboModule marks the class as a module that can run under the new architecture.
 */
package com.telnotec.sdk.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract so that bridge registration and event wiring stay here while the SDK calls live in a
 * subclass, which must implement every exported method before it can be instantiated.
 */
public abstract class NativeTelnoTecSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * JavaScript looks the module up under this exact string, so renaming it without changing the
     * JavaScript side leaves the module unresolved there.
     */
    public static final String NAME = "RNTelnoTec";

    /**
     * The context is passed straight to the base class, which keeps it for the subclass to read
     * later.
     */
    public NativeTelnoTecSpec(ReactApplicationContext context) {
        super(context);
    }

    @Override
    @Nonnull
    public String getName() {
        // Returns the constant rather than a computed value, so the registered name cannot differ
        // between calls.
        return NAME;
    }

    /**
     * Marked final so that subclasses cannot change the event name strings, which must match the
     * names the JavaScript listeners subscribe to. The map is passed through to the emitter
     * without being copied or checked.
     */
    protected final void emitOnNotificationReceived(ReadableMap notification) {
        mEventEmitterCallback.invoke("onNotificationReceived", notification);
    }

    protected final void emitOnNotificationOpened(ReadableMap notification) {
        mEventEmitterCallback.invoke("onNotificationOpened", notification);
    }

    /**
     * Uses the same emitter as the two notification events and differs from them only in the event
     * name.
     */
    protected final void emitOnUrlForDeeplink(ReadableMap info) {
        mEventEmitterCallback.invoke("onUrlForDeeplink", info);
    }

    @ReactMethod
    public abstract void initialize(String clientId, String clientSecret, Promise promise);

    @ReactMethod
    public abstract void initializeAndRememberCredentials(String clientId, String clientSecret, Promise promise);

    @ReactMethod
    public abstract void isInitialized(Promise promise);

    @ReactMethod
    public abstract void setLogging(boolean logging, Promise promise);

    @ReactMethod
    public abstract void unsubscribeFromNotifications(Promise promise);

    @ReactMethod
    public abstract void isSubscribedToNotifications(Promise promise);

    @ReactMethod
    public abstract void subscribeToNotifications(boolean askIfNecessary, Promise promise);

    @ReactMethod
    public abstract void downloadAllData(Promise promise);

    @ReactMethod
    public abstract void getRememberedClientId(Promise promise);

    @ReactMethod
    public abstract void getDeviceId(Promise promise);

    @ReactMethod
    public abstract void getDefaultChannelId(Promise promise);

    @ReactMethod
    public abstract void setDefaultChannelId(String defaultChannelId, Promise promise);

    @ReactMethod
    public abstract void getInstallationId(Promise promise);

    @ReactMethod
    public abstract void getPushToken(Promise promise);

    @ReactMethod
    public abstract void getUserId(Promise promise);

    @ReactMethod
    public abstract void setUserId(String userId, Promise promise);

    @ReactMethod
    public abstract void getAccessToken(Promise promise);

    @ReactMethod
    public abstract void getTags(Promise promise);

    @ReactMethod
    public abstract void removeAllTags(Promise promise);

    /**
     * Takes an array rather than a single string, so one call can add several tags. removeTag
     * below mirrors it.
     */
    @ReactMethod
    public abstract void addTag(ReadableArray keys, Promise promise);

    @ReactMethod
    public abstract void removeTag(ReadableArray keys, Promise promise);

    @ReactMethod
    public abstract void hasTag(String tag, Promise promise);

    /**
     * customData arrives as a ReadableMap, which the implementation must convert before using it
     * as native data.
     */
    @ReactMethod
    public abstract void trackEvent(String type, ReadableMap customData, Promise promise);

    @ReactMethod
    public abstract void getProperties(Promise promise);

    @ReactMethod
    public abstract void getPropertyValues(String field, Promise promise);

    @ReactMethod
    public abstract void getPropertyValue(String field, Promise promise);

    @ReactMethod
    public abstract void putProperties(ReadableMap properties, Promise promise);

    @ReactMethod
    public abstract void setProperty(String field, ReadableArray values, Promise promise);

    @ReactMethod
    public abstract void addProperty(String field, ReadableArray append, Promise promise);

    @ReactMethod
    public abstract void removeProperty(String field, ReadableArray remove, Promise promise);

    @ReactMethod
    public abstract void unsetProperty(String field, Promise promise);

    @ReactMethod
    public abstract void enableGeolocation(Promise promise);

    @ReactMethod
    public abstract void disableGeolocation(Promise promise);

    /**
     * JavaScript numbers reach Java as double, so latitude and longitude are delivered in full
     * precision, without rounding.
     */
    @ReactMethod
    public abstract void setGeolocation(double latitude, double longitude, Promise promise);

    @ReactMethod
    public abstract void getChannel(String channelId, Promise promise);

    @ReactMethod
    public abstract void getChannelGroup(String channelGroupId, Promise promise);

    @ReactMethod
    public abstract void putChannelGroup(ReadableMap channelGroupDefinition, Promise promise);

    @ReactMethod
    public abstract void putChannel(ReadableMap channelDefinition, Promise promise);

    @ReactMethod
    public abstract void removeChannel(String channelId, Promise promise);

    @ReactMethod
    public abstract void removeChannelGroup(String channelGroupId, Promise promise);

    @ReactMethod
    public abstract void setChannels(ReadableArray channels, Promise promise);

    @ReactMethod
    public abstract void setChannelGroups(ReadableArray channelGroups, Promise promise);

    @ReactMethod
    public abstract void getUserConsent(Promise promise);

    @ReactMethod
    public abstract void setUserConsent(boolean userConsent, Promise promise);

    @ReactMethod
    public abstract void getLocale(Promise promise);

    @ReactMethod
    public abstract void setLocale(@Nullable String locale, Promise promise);

    @ReactMethod
    public abstract void getCountry(Promise promise);

    @ReactMethod
    public abstract void setCountry(@Nullable String country, Promise promise);

    @ReactMethod
    public abstract void getCurrency(Promise promise);

    @ReactMethod
    public abstract void setCurrency(@Nullable String currency, Promise promise);

    @ReactMethod
    public abstract void getTimeZone(Promise promise);

    @ReactMethod
    public abstract void setTimeZone(@Nullable String timeZone, Promise promise);

    @ReactMethod
    public abstract void setRequiresUserConsent(boolean requiresUserConsent, Promise promise);

    @ReactMethod
    public abstract void flushDelegateEvents(Promise promise);

    @ReactMethod
    public abstract void getInitialURL(Promise promise);

    /**
     * The only exported method without a Promise, so the JavaScript call returns no result and the
     * caller is never told whether it succeeded. The url argument may be null.
     */
    @ReactMethod
    public abstract void urlForDeeplinkCallback(String sessionId, @Nullable String url);

    @ReactMethod
    public abstract void clearEventsHistory(Promise promise);

    @ReactMethod
    public abstract void clearPreferences(Promise promise);

    @ReactMethod
    public abstract void clearAllData(Promise promise);
}
