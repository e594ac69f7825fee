// Stand-in for the AlertDialogPro library (not served here): its Builder hands everything on to the
// platform's android.app.AlertDialog.Builder, so create() gives a plain android.app.AlertDialog.
package com.alertdialogpro;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogPro {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
