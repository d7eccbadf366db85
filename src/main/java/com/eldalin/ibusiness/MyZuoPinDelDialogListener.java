/*
 * Single callback to show a dialog chosen by type, position and categ.
 */
package com.eldalin.ibusiness;

public interface MyZuoPinDelDialogListener {
	void showDialog(int type, int position, int categ);
}
