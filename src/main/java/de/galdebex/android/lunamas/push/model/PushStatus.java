/*
 * Handler result codes used as ordinals: NOT_REGISTERED 0, ABORT 1, CONTINUE 2.
 */
package de.galdebex.android.lunamas.push.model;

public enum PushStatus {
    NOT_REGISTERED, ABORT, CONTINUE;
}
