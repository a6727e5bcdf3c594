/*
 * Shows the actions for one stored map and forwards each tap to a MapActionListener, together with
 * the index the caller chose. There are two panels: the history panel offers load and
 * save-as-preset, and the preset panel offers rename, load and delete. The constructor takes a
 * mode string, and onCreate uses it to show one panel and hide the other. Callers must call
 * setSelectedIndex and setListener before the user taps anything. None of the handlers dismiss the
 * dialog, not even cancel, so closing it is left to the listener.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class LoadHistoryMapFunctionDialog extends Dialog {
   @BindView(R.id.preset_linear)
   LinearLayout presetLinear;
   @BindView(R.id.preset_map_change_name)
   TextView changeMapName;
   @BindView(R.id.preset_map_load_text)
   TextView presetLoadMap;
   @BindView(R.id.preset_delete_map_text)
   TextView presetDeleteMap;

   @BindView(R.id.history_linear)
   LinearLayout historyLinear;
   @BindView(R.id.history_map_load_tv)
   TextView historyLoadMap;
   @BindView(R.id.history_map_save_preset)
   TextView historySavePresetMap;

   @BindView(R.id.text_cancel)
   TextView textCancel;
   private LoadHistoryMapFunctionDialog.MapActionListener listener;

   /**
    * Stays 0 until setSelectedIndex is called, and is passed unchanged to every index-taking
    * callback, so a caller that never sets it reports row 0.
    */
   private int selectedIndex;

   private String dialogType = null;

   public interface MapActionListener {
      void onCancelRequested();
      void onLoadMapRequested(int index);
      void onDeleteMapRequested(int index);
      void onChangeMapNameRequested(int index);
      void onSavePresetMapRequested(int index);
   }

   public LoadHistoryMapFunctionDialog(
           Context context, String dialogType) {
      super(context, R.style.RobotSystemEventDialog);
      this.dialogType = dialogType;
   }

   public void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   @OnClick
   public void onCancelClicked() {
      listener.onCancelRequested();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_load_history_map_function_dialog_layout);
      ButterKnife.bind(this);
      // Only the two exact strings switch panels; any other value leaves both layouts as the XML
      // defines them. Because equals is called on dialogType, the constructor must receive a
      // non-null mode.
      if (dialogType.equals("HISTORY_DIALOG")) {
         historyLinear.setVisibility(View.VISIBLE);
         presetLinear.setVisibility(View.GONE);
      } else if (dialogType.equals("PRESET_DIALOG")) {
         historyLinear.setVisibility(View.GONE);
         presetLinear.setVisibility(View.VISIBLE);
      }
      // Touching outside cancels the dialog directly, without going through onCancelRequested.
      setCanceledOnTouchOutside(true);
   }

   @OnClick
   public void onDeleteMapClicked() {
      listener.onDeleteMapRequested(selectedIndex);
   }

   @OnClick
   public void onHistoryLoadMapClicked() {
      // The history load button and the preset load button share one callback, so the listener
      // cannot tell which panel the tap came from except by the mode it created the dialog with.
      listener.onLoadMapRequested(selectedIndex);
   }

   @OnClick
   public void onHistorySavePresetMapClicked() {
      listener.onSavePresetMapRequested(selectedIndex);
   }

   @OnClick
   public void onPresetChangeMapNameClicked() {
      listener.onChangeMapNameRequested(selectedIndex);
   }

   @OnClick
   public void onPresetLoadMapClicked() {
      listener.onLoadMapRequested(selectedIndex);
   }

   public void setListener(LoadHistoryMapFunctionDialog.MapActionListener listener) {
      this.listener = listener;
   }
}
