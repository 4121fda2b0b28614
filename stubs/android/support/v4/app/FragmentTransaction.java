/*
 * Calls reach the framework transaction, so fragments join the framework manager, unlike the
 * support library's separate manager.
 */
package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction: wraps the framework's
 * android.app.FragmentTransaction.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction m_transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        m_transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        m_transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        m_transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        m_transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        m_transaction.addToBackStack(name);
        return this;
    }

    public int commitAllowingStateLoss() {
        return m_transaction.commitAllowingStateLoss();
    }
}
