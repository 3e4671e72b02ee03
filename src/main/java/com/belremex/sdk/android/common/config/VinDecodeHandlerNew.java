/*
 * Decodes a VIN and returns potential vehicle matches, with an optional MessageAndTitle, through
 * the OnVinDecodeNew callback instead of a return value. The three overloads add allowQueue and
 * displayWarningErrors flags.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;

public interface VinDecodeHandlerNew {
    public interface OnVinDecodeNew {
        /**
         * Receives the matches together with a MessageAndTitle for the caller to use.
         */
        void onDecodeNew(final PotentialVehicleMatchesNew potentialVehicleMatches, MessageAndTitle messageAndTitle);

    }

    public void decodeNew(final String vin, final OnVinDecodeNew onVinDecodeSelection) throws Exception;
    /**
     * Adds allowQueue to the basic form.
     */
    public void decodeNew(final String vin, final boolean allowQueue, final OnVinDecodeNew onVinDecodeSelection) throws Exception;
    /**
     * Adds displayWarningErrors to the allowQueue form.
     */
    public void decodeNew(final String vin, final boolean allowQueue, final OnVinDecodeNew onVinDecodeSelection, final boolean displayWarningErrors) throws Exception;

}
