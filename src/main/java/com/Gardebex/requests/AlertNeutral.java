/*
 * Single-method callback that receives a DialogInterface and an int id.
 */
package com.Gardebex.requests;

import android.content.DialogInterface;

public interface AlertNeutral {

	public abstract void NeutralMathod(DialogInterface dialog, int id);
}
