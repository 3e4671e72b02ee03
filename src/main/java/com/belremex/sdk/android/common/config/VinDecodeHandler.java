package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;

/**
 * Decodes a VIN into the vehicles it may be; the result comes through OnVinDecode.
 */
public interface VinDecodeHandler {
    interface OnVinDecode {
        /**
         * Receives the matches, or null matches and a message to show.
         */
        void onDecode(PotentialVehicleMatches potentialVehicleMatches, MessageAndTitle messageAndTitle);
    }

    void decode(String vin, OnVinDecode onVinDecode) throws Exception;

    void decode(String vin, boolean isMatchExact, OnVinDecode onVinDecode) throws Exception;

    void decode(String vin, boolean isMatchExact, OnVinDecode onVinDecode, boolean isStp) throws Exception;
}
