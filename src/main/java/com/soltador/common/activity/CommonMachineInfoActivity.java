package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.objects.Machine;

/**
 * Hosts the machine information fragment in R.id.container. Done stores the machine and returns
 * it as the result.
 */
public abstract class CommonMachineInfoActivity extends AppCompatActivity implements
		IMachineInfoFragment.IMachineInformationFragmentListener, MachineIdCard.OnQrCodeDeleteListener {

	protected CommonMachineInfoFragment mMachineInfoFragment;

	protected abstract void deleteQrCodeFor(String machineUuid);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_info);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.MachineInformationKey);
		mMachineInfoFragment = (CommonMachineInfoFragment) getSupportFragmentManager().findFragmentByTag("MachineInfoFragment");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_done, Menu.NONE, R.string.DoneKey).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			mMachineInfoFragment.sendMachineInformation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMachineInformation(Machine machine) {
		setResult(RESULT_OK, new Intent().putExtra("EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT", machine));
		finish();
	}

	@Override
	public void onDeleteQrCode(String machineUuid) {
		deleteQrCodeFor(machineUuid);
	}
}
