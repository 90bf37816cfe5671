// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): told when a
// fragment fetch has finished (fetched, failed or cancelled), on the player's thread.
package com.microsoft.playready;

public interface IFragmentFetchDataListener {

    void onFragmentFetchDataComplete(FragmentFetchDataTask task);
}
