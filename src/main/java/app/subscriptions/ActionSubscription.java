/*
 * Wraps one Action0 so that it runs at most once, on the first unsubscribe. Storing the shared
 * emptyAction sentinel in the atomic reference is what marks the subscription as unsubscribed.
 */
package app.subscriptions;

import rx.Subscription;
import rx.functions.Action0;

import java.util.concurrent.atomic.AtomicReference;

public final class ActionSubscription implements Subscription {

    static final Action0 emptyAction = new Action0() {
        @Override
        public void call() {

        }
    };

    final AtomicReference<Action0> action;

    public ActionSubscription() {
        action = new AtomicReference<>();
    }

    public static ActionSubscription create(Action0 action) {
        return new ActionSubscription(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return action.get() == emptyAction;
    }

    @Override
    public void unsubscribe() {
        Action0 a = action.get();
        if (a != emptyAction) {
            // Only the caller whose getAndSet swaps out the real action runs it, even when threads
            // race. A null action, as left by the no-arg constructor, is skipped.
            a = action.getAndSet(emptyAction);
            if (a != null && a != emptyAction) {
                a.call();
            }
        }
    }

    private ActionSubscription(Action0 action) {
        this.action = new AtomicReference<>(action);
    }
}
