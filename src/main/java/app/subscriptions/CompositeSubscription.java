/*
 * Holds a set of child subscriptions and unsubscribes them as a group. Once it is unsubscribed,
 * any child added later is unsubscribed at once instead of being stored. The volatile flag gives a
 * fast path without the lock, and each change checks it again inside synchronized(this). Children
 * are unsubscribed outside the lock, so their callbacks never run while it is held.
 */
package app.subscriptions;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CompositeSubscription implements Subscription {

    private Set<Subscription> subscriptions;

    private volatile boolean unsubscribed;

    /**
     * A child that is already unsubscribed is ignored, and the HashSet stores a repeated child
     * only once. Passing null throws a NullPointerException at the isUnsubscribed call.
     */
    public void add(Subscription s) {
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        s.unsubscribe();
    }

    public void remove(Subscription s) {
        if (unsubscribed) {
            return;
        }
        boolean unsubscribe;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            // Only a child that was actually in the set gets unsubscribed, so removing an unknown
            // subscription has no effect.
            unsubscribe = subscriptions.remove(s);

        }
        if (unsubscribe) {
            s.unsubscribe();
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> set;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            // The set is detached under the lock and then drained outside it. From here on, add
            // and addAll unsubscribe their arguments instead of storing them.
            set = subscriptions;
            subscriptions = null;
        }
        unsubscribeAll(set);
    }

    public void addAll(Subscription... ss) {
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<>(ss.length);
                    }
                    for (Subscription s : ss) {
                        if (!s.isUnsubscribed()) {
                            subscriptions.add(s);
                        }
                    }
                    return;
                }
            }
        }
        for (Subscription s : ss) {
            s.unsubscribe();
        }
    }

    /**
     * Unlike unsubscribe, clear leaves the flag false, so the composite stays usable and later
     * adds are stored again.
     */
    public void clear() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> set;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            set = subscriptions;
            subscriptions = null;
        }
        unsubscribeAll(set);
    }

    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        // Every child is tried even if earlier ones throw, and the collected errors are rethrown
        // together by Exceptions.throwIfAny at the end.
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

}
