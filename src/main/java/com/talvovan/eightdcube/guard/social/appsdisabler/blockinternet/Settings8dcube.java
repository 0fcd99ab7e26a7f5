/*
 * Shows the settings screen full-screen without an action bar and wires each row to its action:
 * opening the general settings or technical information screen, sharing a store address for this
 * app as plain text, going back, and showing an about dialog. All wiring happens once in onCreate,
 * after setContentView, because each lookup needs the inflated layout.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class Settings8dcube extends BaseActivity {
    LinearLayout general_settings, share_app, technical_information, about_internet_guard;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        technical_information = findViewById(R.id.technical_information);
        about_internet_guard = findViewById(R.id.about_internet_guard);
        back = findViewById(R.id.back);
        share_app = findViewById(R.id.share_app);
        general_settings = findViewById(R.id.general_settings);
        // The action bar is hidden and the window made full-screen so the layout's own header,
        // with its back image, is the only top bar.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        general_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings8dcube.this, GeneralSetting8dcubeActivity.class));

            }
        });

        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an ACTION_SEND intent carrying plain text; the store address ends with
                // this app's package name, so it follows whatever package the app runs under.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                i.setType("text/plain");
                startActivity(i);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to onBackPressed, so the back image behaves like the system back key.
                onBackPressed();
            }
        });

        about_internet_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Settings8dcube.this);
                // The content view is passed only so the inflated root gets layout parameters;
                // attachToRoot is false so the dialog takes the view.
                ViewGroup viewGroup = findViewById(android.R.id.content);
                final View dialogView = LayoutInflater.from(Settings8dcube.this).inflate(R.layout.internet_guard_custom_dialog, viewGroup, false);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                // Touches outside do not close the dialog; the back key still can, since
                // setCancelable keeps its default.
                alertDialog.setCanceledOnTouchOutside(false);

                TextView proceed = dialogView.findViewById(R.id.proceed);
                TextView cancel = dialogView.findViewById(R.id.cancel_button);

                // Both buttons only dismiss, so the dialog is purely informational.
                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

        technical_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Settings8dcube.this, TechnicalInformation8dcubeActivity.class);
                startActivity(i);
            }
        });
    }
}
