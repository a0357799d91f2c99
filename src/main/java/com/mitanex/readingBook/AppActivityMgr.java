/*
 * Process-wide registry of open activities. addActivity pushes an activity; activities are then
 * finished one at a time or all together, and AppExit finishes everything before killing the
 * process. The eagerly created singleton keeps strong references, so each activity stays reachable
 * until it is removed or the stack is cleared.
 */
package com.mitanex.readingBook;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * Activity管理：记录打开的Activity，统一关闭并退出应用
 */
public class AppActivityMgr {

    private static final AppActivityMgr instance = new AppActivityMgr();

    private final Stack<Activity> activityStack = new Stack<>();

    public static AppActivityMgr getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        // Finishes activities in insertion order, oldest first, and then empties the stack.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 退出应用：关闭所有Activity并结束进程
     */
    public void AppExit(Context context) {
        finishAllActivity();
        // The process is killed right after the finish requests are made, so the activities'
        // onDestroy may never run.
        Process.killProcess(Process.myPid());
    }
}
