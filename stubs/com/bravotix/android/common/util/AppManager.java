// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The stack of open activities. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishOthersActivity(Class<?> keep) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!keep.isInstance(activity)) {
                finishActivity(activity);
            }
        }
    }

    public void AppExit(Context context) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
    }
}
