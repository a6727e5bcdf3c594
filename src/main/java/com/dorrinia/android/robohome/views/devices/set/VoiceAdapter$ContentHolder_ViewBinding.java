/*
 * ButterKnife binding for VoiceAdapter.ContentHolder. The constructor finds three child views by
 * id, checks their type and assigns them to the holder's fields; a required view that is missing
 * makes the lookup throw. unbind nulls those fields and drops the target.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class VoiceAdapter$ContentHolder_ViewBinding implements Unbinder {
    private VoiceAdapter.ContentHolder target;

    public VoiceAdapter$ContentHolder_ViewBinding(VoiceAdapter.ContentHolder contentHolder, View view) {
        this.target = contentHolder;
        contentHolder.language = Utils.findRequiredViewAsType(view, R.id.device_voice_language, "field 'language'", TextView.class);
        contentHolder.buttonUse = Utils.findRequiredViewAsType(view, R.id.device_voice_language_use, "field 'buttonUse'", Button.class);
        contentHolder.textInUse = Utils.findRequiredViewAsType(view, R.id.device_voice_language_in_use, "field 'textInUse'", TextView.class);
    }

    @Override
    public void unbind() {
        VoiceAdapter.ContentHolder contentHolder = this.target;
        if (contentHolder != null) {
            this.target = null;
            contentHolder.language = null;
            contentHolder.buttonUse = null;
            contentHolder.textInUse = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
