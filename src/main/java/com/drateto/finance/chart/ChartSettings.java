package com.drateto.finance.chart;

import android.app.Application;

/** What the charts share: the application and the chart version the app draws. */
public class ChartSettings {
    public static Application application;
    /** The chart version, kept with the activity's saved state. */
    public static int version;
}
