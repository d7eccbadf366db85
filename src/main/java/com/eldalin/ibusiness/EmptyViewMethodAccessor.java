package com.eldalin.ibusiness;

import android.view.View;

public interface EmptyViewMethodAccessor {
    /**
     * Sets the empty view.
     *
     * @param newEmptyView
     *            - The Empty View to set
     */
    public void setEmptyView(View newEmptyView);

    /**
     * Sets the empty view directly on the underlying view.
     */
    public void setEmptyViewInternal(View newEmptyView);

}
