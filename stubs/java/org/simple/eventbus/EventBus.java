// Stand-in for AndroidEventBus 1.0.5.1 (org.simple:androideventbus, not on Maven Central): the bus.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers posted events to the registered objects' {@link Subscriber} methods. An event reaches a
 * method when the post's tag equals the method's tag and the event's class is the method's
 * parameter type or a subtype of it (primitive parameters match their boxed type).
 */
public final class EventBus {

    /** The tag of post(event) and of a @Subscriber without a tag. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final String TAG = "EventBus";

    private static volatile EventBus sDefaultBus;

    /** Subscriptions by (parameter type, tag). */
    private final Map<EventType, CopyOnWriteArrayList<Subscription>> mSubscriberMap = new ConcurrentHashMap<>();

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mAsyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (sDefaultBus == null) {
            synchronized (EventBus.class) {
                if (sDefaultBus == null) {
                    sDefaultBus = new EventBus();
                }
            }
        }
        return sDefaultBus;
    }

    /** Registers every @Subscriber method of the object's class and its superclasses. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            Class<?> clazz = subscriber.getClass();
            while (clazz != null && !isSystemClass(clazz.getName())) {
                for (Method method : clazz.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    Class<?>[] paramsTypeClass = method.getParameterTypes();
                    if (paramsTypeClass.length != 1) {
                        continue;
                    }
                    EventType eventType = new EventType(convertType(paramsTypeClass[0]), annotation.tag());
                    method.setAccessible(true);
                    Subscription subscription = new Subscription(subscriber, method, annotation.mode());
                    CopyOnWriteArrayList<Subscription> subscriptions = mSubscriberMap.get(eventType);
                    if (subscriptions == null) {
                        subscriptions = new CopyOnWriteArrayList<>();
                        mSubscriberMap.put(eventType, subscriptions);
                    }
                    if (!subscriptions.contains(subscription)) {
                        subscriptions.add(subscription);
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    /** Removes every subscription of the object. */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            for (CopyOnWriteArrayList<Subscription> subscriptions : mSubscriberMap.values()) {
                List<Subscription> gone = new ArrayList<>();
                for (Subscription subscription : subscriptions) {
                    Object target = subscription.subscriber.get();
                    if (target == null || target == subscriber) {
                        gone.add(subscription);
                    }
                }
                subscriptions.removeAll(gone);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            Log.e(TAG, "The event object is null");
            return;
        }
        for (Class<?> type : matchingTypes(event.getClass())) {
            List<Subscription> subscriptions = mSubscriberMap.get(new EventType(type, tag));
            if (subscriptions == null) {
                continue;
            }
            for (Subscription subscription : subscriptions) {
                deliver(subscription, event);
            }
        }
    }

    private void deliver(final Subscription subscription, final Object event) {
        Runnable invoke = new Runnable() {
            @Override
            public void run() {
                subscription.invoke(event);
            }
        };
        switch (subscription.threadMode) {
            case POST:
                invoke.run();
                break;
            case ASYNC:
                mAsyncExecutor.execute(invoke);
                break;
            case MAIN:
            default:
                mUIHandler.post(invoke);
                break;
        }
    }

    /** The event's class, its superclasses and all their interfaces. */
    private static Set<Class<?>> matchingTypes(Class<?> eventClass) {
        Set<Class<?>> types = new LinkedHashSet<>();
        Class<?> clazz = eventClass;
        while (clazz != null) {
            types.add(clazz);
            addInterfaces(types, clazz);
            clazz = clazz.getSuperclass();
        }
        return types;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?> clazz) {
        for (Class<?> interfaceClass : clazz.getInterfaces()) {
            if (types.add(interfaceClass)) {
                addInterfaces(types, interfaceClass);
            }
        }
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> convertType(Class<?> eventType) {
        if (eventType.equals(boolean.class)) {
            return Boolean.class;
        } else if (eventType.equals(int.class)) {
            return Integer.class;
        } else if (eventType.equals(float.class)) {
            return Float.class;
        } else if (eventType.equals(double.class)) {
            return Double.class;
        } else if (eventType.equals(long.class)) {
            return Long.class;
        } else if (eventType.equals(short.class)) {
            return Short.class;
        } else if (eventType.equals(byte.class)) {
            return Byte.class;
        } else if (eventType.equals(char.class)) {
            return Character.class;
        }
        return eventType;
    }

    private static final class EventType {
        final Class<?> paramClass;
        final String tag;

        EventType(Class<?> paramClass, String tag) {
            this.paramClass = paramClass;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EventType)) {
                return false;
            }
            EventType other = (EventType) o;
            return paramClass.equals(other.paramClass) && tag.equals(other.tag);
        }

        @Override
        public int hashCode() {
            return paramClass.hashCode() * 31 + tag.hashCode();
        }
    }

    private static final class Subscription {
        final WeakReference<Object> subscriber;
        final Method targetMethod;
        final ThreadMode threadMode;

        Subscription(Object subscriber, Method targetMethod, ThreadMode threadMode) {
            this.subscriber = new WeakReference<>(subscriber);
            this.targetMethod = targetMethod;
            this.threadMode = threadMode;
        }

        void invoke(Object event) {
            Object target = subscriber.get();
            if (target == null) {
                return;
            }
            try {
                targetMethod.invoke(target, event);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.e(TAG, "subscriber " + targetMethod + " failed", e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Subscription)) {
                return false;
            }
            Subscription other = (Subscription) o;
            return subscriber.get() == other.subscriber.get() && targetMethod.equals(other.targetMethod);
        }

        @Override
        public int hashCode() {
            return targetMethod.hashCode();
        }
    }
}
