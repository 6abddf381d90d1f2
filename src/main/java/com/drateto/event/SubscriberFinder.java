/*
 * Keeps each public, non-static onEvent method with exactly one parameter, inherited ones
 * included, and records that parameter's type as the event type the method receives.
 */
package com.drateto.event;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Finds the subscriber methods of a class: public, not static, named onEvent, one parameter. */
final class SubscriberFinder {
    static List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = new ArrayList<SubscriberMethod>();
        for (Method method : subscriberClass.getMethods()) {
            // Each overload of onEvent becomes its own entry, one per event type.
            if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0]));
            }
        }
        return methods;
    }
}
