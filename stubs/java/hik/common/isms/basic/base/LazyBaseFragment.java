// Replacement for the ISMS basic library's lazily visible fragment (hik.common.isms.basic.base).
package hik.common.isms.basic.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that tells when a pager shows or hides it (user visible hint); outside a pager it is visible.
 */
public abstract class LazyBaseFragment extends Fragment {

    private boolean fragmentVisible = true;

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (fragmentVisible != isVisibleToUser) {
            fragmentVisible = isVisibleToUser;
            if (getView() != null) {
                onFragmentVisibleChange(isVisibleToUser);
            }
        }
    }
}
