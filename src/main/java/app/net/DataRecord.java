/*
 * Plain mutable holder with public fields and no behaviour, handed to listener callbacks.
 */
package app.net;

public class DataRecord {
    public String[][] table;
    public byte[] data;
    public String key;
    public String value;
    public int code;
    public Object extra;
}
