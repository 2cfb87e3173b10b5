package tutorial;

import guide.TutorialStep;

/** Told when the tutorial shows a step and when it ends. */
public interface TutorialListener {
    void onTutorialFinished();

    void onTutorialStepShown(TutorialStep step);
}
