/*
 * Shows a list of vehicle address cards: the user's own address first and then, when the shared
 * ViewModel's entered address is not verified, verified suggestions looked up through the Google
 * Places SDK. onViewCreated gets the activity-scoped SharedVehicleAddressViewmodel and calls
 * setContentData, which adds the header and user rows, builds the adapter and starts the lookup.
 * The lookup has two stages. First, an autocomplete query returns place IDs. Then one fetchPlace
 * request is sent per ID, and getAddressComponentItems turns each response into a verified
 * ConfirmedVehicleAddress row appended to the adapter. Tapping a row writes its address into the
 * shared ViewModel, sets the selection flag true and checks only that card.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belremex.qebase.R;
import com.belremex.qebase.SharedVehicleAddressViewmodel;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays the recommended addresses by passing user's entered address to google places api.
 * The address list fetched from the API are displayed here.
 *
 */
public class VehicleAddressRecomendationFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG=VehicleAddressRecomendationFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;
    private RecyclerView vehicle_address_list;
    private RecyclerAdapter recyclerAdapter;
    private PlacesClient placesClient;
    private SharedVehicleAddressViewmodel model;
    private TextView page_desc;
    /**
     * Rows in display order, each with its layout type. The adapter copies this list once when it
     * is built, so rows added to it later do not reach the adapter.
     */
    List<ItemContent> itemContentList;
    /**
     * Starts empty in setContentData. It is read only by setRecommendedAddressAdapter.
     */
    List<ConfirmedVehicleAddress> recommenedAddressList;
    /**
     * Holds the place IDs from the most recent autocomplete response. The list is cleared before
     * it is refilled, so an earlier query's IDs do not carry over.
     */
    private LinkedList<String> addressListPlaceId;
    private boolean isLastItem=false;

    public VehicleAddressRecomendationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VehicleAddressRecomendationFragment.
     */
    public static VehicleAddressRecomendationFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument Bundle, so the fragment manager can recreate the
        // fragment with the same values through the empty constructor.
        VehicleAddressRecomendationFragment fragment = new VehicleAddressRecomendationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, so both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The view is inflated with attachToRoot false because the fragment manager attaches the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vehicle_address_recomendation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping the ViewModel to the activity shares the selected address and selection flag
        // with the other fragments of that activity, such as the address entry screen.
        model =
                new ViewModelProvider(requireActivity()).get(SharedVehicleAddressViewmodel.class);
        vehicle_address_list=view.findViewById(R.id.vehicle_address_list);
        page_desc=view.findViewById(R.id.page_desc);
        // Must run after both views are found, because it sets the adapter on vehicle_address_list
        // and may write page_desc.
        setContentData();
    }

    /**
     *
     * Initialize Places api and fetch list of addresses.
     */
    private void setContentData() {
        // The three lists are rebuilt on every call, so each new view starts from a clean set of
        // rows.
        itemContentList=new LinkedList<>();
        recommenedAddressList=new LinkedList<>();
        addressListPlaceId=new LinkedList<>();
        // Rows 0 and 1 are always the user section: a header, then the user's address with the
        // edit link enabled (isEditEnabled true).
        ItemContent headerUsrContent=new ItemContent(ItemContent.HEADER_LAYOUT,getString(R.string.user_entered_title));
        ItemContent contentUser1=new ItemContent(ItemContent.CONTENT_LAYOUT,
                model.getSelectedAddress(),true);
        itemContentList.add(headerUsrContent);
        itemContentList.add(contentUser1);
        // The adapter is created with just these two rows. Every later row goes through
        // recyclerAdapter.addItem, which also notifies the RecyclerView.
        createAdapter();
        // Suggestions are requested only when the entered address is unverified. A verified
        // address shows only the user section and a confirmation message.
        if(!model.getEnteredAddress().isVerified()){
            // Places.initialize is called at most once per process. Later visits reuse the
            // existing setup and only create a new client.
            if (!Places.isInitialized()) {
                Places.initialize(requireActivity(), getString(R.string.google_maps_key));
                }

            // placesClient is assigned only in this branch. getAddressSuggestion and fetchPlace
            // both use it, so they may run only after this line.
            placesClient=Places.createClient(requireActivity());
            ItemContent headerContent=new ItemContent(ItemContent.HEADER_LAYOUT,
                    getString(R.string.verified_recommendations_text));
            // This header becomes row 2. Suggestion rows are appended after it as each place
            // response arrives.
            recyclerAdapter.addItem(headerContent);
            ConfirmedVehicleAddress address=model.getSelectedAddress();
            // The query joins address line, city, state and postal code with single spaces, for
            // example "12 Main St", "Springfield", "IL", "62701" becomes "12 Main St Springfield
            // IL 62701".
            getAddressSuggestion(address.getAddressLine()+" "+address.getCity()+" "
                    +address.getState()+" "+address.getPostalCode());
            // The screen opens with nothing selected in the shared model: the user picks a row.
            model.setSelected(false);
        }else {
            page_desc.setText(getString(R.string.confirm_current_location_address));
            // When the address is already verified, a flag holding false is switched to true so
            // the user's row counts as chosen. A null flag is left unchanged.
            if(model.getSelected().getValue()!=null&&!(boolean) model.getSelected().getValue()){
                model.setSelected(true);
            }
        }
    }

    /**
     * fuction to retrieve list of addresses from google places api
     * @param query user's entered address.
     */
    private void getAddressSuggestion(String query) {
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // getBuilder limits the predictions to the United States. A new session token is created
        // for each call of this method.
        FindAutocompletePredictionsRequest request = getBuilder()
                .setSessionToken(token)
                .setQuery(query)
                .build();
        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            // The callback runs asynchronously after the request completes, so it first discards
            // any IDs kept from an earlier response.
            addressListPlaceId.clear();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                Log.i(TAG, prediction.getPlaceId());
                Log.i(TAG, prediction.getPrimaryText(null).toString());
                Log.i(TAG, prediction.getSecondaryText(null).toString());
                addressListPlaceId.add(prediction.getPlaceId());
            }
            // Details are requested only after every prediction ID has been collected. If there
            // are no predictions, no suggestion rows are added below the header.
            fetchAllPlaceDetails(addressListPlaceId);

        }).addOnFailureListener((exception) -> {
            // Only ApiException failures are logged with their status code. Other exception types
            // end with no log and no rows.
            if (exception instanceof com.google.android.gms.common.api.ApiException) {
                final com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) exception;
                Log.e(TAG, "Place not found: " + apiException.getStatusCode());
            }
        });
    }

    /**
     * Function to fetch each address list placeId and fetch the address details
     * @param placeIdList list of address placeIds.
     */

    private void fetchAllPlaceDetails(LinkedList<String> placeIdList) {
        Log.i(TAG,"placeId "+placeIdList.size());
        // Each fetchPlace call only issues a request and returns at once. The responses arrive
        // later, so the rows appear in the order the responses complete.
        for(String placeId:placeIdList){
            Log.i(TAG,"before placeId "+placeId+" "+ Process.getThreadPriority(Process.myTid()));
                fetchPlace(placeId);
            Log.i(TAG,"after placeId "+placeId+" "+ Process.getThreadPriority(Process.myTid()));
        }
    }

    /**
     * Fuction takes each address list PlaceId and fetch the address details
     */

    private void fetchPlace(String placeId) {
        // Asks for the fields listed in getFields. Of these, only ADDRESS and ADDRESS_COMPONENTS
        // are read when the row is built.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId,getFields());
        placesClient.fetchPlace(request).addOnSuccessListener((new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                // Each successful response adds at most one row to the adapter.
                getAddressComponentItems(fetchPlaceResponse.getPlace());
            }
        })).addOnFailureListener((exception) -> {
            if (exception instanceof com.google.android.gms.common.api.ApiException) {
                final com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) exception;
                Log.e(TAG, "Place not found: " + exception.getMessage());
                final int statusCode = apiException.getStatusCode();
            }
        });
    }

    /**
     * Function gets address details response from google places api and stores details in a
     * ConfirmedVehicleAddress object.
     * @param place place object containing addrees details.
     */

    private void getAddressComponentItems(Place place) {
        ConfirmedVehicleAddress verifiedVehicleAddress=new ConfirmedVehicleAddress();
        // A place without address components produces no row at all, not even an empty card.
        if(place.getAddressComponents()!=null) {
            List<AddressComponent> addressList = place.getAddressComponents().asList();
            for (int j = 0; j < addressList.size(); j++) {
                // One component can carry several types. Each type is checked, and any type other
                // than the three handled here is ignored.
                for (String type : addressList.get(j).getTypes()) {
                    switch (type) {
                        case "administrative_area_level_1": {
                            // The state takes the short name, such as a two-letter code, while the
                            // city below takes the full name.
                            verifiedVehicleAddress.setState(
                                    addressList.get(j).getShortName());
                            break;
                        }
                        case "locality": {
                            verifiedVehicleAddress.setCity(
                                    addressList.get(j).getName());
                            break;
                        }
                        // postal_code is the last case, so reaching the end of the switch ends
                        // this branch without a break.
                        case "postal_code": {
                            verifiedVehicleAddress.setPostalCode(
                                    addressList.get(j).getShortName());
                        }

                    }
                }
            }
            // The address line is the place's full formatted address rather than a street
            // component, so it can repeat the city, state and postal code shown on the card's
            // other lines.
            verifiedVehicleAddress.setAddressLine(place.getAddress());
            // Marking the address verified makes its card show the green check icon and the
            // verified text in setContent.
            verifiedVehicleAddress.setVerified(true);
            ItemContent verifiedContent=new ItemContent(ItemContent.CONTENT_LAYOUT,
                    verifiedVehicleAddress,false);
            // Suggestion rows are not editable, so their cards hide the edit link.
            recyclerAdapter.addItem(verifiedContent);
        }
    }

    /**
     * Function to pass address list from user to the adapter.
     */

    private void setRecommendedAddressAdapter() {
        // Each address becomes a non-editable content row on the fragment's own list only. The
        // adapter's copy is unchanged.
        for(ConfirmedVehicleAddress address:recommenedAddressList){
            ItemContent content=new ItemContent(ItemContent.CONTENT_LAYOUT,address,false);
            itemContentList.add(content);
        }
    }

    /**
     * Function to recyclerview adapter.
     */

    private void createAdapter() {
        // The adapter gets a copy of the two seeded rows. The layout manager stacks the cards
        // vertically.
        recyclerAdapter=new RecyclerAdapter(itemContentList);
        vehicle_address_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        vehicle_address_list.setAdapter(recyclerAdapter);
    }

    /**
     * RecyclerView adapter class for displaying list of recommended addresses
     */

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * The adapter position of the checked card. -1 means no card is checked, since no position
         * can equal it.
         */
        private int selectedPosition = -1;
        /**
         * The adapter's own list. Rows are added through addItem, which keeps it and the
         * RecyclerView notifications in step.
         */
        private final List<ItemContent> itemContentList = new ArrayList<>();
        public RecyclerAdapter(List<ItemContent> contentList) {
            itemContentList.addAll(contentList);
        }

        /**
         * Maps the row's layout type to a view type: HEADER_LAYOUT gives 1 and CONTENT_LAYOUT
         * gives 2. onCreateViewHolder maps these values back to holders.
         */
        @Override
        public int getItemViewType(int position) {
            switch (itemContentList.get(position).getLayout_type()){
                case ItemContent.HEADER_LAYOUT: {
                    return 1;
                }
                case ItemContent.CONTENT_LAYOUT: {
                    return 2;
                }
                default: return -1;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // View type 1 inflates the heading layout and view type 2 inflates the address card.
            switch (viewType){
                case 1: {
                    return new HeaderLayoutViewHolder(inflater.inflate(R.layout.text_heading_item, parent, false));
                }
                case 2: {
                    return new ContentLayoutViewHolder(inflater.inflate(R.layout.vehicle_location_address_item, parent, false));
                }
            }
            // Reached only for a view type other than 1 or 2, which happens only if a row holds a
            // layout type other than the two constants.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ConfirmedVehicleAddress vehicleAddress;
            // The row is looked up by the holder's current adapter position, and headers and
            // address cards bind differently.
            ItemContent content=itemContentList.get(holder.getAdapterPosition());
            switch (content.getLayout_type()){
                case ItemContent.HEADER_LAYOUT:{
                    String headerText=content.getText();
                    HeaderLayoutViewHolder headerHolder = (HeaderLayoutViewHolder) holder;
                    headerHolder.setHeading(headerText);
                    break;
                }
                case ItemContent.CONTENT_LAYOUT:{
                    vehicleAddress=content.getAddress();
                    ContentLayoutViewHolder contentLayoutViewHolder=(ContentLayoutViewHolder) holder;
                    contentLayoutViewHolder.setContent(vehicleAddress,content.isEditEnabled);
                    // Listeners are set again on every bind, replacing the ones left from the row
                    // this holder showed before.
                    contentLayoutViewHolder.main_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped row's address becomes the shared selection that other
                            // screens read. The flag is set true only if it is currently false.
                            model.setSelectedAddress(vehicleAddress);
                            if(!(boolean)model.getSelected().getValue()){
                                model.setSelected(true);
                            }
                            // Updating selectedPosition re-binds every row, which checks the
                            // tapped card and unchecks the card that was checked before.
                            setSelectedPosition(holder.getAdapterPosition());
                        }
                    });
                    // The edit link is visible only on the user's row and opens the address entry
                    // screen.
                    contentLayoutViewHolder.edit_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Navigation.findNavController(view).navigate(R.id.enterVehicleAddressFragment);
                        }
                    });
                    break;

                }
            }
        }

        @Override
        public int getItemCount() {
            return itemContentList.size();
        }

        /**
         * Function to add each list item to a list.
         */
        public void addItem(ItemContent content) {
            itemContentList.add(content);
            // The new row sits at the last index, so adding to a list of two rows notifies an
            // insertion at index 2.
            notifyItemInserted(itemContentList.size() - 1); // notify here
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * STores the current selected address item position
         */
        public void setSelectedPosition(int selectedPosition) {
            // notifyDataSetChanged is used instead of a single-item update because two cards
            // change state: the one newly checked and the one that was checked before.
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        private class HeaderLayoutViewHolder extends RecyclerView.ViewHolder{
            private final TextView item_heading;

            public HeaderLayoutViewHolder(@NonNull View itemView) {
                super(itemView);
                item_heading=itemView.findViewById(R.id.item_heading);
            }
            /**
             * Shows the text of a HEADER_LAYOUT row.
             */
            private void setHeading(String text) {
                item_heading.setText(text);
            }
        }
        private class ContentLayoutViewHolder extends RecyclerView.ViewHolder {
            private TextView address_text;
            private TextView city_state_text;
            private TextView zipcode_text;
            private TextView addr_verify_text;
            private ImageView addr_verify_img;
            private TextView edit_address;
            private MaterialCardView main_container;
            private Flow addr_verify_container;

            public ContentLayoutViewHolder(@NonNull View itemView) {
                super(itemView);
                address_text=itemView.findViewById(R.id.address_text);
                city_state_text=itemView.findViewById(R.id.city_state_text);
                zipcode_text=itemView.findViewById(R.id.zipcode_text);
                addr_verify_text=itemView.findViewById(R.id.addr_verify_text);
                addr_verify_img=itemView.findViewById(R.id.addr_verify_img);
                edit_address=itemView.findViewById(R.id.edit_address);
                main_container=itemView.findViewById(R.id.main_container);
                addr_verify_container=itemView.findViewById(R.id.addr_verify_container);
            }

            /**
             * Fills one address card: the address line, city and state through a string template,
             * the postal code, the verification icon and text, and the checked state.
             */
            private void setContent(ConfirmedVehicleAddress address,Boolean isEditEnabled) {
                address_text.setText(address.getAddressLine());
                city_state_text.setText(getString(R.string.city_state_template,address.getCity(),
                        address.getState()));
                zipcode_text.setText(address.getPostalCode());
                // A verified address gets the green check icon and verified text. Any other
                // address gets the red cancel icon and the not-verified text.
                if(address.isVerified()){
                    addr_verify_img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_circle_green));
                    addr_verify_text.setText(getString(R.string.verified_address));
                }else {
                    addr_verify_img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_cancel_red));
                    addr_verify_text.setText(getString(R.string.not_a_verified_address));
                }
                addr_verify_container.setVisibility(View.VISIBLE);
                // The card is checked only when its position equals selectedPosition. With -1,
                // every card is unchecked.
                if(selectedPosition==getAdapterPosition()){
                    main_container.setChecked(true);
                }
                else {
                    main_container.setChecked(false);
                }
                // isEditEnabled is unboxed here, so a content row created with a null value would
                // throw. The rows built in this fragment always pass true or false.
                if(isEditEnabled){
                    edit_address.setVisibility(View.VISIBLE);
                }else {
                    edit_address.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Class to initilaize content item list
     */
    private class ItemContent{
        /**
         * These two values are also the view types returned by getItemViewType.
         */
        public static final int HEADER_LAYOUT=1;
        public static final int CONTENT_LAYOUT=2;

        private int layout_type;
        private String text;
        private ConfirmedVehicleAddress address;
        private Boolean isEditEnabled;

        /**
         * Used for header rows: only the text is set, while address and isEditEnabled stay null.
         */
        public ItemContent(int layout_type, String text) {
            this.layout_type = layout_type;
            this.text = text;
        }

        /**
         * Used for address rows: the text stays null. isEditEnabled is true for the user's own row
         * and false for suggestions.
         */
        public ItemContent(int layout_type, ConfirmedVehicleAddress address,Boolean isEditEnabled) {
            this.layout_type = layout_type;
            this.address = address;
            this.isEditEnabled=isEditEnabled;
        }

        public int getLayout_type() {
            return layout_type;
        }

        public void setLayout_type(int layout_type) {
            this.layout_type = layout_type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public ConfirmedVehicleAddress getAddress() {
            return address;
        }

        public void setAddress(ConfirmedVehicleAddress address) {
            this.address = address;
        }

        public Boolean getEditEnabled() {
            return isEditEnabled;
        }

        public void setEditEnabled(Boolean editEnabled) {
            isEditEnabled = editEnabled;
        }
    }


    /**
     * Fuction to set the query type while fetching from places api.
     */
    private FindAutocompletePredictionsRequest.Builder getBuilder() {
        FindAutocompletePredictionsRequest.Builder builder;

        // The builder is returned without a query or token. getAddressSuggestion adds both before
        // calling build.
        builder = FindAutocompletePredictionsRequest.builder()
                .setCountries("US");

        return builder;
    }

    /**
     * Fuction to set the query type and the address fields to be fetched from places address response.
     */

    private List<Place.Field> getFields(){
        // The list returned by Arrays.asList has a fixed size, so fields cannot be added to or
        // removed from it.
        List<Place.Field> fields = Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.ADDRESS_COMPONENTS,
                Place.Field.LAT_LNG);

        return fields;
    }

}
