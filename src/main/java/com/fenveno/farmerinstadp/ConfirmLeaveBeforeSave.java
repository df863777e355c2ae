package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asks before an editor with unsaved work is left. Both answers come back with RESULT_OK and a
 * "code" extra: "11" saves the image first, "12" leaves without saving. Back answers nothing
 * (RESULT_CANCELED), so the editor stays open with the work in it.
 */
public class ConfirmLeaveBeforeSave extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_leave);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("11");
            }
        });

        findViewById(R.id.btnLeave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("12");
            }
        });
    }

    private void answer(String code) {
        Intent result = new Intent();
        result.putExtra("code", code);
        // Only the two buttons set RESULT_OK; back leaves the default RESULT_CANCELED.
        setResult(RESULT_OK, result);
        // finish() comes before the transition override so the fade applies to this closing
        // screen. A failing override is only logged because the answer is already set.
        finish();
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
