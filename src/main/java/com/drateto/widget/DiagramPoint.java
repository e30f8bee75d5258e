package com.drateto.widget;

/** One point of a diagram. */
public class DiagramPoint {
}
