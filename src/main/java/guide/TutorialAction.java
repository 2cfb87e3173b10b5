package guide;

/**
 * CLICK: the overlay forwards a tap on the target to it. TOUCH: gestures on the target pass
 * through and a button moves on. DONE: the closing step.
 */
public enum TutorialAction {
    CLICK, TOUCH, DONE
}
