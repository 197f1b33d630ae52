package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.model.DataRepository;

/**
 * The user's settings.
 */
public class SettingManager {
    /**
     * Whether recorded lessons upload by themselves on Wi-Fi.
     */
    public static boolean isOpenUploadAutoFunction() {
        return DataRepository.isUploadAuto;
    }
}
