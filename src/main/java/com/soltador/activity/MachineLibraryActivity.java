package com.soltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.values.fragment.MachineListFragment;
import com.soltador.values.fragment.ReportListFragment;

/**
 * The machine library opened from the grid: the machine list, and for the chosen machine its
 * details and reports. Starting a measurement returns the machine to the grid.
 */
public class MachineLibraryActivity extends MachineLibraryDetailsActivity {

    @Override
    protected CommonMachineListFragment getMachineListFragment(Bundle extras) {
        return MachineListFragment.newInstance(extras);
    }

    @Override
    protected CommonReportListFragment getReportListFragment(Bundle extras) {
        return ReportListFragment.newInstance(extras);
    }

    @Override
    protected Intent getReportDetailIntent(Context context) {
        return new Intent(context, ReportActivity.class);
    }
}
