package com.soltador.common.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog of the app, built with a theme.
 */
public class SkfAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
		}
	}
}
