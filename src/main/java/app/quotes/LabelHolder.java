/*
 * Plain data holder with four public String fields and no behavior.
 */
package app.quotes;

public class LabelHolder {
    public String key;
    public String label;
    public String description;
    public String code;

}
