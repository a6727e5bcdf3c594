/*
 * Delegates to one RxJava SubscriptionList and adds a null check on add. Unsubscribing the
 * container unsubscribes every subscription in that list.
 */
package app.subscriptions;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public final class SubscriptionContainer implements Subscription {

    final SubscriptionList subscriptions  = new SubscriptionList();

    public void add(Subscription subscription){
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        subscriptions.add(subscription);
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    /**
     * Returns the inner list itself, so unsubscribing it also unsubscribes this container.
     */
    public Subscription getSubscriptions() {
        return subscriptions;
    }
}
