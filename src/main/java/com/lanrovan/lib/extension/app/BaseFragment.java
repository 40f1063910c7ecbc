/*
 * Fragment base that republishes each lifecycle callback it overrides as a FragmentEvent on a
 * BehaviorSubject, and tracks whether the fragment is really usable on screen. Interaction turns
 * on in onResume or onHiddenChanged when the fragment is resumed and not hidden, and turns off
 * when it is hidden and in each callback from onPause to onDetach. Setup events are sent after
 * super and teardown events before super. Subclasses override onUserVisible and onUserInvisible,
 * which fire only when that state changes.
 */
package com.lanrovan.lib.extension.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有Fragment的父类，集成所有可重用部分
 */
public class BaseFragment extends Fragment {
    /**
     * A BehaviorSubject keeps the latest event, so a late subscriber first receives the current
     * lifecycle stage.
     */
    private final rx.subjects.BehaviorSubject<com.trello.rxlifecycle.FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    /**
     * 界面是否已经可交互
     */
    private boolean interacting = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.RESUME);
        // Checked after super.onResume, so a fragment that resumes while hidden stays
        // non-interacting until onHiddenChanged shows it.
        if (isVisibleToUser()) {
            setInteracting(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a resumed fragment starts interaction, and hiding it ends it; because
        // setInteracting ignores repeats, the callbacks fire only on a real change.
        if (isVisibleToUser()) {
            setInteracting(true);
        } else {
            setInteracting(false);
        }
    }

    @Override
    public void onPause() {
        // Interaction ends before the PAUSE event and before super, so onUserInvisible runs while
        // the fragment is still resumed. The later teardown callbacks repeat the call, but a
        // repeat does nothing.
        setInteracting(false);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        setInteracting(false);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        setInteracting(false);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        setInteracting(false);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        setInteracting(false);
        lifecycleSubject.onNext(com.trello.rxlifecycle.FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * True only between resume and pause while the fragment is not hidden, so a started but paused
     * fragment counts as invisible.
     */
    public boolean isVisibleToUser() {
        return isResumed() && !isHidden();
    }

    protected void onUserVisible() {

    }

    protected void onUserInvisible() {

    }

    /**
     * Calls onUserVisible or onUserInvisible only when the state flips; for example, onPause and
     * then onStop both pass false, yet onUserInvisible runs once.
     */
    private void setInteracting(boolean interactionStatue) {
        if (interacting != interactionStatue) {
            interacting = interactionStatue;
            if (interacting) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }
    }
}
