package com.velnerex.rallavik.viewpager.CardBrowser;

import cards.CardsAdapter;

/*
 * One visit of the swipable viewer: the adapter that shows its pages. The threads that change a picture refresh its page through it.
 */
public class CardsSession {
    public static CardsSession current;
    public CardsAdapter notifier;

    // the viewer is left: the next visit opens a new session
    public static void close() {
        current = null;
    }
}
