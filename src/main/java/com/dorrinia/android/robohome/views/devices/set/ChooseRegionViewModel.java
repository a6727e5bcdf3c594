/*
 * Converts an InfoMoshi to JSON text and back with Moshi. Each call builds its own Moshi and
 * adapter, so the class holds no state of its own besides the Application. Empty input and parse
 * failures both come back as null rather than as an exception.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.dorrinia.android.cloudservice.moshi.device.InfoMoshi;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import timber.log.Timber;

public class ChooseRegionViewModel extends AndroidViewModel {

    public ChooseRegionViewModel(Application application) {
        super(application);
    }

    public String toJsonString(InfoMoshi infoMoshi) {
        // A new Moshi is built on every call and nothing is cached, so the two methods share no
        // state.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<InfoMoshi> jsonAdapter = moshi.adapter(InfoMoshi.class);
        return jsonAdapter.toJson(infoMoshi);
    }

    public InfoMoshi fromJsonString(String string) {

        InfoMoshi infoMoshi;

        // Null or zero-length input returns null before any Moshi object is built.
        if (string == null || string.length() == 0) {
            return null;
        }

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<InfoMoshi> jsonAdapter = moshi.adapter(InfoMoshi.class);
        try {
            // Removes line-feed characters first, so text that spans several lines is parsed as a
            // single line.
            string = string.replaceAll("\n", "");
            infoMoshi = jsonAdapter.fromJson(string);
        } catch (IOException | JsonDataException e) {
            // Parse failures are passed to Timber.e and become a null result; they are not
            // rethrown.
            Timber.e(e);
            infoMoshi = null;
        }
        // fromJson can itself return null, for example for the JSON literal null, so the caller
        // must handle null here as well as after a caught failure.
        if (infoMoshi != null) {
            return infoMoshi;
        }

        return null;
    }
}
