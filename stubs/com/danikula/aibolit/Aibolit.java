// Stands in for the Aibolit library: fills @InjectView fields of a holder with views found by id.
package com.danikula.aibolit;

import android.app.Activity;
import android.view.View;

import com.danikula.aibolit.annotation.InjectView;

import java.lang.reflect.Field;

public class Aibolit {

    public static void doInjections(Object holder, Activity activity) {
        doInjections(holder, activity.getWindow().getDecorView());
    }

    public static void doInjections(Object holder, View view) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            InjectView annotation = field.getAnnotation(InjectView.class);
            if (annotation == null) {
                continue;
            }
            int id = annotation.value();
            View found = view.findViewById(id);
            if (found == null) {
                throw new InjectingException("No view with id 0x" + Integer.toHexString(id) + " for field " + field.getName()
                        + " of " + holder.getClass().getName());
            }
            if (!field.getType().isInstance(found)) {
                throw new InjectingException("View with id 0x" + Integer.toHexString(id) + " is a " + found.getClass().getName()
                        + ", not assignable to field " + field.getName() + " (" + field.getType().getName() + ") of " + holder.getClass().getName());
            }
            try {
                field.setAccessible(true);
                field.set(holder, found);
            } catch (IllegalAccessException e) {
                throw new InjectingException("Can't set field " + field.getName() + " of " + holder.getClass().getName(), e);
            }
        }
    }
}
