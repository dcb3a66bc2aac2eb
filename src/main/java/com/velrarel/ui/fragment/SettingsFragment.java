/*
 * Shows the stored push-notification preference as a switch. Toggling it saves the new value and
 * tells the Batch push library which notification types to use: all alert types when on, none when
 * off.
 */
package com.velrarel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.R;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;

import java.util.EnumSet;

public class SettingsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        Switch pushNotificationsSwitch = (Switch) view.findViewById(R.id.switch_push_notifications);

        // The checked state is set before the listener is attached, so showing the saved value
        // does not trigger a save or an SDK call.
        pushNotificationsSwitch.setChecked(AppContext.getAppPrefs().getPushNotificationsEnabled());

        pushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppContext.getAppPrefs().setPushNotificationsEnabled(isChecked);

                // On means alert, lights, sound and vibrate together. Off sends the single NONE
                // type instead of an empty set.
                if (isChecked) {
                    Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.ALERT,
                            PushNotificationType.LIGHTS, PushNotificationType.SOUND,
                            PushNotificationType.VIBRATE));
                } else {
                    Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.NONE));
                }
            }
        });

        return view;
    }
}
