/*
 * Stand-in for the camera QR scanning screen: there is no camera here, so the code typed into the
 * field is returned, as a Barcode under "EXTRA_BARCODE_KEY", when OK is pressed.
 */
package com.soltador.common.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

	public static final String EXTRA_BARCODE_KEY = "EXTRA_BARCODE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		code.setId(android.R.id.edit);
		code.setHint("QR code");
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Barcode barcode = new Barcode();
				barcode.rawValue = code.getText().toString();
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE_KEY, barcode));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}
