// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): told when a
// fragment fetch has finished (fetched, failed or cancelled), on the player's thread.
package com.microsoft.playready2;

public interface IFragmentFetchDataListener {

    void onFragmentFetchDataComplete(FragmentFetchDataTask task);
}
