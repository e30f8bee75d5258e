package app.net;

/**
 * Plain mutable holder whose unset fields stay zero or null.
 */
public class ValueRecord {
    public int count;
    public long timestamp;
    public String label;
    /** The count under the name some screens read it by. */
    public int state;
}
