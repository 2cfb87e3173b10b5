package tutorial;

import android.view.View;

/** Resolves a step id to the view the step points at; null when there is none. */
public interface TutorialTargetFinder {
    View findTutorialView(String stepId);
}
