package shared;

/** The alert condition last picked, handed from the condition list to the alert screen. */
public class ConditionSelection {
    public static String conditionCode;
    public static String conditionName;
    public static String conditionType;
    public static String conditionUnit;
    public static boolean showConditionValue;
}
