/*
 * Shows a device's voice packs in a RecyclerView, one row per DeviceVoiceMoshi. Each row shows a
 * name in the app language and either a use button or an in-use label, chosen by whether the
 * voice's UUID equals selectedId. setVoices replaces the list, and setSelectedId or
 * setSelectedIdText change the selection and refresh rows. A click on use passes the row's voice
 * to OnVoiceSelectListener without changing selectedId here; the selection only moves when one of
 * the setters is called.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Its three view fields are filled by ButterKnife in the constructor through the generated
     * ViewBinding class.
     */
    class ContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_voice_language_use)
        Button buttonUse;

        @BindView(R.id.device_voice_language)
        TextView language;
        /**
         * Weakly holds the voice bound last; the click handler ignores the click once the voice
         * has been collected.
         */
        private WeakReference<DeviceVoiceMoshi> selectedVoice;

        @BindView(R.id.device_voice_language_in_use)
        TextView textInUse;

        ContentHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void setVoice(DeviceVoiceMoshi deviceVoiceMoshi) {
            this.selectedVoice = new WeakReference<>(deviceVoiceMoshi);
        }
    }

    interface OnVoiceSelectListener {
        void onVoiceSelected(DeviceVoiceMoshi deviceVoiceMoshi);
    }

    private Context context;
    private OnVoiceSelectListener listener;
    private UUID selectedId;
    private List<DeviceVoiceMoshi> voiceList;

    VoiceAdapter(Context context, OnVoiceSelectListener onVoiceSelectListener) {
        this.context = context;
        // The adapter owns this list; setVoices copies entries into it instead of keeping the
        // caller's list.
        this.voiceList = new ArrayList<>();
        this.listener = onVoiceSelectListener;
    }

    /**
     * The position passed on is the match index, or 0 when selectedId matches nothing or
     * the list is empty. A match at index 2 passes 2.
     */
    private void scrollToSelected() {
        if (this.selectedId == null) {
            return;
        }
        // Stays 0 when no entry matches.
        int targetPosition = 0;
        int index = 0;
        while (true) {
            if (index >= this.voiceList.size()) {
                break;
            }
            DeviceVoiceMoshi deviceVoiceMoshi = this.voiceList.get(index);
            // Entries with a null UUID never match.
            if (deviceVoiceMoshi.getVoiceUuid() != null && deviceVoiceMoshi.getVoiceUuid().equals(this.selectedId)) {
                targetPosition = index;
                break;
            }
            index++;
        }
        // Only that one row is rebound here.
        notifyItemChanged(targetPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent view.
        return new ContentHolder(View.inflate(this.context, R.layout.view_device_voice_item, null));
    }

    /**
     * A null UUID clears the selection, and scrollToSelected then returns without refreshing any
     * row.
     */
    void setSelectedId(UUID uuid) {
        this.selectedId = uuid;
        scrollToSelected();
    }

    /**
     * Text that is not a valid UUID leaves selectedId unchanged and refreshes nothing. The
     * exception is handed to Timber.e.
     */
    void setSelectedIdText(String text) {
        try {
            this.selectedId = UUID.fromString(text);
            // Rebinding every row updates both the old and the new in-use rows.
            notifyDataSetChanged();
        } catch (IllegalArgumentException | NullPointerException e) {
            Timber.e(e);
        }
    }

    void setVoices(List<DeviceVoiceMoshi> list) {
        // Clearing first means the list holds exactly the given voices.
        this.voiceList.clear();
        this.voiceList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ContentHolder) {
            final ContentHolder contentHolder = (ContentHolder) viewHolder;
            final DeviceVoiceMoshi deviceVoiceMoshi = this.voiceList.get(position);
            UUID uuid = this.selectedId;
            String label = null;
            // True only when a selection exists and equals this voice's UUID.
            final boolean inUse = (uuid == null || !uuid.equals(deviceVoiceMoshi.getVoiceUuid())) ? false : true;
            DeviceVoiceMoshi.Properties properties = deviceVoiceMoshi.getProperties();
            if (properties != null) {
                label = localizedText(properties);
            }
            // Falls back to the voice name when properties are absent or have no text for either
            // the language or English.
            if (label == null) {
                label = deviceVoiceMoshi.getVoiceName();
            }
            contentHolder.language.setText(label);
            // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the button and the label
            // shows.
            contentHolder.buttonUse.setVisibility(inUse ? 8 : 0);
            contentHolder.textInUse.setVisibility(inUse ? 0 : 8);
            contentHolder.setVoice(deviceVoiceMoshi);
            contentHolder.buttonUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the voice through the holder's weak reference set just above.
                    DeviceVoiceMoshi voice = ((ContentHolder) viewHolder).selectedVoice.get();
                    if (voice != null) {
                        VoiceAdapter.this.listener.onVoiceSelected(voice);
                    }
                }
            });
        }
    }

    /**
     * Picks the name for the app language and uses English for any unlisted language. If the
     * chosen text is null it also falls back to English, which may itself be null.
     */
    String localizedText(DeviceVoiceMoshi.Properties properties) {
        String name;
        switch (AppHelper.getLanguage(this.context)) {
            case CHINESE:
                name = properties.getChinese();
                break;
            case ENGLISH:
                name = properties.getEnglish();
                break;
            case CZECH:
                name = properties.getCzech();
                break;
            case JAPANESE:
                name = properties.getJapanse();
                break;
            case FRENCH:
                name = properties.getFrench();
                break;
            case GERMAN:
                name = properties.getGerman();
                break;
            case KOREAN:
                name = properties.getKorean();
                break;
            case SPANISH:
                name = properties.getSpanish();
                break;
            case ITALIAN:
                name = properties.getItalian();
                break;
            default:
                name = properties.getEnglish();
                break;
        }
        return name == null ? properties.getEnglish() : name;
    }

    @Override
    public int getItemCount() {
        // One row per voice; an empty list shows no rows.
        return this.voiceList.size();
    }
}
