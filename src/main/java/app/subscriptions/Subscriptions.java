/*
 * Static factories: empty() returns one shared subscription that always reports itself
 * unsubscribed and ignores unsubscribe. of(action) wraps an action in an ActionSubscription that
 * runs it once.
 */
package app.subscriptions;

import rx.Subscription;
import rx.functions.Action0;

public final class Subscriptions {

    private static final EmptySubscription EMPTY = new EmptySubscription();

    public static Subscription empty() {
        return EMPTY;
    }

    public static Subscription of(Action0 action) {
        return ActionSubscription.create(action);
    }

    static final class EmptySubscription implements Subscription {
        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {

        }
    }
}
