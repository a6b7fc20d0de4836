/*
 * Saves the signed-in rider's profile fields to a private SharedPreferences file and reads them
 * back into a new UserDTO. Saving a profile also sets the login flag that isLogin reads.
 */
package com.ps.speedo_driver.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.ps.speedo_driver.DTO.UserDTO;

/**
 * The signed-in rider, kept in SharedPreferences so the session outlives a restart.
 */
public class SessionManager {

    private static final String PREF_NAME = "speedo_driver_session";
    private static final String IS_LOGIN = "is_login";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False until setUserDTO has run at least once for this preferences file.
     */
    public boolean isLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public void setUserDTO(UserDTO userDTO) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a getUserDTO call made straight after already sees these values.
        preferences.edit()
                .putString("rider_id", userDTO.getRider_id())
                .putString("rider_name", userDTO.getRider_name())
                .putString("email", userDTO.getEmail())
                .putString("mobile_number", userDTO.getMobile_number())
                .putString("father_name", userDTO.getFather_name())
                .putString("address", userDTO.getAddress())
                .putString("city", userDTO.getCity())
                .putBoolean(IS_LOGIN, true)
                .apply();
    }

    /**
     * Any field not yet saved comes back as an empty string rather than null, so a UserDTO is
     * returned even before anyone has signed in.
     */
    public UserDTO getUserDTO() {
        UserDTO userDTO = new UserDTO();
        userDTO.setRider_id(preferences.getString("rider_id", ""));
        userDTO.setRider_name(preferences.getString("rider_name", ""));
        userDTO.setEmail(preferences.getString("email", ""));
        userDTO.setMobile_number(preferences.getString("mobile_number", ""));
        userDTO.setFather_name(preferences.getString("father_name", ""));
        userDTO.setAddress(preferences.getString("address", ""));
        userDTO.setCity(preferences.getString("city", ""));
        return userDTO;
    }
}
