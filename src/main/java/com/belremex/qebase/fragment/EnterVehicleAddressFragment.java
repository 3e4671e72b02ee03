package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belremex.qebase.R;
import com.belremex.qebase.SharedVehicleAddressViewmodel;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Fragment to enter Vehicle address
 * list of update addresses are passed as a list of place_ids
 * build full address in the first autocomplete text view
 * pick out zip code, city, state and populate accordingly
 */
public class EnterVehicleAddressFragment extends Fragment {
    /**
     * Entries in watchers are the fields whose text is currently empty. Each CustomTextWatcher
     * adds its field when it is built, so all four fields start out counted as empty.
     */
    private final String TAG = EnterVehicleAddressFragment.class.getSimpleName();
    private AutoCompleteTextView address_autocomplete;
    private EditText city_input, state_input, zipcode_input;
    private SharedVehicleAddressViewmodel model;
    private CustomTextWatcher address_autocomplete_textwatcher;
    private ConfirmedVehicleAddress vehicleAddressEntered, recommededAddress;
    private LinkedList<String> addressListFullText = new LinkedList<>();
    private LinkedList<String> addressListPrimaryText = new LinkedList<>();
    private LinkedList<String> addressListPlaceId = new LinkedList<>(),
            addressListSecondaryText = new LinkedList<>();

    private final Set<Object> watchers = new HashSet<>();
    private TextWatcher textWatcher;
    private boolean suggestionClicked;
    /**
     * Places
     */
    private PlacesClient placesClient;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public EnterVehicleAddressFragment() {
        // Required empty public constructor
    }


    public static EnterVehicleAddressFragment newInstance(String param1, String param2) {
        EnterVehicleAddressFragment fragment = new EnterVehicleAddressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the fragment is being created.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        vehicleAddressEntered = new ConfirmedVehicleAddress();
        recommededAddress = new ConfirmedVehicleAddress();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor.
     * Otherwise, this method returns null.
     * It is recommended to only inflate the layout in this method and move logic that operates on the returned View to onViewCreated(View, Bundle).
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enter_vehicle_address, container, false);
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view. This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created. The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        model = new ViewModelProvider(requireActivity()).get(SharedVehicleAddressViewmodel.class);
        // Starts as false so the shared model treats the form as incomplete until every watched
        // field has text.
        model.setSelected(false);

        // Places may already be initialized when the fragment is shown again. The guard
        // initializes it only the first time.
        if (!Places.isInitialized()) {
            Places.initialize(requireActivity(), getString(R.string.google_maps_key));
        }
        placesClient = Places.createClient(requireActivity());
        address_autocomplete = view.findViewById(R.id.address_autocomplete);
        city_input = view.findViewById(R.id.city_input);
        state_input = view.findViewById(R.id.state_input);
        zipcode_input = view.findViewById(R.id.zipcode_input);

        // Creating each watcher also registers its field in watchers, so all four listeners must
        // be in place before the form can count as complete.
        watchers.clear();
        city_input.addTextChangedListener(new CustomTextWatcher(city_input));
        state_input.addTextChangedListener(new CustomTextWatcher(state_input));
        zipcode_input.addTextChangedListener(new CustomTextWatcher(zipcode_input));
        address_autocomplete_textwatcher = new CustomTextWatcher(address_autocomplete);
        address_autocomplete.addTextChangedListener(address_autocomplete_textwatcher);
        address_autocomplete.setOnFocusChangeListener((v, hasFocus) -> {
        });

        setUpItemClickListener();
    }

    /**
     * The chosen row's text is looked up in addressListFullText, and its index is used into
     * addressListPrimaryText and addressListPlaceId. This works because those lists are filled in
     * the same order as addressListFullText.
     */
    private void setUpItemClickListener() {
        address_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The next afterTextChanged on address_autocomplete sees this flag, skips the
                // prediction query and clears the flag.
                suggestionClicked = true;
                String addressSelected = parent.getItemAtPosition(position).toString().trim();
                int index = addressListFullText.indexOf(parent.getItemAtPosition(position).toString());

                // The address line takes the primary text of the prediction, not the full text
                // shown in the dropdown. City, state and zip come separately from fetchPlace.
                recommededAddress.setAddressLine(addressListPrimaryText.get(index));
                vehicleAddressEntered.setAddressLine(addressListPrimaryText.get(index));
                fetchPlace(index);
            }
        });
    }

    /**
     * Looks up the place details for the clicked prediction. A failed lookup is only logged, and
     * the recommended and entered fields keep their earlier values.
     */
    private void fetchPlace(int position) {
        String placeId = addressListPlaceId.get(position);

        // Specify the fields to return.
        List<Place.Field> placeFields = getFields();

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            Log.i(TAG, "Place found: " + place.getName());
            getAddressComponentItems(place);
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                final ApiException apiException = (ApiException) exception;
                Log.e(TAG, "Place not found: " + exception.getMessage());
                final int statusCode = apiException.getStatusCode();
            }
        });
    }

    @NonNull
    private List<Place.Field> getFields() {
        // ADDRESS_COMPONENTS must stay in this list, because getAddressComponentItems reads city,
        // state and zip from it.
        return Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);
    }

    /**
     * Maps component types to fields: locality sets the city from its long name, while
     * administrative_area_level_1 and postal_code set the state and zip from their short names.
     * When several components share a type, the last one wins. City, state and zip are cleared
     * first, so a type missing from this place leaves that field empty. If the
     * components are null, nothing is updated and the inputs stay as they were.
     */
    private void getAddressComponentItems(Place place) {
        if (place.getAddressComponents() != null) {
            List<AddressComponent> addressComponents = place.getAddressComponents().asList();
            recommededAddress.setCity(null);
            recommededAddress.setState(null);
            recommededAddress.setPostalCode(null);

            for (int i = 0; i < addressComponents.size(); i++) {
                List<String> typesList = addressComponents.get(i).getTypes();
                for (String type :
                        typesList) {
                    switch (type) {
                        case "locality":
                            recommededAddress.setCity(addressComponents.get(i).getName());
                            break;
                        case "administrative_area_level_1":
                            recommededAddress.setState(addressComponents.get(i).getShortName());
                            break;
                        case "postal_code":
                            recommededAddress.setPostalCode(addressComponents.get(i).getShortName());
                            break;
                    }
                }
            }
            // The model gets the recommendation before the inputs are filled in. Each setText
            // below then fires that field's CustomTextWatcher, which copies the same values into
            // vehicleAddressEntered.
            model.setRecommendedAddress(recommededAddress);
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    city_input.setText(recommededAddress.getCity());
                    state_input.setText(recommededAddress.getState());
                    zipcode_input.setText(recommededAddress.getPostalCode());
                }
            });
        }
    }

    /**
     * Every query gets a fresh session token, and getBuilder limits results to the US.
     */
    private void getAddressSuggestion(String queryText) {
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        FindAutocompletePredictionsRequest request = getBuilder()
                .setSessionToken(token)
                .setQuery(queryText)
                .build();

        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            // All four lists are cleared and refilled together, so index i in each one refers to
            // the same prediction. onItemClick and fetchPlace depend on this.
            addressListFullText.clear();
            addressListPrimaryText.clear();
            addressListPlaceId.clear();
            addressListSecondaryText.clear();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                Log.i(TAG, prediction.getPlaceId());
                Log.i(TAG, prediction.getPrimaryText(null).toString());
                Log.i(TAG, prediction.getSecondaryText(null).toString());
                addressListFullText.add(prediction.getFullText(null).toString());
                addressListPrimaryText.add(prediction.getPrimaryText(null).toString());
                addressListSecondaryText.add(prediction.getSecondaryText(null).toString());
                addressListPlaceId.add(prediction.getPlaceId());
            }
            if (getActivity() == null) {
                return;
            }
            // The dropdown shows the full text, while a selection stores only the primary text.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
            adapter.addAll(addressListFullText);
            // The model receives the place ids in the same order as the dropdown rows.
            model.setAddressListPlaceId(addressListPlaceId);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    address_autocomplete.setAdapter(adapter);
                    address_autocomplete.showDropDown();
                }
            });
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Log.e(TAG, "Place not found: " + apiException.getStatusCode());
            }
        });
    }

    @NonNull
    private FindAutocompletePredictionsRequest.Builder getBuilder() {
        // Predictions are restricted to US addresses, to match the state and zip inputs.
        return FindAutocompletePredictionsRequest.builder().setCountries("US");
    }

    /**
     * There is one instance per input. Each tracks whether its field is empty in watchers, copies
     * the trimmed text into vehicleAddressEntered, and, for the address field, requests
     * predictions.
     */
    private class CustomTextWatcher implements TextWatcher {

        private EditText mEditText;

        private String beforeTextChange;

        public CustomTextWatcher(EditText e) {

            mEditText = e;
            watchers.add(mEditText);

        }

        public void beforeTextChanged(CharSequence s, int start,

                                      int count, int after) {
            beforeTextChange = s.toString().trim();
        }

        public void onTextChanged(CharSequence s, int start, int before,

                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            // Emptiness is judged on the raw length. Whitespace-only text counts as filled, even
            // though the trimmed value stored is empty.
            if (s.length() > 0) {
                watchers.remove(mEditText);
            } else {

                if (!watchers.contains(mEditText))
                    watchers.add(mEditText);
            }

            // selected becomes true only when none of the registered fields is empty.
            if (watchers.size() > 0) {

                model.setSelected(false);
            } else {

                model.setSelected(true);
            }


            // One watcher class serves all four inputs, so the field is identified by its view id.
            if (mEditText.getId() == R.id.address_autocomplete) {
                if (!suggestionClicked) {
                    // A query is sent on every edit that is not consumed by suggestionClicked,
                    // including when the field has just been emptied.
                    getAddressSuggestion(s.toString());
                    vehicleAddressEntered.setAddressLine(s.toString().trim());
                } else {
                    suggestionClicked = false;
                }
            } else if (mEditText.getId() == R.id.city_input) {
                vehicleAddressEntered.setCity(s.toString().trim());
            } else if (mEditText.getId() == R.id.state_input) {
                vehicleAddressEntered.setState(s.toString().trim());
            } else if (mEditText.getId() == R.id.zipcode_input) {
                vehicleAddressEntered.setPostalCode(s.toString().trim());
            }

            // The entered address is pushed to the model after every edit to any of the four
            // fields.
            model.setEnteredAddress(vehicleAddressEntered);
        }

        public CustomTextWatcher getTextWatcher() {
            return this;
        }

    }

}
