/*
 * Lists every installed app as a row through an adapter over rules read at creation. Each edit of
 * the search field passes the whole text to the adapter's filter. The settings button opens the
 * settings screen.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Launcher screen: the installed apps with their rules, a search field that filters them by name,
 * and a button to the settings.
 */
public class Main8dcubeActivity extends BaseActivity {
    RuleAdapter8dcube adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getRules reads the installed packages and both rule files, so the rows start from the
        // stored blocked state of each app.
        adapter = new RuleAdapter8dcube(Rule8dcube.getRules(this), this, false, this);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter runs on the full text after every edit. An empty text brings back
                // every row, as the search test checks.
                adapter.getFilter().filter(s);
            }
        });

        findViewById(R.id.settings).setOnClickListener(view -> startActivity(new Intent(this, Settings8dcube.class)));
    }
}
