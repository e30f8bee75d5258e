package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.EnumSet;

/** Opens the screen of an event type; the name some screens call FragmentLauncher.launch by. */
public class FunctionRouter {

    public static void open(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle config,
            int containerId) {
        FragmentLauncher.launch(activity, fm, type, config, containerId);
    }
}
