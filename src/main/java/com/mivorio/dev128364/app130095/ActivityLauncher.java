/*
 * Starts another screen from an activity, either from a ready intent or from a class name resolved
 * under the app package. Both routes call ActivityTracker.prepare and then hand
 * ActivityTracker.start a StartActivityRunnable. Named classes that are not activities are handled
 * by reflection instead of an intent.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{

    /**
     * Passes the intent through as given, without the clear-top flag that the name-based overload
     * adds.
     */
    public static void launch(Activity activity, Intent intent)
    {
        ActivityTracker.prepare();
        ActivityTracker.start(activity, new StartActivityRunnable(activity, intent));
    }

    public static void launch(Activity activity, String name, String label)
    {
        // The name is resolved against the app package. For example, "Settings" becomes
        // "com.mivorio.dev128364.app130095.Settings".
        String className = activity.getPackageName() + "." + name;
        StringBuilder stringbuilder;
        Class screenClass;
        Intent intent;
        Object instance;
        Method[] methods;
        int i;
        int j;
        try
        {
            screenClass = Class.forName(className);
            if(Activity.class.isAssignableFrom(screenClass))
            {
                intent = new Intent(activity, screenClass);
                // Clear-top brings an existing instance of the screen to the front and finishes
                // the activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.prepare();
                ActivityTracker.start(activity, new StartActivityRunnable(activity, intent));
                return;
            }
            // Not an activity: instantiate it and call each of its runIntent methods
            instance = screenClass.newInstance();
            // getDeclaredMethods returns only methods declared by this class itself, so a
            // runIntent inherited from a superclass is not called.
            methods = screenClass.getDeclaredMethods();
            j = methods.length;
            for(i = 0; i < j; i++)
            {
                Method method = methods[i];
                if(method.getName().equals("runIntent"))
                    try
                    {
                        // An exception thrown inside runIntent arrives wrapped in
                        // InvocationTargetException and is dropped, so the loop goes on to the
                        // remaining methods.
                        method.invoke(instance, new Object[] {
                            activity
                        });
                    }
                    catch(InvocationTargetException _ex)
                    {
                    }
            }

            return;
        }
        catch(ClassNotFoundException _ex)
        {
            // Only a missing class reaches the message built below; the other two failures return
            // at once.
            stringbuilder = new StringBuilder("Unknown class '");
        }
        catch(InstantiationException instantiationexception)
        {
            return;
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            return;
        }
        stringbuilder.append(className).append("' for '").append(label).append("' activity.").toString();
        return;
    }
}
