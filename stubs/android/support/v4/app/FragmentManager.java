package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: wraps the framework's
 * android.app.FragmentManager.
 */
public class FragmentManager {

    private final android.app.FragmentManager m_manager;

    public FragmentManager(android.app.FragmentManager manager) {
        m_manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(m_manager.beginTransaction());
    }
}
