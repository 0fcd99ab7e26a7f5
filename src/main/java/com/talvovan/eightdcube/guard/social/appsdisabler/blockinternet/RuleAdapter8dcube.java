/*
 * Binds each app rule to a list row that has two blocking checkboxes (cbWifi, cbOther), a mirror
 * switch for each (wifi_blocker, mobile_data_blocker) and a lockdown switch that drives both at
 * once. A touch on a switch sets a static flag, so only that user change, and not a later
 * programmatic setChecked, is copied onto its checkbox. The checkboxes share checkedListener,
 * which updates the rule, saves the choice per network under the package name and reloads
 * BlackHole8dcubeService for that network. Filtering refills listSelected, which binding, counting
 * and clicks all index by position.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists: listAll, the full set handed in, and listSelected, the visible subset that
 * getItemCount and onBindViewHolder index into.
 */
public class RuleAdapter8dcube extends RecyclerView.Adapter<RuleAdapter8dcube.ViewHolder> implements Filterable {

    private static final String TAG = "Firewall.Adapter";
    private List<Rule8dcube> listSelected;
    private List<Rule8dcube> listAll;
    private Context context;
    private BaseActivity baseActivity;
    /**
     * Both colors are resolved once in the constructor; colorText falls back to 0 when the theme
     * gives no secondary text color.
     */
    private int colorAccent;
    private int colorText;
    private boolean bool = false;
    /**
     * Intent waiting for the interstitial to finish; set by showActivityWithAppBrain and read by
     * the done callback built in loadAppbrainAds.
     */
    Intent mIntent;
    /**
     * Null until loadAppbrainAds runs, so showActivityWithAppBrain relies on at least one bind
     * having happened; every bind replaces it.
     */
    InterstitialBuilder appbrainInterstitialBuilder = null;


    public RuleAdapter8dcube(List<Rule8dcube> listAll, Context context, boolean bool, BaseActivity baseActivity) {
        this.context = context;
        this.baseActivity = baseActivity;
        colorAccent = ContextCompat.getColor(context, R.color.colorAccent);

        // Reads the theme's secondary text color; recycling in finally returns the TypedArray even
        // if getColor throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        try {
            colorText = ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
        this.bool = bool;
        this.listAll = listAll;
        // A separate copy, so the filter can clear and refill it without changing listAll.
        this.listSelected = new ArrayList<Rule8dcube>();
        this.listSelected.addAll(listAll);
    }


    /**
     * Builds and preloads a new interstitial; when it reports done, the callback starts whatever
     * intent mIntent holds at that moment, not the one present when the builder was made.
     */
    void loadAppbrainAds() {
        appbrainInterstitialBuilder = InterstitialBuilder.create()
                .setAdId(AdId.DEFAULT)
                .setOnDoneCallback(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(mIntent);
                        //Open activity intent here.
                    }
                }).preload(context);
    }

    /**
     * The intent is stored before showing so the done callback has it to launch once the
     * interstitial ends.
     */
    public void showActivityWithAppBrain(Intent intent) {
        mIntent = intent;
        appbrainInterstitialBuilder.show(context);
    }


    int last_position = -1;
    ArrayList<Rule8dcube> checkbox_position = new ArrayList<>();



    @SuppressLint("ResourceType")
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final RuleAdapter8dcube.ViewHolder holder, final int position) {
        // Rule for this row; the listeners below capture it and position, so later clicks act on
        // this rule and on the index it had at bind time.
        final Rule8dcube rule8dcube = listSelected.get(position);
        // Runs on every bind, so a click in any row uses the builder from the most recent bind.
        loadAppbrainAds();
        // Keeps this holder out of the recycle pool, so its views and the listeners attached here
        // are not handed to another row.
        holder.setIsRecyclable(false);

        // Returning false lets the touch continue to the switch's own handling; the flag only
        // marks that the next change came from the user.
        holder.wifi_blocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouched = true;
                return false;
            }
        });

        holder.wifi_blocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Only a user change is copied onto cbWifi, whose setChecked then fires
                // checkedListener to save and reload; clearing the flag makes the next
                // programmatic change be ignored.
                if (isTouched) {
                    Log.d("ischecked", "ischecked" + b);
                    if (b == true) {
                        holder.cbWifi.setChecked(true);
                        holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.RED));
                    } else if (b == false) {
                        holder.cbWifi.setChecked(false);
                        holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.WHITE));

                    }
                    isTouched = false;
                }
            }
        });

        holder.mobile_data_blocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedOther = true;
                return false;
            }
        });
        // Same pattern as the Wi-Fi switch, copying user changes onto cbOther.
        holder.mobile_data_blocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (isTouchedOther) {
                    Log.d("ischecked", "ischecked" + b);
                    if (b == true) {
                        holder.cbOther.setChecked(true);
                        holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.RED));
                    } else if (b == false) {
                        holder.cbOther.setChecked(false);
                        holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.WHITE));

                    }
                    isTouchedOther = false;
                }
            }
        });


        holder.lockdown_mode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedBlocker = true;
                return false;
            }
        });

        holder.lockdown_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Both touch flags are raised first so the two setChecked calls below pass their
                // switches' guards and reach cbWifi and cbOther, saving both networks. Example:
                // lockdown on while both are off blocks wifi and other and shows the blocking box
                // checked.
                if (isTouchedBlocker) {
                    Log.d("ischecked", "ischecked" + b);

                    if (b == true) {
                        isTouched = true;
                        isTouchedOther = true;
                        holder.wifi_blocker.setChecked(true);
                        holder.mobile_data_blocker.setChecked(true);
                        holder.blocking.setVisibility(View.VISIBLE);
                        holder.blocking.setChecked(true);

                    } else if (b == false) {
                        isTouched = true;
                        isTouchedOther = true;
                        holder.wifi_blocker.setChecked(false);
                        holder.mobile_data_blocker.setChecked(false);
                        holder.blocking.setVisibility(View.GONE);
                    }
                    isTouchedBlocker = false;
                }
            }
        });

        // Shared by cbWifi and cbOther: the button identity picks the network name, which chooses
        // the rule field set, the preferences file written and the service network reloaded.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean checked) {
                Log.d("inside compound button", "indide compound button");
                String network;
                if (button == holder.cbWifi) {
                    network = "wifi";
                    rule8dcube.wifi_blocked = checked;
                } else {
                    network = "other";
                    rule8dcube.other_blocked = checked;
                }

                // Unchecking either network also drops lockdown; lockdown_mode's listener ignores
                // this because isTouchedBlocker is not set.
                if (button == holder.cbWifi) {
                    if (holder.cbWifi.isChecked()) {
                        holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.RED));
                        holder.wifi_blocker.setChecked(true);

                    } else {
                        holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                        holder.wifi_blocker.setChecked(false);
                        holder.lockdown_mode.setChecked(false);
                    }
                }

                if (button == holder.cbOther) {
                    if (holder.cbOther.isChecked()) {
                        holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.RED));
                        holder.mobile_data_blocker.setChecked(true);

                    } else {
                        holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                        holder.mobile_data_blocker.setChecked(false);
                        holder.lockdown_mode.setChecked(false);
                    }
                }

                // Recomputes lockdown from the two switches: both checked shows and checks
                // blocking, otherwise blocking turns INVISIBLE, keeping its space, and lockdown is
                // unchecked.
                if (holder.wifi_blocker.isChecked() && holder.mobile_data_blocker.isChecked()) {
                    holder.lockdown_mode.setChecked(true);
                    holder.blocking.setVisibility(View.VISIBLE);
                    holder.blocking.setChecked(true);

                } else if (!holder.wifi_blocker.isChecked() || !holder.mobile_data_blocker.isChecked()) {
                    Log.d("false cond", "false cond");
                    holder.blocking.setVisibility(View.INVISIBLE);
                    holder.lockdown_mode.setChecked(false);
                }

                // Stores the new state under the package name in a private file named wifi or
                // other, then reloads the service for that network only.
                SharedPreferences prefs = context.getSharedPreferences(network, Context.MODE_PRIVATE);
                prefs.edit().putBoolean(rule8dcube.info.packageName, checked).apply();

                BlackHole8dcubeService.reload(network, context);
            }
        };

        int textColor = (rule8dcube.system ? colorAccent : colorText);
        if (rule8dcube.disabled) textColor = Color.argb(100, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        holder.ivIcon.setImageDrawable(rule8dcube.getIcon(context));
        holder.tvName.setText(rule8dcube.name);
        holder.tvName.setTextColor(Color.WHITE);
        holder.tvName.setSelected(true);

        // The listener is detached while the saved state is restored so this setChecked neither
        // writes preferences nor reloads the service; it is attached again afterwards.
        holder.cbWifi.setOnCheckedChangeListener(null);
        holder.cbWifi.setChecked(rule8dcube.wifi_blocked);
        if (holder.cbWifi.isChecked()) {
            holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.RED));
            holder.wifi_blocker.setChecked(true);

        } else if (!holder.cbWifi.isChecked()) {
            holder.cbWifi.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            holder.wifi_blocker.setChecked(false);
        }
        holder.cbWifi.setOnCheckedChangeListener(checkedListener);


        // Same detach, restore and reattach sequence for the other-network checkbox.
        holder.cbOther.setOnCheckedChangeListener(null);
        holder.cbOther.setChecked(rule8dcube.other_blocked);
        if (holder.cbOther.isChecked()) {
            holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.RED));
            holder.mobile_data_blocker.setChecked(true);

        } else {
            holder.cbOther.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        }


        // Lockdown shows on only when both mirror switches ended up checked; isTouchedBlocker is
        // false here, so its listener does nothing.
        if (holder.wifi_blocker.isChecked() && holder.mobile_data_blocker.isChecked()) {
            holder.lockdown_mode.setChecked(true);

        } else if (!holder.wifi_blocker.isChecked() || !holder.mobile_data_blocker.isChecked()) {
            Log.d("wifi block", "wifi block");
        }


        Log.d("insdie the 2", "inside the 2" + holder.mobile_data_blocker.isChecked());
        Log.d("insdie the 2", "inside the 2" + holder.wifi_blocker.isChecked());


        holder.cbOther.setOnCheckedChangeListener(checkedListener);


        // Restores the expanded state before checkBox3 gets its listener, so restoring does not
        // run that listener.
        if (listSelected.get(position).isExpand()) {
            holder.expand_menu.setVisibility(View.VISIBLE);
            holder.checkBox3.setChecked(true);
        }

        // Tapping the header toggles through checkBox3; each setChecked there also fires
        // checkBox3's listener, which sets the same visibility and expand flag again.
        holder.headerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(holder.checkBox3.isChecked()) {
                    holder.expand_menu.setVisibility(View.GONE);
                    listSelected.get(position).setExpand(false);
                    holder.checkBox3.setChecked(false);
                }else {
                    holder.expand_menu.setVisibility(View.VISIBLE);
                    listSelected.get(position).setExpand(true);
                    holder.checkBox3.setChecked(true);
                }
            }
        });

    // Direct taps on checkBox3 keep the menu visibility and the rule's expand flag in step.
    holder.checkBox3.setOnCheckedChangeListener((compoundButton, b) -> {
        if(holder.checkBox3.isChecked()) {
            Log.d("indd","indd");

            holder.expand_menu.setVisibility(View.VISIBLE);
            listSelected.get(position).setExpand(true);
            Log.d("indd","indd"+ checkbox_position);

        }else {
            Log.d("indd2","indd2");

            holder.expand_menu.setVisibility(View.GONE);
            listSelected.get(position).setExpand(false);
            Log.d("indd","indd"+ checkbox_position);

        }

    });

        // Sets isTouchedBlocker so unchecking lockdown runs its listener, which clears both
        // switches and through them both saved blocks.
        holder.blocking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTouchedBlocker = true;
                holder.lockdown_mode.setChecked(false);
            }
        });

        holder.launch_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLaunchIntentForPackage returns null for a package with no launchable
                // activity, which leads to the toast.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(listSelected.get(position).getPname());
                if (intent != null) {
                    showActivityWithAppBrain(intent);
                } else {
                    Toast.makeText(context, "Unable to Launch App", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.app_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system app details screen for this package, also shown behind the
                // interstitial.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + listSelected.get(position).getPname());
                intent.setData(uri);
                showActivityWithAppBrain(intent);

            }
        });

        // The blocking box is shown checked when both saved blocks are on, matching the lockdown
        // state set above.
        if (holder.cbWifi.isChecked() && holder.cbOther.isChecked()) {
            holder.blocking.setChecked(true);
            holder.blocking.setVisibility(View.VISIBLE);
        }
    }


    public void filterList (ArrayList < Rule8dcube > searchItems) {
    }

    @Override
    public Filter getFilter () {
        return new Filter() {
            @Override
            protected FilterResults performFiltering (CharSequence search){
                List<Rule8dcube> listFiltered = new ArrayList<>();

                if (search == null) {
                    listFiltered.addAll(listAll);

                } else {
                    String filter = search.toString().toLowerCase();
                    for (Rule8dcube rule8dcube : listAll) {
                        if (rule8dcube.name.toLowerCase().contains(filter))
                            listFiltered.add(rule8dcube);
                    }
                }

                FilterResults results = new FilterResults();
                results.values = listFiltered;
                results.count = listFiltered.size();
                return results;
            }

            @Override
            protected void publishResults (CharSequence constraint, FilterResults
            results){
                listSelected.clear();

                if (results == null) {
                    listSelected.addAll(listAll);

                } else {
                    for (Rule8dcube rule8dcube : (List<Rule8dcube>) results.values) {
                        listSelected.add(rule8dcube);
                    }
                }
                notifyDataSetChanged();
                Log.d("searchItems", "searchItems" + listSelected);
            }
        };
    }

    @NonNull
    @Override
    public RuleAdapter8dcube.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,int viewType){
        return new RuleAdapter8dcube.ViewHolder(LayoutInflater.from(context).inflate(R.layout.rule, parent, false));
    }

    /**
     * Static, so one flag per control type is shared by every row and every adapter instance; a
     * touch sets it and the following guarded checked change clears it.
     */
    static Boolean isTouched = false;
    static Boolean isTouchedOther = false;
    static Boolean isTouchedBlocker = false;

    @Override
    public int getItemCount () {
        return listSelected.size();
    }

    /**
     * Looks up the row's views by id once per inflation so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        CheckBox checkBox3, blocking, lockdown_mode;
        AppCompatButton launch_app, app_info;
        public boolean expand_value;
        ConstraintLayout expand_menu, headerr;
        public CheckBox wifi_blocker, mobile_data_blocker;
        public View view;
        public ImageView ivIcon;
        public TextView tvName;
        public CheckBox cbWifi;
        public CheckBox cbOther;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            checkBox3 = view.findViewById(R.id.checkBox3);
            launch_app = view.findViewById(R.id.launch_app);
            app_info = view.findViewById(R.id.app_info);
            headerr = view.findViewById(R.id.headerr);
            wifi_blocker = view.findViewById(R.id.wifi_blocker);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            cbWifi = view.findViewById(R.id.cbWifi);
            cbOther = view.findViewById(R.id.cbOther);
            expand_menu = view.findViewById(R.id.expand_menu);
            mobile_data_blocker = view.findViewById(R.id.mobile_data_blocker);
            blocking = view.findViewById(R.id.blocking);
            lockdown_mode = view.findViewById(R.id.lockdown_mode);
        }
    }
}
