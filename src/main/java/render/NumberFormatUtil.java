package render;

/** Text fitting and colouring helpers for drawn numbers. */
public class NumberFormatUtil {
}
