/*
 * Asks the user in a dialog whether to install a new version; the activity has no layout of its
 * own. Accepting forwards the four download extras from the launching intent to UpdateService.
 * Either button closes the dialog and finishes the activity.
 */
package com.rallero.library.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is built in onCreate, so recreating the activity shows it again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现一个新版本，是否更新");
        builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The extras are copied key by key, so their names must stay in step with
                // CheckUpdateService and UpdateService.
                Intent intentUpdate = new Intent(UpdateActivity.this, UpdateService.class);
                intentUpdate.putExtra("download_url", getIntent().getStringExtra("download_url"));
                intentUpdate.putExtra("file_name", getIntent().getStringExtra("file_name"));
                intentUpdate.putExtra("notification_title", getIntent().getStringExtra("notification_title"));
                intentUpdate.putExtra("notification_description", getIntent().getStringExtra("notification_description"));
                startService(intentUpdate);
                finish();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.create().show();
    }

}
