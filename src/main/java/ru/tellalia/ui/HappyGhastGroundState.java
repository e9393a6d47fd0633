/*
 * Lets a happy ghast render state carry whether the ghast is resting on something.
 */
package ru.tellalia.ui;

public interface HappyGhastGroundState {
    boolean tellalia$grounded();
    void tellalia$grounded(boolean grounded);
}
