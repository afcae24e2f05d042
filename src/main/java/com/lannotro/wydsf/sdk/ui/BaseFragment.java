package com.lannotro.wydsf.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.lannotro.wydsf.R;

/**
 * A login screen of BaseActivity. Screens are hidden and shown rather than replaced, so a hidden
 * screen hears of it through onHiddenChanged.
 */
public class BaseFragment extends Fragment {

    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast fails unless the host is a BaseActivity; every screen relies on baseActivity
        // from here on.
        baseActivity = (BaseActivity) context;
    }

    /**
     * The activity's fragment of that class, made when it has none.
     */
    public static BaseFragment getFragmentByName(Activity activity, Class<? extends BaseFragment> cls) {
        // The tag is the class name, as redirect and BaseActivity set it, so a hidden screen is
        // reused with its state.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(cls.getName());
        if (fragment != null) {
            return (BaseFragment) fragment;
        }
        try {
            // This needs a public no-argument constructor.
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("can not make " + cls.getName(), e);
        }
    }

    /**
     * Shows that screen; Back returns to this one.
     */
    protected void redirectFragment(BaseFragment fragment) {
        redirect(fragment, true);
    }

    /**
     * Shows that screen with no way back to this one.
     */
    protected void redirectFragmentCantGoBack(BaseFragment fragment) {
        redirect(fragment, false);
    }

    private void redirect(BaseFragment fragment, boolean canGoBack) {
        // This screen is hidden, not removed, so it keeps its state for Back.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().hide(this);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // Tagged with the class name so getFragmentByName finds it later.
            transaction.add(R.id.gm_fragment_container, fragment, fragment.getClass().getName());
        }
        if (canGoBack) {
            // With this entry, popBackStack undoes the hide and show.
            transaction.addToBackStack(null);
        }
        // A redirect after the state is saved does not throw, but it may be lost if the activity
        // is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back on this screen: returns to the screen before it, or leaves when there is none.
     */
    protected void onBackPressed() {
        FragmentManager manager = getFragmentManager();
        // A count of 0 means this is the first screen, so Back closes the activity.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            dofinish();
        }
    }

    public void dofinish() {
        baseActivity.finish();
    }
}
