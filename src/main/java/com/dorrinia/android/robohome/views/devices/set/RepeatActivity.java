/*
 * Lets the user toggle entries of a repeat schedule and hands the result back to the caller. The
 * caller passes a boolean array under "repeat". The labels come from a string array chosen by app
 * language. Each tap on a row flips the matching flag in that same array and redraws the list.
 * Both the title back arrow and the system back button finish with result code 0. They return
 * "repeat_value", the flag array, and "repeat_flag", which is true when any of the first seven
 * flags is set.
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

public class RepeatActivity extends BaseActivity {

  @BindView(R.id.repeat_lv)
  ListView repeat_lv;
  @BindView(R.id.common_title_back)
  ImageView common_title_back;
  @BindView(R.id.common_title_name)
  TextView common_title_name;


  /**
   * Row labels. The row count comes from this array's length, so repeatFlags needs at least as
   * many entries.
   */
  private String[] repeatNames = null;
  /**
   * The array taken from the intent extra. It is toggled in place and returned as is.
   */
  private boolean[] repeatFlags = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_repeat);
    ButterKnife.bind(this);
    common_title_name.setText(this.getResources().getString(R.string.text_sweep_repeat));
    // Each supported language maps to its own label array. A language with no case here leaves
    // repeatNames null.
    switch (AppHelper.getLanguage(this)) {
      case CHINESE:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_cn);
        break;
      case ENGLISH:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat);
        break;
      case FRENCH:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_fr);
        break;
      case GERMAN:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_de);
        break;
      case ITALIAN:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_it);
        break;
      case JAPANESE:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_ja);
        break;
      case KOREAN:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_ko);
        break;
      case SPANISH:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_es);
        break;
      case POLISH:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_po);
        break;
      case CZECH:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_cz);
        break;
      case THAI:
        repeatNames = getResources().getStringArray(R.array.schedule_repeat_thai);
        break;
    }
    // Must be present. Taps, getView and the back handlers all index it without a null check.
    repeatFlags = getIntent().getBooleanArrayExtra("repeat");
    final RepeatAdapter adapter = new RepeatAdapter(RepeatActivity.this);
    repeat_lv.setAdapter(adapter);
    repeat_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips a single entry. Tapping a row twice restores its original state.
        repeatFlags[position] = !repeatFlags[position];
        adapter.notifyDataSetChanged();
      }
    });
  }

  class ViewHolder {
    TextView chooseTimeText;
    ImageView selectOkIcon;
  }

  class RepeatAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public RepeatAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return repeatNames.length;
    }

    @Override
    public Object getItem(int position) {
      return repeatNames[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      ViewHolder holder = null;
      // Recycled rows reuse the holder stored in their tag, so the findViewById lookups run once
      // per inflated row.
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.duration_lv_item, null);
        holder.chooseTimeText = (TextView) view.findViewById(R.id.choose_time);
        holder.selectOkIcon = (ImageView) view.findViewById(R.id.select_ok_iv);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }

      holder.chooseTimeText.setText(repeatNames[position]);
      // Every bind sets the icon both ways, because a recycled row may still show the previous
      // row's state.
      if (repeatFlags[position])
        holder.selectOkIcon.setVisibility(View.VISIBLE);
      else
        holder.selectOkIcon.setVisibility(View.GONE);
      return view;
    }
  }

  @OnClick(R.id.common_title_back)
  public void backOnclick() {
    Intent i = new Intent();
    // Checks indices 0 to 6 explicitly, so the array needs at least seven entries. All false gives
    // repeat_flag false, and one true, say index 2, gives true.
    if (!repeatFlags[0] && !repeatFlags[1] && !repeatFlags[2] && !repeatFlags[3]
        && !repeatFlags[4] && !repeatFlags[5] && !repeatFlags[6]) {
      i.putExtra("repeat_flag", false);
    } else {
      i.putExtra("repeat_flag", true);
    }
    // The same array instance is returned, carrying every toggle made on this screen.
    i.putExtra("repeat_value", repeatFlags);
    setResult(0, i);
    finish();
  }

  @Override
  public void onBackPressed() {
    Intent i = new Intent();
    // Same result as the title back arrow, so either way out returns the user's choices.
    if (!repeatFlags[0] && !repeatFlags[1] && !repeatFlags[2] && !repeatFlags[3]
        && !repeatFlags[4] && !repeatFlags[5] && !repeatFlags[6]) {
      i.putExtra("repeat_flag", false);
    } else {
      i.putExtra("repeat_flag", true);
    }
    i.putExtra("repeat_value", repeatFlags);
    setResult(0, i);
    finish();
  }
}
