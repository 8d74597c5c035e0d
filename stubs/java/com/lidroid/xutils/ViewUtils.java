// Stand-in for xUtils' ViewUtils: sets the @ContentView layout, fills @ViewInject fields and binds @OnClick/@OnTouch methods by reflection (stubs/).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView layout = activity.getClass().getAnnotation(ContentView.class);
        if (layout != null) activity.setContentView(layout.value());
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                f.setAccessible(true);
                try {
                    f.set(activity, activity.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                OnTouch touch = m.getAnnotation(OnTouch.class);
                if (click == null && touch == null) continue;
                m.setAccessible(true);
                for (int id : click == null ? new int[0] : click.value()) {
                    View v = activity.findViewById(id);
                    if (v != null) v.setOnClickListener(x -> call(m, activity, x));
                }
                for (int id : touch == null ? new int[0] : touch.value()) {
                    View v = activity.findViewById(id);
                    if (v != null) v.setOnTouchListener((x, e) -> (Boolean) call(m, activity, x, e));
                }
            }
        }
    }

    private static Object call(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
