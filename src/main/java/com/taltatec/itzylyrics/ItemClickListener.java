/*
 * A single callback that receives the tapped item's position; implementations decide what it
 * opens.
 */
package com.taltatec.itzylyrics;

/** Receives taps on the items of a list. */
public interface ItemClickListener {
    void onItemClick(int position);
}
