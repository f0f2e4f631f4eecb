// Replacement for the ISMS basic library's lazily visible fragment (hik.common.isms.basic.base).
package hik.common.isms.basic.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that reports when it becomes visible to the user (resumed) or hidden (paused).
 */
public abstract class LazyBaseFragment extends Fragment {

    private boolean fragmentVisible;

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        changeVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        changeVisible(false);
    }

    private void changeVisible(boolean visible) {
        if (fragmentVisible != visible) {
            fragmentVisible = visible;
            onFragmentVisibleChange(visible);
        }
    }
}
