package com.galdeza.ichat.component;

/**
 * Contract for a pull-to-refresh header or footer. It reports its state and content height and
 * follows pull progress.
 */
public interface ILoadingLayout {

    /**
     * NONE applies only before the first interaction. RESET follows a release.
     */
    public enum State {
        /**
         * Initial state
         */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh. This state is distinct from NONE as it
         * happens directly after a user has released the Pull-to-Refresh, and
         * when we auto-scroll back to the 'Header.REFRESHING' position.
         */
        RESET,

        /**
         * When the UI is being pulled by the user, but has not been pulled far
         * enough so that it refreshes when released.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is being pulled by the user, and <strong>has</strong>
         * been pulled far enough so that it will refresh when released.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,

        /**
         * Kept for existing callers. NO_MORE_DATA marks the end of paging.
         */
        @Deprecated
        LOADING,
        
        /**
         * No more data
         */
        NO_MORE_DATA;
    }

    public State getState();

    /**
     * Implementations set the state.
     */
    public void setState(final State state);

    /**
     * Called while the layout is being pulled.
     */
    public void onPull(float scaleOfLayout);

    /**
     * @return The actual height (in pixels) of the content contained in this
     *         view. We can't trust the View.getHeight() because it may change
     *         depending on padding.
     */
    public int getContentSize();
    
}
