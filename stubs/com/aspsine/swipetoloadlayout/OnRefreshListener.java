// Stand-in for SwipeToLoadLayout's OnRefreshListener (library not served here).
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {

    void onRefresh();
}
