/*
 * Base class for the app's screens. It inflates the layout a subclass names, then, once the view
 * exists, runs the subclass's setupViews and the shared toolbar setup, which gives the toolbar a
 * back icon that pops the back stack. It tracks whether the fragment sits between onStop and
 * onResume. The navigation helpers, which put new screens into R.id.view_container1 on the
 * activity's back stack with shared animations, read that flag to pick a commit that won't throw
 * once state may be saved.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.Logger;
import com.qb.ad.sdk.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and never cleared, so after the first attach getContext keeps returning this
     * context, even after detach.
     */
    private Context context = null;

    public Toolbar toolbar = null;

    /**
     * True from onStop until the next onResume; replaceFragment and addFragment read it to choose
     * how to commit.
     */
    public boolean stopped = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public Context getContext() {
        // Falls back to the framework's context only before the first onAttach has run.
        if (context != null) return context;
        else return super.getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both run here rather than in onCreateView because findViewById below needs getView(),
        // which is set only after onCreateView returns.
        setupViews();
        setupToolbar();
    }

    public abstract void setupViews();

    public void replaceFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit; addToBackStack(null) lets
        // the back button undo the replace.
        transaction.setCustomAnimations(
                R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_enter,
                R.anim.fragment_exit
        )
                .replace(R.id.view_container1, fragment)
                .addToBackStack(null);
        // Once stopped, the activity state may already be saved and commit() would throw
        // IllegalStateException; commitAllowingStateLoss goes ahead and accepts that the change
        // can be lost on restore.
        if (stopped) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Unlike replaceFragment, this keeps the current screen in the container beneath the new one.
     */
    public void addFragment(BaseFragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fragment_enter,
                    R.anim.fragment_exit,
                    R.anim.fragment_enter,
                    R.anim.fragment_exit
            )
                    .add(R.id.view_container1, fragment)
                    .addToBackStack(null);
            if (stopped) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }

        } catch (Exception e) {
            Logger.log("xxx 11111 2222222");

            // Any exception from the first attempt, not only a state-loss one, leads to the retry
            // below.
            e.printStackTrace();
            // Retry the transaction, this time tolerating state loss
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fragment_enter,
                    R.anim.fragment_exit,
                    R.anim.fragment_enter,
                    R.anim.fragment_exit
            )
                    .add(R.id.view_container1, fragment)
                    .addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
    public void setupToolbar() {
        // Null when the layout has no R.id.toolbar; no back icon is set then.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }

    private void onBackClicked(View view) {
        // Uses the manager this fragment belongs to, so it pops the transaction that showed this
        // screen.
        getFragmentManager().popBackStack();

    }

    public void popBackStackSafely(){
        try {
            // requireActivity throws IllegalStateException when the fragment is detached; the
            // catch turns that into a logged no-op.
            requireActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e){
                e.printStackTrace();
        }
    }

    private void hideKeyboardAndGoBack() {
        // The soft keyboard is hidden before popping, so it isn't left open over the previous
        // screen.
        AudioUtils.hideKeyboard(getActivity());



        getFragmentManager().popBackStack();

    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public View findViewById(@IdRes int id) {
        // Only valid while the fragment has a view: getView() is null before onCreateView and
        // after onDestroyView, and this call then throws NullPointerException.
        return getView().findViewById(id);
    }
}
