package server;

/** For the collage tests: a story card as the replacement holds it. */
public final class CollageCards {

    private CollageCards() {
    }

    /** The number that the stored card's request gives under that key (FRAME_TYPE, FILTER_TYPE), -1 with no such card or key. */
    public static long stored(State state, long cardId, String key) {
        synchronized (state) {
            StoryGroup.Card card = StoryGroup.of(state).cards.get(cardId);
            return card == null || !card.request.has(key) ? -1 : card.request.get(key).getAsLong();
        }
    }
}
