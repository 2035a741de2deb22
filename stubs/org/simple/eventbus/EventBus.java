// Replaces AndroidEventBus (org.simple.eventbus) EventBus, which no registry serves.
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class EventBus {

	private static EventBus sDefault;

	private final List<Object> subscribers = new ArrayList<Object>();

	public static synchronized EventBus getDefault() {
		if (sDefault == null) {
			sDefault = new EventBus();
		}
		return sDefault;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * Every handler runs on the main thread, whereas AndroidEventBus honours each subscriber's
	 * ThreadMode, such as ASYNC or POST.
	 */
	public void post(final Object event, final String tag) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver(event, tag);
			}
		});
	}

	private void deliver(Object event, String tag) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object target : targets) {
			synchronized (this) {
				if (!subscribers.contains(target)) {
					continue;
				}
			}
			for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					Subscriber subscriber = method.getAnnotation(Subscriber.class);
					if (subscriber == null || !subscriber.tag().equals(tag)) {
						continue;
					}
					Class<?>[] types = method.getParameterTypes();
					if (types.length != 1 || !accepts(types[0], event)) {
						continue;
					}
					method.setAccessible(true);
					try {
						method.invoke(target, event);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						}
						if (cause instanceof Error) {
							throw (Error) cause;
						}
						throw new RuntimeException(cause);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static boolean accepts(Class<?> type, Object event) {
		if (type.isPrimitive()) {
			type = box(type);
		}
		return type.isInstance(event);
	}

	private static Class<?> box(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		return type;
	}
}
