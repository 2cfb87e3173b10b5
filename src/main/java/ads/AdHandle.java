package ads;

/**
 * A loaded banner, passed the host screen's lifecycle.
 */
public interface AdHandle {
    void remove();

    void resume();

    void pause();

    void destroy();
}
