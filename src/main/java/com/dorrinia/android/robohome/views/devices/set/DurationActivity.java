/*
 * Lets the user pick one duration from a localized list and returns it to the calling activity as
 * minutes. onCreate chooses a label array by language code, flags each label equal to the incoming
 * "duration" extra, and hands the labels to DurationAdapter, which shows a check icon for every
 * flag set in selectedFlags. Tapping a row leaves only that row flagged. Leaving through the title
 * back icon or the system back key converts the flagged position to minutes, sets it as the
 * result, then finishes.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

public class DurationActivity extends BaseActivity {
    @BindView(R.id.duration_lv)
    ListView duration_lv;
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    private DurationAdapter adapter;
    /**
     * Labels shown in the list; their count sets the size of selectedFlags and the adapter's row
     * count, and their positions are the indices that getDurationMinutes maps.
     */
    private String[] durationLabels = null;
    /**
     * One flag per label, parallel to durationLabels; after any tap at most one is true, but
     * before that every label equal to the incoming extra is flagged.
     */
    private boolean[] selectedFlags = null;

    // Maps a list position to its duration in minutes; other positions are returned unchanged.
    public int getDurationMinutes(int index) {
        // Example: position 3 yields 120 and position 4 yields 360, while position 7 falls to the
        // default and comes back as 7.
        int minutes;
        switch (index) {
            case 0:
                minutes = 30;
                break;
            case 1:
                minutes = 60;
                break;
            case 2:
                minutes = 90;
                break;
            case 3:
                minutes = 120;
                break;
            case 4:
                minutes = 360;
                break;
            default:
                minutes = index;
                break;
        }
        return minutes;
    }

    /**
     * Raw "duration" extra from the starting intent; it is null when the caller supplied none, and
     * then no label matches and no row starts checked.
     */
    private String durationCode = null;

    /**
     * For each flagged position this builds a new intent with "duration_code" in minutes and calls
     * setResult with code 1, so a single flag at position 1 gives the caller 60. With no flag set,
     * setResult is never called and the activity finishes with the default result.
     */
    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        for (int i = 0; i < this.selectedFlags.length; i++) {
            if (this.selectedFlags[i]) {
                Intent intent = new Intent();
                intent.putExtra("duration_code", getDurationMinutes(i));
                this.setResult(1, intent);
            }
        }
        this.finish();
    }

    /**
     * Does the same as backOnclick for the system back key and finishes without calling super, so
     * the result set here is what the caller receives.
     */
    @Override
    public void onBackPressed() {
        for (int i = 0; i < this.selectedFlags.length; i++) {
            if (this.selectedFlags[i]) {
                Intent intent = new Intent();
                intent.putExtra("duration_code", getDurationMinutes(i));
                this.setResult(1, intent);
            }
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration);
        ButterKnife.bind(this);
        common_title_name.setText(getResources().getString(R.string.text_sweep_duration));
        // Picks the label array for the app language; Polish uses the _po array and Thai the _thai
        // array, and any unlisted code falls back to the same array as English.
        String languageCode = AppHelper.getLanguageCode(this);
        if (languageCode.equals("zh")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_cn);
        } else if (languageCode.equals("cs")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_cz);
        } else if (languageCode.equals("en")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration);
        } else if (languageCode.equals("fr")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_fr);
        } else if (languageCode.equals("de")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_de);
        } else if (languageCode.equals("it")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_it);
        } else if (languageCode.equals("ja")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_ja);
        } else if (languageCode.equals("ko")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_ko);
        } else if (languageCode.equals("es")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_es);
        } else if (languageCode.equals("pl")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_po);
        } else if (languageCode.equals("th")) {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration_thai);
        } else {
            this.durationLabels = getResources().getStringArray(R.array.schedule_duration);
        }
        // Flags are sized only after the labels are chosen, so the adapter can index both arrays
        // with the same position.
        selectedFlags = new boolean[this.durationLabels.length];
        durationCode = getIntent().getStringExtra("duration");
        // Pre-selects by comparing label text with the extra; String.equals returns false for a
        // null argument, so a missing extra selects nothing.
        for (int i = 0; i < this.durationLabels.length; i++) {
            if (this.durationLabels[i].equals(this.durationCode)) {
                this.selectedFlags[i] = true;
            }
        }
        adapter = new DurationAdapter(this);
        duration_lv.setAdapter(adapter);
        duration_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The tapped flag is set first and the loop below clears every other one, leaving
                // exactly one flag set before the list is redrawn.
                selectedFlags[position] = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keep only the tapped entry selected
                        for (int i = 0; i < selectedFlags.length; i++) {
                            if (i != position) {
                                selectedFlags[i] = false;
                            }
                        }
                        // Redraws the rows so that getView shows the check icon only on the
                        // remaining flag.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Reads durationLabels and selectedFlags straight from the enclosing activity, so changes to
     * either array appear after notifyDataSetChanged.
     */
    class DurationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return durationLabels.length;
        }

        @Override
        public Object getItem(int i) {
            return durationLabels[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private LayoutInflater inflater;

        public DurationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A new row is inflated and its child views are cached in a DurationViewHolder stored
            // as the tag; later calls reuse that holder instead of looking the views up again.
            DurationViewHolder holder = null;
            if (view == null) {
                holder = new DurationViewHolder();
                view = inflater.inflate(R.layout.duration_lv_item, null);
                holder.timeLabel = (TextView) view.findViewById(R.id.choose_time);
                holder.checkIcon = (ImageView) view.findViewById(R.id.select_ok_iv);
                view.setTag(holder);
            } else {
                holder = (DurationViewHolder) view.getTag();
            }
            holder.timeLabel.setText(durationLabels[i]);
            // Both branches set visibility, so a recycled row never keeps the check icon from its
            // previous position.
            if (selectedFlags[i]) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    class DurationViewHolder {
        public TextView timeLabel;
        public ImageView checkIcon;
    }
}
