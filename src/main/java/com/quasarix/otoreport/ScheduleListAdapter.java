package com.quasarix.otoreport;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.otoreport.apkakasapay.R;

import java.util.ArrayList;
import java.util.HashMap;

// the rows of the schedule list: idData and pesancp are held for clicks, not shown
public class ScheduleListAdapter extends SimpleAdapter {
    public ScheduleListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.list_jadwal,
                new String[]{"jenisjadwal", "waktujadwal", "keterangan", "iddata", "pesancp"},
                new int[]{R.id.jenisjadwal, R.id.waktujadwal, R.id.keterangan, R.id.idData, R.id.pesancp});
    }
}
