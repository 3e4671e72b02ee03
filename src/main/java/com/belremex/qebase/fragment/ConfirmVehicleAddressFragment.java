/*
 * Shows the vehicle address for a claim and marks whether it is a verified address. onViewCreated
 * first tries an address saved through the local DataService; if there is none, it builds one from
 * the SDK claim info and, when the claim marks it valid, starts a Google Places autocomplete
 * lookup whose predictions are each fetched and compared field by field with the claim's address.
 * The displayed address object is shared with an activity-scoped SharedVehicleAddressViewmodel,
 * whose verified flag and "selected" state the lookup callbacks update on the UI thread. The
 * indicator views must be bound before the address is loaded, because the loading code writes to
 * them.
 */
package com.belremex.qebase.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belremex.qebase.R;
import com.belremex.qebase.SharedVehicleAddressViewmodel;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.claiminfo.VehicleAddress;
import com.belremex.sdk.android.services.data.DataService;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.card.MaterialCardView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ConfirmVehicleAddressFragment extends Fragment {

    private final String TAG = "ConfirmVehicleAddressFragment";

    /**
     * Claim address from SDKConfigurator, set only on the SDK path; getAddressComponentItems
     * compares Places results against its city, state and postal code.
     */
    private VehicleAddress vehicleAddress;
    /**
     * The same reference is handed to the view model in onViewCreated, and
     * updateAddressVerifiedState sets the verified flag on both.
     */
    private ConfirmedVehicleAddress selectedAddress;
    private Address recommededAddress = new Address(Locale.getDefault());
    private String addressLine;
    private LinkedList<String> addressListFullText = new LinkedList<>();
    private LinkedList<String> addressListPrimaryText = new LinkedList<>();
    private LinkedList<String> addressListPlaceId = new LinkedList<>();
    private LinkedList<String> addressListSecondaryText = new LinkedList<>();
    /**
     * Stays null unless verifyAddress ran; onViewCreated reads null as "no Places lookup in
     * flight".
     */
    private PlacesClient placesClient;
    /**
     * Holds one fetch task per prediction; Tasks.whenAllComplete waits on these before onComplete
     * runs.
     */
    private List<Task<FetchPlaceResponse>> taskList = new LinkedList<>();
    private Flow addr_verify_container;
    private ImageView addr_verify_img;
    private TextView addr_verify_text;
    private DataService dataService;
    private SharedVehicleAddressViewmodel model;
    /**
     * Defaults to true; an XML attribute in onInflate, then fragment arguments in onCreate, may
     * change it.
     */
    private boolean editableMode = true;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ConfirmVehicleAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 and param2 are stored and no "editableMode" key, so onCreate leaves instances
     * built here editable.
     */
    public static ConfirmVehicleAddressFragment newInstance(String param1, String param2) {
        ConfirmVehicleAddressFragment fragment = new ConfirmVehicleAddressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onInflate, so a present bundle overrides the XML attribute; a bundle
        // lacking the key resets the mode to true.
        if (getArguments() != null) {
            editableMode = getArguments().getBoolean("editableMode", true);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Reached only when the fragment is declared in a layout; the attribute defaults to true,
        // and recycle frees the TypedArray.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConfirmVehicleLocationFragment);
        editableMode = ta.getBoolean(R.styleable.ConfirmVehicleLocationFragment_editableMode, true);
        ta.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_confirm_vehicle_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so other fragments there see the same selected address and
        // selected flag.
        model = new ViewModelProvider(requireActivity()).get(SharedVehicleAddressViewmodel.class);

        TextView addressText = (TextView) view.findViewById(R.id.address_text);
        TextView cityStateText = (TextView) view.findViewById(R.id.city_state_text);
        TextView zipcodeText = (TextView) view.findViewById(R.id.zipcode_text);

        // These must be bound before the address is loaded below, because
        // getVehicleAddressFromSDKConfigurator sets the indicator image and text.
        addr_verify_container = (Flow) view.findViewById(R.id.addr_verify_container);
        addr_verify_img = (ImageView) view.findViewById(R.id.addr_verify_img);
        addr_verify_text = (TextView) view.findViewById(R.id.addr_verify_text);

        // A saved address wins over the claim's address; getVehicleAddress reads storage again on
        // every call, including the check further down.
        ConfirmedVehicleAddress vehicleAddressRaw = null;
        if (getVehicleAddress() != null) {
            vehicleAddressRaw = getVehicleAddress();
        } else {
            vehicleAddressRaw = getVehicleAddressFromSDKConfigurator();
        }

        selectedAddress = vehicleAddressRaw;
        model.setSelectedAddress(selectedAddress);
        if (selectedAddress != null) {
            addressText.setText(selectedAddress.getAddressLine());
            // getValidString turns a null city, state or postal code into an empty string, so the
            // template never shows "null".
            cityStateText.setText(getString(R.string.city_state_template, getValidString(selectedAddress.getCity()), getValidString(selectedAddress.getState())));
            zipcodeText.setText(getValidString(selectedAddress.getPostalCode()));
        }

        // Saved-address path: the stored verified flag alone picks the icon, no lookup runs, and
        // the row is shown and marked selected at once.
        if (getVehicleAddress() != null) {
            if (selectedAddress.isVerified()) {
                addr_verify_img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_circle_green)); // Green check mark
                addr_verify_text.setText(getString(R.string.verified_address));
            } else {
                addr_verify_img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_cancel_red)); // Cancel red x
                addr_verify_text.setText(getString(R.string.not_a_verified_address));
            }
            addr_verify_container.setVisibility(View.VISIBLE);
            model.setSelected(true);
        }

        // Read-only mode hides the description and the edit link and makes the address card
        // neither checkable nor enabled.
        if(!editableMode)
        {
            View pageDesc = view.findViewById(R.id.page_desc);
            pageDesc.setVisibility(View.GONE);

            View editAddress = view.findViewById(R.id.edit_address);
            editAddress.setVisibility(View.GONE);

            MaterialCardView addressCard = view.findViewById(R.id.vehicle_location_address_item);
            addressCard.setCheckable(false);
            addressCard.setEnabled(false);
        }

        TextView editAddress =  (TextView) view.findViewById(R.id.edit_address);
        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavController navController = Navigation.findNavController(view);
                navController.navigate(R.id.enterVehicleAddressFragment);
            }
        });
        // onComplete shows the verification row and marks the address as selected once every
        // lookup in taskList has finished, whether it succeeded or not. A Places lookup that was
        // started adds its tasks only when its predictions arrive, so it waits for them itself;
        // without one, the empty list completes at once.
        if (placesClient == null) {
            Tasks.whenAllComplete(taskList).addOnCompleteListener(this::onComplete);
        }
    }

    private ConfirmedVehicleAddress getVehicleAddressFromSDKConfigurator() {
        // With no vehicle address in the claim info, null is returned and the address texts stay
        // unset.
        vehicleAddress = SDKConfigurator.getClaimInfoResponse().getClaimInfo().getVehicleAddress();

        if (vehicleAddress != null) {
            addressLine = getValidString(vehicleAddress.getAddressLine1()) + " " + getValidString(vehicleAddress.getAddressLine2()).trim();
            addressLine = addressLine.trim();

            selectedAddress = new ConfirmedVehicleAddress();
            selectedAddress.setAddressLine(getValidString(addressLine).trim());
            selectedAddress.setCity(getValidString(vehicleAddress.getCity()).trim());
            selectedAddress.setState(getValidString(vehicleAddress.getState()).trim());
            selectedAddress.setPostalCode(getValidString(vehicleAddress.getPostalCode()).trim());

            // Only an address the claim marks valid is sent to Places; otherwise it stays
            // unverified.
            if (vehicleAddress.isValidAddress()) {
                // Shown as unverified until a Places match marks it verified.
                addr_verify_img.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_cancel_red)); // Cancel red x
                addr_verify_text.setText(getString(R.string.not_a_verified_address));
                selectedAddress.setVerified(false);
                verifyAddress(selectedAddress);
            } else {
                addr_verify_img.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_cancel_red)); // Cancel red x
                addr_verify_text.setText(getString(R.string.not_a_verified_address));
                selectedAddress.setVerified(false);
                // No lookup runs here, so the address is marked selected now; the empty taskList
                // in onViewCreated also triggers onComplete.
                model.setSelected(true);
            }
            return selectedAddress;
        }

        return null;
    }

    private ConfirmedVehicleAddress getVehicleAddress() {
        ConfirmedVehicleAddress vehicleAddress = null;

        /**
         * Grab the saved vehicle address, if there is one
         */
        try {
            // Any exception from storage is logged and treated as "no saved address", so the SDK
            // path is used instead.
            dataService = getDataService();
            if (QeDataUtil.savedVehicleAddressExists(dataService)) {
                vehicleAddress = QeDataUtil.getVehicleAddress(dataService);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if ((vehicleAddress != null)) {
            return vehicleAddress;
        }
        return null;
    }

    public DataService getDataService() {
        if (dataService != null) {
            return dataService;
        } else {
            try {
                // If getInstance throws, the exception is dropped and null is returned; the next
                // call tries again because the field stays null.
                dataService = DataService.getInstance(requireContext());
            } catch (Exception e) {
            }
        }
        return dataService;
    }

    private String getValidString(String string) {
        // Null becomes an empty string and other text is trimmed, so callers can concatenate and
        // compare without null checks.
        return string != null ? string.trim() : "";
    }

    /***
     * The verifyAddress method encapsulates the logic to initialize the Places SDK and create a PlaceClient,
     * then use the client to get an address prediction.
     */
    private void verifyAddress(ConfirmedVehicleAddress vehicleAddress) {
        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places is initialized once per process, but a new client is created on every call.
            Places.initialize(requireContext(), getString(R.string.google_maps_key));
        }
        // Create a new PlacesClient instance
        placesClient = Places.createClient(requireActivity());

        // Example query: "123 Main St Springfield IL 62701", the four fields joined by single
        // spaces.
        String addresstext = vehicleAddress.getAddressLine() + " " + vehicleAddress.getCity() + " "
                + vehicleAddress.getState() + " " + vehicleAddress.getPostalCode();
        getAddressSuggestion(addresstext);

    }

    /***
     * We will need a Finder Autocomplete Prediction for doing an autocomplete search.
     * This method builds the request builder, restricted to US addresses.
     *
     */
    private FindAutocompletePredictionsRequest.Builder getBuilder() {
        // Limits predictions to street addresses in the US, so business or region matches are not
        // returned.
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setCountries("US")
                .setTypeFilter(TypeFilter.ADDRESS);
        return builder;
    }

    private void getAddressSuggestion(String addresstext) {
        // Use the builder to create a FindAutocompletePredictionsRequest.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        FindAutocompletePredictionsRequest requestNewLocation = getBuilder()
                .setSessionToken(token)
                .setQuery(addresstext)
                .build();
        placesClient.findAutocompletePredictions(requestNewLocation).addOnSuccessListener(
                (response) -> {
                    // Each prediction gets its own place fetch, and its texts and place ID are
                    // appended at the same index in the four lists; a null style gives plain text.
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        addressListFullText.add(prediction.getFullText(null).toString());
                        addressListPrimaryText.add(prediction.getPrimaryText(null).toString());
                        addressListSecondaryText.add(prediction.getSecondaryText(null).toString());
                        addressListPlaceId.add(prediction.getPlaceId());
                        // The callback is only ever invoked with true, so one matching prediction
                        // marks the address verified and non-matching ones leave the earlier
                        // unverified state alone.
                        fetchPlace(prediction.getPlaceId(), new Verified() {
                            @Override
                            public void isVerified(boolean isVerified) {
                                updateAddressVerifiedState(isVerified);
                            }
                        });
                    }
                }

        ).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Log.e(TAG, "Place not found: " + apiException.getStatusCode());
            }
        }).addOnCompleteListener((predictions) -> Tasks.whenAllComplete(taskList).addOnCompleteListener(this::onComplete));
    }

    /**
     * Returns quietly if the fragment is detached. Otherwise it posts to the UI thread because the
     * views and the shared address are changed there.
     */
    private void updateAddressVerifiedState(boolean isVerified) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isVerified) {
                    addr_verify_img.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_check_circle_green)); // Green check mark
                    addr_verify_text.setText(activity.getString(R.string.verified_address));
                    model.getSelectedAddress().setVerified(true);
                    selectedAddress.setVerified(true);
                } else {
                    addr_verify_img.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_cancel_red)); // Cancel red x
                    addr_verify_text.setText(activity.getString(R.string.not_a_verified_address));
                    model.getSelectedAddress().setVerified(false);
                    selectedAddress.setVerified(false);
                }
            }
        });

    }

    private void fetchPlace(String placeId, Verified verified) {
        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, getFields());

        // A fetched place goes to the component check; a failed fetch is logged and leaves the
        // verified state as it was.
        Task<FetchPlaceResponse> fr = placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            Log.i(TAG, "Place found: " + place.getName());
            getAddressComponentItems(place, verified);
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Log.e(TAG, "Place not found: " + exception.getMessage());
                int statusCode = apiException.getStatusCode();
            }
        });
        // Registering the task lets Tasks.whenAllComplete, called once every prediction has its
        // lookup, wait for it.
        taskList.add(fr);
    }

    /**
     * A place without address components is skipped, so it can never verify the address.
     */
    private void getAddressComponentItems(Place place, Verified verified) {
        if (place.getAddressComponents() != null) {
            List<AddressComponent> addressComponents = place.getAddressComponents().asList();
            ConfirmedVehicleAddress vehicleAddressShortText = new ConfirmedVehicleAddress();
            ConfirmedVehicleAddress vehicleAddressLongText = new ConfirmedVehicleAddress();
            String streetNumberShort = "", streetNumberLong = "";
            String routeShort = "", routeLong = "";
            for (int i = 0; i < addressComponents.size(); i++) {
                // A component can carry several types; each is checked, and a later component of
                // the same type overwrites the earlier values.
                for (String type : addressComponents.get(i).getTypes()) {
                    switch (type) {
                        case "street_number":
                            streetNumberShort = addressComponents.get(i).getShortName();
                            streetNumberLong = addressComponents.get(i).getName();
                            break;
                        case "route":
                            routeShort = addressComponents.get(i).getShortName();
                            routeLong = addressComponents.get(i).getName();
                            break;
                        case "locality":
                            vehicleAddressShortText.setCity(addressComponents.get(i).getShortName());
                            vehicleAddressLongText.setCity(addressComponents.get(i).getName());
                            break;
                        case "administrative_area_level_1":
                            vehicleAddressShortText.setState(addressComponents.get(i).getShortName());
                            vehicleAddressLongText.setState(addressComponents.get(i).getName());
                            break;
                        case "postal_code":
                            vehicleAddressShortText.setPostalCode(addressComponents.get(i).getShortName());
                            vehicleAddressLongText.setPostalCode(addressComponents.get(i).getName());
                            break;
                    }
                }
            }
            // All four checks must pass. Example: addressLine "123 Main St" matches number "123"
            // plus short route "Main St", and the claim city, state and postal code match the
            // place's locality, state and postal code.
            if (checkAddressLine(place.getAddress(), routeShort, routeLong, streetNumberShort, streetNumberLong)
                    && checkAddress(vehicleAddress.getCity(), vehicleAddressLongText.getCity(), vehicleAddressShortText.getCity())
                    && checkAddress(vehicleAddress.getState(), vehicleAddressLongText.getState(), vehicleAddressShortText.getState())
                    && checkAddress(vehicleAddress.getPostalCode(), vehicleAddressLongText.getPostalCode(), vehicleAddressShortText.getPostalCode())
            ) {
                verified.isVerified(true);
            }
        }
    }

    /**
     * True only when the long name is non-blank and the trimmed value equals the long or short
     * name, ignoring case. Example: "ca " against "California"/"CA" matches via the short name.
     */
    private boolean checkAddress(String value, String addresslongText, String addressShortText) {
        return (
                addresslongText != null
                        && !addresslongText.trim().isEmpty()
                        && (value.trim().equalsIgnoreCase(addresslongText)
                        || value.trim().equalsIgnoreCase(addressShortText)
                )
        );
    }

    /**
     * Compares the claim line with the place's formatted address and with every short/long pairing
     * of street number and route. Example: "123 main street" matches "123" + " " + long route
     * "Main Street".
     */
    private boolean checkAddressLine(String addressComp, String routeShort, String routeLong, String streetNumberShort, String streetNumberLong) {
        return (addressLine.equalsIgnoreCase(addressComp.trim())
                || addressLine.equalsIgnoreCase(streetNumberShort.trim() + " " + routeShort.trim())
                || addressLine.equalsIgnoreCase(streetNumberLong.trim() + " " + routeLong.trim())
                || addressLine.equalsIgnoreCase(streetNumberShort.trim() + " " + routeLong.trim())
                || addressLine.equalsIgnoreCase(streetNumberLong.trim() + " " + routeShort.trim())
        );
    }

    /**
     * ADDRESS and ADDRESS_COMPONENTS feed getAddressComponentItems, and NAME is logged on success.
     */
    private List<Place.Field> getFields() {
        return Arrays.asList(
                Place.Field.ID
                , Place.Field.NAME
                , Place.Field.ADDRESS
                , Place.Field.ADDRESS_COMPONENTS
                , Place.Field.LAT_LNG);
    }

    /**
     * Callback through which a fetched place reports a match back to getAddressSuggestion.
     */
    private interface Verified {
        void isVerified(boolean isVerified);
    }

    /**
     * Ignores the task results: once all lookups are done, it only reveals the verification row
     * and marks the address selected, on the UI thread, if the fragment is still attached.
     */
    private void onComplete(Task<List<Task<?>>> task) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                addr_verify_container.setVisibility(View.VISIBLE);
                model.setSelected(true);
            }
        });
    }

}
