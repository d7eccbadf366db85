/*
 * Callback with one argument-less onClick, used for title clicks.
 */
package com.eldalin.ibusiness;

public interface TitleClickListener {
	void onClick();
}
