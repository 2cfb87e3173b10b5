package guide;

/**
 * One tutorial step: the id the editor resolves to a target view, what the user does there, and
 * the message shown beside it.
 */
public class TutorialStep {
    private final String id;
    private final TutorialAction action;
    private final boolean passTouches;
    private final boolean highlight;
    private final String message;

    /**
     * @param passTouches true lets touches on the target reach it (drawing, sliders).
     * @param highlight true leaves the target undimmed.
     */
    public TutorialStep(String id, TutorialAction action, boolean passTouches, boolean highlight, String message) {
        this.id = id;
        this.action = action;
        this.passTouches = passTouches;
        this.highlight = highlight;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public TutorialAction getAction() {
        return action;
    }

    public boolean isPassTouches() {
        return passTouches;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public String getMessage() {
        return message;
    }
}
