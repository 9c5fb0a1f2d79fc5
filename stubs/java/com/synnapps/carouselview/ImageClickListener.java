// Stand-in for the carousel's page tap callback.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
