package tables;

/** Table of custom groups. */
public class GroupTable {
}
