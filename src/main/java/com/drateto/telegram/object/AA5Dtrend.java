package com.drateto.telegram.object;

/** A stock's five-day trend: the closing reference, the days (td5), each day's trading time ranges (tt5) and its ticks. */
public class AA5Dtrend {
    public String close;
    public String td5;
    public String tt5;
    public Tick[] tick;

    /** One point of the trend: its day, time, high, low and volume. */
    public static class Tick {
        public String td;
        public String time;
        public String high;
        public String low;
        public String close;
        public String volume;
    }
}
