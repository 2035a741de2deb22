// Replaces xUtils 2 (com.lidroid.xutils) ViewUtils view injection, which no registry serves.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	public static void inject(Activity activity) {
		injectObject(activity, activity);
	}

	public static void inject(Object handler, View root) {
		injectObject(handler, root);
	}

	private static View findView(Object source, int id) {
		if (source instanceof Activity) {
			return ((Activity) source).findViewById(id);
		}
		return ((View) source).findViewById(id);
	}

	private static void injectObject(final Object handler, Object source) {
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findView(source, inject.value());
				if (view == null) {
					continue;
				}
				if (!field.getType().isInstance(view)) {
					Log.e(TAG, c.getSimpleName() + "." + field.getName() + " is a " + field.getType().getName()
							+ ", the view is a " + view.getClass().getName());
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					Log.e(TAG, field.getName(), e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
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
				};
				for (int id : onClick.value()) {
					View view = findView(source, id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}
}
