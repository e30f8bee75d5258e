package com.drateto.securities.object;

/** A message the trade server pushes to the logged-in user. */
public class ActiveMessage {
}
